package com.zalreren.fragment;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.utils.CallBackCommon;

import java.util.HashMap;

/**
 * Chained callback: after a successful step it reloads the result file and hands it to getUserSign
 * with the caller's callback.
 */
class PreviewFragment$17 extends CallBackCommon {
    final PreviewFragment fragment;
    final PatientCaseBean mPatientCaseBean;
    final CallBackCommon callBackCommon;

    PreviewFragment$17(PreviewFragment fragment, PatientCaseBean mPatientCaseBean, CallBackCommon callBackCommon) {
        this.fragment = fragment;
        this.mPatientCaseBean = mPatientCaseBean;
        this.callBackCommon = callBackCommon;
    }

    public void callBackSuccess(Object obj) {
        PatientCaseDaoLocal.updateEcgDataResultPath(this.mPatientCaseBean);
        this.fragment.hideLoadingDialog();
        // Reads from mPatientCaseBean's path, which the line above has just updated, but passes
        // the fragment's own patientCaseBean as the second argument.
        MacureResultBean resultBean = EcgDataManager.readConfigMacureResultBean(this.mPatientCaseBean.getEcgDataResultPath(), this.fragment.patientCaseBean);
        HashMap map = new HashMap();
        map.put("MACURERESULTBEAN", resultBean);
        this.fragment.getUserSign(map, this.callBackCommon);
    }

    /**
     * A failure still reports success with null to the caller, so the caller carries on with its
     * existing result rather than stopping.
     */
    public void callBackFail(Object obj) {
        this.fragment.hideLoadingDialog();
        if(this.callBackCommon != null) {
            this.callBackCommon.callBackSuccess(null);
        }
    }
}
