/*
 * Stores the address of the last connected scanner in a private preferences file, through a
 * singleton created on first use. The overloads without a context use the context passed to init;
 * before init they read "" and write nothing.
 */
package com.elmeno.ble.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's saved settings: the address of the scanner last connected.
 */
public class NSpManager {
    private static final String SP_NAME = "nls_ble_sdk";
    private static final String KEY_CONNECT_MAC = "connect_mac";
    private Context mContext;

    private NSpManager() {
    }

    /**
     * The class initialiser creates the instance on the first getInstance call, and the JVM makes
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final NSpManager INSTANCE = new NSpManager();
    }

    public static NSpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so an Activity passed in is not held.
        mContext = context.getApplicationContext();
    }

    public String getConnectMac() {
        return getConnectMac(mContext);
    }

    /**
     * "" when none is saved or there is no context.
     */
    public String getConnectMac(Context context) {
        if (context == null) {
            return "";
        }
        return preferences(context).getString(KEY_CONNECT_MAC, "");
    }

    public void setConnectMac(String mac) {
        setConnectMac(mContext, mac);
    }

    public void setConnectMac(Context context, String mac) {
        if (context != null) {
            // apply writes to disk in the background, but reads on this process see the new value
            // at once.
            preferences(context).edit().putString(KEY_CONNECT_MAC, mac).apply();
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
