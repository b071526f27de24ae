package com.taltarex.entity.dictionary;

/**
 * The licensed functions. A licence code is accepted when it decrypts to "&lt;value&gt;_&lt;device
 * unique id&gt;".
 */
public enum SystemLicenseEnum {
    /**
     * The value is the text before "_" in a decrypted code, so it must match exactly, case
     * included.
     */
    GLASGOW("GLASGOW"),
    SCP("SCP"),
    DICOM("DICOM"),
    HL7("HL7");

    private final Object value;

    SystemLicenseEnum(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
