package com.lib.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;

import com.lib.common.util.log.KLog;

/**
 * The screen: orientation, brightness and the system's screen-off time.
 */
public class ScreenUtil {

    /** Screen-off times by gear, in ms: gear 0 never (the app locks the screen itself). */
    private static final int[] SCREEN_OFF_TIMES = {Integer.MAX_VALUE, 15000, 30000, 60000, 120000, 300000, 600000, 1800000};

    /**
     * Turns the page between landscape and portrait.
     */
    public static void setRequestedOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        // Anything not landscape, including an undefined orientation, switches to landscape. The
        // fixed request stops the page from following the sensor.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Sets the system brightness, 0 to 255, and turns automatic brightness off.
     */
    public static void saveScreenBrightness(Context context, int brightness) {
        // Writing system settings needs the write-settings right; without it the SecurityException
        // is logged and nothing changes.
        try {
            // Manual mode is set first, since automatic brightness would override the written
            // value.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    Math.max(0, Math.min(255, brightness)));
        } catch (SecurityException e) {
            KLog.e("saveScreenBrightness", e);
        }
    }

    /**
     * Sets the system's screen-off time to the gear's (0 never, then 15 s ... 30 min).
     */
    public static void setScreenOffTimeGear(Context context, int gear) {
        // Gears out of range are clamped: -1 gives never and 9 gives 30 min.
        int index = Math.max(0, Math.min(SCREEN_OFF_TIMES.length - 1, gear));
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    SCREEN_OFF_TIMES[index]);
        } catch (SecurityException e) {
            KLog.e("setScreenOffTimeGear", e);
        }
    }
}
