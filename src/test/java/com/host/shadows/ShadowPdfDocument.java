// Host stand-in for the native side of android.graphics.pdf.PdfDocument, which Robolectric does
// not have (the host has no Skia PDF back end). Each page's canvas draws into a white Bitmap of
// the page's size; a finished page is kept as a JPEG, and writeTo writes a minimal PDF with one
// DCTDecode image filling each page. The real PdfDocument keeps its own checks (closed document,
// unfinished page). Registered for every test in robolectric.properties.
package com.host.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric sends PdfDocument's native hooks and startPage here. Each instance belongs to one
 * real document, so page images are kept per document.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument realDocument;
    /**
     * The bitmap of the page being drawn. startPage sets it and nativeFinishPage consumes it and
     * sets it back to null, so finishing requires a started page.
     */
    private Bitmap pageBitmap;
    /**
     * JPEG bytes in the order pages were finished; entry i is paired with the i-th PageInfo from
     * getPages when the file is written.
     */
    private final List<byte[]> pageImages = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        // None of the hooks below reads the handle it is given, so any value works.
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        // These reflective calls run the real class's own checks. They come before any state
        // changes, so a refused call leaves the current page untouched.
        ReflectionHelpers.callInstanceMethod(realDocument, "throwIfClosed");
        ReflectionHelpers.callInstanceMethod(realDocument, "throwIfCurrentPageNotFinished");
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        pageBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        pageBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(pageBitmap);
        Rect content = pageInfo.getContentRect();
        // Clipping and translating to the content rect put drawing at (0,0) on its top-left corner
        // and drop anything outside it, leaving the margins white.
        canvas.clipRect(content);
        canvas.translate(content.left, content.top);
        // Page has no public constructor, so it is built by reflection and then stored in
        // mCurrentPage, the field the real class uses for the open page.
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        ReflectionHelpers.setField(realDocument, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void nativeFinishPage(long nativeDocument) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The page is saved as a quality-90 JPEG and the bitmap is recycled straight after, so its
        // pixels cannot be drawn on once the page is finished.
        pageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        pageImages.add(jpeg.toByteArray());
        pageBitmap.recycle();
        pageBitmap = null;
    }

    /** Objects: 1 catalog, 2 page tree, then per page: page, content stream, image. */
    @Implementation
    protected void nativeWriteTo(long nativeDocument, OutputStream out, byte[] chunk) throws IOException {
        List<PdfDocument.PageInfo> pages = realDocument.getPages();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Page i's page object is number 3 + 3i; with two pages the kids read "3 0 R 6 0 R"
            // after trim. The page's content stream and image are 3i + 4 and 3i + 5.
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        // Each offset is recorded just before its object is written, in object-number order, which
        // is the order the xref table lists them. The 9-byte header puts object 1 at offset 9.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>\nendobj\n");
        for (int i = 0; i < pages.size(); i++) {
            int page = 3 + 3 * i;
            int width = pages.get(i).getPageWidth();
            int height = pages.get(i).getPageHeight();
            byte[] image = pageImages.get(i);
            // The cm operator scales the unit image square to the full page; e.g. 595 by 842 gives
            // "q 595 0 0 842 0 0 cm /Im0 Do Q". Its /Length counts chars, which equals bytes
            // because the text is ASCII.
            String content = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
            offsets.add(pdf.size());
            write(pdf, page + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                    + " /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >>\nendobj\n");
            offsets.add(pdf.size());
            write(pdf, (page + 1) + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream\nendobj\n");
            offsets.add(pdf.size());
            write(pdf, (page + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + image.length + " >>\nstream\n");
            // The JPEG bytes go in unchanged, bypassing write(), so no charset conversion touches
            // them.
            pdf.write(image);
            write(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        // The count is the number of objects plus free entry 0; one page makes 5 objects, so the
        // line reads "0 6".
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes (ten-digit offset, space, five-digit generation,
            // space, type, space, newline), the fixed width xref entries need. Locale.ROOT keeps
            // the digits ASCII.
            table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        pdf.writeTo(out);
    }

    @Implementation
    protected void nativeClose(long nativeDocument) {
        // Only the images are held here; page sizes stay in the real document.
        pageImages.clear();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // ISO-8859-1 writes one byte per char, so pdf.size() gives exact byte offsets for the
        // xref.
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
