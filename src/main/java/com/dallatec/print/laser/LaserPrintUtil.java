/*
 * Builds printer job files and sends print output by several routes, reporting results through
 * PrintCallback. makePrintFile wraps an existing PDF in a PJL header and trailer so the file can
 * be streamed unchanged to a printer. printByNetwork writes such a file over a raw TCP socket. The
 * printByUsb variants reach a USB printer either through UsbOtgMananger or by copying the file to
 * the /dev/usb/lp0 device node. printShareFile hands a file to an external app by explicit intent,
 * and doPrintPhoto and doPrintPdf use the Android print framework; every method is static and
 * keeps no state.
 */
package com.dallatec.print.laser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.support.v4.print.PrintHelper;
import android.text.TextUtils;
import android.util.Log;

import com.dallatec.adapter.MyPrintPdfAdapter;
import com.dallatec.print.thermal.PrintCallback;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CommandResult;
import com.lib.common.utils.ShellCommand;
import com.main.utils.UsbOtgMananger;
import com.taltarex.manager.SettingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;

public class LaserPrintUtil {

    /**
     * Opens the job with the universal exit language escape sequence and declares UTF-8 for PJL
     * strings, so it must be the first bytes written.
     */
    static String header1 = "\u001b%-12345X@PJL SET STRINGCODESET=UTF8\n";
    static String header2 = "@PJL JOB NAME=";
    /**
     * Format string where %1$s takes the print file name and %2$s the device model. Its last
     * command switches the printer to PDF, so bytes written after it are read as the document. Any
     * other literal percent sign added here would be parsed as a format specifier.
     */
    static String header3 = "@PJL COMMENT \"87660z (0.3.1584.23029); Windows 10 Enterprise 10.0.15063.1; Unidrv 0.3.15063.138\"\n" +
            "@PJL COMMENT \"Username: user01; App Filename: %1$s; 12-28-2018\"\n" +
            "@PJL COMMENT \"NUP = NUP_1\"\n" +
            "@PJL SET JOBATTR=\"OS=Android\"\n" +
            "@PJL SET JOBATTR=\"OS Version=%2$s\"\n" +
            "@PJL SET JOBATTR=\"Render Type=Discrete V3\"\n" +
            "@PJL SET JOBATTR=\"Render Name=HP Color LaserJet Pro M452 PCL 6\"\n" +
            "@PJL SET JOBATTR=\"Render Version=13.26\"\n" +
            "@PJL SET JOBATTR=\"JobAcct1=user01\"\n" +
            "@PJL SET JOBATTR=\"JobAcct2=WORKSTATION16\"\n" +
            "@PJL SET JOBATTR=\"JobAcct3=AUTH\"\n" +
            "@PJL SET JOBATTR=\"JobAcct4=20181228141929\"\n" +
            "@PJL SET JOBATTR=\"JobAcct5=09c91034-c700-4fc8-a290-39aef130b6a2\"\n" +
            "@PJL SET JOBATTR=\"JobAcct6=Adobe Acrobat Reader DC \"\n" +
            "@PJL SET JOBATTR=\"JobAcct7=AcroRd32.exe\"\n" +
            "@PJL SET JOBATTR=\"JobAcct8=user01\"\n" +
            "@PJL SET JOBATTR=\"JobAcct9=\"\n" +
            "@PJL DMINFO ASCIIHEX=\"0400040101020D101001153230313831323238303631393239\"\n" +
            "@PJL SET GRAYSCALE=OFF\n" +
            "@PJL SET PLANESINUSE=3\n" +
            "@PJL SET HOLD=OFF\n" +
            "@PJL SET USERNAME=\"PRINTUSER\"\n" +
            "@PJL SET SEPARATORPAGE=OFF\n" +
            "@PJL SET FOLD=\"\"\n" +
            "@PJL SET PUNCH=OFF\n" +
            "@PJL SET PROCESSINGACTION=APPEND\n" +
            "@PJL SET PROCESSINGTYPE=\"PUNCH\"\n" +
            "@PJL SET PROCESSINGOPTION=\"NONE\"\n" +
            "@PJL SET PROCESSINGBOUNDARY=MOPY\n" +
            "@PJL SET QTY =1\n" +
            "@PJL SET OUTBIN=AUTO\n" +
            "@PJL SET EDGETOEDGE=NO\n" +
            "@PJL SET PROCESSINGACTION=APPEND\n" +
            "@PJL SET PROCESSINGTYPE=\"STAPLING\"\n" +
            "@PJL SET PROCESSINGOPTION=\"NONE\"\n" +
            "@PJL SET PROCESSINGBOUNDARY=MOPY\n" +
            "@PJL SET PRINTQUALITY=NORMAL\n" +
            "@PJL ENTER LANGUAGE=PDF\n";
    /**
     * An escape sequence closes the PDF data, EOJ ends the PJL job, and a final escape sequence
     * resets the printer interpreter.
     */
    static String tail = "\u001b%-12345X@PJL EOJ\n\u001b%-12345X";

