/*
 * Contract for finding USB printers and preparing a chosen one for use.
 */
package com.welsanex.printer.interfaces

import com.welsanex.printer.data.Printer

interface IUsbPrinterController {
    fun scanPrinter(callback: IUsbPrinterScanCallback)
    fun usePrinter(printer: Printer, callback: IUsbPrinterCallback)
}
