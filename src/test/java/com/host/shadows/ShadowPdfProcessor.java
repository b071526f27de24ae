// Host stand-in for the native side of android.graphics.pdf.PdfRenderer (PdfProcessor, which calls
// pdfium), which Robolectric does not have. The host is no PDF renderer: it counts the page objects
// (/Type /Page), reads each page's /MediaBox, and render() draws only a page's DCTDecode image
// XObject over the whole page (as ShadowPdfDocument writes it), so a PDF the app wrote renders
// back; text, vector and other content stay blank. The real PdfRenderer keeps its own checks.
// Registered for every test in robolectric.properties.
package com.host.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bound by class name because PdfProcessor is not in the public SDK. One instance holds the parsed
 * pages of one opened document.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {

    /**
     * Captures an object's number and body up to the nearest endobj. DOTALL lets a body run across
     * lines, and the lazy match stops each object at its own endobj.
     */
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    /**
     * The lookahead rejects /Pages, so the page-tree object is never counted as a page.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern XOBJECTS = Pattern.compile("/XObject\\s*<<(.*?)>>", Pattern.DOTALL);
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    /**
     * Matches a direct /Length and the start of its stream data. The lookahead skips an indirect
     * length such as "/Length 7 0 R", whose number is not a byte count.
     */
    private static final Pattern STREAM = Pattern.compile("/Length\\s+(\\d+)\\b(?!\\s+\\d+\\s+R)[^>]*>>\\s*stream\\r?\\n", Pattern.DOTALL);

    /**
     * Both lists get one entry per page object, in file order. An image entry is null when the
     * page has no usable JPEG.
     */
    private final List<int[]> pageSizes = new ArrayList<>();
    private final List<byte[]> pageImages = new ArrayList<>();

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        byte[] bytes;
        // dup gives this stream its own descriptor, so closing it leaves the caller's input open.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(input.dup())) {
            bytes = in.readAllBytes();
        }
        // One char per byte, so match positions in text are also byte offsets into bytes.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        List<String> objects = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            numbers.add(Integer.parseInt(object.group(1)));
            objects.add(object.group(2));
            // The body's start position turns an offset found inside a body into an absolute byte
            // offset.
            starts.add(object.start(2));
        }
        Matcher firstBox = MEDIA_BOX.matcher(text);
        // Pages without their own box use the first MediaBox anywhere in the file, or else 612 by
        // 792 points.
        int[] defaultSize = firstBox.find() ? size(firstBox) : new int[]{612, 792};
        for (String body : objects) {
            if (!PAGE.matcher(body).find()) {
                continue;
            }
            Matcher box = MEDIA_BOX.matcher(body);
            pageSizes.add(box.find() ? size(box) : defaultSize);
            byte[] image = null;
            Matcher xobjects = XOBJECTS.matcher(body);
            if (xobjects.find()) {
                Matcher reference = REFERENCE.matcher(xobjects.group(1));
                while (image == null && reference.find()) {
                    // Looks up the referenced object among the parsed ones; an unknown number
                    // gives -1 and is skipped. The first referenced DCTDecode object with a direct
                    // length is used.
                    int index = numbers.indexOf(Integer.parseInt(reference.group(1)));
                    Matcher stream = index < 0 ? null : STREAM.matcher(objects.get(index));
                    if (stream != null && objects.get(index).contains("/DCTDecode") && stream.find()) {
                        int start = starts.get(index) + stream.end();
                        // The length is clamped to the bytes that remain, so a truncated file
                        // gives a shorter image instead of a copy past the end.
                        int length = Math.min(Integer.parseInt(stream.group(1)), bytes.length - start);
                        image = Arrays.copyOfRange(bytes, start, start + length);
                    }
                }
            }
            pageImages.add(image);
        }
    }

    private static int[] size(Matcher box) {
        // Width and height are the upper-right corner minus the lower-left, rounded; e.g. [0 0
        // 595.3 841.9] gives 595 by 842.
        return new int[]{
                Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
    }

    @Implementation
    protected int getNumPages() {
        return pageSizes.size();
    }

    @Implementation
    protected int getPageWidth(int pageNum) {
        return pageSizes.get(pageNum)[0];
    }

    @Implementation
    protected int getPageHeight(int pageNum) {
        return pageSizes.get(pageNum)[1];
    }

    /** The page is scaled into destClip (the whole bitmap when null), unless a transform is given. */
    @Implementation
    protected void renderPage(int pageNum, Bitmap bitmap, Rect destClip, Matrix transform, RenderParams params,
                              boolean renderFormFields) {
        byte[] image = pageImages.get(pageNum);
        Bitmap decoded = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        // A page without an image, or with one BitmapFactory cannot decode, leaves the bitmap
        // untouched.
        if (decoded == null) {
            return;
        }
        Rect clip = destClip != null ? destClip : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(clip);
        // A given transform maps page points directly. Otherwise page points are scaled into the
        // clip; e.g. a 612-point page in a 306-pixel clip scales by 0.5.
        if (transform != null) {
            canvas.concat(transform);
        } else {
            canvas.translate(clip.left, clip.top);
            canvas.scale((float) clip.width() / getPageWidth(pageNum), (float) clip.height() / getPageHeight(pageNum));
        }
        // The image is stretched over the whole page box whatever its own pixel size, which
        // matches how ShadowPdfDocument places it.
        canvas.drawBitmap(decoded, null, new RectF(0, 0, getPageWidth(pageNum), getPageHeight(pageNum)),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        decoded.recycle();
    }

    @Implementation
    protected void retainPage(int pageNum) {
    }

    @Implementation
    protected void releasePage(int pageNum) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        // With both lists empty, getNumPages returns 0 after the document is destroyed.
        pageSizes.clear();
        pageImages.clear();
    }
}
