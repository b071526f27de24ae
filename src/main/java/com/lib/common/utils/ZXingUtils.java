/*
 * Turns a string into a black-on-white QR code bitmap of the requested pixel size. ZXing's
 * QRCodeWriter builds a module matrix at that size. Each cell is copied into an ARGB pixel array,
 * and the array is loaded into a new bitmap. Empty text and encoder failures both return null
 * instead of a bitmap.
 */
package com.lib.common.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes as bitmaps.
 */
public class ZXingUtils {

    /**
     * A black-on-white QR code of text, width x height pixels; null for empty text.
     */
    public static Bitmap createQRImage(String text, int width, int height) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A margin of 1 keeps one module of quiet zone around the code, so more of the
            // requested area goes to the code itself.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, with index y * width + x. For example, with
                    // width 200 the cell (3, 2) lands at index 403. Set cells become opaque black
                    // and clear cells become opaque white.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure also ends in null, so callers cannot tell it apart from empty
            // input.
            e.printStackTrace();
            return null;
        }
    }
}
