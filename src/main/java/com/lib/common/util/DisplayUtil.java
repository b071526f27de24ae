/*
 * Converts dp to px with the system display density.
 */
package com.lib.common.util;

import android.content.res.Resources;

/**
 * Density-independent pixels to screen pixels.
 */
public class DisplayUtil {

    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
