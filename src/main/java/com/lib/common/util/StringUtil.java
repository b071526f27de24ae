package com.lib.common.util;

/**
 * Text checks.
 */
public class StringUtil {

    /**
     * True for null, "" and text of only blanks.
     */
    public static boolean stringIsEmpty(String str) {
        // trim removes every character up to U+0020, so tabs and newlines count as blank too.
        return str == null || str.trim().length() == 0;
    }
}
