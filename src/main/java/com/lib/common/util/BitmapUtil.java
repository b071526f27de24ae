package com.lib.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import com.lib.common.util.log.KLog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps of signatures and reports: decode, scale, rotate, clear the background, save.
 */
public class BitmapUtil {

    /**
     * The image in the bytes (PNG, JPEG...), or null for null, empty or undecodable bytes.
     */
    public static Bitmap bytesToBimap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Gives null for bytes that are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The bitmap as PNG bytes. */
    public static byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The bitmap stretched to width x height pixels. */
    public static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The bitmap scaled by scaleX across and scaleY down. */
    public static Bitmap resizeBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap turned clockwise by degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Bounds grow to fit the turned image: 100x50 at 90 degrees gives 50x100, and 45 degrees
        // gives a larger square-ish bitmap with transparent corners.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A copy whose white (paper) pixels are transparent, so that a signature can lie over a
     * report.
     */
    public static Bitmap makeBitmapBgToTranslate(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1000x500 bitmap needs 500,000 ints, about 2 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is ignored and only pure white is cleared; near-white such as 0xFEFEFE stays.
            if ((pixels[i] & 0x00FFFFFF) == 0x00FFFFFF) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        // ARGB_8888 whatever the source's config, so the cleared pixels stay transparent.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Saves the bitmap as a PNG file at path. */
    public static boolean saveImageToSd(Bitmap bitmap, String path) {
        // A folder that cannot be made shows up as the open failing, giving false.
        FileUtil.createParentDirFile(path);
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            KLog.e("saveImageToSd", path, e);
            return false;
        }
    }
}
