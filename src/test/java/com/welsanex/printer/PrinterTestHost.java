/*
 * Sets up the printer library's test device and waits for the library's asynchronous results.
 * attachPrinter registers a USB printer with the UsbManager shadow. scan and startPrepare hand the
 * library callbacks that write into a list or a one-element array, and waitUntil keeps running the
 * main looper until that holder changes. reportPdf writes small PDFs into the app's cache
 * directory for the renderer. The controller test's empty scan shows that a printer must be
 * attached before scan can find it.
 */
package com.welsanex.printer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.welsanex.printer.data.Printer;
import com.welsanex.printer.interfaces.IUsbPrinterCallback;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests' device offers the printer library: a USB printer on the UsbManager shadow and
 * report PDFs; and the wait for the library's results, which it posts to the main looper from its
 * "Printer" thread.
 */
public final class PrinterTestHost {
    /**
     * The printer is registered under this name, and the controller test expects it back inside
     * the printer's direct address.
     */
    public static final String DEVICE_NAME = "/dev/bus/usb/001/002";

    private PrinterTestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static UsbManager usbManager() {
        return (UsbManager) app().getSystemService(Context.USB_SERVICE);
    }

    /** A USB printer (HP's vendor id) with a printer-class interface: bulk OUT endpoint 0, IN 1. */
    public static UsbDevice attachPrinter(String product, boolean permitted) {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint in = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        intf.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0xC0, 1);
        config.setInterfaces(new Parcelable[]{intf});
        // The two numbers after the name are the builder's vendor and product ids, which the
        // controller test finds again in the printer id usb_1008_15127._pdl.
        UsbDevice device = new UsbDevice.Builder(DEVICE_NAME, 1008, 15127, 0, 0, 0, "HP", product, "1.00",
                new UsbConfiguration[]{config}, "CN0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "CN0001";
                    }
                });
        // permitted becomes the shadow's permission flag for this device. Passing false gives the
        // no-permission case that the permission test drives.
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    /** Runs the main looper until done holds. */
    public static void waitUntil(BooleanSupplier done) {
        // The 60 second limit turns a callback that never comes into a failed assertion instead of
        // a hung test.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the callbacks already posted to the main looper. The sleep gives the
            // library's own thread time to post the next ones.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public static List<Printer> scan() {
        // The callback arrives later on the main looper, so its list is caught in a holder and the
        // first delivery is returned.
        List<List<Printer>> result = new ArrayList<>();
        PrinterCore.INSTANCE.getUsbPrinterController().scanPrinter(result::add);
        waitUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    /** usePrinter's outcome: 0 when ready, else the error code. */
    public static int prepare(Printer printer) {
        int[] code = startPrepare(printer);
        // 1 marks waiting, so the wait ends on the first callback that writes 0 or any other code.
        waitUntil(() -> code[0] != 1);
        return code[0];
    }

    /** Starts usePrinter; the outcome lands in the array: 1 while waiting, 0 when ready, else the error code. */
    public static int[] startPrepare(Printer printer) {
        // A one-element array lets the anonymous callback write a result that the caller can poll.
        int[] code = {1};
        PrinterCore.INSTANCE.getUsbPrinterController().usePrinter(printer, new IUsbPrinterCallback() {
            @Override
            public void onStartPrepare(Printer p) {
            }

            @Override
            public void onPrinterReady(Printer p) {
                code[0] = 0;
            }

            @Override
            public void onError(Printer p, int errorCode, String errorMsg) {
                code[0] = errorCode;
            }
        });
        return code;
    }

    /** A report PDF of A4 pages; landscape ones where the page tree's MediaBox is turned. */
    public static File reportPdf(String name, boolean... landscape) throws IOException {
        // Object 1 is the catalog and object 2 is the page tree, whose A4 portrait MediaBox the
        // pages inherit. Page i is object i + 3. For the flags false, true the kids are 3 0 R 4 0
        // R, and only object 4 gets its own turned box.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < landscape.length; i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(landscape.length)
                .append(" /MediaBox [0 0 595 842] >> endobj\n");
        for (int i = 0; i < landscape.length; i++) {
            pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R")
                    .append(landscape[i] ? " /MediaBox [0 0 842 595]" : "").append(" >> endobj\n");
        }
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        // Files go to the cache directory by name, so a second call with the same name writes over
        // the first.
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }
}
