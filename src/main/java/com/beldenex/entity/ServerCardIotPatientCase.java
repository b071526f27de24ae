/*
 * Holds one ECG case record as read-only data: every field is private with a getter, and no setter
 * or constructor sets it, so values arrive only by reflection-based filling. Two nested types
 * carry the nested parts: PatientBean for the patient file and TestItem for each entry of the item
 * list. Most values, including age and both times, are kept as raw text and are not parsed or
 * checked here, so callers convert them themselves.
 */
package com.beldenex.entity;

import java.util.List;

/**
 * One ECG test (case) as the card-IoT platform sends it (filled by Gson from the response JSON,
 * so the field names are the JSON keys).
 */
public class ServerCardIotPatientCase {

    /**
     * Absent keys leave each String field null, since no field has an initial value, so callers
     * should expect null for any of them.
     */
    private String ecgtestId;
    private String ecgExecuteId;
    private String taskId;
    private String assignee;
    private String status;
    private String pid;
    private String patientId;
    private String patientName;
    private String gender;
    /**
     * Age is text, not a number, so a value such as "45" must be parsed by the reader and may not
     * parse at all.
     */
    private String age;
    private String patientFromCode;
    private String ecgTestFrom;
    private String applyOfficeId;
    private String applyOfficeName;
    private String applyUserName;
    private String testOfficeId;
    private String testOfficeName;
    private String testedByName;
    /**
     * Both time fields keep whatever text the server sends; no format is enforced or converted.
     */
    private String testTime;
    private String createTime;
    private String instituteId;
    private String instituteName;
    private String officeId;
    private String diagnoseContent;
    private String nbedNo;
    private String nexaminationNo;
    private String nadNo;
    private String noutpatientNo;
    private String ntestNo;
    private String nregistrationCardNo;
    private String ncaseNo;
    /**
     * As a primitive this reads false when the key is missing, so a missing flag and a non-urgent
     * case look the same.
     */
    private boolean urgent;//是否急诊
    /**
     * Null when the response has no patient object, so check it before reading the patient fields.
     */
    private PatientBean patient;//病人档案
    /**
     * Null rather than empty when the key is absent; an empty JSON array gives an empty list.
     */
    private List<TestItem> ecgtestItem;//检查项目

    public String getEcgtestId() {
        return ecgtestId;
    }

    public String getEcgExecuteId() {
        return ecgExecuteId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getAssignee() {
        return assignee;
    }

    public String getStatus() {
        return status;
    }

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

    public String getPatientFromCode() {
        return patientFromCode;
    }

    public String getEcgTestFrom() {
        return ecgTestFrom;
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

    public String getTestOfficeId() {
        return testOfficeId;
    }

    public String getTestOfficeName() {
        return testOfficeName;
    }

    public String getTestedByName() {
        return testedByName;
    }

    public String getTestTime() {
        return testTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getDiagnoseContent() {
        return diagnoseContent;
    }

    public String getNbedNo() {
        return nbedNo;
    }

    public String getNexaminationNo() {
        return nexaminationNo;
    }

    public String getNadNo() {
        return nadNo;
    }

    public String getNoutpatientNo() {
        return noutpatientNo;
    }

    public String getNtestNo() {
        return ntestNo;
    }

    public String getNregistrationCardNo() {
        return nregistrationCardNo;
    }

    public String getNcaseNo() {
        return ncaseNo;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public PatientBean getPatient() {
        return patient;
    }

    /**
     * Returns the held list itself, not a copy, so changes made by a caller change this case.
     */
    public List<TestItem> getEcgtestItem() {
        return ecgtestItem;
    }

    /**
     * 病人档案信息
     */
    public static class PatientBean {

        /**
         * Unlike the outer case, the patient file splits the name into three parts and keeps
         * pressures as text but weight and height as numbers.
         */
        private String dob;
        private String fName;
        private String mName;
        private String lName;
        private String systolicPressure;
        private String diastolicPressure;
        private String medicalHistory;
        private String medicate;
        private String idCard;
        private String race;
        private String extensionMemo;
        private boolean pace;
        /**
         * Primitive doubles read 0.0 when the key is missing, which cannot be told apart from a
         * zero that was actually sent.
         */
        private double weightDecimal;
        private double heightDecimal;

        public String getDob() {
            return dob;
        }

        public String getfName() {
            return fName;
        }

        public String getmName() {
            return mName;
        }

        public String getlName() {
            return lName;
        }

        public String getSystolicPressure() {
            return systolicPressure;
        }

        public String getDiastolicPressure() {
            return diastolicPressure;
        }

        public String getMedicalHistory() {
            return medicalHistory;
        }

        public String getMedicate() {
            return medicate;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getRace() {
            return race;
        }

        public String getExtensionMemo() {
            return extensionMemo;
        }

        public boolean isPace() {
            return pace;
        }

        public double getWeightDecimal() {
            return weightDecimal;
        }

        public double getHeightDecimal() {
            return heightDecimal;
        }
    }

    /**
     * 检查项目
     */
    public static class TestItem {

        /**
         * Each item's fields are plain text, null when the key is absent, and the item holds no
         * link back to its case.
         */
        private String ecgtestItemId;
        private String checkItemCode;
        private String samplingCode;
        private String originalUploadId;
        private String extensionMemo;

        public String getEcgtestItemId() {
            return ecgtestItemId;
        }

        public String getCheckItemCode() {
            return checkItemCode;
        }

        public String getSamplingCode() {
            return samplingCode;
        }

        public String getOriginalUploadId() {
            return originalUploadId;
        }

        public String getExtensionMemo() {
            return extensionMemo;
        }
    }
}
