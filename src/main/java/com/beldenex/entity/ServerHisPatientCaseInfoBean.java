/*
 * Holds one patient record as read-only text fields, every one a String with a getter and none set
 * in code, so unset values are null. toString turns the whole object into JSON, using the field
 * names as keys.
 */
package com.beldenex.entity;

import com.google.gson.Gson;

/**
 * Patient record from the HIS query of the card-IoT platform (filled by Gson). toString gives the
 * record as JSON, the form it is kept in as a file.
 */
public class ServerHisPatientCaseInfoBean {

    /**
     * Field names are the JSON keys both when the record is read and when toString writes it, so
     * renaming a field changes the stored form.
     */
    private String pid;
    private String patientId;
    private String patientName;
    private String gender;
    private String age;
    private String dob;
    private String height;
    private String weight;
    private String idCard;
    private String medicalHistory;
    private String patientFromCode;
    private String applyOfficeId;
    private String applyOfficeName;
    private String applyUserName;
    private String applyTime;
    private String nBedNo;
    private String nExaminationNo;
    private String nAdNo;
    private String nOutpatientNo;
    private String nTestNo;
    private String nCaseNo;
    private String nDoctorAdviceNo;
    private String nRegistrationCardNo;

    public String getPid() {
        return pid;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getDob() {
        return dob;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public String getPatientFromCode() {
        return patientFromCode;
    }

    public String getApplyOfficeId() {
        return applyOfficeId;
    }

    public String getApplyOfficeName() {
        return applyOfficeName;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getnBedNo() {
        return nBedNo;
    }

    public String getnExaminationNo() {
        return nExaminationNo;
    }

    public String getnAdNo() {
        return nAdNo;
    }

    public String getnOutpatientNo() {
        return nOutpatientNo;
    }

    public String getnTestNo() {
        return nTestNo;
    }

    public String getnCaseNo() {
        return nCaseNo;
    }

    public String getnDoctorAdviceNo() {
        return nDoctorAdviceNo;
    }

    public String getnRegistrationCardNo() {
        return nRegistrationCardNo;
    }

    /**
     * Replaces the default identity text, so printing or logging the object gives its full patient
     * data as JSON.
     */
    @Override
    public String toString() {
        // A new Gson with default settings is built on each call; by default it leaves null fields
        // out of the output, so a record missing a value writes no key for it and reads back as
        // null.
        return new Gson().toJson(this);
    }
}
