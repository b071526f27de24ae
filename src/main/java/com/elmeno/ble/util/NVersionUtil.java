package com.elmeno.ble.util;

import android.os.Build;

public class NVersionUtil {

    /**
     * API 23 and later, where connectGatt takes a transport.
     */
    public static boolean isMarshmallow() {
        // This is the API level of the running system.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
