/*
 * Runs the drawing stage of thermal ECG printing on its own thread. Tasks queued by addTask are
 * taken one at a time, their bitmaps are drawn, and each task goes to a Send2PrinterThread that
 * sends drawn data while drawing continues. The thread waits for the sender to finish a task
 * before taking another. When the queue is empty, it clears PrintManager's printing flag and runs
 * the completion notifications and printer checks. cancleOne and stopThread act from other threads
 * through shared flags and queues.
 */
package com.dallatec.print.thermal;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.dallatec.manager.PrintManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ObserverManager;
import com.main.utils.Const;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DrawEcgThread extends Thread {
    private static final String TAG = "DrawEcgThread";
    private Send2PrinterThread mSend2PrinterThread;
    private boolean keepRunning;
    private PrintTask mTaskNow = null;//当前任务
    private PrintCallback printCallback;
    private int flagIndex = 0;
    /**
     * Unbounded, so offer in addTask does not block.
     */
    private LinkedBlockingQueue<PrintTask> mDrawTasksQueue = new LinkedBlockingQueue<>();

    public DrawEcgThread(Send2PrinterThread thread) {
        mSend2PrinterThread = thread;
    }

    public boolean addTask(PrintTask task) {
        return mDrawTasksQueue.offer(task);
    }

    public PrintTask getTaskNow() {
        return mTaskNow;
    }

    public PrintCallback getPrintCallback() {
        return printCallback;
    }

    public void setPrintCallback(PrintCallback printCallback) {
        this.printCallback = printCallback;
    }

    @Override
    public void start() {
        keepRunning = true;
        super.start();
    }

    public void stopThread() {
        keepRunning = false;
    }

    /**
     * Clears the pending queue first so no new task is picked up. It then cancels the current
     * task, ending its drawing loop, and drops data already queued for the printer thread.
     */
    public void cancleOne() {
        mDrawTasksQueue.clear();
        if (mTaskNow != null) {
            mTaskNow.cancleMe();
        }
        mSend2PrinterThread.getSendDataQuene().clear();
    }

    public void run() {
        int drawNum = 0;

        while (keepRunning) {
            try {
                // The 10 ms timeout returns null when idle, so keepRunning is rechecked often and
                // stopThread takes effect after the current task.
                mTaskNow = mDrawTasksQueue.poll(10, TimeUnit.MILLISECONDS);
            } catch (Exception exception) {
                KLog.e(Log.getStackTraceString(exception));
            }

            if (mTaskNow == null) {
                //拿出的为空
                continue;
            }
            PrintManager.getInstance().setPrintIng(true);
            KLog.d(TAG, String.format("画图任务:%s", mTaskNow.getPrintTemplate().getClass().getName()));
            //开始画图
            drawNum = 0;
            long startTime = SystemClock.elapsedRealtimeNanos();
            boolean isPushed = false;
            while (!mTaskNow.isCancle()) {
                if (!mTaskNow.isEmpty()) {
                    drawNum = mTaskNow.drawBitmap();
                } else {
                    drawNum = 0;
                }

                long endTime = SystemClock.elapsedRealtimeNanos();
                // Nanoseconds to milliseconds; 2,500,000 ns gives 2.5.
                final float usedTime = (float) (endTime - startTime) / 1000000;
                if (drawNum > 0) {
                    KLog.d(TAG, String.format("缓存图长度: %d 总长度：%d,画图时间: %f drawNum=%d,task quene size=%d", mTaskNow.getDrawDataNum(), mTaskNow.getTotalDataNum(), usedTime, drawNum, mDrawTasksQueue.size()));
                }
                startTime = endTime;
                // The task is handed over once, after its first drawing step, so sending overlaps
                // the remaining drawing.
                if (!isPushed) {
                    mSend2PrinterThread.addTask(mTaskNow);
                    isPushed = true;
                }
                if (mTaskNow.IsDrawFinished() || mTaskNow.isEmpty()) {
                    break;
                }
            }

            // Polls every 1 ms until the sender marks the task done, so the next task is never
            // drawn while this one is still being sent.
            while (!mTaskNow.beSendTerminate()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException exception) {
                    KLog.e(Log.getStackTraceString(exception));
                }
            }
            //发送到打印机后，通知返回 可打印
            ConfigBean configBean = mTaskNow.getConfigBean();
            EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = configBean.getEcgSettingBean().getLeadWorkModeType();
            // Completion handling runs only when no task is waiting; otherwise the next task is
            // taken at once.
            if (mDrawTasksQueue.isEmpty()) {
                //任务没有剩余的就结束了
                if (mTaskNow.isLast()) {

                    flagIndex = 0;
                    KLog.d(TAG, "画图任务终止");
                    PrintManager.getInstance().setPrintIng(false);
                    SettingManager.getInstance().playPrintFinish();
                    if (printCallback != null) {
                        KLog.d(TAG, "打印完成");
                        Const.i_count = 0;
                        KLog.d("printMacureValueResult", "checkThermalPrint");
                        PrintManager.getInstance().checkThermalPrint(printCallback);
                    }
                } else {
                    boolean isNotifyOrg = true;
                    // The report settings list is indexed by enum ordinal, so its order must match
                    // ReportSetting. Either branch notifies the preview page about 600 ms later.
                    // The sleep runs on an AsyncTask pool thread, not this one.
                    if (!configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.AVERAGE_TEMPLATE.ordinal()).isValue() && printCallback != null) {
                        AsyncTask.execute(() -> {
                            try {
                                sleep(600);
                                ObserverManager.getInstance().notify("notify_print_preview_page_print_completed", null, printCallback);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        isNotifyOrg = false;
                    }
                    if (!isNotifyOrg) {
                        AsyncTask.execute(() -> {
                            try {
                                sleep(600);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            KLog.d(TAG, " 打印完成2");
                            ObserverManager.getInstance().notify("notify_print_preview_page_print_completed", null, printCallback);
                        });
                    }
                    PrintManager.getInstance().setPrintIng(false);
                    //快速模式且非12导扩展模式时不检查
                    if (!(SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean().getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_FAST && leadWorkModeType != EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12)) {
                        PrintManager.getInstance().checkThermalPrint(printCallback);
                    }
                }
            }
        }
    }
}
