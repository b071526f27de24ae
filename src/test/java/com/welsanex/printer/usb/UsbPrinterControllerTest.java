/*
 * Checks the USB printer controller on the shadowed UsbManager. Scanning finds an attached
 * printer, and preparing it installs a driver and fills its paper sizes and printout modes.
 * Preparing fails with its own code for an unknown model, for a removed device and for a refused
 * permission. Each test starts from PrinterCore.init and attaches its own printer before scanning.
 */
package com.welsanex.printer.usb;

import static com.welsanex.printer.PrinterTestHost.DEVICE_NAME;
import static com.welsanex.printer.PrinterTestHost.app;
import static com.welsanex.printer.PrinterTestHost.attachPrinter;
import static com.welsanex.printer.PrinterTestHost.prepare;
import static com.welsanex.printer.PrinterTestHost.scan;
import static com.welsanex.printer.PrinterTestHost.usbManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.welsanex.printer.ErrorCode;
import com.welsanex.printer.PrinterCore;
import com.welsanex.printer.PrinterTestHost;
import com.welsanex.printer.data.PaperSize;
import com.welsanex.printer.data.Printer;
import com.welsanex.printer.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsbPrinterControllerTest {

    @Before
    public void setUp() {
        PrinterCore.INSTANCE.init(app());
    }

    @Test
    public void findsUsbPrinterAndPreparesItsDriver() {
        attachPrinter("HP LaserJet M1005", true);

        List<Printer> printers = scan();

        assertEquals(1, printers.size());
        Printer printer = printers.get(0);
        // The id is built from the vendor and product ids given in attachPrinter, 1008 and 15127.
        assertEquals("usb_1008_15127._pdl", printer.getId());
        assertEquals("usb://" + DEVICE_NAME + "|0|0|1", printer.getDirectAddress());
        // The driver, PPD and paper data are read only after prepare has returned 0.
        assertEquals(0, prepare(printer));
        assertTrue(printer.isReady());
        assertEquals("drv_hpcups|1.0", printer.getDrvName());
        // The PPD named by the driver parameters must exist under the driver's external files
        // directory.
        assertTrue(new File(FileUtil.INSTANCE.getFilesDirExt(app(), "drv_hpcups"), "ppd/" + printer.getDrvParams()).exists());
        PaperSize legal = null;
        for (PaperSize size : printer.getPaperSizeList()) {
            if (size.getId().equals("Legal")) legal = size;
        }
        // 612 x 1008 points, printable from 12 points in: tenths of a millimetre
        assertEquals(2159, legal.getWidth());
        // 1008 points × 254 / 72 = 3556 tenths of a millimetre. The width works the same way: 612
        // × 254 / 72 = 2159.
        assertEquals(3556, legal.getHeight());
        // 12 points × 254 / 72 = 42.3, kept as 42.
        assertEquals(42, legal.getMarginLeft());
        assertEquals("PageSize=Legal", legal.getDrvParams());
        assertEquals("600dpi", printer.getPrintoutModeDefault());
        assertEquals("600", printer.getPrintoutModeList().get(1).getResolution());
    }

    @Test
    public void noPrinterOrNoDriverForIt() {
        // With no device on the shadow, the scan still calls back, but with an empty list.
        assertTrue(scan().isEmpty());

        UsbDevice device = attachPrinter("Office Printer 9000", true);
        Printer printer = scan().get(0);
        assertEquals(ErrorCode.ERROR_NOT_SUPPORT, prepare(printer));

        // The same Printer object now gives ERROR_NOT_FIND_DEVICE, because preparing needs the
        // device that was removed after the scan.
        shadowOf(usbManager()).removeUsbDevice(device);
        assertEquals(ErrorCode.ERROR_NOT_FIND_DEVICE, prepare(printer));
    }

    @Test
    public void permissionRefused() {
        // Attached with permitted false, so preparing has to wait for an answer to the permission
        // request.
        attachPrinter("HP Laser 108w", false);
        Printer printer = scan().get(0);
        int[] code = PrinterTestHost.startPrepare(printer);
        // the user refuses in the system's permission dialog
        PrinterTestHost.waitUntil(() -> {
            // The refusal is sent on every pass, so it also reaches a receiver that registers
            // after the first pass.
            app().sendBroadcast(new Intent("PRINTER_USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            return code[0] != 1;
        });

        assertEquals(ErrorCode.ERROR_PERMISSION, code[0]);
        // A refused permission leaves the printer not ready.
        assertTrue(!printer.isReady());
    }
}
