/*
 * Drives the print helper end to end against a USB printer emulated by the Robolectric shadow. A
 * job is built from a scanned, prepared printer, a report PDF is rendered to pages, and print
 * reports back through its callback. The test covers two failures, an empty page list and a
 * transfer whose USB requests cannot be set up, and checks that no bytes reach the printer side in
 * either case.
 */
package com.welsanex.printer.helper;

import static com.welsanex.printer.PrinterTestHost.app;
import static com.welsanex.printer.PrinterTestHost.attachPrinter;
import static com.welsanex.printer.PrinterTestHost.prepare;
import static com.welsanex.printer.PrinterTestHost.reportPdf;
import static com.welsanex.printer.PrinterTestHost.scan;
import static com.welsanex.printer.PrinterTestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welsanex.printer.ErrorCode;
import com.welsanex.printer.PrinterCore;
import com.welsanex.printer.ShadowUsbPrinterRequest;
import com.welsanex.printer.data.PaperSize;
import com.welsanex.printer.data.PaperSource;
import com.welsanex.printer.data.PaperType;
import com.welsanex.printer.data.PrintObject;
import com.welsanex.printer.data.Printer;
import com.welsanex.printer.data.PrintoutMode;
import com.welsanex.printer.data.PrintoutOutput;
import com.welsanex.printer.interfaces.IDocRenderCallback;
import com.welsanex.printer.interfaces.IPrintCallback;
import com.welsanex.printer.picture.DocPicture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowUsbPrinterRequest.class)
public class PrinterHelperTest {
    /**
     * Holds the print outcome shared by print and the test: 1 while waiting, 0 on finish, else the
     * error code. message holds the error text.
     */
    private final int[] result = {1};
    private String message;

    @Before
    public void setUp() throws Exception {
        PrinterCore.INSTANCE.init(app());
        // The shadow's received bytes and its unplugged flag are static and outlive a test, so
        // each test starts from an empty buffer and a plugged printer.
        ShadowUsbPrinterRequest.received.reset();
        ShadowUsbPrinterRequest.unplugged = false;
    }

    /** The job as the app sets it for the HP LaserJet M1005 (UsbOtgMananger.setPrintValue). */
    private PrintObject readyJob() {
        attachPrinter("HP LaserJet M1005", true);
        // The attached printer is the only device, so it is the scan's first entry. The job reads
        // the printer's lists only after prepare has returned 0.
        Printer printer = scan().get(0);
        assertEquals(0, prepare(printer));
        PrintObject job = new PrintObject();
        job.printer = printer;
        job.printSize = 2;
        for (PaperSize size : printer.getPaperSizeList()) {
            // Legal is taken with its width set to 2165. If no Legal entry exists, paperSize stays
            // null.
            if (size.getId().equals("Legal")) {
                size.setWidth(2165);
                job.paperSize = size;
            }
        }
        for (PaperSource source : printer.getPaperSourceList()) {
            // Each of these loops keeps the entry whose id equals the printer's default and leaves
            // the field null when none matches.
            if (source.getId().equals(printer.getPaperSourceDefault())) job.paperSource = source;
        }
        for (PaperType type : printer.getPaperTypeList()) {
            if (type.getId().equals(printer.getPaperTypeDefault())) job.paperType = type;
        }
        for (PrintoutMode mode : printer.getPrintoutModeList()) {
            if (mode.getId().equals(printer.getPrintoutModeDefault())) job.printoutMode = mode;
        }
        for (PrintoutOutput output : printer.getPrintoutOutputList()) {
            if (output.getId().equals(printer.getPrintoutOutputDefault())) job.printoutOutput = output;
        }
        return job;
    }

    private List<DocPicture> render(PrintObject job) throws Exception {
        List<DocPicture> pages = new ArrayList<>();
        // Rendering errors are ignored here, so a render that fails leaves the wait below to time
        // out.
        PrinterCore.INSTANCE.getDocumentRenderer().render(job, reportPdf("report.pdf", false), new IDocRenderCallback() {
            @Override
            public void onStartRender() {
            }

            @Override
            public void onResult(List<DocPicture> result) {
                pages.addAll(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        waitUntil(() -> !pages.isEmpty());
        return pages;
    }

    private void print(PrintObject job, List<DocPicture> pages) {
        PrinterCore.INSTANCE.getPrintHelper().print(job, pages, new IPrintCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int index) {
            }

            @Override
            public void onProcessing() {
            }

            @Override
            public void onFinish() {
                result[0] = 0;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                result[0] = errorCode;
                message = errorMsg;
            }
        });
        // Blocks until either the finish callback or the error callback has replaced the 1 in
        // result.
        waitUntil(() -> result[0] != 1);
    }

    @Test
    public void nothingToPrintOrFailedTransfer() throws Exception {
        PrintObject job = readyJob();
        // The first printout mode in the list replaces the default one for both prints.
        job.printoutMode = job.printer.getPrintoutModeList().get(0);

        print(job, new ArrayList<>());
        assertEquals(ErrorCode.ERROR_PRINT_FAIL, result[0]);

        // result must go back to 1, or the next wait would end at once on the previous error code.
        result[0] = 1;
        // The flag is set before rendering, and render still returns pages with it set. So only
        // the transfer meets the refused initialize.
        ShadowUsbPrinterRequest.unplugged = true;
        print(job, render(job));
        assertEquals(ErrorCode.ERROR_EXCEPTION, result[0]);
        assertTrue(message, message.startsWith("exception: "));
        // Nothing was queued to the OUT endpoint, because no request could be initialized.
        assertEquals(0, ShadowUsbPrinterRequest.received.size());
    }
}
