/*
 * Renders document pages to raster data, pipes the raster through a native driver process, and
 * forwards the driver's output to a USB printer stream. print() rejects empty or overlapping jobs,
 * then runs the whole job on the second handler's thread. A DataReadThread copies the driver's
 * standard output into the socket while the job thread writes a raster file header and then each
 * page into the driver's standard input. Progress, processing, finish and error callbacks are
 * posted to the main handler, and exactly one of onFinish or onError ends a job that passed the
 * initial checks.
 */
package com.welsanex.printer.helper

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.util.Log
import com.torrofen.drv.DrvRuntime
import com.welsanex.printer.PrinterCore
import com.welsanex.printer.cups.RasterFile
import com.welsanex.printer.data.PrintObject
import com.welsanex.printer.exception.CustomException
import com.welsanex.printer.interfaces.IPrintCallback
import com.welsanex.printer.picture.DocPicture
import com.welsanex.printer.picture.PCanvas
import com.welsanex.printer.usb.UsbSocket
import com.welsanex.printer.utils.FileUtil
import com.welsanex.printer.utils.HandlerUtil
import java.io.File
import java.io.InputStream
import java.io.OutputStream

class PrinterHelper {
    /**
     * Set on the caller's thread when a job is accepted and cleared on the background thread only
     * after the result callback has been queued, so a second print() on this instance in between
     * gets error -12.
     */
    private var isRunning = false

