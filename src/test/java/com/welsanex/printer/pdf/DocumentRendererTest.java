/*
 * Checks that the document renderer turns a report PDF into one picture per page and reports a
 * password error for an encrypted file. render passes an empty PrintObject and the file, then runs
 * the main looper until the callback has either delivered pages or set a nonzero error code.
 */
package com.welsanex.printer.pdf;

import static com.welsanex.printer.PrinterTestHost.app;
import static com.welsanex.printer.PrinterTestHost.reportPdf;
import static com.welsanex.printer.PrinterTestHost.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welsanex.printer.ErrorCode;
import com.welsanex.printer.PrinterCore;
import com.welsanex.printer.data.PrintObject;
import com.welsanex.printer.interfaces.IDocRenderCallback;
import com.welsanex.printer.picture.DocPicture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentRendererTest {
    /**
     * JUnit builds a new test instance for each test, so these start as null and 0 every time. An
     * error of 0 means no error has arrived.
     */
    private List<DocPicture> pages;
    private int error;

    @Before
    public void setUp() throws Exception {
        PrinterCore.INSTANCE.init(app());
    }

    private void render(File pdf) {
        PrinterCore.INSTANCE.getDocumentRenderer().render(new PrintObject(), pdf, new IDocRenderCallback() {
            @Override
            public void onStartRender() {
            }

            @Override
            public void onResult(List<DocPicture> result) {
                pages = result;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                error = errorCode;
            }
        });
        waitUntil(() -> pages != null || error != 0);
    }

    @Test
    public void rendersReportPdfToPages() throws Exception {
        // One portrait page and one landscape page: both must come back, whatever their
        // orientation.
        render(reportPdf("report.pdf", false, true));

        assertEquals(0, error);
        assertEquals(2, pages.size());
    }

    @Test
    public void encryptedPdfNeedsPassword() throws Exception {
        File pdf = new File(app().getCacheDir(), "locked.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // A one-page file whose trailer carries an /Encrypt entry, written by hand because
            // reportPdf writes only plain reports.
            out.write(("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n"
                    + "trailer << /Encrypt 2 0 R >>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
        }

        render(pdf);

        assertEquals(ErrorCode.ERROR_PDF_PASSWORD, error);
    }
}
