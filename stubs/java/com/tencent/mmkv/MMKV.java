// Stand-in for com.tencent.mmkv.MMKV (Tencent's key-value store, whose AAR needs an Android-only
// native library): keeps the values in the application's SharedPreferences file "mmkv_default",
// so they stay across instances and restarts. Only the members the app calls.
package com.tencent.mmkv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static Context sContext;

    private final SharedPreferences mPreferences;

    private MMKV(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Returns nothing, unlike MMKV's initialize, which returns its root directory.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static MMKV defaultMMKV() {
        // The running application is preferred, so a store is never tied to an earlier one.
        Context context = currentApplication();
        if (context == null) {
            context = sContext;
        }
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(context.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE));
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each encode returns true whatever happens; MMKV's tells whether the write succeeded.
     */
    public boolean encode(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
        return true;
    }

    public boolean encode(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
        return true;
    }

    public boolean encode(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
        return true;
    }

    public String decodeString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void clearAll() {
        mPreferences.edit().clear().apply();
    }
}
