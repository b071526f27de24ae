package com.dallatec.task;

import com.dallatec.entity.MacureResultBean;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ThreadManager;
import com.main.entity.dictionary.LeadExtendEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

    /**
     * Callback paired with BaseSampleTask$4. Success and failure both report the result and
     * continue the extended 12-lead upload or print, unless the user has already skipped. Unlike
     * BaseSampleTask$12, it shows no toast.
     */
    class BaseSampleTask$5 extends CallBackCommon {
        final /*synthetic*/ BaseSampleTask this$0;
        final /*synthetic*/ boolean[] val$flag;
        final /*synthetic*/ LeadExtendEnum val$leadExtendEnum;
        final /*synthetic*/ EcgSettingConfigEnum.LeadWorkModeType val$leadMode;
        final /*synthetic*/ short[][] val$leadsList;
        final /*synthetic*/ boolean val$noSaveResult;
        final /*synthetic*/ String val$path;
        final /*synthetic*/ String val$path2;
        final /*synthetic*/ String val$path_origins;
        final /*synthetic*/ MacureResultBean val$resultBean;
        final /*synthetic*/ long val$ret;
        final /*synthetic*/ String val$sampleSettingConfig;

        BaseSampleTask$5(BaseSampleTask baseSampleTask, boolean[] zArr, EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType, boolean z, String str, String str2, MacureResultBean macureResultBean, long j, LeadExtendEnum leadExtendEnum, String str3, short[][] sArr, String str4) {
            this.this$0 = baseSampleTask;
            this.val$flag = zArr;
            this.val$leadMode = leadWorkModeType;
            this.val$noSaveResult = z;
            this.val$path2 = str;
            this.val$path = str2;
            this.val$resultBean = macureResultBean;
            this.val$ret = j;
            this.val$leadExtendEnum = leadExtendEnum;
            this.val$sampleSettingConfig = str3;
            this.val$leadsList = sArr;
            this.val$path_origins = str4;
        }

        @Override // com.lib.common.utils.CallBackCommon
        public void callBackSuccess(Object result) {
            KLog.d("xu-ye ", result.toString());
            // If the flag is true, the skip handler has already started the extended step, so the
            // callback does nothing.
            if (!this.val$flag[0]) {
                ThreadManager.execute(() -> {
                    this.this$0.callBackCommon.callBackProgress(result);
                    this.this$0.nextUploadOrPrintByLead12Extend(this.val$leadMode, this.val$noSaveResult, this.val$path2, this.val$path, this.val$resultBean, this.val$ret, this.val$leadExtendEnum, this.val$sampleSettingConfig, this.val$leadsList, this.val$path_origins);
                });
            }
        }

        /**
         * A failure continues the flow just as a success does. The only difference is the text
         * passed to callBackProgress.
         */
        @Override // com.lib.common.utils.CallBackCommon
        public void callBackFail(Object result) {
            KLog.d("xu-ye ", result.toString());
            if (!this.val$flag[0]) {
                ThreadManager.execute(() -> {
                    this.this$0.callBackCommon.callBackProgress(result);
                    this.this$0.nextUploadOrPrintByLead12Extend(this.val$leadMode, this.val$noSaveResult, this.val$path2, this.val$path, this.val$resultBean, this.val$ret, this.val$leadExtendEnum, this.val$sampleSettingConfig, this.val$leadsList, this.val$path_origins);
                });
            }
        }
    }
