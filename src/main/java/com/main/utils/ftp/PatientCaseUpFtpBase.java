/*
 * Pairs the case records for an upload with the files made for them, in two lists that match by
 * index.
 */
package com.main.utils.ftp;

import com.beldenex.entity.PatientCaseBean;

import java.io.File;
import java.util.List;

/**
 * The files made for an upload and, at the same index, the case each file belongs to.
 */
public class PatientCaseUpFtpBase {
    /**
     * The element at index i belongs with the file at the same index, so both lists must keep the
     * same order and size.
     */
    private List<PatientCaseBean> patientCaseBeanList;
    private List<File> fileList;

    public PatientCaseUpFtpBase(List<PatientCaseBean> patientCaseBeanList, List<File> fileList) {
        // The constructor and setters store the given lists themselves, so changes made by the
        // caller show up here.
        this.patientCaseBeanList = patientCaseBeanList;
        this.fileList = fileList;
    }

    public List<PatientCaseBean> getPatientCaseBeanList() {
        return patientCaseBeanList;
    }

    public void setPatientCaseBeanList(List<PatientCaseBean> patientCaseBeanList) {
        this.patientCaseBeanList = patientCaseBeanList;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
    }
}
