/*
 * Captures an HRV recording whose maximum length comes from the configured HRV time mode, showing
 * elapsed and maximum time as formatted strings. The recording is stopped through stopSampleTask.
 * Once at least five minutes of samples exist, stopping with continueTempData asks the user
 * through a dialog and returns false, leaving sampling running. Shorter recordings are stopped and
 * deleted at once. The finish step parses a fixed five-minute window from the patched temp file
 * and hands it to sampleFinish.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.manager.ActivityManager;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.ralravia.Constants;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;

public class HRVSampleTask extends BaseSampleTask
{
    /**
     * Held so that sampleDataTaskFinish can dismiss a stop prompt that is still open when sampling
     * ends by itself.
     */
    private AlertDialog alertDialog;

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == 10)
                updateProgress();
        }
    };

    public HRVSampleTask(Context context, ConfigBean configBean, PatientInfoBean patientInfoBeanTemp, EcgDataInfoBean ecgDataInfoBeanTemp)
    {
        // The same config value serves as sampleMaxTime, the limit of the progress counter.
        super(context, configBean, patientInfoBeanTemp, ecgDataInfoBeanTemp, configBean.getSampleSettingBean().getHrvSampleTimeMode().getValue());
    }

    @Override
    public void initSampleTask()
    {
        sampleTimeProgress = 0;
    }

    @Override
    public void startSampleTask()
    {
        callBackCommon.callBackBegin(null);

        start();

        updateProgress();
    }

    @Override
    public boolean stopSampleTask(boolean continueTempData)
    {
        if (sampleDataStateIng)
        {
            if (continueTempData)
            {
                //大于5分钟需要用户同意是否结束采样
                if (sampleDataLen >= 60 * 5 * Constants.SAMPLE_RATE)
                {
                    alertDialog = DialogSystemUtil.alertTip(ActivityManager.getInstance().currentActivity(), 0, R.string.main_text_tip_sample_stop_message, R.string.app_yes, new View.OnClickListener()
                    {

                        // This listener does nothing, so choosing it leaves the tick and sampling
                        // running.
                        @Override
                        public void onClick(View v)
                        {
                        }

                    }, R.string.app_no, new View.OnClickListener()
                    {

                        // Clearing sampleDataStateIng before finishing means any tick that is
                        // still queued takes the finish branch rather than re-posting.
                        @Override
                        public void onClick(View v)
                        {
                            alertDialog = null;

                            sampleDataStateIng = false;

                            sampleDataTaskFinish();
                        }
                    });

                    // false tells the caller that sampling has not stopped yet and is waiting on
                    // the dialog.
                    return false;
                } else
                {
                    handler.removeCallbacksAndMessages(null);

                    stop();

                    deleteEcgDataFile(ecgDataFilePathTemp);

                    return true;
                }
            } else
            {
                // When continueTempData is false, the tick and sampling stop but the temp file is
                // kept.
                handler.removeCallbacksAndMessages(null);
                stop();
                return true;
            }
        } else
        {
            return true;
        }
    }

    @Override
    public void updateProgress()
    {
        // secondToString formats both values, so the elapsed time and the configured maximum
        // appear in the same style.
        String str = String.format("%s / %s", secondToString(sampleTimeProgress), secondToString(sampleMaxTime));
        callBackCommon.callBackProgress(str);
        if (sampleDataStateIng)
        {
            if (sampleTimeProgress < sampleMaxTime)
                sampleTimeProgress++;
            handler.sendEmptyMessageDelayed(10, 1000);
        } else
        {
            handler.removeCallbacksAndMessages(null);
            sampleDataTaskFinish();
        }
    }

    @Override
    public void sampleDataTaskFinish()
    {
        // Called both from the tick and from the dialog, so it cancels any remaining tick and
        // closes an open dialog before the file work starts.
        handler.removeCallbacksAndMessages(null);

        if (alertDialog != null)
            alertDialog.dismiss();

        ThreadManager.execute(new Runnable()
        {

            @Override
            public void run()
            {
                // 1 关闭文件输出流
                closeEcgDataFileOutputStream();
                //原始心电数据文件，修改数据总长度
                modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);

                // The parse length is the MINUTE_5 mode value times SAMPLE_RATE, so the waveform
                // passed on covers that window whatever the configured maximum is.
                int timeLen = SampleSettingConfigEnum.HrvSampleTimeMode.MINUTE_5.getValue();
                EcgDataInfoBean ecgDataInfoBean_hrv = EcgDataManager.parseEcgDataFile(context, ecgDataFilePathTemp, false, timeLen * Constants.SAMPLE_RATE, true);
                // 输出5分钟波形采样
                sampleFinish(ecgDataInfoBean_hrv.getEcgDataArray(), ecgDataFilePathTemp, "", 0);
            }
        });
    }

}
