/*
 * Captures an RR recording whose maximum time comes from the configured RR time mode. Ticks run
 * once per second while sampleDataStateIng is set. The progress text reads the shared
 * Const.recordDuration value rather than the local counter. stopSampleTask asks the user for
 * confirmation once at least one minute of samples exists, and deletes shorter recordings
 * outright. On finish, the temp file is closed, its header length patched, and sampleFinish
 * receives the path and total length.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.main.utils.Const;
import com.ralravia.Constants;
import com.taltarex.backentity.ConfigBean;

public class RRSampleTask extends BaseSampleTask
{
    /**
     * Kept so that sampleDataTaskFinish can close a stop prompt left open when sampling finishes
     * another way.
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

    public RRSampleTask(Context context, ConfigBean configBean, PatientInfoBean patientInfoBeanTemp, EcgDataInfoBean ecgDataInfoBeanTemp)
    {
        //根据采样配置设置最大采样的时间长度，单位：秒
        super(context, configBean, patientInfoBeanTemp, ecgDataInfoBeanTemp, (Integer) configBean.getSampleSettingBean().getRrSampleTimeMode().getValue());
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
                //大于1分钟需要用户同意是否结束采样
                if (sampleDataLen >= 60 * Constants.SAMPLE_RATE)
                {
                    alertDialog = DialogSystemUtil.alertTip(ActivityManager.getInstance().currentActivity(), 0, R.string.main_text_tip_sample_stop_message, R.string.app_yes, new View.OnClickListener()
                    {

                        // Doing nothing here leaves sampling running, which matches the false
                        // returned below.
                        @Override
                        public void onClick(View v)
                        {
                        }

                    }, R.string.app_no, new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            alertDialog = null;

                            // Clearing the flag before finishing makes any tick still in flight
                            // take the finish branch instead of re-posting.
                            sampleDataStateIng = false;

                            sampleDataTaskFinish();
                        }
                    });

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
                // Without continueTempData, sampling and the tick stop and the temp file stays on
                // disk.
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
        // The first number is Const.recordDuration, a static shared outside this class, so the
        // display shows whatever value other code has put there. sampleTimeProgress still counts
        // toward sampleMaxTime.
        String str = String.format("%d s/%d s", Const.recordDuration, sampleMaxTime);
        callBackCommon.callBackProgress(str);

        if (sampleDataStateIng)
        {
            if (sampleTimeProgress < sampleMaxTime)
                sampleTimeProgress++;

            handler.sendEmptyMessageDelayed(10, 1000);
        } else
        {
            // Resets the shared duration so that the next recording's display starts from zero.
            Const.recordDuration = 0;
            handler.removeCallbacksAndMessages(null);

            sampleDataTaskFinish();
        }
    }

    @Override
    public void sampleDataTaskFinish()
    {
        // Reached from both the tick and the dialog, so it cancels remaining ticks and closes the
        // prompt before the file is sealed.
        handler.removeCallbacksAndMessages(null);

        if (alertDialog != null)
            alertDialog.dismiss();


        ThreadManager.execute(new Runnable()
        {

            @Override
            public void run()
            {
                closeEcgDataFileOutputStream();
                modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);

                // This form of sampleFinish takes the path and total length rather than a parsed
                // array, unlike the other tasks.
                sampleFinish(ecgDataFilePathTemp, sampleDataLenTotal);
                KLog.d("================", "sampleFinish");
            }
        });

    }

}
