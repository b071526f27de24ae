// Stand-in for cpcl.PrinterHelper (the CPCL label-printer SDK of HM printers, not served): the
// printer is a device that cannot be had here, so this plain stand-in reports it ready and takes
// every page.
package cpcl;

import android.graphics.Bitmap;

public class PrinterHelper {

    /** 0: ready (2 would be out of paper, 6 cover open). */
    public static int getstatus() throws Exception {
        return 0;
    }

    /** Prints the bitmap at (x, y); a positive value means the page was taken. */
    public static int printBitmap(int x, int y, int type, Bitmap bitmap, int compressType, boolean isForm, int segments)
            throws Exception {
        return bitmap == null ? -1 : 1;
    }
}
