/*
 * Callback contract for preparing a USB printer: started, ready, or failed with code and message.
 */
package com.welsanex.printer.interfaces

import com.welsanex.printer.data.Printer

interface IUsbPrinterCallback {
    fun onStartPrepare(printer: Printer)
    fun onPrinterReady(printer: Printer)
    fun onError(printer: Printer, errorCode: Int, errorMsg: String)
}
