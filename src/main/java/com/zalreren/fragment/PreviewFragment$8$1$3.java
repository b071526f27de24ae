package com.zalreren.fragment;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.main.R;

/**
 * Handles the reply of the full diagnosis upload; o is shown via toString(), so it must be
 * non-null.
 */
class PreviewFragment$8$1$3 extends CallBackCommon {
    final PreviewFragment$8$1 this$2;
    final PatientCaseBean val$patientCaseBean;
    
    PreviewFragment$8$1$3(final PreviewFragment$8$1 outer, final PatientCaseBean patientCaseBean) {
        this.this$2 = outer;
        this.val$patientCaseBean = patientCaseBean;
    }
    
    @Override
    public void callBackSuccess(final Object o) {
        // On success the measure result is pushed too, and the fragment is locked from further
        // edits.
        RemoteDiagnosisManager.getInstance().updateMeasureResultData(this.this$2.this$1.this$0.macureResultBean, this.val$patientCaseBean, new PreviewFragment$8$1$3$1(this));
        this.this$2.this$1.this$0.hideLoadingDialog();
        PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN = true;
        this.this$2.this$1.this$0.canEditable = false;
        if (this.this$2.this$1.this$0.getActivity() != null) {
            this.this$2.this$1.this$0.getActivity().runOnUiThread(() -> {
                DialogSystemUtil.alertCustomView(PreviewFragment$8$1$3.this.this$2.this$1.this$0.getActivity(), o.toString(), 0, R.string.app_ok, null);
                // The case is marked diagnosed only on the UI thread and only if the activity
                // still exists.
                this.val$patientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
            });
        }
    }
    
    @Override
    public void callBackFail(final Object o) {
        // On failure the loading dialog is closed and the message shown; the case state is left as
        // it was.
        this.this$2.this$1.this$0.hideLoadingDialog();
        if (this.this$2.this$1.this$0.getActivity() != null) {
            this.this$2.this$1.this$0.getActivity().runOnUiThread(() -> DialogSystemUtil.alertCustomView(PreviewFragment$8$1$3.this.this$2.this$1.this$0.getActivity(), o.toString(), 0, R.string.app_ok, null));
        }
    }
}
