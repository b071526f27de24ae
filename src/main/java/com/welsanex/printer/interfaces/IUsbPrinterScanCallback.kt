/*
 * Callback that receives the list of printers found by a scan.
 */
package com.welsanex.printer.interfaces

import com.welsanex.printer.data.Printer

interface IUsbPrinterScanCallback {
    fun onScanResult(list: MutableList<Printer>)
}
