package com.dallatec.print.thermal;

import android.util.Log;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.dallatec.manager.PrintManager;
import com.lib.common.util.log.KLog;

import java.util.concurrent.TimeUnit;

/**
 * Sender of the print frames: takes the frames Send2PrinterThread queues (getSendDataQuene), in
 * order, writes each to the printer on the serial port and waits while the printer's buffer is
 * full (ThermalPrintUtil.sendEcgData).
 */
public class SmartEcgDataSendThread extends Thread {
    private volatile boolean keepRunning;

    public void startThread() {
        // Set before start() so the loop in run does not end on its first check.
        keepRunning = true;
        start();
    }

    public void stopThread() {
        keepRunning = false;
    }

    @Override
    public void run() {
        while (keepRunning) {
            try {
                // Fetched on every pass, so a sender thread that is set or replaced later is
                // picked up. Without one, the loop waits 100 ms.
                Send2PrinterThread send2PrinterThread = PrintManager.getInstance().getSend2PrinterThread();
                if (send2PrinterThread == null) {
                    Thread.sleep(100);
                    continue;
                }
                // The timeout ends each wait after 100 ms, so stopThread takes effect even while
                // no frames come.
                byte[] frame = send2PrinterThread.getSendDataQuene().poll(100, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    continue;
                }
                JniSample.getInstance().PrinterSerialCMD(frame, frame.length);
                ThermalPrintUtil.sendEcgData(frame);
            } catch (InterruptedException e) {
                KLog.e(Log.getStackTraceString(e));
                // An interrupt ends the thread whatever keepRunning says.
                break;
            }
        }
    }
}
