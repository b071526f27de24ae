/*
 * Process-wide holder of a Context and of one shared USB printer controller, document renderer and
 * print helper, each created lazily on first request. init must run before context is read,
 * because reading an unset lateinit field throws.
 */
package com.welsanex.printer

import android.annotation.SuppressLint
import android.content.Context
import com.welsanex.printer.helper.PrinterHelper
import com.welsanex.printer.interfaces.IUsbPrinterController
import com.welsanex.printer.pdf.DocumentRenderer
import com.welsanex.printer.usb.UsbPrinterController

@SuppressLint("StaticFieldLeak")
object PrinterCore {
    private lateinit var mContext: Context

    private val mUsbPrinterController: UsbPrinterController by lazy {
        UsbPrinterController()
    }

    private val mDocumentRenderer: DocumentRenderer by lazy {
        DocumentRenderer()
    }

    private val mPrintHelper: PrinterHelper by lazy {
        PrinterHelper()
    }

    fun init(context: Context) {
        mContext = context
    }

    val context: Context
        get() = mContext

    /**
     * Returned as the interface type, so callers see only the members IUsbPrinterController
     * declares.
     */
    fun getUsbPrinterController(): IUsbPrinterController {
        return mUsbPrinterController
    }

    fun getDocumentRenderer(): DocumentRenderer {
        return mDocumentRenderer
    }

    fun getPrintHelper(): PrinterHelper {
        return mPrintHelper
    }
}
