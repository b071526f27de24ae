/*
 * Declares static native entry points for opening a file, reading its page count and sizes, and
 * drawing pages into a Bitmap. Every method is native, so a library providing them must be loaded
 * before the first call, or the JVM throws UnsatisfiedLinkError.
 */
package com.torrofen.printershare;

import android.graphics.Bitmap;

public class K2render {
    public static native int init(String[] Argv);
    public static native int createViewer(String prnName, int rect_pos_w);
    public static native int deleteViewer();
    public static native int openFile(String filePath, int open_mode, String password,
                                      ReadingCallback on_reading);
    public static native int closeFile();
    public static native int getPageCount();
    /**
     * The results are written into the caller's pageSize array, so the caller supplies an array
     * big enough for them.
     */
    public static native int getPageSize(int pageNo, int pageSize_unit, int []pageSize);
    public static native int setDPI(int dpi);
    public static native int drawPage(int hBitMap, int pageNo, int x, int y, int bitmap_w, int bitmap_h, int rotate,
                                      boolean demoMode, Bitmap bitmap);

    /**
     * Passed to openFile, which hands it back an int page value through on_reading.
     */
    public interface ReadingCallback{
        public void on_reading(int page);
    }

}
