/*
 * Collects small helpers used across the app. The screen size is read once when the class loads;
 * the parse methods share text(), so null, padding and bad numbers all end in 0; isIP is used by
 * Reachability.getGateWay; the rest call the input method, window and power services of the
 * platform.
 */
package com.lib.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lib.common.util.log.KLog;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Number parsing of texts, the screen size, the soft keyboard and device power.
 */
public class Util {

    /** Screen size in pixels, read once from the display. */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    static {
        // System resources give the whole display's metrics; the values are not read again, so a
        // later rotation does not change them.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
    }

    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private static String text(Object value) {
        // null becomes "", which every parse rejects, and trimming lets " 42 " parse as 42.
        return value == null ? "" : value.toString().trim();
    }

    /**
     * The parse methods take any value (a String, an edit text's text, a database field) and give
     * 0 for null, empty or not-a-number text.
     */
    public static int parseInt(Object value) {
        try {
            // Out-of-range text, e.g. "3000000000", also throws NumberFormatException and gives 0.
            return Integer.parseInt(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(Object value) {
        try {
            return Long.parseLong(text(value));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static float parseFloat(Object value) {
        try {
            return Float.parseFloat(text(value));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static short parseShort(Object value) {
        try {
            return Short.parseShort(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static byte parseByte(Object value) {
        try {
            // The range is -128 to 127, so "200" gives 0.
            return Byte.parseByte(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True for a dotted IPv4 address, each part 0 to 255.
     */
    public static boolean isIP(String addr) {
        return addr != null && IP_PATTERN.matcher(addr.trim()).matches();
    }

    public static void closeSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view supplies the window token; a view not yet
            // attached has none, and then nothing is hidden.
            view = activity.getWindow().getDecorView();
        }
        IBinder token = view.getWindowToken();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The keyboard counts as shown when it covers more than a fifth of the window.
     */
    public static boolean isSoftShowing(Activity activity) {
        if (activity == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        int screenHeight = decorView.getHeight();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Worked: height 1000 and visible bottom 600 leave 400 covered, more than 200, so the
        // keyboard counts as shown.
        return screenHeight - rect.bottom > screenHeight / 5;
    }

    public static boolean isOnMainThread() {
        // True only on the thread whose looper is the main looper; a thread without a looper gets
        // false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String bytesToHexString(byte[] src) {
        // Empty input gives null, not "".
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            // Two upper-case digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF".
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Asks the system to restart the device.
     */
    public static void rebotDeviceByBraodcast(Context context) {
        Intent intent = new Intent(Intent.ACTION_REBOOT);
        intent.putExtra("nowait", 1);
        intent.putExtra("interval", 1);
        intent.putExtra("window", 0);
        context.sendBroadcast(intent);
    }

    /**
     * Powers the device off through the power manager service (a system app's right).
     */
    public static void closeDeviceByReflect() {
        try {
            // A chain of reflective calls: the power service's binder from ServiceManager, wrapped
            // by IPowerManager.Stub.asInterface, then its shutdown method; a failure at any step
            // is only logged.
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            Object binder = getService.invoke(null, Context.POWER_SERVICE);
            Class<?> stub = Class.forName("android.os.IPowerManager$Stub");
            Object powerManager = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
            Method shutdown = powerManager.getClass().getMethod("shutdown", boolean.class, String.class, boolean.class);
            shutdown.invoke(powerManager, false, null, false);
        } catch (Exception e) {
            KLog.e("closeDeviceByReflect", e);
        }
    }
}
