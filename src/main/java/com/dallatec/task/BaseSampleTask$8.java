package com.dallatec.task;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.beldenex.entity.PatientCaseBean;
import com.main.R;
import com.main.utils.ftp.UpDataListener;

import java.util.concurrent.atomic.AtomicInteger;

    /**
     * Counts per-case FTP upload results. The counters are atomic because the callbacks may arrive
     * on different threads. The counters start at zero for each listener instance.
     */
    class BaseSampleTask$8 implements UpDataListener {
        AtomicInteger failedNum;
        final /*synthetic*/ BaseSampleTask this$0;
        final /*synthetic*/ boolean val$isTcp;
        AtomicInteger succeedNum;

        BaseSampleTask$8(BaseSampleTask baseSampleTask, boolean z) {
            this.this$0 = baseSampleTask;
            this.val$isTcp = z;
            this.succeedNum = new AtomicInteger(0);
            this.failedNum = new AtomicInteger(0);
        }

        @Override // com.main.utils.ftp.UpDataListener
        public void UpSuccessDataListener(PatientCaseBean patientCaseBean) {
            this.succeedNum.incrementAndGet();
            // A toast is shown only while the task still has a callBackCommon and isTcp is set.
            // The counters are updated either way.
            if (this.this$0.callBackCommon != null && this.val$isTcp) {
                ToastUtils.showShort("FTP" + StringUtils.getString(R.string.storage_tip_upload_success));
            }
        }

        @Override // com.main.utils.ftp.UpDataListener
        public void UpFailDataListener(PatientCaseBean patientCaseBean) {
            this.failedNum.incrementAndGet();
            if (this.this$0.callBackCommon != null && this.val$isTcp) {
                ToastUtils.showShort("FTP" + StringUtils.getString(R.string.storage_tip_upload_fail));
            }
        }

        /**
         * Deliberately left empty; no action is taken for this event.
         */
        @Override // com.main.utils.ftp.UpDataListener
        public void UpFlashDataListener() {
        }
    }
