package com.beldenex.fragment;

import com.beldenex.entity.PatientCaseBean;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.utils.CallBackCommon;
import com.main.entity.dictionary.LeadExtendEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

/**
 * Picks the download for one case: drug test detail, extended-lead ECG data or standard ECG data.
 */
class PatientCaseManageFragment$47 implements Runnable {
    final PatientCaseManageFragment   fragment;

    final PatientCaseBean patientCaseBean;

    final CallBackCommon callBackCommon;

    final LeadExtendEnum leadExtendEnum;

    PatientCaseManageFragment$47(PatientCaseManageFragment patientCaseManageFragment, PatientCaseBean patientCaseBean1, CallBackCommon callbackcommon, LeadExtendEnum leadextendenum) {
        fragment = patientCaseManageFragment;
        patientCaseBean = patientCaseBean1;
        callBackCommon = callbackcommon;
        leadExtendEnum = leadextendenum;
    }

    /**
     * The null check comes first because a null work mode can never be the drug test mode.
     */
    public void run() {
        //判断是否是药物测试模式
        if (patientCaseBean.getCheckCaseWorkMode() != null &&
                patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            // Drug test cases are fetched by upload id no matter whether leadExtendEnum is set.
            RemoteDiagnosisManager.getInstance().drugTestDetailAll(patientCaseBean, callBackCommon, patientCaseBean.getUploadId(), false);
        } else {
            //根据是否是延长导联进行下载数据
            if (leadExtendEnum != null) {
                RemoteDiagnosisManager.getInstance().downLoadLeadExtendEcgData(fragment.getContext(), patientCaseBean, callBackCommon);
            } else {
                RemoteDiagnosisManager.getInstance().downLoadEcgData(fragment.getContext(), patientCaseBean, callBackCommon);
            }

        }
    }
}
