/*
 * Captures a fixed 20-second Frank recording, driven by a handler tick that calls updateProgress
 * every second. The tick continues while sampleDataStateIng is set. Once that flag clears, the
 * temp file is closed, its header length is patched with sampleDataLenTotal, and the parsed
 * samples go to sampleFinish with that file path. Stopping early cancels the tick and may delete
 * the temp file.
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

public class FrankSampleTask extends BaseSampleTask
{
    /**
     * Bound to the Looper of the constructing thread; message 10 is the only one it acts on.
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

    public FrankSampleTask(Context context, ConfigBean configBean, PatientInfoBean patientInfoBeanTemp, EcgDataInfoBean ecgDataInfoBeanTemp)
    {
        // Twenty seconds is the maximum the progress counter may reach.
        super(context, configBean, patientInfoBeanTemp, ecgDataInfoBeanTemp, 20);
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

        // Both branches return true; the only difference is whether the temp file is removed when
        // continueTempData is true.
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
        String str = String.format("%d s/%d s", sampleTimeProgress, sampleMaxTime);
        callBackCommon.callBackProgress(str);

        if (sampleDataStateIng)
        {
            // With a 20-second maximum the display reads "0 s/20 s", "1 s/20 s" … and holds at "20
            // s/20 s" until sampling ends.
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

                // Closing first and patching second means the header length matches the flushed
                // file before parseEcgDataFile reads it.
                modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);

                EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, ecgDataFilePathTemp, false, 10000, true);

                sampleFinish(ecgDataInfoBean.getEcgDataArray(), ecgDataFilePathTemp, "", 0);
            }
        });
    }

}
