package com.dallatec.task;

import com.blankj.utilcode.util.ToastUtils;
import com.dallatec.entity.MacureResultBean;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ThreadManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

    /**
     * Callback paired with the BaseSampleTask$11 click handler. Success and failure both move on
     * to the next upload or print step, but only if the user has not already skipped ahead.
     */
    class BaseSampleTask$12 extends CallBackCommon {
        final /*synthetic*/ BaseSampleTask this$0;
        final /*synthetic*/ boolean[] val$flag;
        final /*synthetic*/ EcgSettingConfigEnum.LeadWorkModeType val$leadMode;
        final /*synthetic*/ boolean val$noSaveResult;
        final /*synthetic*/ String val$path;
        final /*synthetic*/ String val$path2;
        final /*synthetic*/ MacureResultBean val$resultBean;
        final /*synthetic*/ long val$ret;
        final /*synthetic*/ String val$sampleSettingConfig;

        BaseSampleTask$12(BaseSampleTask baseSampleTask, boolean[] zArr, EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType, boolean z, String str, String str2, MacureResultBean macureResultBean, long j, String str3) {
            this.this$0 = baseSampleTask;
            this.val$flag = zArr;
            this.val$leadMode = leadWorkModeType;
            this.val$noSaveResult = z;
            this.val$path2 = str;
            this.val$path = str2;
            this.val$resultBean = macureResultBean;
            this.val$ret = j;
            this.val$sampleSettingConfig = str3;
        }

        @Override // com.lib.common.utils.CallBackCommon
        public void callBackSuccess(Object result) {
            // Calls result.toString(), so a null result throws here.
            KLog.d("xu-ye ", result.toString());
            // If flag[0] is already true, the user pressed skip and nextUploadOrPrint has already
            // been queued. Running it again would upload or print twice.
            if (!this.val$flag[0]) {
                ToastUtils.showShort(result.toString());
                ThreadManager.execute(() -> {
                    this.this$0.callBackCommon.callBackProgress(result);
                    this.this$0.nextUploadOrPrint(this.val$leadMode, this.val$noSaveResult, this.val$path2, this.val$path, this.val$resultBean, this.val$ret, this.val$sampleSettingConfig);
                });
            }
        }

        /**
         * Failure is handled the same way as success: the message is shown and the flow continues,
         * so a failed step does not stop the upload or print.
         */
        @Override // com.lib.common.utils.CallBackCommon
        public void callBackFail(Object result) {
            KLog.d("xu-ye ", result.toString());
            if (!this.val$flag[0]) {
                ToastUtils.showShort(result.toString());
                ThreadManager.execute(() -> {
                    this.this$0.callBackCommon.callBackProgress(result);
                    this.this$0.nextUploadOrPrint(this.val$leadMode, this.val$noSaveResult, this.val$path2, this.val$path, this.val$resultBean, this.val$ret, this.val$sampleSettingConfig);
                });
            }
        }
    }
