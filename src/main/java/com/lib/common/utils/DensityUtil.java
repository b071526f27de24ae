package com.lib.common.utils;

import android.content.Context;

/**
 * Density-independent pixels to pixels of the context's screen.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
