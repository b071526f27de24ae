/*
 * Runs one fixed 60-second ECG capture and reports its progress once per second through a
 * self-reposting handler. startSampleTask reports the start, calls start() and makes the first
 * updateProgress call. Each later call re-posts message 10 one second ahead for as long as
 * sampleDataStateIng stays set. When that flag clears, the tick stops and sampleDataTaskFinish
 * closes the temp file, writes the final sample count into its header, parses it and passes the
 * waveform to sampleFinish.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.utils.ThreadManager;
import com.taltarex.backentity.ConfigBean;

public class EcgEventSampleTask extends BaseSampleTask
{
    /**
     * new Handler() with no Looper argument binds to the Looper of the thread that builds the
     * task, so every delayed updateProgress call runs on that thread.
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

    public EcgEventSampleTask(Context context, ConfigBean configBean, PatientInfoBean patientInfoBeanTemp, EcgDataInfoBean ecgDataInfoBeanTemp)
    {
        //最大采样的时间长度，单位：秒
        super(context, configBean, patientInfoBeanTemp, ecgDataInfoBeanTemp, 60);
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

        // Dropping queued ticks here keeps a pending message from calling updateProgress again
        // after stop().
        handler.removeCallbacksAndMessages(null);

        // Returns true on every path; the temp file is deleted only when sampling is still active
        // and continueTempData is true.
        if (sampleDataStateIng)
        {
            if (continueTempData)
                deleteEcgDataFile(ecgDataFilePathTemp);

            return true;
        }

        return true;
    }

    @Override
    public void updateProgress()
    {
        // The count is shown before it is incremented, so the first call shows "0 s/60 s"; it
        // stops growing at 60 while the tick keeps running.
        String str = String.format("%d s/%d s", sampleTimeProgress, sampleMaxTime);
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
        ThreadManager.execute(new Runnable()
        {

            @Override
            public void run()
            {
                closeEcgDataFileOutputStream();

                // The header is rewritten only after the stream is closed, so the length it
                // records covers every byte written, and parsing then reads that updated length.
                modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);

                EcgDataInfoBean ecgDataInfoBean_ecgEvent = EcgDataManager.parseEcgDataFile(context, ecgDataFilePathTemp, false, 10000, true);

                sampleFinish(ecgDataInfoBean_ecgEvent.getEcgDataArray(), ecgDataFilePathTemp, "", 0);
            }
        });
    }

}
