package com.lib.common.utils;

import android.view.KeyEvent;

/**
 * Reads a barcode scanner that types like a keyboard: the characters it sends up to its Enter
 * make one code, handed to the page that listens.
 */
public class ScanGunKeyEventHelper {

    /** A page that takes scanned codes. */
    public interface OnScanSuccessListener {
        void onScanSuccess(String barcode);
    }

    private static ScanGunKeyEventHelper instance;

    private final StringBuilder mBuffer = new StringBuilder();
    private OnScanSuccessListener mListener;

    private ScanGunKeyEventHelper() {
    }

    public static synchronized ScanGunKeyEventHelper getInstance() {
        if (instance == null) {
            instance = new ScanGunKeyEventHelper();
        }
        return instance;
    }

    /** The listening page; a later init replaces it. */
    public void init(OnScanSuccessListener listener) {
        mListener = listener;
        // Drops any half-read code left from the page before.
        mBuffer.setLength(0);
    }

    public void destroy() {
        mListener = null;
        mBuffer.setLength(0);
    }

    /**
     * Takes a key event of the page (dispatchKeyEvent); true when it belonged to a scan.
     */
    public boolean analysisKeyEvent(KeyEvent event) {
        // Only key-downs count, so each key adds one character; key-ups pass on to the page.
        if (mListener == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // Enter with nothing scanned is left to the page as an ordinary Enter.
            if (mBuffer.length() == 0) {
                return false;
            }
            String code = mBuffer.toString();
            // Cleared before the callback, so the listener may start the next scan or call destroy
            // inside it.
            mBuffer.setLength(0);
            mListener.onScanSuccess(code);
            return true;
        }
        int unicode = event.getUnicodeChar();
        // getUnicodeChar is 0 for keys without a character, such as Shift or the arrows; these
        // pass on. Characters are taken and do not reach focused fields.
        if (unicode != 0) {
            mBuffer.append((char) unicode);
            return true;
        }
        return false;
    }
}
