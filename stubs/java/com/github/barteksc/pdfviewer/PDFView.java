// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer, not served): shows a PDF
// from a file or an asset as a vertical list of pages, each rendered to the view's width with
// android.graphics.pdf.PdfRenderer when it scrolls into sight. Tells the load, page-change and
// first-render listeners. Where the host has no PDF renderer (Robolectric has no pdfium), the
// pages are counted from the file and shown blank.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFView extends RelativeLayout {

    private static final String TAG = "PDFView";

    private interface Source {
        File open() throws IOException;
    }

    private final ListView mListView;
    private final PageAdapter mAdapter = new PageAdapter();
    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mDescriptor;
    private int mCurrentPage = -1;
    private int mPageCount;
    private OnPageChangeListener mOnPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(0);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0) {
                    return;
                }
                int page = mListView.pointToPosition(getWidth() / 2, getHeight() / 2);
                if (page == ListView.INVALID_POSITION) {
                    page = firstVisibleItem;
                }
                if (page != mCurrentPage) {
                    mCurrentPage = page;
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageChanged(page, totalItemCount);
                    }
                }
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Pages are always rendered at full quality (ARGB_8888, which PdfRenderer needs). */
    public void useBestQuality(boolean bestQuality) {
    }

    public Configurator fromFile(final File file) {
        return new Configurator(() -> file);
    }

    /** The asset is copied to the cache first, since PdfRenderer needs a seekable file. */
    public Configurator fromAsset(final String assetName) {
        return new Configurator(() -> {
            File file = new File(getContext().getCacheDir(), "pdfview_" + assetName.replace('/', '_'));
            try (InputStream in = getContext().getAssets().open(assetName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        });
    }

    /** The page objects ("/Type /Page") of a PDF file; 0 when it can't be read. */
    private static int countPages(File file) {
        if (file == null) {
            return 0;
        }
        try {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            return 0;
        }
    }

    public void jumpTo(int page) {
        mListView.setSelection(page);
    }

    /** Pages are always as wide as the view; this lays them out again and shows the page. */
    public void fitToWidth(int page) {
        mAdapter.notifyDataSetChanged();
        jumpTo(page);
    }

    private void closeDocument() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        if (mDescriptor != null) {
            try {
                mDescriptor.close();
            } catch (IOException e) {
                // Already closed.
            }
            mDescriptor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeDocument();
        mAdapter.notifyDataSetChanged();
    }

    private class PageAdapter extends BaseAdapter {

        private int mSpacingPx;

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(0, position == 0 ? 0 : mSpacingPx, 0, 0);
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            if (mRenderer == null) {
                Bitmap blank = Bitmap.createBitmap(width, Math.round(width * 297f / 210f), Bitmap.Config.ARGB_8888);
                blank.eraseColor(Color.WHITE);
                imageView.setImageBitmap(blank);
                return imageView;
            }
            // Each page is rendered on the UI thread whenever the list builds or rebinds its row,
            // with nothing cached; the library renders pages in a background thread and keeps them
            // in a cache.
            PdfRenderer.Page page = mRenderer.openPage(position);
            try {
                // The height follows the page's own ratio at the view's width, e.g. a 612 by 792
                // page at width 1080 gives round(1397.6) = 1398; unlike the library, there is no
                // zoom.
                int height = Math.max(1, Math.round((float) width * page.getHeight() / page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                imageView.setImageBitmap(bitmap);
            } finally {
                page.close();
            }
            return imageView;
        }
    }

    /**
     * Options of one load. The listeners and the first page are used; swipe, double tap,
     * annotation, antialiasing, snap, fling and night mode have no effect on this plain page list,
     * and the draw, scroll, error, tap, long-press, scroll-handle and link hooks are not served.
     */
    public class Configurator {

        private final Source mSource;
        private int mDefaultPage;
        private int mSpacing;
        private OnLoadCompleteListener mOnLoad;
        private OnPageChangeListener mOnPageChange;
        private OnRenderListener mOnRender;

        private Configurator(Source source) {
            mSource = source;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            mDefaultPage = defaultPage;
            return this;
        }

        public Configurator onDraw(Object onDrawListener) {
            return this;
        }

        public Configurator onDrawAll(Object onDrawListener) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            mOnLoad = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            mOnPageChange = onPageChangeListener;
            return this;
        }

        public Configurator onPageScroll(Object onPageScrollListener) {
            return this;
        }

        public Configurator onError(Object onErrorListener) {
            return this;
        }

        public Configurator onPageError(Object onPageErrorListener) {
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            mOnRender = onRenderListener;
            return this;
        }

        public Configurator onTap(Object onTapListener) {
            return this;
        }

        public Configurator onLongPress(Object onLongPressListener) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** PdfRenderer opens no protected document, so a password is not used. */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        /** Space between pages, in dp. */
        public Configurator spacing(int spacing) {
            mSpacing = spacing;
            return this;
        }

        public Configurator linkHandler(Object linkHandler) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator fitEachPage(boolean fitEachPage) {
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public void load() {
            closeDocument();
            mCurrentPage = -1;
            mOnPageChangeListener = mOnPageChange;
            mAdapter.mSpacingPx = Math.round(mSpacing * getResources().getDisplayMetrics().density);
            mPageCount = 0;
            File file = null;
            try {
                file = mSource.open();
                mDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                mRenderer = new PdfRenderer(mDescriptor);
                mPageCount = mRenderer.getPageCount();
            } catch (IOException | RuntimeException | LinkageError e) {
                Log.e(TAG, "load pdf error", e);
                mRenderer = null;
                mDescriptor = null;
                // When the open fails, the library reports to its error listener, which this stub
                // ignores; the document instead shows as blank pages counted from the file, or,
                // when none are found, as an empty list and onLoad is never called.
                mPageCount = countPages(file);
                if (mPageCount == 0) {
                    mListView.setAdapter(mAdapter);
                    return;
                }
            }
            final int pageCount = mPageCount;
            mListView.setAdapter(mAdapter);
            if (mOnLoad != null) {
                // Called at once inside load(), whereas the library decodes the document in the
                // background and calls back later.
                mOnLoad.loadComplete(pageCount);
            }
            jumpTo(mDefaultPage);
            final OnRenderListener onRender = mOnRender;
            if (onRender != null) {
                // Posted once and not tied to any page having been drawn, unlike the library,
                // which calls it after the first render.
                post(() -> onRender.onInitiallyRendered(pageCount));
            }
        }
    }
}
