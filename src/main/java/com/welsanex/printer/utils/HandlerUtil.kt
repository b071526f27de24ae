/*
 * Holds a lazily built main-thread Handler and a lazily started background "Printer" thread
 * Handler; createThreadHandler starts a new HandlerThread on every call.
 */
package com.welsanex.printer.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * handler工具类
 */
object HandlerUtil {

    val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    val secondHandler by lazy { createThreadHandler("Printer") }

    fun createThreadHandler(name: String): Handler {
        val thread = HandlerThread(name)
        thread.start()
        return Handler(thread.looper)
    }
}
