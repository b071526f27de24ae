/*
 * Stores the app's chosen language under "language" in default SharedPreferences and applies it to
 * the app's Resources, to the JVM default locale and, through reflection, to the device
 * configuration. One instance keeps the first Context it gets and the system language seen when it
 * was built, and that language is used when nothing has been saved. Codes are either a bare
 * language such as "en" or a language and region joined by an underscore such as "zh_CN".
 */
package com.lib.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;

import java.lang.reflect.Method;
import java.util.Locale;

public class LanguageSettingUtil {
    private static LanguageSettingUtil instance;
    private Context context;
    /**
     * Holds only the language part of the locale at construction, such as "en" for en_US, and
     * getLanguage returns it when no choice is saved.
     */
    private String defaultLanguage;
    private Locale defaultLocale;

    private LanguageSettingUtil(Context context) {
        defaultLocale = Locale.getDefault();
        defaultLanguage = defaultLocale.getLanguage();
        if (context == null) {
            this.context = BaseApplication.getInstance();
        } else {
            this.context = context;
        }
    }

    /**
     * The first call fixes the Context, and later calls return the same instance and ignore their
     * argument. A null Context falls back to BaseApplication.getInstance().
     */
    public static LanguageSettingUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageSettingUtil(context);
        }
        return instance;
    }

    private Configuration getUpdatedLocaleConfig(String language) {
        Configuration configuration = context.getResources().getConfiguration();
        // getLocale also replaces the JVM default locale, so applying a language changes
        // Locale.getDefault() for the whole process.
        configuration.locale = getLocale(language);
        return configuration;
    }

    private Locale getLocale(String language) {
        Locale newLocale = new Locale(language);
        // A code with an underscore is split into language and region, so "zh_CN" gives
        // Locale("zh", "CN") while "en" stays Locale("en"). Any part after the second one is
        // ignored.
        if (language.contains("_")) {
            String[] langs = language.split("_");
            newLocale = new Locale(langs[0], langs[1]);
        }
        Locale.setDefault(newLocale);
        return newLocale;
    }

    private Locale getLocale(String language, String region) {
        Locale newLocale = new Locale(language, region);
        Locale.setDefault(newLocale);
        return newLocale;
    }


    /**
     * Stores the language captured at construction, not the current default, under
     * "PreSysLanguage".
     */
    public void saveSystemLanguage() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("PreSysLanguage", defaultLanguage).commit();
    }

    /**
     * 获取保存设置的语言
     */
    public String getLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", defaultLanguage);
    }

    public void saveLanguage(String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("language", language).commit();
    }

    /**
     * 变更语言配置
     */
    public void refreshLanguage() {
        String language = getLanguage();
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale.getLanguage().equals(language);
        // The saved language is applied every time, whether or not it already matches the current
        // one.
        resources.updateConfiguration(getUpdatedLocaleConfig(language), dm);
    }

    /**
     * 修改系统语言
     */
    public boolean changeSystemLanguage(String language) {
        // The JVM default locale changes here, before the reflective calls, so it stays changed
        // even when they fail.
        Locale locale = getLocale(language);
        boolean isSuccess = true;
        LocaleList localeList = new LocaleList(locale);
        try {
            // Reads the global Configuration through ActivityManagerNative.getDefault(), sets its
            // locale list and writes it back with updatePersistentConfiguration. A missing class
            // or method, or an exception from any call, is logged and reported as false.
            Class clazz = Class.forName("android.app.ActivityManagerNative");
            Method method = clazz.getDeclaredMethod("getDefault");
            Object iActivityManager = method.invoke(clazz);
            Class IActivityManager = Class.forName("android.app.IActivityManager");
            Method getConfiguration = IActivityManager.getDeclaredMethod("getConfiguration");
            Configuration configuration = (Configuration) getConfiguration.invoke(iActivityManager);
            configuration.setLocales(localeList);
            Method updatePersistentConfiguration = IActivityManager.getDeclaredMethod("updatePersistentConfiguration", new Class[]{Configuration.class});
            updatePersistentConfiguration.invoke(iActivityManager, configuration);
        } catch (Exception ex) {
            KLog.e(Log.getStackTraceString(ex));
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 设置语言
     */
    public static void setDefaultLanguage(Context context, String language) {
        LanguageSettingUtil languageUtils = LanguageSettingUtil.getInstance(context);
        // Saving must come first, because refreshLanguage reads the language back from preferences
        // and has to see the new value.
        languageUtils.saveLanguage(language);
        languageUtils.changeSystemLanguage(language);
        languageUtils.refreshLanguage();
    }


    /**
     * Reads the saved language through the shared instance and is true for "zh", "zh_CN" and
     * "zh_TW".
     */
    public boolean isChineseSimple() {
        String language = instance.getLanguage();
        return language.equals("zh") || language.equals("zh_CN") || language.equals("zh_TW");
    }


    public static boolean isChineseMode(String mLanguage) {
        // Only these exact strings match, so "zh-CN" with a hyphen or "zh_HK" returns false.
        return mLanguage.equals("zh") || mLanguage.equals("zh_CN") || mLanguage.equals("zh_TW");
    }

    /**
     * 判断是否是简体中文
     */
    public static boolean isSimpleChineseMode(String mLanguage) {
        // Unlike isChineseMode, "zh_TW" returns false here.
        return mLanguage.equals("zh") || mLanguage.equals("zh_CN");
    }
}
