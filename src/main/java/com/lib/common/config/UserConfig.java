/*
 * Same typed SharedPreferences storage as AppConfig, but opened in MODE_PRIVATE under the
 * identical file name, so values set through either class are seen by the other. Nothing is
 * cached, and each call looks the file up again. Failures are printed and suppressed, which leaves
 * writes undone and makes getters return the supplied default.
 */
package com.lib.common.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint({"WorldReadableFiles", "InlinedApi"})
public class UserConfig {
    /**
     * 缓存数据的名字
     */
    private static final String getNameSetting(Context context) {
        // Fixed name; the context argument plays no part.
        return "app_config";
    }

    public static void setConfig(Context context, String key, Object value) {
        try {
            // MODE_PRIVATE is read through the instance, but it is a static constant of Context.
            SharedPreferences.Editor editor = context.getSharedPreferences(getNameSetting(context), context.MODE_PRIVATE).edit();
            // Values that are null or of an unlisted type fall through every branch, so commit
            // saves no change.
            if (value instanceof String)
                editor.putString(key, (String) value);
            else if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else if (value instanceof Float)
                editor.putFloat(key, (Float) value);
            else if (value instanceof Long)
                editor.putLong(key, (Long) value);
            else if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            // commit blocks until the write finishes; the boolean it returns is not checked.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getConfigString(Context context, String key, String defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(getNameSetting(context), context.MODE_PRIVATE);
            return prefs.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static int getConfigInt(Context context, String key, int defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(getNameSetting(context), context.MODE_PRIVATE);
            // If the key holds a non-int value, getInt throws ClassCastException and defValue is
            // returned instead.
            return prefs.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static boolean getConfigBoolean(Context context, String key, boolean defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(getNameSetting(context), context.MODE_PRIVATE);
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static long getConfigLong(Context context, String key, long defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(getNameSetting(context), context.MODE_PRIVATE);
            return prefs.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static void clearConfig(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(getNameSetting(context),
                    context.MODE_PRIVATE).edit();
            // Removes all keys in the shared file, including those written through AppConfig.
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
