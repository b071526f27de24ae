/*
 * Static getters that read android.os.Build constants and the default Locale on each call, for
 * logging the host device.
 */
package com.elmeno.ble.util;

import android.os.Build;

import java.util.Locale;

/**
 * What the library logs about the device it runs on.
 */
public class NEquipmentUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemLanguage() {
        // The language code of the current default locale, e.g. "en"; it follows changes made to
        // the default at runtime.
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSystemVersionCode() {
        // The numeric API level, e.g. 23 on Android 6.0, while getSystemVersion returns the
        // release string.
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemDevice() {
        return Build.DEVICE;
    }

    public static String getDeviceBoand() {
        return Build.BOARD;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
}
