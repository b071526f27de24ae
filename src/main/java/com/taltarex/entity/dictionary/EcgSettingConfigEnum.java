package com.taltarex.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.lib.common.BaseApplication;
import com.lib.common.manager.ActivityManager;
import com.main.R;

/**
 * The ECG settings choices. Many callers walk these enums by ordinal ranges (a lead type's
 * formats, the EMG and low-pass filters, the gains and speeds offered) or store ordinals, so the
 * declaration order is part of the stored settings.
 */
public class EcgSettingConfigEnum {

    /**
     * Names follow the language of the activity in front; the application context stands in when
     * there is none.
     */
    private static String getString(@StringRes int resId) {
        // May be null when no activity is current; the application context then supplies the text.
        Context context = ActivityManager.getInstance().currentActivity();
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        // Resolved on each call and never cached, so names follow the language of whichever
        // context answers.
        return context.getString(resId);
    }

    /**
     * 工作模式. WORK_MODE_MANUAL to WORK_MODE_DRUG_TEST are the modes of the work mode list; the
     * code is the sampling code the remote platform uses ("" = none).
     */
    public enum LeadWorkModeType {
        /**
         * Codes are passed on as written; the empty string marks modes the remote platform has no
         * code for.
         */
        WORK_MODE_MANUAL(R.string.setting_text_ecg_setting_work_mode_manual, "00130002"),
        WORK_MODE_SAMPLE_REALTIME(R.string.setting_text_ecg_setting_work_mode_realtime_sample, "00130001"),
        WORK_MODE_SAMPLE_PRE(R.string.setting_text_ecg_setting_work_mode_pre_sample, "00130003"),
        WORK_MODE_SAMPLE_PERIODIC(R.string.setting_text_ecg_setting_work_mode_periodic_sample, "00130004"),
        WORK_MODE_SAMPLE_TRIGGER(R.string.setting_text_ecg_setting_work_mode_triger_sample, "00130005"),
        WORK_MODE_HRV(R.string.setting_text_ecg_setting_work_mode_hrv, ""),
        WORK_MODE_RR(R.string.setting_text_ecg_setting_work_mode_rr, ""),
        WORK_MODE_EXTEND_LEAD12(R.string.setting_text_ecg_setting_work_mode_12_lead_add, ""),
        WORK_MODE_DRUG_TEST(R.string.setting_text_ecg_setting_work_mode_drug_test, "00130006"),
        WORK_MODE_FRANK(R.string.setting_text_ecg_setting_work_mode_frank, ""),
        WORK_MODE_ECG_EVENT(R.string.setting_text_ecg_setting_work_mode_ecg_event, ""),
        WORK_MODE_NO(R.string.setting_text_ecg_setting_work_mode_no, ""),
        WORK_MODE_OTHER(R.string.setting_text_ecg_setting_work_mode_other, "");

        @StringRes
        private final int nameResId;
        private final String code;

        LeadWorkModeType(@StringRes int nameResId, String code) {
            this.nameResId = nameResId;
            this.code = code;
        }

        public String getName() {
            return getString(nameResId);
        }

        public String getCode() {
            return code;
        }

        /**
         * Same as getCode: the value of a work mode is its platform code, not its name or ordinal.
         */
        public Object getValue() {
            return code;
        }
    }

    /**
     * 导联类型: the value is the number of leads. The lead list runs from LEAD_9 to LEAD_6, and
     * LEAD_15_STANDARD_RIGHT to LEAD_18 are the leads that need full lead support.
     */
    public enum LeadType {
        /**
         * The value is the lead count as an Integer. The three 15 lead types share 15, so it does
         * not identify the type.
         */
        LEAD_9(R.string.setting_text_ecg_lead_type_9, 9),
        LEAD_12(R.string.setting_text_ecg_lead_type_12, 12),
        LEAD_15_STANDARD_RIGHT(R.string.setting_text_ecg_lead_type_15_right, 15),
        LEAD_15_STANDARD_AFTER(R.string.setting_text_ecg_lead_type_15_after, 15),
        LEAD_15_CHILD(R.string.setting_text_ecg_lead_type_15_child, 15),
        LEAD_18(R.string.setting_text_ecg_lead_type_18, 18),
        /**
         * Declared last, so its ordinal is 6; moving it changes stored ordinals and the LEAD_9 to
         * LEAD_6 list range.
         */
        LEAD_6(R.string.setting_text_ecg_lead_type_6, 6);

