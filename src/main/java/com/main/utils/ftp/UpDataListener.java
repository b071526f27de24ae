/*
 * Implemented by the side that starts an upload, to hear the outcome of each patient case and when
 * to redraw.
 */
package com.main.utils.ftp;

import com.beldenex.entity.PatientCaseBean;

/**
 * 功能：上传结果，每个病例一次；全部上传完后刷新
 */
public interface UpDataListener {
    void UpSuccessDataListener(PatientCaseBean patientCaseBean);

    void UpFailDataListener(PatientCaseBean patientCaseBean);

    void UpFlashDataListener();
}
