package com.beldenex.fragment;

import android.os.Message;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.lib.common.utils.CallBackCommon;

/**
 * Result of a result-data download; both outcomes go to the fragment handler as what 100 or 101,
 * with arg1 and the case.
 */
class PatientCaseManageFragment$44 extends CallBackCommon {
    final PatientCaseManageFragment   fragment;

    final PatientCaseBean patientCaseBean;
    final int arg;

    PatientCaseManageFragment$44(PatientCaseManageFragment patientCaseManageFragment, PatientCaseBean patientCaseBean1, int arg) {
        fragment = patientCaseManageFragment;
        patientCaseBean = patientCaseBean1;
        this.arg = arg;
    }

    // com.lib.common.utils.CallBackCommon
    public void callBackSuccess(Object info) {
        // The stored path is updated before the handler is notified, so the handler sees the
        // updated record.
        PatientCaseDaoLocal.updateEcgDataResultPath(patientCaseBean);
        Message message = new Message();
        message.what = 100;
        message.arg1 = arg;
        message.obj = patientCaseBean;
        fragment.mHandler.sendMessage(message);
    }

    // com.lib.common.utils.CallBackCommon
    public void callBackFail(Object info) {
        Message message = new Message();
        message.what = 101;
        message.arg1 = arg;
        message.obj = patientCaseBean;
        fragment.mHandler.sendMessage(message);
    }
}
