/*
 * Typed key-value storage in one SharedPreferences file opened in MODE_MULTI_PROCESS. Each call
 * looks the file up again by name, so this class holds no state. Every exception is printed and
 * swallowed: setters then write nothing, and getters return the caller's default. The file name
 * matches UserConfig's, so both classes read and clear the same keys.
 */
package com.lib.common.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint({"WorldReadableFiles", "InlinedApi"})
public class AppConfig {
    /**
     * 缓存数据的名字
     */
    private static final String getNameSetting(Context context) {
        // The context is ignored; every call yields the same name.
        return "app_config";
    }

    public static void setConfig(Context context, String key, Object value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(getNameSetting(context), Context.MODE_MULTI_PROCESS).edit();
            // Only String, Integer, Float, Long and Boolean values are written; null or any other
            // type matches no branch, and nothing is stored.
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
            // commit writes synchronously; its success flag is discarded.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getConfigString(Context context, String key, String defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(getNameSetting(context), Context.MODE_MULTI_PROCESS);
            // If the key holds a value of another type, getString throws ClassCastException, and
            // the catch turns that into defValue.
            return prefs.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static int getConfigInt(Context context, String key, int defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(getNameSetting(context), Context.MODE_MULTI_PROCESS);
            return prefs.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static boolean getConfigBoolean(Context context, String key, boolean defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(getNameSetting(context), Context.MODE_MULTI_PROCESS);
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static long getConfigLong(Context context, String key, long defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(getNameSetting(context), Context.MODE_MULTI_PROCESS);
            return prefs.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static void clearConfig(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(getNameSetting(context),
                    Context.MODE_MULTI_PROCESS).edit();
            // clear followed by commit removes every key in the file, including keys written
            // through UserConfig.
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
