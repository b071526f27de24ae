/*
 * Shows a help PDF from the app assets, picking a Chinese or English file by the saved language,
 * and lets the user step through its pages with previous and next controls that wrap around.
 * loadPdf runs from initData and registers this fragment as the load and page-change listener. The
 * click handlers and both callbacks share currentPage and maxPage, and each path ends by
 * refreshing the page counter text.
 */
package com.cytetor.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.lib.common.mvvm.BaseFragment;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.LanguageSettingUtil;
import com.main.R;

public class HelpFragment extends BaseFragment implements OnPageChangeListener, OnLoadCompleteListener {
  private PDFView pdfView;


  /**
   * Stays 0 until loadComplete reports the document's page count.
   */
  private int maxPage = 0;
  /**
   * One-based for display, while the viewer's pages are zero-based, so each conversion adds or
   * subtracts one.
   */
  private int currentPage = 1;

  @Override
  public int onBindLayout() {
    KLog.d("HelpFragment onBindLayout");
    return R.layout.help_fragment;
  }

  @Override
  public void initView(final View view) {
    // Kept in a field because loadPdf and updatePdfContent use it after this method returns.
    pdfView = view.findViewById(R.id.pdfView);
    LinearLayout preLayout = view.findViewById(R.id.preLayout);
    LinearLayout nextLayout = view.findViewById(R.id.nextLayout);
    LinearLayout backLayout = view.findViewById(R.id.backLayout);
    preLayout.setOnClickListener(onClickListenerPreLayout);
    nextLayout.setOnClickListener(onClickListenerNextLayout);
    backLayout.setOnClickListener(onClickListenerBackLayout);
  }

  @Override
  public void initData() {
    loadPdf();
  }

  View.OnClickListener onClickListenerPreLayout = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // On page 1, previous wraps to the last page, so with maxPage 5 it goes from 1 to 5.
      if (currentPage > 1) {
        currentPage--;
      } else {
        currentPage = maxPage;
      }
      updatePdfContent();
    }
  };

  View.OnClickListener onClickListenerNextLayout = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // On the last page, next wraps to the first, so with maxPage 5 it goes from 5 to 1.
      if (currentPage < maxPage) {
        currentPage++;
      } else {
        currentPage = 1;
      }
      updatePdfContent();
    }
  };

  View.OnClickListener onClickListenerBackLayout = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Back hands off to the base class's finishActivity.
      finishActivity();
    }
  };


  private void loadPdf() {
    // The Chinese asset is used both when no language is saved and when the language is Chinese.
    String language = LanguageSettingUtil.getInstance(getContext()).getLanguage();
    String assetPath;
    // With no saved language the zh asset is loaded; otherwise the help follows the language.
    if (TextUtils.isEmpty(language)) {
      assetPath = "help/help_zh.pdf";
    } else {
      if (LanguageSettingUtil.isChineseMode(language)) {
        assetPath = "help/help_zh.pdf";
      } else {
        assetPath = "help/help_en.pdf";
      }
    }

    pdfView.useBestQuality(true);
    // Only the load and page-change callbacks are wired to this fragment. Pages scroll vertically
    // at full width, and page 0 is shown first, which matches the initial currentPage of 1.
    pdfView.fromAsset(assetPath)
        .enableSwipe(true)
        .enableDoubletap(true)
        .defaultPage(0)
        .onDraw(null)
        .onDrawAll(null)
        .onLoad(this)
        .onPageChange(this)
        .onPageScroll(null)
        .onError(null)
        .onPageError(null)
        .onRender(null)
        .onTap(null)
        .onLongPress(null)
        .enableAnnotationRendering(true)
        .password(null)
        .scrollHandle(null)
        .enableAntialiasing(true)
        .spacing(0) // in dp
        .linkHandler(null)
        .pageFitPolicy(FitPolicy.WIDTH)
        .fitEachPage(false)
        .nightMode(false)
        .swipeHorizontal(false)
        .pageSnap(false)
        .autoSpacing(false)
        .pageFling(false)
        .load();
  }

  private void updatePdfContent() {
    // Converts to the viewer's zero-based index, so page 3 jumps to index 2.
    pdfView.jumpTo(currentPage - 1);
    updatePage();
  }

  private void updatePage() {
    // Looks the counter view up again on each call through the base class's mView.
    TextView pageCountTextView = mView.findViewById(R.id.pageCountTextView);
    // Renders, for example, "3 / 12".
    pageCountTextView.setText(String.format("%d / %d", currentPage, maxPage));
  }

  @Override
  public void onPageChanged(int page, int pageCount) {
    // The viewer reports a zero-based page, so index 2 is shown as page 3.
    currentPage = page + 1;
    updatePage();
  }

  @Override
  public void loadComplete(int nbPages) {
    maxPage = nbPages;
    updatePage();
  }

  @Override
  public String getToolbarTitle() {
    return null;
  }
}
