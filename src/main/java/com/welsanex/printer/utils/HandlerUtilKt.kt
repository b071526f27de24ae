/*
 * Inline helpers that post a block to the main thread or to the shared "Printer" background
 * thread.
 */
@file:JvmName("HandlerUtilKt")

package com.welsanex.printer.utils

/**
 * 在主线程或工作线程中执行代码块
 */
inline fun postMain(crossinline block: () -> Unit) {
    HandlerUtil.mainHandler.post { block() }
}

inline fun postSecond(crossinline block: () -> Unit) {
    HandlerUtil.secondHandler.post { block() }
}
