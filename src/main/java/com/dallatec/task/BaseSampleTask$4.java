package com.dallatec.task;

import android.view.View;

import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ThreadManager;
import com.main.entity.dictionary.LeadExtendEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

    /**
     * Skip handler for the extended 12-lead path. It works like BaseSampleTask$11 but calls
     * nextUploadOrPrintByLead12Extend and also passes the lead data and the origin path.
     */
    class BaseSampleTask$4 implements View.OnClickListener {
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

        BaseSampleTask$4(BaseSampleTask baseSampleTask, boolean[] zArr, EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType, boolean z, String str, String str2, MacureResultBean macureResultBean, long j, LeadExtendEnum leadExtendEnum, String str3, short[][] sArr, String str4) {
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

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            KLog.d("xu-ye");
            EcgDataManager.getInstance().setExportEmail(false);
            this.this$0.hideLoadingDialog();
            // Shares the flag array with BaseSampleTask$5. Setting it here stops that callback
            // from starting the extended upload or print a second time.
            this.val$flag[0] = true;
            // The extended step runs on a worker thread and gets the same captured arguments that
            // BaseSampleTask$5 would have passed.
            ThreadManager.execute(() -> this$0.nextUploadOrPrintByLead12Extend(val$leadMode, val$noSaveResult, val$path2, val$path, val$resultBean, val$ret, val$leadExtendEnum, val$sampleSettingConfig, val$leadsList, val$path_origins));
        }
    }
