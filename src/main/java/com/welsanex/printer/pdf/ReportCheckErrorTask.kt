/*
 * Passes a check exception to the renderer callback, if set, as error -5 with its stack trace.
 */
package com.welsanex.printer.pdf

import android.util.Log

class ReportCheckErrorTask(
        private val e:Exception,
        private val task:CheckRenderTask):Runnable {
    override fun run() {
        task.renderer.callback?.onError(-5, Log.getStackTraceString(e))
    }

}
