/*
 * Runs the printer side of thermal printing on its own thread, taking PrintTasks from a queue one
 * at a time. When idle for a second it queries the printer, publishes availability and status, and
 * stops a printer still running with nothing printing. A live task is run in order: wait for 200
 * drawn points, feed paper backward then forward, convert the task's bitmap columns into printer
 * data on sendDataQuene, wait for that queue and the printer buffer to drain, feed blank paper,
 * then send stop. Empty and cancelled tasks only clear the send queue. Every path ends with
 * SetBeSendTerminate, which the task owner can poll.
 */
package com.dallatec.print.thermal;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.dallatec.entity.PrintStateReplyBean;
import com.dallatec.manager.PrintManager;
import com.dallatec.wave.thermal.BaseThermalPrintTemplate;
import com.dallatec.wave.thermal.CommonTemplateResult;
import com.dallatec.wave.thermal.HighDrugTestTemplateLastResult;
import com.dallatec.wave.thermal.HighFrankTemplateResult;
import com.dallatec.wave.thermal.HighHRVTemplateResult;
import com.dallatec.wave.thermal.HighMacureValueTemplateResult;
import com.dallatec.wave.thermal.HighRRTemplateResult;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ObserverManager;
import com.main.utils.Const;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Send2PrinterThread extends MyControlThread {
    private static final String TAG = "Send2PrinterThread";
    //打印任务队列
    private LinkedBlockingQueue<PrintTask> mTaskQueue = new LinkedBlockingQueue<>();
    public static final short PRINT_BUFFER_LENGTH = 160;
    //需要发送给下位机的列数据
    private LinkedBlockingQueue<byte[]> sendDataQuene = new LinkedBlockingQueue<>();
    private byte[] testImageArray = null;
    private int testImageIndex = 0;
    private boolean testImageFinish = false;

    /**
     * Written only by the idle branch of the run loop, so it reflects the last query made while no
     * task was waiting.
     */
    private boolean DEVICE_AVAILABLE = false;
    /**
     * Null tasks are ignored and the result is always true.
     */
    public boolean addTask(PrintTask printTask) {
        if (printTask != null) {
            mTaskQueue.offer(printTask);
        }
        return true;
    }

    public boolean taskIsEmpty() {
        return mTaskQueue.isEmpty();
    }

    public boolean deviceAvailable() {
        return DEVICE_AVAILABLE;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void run() {
        m_bRunning = true;

        PrintTask printTask = null;
        byte[] printData = null;
        long delayMs = 0L;

        resetTestArray();

        while (m_bThreadEnable) {
            //从任务队列取打印任务
            try {
                // The one-second timeout makes the idle status query below run roughly once per
                // second while no task is waiting.
                printTask = mTaskQueue.poll(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                KLog.e(Log.getStackTraceString(e));
                printTask = null;
            }

            if (printTask == null) {
                PrintStateReplyBean printState = ThermalPrintUtil.sendQueryState();
                if (Const.SUPPORT_THERMAL_PRINT) {

                    if (printState != null) {
                        DEVICE_AVAILABLE = true;
                        ObserverManager.getInstance().notifyAsync("notify_app_statusbar_battery_print", null, printState);

                        // Stops a printer that reports running when PrintManager is not printing
                        // and no trailing feed has set Const.isPrintCancel.
                        if (!PrintManager.getInstance().isPrintIng() &&
                        		printState.isRunState() &&
                        		!Const.isPrintCancel) {
                            ThermalPrintUtil.sendStop();
                        }

                    } else {
                        DEVICE_AVAILABLE = false;
                        ObserverManager.getInstance().notifyAsync("notify_app_statusbar_battery_print", null, null);
                    }
                }


                continue;
            }

            // An empty task carries no data and only flushes pending column data and marks itself
            // terminated.
            if (printTask.isEmpty()) {
                sendDataQuene.clear();
                printTask.SetBeSendTerminate();
                KLog.d(null, "打印机停止");
                resetTestArray();
                continue;
            }

            if (printTask.isCancle()) {
                sendDataQuene.clear();
                printTask.SetBeSendTerminate();
                continue;
            }

            // 等待已填充的数据达到200再开始发送
            while (printTask.getAviableNum() < 200) {
                try {
                    Thread.sleep(10);

                    KLog.d(TAG, String.format("printTask.getAviableNum()=%d", printTask.getAviableNum()));
                    if (printTask.isCancle()) {
                        break;
                    }
                } catch (Exception e) {
                    KLog.e(TAG, Log.getStackTraceString(e));
                }
            }

            // Cancel is checked again because the wait above may have broken out on cancellation.
            if (printTask.isCancle()) {
                sendDataQuene.clear();
                printTask.SetBeSendTerminate();
                continue;
            }

            // Result templates always print at index 4, 25 mm/s; other templates use the task's
            // own speed index.
            byte speedByte = 4;

            if (printTask.getTemplateType() == CommonTemplateResult.class
                    || printTask.getTemplateType() == HighFrankTemplateResult.class
                    || printTask.getTemplateType() == HighHRVTemplateResult.class
                    || printTask.getTemplateType() == HighRRTemplateResult.class
                    || printTask.getTemplateType() == HighMacureValueTemplateResult.class
                    || printTask.getTemplateType() == HighDrugTestTemplateLastResult.class
            ) {

                Const.speed_byte = 4;
            } else {
                speedByte = (byte) printTask.getnSpeedPager();
                Const.speed_byte = (byte) printTask.getnSpeedPager();
            }

            // 先反向走纸，等待一段时间后再切换为正向开始打印
            PrintStateReplyBean printReply = ThermalPrintUtil.sendStart((byte) 1, speedByte);
            // The direction flag changes only when thermal printing is supported and the printer
            // replied.
            if (Const.SUPPORT_THERMAL_PRINT && printReply != null)
                Const.isNegativeDirection = true;

            try {
                // The backward feed lasts 10000 / speed ms: 25 mm/s gives 400 ms, slept at once; 5
                // mm/s gives 2000 ms, split into 1500 ms, a state query, then 500 ms.
                delayMs = (long) (10000 / printTask.getSpeedValue(speedByte));
                if (delayMs < 2000) {
                    Thread.currentThread().sleep(delayMs);
                } else {
                    Thread.currentThread().sleep(1500);

                    byte[] cmdSettingData = ThermalPrintUtil.getStateQueryData();   //获取打印机状态指令

                    JniSample.getInstance().PrinterSerialCMD(cmdSettingData, cmdSettingData.length);//写入打印机状态指令

                    Thread.currentThread().sleep(delayMs - 1500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Switches the same speed to forward feed once the backward feed delay has passed.
            printReply = ThermalPrintUtil.sendStart((byte) 0, speedByte);
            if (Const.SUPPORT_THERMAL_PRINT && printReply != null)
                Const.isNegativeDirection = false;

            // Runs until the task is cancelled or everything drawn has been sent after the end of
            // data; a null BitData jumps straight to this loop's condition and retries.
            do {
                try {

                    SystemClock.elapsedRealtimeNanos();

                    BaseThermalPrintTemplate.BitData bitData = printTask.getBitData2();

                    SystemClock.elapsedRealtimeNanos();

                    if (bitData == null) {
                        continue;
                    }

                    SystemClock.elapsedRealtimeNanos();

                    // Converts the column bitmap and its read count into bytes for the printer,
                    // after which processIndex advances the task's indices.
                    printData = ThermalPrintUtil.getPrintData(bitData.getData(), bitData.getnRead());

                    printTask.processIndex(printTask, bitData, PrintTask.readIndColume);

                    // Queued here for whatever consumes getSendDataQuene; this thread only
                    // produces into it.
                    sendDataQuene.offer(printData);

                } catch (Exception e) {
                    KLog.e(TAG, Log.getStackTraceString(e));
                }

            } while (!printTask.isCancle() && !printTask.isSendFinished());

            //检查缓冲区
            if (!printTask.isCancle()) {
                // After a normal finish, waits until sendDataQuene is empty and then until the
                // printer reports an empty buffer; no reply or an exception also ends the wait.
                PrintStateReplyBean replyBean = null;
                while (true) {
                    try {
                        do {
                            Thread.sleep(5);
                        } while (sendDataQuene.size() != 0);

                        replyBean = ThermalPrintUtil.sendQueryState();
                        if (replyBean != null) {
                            if (replyBean.getPrintBufferLength() <= 0)
                                break;
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        KLog.e(TAG, Log.getStackTraceString(e));
                        break;
                    }
                }
            }

            // 打印结束后走一段空白纸再发送停止
            KLog.d("热敏打印", "Send2PrinterThread停止打空白纸：");
            // Set while the blank paper feeds and cleared just before stop, so the idle-state stop
            // check stays off in that window.
            Const.isPrintCancel = true;

            try {

                // Blank feed time is 23000 / speed at 50 mm/s (460 ms) and 18000 / speed
                // otherwise, e.g. 720 ms at 25 mm/s or 2880 ms at 6.25 mm/s, which is split into
                // 1800 ms, a state query, then 1080 ms.
                if (50 == printTask.getSpeedValue(speedByte))
                    delayMs = (long) (23000 / printTask.getSpeedValue(speedByte));
                else
                    delayMs = (long) (18000 / printTask.getSpeedValue(speedByte));

                KLog.d("热敏打印", "延迟时间1：" + delayMs);
                if (delayMs < 2000) {
                    Thread.currentThread().sleep(delayMs);
                } else {
                    Thread.currentThread().sleep(1800);

                    byte[] cmdSettingData = ThermalPrintUtil.getStateQueryData();   //获取打印机状态指令

                    JniSample.getInstance().PrinterSerialCMD(cmdSettingData, cmdSettingData.length);//写入打印机状态指令

                    Thread.currentThread().sleep(delayMs - 1800);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            byte[] cmdDataStop = ThermalPrintUtil.getCmdSettingDataStop();//停止指令
            Const.isPrintCancel = false;
            // A null reply to stop leads to a second stop send, whose result is not checked.
            if (JniSample.getInstance().PrinterSerialCMD(cmdDataStop, cmdDataStop.length) == null) {
                KLog.d("热敏打印", "发送第二次停止：");
                JniSample.getInstance().PrinterSerialCMD(cmdDataStop, cmdDataStop.length);
            }

            // Cleared after stop so no column data from this task reaches the next one.
            sendDataQuene.clear();

            printTask.SetBeSendTerminate();

            KLog.d(null, "打印机停止");
            
            resetTestArray();
        }

    }
    
    private void resetTestArray(){
    }

    public LinkedBlockingQueue<byte[]> getSendDataQuene() {
        return sendDataQuene;
    }

    /**
     * The run loop reads the field on each use, so a replacement queue takes effect from its next
     * access.
     */
    public void setSendDataQuene(LinkedBlockingQueue<byte[]> sendDataQuene) {
        this.sendDataQuene = sendDataQuene;
    }

}
