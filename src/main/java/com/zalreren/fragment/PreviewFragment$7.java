package com.zalreren.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.manager.SettingManager;

/**
 * Click handler that asks before re-running analysis on the current case; it only acts for cases
 * in states not excluded below.
 */
class PreviewFragment$7 implements View.OnClickListener {
    final PreviewFragment this$0;

    PreviewFragment$7(final PreviewFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    @RequiresApi(api = 26)
    public void onClick(final View view) {
        // Repeated taps within the quick-click window are dropped so the dialog is not stacked.
        if (this.this$0.checkIfQuickClick()) {
            return;
        }

        if (this.this$0.patientCaseBean == null) {
            return;
        }
        // Any of these states, or a case already assigned to someone, blocks re-analysis;
        // getArchivesBean() must be non-null here.
        final boolean b = this.this$0.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.NONE || this.this$0.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.ANALYSIS_NO || this.this$0.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.TO_CHECK || this.this$0.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES || !TextUtils.isEmpty(this.this$0.patientCaseBean.getArchivesBean().getAssignee());
        if (b || this.this$0.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.TRANSFERRED) {
            return;
        }
        // Drug-test mode never offers re-analysis.
        if (this.this$0.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            return;
        }
        // Captured at click time, so the OK handler uses the mode as it was when the dialog was
        // built.
        final boolean netDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode();
        if (this.this$0.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.NONE || this.this$0.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.ANALYSIS_NO || this.this$0.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.TO_CHECK || this.this$0.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.DIAGNOSTIC_YES || TextUtils.isEmpty(this.this$0.patientCaseBean.getArchivesBean().getAssignee())) {
            // The dialog is built once and kept on the fragment; the first click builds it and
            // returns, later clicks show the stored one.
            if (this.this$0.reAnalysisWarnDialog == null) {
                this.this$0.reAnalysisWarnDialog = DialogSystemUtil.alertCustomView(this.this$0.getActivity(), null, R.string.preview_text_reanalysis_warn, null, R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        PreviewFragment$7.this.this$0.reAnalysisWarnDialog.dismiss();
                    }
                }, R.string.app_ok, new View.OnClickListener() {
                    @Override
                    @RequiresApi(api = 26)
                    public void onClick(final View view) {
                        // In network diagnosis mode re-analysis is refused with a toast instead of
                        // running.
                        if (netDiagnosisMode) {
                            ToastUtil.showToast(PreviewFragment$7.this.this$0.getContext(), PreviewFragment$7.this.this$0.getString(R.string.ai_not_support));
                        }
                        else {
                            PreviewFragment$7.this.this$0.toAnalysis(false, true);
                        }
                    }
                });
                return;
            }
            this.this$0.reAnalysisWarnDialog.show();
        }
    }
}
