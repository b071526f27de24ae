/*
 * Idles in 10-second sleeps until normalTerminate clears m_bThreadEnable or an interrupt breaks
 * the loop. m_bRunning shows whether the loop is active.
 */
package com.dallatec.print.thermal;

import android.util.Log;

import com.lib.common.util.log.KLog;

public class MyControlThread extends Thread {
    protected boolean m_bThreadEnable = false;
    protected boolean m_bRunning = false;

    public void start() {
        m_bThreadEnable = true;
        super.start();
    }

    /**
     * Only clears the flag; the loop sees it after the current sleep, up to 10 s later.
     */
    public State normalTerminate() {
        m_bThreadEnable = false;
        return getState();
    }

    public void run() {
        m_bRunning = true;
        while (m_bThreadEnable) {
            try {
                this.sleep(10000);
            } catch (InterruptedException e) {
                final String exceptionStack = Log.getStackTraceString(e);
                KLog.e(exceptionStack);
                break;
            }

        }
        m_bRunning = false;
    }
}
