package com.beldenex.fragment;

import com.lib.common.utils.CallBackCommon;

/**
 * Callback whose success and failure both do nothing; used where the result is not needed.
 */
class PatientCaseManageFragment$45 extends CallBackCommon {
    final PatientCaseManageFragment   fragment;

    PatientCaseManageFragment$45(PatientCaseManageFragment patientCaseManageFragment) {
        fragment = patientCaseManageFragment;
    }

    // com.lib.common.utils.CallBackCommon
    public void callBackSuccess(Object info) {
    }

    // com.lib.common.utils.CallBackCommon
    public void callBackFail(Object info) {
    }
}
