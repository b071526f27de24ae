package com.zalreren.fragment;

import android.content.ContentValues;

import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.lib.common.utils.ToastUtil;
import com.main.R;

/**
 * Runs on the UI thread after a save and reports the result; finalFlag is true when the record was
 * written.
 */
class PreviewFragment$8$1$1 implements Runnable {
    final PreviewFragment$8$1 this$2;
    final boolean val$finalFlag;
    
    PreviewFragment$8$1$1(final PreviewFragment$8$1 outer, final boolean finalFlag) {
        this.this$2 = outer;
        this.val$finalFlag = finalFlag;
    }
    
    @Override
    public void run() {
        if (this.val$finalFlag) {
            // Only a case not yet diagnosed is promoted, so repeated saves do not rewrite the
            // database row.
            if (this.this$2.this$1.this$0.patientCaseBean != null && this.this$2.this$1.this$0.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.DIAGNOSTIC_YES) {
                this.this$2.this$1.this$0.patientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                final ContentValues contentValues = new ContentValues();
                // The state is stored by enum ordinal, so reordering DiagnosticStateEnum changes
                // what saved rows mean.
                contentValues.put("diagnosticState", Integer.valueOf(this.this$2.this$1.this$0.patientCaseBean.getDiagnosticStateEnum().ordinal()));
                PatientCaseDaoLocal.updateCaseById(this.this$2.this$1.this$0.patientCaseBean.getId(), contentValues);

                // After marking diagnosed, the static flag is set and editing is turned off for
                // this fragment.
                PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN = true;
                this.this$2.this$1.this$0.canEditable = false;
            }
            ToastUtil.showToast(this.this$2.this$1.this$0.getContext(), R.string.main_text_save_success);
        }
        else {
            ToastUtil.showToast(this.this$2.this$1.this$0.getContext(), R.string.app_save_local_fail);
        }
    }
}