    /**
     * Writes header1, the quoted job name line, the formatted header3, the pdfFile bytes in
     * 1024-byte chunks, and then tail. The order matters because the printer must read the PJL
     * commands before it switches to PDF. Headers use the platform default charset, and an
     * IOException is only printed, so the caller gets no failure signal.
     */
    public static void makePrintFile(String pdfFile, File printFile) {
        try {
            FileInputStream is = new FileInputStream(pdfFile);
            FileOutputStream os = new FileOutputStream(printFile);
            os.write(header1.getBytes());
            os.write((header2 + "\"" + printFile.getName() + "\"\r\n").getBytes());

            os.write(String.format(header3, printFile.getName(), Build.MODEL).getBytes());
            byte[] textBuffer = new byte[1024];
            int len;
            while ((len = is.read(textBuffer)) > 0) {
                os.write(textBuffer, 0, len);
            }
            os.write(tail.getBytes());
            os.flush();
            os.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams printFile byte for byte to host:port, normally a file made by makePrintFile. It
     * returns true only after a full write and flush, then plays the finish sound and calls
     * printFinish(null). An empty host or port 0 reports printException("") and returns false
     * without connecting.
     */
    public static boolean printByNetwork(String host, int port, File printFile, PrintCallback printCallback) {
        if (TextUtils.isEmpty(host) || port == 0) {
            if (printCallback != null) {
                printCallback.printException("");
            }
            return false;
        }

        boolean result = false;
        Socket socket = null;
        try {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            // Waits at most 5000 ms; a timeout or refused connection throws into the catch block.
            socket.connect(socketAddress, 5000);
            if (socket.isConnected()) {
                OutputStream outputStream = socket.getOutputStream();
                byte[] textBuffer = new byte[1024];
                FileInputStream is = new FileInputStream(printFile);
                int len;
                while ((len = is.read(textBuffer)) > 0) {
                    outputStream.write(textBuffer, 0, len);
                }
                outputStream.flush();
                result = true;
                SettingManager.getInstance().playPrintFinish();
                if (printCallback != null) {
                    printCallback.printFinish(null);
                }
            } else {
                if (printCallback != null) {
                    printCallback.printException("net error,not connected");
                }
            }
        } catch (Exception e) {
            // Any failure, including one mid-transfer, is logged and reported as
            // printException(""). An exception from the callback itself is swallowed, so the
            // socket is still closed in finally.
            final String exceptionStack = Log.getStackTraceString(e);
            KLog.e(exceptionStack);
            try {
                if (printCallback != null) {
                    printCallback.printException("");
                }
            } catch (Exception e1) {
            }

        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns true without waiting for or checking the outcome of render.
     */
    public static boolean printByUsb(File file, PrintCallback printCallback) {
        UsbOtgMananger usbOtgMananger = UsbOtgMananger.getInstance();
        usbOtgMananger.render(file, printCallback);
        return true;
    }

    /**
     * Success means a non-null CommandResult with an empty errorMsg; that plays the finish sound
     * and calls printFinish(null), and otherwise printException("") is called. A thrown exception
     * passes its stack trace to printException.
     */
    public static boolean printByUsb(String file, PrintCallback printCallback) {
        boolean result = false;
        try {
            // the path is quoted so that it is passed to the shell as a single argument
            String cmd = String.format("cp %s /dev/usb/lp0", file == null ? null : "'" + file.replace("'", "'\\''") + "'");
            CommandResult commandResult = ShellCommand.exec(cmd, false);
            if (commandResult != null && TextUtils.isEmpty(commandResult.errorMsg)) {
                result = true;
                SettingManager.getInstance().playPrintFinish();
            }
            if(printCallback == null){
                return result;
            }
            if (result) {
                printCallback.printFinish(null);
            } else {
                printCallback.printException("");
            }
        } catch (Exception e) {
            final String exceptionStack = Log.getStackTraceString(e);
            KLog.e(exceptionStack);
            if (printCallback != null) {
                printCallback.printException(exceptionStack);
            }
        }
        return result;
    }

    public static boolean printByUsb2(String file, PrintCallback printCallback) {
        boolean result = false;
        try {
            List<UsbDevice> usbPrintDevices = UsbOtgMananger.getInstance().getUsbPrintDeviceList();
            if (usbPrintDevices != null && usbPrintDevices.size() > 0) {
                UsbOtgMananger.getInstance().connectPrintDevice(usbPrintDevices.get(0));
                new File(file);
            }
            if (printCallback != null) {
                printCallback.printException("");
            }
        } catch (Exception e) {
            final String exceptionStack = Log.getStackTraceString(e);
            KLog.e(exceptionStack);
            if (printCallback != null) {
                printCallback.printException(exceptionStack);
            }
        }
        return result;
    }

    //第三方APP打印
    public static boolean printShareFile(Context context, String printFile, PrintCallback printCallback) {
        if (TextUtils.isEmpty(printFile)) {
            return false;
        }
        ComponentName cn = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(context, "com.welsanex.SmartEcg.fileProvider", new File(printFile));
        // Matching is case sensitive and looks only at the end of the name. For any other ending
        // cn stays null and no activity is started.
        if (printFile.endsWith("pdf")) {
            intent.setDataAndType(uri, "application/pdf");
            cn = new ComponentName("com.torrofen.printershare", "com.torrofen.printershare.ActivityPrintPDF");

        } else if (printFile.endsWith("doc") || printFile.endsWith("docx") || printFile.endsWith("txt")) {
            intent.setDataAndType(uri, "application/doc");
            cn = new ComponentName("com.torrofen.printershare", "com.torrofen.printershare.ActivityPrintDocuments");

        } else if (printFile.endsWith("jpg") || printFile.endsWith("jpeg") || printFile.endsWith("gif") || printFile.endsWith("png")) {
            // All four image endings are sent as image/jpeg, including gif and png.
            intent.setDataAndType(uri, "image/jpeg");
            cn = new ComponentName("com.torrofen.printershare", "com.torrofen.printershare.ActivityPrintPictures");

        } else if (printFile.endsWith("html") || printFile.endsWith("htm")) {
            intent.setDataAndType(uri, "text/html");
            cn = new ComponentName("com.torrofen.printershare", "com.torrofen.printershare.ActivityWeb");

        }
        if (cn == null) {
            return false;
        }
        intent.setComponent(cn);
        // NEW_TASK allows starting from a non-Activity context. The read grant lets the target app
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        printCallback.printFinish(null);
        return true;
    }

    //android 自带打印框架
    public static void doPrintPhoto(Context context, Bitmap bitmap, final PrintCallback printCallback) {
        PrintHelper photoPrinter = new PrintHelper(context);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap(String.format("PrintImage_%d", System.currentTimeMillis()), bitmap);
        printCallback.printFinish(null);
    }

    //android 自带打印框架
    public static void doPrintPdf(Context context, String printFile, final PrintCallback printCallback) {
        // The millisecond timestamp gives repeated jobs distinct names; the callback is passed on
        // to MyPrintPdfAdapter.
        String uniqueJobName = String.format("PrintPdf_%d", System.currentTimeMillis());
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        MyPrintPdfAdapter printedDocumentAdapter = new MyPrintPdfAdapter(printFile, printCallback);
        printManager.print(uniqueJobName, printedDocumentAdapter, builder.build());
    }
}
