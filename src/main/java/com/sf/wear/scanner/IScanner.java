package com.sf.wear.scanner;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.elmeno.QrCodeListener;

/**
 * Finds a scanner: shows it a code to read, then reports the scanner that connects.
 */
public interface IScanner {

    /**
     * The listener receives the scanner found after generateQrCodeBitmap.
     */
    void init(Context context, ScannerStateListener listener);

    /**
     * Makes the connect code, hands it to the listener and starts the scan for the scanner that
     * reads it.
     */
    void generateQrCodeBitmap(int width, int height, QrCodeListener listener);

    /**
     * The counterpart of init.
     */
    void destroy();

    /**
     * Reports the scanner that the scan started by generateQrCodeBitmap found.
     */
    interface ScannerStateListener {

        /**
         * @param manufacturer the scanner family, "elmeno"
         */
        void onTargetDeviceFound(BluetoothDevice device, String manufacturer);
    }
}
