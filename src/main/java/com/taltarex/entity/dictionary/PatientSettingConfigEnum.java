package com.taltarex.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.lib.common.BaseApplication;
import com.lib.common.manager.ActivityManager;
import com.main.R;

/**
 * The patient information choices. Patients, settings and lists keep these by ordinal (sex,
 * race, units, the index of a field in the patient field lists), so the declaration order is part
 * of the stored data.
 */
public class PatientSettingConfigEnum {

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
     * 年龄单位.
     */
    public enum AgeUnit {
        /**
         * The value is the unit's fixed code; the name follows the language, so compare units by
         * constant or value, never by name.
         */
        YEAR(R.string.setting_text_patient_age_unit_year, "Y"),
        MONTH(R.string.setting_text_patient_age_unit_month, "M"),
        DAY(R.string.setting_text_patient_age_unit_day, "D");

        @StringRes
        private final int nameResId;
        private final Object value;

        AgeUnit(@StringRes int nameResId, Object value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            // The name is looked up on every call so it follows a language switch; a name kept in
            // a field would stay in the old language.
            return getString(nameResId);
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * 性别: the ordinal is the patient's stored sex ("0" male, "1" female, "2" other).
     */
    public enum Sex {
        /**
         * Order is the stored sex: MAN 0, WOMAN 1, OTHER 2. A constant inserted before OTHER
         * changes what stored patients mean.
         */
        MAN(R.string.setting_text_patient_sex_man),
        WOMAN(R.string.setting_text_patient_sex_woman),
        OTHER(R.string.setting_text_patient_sex_other);

        @StringRes
        private final int nameResId;

        Sex(@StringRes int nameResId) {
            this.nameResId = nameResId;
        }

        public String getName() {
            return getString(nameResId);
        }
    }

    /**
     * 种族: the ordinal is the patient's stored race; 0 means not given and is never sent.
     */
    public enum Race {
        /**
         * UNKNOWN must stay first, because ordinal 0 means not given; ASIAN is 1, WESTERN 2,
         * AFRICAN 3.
         */
        UNKNOWN(R.string.setting_text_patient_race_unknown),
        ASIAN(R.string.setting_text_patient_race_asian),
        WESTERN(R.string.setting_text_patient_race_western),
        AFRICAN(R.string.setting_text_patient_race_african);

        @StringRes
        private final int nameResId;

        Race(@StringRes int nameResId) {
            this.nameResId = nameResId;
        }

        public String getName() {
            return getString(nameResId);
        }
    }

    /**
     * 身高单位.
     */
    public enum HeightUnit {
        CM(R.string.setting_text_patient_unit_cm, "cm"),
        INCH(R.string.setting_text_patient_unit_inch, "inch");

        @StringRes
        private final int nameResId;
        private final Object value;

        HeightUnit(@StringRes int nameResId, Object value) {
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
     * 体重单位.
     */
    public enum WeightUnit {
        KG(R.string.setting_text_patient_unit_kg, "kg"),
        LB(R.string.setting_text_patient_unit_lb, "lb");

        @StringRes
        private final int nameResId;
        private final Object value;

        WeightUnit(@StringRes int nameResId, Object value) {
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
     * 身高体重单位.
     */
    public enum HeightWeightUnit {
        UNIT_CM_KG(R.string.setting_text_patient_unit_cm_kg),
        UNIT_INCH_LB(R.string.setting_text_patient_unit_inch_lb);

        @StringRes
        private final int nameResId;

        HeightWeightUnit(@StringRes int nameResId) {
            this.nameResId = nameResId;
        }

        public String getName() {
            return getString(nameResId);
        }
    }

    /**
     * 血压单位.
     */
    public enum BloodPressureUnit {
        UNIT_MMHG(R.string.setting_text_patient_unit_mmhg),
        UNIT_KPA(R.string.setting_text_patient_unit_kpa);

        @StringRes
        private final int nameResId;

        BloodPressureUnit(@StringRes int nameResId) {
            this.nameResId = nameResId;
        }

        public String getName() {
            return getString(nameResId);
        }
    }

    /**
     * ID 生成方式: counted up by the app or typed in.
     */
    public enum IdMakeType {
        /**
         * Stored settings hold the ordinal, so a new way goes after ID_INPUT; swapping the two
         * changes every saved setting.
         */
        ID_SUMMATION, ID_INPUT
    }

    /**
     * 唯一码: which patient number stands as the patient's ID. The value is the barcode type the
     * remote platform knows; "00210009" is the app's own patient ID.
     */
    public enum UniqueCodeType {
        /**
         * Values are kept as text, which keeps the leading zeros a number type would drop.
         */
        UNIQUE_CODE_ID(R.string.usercenter_text_patientinfo_id, "00210009"),
        UNIQUE_CODE_INPATIENT_NO(R.string.usercenter_text_patientinfo_inpatientno, "00210001"),
        UNIQUE_CODE_OUTPATIENT_NO(R.string.usercenter_text_patientinfo_outpatientno, "00210002"),
        UNIQUE_CODE_CASE_NO(R.string.setting_text_patient_case_no, "00210003"),
        UNIQUE_CODE_PE_NO(R.string.usercenter_text_patientinfo_testno, "00210004"),
        UNIQUE_CODE_REGISTER_NO(R.string.usercenter_text_patientinfo_registerno, "00210005"),
        UNIQUE_CODE_CHECK_NO(R.string.usercenter_text_patientinfo_checkno, "00210006");

        @StringRes
        private final int nameResId;
        private final String value;

        UniqueCodeType(@StringRes int nameResId, String value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            return getString(nameResId);
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 必填的患者信息; the patient field lists hold one entry per constant in this order.
     */
    public enum PatientInfoConfigMustType {
        /**
         * Seven constants give the list positions 0 to 6; any other position has no type.
         */
        PATIENT_ID(R.string.usercenter_text_patientinfo_id),
        LAST_NAME(R.string.usercenter_text_patientinfo_lastname),
        FIRST_NAME(R.string.usercenter_text_patientinfo_firstname),
        SEX(R.string.usercenter_text_patientinfo_sex),
        AGE(R.string.setting_text_patient_age),
        BIRTHDATE(R.string.usercenter_text_patientinfo_birth),
        ID_NUMBER(R.string.usercenter_text_patientinfo_idnumber);

        @StringRes
        private final int nameResId;

        PatientInfoConfigMustType(@StringRes int nameResId) {
            this.nameResId = nameResId;
        }

        public String getName() {
            return getString(nameResId);
        }

        /**
         * The type of the given ordinal, or null when there is none.
         */
        public static PatientInfoConfigMustType getByValue(int value) {
            // A scan over values() is a fresh array copy per call, which is cheap for seven
            // entries. Callers must handle null for a negative value or one of 7 or more.
            for (PatientInfoConfigMustType type : values()) {
                if (type.ordinal() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * 可选的患者信息; the patient field lists hold one entry per constant in this order, so a
     * field's list index is its ordinal. ADVANCE_PROJECT, PATIENT_FROM and EMAIL are added to older
     * settings when read; CUSTOM_01 (24) marks the user's own fields on the patient and report pages.
     */
    public enum PatientInfoConfigType {
        /**
         * List index equals ordinal: HEIGHT 0, ID_NUMBER 6, REGISTER_NO 20, ADVANCE_PROJECT 21,
         * EMAIL 23.
         */
        HEIGHT(R.string.setting_text_patient_height),
        WEIGHT(R.string.setting_text_patient_weight),
        RACE(R.string.setting_text_patient_race),
        BLOOD_PRESSURE(R.string.setting_text_patient_blood_pressure),
        PACEMAKER(R.string.setting_text_patient_pacemaker),
        MIDDLE_NAME(R.string.setting_text_patient_middle_name),
        ID_NUMBER(R.string.usercenter_text_patientinfo_idnumber),
        APPLY_DEPARTMENT(R.string.usercenter_text_patientinfo_applicdepart),
        APPLY_DOCTOR(R.string.setting_text_patient_apply_doctor),
        CHECK_DEPARTMENT(R.string.usercenter_text_patientinfo_insecdepart),
        CHECK_DOCTOR(R.string.setting_text_patient_check_doctor),
        BED_NUMBER(R.string.setting_text_patient_bed_number),
        MEDICATION(R.string.setting_text_patient_medication),
        MEDICAL_HISTORY(R.string.setting_text_patient_medical_history),
        INSPECT_ITEM(R.string.setting_text_patient_inspect_item),
        HOSPITAL_NUMBER(R.string.usercenter_text_patientinfo_inpatientno),
        OUT_PATIENT_NUMBER(R.string.usercenter_text_patientinfo_outpatientno),
        PHYSICAL_NUMBER(R.string.usercenter_text_patientinfo_testno),
        CHECK_NO(R.string.usercenter_text_patientinfo_checkno),
        MEDICAL_RECORD_NO(R.string.setting_text_patient_case_no),
        REGISTER_NO(R.string.usercenter_text_patientinfo_registerno),
        /**
         * These three sit after REGISTER_NO so that older lists, which end before them, keep their
         * indices when they are added on read.
         */
        ADVANCE_PROJECT(R.string.setting_text_patient_advance_project),
        PATIENT_FROM(R.string.setting_text_patient_from),
        EMAIL(R.string.setting_text_patient_email),
        /**
         * Any field inserted before this constant moves it off 24 and shifts every index a stored
         * list holds.
         */
        CUSTOM_01(R.string.setting_text_patient_custom);

        @StringRes
        private final int nameResId;

        PatientInfoConfigType(@StringRes int nameResId) {
            this.nameResId = nameResId;
        }

        public String getName() {
            return getString(nameResId);
        }
    }

    /**
     * 患者来源: the value is what a patient stores ("0" to "3", the ordinal as text);
     * values()[1], outpatient, is the first default.
     */
    public enum PatientSource {
        /**
         * Each value is the ordinal as text. A new source must keep both in step, e.g. a fifth
         * source gets "4".
         */
        INPATIENT(R.string.setting_text_patient_from_inpatient, "0"),
        OUTPATIENT(R.string.setting_text_patient_from_outpatient, "1"),
        TEST(R.string.setting_text_patient_from_test, "2"),
        EMERGENCYCALL(R.string.setting_text_patient_from_emergency, "3");

        @StringRes
        private final int nameResId;
        private final String value;

        PatientSource(@StringRes int nameResId, String value) {
            this.nameResId = nameResId;
            this.value = value;
        }

        public String getName() {
            return getString(nameResId);
        }

        public String getValue() {
            return value;
        }

        /**
         * The value of the source with the given name, or null when no source has it.
         */
        public static String getValue(String name) {
            for (PatientSource source : values()) {
                // Only the name in the current language matches; a name saved under another
                // language gives null.
                if (source.getName().equals(name)) {
                    return source.value;
                }
            }
            return null;
        }

        /**
         * The name of the source a patient stores, or "" for an empty or unknown value.
         */
        public static String getName(String value) {
            for (PatientSource source : values()) {
                // A null value equals no source and gives "", the same as an unknown one.
                if (source.value.equals(value)) {
                    return source.getName();
                }
            }
            return "";
        }
    }
}
