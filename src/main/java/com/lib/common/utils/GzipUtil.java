package com.lib.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of ECG sample texts. The compressed bytes travel as a String of ISO-8859-1 characters (one
 * char a byte), so that they survive the String steps around them.
 */
public class GzipUtil {

    /**
     * ISO-8859-1 maps each byte 0 to 255 to the char of the same value and back, so no byte is
     * lost, as it could be with UTF-8.
     */
    private static final String BYTE_CHARSET = "ISO-8859-1";

    /** The text (UTF-8) gzip-compressed, as a byte string. */
    public static String compress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so out is read only after the try block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(str.getBytes("UTF-8"));
        }
        return out.toString(BYTE_CHARSET);
    }

    /** The text back from the byte string compress made. */
    public static String unCompress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(str.getBytes(BYTE_CHARSET)))) {
            byte[] buffer = new byte[4096];
            int n;
            // read gives -1 at the end of the data.
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