        @StringRes
        private final int nameResId;
        private final Object value;

        LeadType(@StringRes int nameResId, Object value) {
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
     * 导联显示格式: FORMAT_&lt;leads&gt;_&lt;rows&gt;_&lt;columns&gt;[_&lt;n&gt;R rhythm rows]. Each lead
     * type offers one contiguous block (6: FORMAT_6_6_1..FORMAT_6_3_2, 9: FORMAT_9_9_1..FORMAT_9_6_3,
     * 12: FORMAT_12_12_1..FORMAT_12_3_4_3R, 15: FORMAT_15_6_9..FORMAT_15_3_5_3R,
     * 18: FORMAT_18_12_1_6_1..FORMAT_18_3_6); the RR formats follow LeadRhythmType's order. The
     * REPORT formats are the parts of a split report page. The original lead lines and columns
     * are the wave rows and columns a format draws (rhythm rows included); the auto gain divides
     * the height by the lines.
     */
    public enum LeadShowStyleType {
        /**
         * Lines count wave rows, rhythm rows included. For example, FORMAT_12_6_2_1R draws 6 rows
         * of 2 columns plus one rhythm row: 7 lines and 2 columns, so the auto gain divides the
         * height by 7.
         */
        FORMAT_6_6_1(R.string.setting_text_ecg_format_6_6_1, "6x1", 6, 1),
        FORMAT_6_3_2(R.string.setting_text_ecg_format_6_3_2, "3x2", 3, 2),

        FORMAT_9_9_1(R.string.setting_text_ecg_format_9_9_1, "9x1", 9, 1),
        FORMAT_9_3_3(R.string.setting_text_ecg_format_9_3_3, "3x3", 3, 3),
        FORMAT_9_3_3_1R(R.string.setting_text_ecg_format_9_3_3_1r, "3x3+1R", 4, 3),
        FORMAT_9_3_3_3R(R.string.setting_text_ecg_format_9_3_3_3r, "3x3+3R", 6, 3),
        /**
         * Six leads beside three: the taller column sets 6 lines, over 2 columns.
         */
        FORMAT_9_6_3(R.string.setting_text_ecg_format_9_6_3, "6+3", 6, 2),

        FORMAT_12_12_1(R.string.setting_text_ecg_format_12_12_1, "12x1", 12, 1),
        FORMAT_12_6_2(R.string.setting_text_ecg_format_12_6_2, "6x2", 6, 2),
        FORMAT_12_6_2_1R(R.string.setting_text_ecg_format_12_6_2_1r, "6x2+1R", 7, 2),
        FORMAT_12_3_4(R.string.setting_text_ecg_format_12_3_4, "3x4", 3, 4),
        FORMAT_12_3_4_1R(R.string.setting_text_ecg_format_12_3_4_1r, "3x4+1R", 4, 4),
        FORMAT_12_3_4_3R(R.string.setting_text_ecg_format_12_3_4_3r, "3x4+3R", 6, 4),

        /**
         * First of the 15 lead block despite its name. It has 9 lines because the column of nine
         * is the taller.
         */
        FORMAT_15_6_9(R.string.setting_text_ecg_format_15_6_9, "6+9", 9, 2),
        FORMAT_15_15_1(R.string.setting_text_ecg_format_15_15_1, "15x1", 15, 1),
        FORMAT_15_6_6_3(R.string.setting_text_ecg_format_15_6_6_3, "6+6+3", 6, 3),
        FORMAT_15_6_6_3_1R(R.string.setting_text_ecg_format_15_6_6_3_1r, "6+6+3+1R", 7, 3),
        FORMAT_15_3_5(R.string.setting_text_ecg_format_15_3_5, "3x5", 3, 5),
        FORMAT_15_3_5_1R(R.string.setting_text_ecg_format_15_3_5_1r, "3x5+1R", 4, 5),
        FORMAT_15_3_5_3R(R.string.setting_text_ecg_format_15_3_5_3r, "3x5+3R", 6, 5),

        FORMAT_18_12_1_6_1(R.string.setting_text_ecg_format_18_12_1_6_1, "12+6", 12, 2),
        FORMAT_18_18_1(R.string.setting_text_ecg_format_18_18_1, "18x1", 18, 1),
        /**
         * 6x2 beside 6x1 draws 6 lines in 3 columns; FORMAT_18_6_2_6_1_2R adds two rhythm rows for
         * 8.
         */
        FORMAT_18_6_2_6_1(R.string.setting_text_ecg_format_18_6_2_6_1, "6x2+6x1", 6, 3),
        FORMAT_18_6_2_6_1_2R(R.string.setting_text_ecg_format_18_6_2_6_1_2r, "6x2+6x1+2R", 8, 3),
        FORMAT_18_6_3_1R(R.string.setting_text_ecg_format_18_6_3_1r, "6x3+1R", 7, 3),
        FORMAT_18_3_6(R.string.setting_text_ecg_format_18_3_6, "3x6", 3, 6),

        /**
         * Must follow LeadRhythmType: RHYTHM_ONE maps to the first, RHYTHM_THREE to the second.
         */
        FORMAT_RHYTHM_ONE_RR(R.string.setting_text_ecg_setting_rhythm_one, "RR1", 1, 1),
        FORMAT_RHYTHM_THREE_RR(R.string.setting_text_ecg_setting_rhythm_three, "RR3", 3, 1),
        /**
         * Shares the rhythm-one name but has its own value, so it is told apart by value or
         * constant, not by name.
         */
        FORMAT_RHYTHM_ONE_DRUG_TEST(R.string.setting_text_ecg_setting_rhythm_one, "DRUG1", 1, 1),
        FORMAT_FRANK(R.string.setting_text_ecg_format_frank, "FRANK", 3, 1),
        FORMAT_HRV_3R(R.string.setting_text_ecg_format_hrv_3r, "HRV3R", 3, 1),

        /**
         * Each report part reuses its parent format's name. Its lines are the leads in that part,
         * e.g. 6+3(3) draws 3 lines in 1 column.
         */
        FORMAT_REPORT_9_6_3__6(R.string.setting_text_ecg_format_9_6_3, "6+3(6)", 6, 1),
        FORMAT_REPORT_9_6_3__3(R.string.setting_text_ecg_format_9_6_3, "6+3(3)", 3, 1),
        FORMAT_REPORT_15_6_9__6(R.string.setting_text_ecg_format_15_6_9, "6+9(6)", 6, 1),
        FORMAT_REPORT_15_6_9__9(R.string.setting_text_ecg_format_15_6_9, "6+9(9)", 9, 1),
        FORMAT_REPORT_15_6_6_3__6_1(R.string.setting_text_ecg_format_15_6_6_3, "6+6+3(6-1)", 6, 1),
        FORMAT_REPORT_15_6_6_3__6_2(R.string.setting_text_ecg_format_15_6_6_3, "6+6+3(6-2)", 6, 1),
        FORMAT_REPORT_15_6_6_3__3(R.string.setting_text_ecg_format_15_6_6_3, "6+6+3(3)", 3, 1),
        FORMAT_REPORT_18_12_6__12(R.string.setting_text_ecg_format_18_12_1_6_1, "12+6(12)", 12, 1),
        FORMAT_REPORT_18_12_6__6(R.string.setting_text_ecg_format_18_12_1_6_1, "12+6(6)", 6, 1),
        FORMAT_REPORT_18_6_2_6_1__6_2(R.string.setting_text_ecg_format_18_6_2_6_1, "6x2+6x1(6x2)", 6, 2),
        FORMAT_REPORT_18_6_2_6_1__6_1(R.string.setting_text_ecg_format_18_6_2_6_1, "6x2+6x1(6x1)", 6, 1);

        @StringRes
        private final int nameResId;
        private final Object value;
        private final int originalLeadLines;
        private final int originalLeadColumns;

        LeadShowStyleType(@StringRes int nameResId, Object value, int originalLeadLines, int originalLeadColumns) {
            this.nameResId = nameResId;
            this.value = value;
            this.originalLeadLines = originalLeadLines;
            this.originalLeadColumns = originalLeadColumns;
        }

        public String getName() {
            return getString(nameResId);
        }

        public Object getValue() {
            return value;
        }

        /**
         * The auto gain divides the drawing height by this number of lines.
         */
        public int getOriginalLeadLines() {
            return originalLeadLines;
        }

        public int getOriginalLeadColumns() {
            return originalLeadColumns;
        }
    }

    /**
     * 导联名称 in the standard order. I to aVF are the limb leads, V3R to V5R the right chest
     * leads and V7 to V9 the posterior leads of the 15 and 18 lead types.
     */
    public enum LeadNameType {
        I("I"), II("II"), III("III"), aVR("aVR"), aVL("aVL"), aVF("aVF"),
        V1("V1"), V2("V2"), V3("V3"), V4("V4"), V5("V5"), V6("V6"),
        V3R("V3R"), V4R("V4R"), V5R("V5R"), V7("V7"), V8("V8"), V9("V9");

        private final String value;

        LeadNameType(String value) {
            this.value = value;
        }

        public String getName() {
            return value;
        }

        public Object getValue() {
            return value;
        }

        /**
         * The label of this lead's position in the given lead mode: in Cabrera mode the
         * CabreraLeadNameType of the same ordinal.
         */
        public Object getVariableValue(LeadModeType leadModeType) {
            if (leadModeType == LeadModeType.LEADMODE_CABREREA) {
                // Relies on both enums declaring the same leads at the same positions. Example: I
                // (ordinal 0) reads "aVL" and aVR (ordinal 3) reads "II"; V1 onward read the same.
                return CabreraLeadNameType.values()[ordinal()].getValue();
            }
            return value;
        }
    }

    /**
     * 导联名称 in the Cabrera order (aVL, I, -aVR, II, aVF, III), position for position with
     * LeadNameType.
     */
    public enum CabreraLeadNameType {
        /**
         * The constant aVR carries "-aVR": Cabrera mode shows this lead inverted.
         */
        aVL("aVL"), I("I"), aVR("-aVR"), II("II"), aVF("aVF"), III("III"),
        V1("V1"), V2("V2"), V3("V3"), V4("V4"), V5("V5"), V6("V6"),
        V3R("V3R"), V4R("V4R"), V5R("V5R"), V7("V7"), V8("V8"), V9("V9");

        private final String value;

        CabreraLeadNameType(String value) {
            this.value = value;
        }

        public String getName() {
            return value;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * 增益 in mm/mV; GAIN_10_D_5 and GAIN_20_D_10 give the limb leads and the chest leads different
     * gains. The offered lists run GAIN_AUTO..GAIN_40 and GAIN_2_P_5..GAIN_40.
     */
    public enum LeadGainType {
        /**
         * Values mix Strings ("AUTO", "10/5", "20/10") and Floats, so a caller must check the type
         * before casting to Number.
         */
        GAIN_AUTO(R.string.setting_text_ecg_gain_auto, "AUTO"),
        GAIN_2_P_5(R.string.setting_text_ecg_gain_2_5, 2.5f),
        GAIN_5(R.string.setting_text_ecg_gain_5, 5f),
        GAIN_10(R.string.setting_text_ecg_gain_10, 10f),
        GAIN_10_D_5(R.string.setting_text_ecg_gain_10_5, "10/5"),
        GAIN_20(R.string.setting_text_ecg_gain_20, 20f),
        GAIN_20_D_10(R.string.setting_text_ecg_gain_20_10, "20/10"),
        GAIN_40(R.string.setting_text_ecg_gain_40, 40f);

        @StringRes
        private final int nameResId;
        private final Object value;

        LeadGainType(@StringRes int nameResId, Object value) {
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
     * 滤波. The value is the frequency in Hz, as the XML export writes it and
     * getLeadEnumByValue reads it back. Order matters: the EMG filters (FILTER_EMG_25 first),
     * then the low-pass filters up to FILTER_LOWPASS_CLOSE, then the baseline filters, then AC.
     */
    public enum LeadFilterType {
        /**
         * All values are distinct, so getLeadEnumByValue maps each back to one filter. The close
         * and open entries use 0, -1, 1 and -2, and a new entry must not reuse any value.
         */
        FILTER_EMG_25(R.string.setting_text_ecg_filter_25hz, 25),
        FILTER_EMG_45(R.string.setting_text_ecg_filter_45hz, 45),
        FILTER_EMG_CLOSE(R.string.setting_text_ecg_filter_close, 0),
        FILTER_LOWPASS_75(R.string.setting_text_ecg_filter_75hz, 75),
        FILTER_LOWPASS_100(R.string.setting_text_ecg_filter_100hz, 100),
        FILTER_LOWPASS_300(R.string.setting_text_ecg_filter_300hz, 300),
        FILTER_LOWPASS_CLOSE(R.string.setting_text_ecg_filter_close, -1),
        /**
         * Float values; 0.67f matches a value parsed from "0.67" with Float.parseFloat, since both
         * round to the same float.
         */
        FILTER_BASELINE_001(R.string.setting_text_ecg_filter_001hz, 0.01f),
        FILTER_BASELINE_067(R.string.setting_text_ecg_filter_067hz, 0.67f),
        FILTER_AC_50_HZ(R.string.setting_text_ecg_filter_50hz, 50),
        FILTER_AC_60_HZ(R.string.setting_text_ecg_filter_60hz, 60),
        FILTER_AC_OPEN(R.string.setting_text_ecg_filter_open, 1),
        FILTER_AC_CLOSE(R.string.setting_text_ecg_filter_close, -2);

        @StringRes
        private final int nameResId;
        private final Object value;

        LeadFilterType(@StringRes int nameResId, Object value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            return getString(nameResId);
        }

        public Object getValue() {
            return value;
        }

        /**
         * The filter whose value equals the given one (first in declaration order), or null when
         * none does.
         */
        public static LeadFilterType getLeadEnumByValue(float value) {
            for (LeadFilterType type : values()) {
                // Every value here is an Integer or a Float, so the cast holds. Equality is exact,
                // so 0.670001 finds nothing and returns null.
                if (((Number) type.value).floatValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * 走纸速度 in mm/s, as a Float.
     */
    public enum LeadSpeedType {
        FORMFEED_5(R.string.setting_text_ecg_speed_5, 5f),
        FORMFEED_12_P_5(R.string.setting_text_ecg_speed_12_5, 12.5f),
        FORMFEED_25(R.string.setting_text_ecg_speed_25, 25f),
        FORMFEED_50(R.string.setting_text_ecg_speed_50, 50f);

        @StringRes
        private final int nameResId;
        private final Float value;

        LeadSpeedType(@StringRes int nameResId, Float value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            return getString(nameResId);
        }

        public Float getValue() {
            return value;
        }
    }

    /**
     * 导联模式: standard or Cabrera order of the limb leads.
     */
    public enum LeadModeType {
        /**
         * Only LEADMODE_CABREREA switches labels in getVariableValue; LEADMODE_STANDARD and null
         * both give the standard names.
         */
        LEADMODE_STANDARD, LEADMODE_CABREREA
    }

    /**
     * 节律导联数; FORMAT_RHYTHM_ONE_RR and FORMAT_RHYTHM_THREE_RR follow this order.
     */
    public enum LeadRhythmType {
        RHYTHM_ONE, RHYTHM_THREE
    }

    /**
     * 心电数据原始分包频率.
     */
    public enum LeadSampleDataFrequency {
        TYPE_NORMAL, TYPE_HIGH
    }

    /**
     * 电极标识: AHA or IEC lead colours and names.
     */
    public enum LeadElectrodeType {
        TYPE_AHA, TYPE_IEC
    }

    /**
     * 扫码格式: the traditional fixed-position code or the new separated code.
     */
    public enum QrScanType {
        TRADITION_QR, NEW_QR
    }

    /**
     * 检查单来源; the value is the case's "ecgTestFrom".
     */
    public enum ChecklistSource {
        /**
         * The value is a String, "0" or "1", not an int.
         */
        TYPE_LOCAL("0"), TYPE_HIS("1");

        private final String value;

        ChecklistSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 高级项目; the code is the remote platform's check item code.
     */
    public enum AdvancedProject {
        EcgVector(R.string.setting_text_ecg_advanced_vector, "00120001"),
        HRV(R.string.setting_text_ecg_advanced_hrv, "00120002"),
        HighFrequencyEcg(R.string.setting_text_ecg_advanced_high_frequency, "00120003"),
        QtDispersion(R.string.setting_text_ecg_advanced_qt_dispersion, "00120005"),
        EcgEvent(R.string.setting_text_ecg_advanced_ecg_event, "00120007"),
        VentricularLatePotentials(R.string.setting_text_ecg_advanced_late_potentials, "00110011"),
        FrequencyEcg(R.string.setting_text_ecg_advanced_frequency, "00120004");

        @StringRes
        private final int nameResId;
        private final String code;

        AdvancedProject(@StringRes int nameResId, String code) {
            this.nameResId = nameResId;
            this.code = code;
        }

        public String getName() {
            return getString(nameResId);
        }

        public String getCode() {
            return code;
        }
    }
}
