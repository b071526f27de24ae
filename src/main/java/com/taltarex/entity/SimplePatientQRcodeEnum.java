package com.taltarex.entity;

/**
 * @Description 新格式二维码中患者信息的代码: the required fields first, then the others.
 */
public enum SimplePatientQRcodeEnum {
    /**
     * Lookup goes by code, not ordinal. Codes must stay unique, since getQrEnum returns the first
     * match.
     */
    PATIENT_ID(1),
    LAST_NAME(2),
    FIRST_NAME(3),
    SEX(4),
    AGE(5),
    BIRTHDATE(6),
    ID_NUMBER(7),
    MIDDLE_NAME(8),
    HEIGHT(9),
    WEIGHT(10),
    BLOOD_PRESSURE(11),
    RACE(12),
    MEDICATION(13),
    MEDICAL_HISTORY(14),
    APPLY_DEPARTMENT(15),
    APPLY_DOCTOR(16),
    CHECK_DEPARTMENT(17),
    CHECK_DOCTOR(18),
    BED_NUMBER(19),
    HOSPITAL_NUMBER(20),
    OUT_PATIENT_NUMBER(21),
    PHYSICAL_NUMBER(22),
    CHECK_NO(23),
    PATIENT_FROM(24);

    private final int code;

    SimplePatientQRcodeEnum(int code) {
        this.code = code;
    }

    /**
     * The field of the given code, or null when there is none.
     */
    public static SimplePatientQRcodeEnum getQrEnum(Integer code) {
        for (SimplePatientQRcodeEnum qrEnum : values()) {
            // A null code matches nothing and gives null. The null check must come first, because
            // comparing unboxes code.
            if (code != null && qrEnum.code == code) {
                return qrEnum;
            }
        }
        return null;
    }
}
