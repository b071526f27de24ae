package com.zalreren.fragment;

import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ObserverManager;

/**
 * Success and failure act the same: close the remote dialog, refresh the case list, hide loading
 * and leave the screen.
 */
class PreviewFragment$42 extends CallBackCommon {
    final PreviewFragment fragment;

    PreviewFragment$42(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public void callBackSuccess(Object obj) {
        super.callBackSuccess(obj);
        RemoteDiagnosisManager.getInstance().closeDialog();
        // Sent before leaving, so the list screen is already refreshed when it shows again.
        ObserverManager.getInstance().notify("notify_patient_case_management_list_refresh", null, null);
        this.fragment.hideLoadingDialog();
        // getActivity may be null if the fragment was detached, and then this throws.
        this.fragment.getActivity().onBackPressed();
        KLog.d("getActivity", "onBackPressed");
    }

    public void callBackFail(Object obj) {
        super.callBackFail(obj);
        RemoteDiagnosisManager.getInstance().closeDialog();
        ObserverManager.getInstance().notify("notify_patient_case_management_list_refresh", null, null);
        this.fragment.hideLoadingDialog();
        this.fragment.getActivity().onBackPressed();
        KLog.d("getActivity", "onBackPressed");
    }
}