    /**
     * Both early rejections call onError synchronously with -12 and never call onStart; after
     * onStart, all further callbacks arrive through the main handler.
     */
    fun print(printObject: PrintObject, pages: List<DocPicture>, callback: IPrintCallback) {
        if(pages.isEmpty()) {
            callback.onError(-12, "empty pages")
            return
        }

        if(isRunning) {
            callback.onError(-12, "task is already running")
            return
        }

        isRunning = true
        callback.onStart()
        HandlerUtil.secondHandler.post(object: Runnable{
            override fun run() {
                var resultCode = 0
                var resultMsg = ""
                var sckOutput: OutputStream? = null
                var drvOutput: OutputStream? = null
                var drvInput: InputStream? = null
                try {
                    val printoutMode = printObject.printoutMode.resolution
                    // 获取打印模式中的分辨率
                    var dpi_x: Int
                    var dpi_y: Int
                    // Resolution is either "XxY" or a single number: "600x1200" gives dpi_x 600
                    // and dpi_y 1200, while "300" gives 300 for both; a non-numeric part throws
                    // and ends the job as error -5.
                    if (printoutMode.indexOf('x') > 0) {
                        val dpis = printoutMode.split("x")
                        dpi_x = dpis[0].toInt()
                        dpi_y = dpis[1].toInt()
                    } else {
                        dpi_x = printoutMode.toInt()
                        dpi_y = dpi_x
                    }

                    // Socket输出流，将生成文件发送至打印机
                    sckOutput = UsbSocket(PrinterCore.context, printObject.printer).outputStream

                    // Only the text before the first "|" names the driver, and its second "_"
                    // segment picks the library: a name "a_b|c" gives drvName "a_b" and the file
                    // "libb.so"; a name without "_" throws and becomes error -5.
                    val drvName = printObject.printer.drvName.split("|")[0]
                    val drvKey = drvName.split("_")[1]
                    // 获取.so文件的完整路径
                    val libPath = FileUtil.getFilesDirInt(PrinterCore.context, drvName)
                    val drvSo = File(libPath, "lib" + drvKey + ".so")
                    // 获取ppd文件的完整路径
                    val drvParams = printObject.printer.drvParams
                    val ppdFilePath = FileUtil.getFilesDirExt(PrinterCore.context, drvName)
                    val ppdFile = File(ppdFilePath, "ppd/$drvParams")

                    // Each option object that is present contributes its comma-separated drvParams
                    // as space-separated words, so "a=1,b=2" adds "a=1 b=2 "; null objects or
                    // params add nothing.
                    val optionsBuffer = StringBuilder()

                    printObject.paperSize?.drvParams?.split(",")?.forEach {
                        optionsBuffer.append(it).append(" ")
                    }

                    printObject.paperType?.drvParams?.split(",")?.forEach {
                        optionsBuffer.append(it).append(" ")
                    }

                    printObject.paperSource?.drvParams?.split(",")?.forEach {
                        optionsBuffer.append(it).append(" ")
                    }

                    printObject.printoutMode?.drvParams?.split(",")?.forEach {
                        optionsBuffer.append(it).append(" ")
                    }

                    printObject.printoutOutput?.drvParams?.split(",")?.forEach {
                        optionsBuffer.append(it).append(" ")
                    }

                    printObject.printoutDuplex?.drvParams?.split(",")?.forEach {
                        optionsBuffer.append(it).append(" ")
                    }

                    // 驱动可执行文件的参数
                    val args = arrayOf<String>(
                        /* 驱动可执行文件,程序参数的第0个参数 */
                            drvSo.absolutePath,
                        /* 作业号 */
                            "1",
                        /* 用户 */
                            "android",
                        /* 标题 */
                            "document",
                        /* 副本数 */
                            "1",
                        /* 选项 */
                            optionsBuffer.toString().trim()
                    )

                    // 驱动可执行文件的环境变量
                    val envs = arrayOf<String>(
                        /* 系统路径 */
                            "ANDROID_ROOT=/system",
                        /* 用户路径 */
                            "ANDROID_DATA=/data",
                        /* 驱动的临时目录 */
                            "TMPDIR=" + FileUtil.getTempDir(PrinterCore.context).absolutePath,
                        /* 驱动使用的ppd文件的完整路径 */
                            "PPD=" + ppdFile.absolutePath)

                    val drv_prcs = DrvRuntime.exec(args, envs)
                    // 获取驱动进程的标准输出
                    drvInput = drv_prcs.inputStream

                    // 创建驱动输出线程，将驱动的标准输出写入至socket
                    val dwt = DataReadThread()
                    dwt.start(drvInput, sckOutput)

                    // 获取纸张尺寸和边距
                    // 转换为：点数＝(标准值/254)*分辨率
                    val paperSize = printObject.paperSize
                    // Sizes are in units of 1/254 inch, i.e. tenths of a millimetre: width 2100 at
                    // 300 dpi gives 2100*300/254 = 2480 pixels after integer truncation, while
                    // margins keep the fraction, e.g. 50 gives about 59.06.
                    var width = paperSize.width * dpi_x / 254
                    var height = paperSize.height * dpi_y / 254
                    // 获取纸张的边距
                    val marginLeft = paperSize.marginLeft * dpi_x / 254.0f
                    val marginTop = paperSize.marginTop * dpi_y / 254.0f

                    // 驱动输出流，将光栅数据写至驱动进程
                    drvOutput = drv_prcs.outputStream
                    // 创建文件头
                    val header: RasterFile = RasterFile(ppdFile, options = optionsBuffer.toString())
                    header.writeFileHeader(drvOutput!!)

                    for (i in pages.indices) {
                        val picture = pages[i]

                        // The page index posted is zero-based.
                        HandlerUtil.mainHandler.post(object : Runnable {
                            override fun run() {
                                callback.onProgress(i)
                            }
                        })

                        header.writePageHeader(drvOutput!!, width, height)

                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        val rect = Rect(0, 0, width, height)
                        val page_canvas = PCanvas(bitmap, false)

                        // 位移画布
                        page_canvas.translate(-marginLeft, -marginTop)

                        page_canvas.drawPicture(picture, rect)

                        val pict_data = IntArray(width * height)
                        for (j in pict_data.indices) {
                            pict_data[j] = Color.WHITE
                        }
                        // With stride equal to width, the whole bitmap is copied row by row into
                        // the array that is then written as the page's raster.
                        bitmap.getPixels(pict_data, 0, width, 0, 0, bitmap.width, bitmap.height)
                        header.writePageStripe(drvOutput!!, pict_data, width, height, 1)

                        // Each page's bitmap is freed before the next one of the same size is
                        // allocated.
                        bitmap.recycle()
                    }

                    // Closing the driver's input tells it the raster has ended, which lets waitFor
                    // return; setting it to null keeps the finally block from closing it a second
                    // time.
                    drvOutput!!.close()
                    drvOutput = null

                    // 等待驱动进程关闭
                    val r = drv_prcs.waitFor()

                    // A nonzero exit status is reported as error -12 with the status in the
                    // message.
                    if (r != 0) throw CustomException(-12, "waitFor = $r")

                    HandlerUtil.mainHandler.post(object : Runnable {
                        override fun run() {
                            callback.onProcessing()
                        }
                    })
                    // The reader ends once it sees the end of the driver's output, so after this
                    // loop all driver data has been handed to the socket; a write failure it
                    // recorded is rethrown and reported through the catch blocks.
                    while (dwt.isAlive) Thread.yield()
                    dwt.lastOutEx?.let { throw it }

                    if (sckOutput != null) {
                        sckOutput!!.flush()
                    }
                    // The closing boundary is written only after all driver output, so it always
                    // follows the last page's data.
                    if (sckOutput != null) {
                        //发送最后的boundary
                        sckOutput!!.write("\r\n".toByteArray())
                    }
                    var boundaryLast = StringBuilder()
                        .append("--")
                        .append("__LEPU__")
                        .append("--\r\n")
                    if (sckOutput != null) {
                        sckOutput!!.write(boundaryLast.toString().toByteArray())
                    }
                    if (sckOutput != null) {
                        sckOutput!!.flush()
                    }
                } catch (e: CustomException) {
                    // Job errors raised as CustomException keep their own code and message;
                    // anything else is reported as -5 with its stack trace.
                    resultCode = e.errorCode
                    resultMsg = e.errorMsg
                } catch (e: Throwable) {
                    resultCode = - 5
                    // 异常
                    resultMsg = "exception: " + Log.getStackTraceString(e)
                } finally {
                    if (drvInput != null) {
                        drvInput!!.close()
                    }
                    if (sckOutput != null) {
                        // Closing flushes what the socket still holds; after a failed transfer that
                        // fails again, and the job's error is already recorded.
                        try {
                            sckOutput!!.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Non-null here only when the job failed before the driver's input was closed
                    // in the normal path.
                    if (drvOutput != null) {
                        drvOutput!!.close()
                    }
                }

                // The result is posted after every stream has been closed, so callbacks never run
                // while this job still holds the streams.
                HandlerUtil.mainHandler.post(object : Runnable {
                    override fun run() {
                        if(resultCode == 0)
                            callback.onFinish()
                        else
                            callback.onError(resultCode, resultMsg)
                    }
                })

                isRunning = false
            }
        })
    }

    /**
     * Copies an input stream to an output stream through an 8192-byte buffer filled by 4096-byte
     * reads; dat, pos, skip_out, the read markers and last_out_ex are shared with other threads
     * and touched under synchronized(this).
     */
    internal class DataReadThread : Thread() {
        var `in`: InputStream? = null
        var out: OutputStream? = null
        val dat: ByteArray
        /**
         * Number of bytes in dat not yet written to out.
         */
        var pos: Int = 0

        /**
         * Marks a read in progress and when it began, for isReading.
         */
        var in_read: Boolean = false
        var in_read_time: Long = 0

        /**
         * When true, buffered bytes are dropped instead of written.
         */
        var skip_out: Boolean = false

        /**
         * Last exception thrown while writing to out
         */
        var last_out_ex: Exception? = null

        val lastOutEx: Exception?
            get() = last_out_ex

        init {
            dat = ByteArray(8192)
        }

        /**
         * Must be used instead of plain start() so both streams are set before run() reads them.
         */
        fun start(i: InputStream?, o: OutputStream?) {
            `in` = i
            out = o
            start()
        }

        /**
         * With 4096-byte reads, two full reads fill dat to 8192; the next read triggers a flush of
         * those 8192 bytes before its bytes are copied, and a final flush runs at end of stream.
         */
        override fun run() {
            val tmp = ByteArray(4096)
            var readCount: Int
            try {
                while (true) {
                    readCount = readIn(tmp)
                    if (readCount == -1) break
                    // The buffer is flushed before a read would overflow it; a failed write keeps
                    // the exception in last_out_ex and later output is discarded while reading goes on.
                    if (pos + readCount > dat.size) {
                        if (!flush_out()) {
                            synchronized(this) {
                                skip_out = true
                            }
                            // With skip_out set, this flush only resets pos to 0 so the copy fits.
                            flush_out()
                        }
                    }
                    System.arraycopy(tmp, 0, dat, pos, readCount)
                    pos += readCount
                }
                flush_out()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * True only while the thread is alive and a read has been blocked for more than 10 ms.
         */
        val isReading: Boolean
            get() {
                if (!this.isAlive) return false
                synchronized(this) {
                    return (in_read
                            && ((System.currentTimeMillis() - in_read_time) > 10))
                }
            }

        /**
         * The flag is set and cleared under the lock but the read itself runs outside it, so a
         * blocking read never holds up flush_out or isReading.
         */
        fun readIn(b: ByteArray?): Int {
            var r: Int
            synchronized(this) {
                in_read = true
                in_read_time = System.currentTimeMillis()
            }
            r = `in`!!.read(b)
            synchronized(this) {
                in_read = false
            }
            return r
        }

        /**
         * Pending bytes are flushed under the old setting first, so data read before the switch is
         * still written unless skipping was already on.
         */
        fun setSkipOut(skip: Boolean) {
            flush_out()
            synchronized(this) {
                skip_out = skip
            }
        }

        /**
         * Returns false only when the write throws; pos is then left unchanged, so the caller must
         * discard or retry the buffered bytes itself.
         */
        private fun flush_out(): Boolean {
            synchronized(this) {
                if (skip_out) {
                    pos = 0
                } else if (pos != 0) {
                    try {
                        out!!.write(dat, 0, pos)
                        pos = 0
                    } catch (e: Exception) {
                        last_out_ex = e
                        return false
                    }
                }
            }
            return true
        }
    }
}
