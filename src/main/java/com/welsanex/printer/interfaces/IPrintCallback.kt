/*
 * Callback contract for printing: start, page progress, processing, finish, or error.
 */
package com.welsanex.printer.interfaces

interface IPrintCallback {
    fun onStart()
    fun onProgress(index: Int)
    fun onProcessing()
    fun onFinish()
    fun onError(errorCode: Int, errorMsg: String)
}
