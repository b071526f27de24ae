package com.dallatec.task;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.main.R;

    /**
     * Callback for a step on one patient case. Success records the result path for that case, and
     * failure only reports progress.
     */
    class BaseSampleTask$18 extends CallBackCommon {
        final /*synthetic*/ BaseSampleTask this$0;
        final /*synthetic*/ PatientCaseBean val$patientInfoBean;

        BaseSampleTask$18(BaseSampleTask baseSampleTask, PatientCaseBean patientCaseBean) {
            this.this$0 = baseSampleTask;
            this.val$patientInfoBean = patientCaseBean;
        }

        @Override // com.lib.common.utils.CallBackCommon
        public void callBackSuccess(Object result) {
            // The stored result path is updated only on success, so a failure leaves the case
            // record unchanged.
            PatientCaseDaoLocal.updateEcgDataResultPath(this.val$patientInfoBean);
        }

        @Override // com.lib.common.utils.CallBackCommon
        public void callBackFail(Object result) {
            // A failure shows the "printing" text rather than an error, so the user sees printing
            // as still in progress.
            String string = this.this$0.context.getString(R.string.main_text_print_ing);
            KLog.d(string);
            this.this$0.callBackCommon.callBackProgress(string);
        }
    }
