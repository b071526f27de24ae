package com.beldenex.fragment;

import android.os.Message;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.lib.common.utils.CallBackCommon;

/**
 * Result of an ECG data download; success is what 102 and failure 103, each with arg1 and the
 * case.
 */
class PatientCaseManageFragment$46 extends CallBackCommon {
    final PatientCaseManageFragment   fragment;

    final int arg;

    final PatientCaseBean patientCaseBean;

    PatientCaseManageFragment$46(PatientCaseManageFragment patientCaseManageFragment, int arg, PatientCaseBean patientCaseBean1) {
        fragment = patientCaseManageFragment;
        this.arg = arg;
        patientCaseBean = patientCaseBean1;
    }

    // com.lib.common.utils.CallBackCommon
    public void callBackSuccess(Object info) {
        // The local data path is saved before the handler is told, so the handler reads the
        // updated path.
        PatientCaseDaoLocal.updateEcgDataPath(patientCaseBean);
        Message message = new Message();
        message.what = 102;
        message.arg1 = arg;
        message.obj = patientCaseBean;
        fragment.mHandler.sendMessage(message);

    }

    // com.lib.common.utils.CallBackCommon
    public void callBackFail(Object info) {
        Message message = new Message();
        message.what = 103;
        message.arg1 = arg;
        message.obj = patientCaseBean;
        fragment.mHandler.sendMessage(message);
    }
}
