package com.Valrofen.OmniEcg.jni.eventBean;

/**
 * One patient of a DICOM worklist answer, as the native worklist query reports it: the patient's
 * name and number.
 */
public class JniPatientInfoBean {
    /**
     * There are no setters, so a bean keeps the name and number it was built with.
     */
    private String patientName;
    private String patientNumber;

    public JniPatientInfoBean(String patientName, String patientNumber) {
        this.patientName = patientName;
        this.patientNumber = patientNumber;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientNumber() {
        return patientNumber;
    }
}
