package com.lib.common.util.encode;

import android.util.Base64;

import java.util.regex.Pattern;

/**
 * Base64 of stored blobs (marshalled parcels) and of uploaded files and texts: one line, no
 * wrapping. decode accepts wrapped input too.
 */
public class EncodeBase64 {

    private static final Pattern BASE64 = Pattern.compile(
            "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");

    public static String encode(byte[] data) {
        // NO_WRAP keeps the result on one line; DEFAULT would add line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        // DEFAULT decoding skips line breaks. Malformed input throws IllegalArgumentException.
        return Base64.decode(str, Base64.DEFAULT);
    }

    /**
     * True for non-empty text of whole Base64 groups (line breaks and blanks ignored).
     */
    public static boolean isBase64(String str) {
        if (str == null) {
            return false;
        }
        // '=' may appear only at the end, at most twice. "" fails, because one full group is
        // required.
        return BASE64.matcher(str.replaceAll("\\s", "")).matches();
    }
}
