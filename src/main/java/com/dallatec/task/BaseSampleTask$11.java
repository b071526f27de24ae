package com.dallatec.task;

import android.view.View;

import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ThreadManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

    /**
     * Click handler that lets the user skip waiting for a pending step and go straight on to
     * upload or print. It shares the flag array with the matching callback so that only one of
     * them continues the flow.
     */
    class BaseSampleTask$11 implements View.OnClickListener {
        final /*synthetic*/ BaseSampleTask this$0;
        final /*synthetic*/ boolean[] val$flag;
        final /*synthetic*/ EcgSettingConfigEnum.LeadWorkModeType val$leadMode;
        final /*synthetic*/ boolean val$noSaveResult;
        final /*synthetic*/ String val$path;
        final /*synthetic*/ String val$path2;
        final /*synthetic*/ MacureResultBean val$resultBean;
        final /*synthetic*/ long val$ret;
        final /*synthetic*/ String val$sampleSettingConfig;

        BaseSampleTask$11(BaseSampleTask baseSampleTask, boolean[] zArr, EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType, boolean z, String str, String str2, MacureResultBean macureResultBean, long j, String str3) {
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

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            KLog.d("xu-ye");
            EcgDataManager.getInstance().setExportEmail(false);
            this.this$0.hideLoadingDialog();
            // Setting the shared flag before handing off stops the callback in BaseSampleTask$12
            // from also calling nextUploadOrPrint when it returns late.
            this.val$flag[0] = true;
            // Runs on a worker thread so the click returns at once and the upload or print work
            // stays off the UI thread.
            ThreadManager.execute(() -> this$0.nextUploadOrPrint(val$leadMode, val$noSaveResult, val$path2, val$path, val$resultBean, val$ret, val$sampleSettingConfig));
        }
    }
