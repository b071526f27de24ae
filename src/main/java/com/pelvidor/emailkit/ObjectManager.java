/*
 * Holds the two process-wide objects of emailkit behind class-level locks. One is a cached thread
 * pool made on first use. The other is a main-thread Handler that initialize sets from the
 * context, or that getHandler otherwise makes on first use from the main looper.
 */
package com.pelvidor.emailkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The pool that talks to the mail server and the handler that brings results back. */
final class ObjectManager {

    private static ExecutorService multiThreadService;
    private static Handler handler;

    private ObjectManager() {
    }

    static synchronized void initialize(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    static synchronized ExecutorService getMultiThreadService() {
        if (multiThreadService == null) {
            multiThreadService = Executors.newCachedThreadPool();
        }
        return multiThreadService;
    }

    static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
