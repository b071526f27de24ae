/*
 * The outer type holds no fields of its own; all appointment data sits in the nested Appointment,
 * which, like the case types, has getters only and is filled by reflection. Compared with the case
 * record, the patient details sit flat in one object, height, weight and the two pressure values
 * are text, and the check items come as a list of code strings.
 */
package com.beldenex.entity;

import java.util.List;

/**
 * Appointment detail as the card-IoT platform sends it (filled by Gson).
 */
public class ServerCardiotAppointmentBean {


    /**
     * 一条预约
     */
    public static class Appointment {

        /**
         * String fields stay null when the response omits them, as none has an initial value.
         */
        private String appointmentId;
        private String pid;
        private String patientId;
        private String patientName;
        private String fName;
        private String lName;
        private String gender;
        private String age;
        private String dob;
        private String race;
        /**
         * Height and weight are text here, while the case record's patient file keeps them as
         * doubles, so code moving data between the two must convert.
         */
        private String height;
        private String weight;
        private String bpMax;
        private String bpMin;
        private String idCard;
        private String medicalHistory;
        private String medication;
        private String patientFromCode;
        private String applyOfficeName;
        private String applyDoctorName;
        private String testOfficeId;
        private String testOfficeName;
        private String testDoctorName;
        private String nBedNo;
        private String nTestNo;
        /**
         * The start time is raw text; no format is checked.
         */
        private String beginTime;
        /**
         * Both flags read false when the key is missing.
         */
        private boolean pace;
        private boolean urgent;
        /**
         * Null when the key is absent and empty for an empty array; each entry is one code string.
         */
        private List<String> subItemTypeList;//检查子项编码

        public String getAppointmentId() {
            return appointmentId;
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

        public String getfName() {
            return fName;
        }

        public String getlName() {
            return lName;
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

        public String getRace() {
            return race;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getBpMax() {
            return bpMax;
        }

        public String getBpMin() {
            return bpMin;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getMedicalHistory() {
            return medicalHistory;
        }

        public String getMedication() {
            return medication;
        }

        public String getPatientFromCode() {
            return patientFromCode;
        }

        public String getApplyOfficeName() {
            return applyOfficeName;
        }

        public String getApplyDoctorName() {
            return applyDoctorName;
        }

        public String getTestOfficeId() {
            return testOfficeId;
        }

        public String getTestOfficeName() {
            return testOfficeName;
        }

        public String getTestDoctorName() {
            return testDoctorName;
        }

        public String getnBedNo() {
            return nBedNo;
        }

        public String getnTestNo() {
            return nTestNo;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public boolean isPace() {
            return pace;
        }

        public boolean isUrgent() {
            return urgent;
        }

        /**
         * Hands out the held list itself, so callers share it and can change it.
         */
        public List<String> getSubItemTypeList() {
            return subItemTypeList;
        }
    }
}
