package com.zalreren.fragment;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ToastUtil;
import com.main.R;

/**
 * Ends an analysis step: success updates the stored result path, failure shows an analysis-failed
 * toast; the loading dialog closes in both cases.
 */
class PreviewFragment$18 extends CallBackCommon {
    final PreviewFragment fragment;
    final PatientCaseBean patientCaseBean;

    PreviewFragment$18(PreviewFragment fragment, PatientCaseBean patientCaseBean) {
        this.fragment = fragment;
        this.patientCaseBean = patientCaseBean;
    }

    public void callBackSuccess(Object obj) {
        PatientCaseDaoLocal.updateEcgDataResultPath(this.patientCaseBean);
        this.fragment.hideLoadingDialog();
    }

    public void callBackFail(Object obj) {
        this.fragment.hideLoadingDialog();
        ToastUtil.showToast(this.fragment.getContext(), R.string.main_text_analysis_fail);
    }
}
