/*
 * Produces a pairing code bitmap for this device's MAC address, scales it to the requested size
 * and then starts a BLE scan through ElmenoBLE. The kind of code and the call sequence depend on
 * StrUtil.MANUFACTURER. init must run before generateQrCodeBitmap, because it supplies the context
 * and listener. destroy stops the scan and clears the shared state listener.
 */
package com.elmeno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.elmeno.badgeservice.BadgeService;
import com.elmeno.ble.ElmenoBLE;
import com.elmeno.ble.StrUtil;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;
import com.sf.wear.scanner.IScanner;

public class IScannerImpl implements IScanner {
    String TAG = "IScannerImpl";

    private Context context;
    /**
     * Static so that getStateListener works without an instance. Each init call replaces it, and
     * destroy sets it to null.
     */
    private static IScanner.ScannerStateListener stateListener;
    /**
     * Held as an Object and cast according to StrUtil.MANUFACTURER each time it is used.
     */
    private Object mElmenoBLE;
    private static int screenHeight;
    private static int screenWidth;

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    QrCodeListener listener = null;

    public static int getScreenHeight(int dpi) {
        return screenHeight;
    }

    public void init(Context context, ScannerStateListener listener) {
        NLogUtil.d("IScannerImpl init");
        screenHeight = StrUtil.getScreenHeight(context);
        BadgeService.init();
        stateListener = listener;
        this.context = context;
    }

    public static ScannerStateListener getStateListener() {
        return stateListener;
    }

    public void generateQrCodeBitmap(int width, int height, QrCodeListener listener) {
        NLogUtil.d("IScannerImpl generateQrCodeBitmap");
        this.listener = listener;
        try {
            Bitmap bitmap = null;
            // Each ElmenoBLE registers its own receiver; the one made for the previous code is let go.
            if (mElmenoBLE != null) {
                ((ElmenoBLE) mElmenoBLE).destroy();
            }
            // Both branches construct com.elmeno.ble.ElmenoBLE. The "sf" value asks it for
            // getQRBMP and the "elmeno" value for getDMBMP.
            if (StrUtil.MANUFACTURER.equals("sf")) {
                mElmenoBLE = new ElmenoBLE(context);
                String mac = NBluetoothUtil.getMac();
                bitmap = ((ElmenoBLE) mElmenoBLE).getQRBMP(mac);
            } else if (StrUtil.MANUFACTURER.equals("elmeno")) {
                mElmenoBLE = new com.elmeno.ble.ElmenoBLE(context);
                String mac = com.elmeno.ble.util.NBluetoothUtil.getMac();
                bitmap = ((com.elmeno.ble.ElmenoBLE) mElmenoBLE).getDMBMP(mac);
            }
            if (listener != null) {
                // If MANUFACTURER matches neither value, bitmap is still null, zoomImage throws,
                // and the catch swallows the error, so no success callback arrives and the scan
                // never starts.
                listener.onQrCodeGenerateSuccess(zoomImage(bitmap, width, height));
            }
            if (mElmenoBLE != null) {
                // The scan starts only after the listener has received the bitmap.
                if (StrUtil.MANUFACTURER.equals("sf")) {
                    ((ElmenoBLE) mElmenoBLE).startscan();
                } else if (StrUtil.MANUFACTURER.equals("elmeno")) {
                    ((com.elmeno.ble.ElmenoBLE) mElmenoBLE).startscan();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        // The scale is computed separately for each axis. A 200x200 source asked for 400x300 gives
        // factors 2.0 and 1.5, so the aspect ratio is not kept.
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }

    public void destroy() {
        NLogUtil.d("IScannerImpl destroy");
        if (mElmenoBLE != null) {
            if (StrUtil.MANUFACTURER.equals("sf")) {
                ((ElmenoBLE) mElmenoBLE).stopscan();
            } else if (StrUtil.MANUFACTURER.equals("elmeno")) {
                ((com.elmeno.ble.ElmenoBLE) mElmenoBLE).stopscan();
            }
        }
        // The ElmenoBLE instance is kept after this, and the next generateQrCodeBitmap call
        // destroys it.
        stateListener = null;
    }
}
