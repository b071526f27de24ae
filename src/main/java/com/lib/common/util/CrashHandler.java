/*
 * init keeps the application context and listener, saves the previous default handler and installs
 * this instance as the default for every thread. With a listener, an uncaught exception becomes a
 * text report from collectInfo that is logged and passed to setException. getToastStringId and
 * showExceptionDialog are not called in this class.
 */
package com.lib.common.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.lib.common.util.log.KLog;

/**
 * Catches the exceptions no thread caught: the stack trace with the device's data goes to the
 * listener (which saves it and closes the app); without a listener the system's handler takes it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** The page that handles a crash. */
    public interface CrashHandlerListener {
        int getToastStringId();

        void showExceptionDialog(View.OnClickListener onPositiveOnClickListener, View.OnClickListener onNegativeOnClickListener);

        void setException(boolean showToast, String msg);
    }

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private CrashHandlerListener mListener;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context, CrashHandlerListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
        // Only the first init saves a handler; on a later init the default is already this
        // instance, and saving it would make the fallback call itself forever.
        if (mDefaultHandler == null) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // With no listener and no saved handler, the exception is dropped and the thread simply
        // ends.
        if (mListener == null) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
            return;
        }
        String msg = collectInfo(thread, ex);
        KLog.e("CrashHandler", msg);
        // Once a listener is set, the saved handler is never called, so ending the process is left
        // to the listener.
        mListener.setException(true, msg);
    }

    private String collectInfo(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // The time is raw epoch milliseconds, and package stays empty if init was never called.
        sb.append("time=").append(System.currentTimeMillis()).append('\n');
        sb.append("package=").append(mContext == null ? "" : mContext.getPackageName()).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n');
        sb.append(Log.getStackTraceString(ex));
        return sb.toString();
    }
}
