package com.taltarex.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.lib.common.BaseApplication;
import com.lib.common.manager.ActivityManager;
import com.main.R;

/**
 * The system settings choices. The setting pages pick them by ordinal and cases store the demo
 * and diagnostic modes by ordinal.
 */
public class SystemSettingConfigEnum {

    /**
     * Names follow the language of the activity in front; the application context stands in when
     * there is none.
     */
    private static String getString(@StringRes int resId) {
        Context context = ActivityManager.getInstance().currentActivity();
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        return context.getString(resId);
    }

    /**
     * 音量模式 (the volume itself is set on a 0-100 scale).
     */
    public enum SoundMode {
        ;

        @StringRes
        private final int nameResId;
        private final Object value;

        SoundMode(@StringRes int nameResId, Object value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            return getString(nameResId);
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * QTc 计算公式, in the order of the Glasgow program's formula numbers (ControlInfo.QTC_*).
     */
    public enum QtcFormula {
        /**
         * The Glasgow program picks the formula by number. Ordinal order must match those numbers,
         * HODGES 0 to FRAMINGHAM 3; reordering makes it compute a different formula.
         */
        HODGES(R.string.setting_text_sys_qtc_hodges, "Hodges"),
        BAZETT(R.string.setting_text_sys_qtc_bazett, "Bazett"),
        FRIDERICIA(R.string.setting_text_sys_qtc_fridericia, "Fridericia"),
        FRAMINGHAM(R.string.setting_text_sys_qtc_framingham, "Framingham");

        @StringRes
        private final int nameResId;
        private final Object value;

        QtcFormula(@StringRes int nameResId, Object value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            return getString(nameResId);
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * 语言: the value is the language code LanguageSettingUtil saves and applies. Each language
     * is named in its own language. The language list runs from CHINESE to CZECH.
     */
    public enum LanguageMode {
        /**
         * Only Chinese carries a region in its code. The prefix fallback below still maps "zh" and
         * "zh_TW" here.
         */
        CHINESE("简体中文", "zh_CN"),
        ENGLISH("English", "en"),
        CZECH("Čeština", "cs");

        private final String name;
        private final Object value;

        LanguageMode(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        /**
         * The mode of a saved language code: its exact code, else the same language ("zh" and
         * "zh_TW" are Chinese), else English.
         */
        public static LanguageMode getLanguageByNickName(String nickName) {
            // A null code means nothing was saved, so English is the default.
            if (nickName == null) {
                return ENGLISH;
            }
            for (LanguageMode mode : values()) {
                if (mode.value.equals(nickName)) {
                    return mode;
                }
            }
            // Examples: "zh_TW" gives "zh" and matches CHINESE; "en_US" gives "en" and matches
            // ENGLISH; an unknown language falls through to English.
            String language = nickName.split("_")[0];
            for (LanguageMode mode : values()) {
                // The cast holds because every value is a String; a value of another type would
                // throw ClassCastException here.
                if (((String) mode.value).split("_")[0].equals(language)) {
                    return mode;
                }
            }
            return ENGLISH;
        }
    }

    /**
     * 日期格式: the value is the date pattern (without spaces, as the time text is split on
     * them; the patient page takes a text with "-" for a birthdate).
     */
    public enum DateFormatMode {
        /**
         * Name and value are the same pattern. New patterns must have no spaces and, for
         * birthdates, must use "-" as the separator.
         */
        YEAR_MONTH_DAY("yyyy-MM-dd", "yyyy-MM-dd"),
        MONTH_DAY_YEAR("MM-dd-yyyy", "MM-dd-yyyy"),
        DAY_MONTH_YEAR("dd-MM-yyyy", "dd-MM-yyyy");

        private final String name;
        private final String value;

        DateFormatMode(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 时间格式.
     */
    public enum TimeFormatMode {
        FORMAT_12, FORMAT_24
    }

    /**
     * 自动锁屏: the value is the delay in minutes, 0 for never.
     */
    public enum AutoLockScreenMode {
        /**
         * The value is minutes and is not the ordinal: MINUTE_5 is ordinal 2, value 5. Pages pick
         * by ordinal, but the delay comes from the value.
         */
        CLOSE(R.string.setting_text_sys_auto_lock_close, 0),
        MINUTE_1(R.string.setting_text_sys_auto_lock_1, 1),
        MINUTE_5(R.string.setting_text_sys_auto_lock_5, 5),
        MINUTE_10(R.string.setting_text_sys_auto_lock_10, 10),
        MINUTE_30(R.string.setting_text_sys_auto_lock_30, 30);

        @StringRes
        private final int nameResId;
        private final int value;

        AutoLockScreenMode(@StringRes int nameResId, int value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            return getString(nameResId);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 诊断模式: local analysis or the remote diagnosis platform.
     */
    public enum DiagnosticMode {
        /**
         * Use getResName here; this enum has no getName. Each value equals the ordinal.
         */
        LOCAL_MODE(R.string.setting_text_sys_diagnostic_local, 0),
        NET_MODE(R.string.setting_text_sys_diagnostic_net, 1);

        @StringRes
        private final int nameResId;
        private final Object value;

        DiagnosticMode(@StringRes int nameResId, Object value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getResName() {
            return getString(nameResId);
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * 演示模式: anything but DEMOMODE_CLOSE counts as demo.
     */
    public enum DemoMode {
        /**
         * Cases store the ordinal. A new demo mode goes after DEMOMODE_NORMALE, and any ordinal
         * but 0 counts as demo.
         */
        DEMOMODE_CLOSE(R.string.setting_text_sys_demo_close, 0),
        DEMOMODE_NORMALE(R.string.setting_text_sys_demo_normal, 1);

        @StringRes
        private final int nameResId;
        private final Object value;

        DemoMode(@StringRes int nameResId, Object value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            return getString(nameResId);
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * 本地诊断时的导出协议.
     */
    public enum LocalUpLoadMode {
        FTP_UPLOAD_MODE, DICOM_UPLOAD_MODE
    }
}
