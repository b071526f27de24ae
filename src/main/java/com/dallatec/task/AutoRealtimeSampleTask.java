/*
 * Records ECG live, giving the base constructor the value of the realtime sample mode from the
 * config. startSampleTask starts base sampling and a one-second progress loop on the handler. The
 * loop hands over to sampleDataTaskFinish only when sampleDataStateIng is false and the counter
 * has reached sampleMaxTime. A confirmed stop with enough data asks the user whether to keep
 * sampling or save now. A raised lead-reversal flag in Const prompts whether to rewrite the file
 * with the first two leads corrected. The final file goes to sampleFinish on a ThreadManager
 * worker thread.
 */
package com.dallatec.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.PrintManager;
import com.lib.common.manager.ActivityManager;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;

/**
 * 实时采集任务
 *
 */
public class AutoRealtimeSampleTask extends BaseSampleTask {
    public AutoRealtimeSampleTask(Context context, ConfigBean configBeanTemp, PatientInfoBean patientInfoBean,
            EcgDataInfoBean ecgDataInfoBeanTemp) {

        super(context, configBeanTemp, patientInfoBean, ecgDataInfoBeanTemp,
                configBeanTemp.getSampleSettingBean().getRealtimeSampleTimeMode().getValue());
    }

    @Override
    public void initSampleTask() {
        sampleTimeProgress = 0;
    }

    @Override
    public void startSampleTask() {
        callBackCommon.callBackBegin(null);
        start(); // 开始采集
        updateProgress();
    }

