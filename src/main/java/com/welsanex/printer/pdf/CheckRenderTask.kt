/*
 * Checks whether the renderer is ready and starts page conversion if it is. If not, a first check
 * installs the render, while a later check only sets pdfLibError. Any other exception is posted to
 * the main handler for reporting.
 */
package com.welsanex.printer.pdf

import com.welsanex.printer.utils.HandlerUtil

class CheckRenderTask(
        internal val renderer:DocumentRenderer,
        private val firstCheck: Boolean
) :Runnable {
    override fun run() {
        try {
            // A failing check counts as "not ready" so the render gets installed
            val ready = try {
                renderer.checkRender()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            if (!ready) {
                if (!renderer.pdfLibError) {
                    // Later failures never reinstall, so installRender runs only from first
                    // checks.
                    if (!firstCheck) renderer.pdfLibError = true else renderer.installRender()
                } else {
                    if (!firstCheck) return
                    else renderer.installRender()
                }
                return
            }
            renderer.startConvertPages()
        } catch (e: Exception) {
            HandlerUtil.mainHandler.post(ReportCheckErrorTask(e,this))
        }
    }

}
