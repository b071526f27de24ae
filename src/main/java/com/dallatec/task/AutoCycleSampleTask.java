/*
 * Runs a repeated ECG capture. Each cycle starts base-class sampling and ticks a once-per-second
 * progress display through the handler. When the base flag sampleDataStateIng goes false, the
 * finished file is closed and saved on a worker thread. After each save the cycle counter is
 * compared with the limit derived from the config: either the next cycle is posted on the handler
 * after the configured interval, or the task reports completion. stopSampleTask nulls the handler,
 * and that is what keeps any later cycle from being scheduled.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.PrintManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.manager.SettingManager;

/**
 * 周期采集任务
 */
public class AutoCycleSampleTask extends BaseSampleTask {

    /**
     * Counts finished cycles and is compared with cycleSampleTimesMax after each save.
     */
    private int cycleSampleTimes = 0; // 当前已采集次数
    private int cycleSampleTimesMax = 0; // 最大采集次数
    /**
     * Gap between cycles in minutes, since the delay below is multiplied by 60 * 1000 ms.
     */
    private int cycleSampleInterval = 0;

    public AutoCycleSampleTask(Context context, ConfigBean configBeanTemp, PatientInfoBean patientInfoBean, EcgDataInfoBean ecgDataInfoBeanTemp) {
        super(context, configBeanTemp, patientInfoBean, ecgDataInfoBeanTemp, 10);
        cycleSampleInterval = configBeanTemp.getSampleSettingBean().getCycleSampleInterval();

        // Integer division of total time by interval, both taken from the sample settings: 60 and
        // 15 give 4 cycles, and 65 and 15 also give 4 because the remainder is dropped. The
        // interval must be non-zero here, or the division throws.
        cycleSampleTimesMax  = configBeanTemp.getSampleSettingBean().getCycleSampleTime() / cycleSampleInterval;

    }

    @Override
    public void initSampleTask() {
    }

    @Override
    public void startSampleTask() {
        callBackCommon.callBackBegin(null);
        startBeginCycle();
    }

    @Override
    public boolean stopSampleTask(boolean isConfirm) {
        stop();
        handler.removeMessages(10); // 移除进度更新消息
        // Clears every queued tick and any posted next-cycle runnable, so nothing restarts
        // sampling after the stop.
        handler.removeCallbacksAndMessages(null);
        // With the handler null, dowtihTask neither schedules another cycle nor posts the final
        // progress text.
        handler = null;
        // Returns true in every branch. The file is deleted and the manual print cancelled only
        // when a capture is in progress and the stop is confirmed.
        if (!sampleDataStateIng) { // 如果采集任务完成，则停止采集不能做任何操作
            return true;
        } else if (isConfirm) { // 确定停止采集
            deleteEcgDataFile(ecgDataFilePathTemp);
            PrintManager.getInstance().printManualCancel(MainEcgManager.getInstance().getConfigBeanTemp(),null,null);
        }
        return true;
    }

    // 更新进度
    @Override
    public void updateProgress() {
        String strTips = String.format("%d s/%d s", sampleTimeProgress, sampleMaxTime);
        callBackCommon.callBackProgress(strTips);

        // Once the base flag is cleared, ticking stops and the file is finalised. Otherwise the
        // counter rises to at most sampleMaxTime and the next tick is queued one second later.
        if (!sampleDataStateIng) { // 如果采集数据结束
            handler.removeMessages(10); // 移除进度更新消息
            handler.removeCallbacksAndMessages(null);
            sampleDataTaskFinish();
        } else {
            if (sampleTimeProgress < sampleMaxTime) {
                sampleTimeProgress++; // 采集时间递增
            }
            handler.sendEmptyMessageDelayed(10, 1000);
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                updateProgress();
            }
        }
    };

    /**
     * 单次采集完成
     */
    @Override
    public void sampleDataTaskFinish() {
        // Finalising sleeps and writes files, so it is moved off the handler's thread.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                dowtihTask();
            }
        });

    }

    public void dowtihTask(){
        try {
            Thread.sleep(500); // 延时一段时间
            closeEcgDataFileOutputStream(); // 关闭文件流
            // The header is rewritten with the real sample count only after the stream is closed.
            modifyHeaderDataSampleSize(ecgDataFilePathTemp, sampleDataLenTotal); // 修改心电数据头文件内容
            // 单次采集完成
            sampleFinish(ecgDataFilePathTemp, sampleDataLenTotal); // 处理采集结果
            cycleSampleTimes++; // 当前已采集次数加一

            // Clears the path so that a later confirmed stop does not pass the saved file to
            // deleteEcgDataFile.
            ecgDataFilePathTemp = null; // 清空当前心电文件

            if (cycleSampleTimes < cycleSampleTimesMax) { // 如果采集次数不满足最大采集次数，继续采集
                if(handler != null) {
                    // The handler was built with the default constructor on the task's
                    // constructing thread, so the next cycle starts there rather than on this
                    // worker. With an interval of 5 the delay is 300000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startBeginCycle();
                        }
                    }, cycleSampleInterval * 60 * 1000L);
                }
            } else {
                String strTipsString = context.getString(R.string.main_text_cycle_sample_finish);
                ifCycleTask = false;
                if(handler != null) {
                    callBackCommon.callBackProgress(strTipsString);
                }
                KLog.d(String.format("%s,次数:%d,最大次数:%d", strTipsString, cycleSampleTimes, cycleSampleTimesMax));
                boolean ifAutoUpload = configBean.getEcgSettingBean().isAutoUpload();
                boolean ifNetDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode(); // 是否为网络诊断模式
                boolean ifUpload = false; // 标记是否上传文件
                if (ifAutoUpload && ifNetDiagnosisMode) { // 如果自动上传开启,并且设置为网络上传模式，上传数据
                    ifUpload = true;
                }
                configBean.getRecordSettingBean().getPrintDeviceType();
                boolean printIng = PrintManager.getInstance().isPrintIng(); // 标记是否正在打印

                // The end callback fires here only when no upload is due and no print is running;
                // in the other cases this method does not call it.
                if (!ifUpload && !printIng) { // 不上传文件判断结束条件
                    Thread.sleep(1000);
                    callBackCommon.callBackEnd(null);
                }
            }
        } catch (InterruptedException e) {
            // An interrupted sleep skips every later step of this method, including scheduling the
            // next cycle.
            KLog.e(Log.getStackTraceString(e));
        }
    }

    // 开始采集周期任务
    public void startBeginCycle(){
        // Counters are reset per cycle so that progress and the saved sample count start from zero
        // for each new file.
        sampleTimeProgress = 0;
        sampleDataLen = 0;
        sampleDataLenTotal = 0;

        Const.start_acquisition_flag = true;

        start(); // 开始采集
        // The first call shows 0 s and starts the one-second tick loop.
        updateProgress();
    }
}
