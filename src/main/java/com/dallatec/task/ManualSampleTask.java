/*
 * Runs an open-ended manual recording. Its elapsed time counts up once per second to a configured
 * maximum, and then callBackEnd is raised. Stopping closes the stream and writes the final length
 * into the temp file header without parsing or deleting anything, so the raw recording is kept as
 * is.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.taltarex.backentity.ConfigBean;

public class ManualSampleTask extends BaseSampleTask
{
    /**
     * Bound to the constructing thread's Looper; each message 10 runs one tick.
     */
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

    public ManualSampleTask(Context context, ConfigBean configBean, PatientInfoBean patientInfoBeanTemp, EcgDataInfoBean ecgDataInfoBeanTemp)
    {
        //根据采样配置设置最大采样的时间长度，单位：秒
        super(context, configBean, patientInfoBeanTemp, ecgDataInfoBeanTemp, configBean.getSampleSettingBean().getManualSampleTimeMode().getValue());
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
        stop();

        handler.removeCallbacksAndMessages(null);

        closeEcgDataFileOutputStream();

        // 最后不进行数据处理，保存原始数据
        modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);

        return true;
    }

    @Override
    public void updateProgress()
    {
        // Only the elapsed time is shown, for example "0", then "1" one second later, in the form
        // secondToString produces.
        String str = String.format("%s", secondToString(sampleTimeProgress));
        callBackCommon.callBackProgress(str);

        // Unlike the other tasks, this ends on the counter alone and ignores sampleDataStateIng.
        // With a 30-second maximum, the tick that shows 30 calls callBackEnd.
        if (sampleTimeProgress < sampleMaxTime)
        {
            sampleTimeProgress++;

            handler.sendEmptyMessageDelayed(10, 1000);
        } else
        {
            handler.removeCallbacksAndMessages(null);

            callBackCommon.callBackEnd(null);
        }
    }

    @Override
    public void sampleDataTaskFinish()
    {

    }

}
