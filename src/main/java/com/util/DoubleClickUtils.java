package com.util;

import android.os.SystemClock;

/**
 * Filters fast repeated taps: a second tap on the same view within the interval of the last
 * counted tap is a double click and is dropped by the caller.
 */
public class DoubleClickUtils {

    private static final long INTERVAL = 1000;

    /**
     * Starting at -INTERVAL lets a tap soon after boot count, when elapsedRealtime is still below
     * the interval.
     */
    private static long lastClickTime = -INTERVAL;
    private static int lastViewId;

    public static boolean isFastDoubleClick(int viewId) {
        long time = SystemClock.elapsedRealtime();
        // A dropped tap does not move lastClickTime, so the window runs from the last counted tap.
        // A tap on another view always counts and becomes the new reference.
        if (viewId == lastViewId && time - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = time;
        lastViewId = viewId;
        return false;
    }
}
