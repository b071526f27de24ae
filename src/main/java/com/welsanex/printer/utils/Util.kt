/*
 * Printer helpers: a blocking USB permission request, a preset Paint and a case-tolerant
 * edit-distance similarity score. checkDevicePermission registers a one-off receiver, sends the
 * system permission request and parks the calling thread on a shared lock until the reply
 * broadcast arrives, then unregisters the receiver. It returns nothing, so callers must query
 * UsbManager.hasPermission afterwards to learn the outcome.
 */
package com.welsanex.printer.utils

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import com.welsanex.printer.PrinterCore
import kotlin.math.max
import kotlin.math.min

internal object Util {
    private const val ACTION_USB_PERMISSION = "PRINTER_USB_PERMISSION"

    /**
     * Monitor shared by the permission receiver and the waiting caller.
     */
    private val lock = Object()

    //--------------------------------------------------------------------------------------------------------------

    @SuppressLint("WrongConstant")
    fun checkDevicePermission(usbManager: UsbManager, usbDevice: UsbDevice) {
        if (!usbManager.hasPermission(usbDevice)) {
            /**
             * usb权限获取广播
             */
            val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
                // Wakes every caller waiting on lock, whatever grant result the intent carries.
                override fun onReceive(context: Context?, intent: Intent?) {
                    synchronized(lock) {
                        lock.notifyAll()
                    }
                }
            }
            PrinterCore.context.registerReceiver(
                broadcastReceiver,
                IntentFilter(ACTION_USB_PERMISSION)
            )
            // The request is sent while holding the lock, so onReceive cannot notify until wait
            // has released it, and the reply cannot slip past before waiting starts.
            synchronized(lock) {
                try {
                    // block until the permission result broadcast arrives
                    usbManager.requestPermission(
                        usbDevice, PendingIntent.getBroadcast(
                            PrinterCore.context, 0, Intent(
                                ACTION_USB_PERMISSION
                            ),
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // From Android M the PendingIntent is made immutable; older
                                // versions pass no flags.
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            } else {
                                0
                            }
                        )
                    )
                    lock.wait()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            try {
                PrinterCore.context.unregisterReceiver(broadcastReceiver)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------

    fun newPaint(): Paint {
        return Paint().apply {
            isAntiAlias = false
            isLinearText = true
            isSubpixelText = true
            isFilterBitmap = true
            isDither = false
        }
    }

    //--------------------------------------------------------------------------------------------------------------

    //计算两个字符串的相似度
    fun getSimilarityRatio(str: String, target: String): Float {
        // The table d holds edit distances: d[i][j] is the number of edits that turn the first i
        // characters of str into the first j of target. The score is (1 - distance / longer
        // length) * 100.
        val strLen = str.length
        val targetLen = target.length
        if (strLen == 0 || targetLen == 0) return 100f
        val d = Array(strLen + 1) { IntArray(targetLen + 1) }
        for (i in 0..strLen) {
            d[i][0] = i
        }
        for (j in 0..targetLen) {
            d[0][j] = j
        }
        for (i in 1..strLen) {
            val ch1: Char = str[i - 1]
            for (j in 1..targetLen) {
                val ch2: Char = target[j - 1]
                // Characters whose codes differ by exactly 32 count as equal, so 'C' and 'c'
                // match.
                val temp = if (ch1.code == ch2.code || ch1.code == ch2.code + 32 || ch1.code + 32 == ch2.code) {
                    0
                } else {
                    1
                }
                d[i][j] = min(min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + temp)
            }
        }
        // Example: "Cat" and "cart" differ by one insertion, so the score is (1 - 1/4) * 100 = 75.
        return (1 - d[strLen][targetLen].toFloat() / max(str.length, target.length)) * 100F
    }

}
