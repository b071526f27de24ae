/*
 * Prints a PDF report through LaserPrintUtil to a USB printer attached under Robolectric and
 * checks that the bytes ShadowUsbPrinterRequest captured form a CUPS raster stream. The printer
 * core and the USB manager are initialised first, then a printer is attached and discovered, and
 * printing starts only after getPrinter returns one.
 */
package com.dallatec.print.laser;

import static com.welsanex.printer.PrinterTestHost.app;
import static com.welsanex.printer.PrinterTestHost.attachPrinter;
import static com.welsanex.printer.PrinterTestHost.reportPdf;
import static com.welsanex.printer.PrinterTestHost.waitUntil;
import static org.junit.Assert.assertEquals;

import com.dallatec.print.thermal.PrintCallback;
import com.main.utils.UsbOtgMananger;
import com.welsanex.printer.PrinterCore;
import com.welsanex.printer.ShadowUsbPrinterRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbPrinterRequest.class)
public class LaserPrintUtilTest {
    private static final String TRAILER = "\r\n--__LEPU__--\r\n";

    /** The report's laser print to the attached USB printer, as the app prepares it on attaching. */
    @Test
    public void printsPdfToUsbPrinter() throws Exception {
        PrinterCore.INSTANCE.init(app());
        UsbOtgMananger usb = UsbOtgMananger.getInstance();
        usb.init(app());
        attachPrinter("HP LaserJet M1005", true);
        usb.discoverDevice(app());
        waitUntil(() -> usb.getPrinter() != null);
        // A one-element array lets the anonymous callback set the result that the test waits on.
        Object[] outcome = {null};

        LaserPrintUtil.printByUsb(reportPdf("report.pdf", false, false), new PrintCallback() {
            @Override
            public void printBegin(Object obj) {
            }

            @Override
            public void printException(Object obj) {
                outcome[0] = "exception";
            }

            @Override
            public void printCancel(Object obj) {
            }

            @Override
            public void printFinish(Object obj) {
                outcome[0] = "finish";
            }
        });
        waitUntil(() -> outcome[0] != null);

        assertEquals("finish", outcome[0]);
        byte[] sent = ShadowUsbPrinterRequest.received.toByteArray();
        ByteBuffer raster = ByteBuffer.wrap(sent);
        // A CUPS raster version 3 stream starts with "RaS3", followed by a 1796-byte header per
        // page.
        assertEquals("RaS3", new String(sent, 0, 4, StandardCharsets.US_ASCII));
        // page header: HWResolution, cupsWidth and cupsHeight of Legal (2165 x 3556) at 600 dpi
        assertEquals(600, raster.getInt(4 + 276));
        assertEquals(5114, raster.getInt(4 + 372));
        assertEquals(8400, raster.getInt(4 + 376));
        // both pages, then the job's end
        assertEquals(4 + 2 * (1796 + 5114 * 8400) + TRAILER.length(), sent.length);
        assertEquals(TRAILER, new String(sent, sent.length - TRAILER.length(), TRAILER.length(), StandardCharsets.US_ASCII));
    }
}
