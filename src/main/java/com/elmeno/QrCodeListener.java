package com.elmeno;

import android.graphics.Bitmap;

/**
 * Gets the connect code IScanner.generateQrCodeBitmap made, sized as asked.
 */
public interface QrCodeListener {

    /**
     * The bitmap already has the requested size, so it needs no scaling.
     */
    void onQrCodeGenerateSuccess(Bitmap bitmap);
}
