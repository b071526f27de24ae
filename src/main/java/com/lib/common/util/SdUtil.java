package com.lib.common.util;

import android.os.StatFs;

/**
 * Space on the storage.
 */
public class SdUtil {

    /** Below this many free bytes a recording may not fit. */
    private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    /** True when the storage holding path has at least MIN_FREE_SPACE free. */
    public static boolean checkIfFreeSpace(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and that counts as
            // not enough space.
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes() >= MIN_FREE_SPACE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
