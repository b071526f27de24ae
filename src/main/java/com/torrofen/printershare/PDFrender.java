package com.torrofen.printershare;

import android.graphics.Bitmap;

/**
 * JNI bridge to the native PDF renderer (libpdfrender, loaded by DocumentRenderer); every method
 * is static native, so one document is open per process. create(null, null) only checks that the
 * library works; create(path, password) opens a document and returns 0, or 4 when it needs a
 * password.
 */
public class PDFrender {
    /**
     * All methods share one native document, so page calls act on whatever the last create opened.
     */
    public static native int create(String filePath, String password);
    public static native int getPageCount();
    public static native int getPageSize(int pageNo, double[] pageSize);
    public static native int drawPage(int pageNo, int[] rectPos, float[] matrix, int flags, Bitmap bitmap);
    /**
     * Frees the native document; page calls after this have none to act on until the next create.
     */
    public static native void destroy();
}