    @Override
    public boolean stopSampleTask(boolean isConfirm) {
        // Three outcomes. A finished capture stops quietly. A confirmed stop with at least 10000
        // samples in sampleDataLen opens a dialog and returns false. Any other stop halts sampling
        // and, if confirmed, deletes the partial file.
        if (!sampleDataStateIng) { // 如果采集任务完成，则停止采集不能做任何操作
            handler.removeCallbacksAndMessages(null);
            stop();
            return true;
        } else if (isConfirm && sampleDataLen >= 10000) { // 确定停止采集且已采集足够数据，弹窗确认是否保存
            // Kept in alertDialog so sampleDataTaskFinish can close it if capture ends while it is
            // open.
            alertDialog = DialogSystemUtil.alertTip(ActivityManager.getInstance().currentActivity(), 0,
                    R.string.main_text_tip_sample_stop_message, R.string.app_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This button only dismisses the dialog; sampling and the progress
                            // loop carry on.
                            closeDialog();
                        }
                    }, R.string.app_no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDialog();
                            // Clearing the flag marks capture as done before saving what has been
                            // recorded so far.
                            sampleDataStateIng = false;
                            // The manual print is cancelled unless the record mode is
                            // TYPE_SAVEPAPER.
                            boolean ifAutoPrint = configBean.getRecordSettingBean().getRecordMode()
                                    == RecordSettingConfigEnum.RecordMode.TYPE_SAVEPAPER;
                            if (!ifAutoPrint) {
                                PrintManager.getInstance()
                                        .printManualCancel(MainEcgManager.getInstance().getConfigBeanTemp(),null,null);
                            }
                            sampleDataTaskFinish();
                        }
                    });
            // False tells the caller the task has not stopped yet; the outcome depends on the
            // button chosen.
            return false;
        }
        // Reached when the stop is unconfirmed or fewer than 10000 samples exist. An unconfirmed
        // stop keeps the partial file.
        handler.removeCallbacksAndMessages(null);
        stop();
        if (isConfirm) {
            deleteEcgDataFile(ecgDataFilePathTemp);
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                updateProgress();
            }
        }
    };

    // 更新进度
    @Override
    public void updateProgress() {

        String strTips = String.format("%d s/%d s", sampleTimeProgress, sampleMaxTime);
        callBackCommon.callBackProgress(strTips);

        // Both conditions are needed. With sampleMaxTime 10, the display runs from 0 s/10 s to 10
        // s/10 s, then holds at 10 and keeps polling each second until the base flag is cleared.
        if (!sampleDataStateIng && sampleTimeProgress >= sampleMaxTime) { // 如果采集数据结束
            handler.removeCallbacksAndMessages(null);
            sampleDataTaskFinish();
        } else {
            if (sampleTimeProgress < sampleMaxTime) {
                sampleTimeProgress++; // 采集时间递增
            }

            handler.sendEmptyMessageDelayed(10, 1000);
        }

    }

    /**
     * 单次采集完成
     */
    @Override
    public void sampleDataTaskFinish() {
        // Called both from the loop and from the stop dialog, so queued ticks and the stop dialog
        // are cleared first.
        handler.removeCallbacksAndMessages(null);
        closeDialog();
        // This class only clears the flag, never sets it, so the prompt appears once each time it
        // is raised elsewhere.
        if(Const.reversalDet)
        {
            Const.reversalDet =false;
            Activity activity = ActivityManager.getInstance().currentActivity();
            // Parent choice: MainActivity if it is current, otherwise the previous activity from
            // ActivityManager.
            reversalDialog = DialogSystemUtil.alertTip(!activity.getLocalClassName().equals("com.main.activity.MainActivity") ? ActivityManager.getInstance().preActivity()
                            : activity, 0, R.string.main_text_tip_reversalDet_message, R.string.app_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeReversalDialog();
                            // Closing the stream and patching the header happen on the click
                            // thread before the worker starts, so the file on disk is complete
                            // when it is parsed.
                            closeEcgDataFileOutputStream();

                            modifyHeaderDataSampleSize(ecgDataFilePathTemp,sampleDataLenTotal);

                            ThreadManager.execute(new Runnable() {
                                @Override
                                public void run() {

                                    // The file is read back and deleted, and then a new file with
                                    // corrected leads and the patient info is written to the same
                                    // path.
                                    EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, ecgDataFilePathTemp,
                                            false, sampleDataLenTotal, true); // 解析心电数据文件
                                    deleteEcgDataFile(ecgDataFilePathTemp);
                                    // 纠正导联反接后的前两路数据
                                    short[] ecg1 = new short[ecgDataInfoBean.getEcgDataArray()[0].length];
                                    short[] ecg2 = new short[ecgDataInfoBean.getEcgDataArray()[0].length];
                                    short[][] correctedEcgData = new short[ecgDataInfoBean.getEcgDataArray().length][ecgDataInfoBean.getEcgDataArray()[0].length];
                                    for (int i = 0; i < ecgDataInfoBean.getEcgDataArray()[0].length; i++) {
                                        // Lead 0 is negated and lead 1 becomes lead 1 minus lead
                                        // 0, so 100 and 300 give -100 and 200. The short cast
                                        // wraps values outside -32768..32767, and leads 2 and up
                                        // are copied unchanged.
                                        ecg1[i] = (short) (0 - ecgDataInfoBean.getEcgDataArray()[0][i]);
                                        ecg2[i] = (short) (ecgDataInfoBean.getEcgDataArray()[1][i] - ecgDataInfoBean.getEcgDataArray()[0][i]);
                                    }
                                    for (int i = 0; i <correctedEcgData.length; i++) {
                                        if (i == 0) {
                                            System.arraycopy(ecg1, 0, correctedEcgData[i], 0, ecgDataInfoBean.getEcgDataArray()[0].length);
                                        } else if (i == 1) {
                                            System.arraycopy(ecg2, 0, correctedEcgData[i], 0, ecgDataInfoBean.getEcgDataArray()[0].length);
                                        } else {
                                            System.arraycopy(ecgDataInfoBean.getEcgDataArray()[i], 0, correctedEcgData[i], 0, ecgDataInfoBean.getEcgDataArray()[0].length);
                                        }
                                    }
                                    ecgDataInfoBean.setEcgDataArray(correctedEcgData);
                                    EcgDataManager.saveEcgDataFileAll(context, ecgDataFilePathTemp, ecgDataInfoBean, patientInfoBean); // 保存数据
                                    sampleFinish(ecgDataFilePathTemp,sampleDataLenTotal);

                                }
                            });
                        }
                    }, R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeReversalDialog();
                            // Cancel keeps the recorded file as it is and only finalises it.
                            closeEcgDataFileOutputStream();

                            modifyHeaderDataSampleSize(ecgDataFilePathTemp,sampleDataLenTotal);
                            ThreadManager.execute(new Runnable() {
                                   @Override
                                   public void run() {
                                       sampleFinish(ecgDataFilePathTemp,sampleDataLenTotal);
                                   }
                               });
                        }
                    });
                }
        else
        {

            // With no reversal flag the file is finalised at once; only sampleFinish runs on a
            // worker thread.
            closeEcgDataFileOutputStream();
            modifyHeaderDataSampleSize(ecgDataFilePathTemp,sampleDataLenTotal);
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    sampleFinish(ecgDataFilePathTemp,sampleDataLenTotal);
                }
            });
        }
    }

    /**
     * Stop-confirmation prompt, kept apart from reversalDialog so each can be closed on its own.
     */
    private AlertDialog alertDialog;

    /**
     * Dismisses only a dialog that is showing; otherwise the reference is left as it is.
     */
    public void closeDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Lead-reversal prompt opened by sampleDataTaskFinish.
     */
    private AlertDialog reversalDialog;

    public void closeReversalDialog() {
        if (reversalDialog != null && reversalDialog.isShowing()) {
            reversalDialog.dismiss();
            reversalDialog = null;
        }
    }
}
