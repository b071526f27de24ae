package com.taltarex.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.lib.common.BaseApplication;
import com.lib.common.manager.ActivityManager;
import com.main.R;

/**
 * The record (print and report) settings choices. The report and print field lists hold one
 * entry per constant in declaration order, so a list index is the constant's ordinal.
 */
public class RecordSettingConfigEnum {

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
     * 打印通道数.
     */
    public enum ChannelType {
        /**
         * The only constant, so a stored channel type is always ordinal 0.
         */
        CHANNEL_3
    }

    /**
     * 记录模式: save paper (continuous) or fast.
     */
    public enum RecordMode {
        TYPE_SAVEPAPER, TYPE_FAST
    }

    /**
     * 打印顺序: leads one after another or all at the same time.
     */
    public enum RecordOrderType {
        ORDER_INORDER, ORDER_SYNC
    }

    /**
     * 打印设备: the report page takes ordinal 1 for the network printer, whose address it lets
     * the user type.
     */
    public enum PrintDeviceType {
        /**
         * Each value equals the ordinal. LASER_NET must stay second because the report page tests
         * for ordinal 1.
         */
        THERMAL(R.string.setting_text_report_print_device_thermal, 0),
        LASER_NET(R.string.setting_text_report_print_device_laser_net, 1),
        LASER_USB(R.string.setting_text_report_print_device_laser_usb, 2),
        THERMAL_BLUETOOTH(R.string.setting_text_report_print_device_thermal_bluetooth, 3);

        @StringRes
        private final int nameResId;
        private final Object value;

        PrintDeviceType(@StringRes int nameResId, Object value) {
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
     * 报告内容.
     */
    public enum ReportSetting {
        /**
         * The report content list holds one entry per constant in this order, so new content goes
         * after PRINT_TIME.
         */
        MEASURE_RESULT(R.string.setting_text_report_setting_measure_result),
        DIAGNOSIS(R.string.setting_text_report_setting_diagnosis),
        AVERAGE_TEMPLATE(R.string.setting_text_report_setting_average_template),
        MEASURE_MATRIX(R.string.setting_text_report_setting_report_measure_matrix),
        MINNESOTA(R.string.setting_text_report_setting_minnesota),
        TIME_RULER(R.string.setting_text_report_setting_time_ruler),
        PRINT_TIME(R.string.setting_text_report_setting_print_time);

        @StringRes
        private final int nameResId;

        ReportSetting(@StringRes int nameResId) {
            this.nameResId = nameResId;
        }

        public String getName() {
            return getString(nameResId);
        }
    }

    /**
     * 打印字段: the patient fields a report prints. CUSTOM1 (the user's own fields) is last; the
     * fields before it form the fixed list.
     */
    public enum PrintFields {
        /**
         * This order differs from PatientInfoConfigType, which also has PACEMAKER, MIDDLE_NAME,
         * INSPECT_ITEM and ADVANCE_PROJECT. An ordinal of one enum is therefore not an ordinal of
         * the other; match fields by name.
         */
        LAST_NAME(R.string.usercenter_text_patientinfo_lastname),
        FIRST_NAME(R.string.usercenter_text_patientinfo_firstname),
        SEX(R.string.usercenter_text_patientinfo_sex),
        AGE(R.string.setting_text_patient_age),
        BIRTHDATE(R.string.usercenter_text_patientinfo_birth),
        HEIGHT(R.string.setting_text_patient_height),
        WEIGHT(R.string.setting_text_patient_weight),
        RACE(R.string.setting_text_patient_race),
        BLOOD_PRESSURE(R.string.setting_text_patient_blood_pressure),
        ID_NUMBER(R.string.usercenter_text_patientinfo_idnumber),
        APPLY_DEPARTMENT(R.string.usercenter_text_patientinfo_applicdepart),
        APPLY_DOCTOR(R.string.setting_text_patient_apply_doctor),
        CHECK_DEPARTMENT(R.string.usercenter_text_patientinfo_insecdepart),
        CHECK_DOCTOR(R.string.setting_text_patient_check_doctor),
        BED_NUMBER(R.string.setting_text_patient_bed_number),
        MEDICATION(R.string.setting_text_patient_medication),
        MEDICAL_HISTORY(R.string.setting_text_patient_medical_history),
        HOSPITAL_NUMBER(R.string.usercenter_text_patientinfo_inpatientno),
        OUT_PATIENT_NUMBER(R.string.usercenter_text_patientinfo_outpatientno),
        PHYSICAL_NUMBER(R.string.usercenter_text_patientinfo_testno),
        CHECK_NO(R.string.usercenter_text_patientinfo_checkno),
        MEDICAL_RECORD_NO(R.string.setting_text_patient_case_no),
        REGISTER_NO(R.string.usercenter_text_patientinfo_registerno),
        PATIENT_FROM(R.string.setting_text_patient_from),
        EMAIL(R.string.setting_text_patient_email),
        /**
         * CUSTOM1 is ordinal 25 and the fixed list is ordinals 0 to 24. A new fixed field goes
         * before it and moves it to 26.
         */
        CUSTOM1(R.string.setting_text_patient_custom);

        @StringRes
        private final int nameResId;

        PrintFields(@StringRes int nameResId) {
            this.nameResId = nameResId;
        }

        public String getName() {
            return getString(nameResId);
        }
    }
}
