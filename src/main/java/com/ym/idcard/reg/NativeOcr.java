package com.ym.idcard.reg;

import android.os.Handler;

/**
 * Wraps the native ID card OCR engine. The handler receives the engine's progress messages.
 */
public class NativeOcr {
    static {
        // Runs once, when the class is first used. A missing library throws UnsatisfiedLinkError
        // here, before any native method can run.
        System.loadLibrary("idcardocr");
    }

    private final Handler handler;

    public NativeOcr(Handler handler) {
        this.handler = handler;
    }

    /** Copies the last recognition result into result (at most len bytes); returns its length. */
    public native int GetResult(byte[] result, int len);

    /** Recognises the rect (left, top, right, bottom) of a YUV image; returns 1 when recognised. */
    public native int RecYuvImg(byte[] yuv, int width, int height, int[] rect, byte[] result);

    /** Copies the image of imageHandle; returns the new handle. */
    public native long DupImage(long imageHandle, int[] info);

    /** Reads the stream's head information; returns its handle. */
    public native long GetHeadInfo(int[] headData);

    /** Frees the engine's images and results. */
    public native void ClearAll(int count);

    /** Saves the image of imageHandle to path (gbk bytes, 0 terminated). */
    public native void SaveImage(long imageHandle, byte[] path);
}
