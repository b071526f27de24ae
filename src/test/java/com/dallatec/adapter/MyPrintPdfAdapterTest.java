/*
 * Runs MyPrintPdfAdapter's onWrite against a real file descriptor in a temporary folder. Two
 * anonymous callbacks record what happened: the print callback appends each event to a list, and
 * the write result callback stores either the written pages or the failure message. One test
 * checks that the output bytes equal the source PDF and that only finish is reported. The other
 * passes a missing file and expects one exception event, a failure message and no written pages.
 */
package com.dallatec.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import com.dallatec.print.thermal.PrintCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Laser print through Android's print framework: the adapter hands the PDF to the framework byte
 * for byte and reports the outcome to the print callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPrintPdfAdapterTest {

    /**
     * Creates fresh files for each test and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Events in the order the adapter reported them, so a test can check both which ones fired and
     * how many.
     */
    private final List<String> events = new ArrayList<>();

    private final PrintCallback callback = new PrintCallback() {
        @Override
        public void printBegin(Object obj) {
            events.add("begin");
        }

        @Override
        public void printException(Object obj) {
            events.add("exception");
        }

        @Override
        public void printCancel(Object obj) {
            events.add("cancel");
        }

        @Override
        public void printFinish(Object obj) {
            events.add("finish");
        }
    };

    /**
     * Stays null unless onWriteFinished is called; failure likewise stays null unless
     * onWriteFailed is called.
     */
    private PageRange[] written;
    private String failure;

    private final PrintDocumentAdapter.WriteResultCallback writeResult = new PrintDocumentAdapter.WriteResultCallback() {
        @Override
        public void onWriteFinished(PageRange[] pages) {
            written = pages;
        }

        @Override
        public void onWriteFailed(CharSequence error) {
            failure = String.valueOf(error);
        }
    };

    /**
     * Opens out for writing, creating it if needed, and asks for all pages with a signal that is
     * never cancelled.
     */
    private void write(String pdf, File out) throws Exception {
        // The adapter closes the stream it writes through; the descriptor is left to it.
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        new MyPrintPdfAdapter(pdf, callback).onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor,
                new CancellationSignal(), writeResult);
    }

    @Test
    public void copiesThePdfAndReportsTheFinish() throws Exception {
        File pdf = folder.newFile("report.pdf");
        byte[] content = "%PDF-1.4 report".getBytes();
        Files.write(pdf.toPath(), content);
        File out = folder.newFile("out.pdf");
        write(pdf.getPath(), out);
        // The output matches the source byte for byte.
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written);
        assertEquals(1, events.size());
        assertEquals("finish", events.get(0));
    }

    @Test
    public void missingPdfFailsTheWriteAndReportsTheException() throws Exception {
        // The source path names a file that was never created.
        write(new File(folder.getRoot(), "none.pdf").getPath(), folder.newFile("out.pdf"));
        // No pages are reported as written when the source can't be read.
        assertNull(written);
        assertEquals(1, events.size());
        assertEquals("exception", events.get(0));
        assertNotNull(failure);
    }
}
