/*
 * Runs triggered sampling in repeated cycles, posting a detecting text each second and a sampling
 * text after each file is finished. startBeginCycle resets the counters, calls start() and makes
 * the first updateProgress call; the handler then brings updateProgress back every second while
 * sampleDataStateIng is true. When that flag is false, the current path is queued and a new cycle
 * is posted 10 seconds ahead. A single-thread worker takes queued paths in dowtihTask, which reads
 * sampleDataTalTotal-free state only through the shared fields ecgDataFilePathTemp and
 * sampleDataLenTotal, so it depends on running before the next cycle resets them.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.util.log.KLog;
import com.main.R;
import com.taltarex.backentity.ConfigBean;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自动触发，类同手动触发
 */
public class AutoTriggerSampleTriggerTask extends BaseSampleTask {
    private ScheduledExecutorService ecgDataTimer = null;
    /**
     * Carries finished paths from the handler thread to the worker; each path is taken once, in
     * queue order.
     */
    private LinkedBlockingQueue<String> ecgDataFilePathQuene = new LinkedBlockingQueue<String>();

    private int cycleSampleTimes = 0;//循环采样次数
    /**
     * Set to Integer.MAX_VALUE and used only in the log line, so no count check ends the cycles.
     */
    private int cycleSampleTimesMax = 0;//循环采样最大次数

    public AutoTriggerSampleTriggerTask(Context context, ConfigBean configBeanParam, PatientInfoBean patientInfoBeanParam, EcgDataInfoBean ecgDataInfoBeanParam) {
        super(context, configBeanParam, patientInfoBeanParam, ecgDataInfoBeanParam, 10);
        cycleSampleTimesMax = Integer.MAX_VALUE;
    }

    @Override
    public void startSampleTask() {
        callBackCommon.callBackBegin(null);
        // Starting the worker first means the first cycle's path has a consumer; the null check in
        // startDowtihTask keeps a repeated start from creating a second worker.
        this.startDowtihTask();
        this.startBeginCycle();
    }

    @Override
    public boolean stopSampleTask(boolean isClickByCancel) {
        // The worker shuts down first, after finishing any path still queued.
        this.stopDowithTask();
        stop();
        // Clearing with null removes both the pending one-second tick and a delayed
        // startBeginCycle, so no cycle restarts after stop.
        handler.removeCallbacksAndMessages(null);
        if (!sampleDataStateIng) {
            return true;
        }
        // Deletes the unfinished file only when cancelled during an active sample; the result is
        // true in all cases.
        if (isClickByCancel) {
            deleteEcgDataFile(ecgDataFilePathTemp);
        }
        return true;
    }

    @Override
    public void initSampleTask() {
    }

    /**
     * Tied to the looper of the constructing thread; only message 10, the one-second tick, is
     * acted on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (10 == what) {
                updateProgress();
            }
        }
    };

    @Override
    public void updateProgress() {
        String sampleState = context.getString(R.string.main_text_triger_sample_detect_ing);
        callBackCommon.callBackProgress(sampleState);
        if (!sampleDataStateIng) {
            handler.removeCallbacksAndMessages(null);
            sampleDataTaskFinish();
        } else {
            // The seconds count stops at sampleMaxTime: if that is 10, sampleTimeProgress climbs 1
            // per tick to 10 and then holds.
            if (sampleTimeProgress < sampleMaxTime) {
                sampleTimeProgress = sampleTimeProgress + 1;
            }
            handler.sendEmptyMessageDelayed(10, 1000);
        }
    }

    @Override
    public void sampleDataTaskFinish() {
        // A null path is not queued, since the queue does not accept null.
        if (ecgDataFilePathTemp != null) {
            ecgDataFilePathQuene.add(ecgDataFilePathTemp);
        }
        // The 10-second wait lets the worker, polling once a second, take the path before
        // startBeginCycle sets sampleDataLenTotal back to 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBeginCycle();
            }
        }, 10000);
    }

    private void startDowtihTask() {
        if (ecgDataTimer == null) {
            ecgDataTimer = new ScheduledThreadPoolExecutor(1);
            // Fixed-rate runs on one thread never overlap: the first after 150 ms, then one each
            // second.
            ecgDataTimer.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    dowtihTask();
                }
            }, 150, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopDowithTask() {
        if (ecgDataTimer != null) {
            try {
                ecgDataTimer.shutdown();
                // Waits for a run in progress to end, then finishes any paths still queued.
                ecgDataTimer.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                while (ecgDataFilePathQuene.size() > 0) {
                    dowtihTask();
                }
            } catch (InterruptedException e) {
                KLog.e(Log.getStackTraceString(e));
            } finally {
                // Runs on every exit, including interruption, and the null lets a later
                // startDowtihTask build a fresh executor.
                ecgDataTimer.shutdownNow();
                ecgDataTimer = null;
            }
        }
    }

    /**
     * 处理数据的任务
     */
    public void dowtihTask() {
        if (ecgDataFilePathQuene.size() <= 0) {
            return;
        }
        try {
            // The base-class output stream is closed before the path is taken and handed to
            // modifyHeaderDataSampleSize and sampleFinish.
            closeEcgDataFileOutputStream();
            // The size check above keeps take() from waiting; the local shadows the field, which
            // is cleared through this afterwards.
            String ecgDataFilePathTemp = ecgDataFilePathQuene.take();
            modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal);
            sampleFinish(ecgDataFilePathTemp, sampleDataLenTotal);
            cycleSampleTimes = cycleSampleTimes + 1;
            this.ecgDataFilePathTemp = null;
            String sampleState = context.getString(R.string.main_text_triger_sample_ing);
            callBackCommon.callBackProgress(sampleState);
            // Example log: after the third finished file it prints the sampling text with count 3
            // and the Integer.MAX_VALUE maximum.
            KLog.d(String.format("%s,次数:%d,最大次数:%d", sampleState, cycleSampleTimes, cycleSampleTimesMax));
        } catch (InterruptedException e) {
            KLog.e(Log.getStackTraceString(e));
        }

    }

    /**
     * 开始某一个阶段的循环任务
     */
    public void startBeginCycle() {
        // Counters are reset before start(), and the immediate updateProgress ends the cycle at
        // once if sampleDataStateIng is false, retrying 10 seconds later.
        sampleTimeProgress = 0;
        sampleDataLen = 0;
        sampleDataLenTotal = 0;
        start();
        updateProgress();
    }
}
