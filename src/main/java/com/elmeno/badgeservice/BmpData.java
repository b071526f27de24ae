package com.elmeno.badgeservice;

/**
 * A barcode picture as BadgeService's native code gives it: width x height pixels, three bytes
 * (R, G, B) a pixel, row by row.
 */
public class BmpData {
    /**
     * The length is width * height * 3, so 2 x 2 pixels take 12 bytes.
     */
    public byte[] bmp;
    public int width;
    public int height;
}
