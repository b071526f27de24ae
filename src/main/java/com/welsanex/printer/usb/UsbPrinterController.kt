/*
 * Two flows run through the controller: scanPrinter walks the USB device list and reports the
 * matching printers through postMain, and usePrinter prepares one chosen printer inside postSecond
 * and reports the result through postMain. Preparation runs in a fixed order: device presence,
 * permission, installDriver, then loadDriver. loadDriver depends on that order, because it finds
 * the PPD through the drvName and drvParams that installDriver has just set. readPpd is the one
 * PPD parser, used both to rank the bundled PPDs and to read the installed copy.
 */
package com.welsanex.printer.usb

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import android.util.Log
import com.welsanex.printer.ErrorCode
import com.welsanex.printer.PrinterCore
import com.welsanex.printer.data.PaperSize
import com.welsanex.printer.data.PaperSource
import com.welsanex.printer.data.PaperType
import com.welsanex.printer.data.Printer
import com.welsanex.printer.data.PrintoutDuplex
import com.welsanex.printer.data.PrintoutMode
import com.welsanex.printer.data.PrintoutOutput
import com.welsanex.printer.exception.CustomException
import com.welsanex.printer.interfaces.IUsbPrinterCallback
import com.welsanex.printer.interfaces.IUsbPrinterController
import com.welsanex.printer.interfaces.IUsbPrinterScanCallback
import com.welsanex.printer.utils.FileUtil
import com.welsanex.printer.utils.Util
import com.welsanex.printer.utils.postMain
import com.welsanex.printer.utils.postSecond
import java.io.File
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * Finds the attached USB printers (devices with a printer-class interface and a bulk OUT
 * endpoint) and prepares one: USB permission, then the driver whose PPD under assets/printer/ppd
 * names the model most like the printer's, installed where PrinterHelper looks for it, with the
 * paper, media and quality options of that PPD.
 */
class UsbPrinterController : IUsbPrinterController {

    companion object {
        /**
         * An assets path; it is listed and opened through context.assets, not the file system.
         */
        private const val PPD_DIR = "printer/ppd"
        /** lowest similarity (percent) of the printer's model and a PPD's model name */
        private const val MODEL_SIMILARITY = 80f
    }

    /**
     * Each device adds at most one Printer, built from its first printer-class interface that has
     * a bulk OUT endpoint.
     */
    override fun scanPrinter(callback: IUsbPrinterScanCallback) {
        val list = mutableListOf<Printer>()
        val manager = PrinterCore.context.getSystemService(Context.USB_SERVICE) as UsbManager
        for (device in manager.deviceList.values) {
            for (i in 0 until device.interfaceCount) {
                val intf = device.getInterface(i)
                if (intf.interfaceClass != UsbConstants.USB_CLASS_PRINTER) continue
                var epOut = -1
                var epIn = -1
                for (j in 0 until intf.endpointCount) {
                    val ep = intf.getEndpoint(j)
                    if (ep.type != UsbConstants.USB_ENDPOINT_XFER_BULK) continue
                    if (ep.direction == UsbConstants.USB_DIR_OUT) {
                        // Only the first bulk endpoint in each direction is kept.
                        if (epOut < 0) epOut = j
                    } else if (epIn < 0) epIn = j
                }
                // A printer-class interface with no bulk OUT endpoint cannot take a print job, so
                // the search moves on to the next interface.
                if (epOut < 0) continue
                list.add(Printer().apply {
                    // productName can be null, so deviceName is used in its place.
                    model = device.productName ?: device.deviceName
                    title = model
                    // UsbSocket reads vendor and product id back from the id, device, interface
                    // and endpoints from the address
                    id = "usb_${device.vendorId}_${device.productId}._pdl"
                    directAddress = "usb://${device.deviceName}|$i|$epOut|$epIn"
                    usbDevice = device
                    usbInterface = intf
                })
                // Stops at the first usable interface, so one device never yields two entries.
                break
            }
        }
        // The callback is called even when nothing matched, with an empty list.
        postMain { callback.onScanResult(list) }
    }

    override fun usePrinter(printer: Printer, callback: IUsbPrinterCallback) {
        // Called on the caller's thread before any work is posted.
        callback.onStartPrepare(printer)
        postSecond {
            var errorCode = 0
            var errorMsg = ""
            try {
                val manager = PrinterCore.context.getSystemService(Context.USB_SERVICE) as UsbManager
                // The lookup is by deviceName, so a printer kept from an earlier scan that has
                // since been unplugged fails here.
                if (manager.deviceList[printer.usbDevice.deviceName] == null) {
                    throw CustomException(ErrorCode.ERROR_NOT_FIND_DEVICE, "USB device not found.")
                }
                Util.checkDevicePermission(manager, printer.usbDevice)
                // hasPermission is checked again after checkDevicePermission; a false result ends
                // preparation with ERROR_PERMISSION.
                if (!manager.hasPermission(printer.usbDevice)) {
                    throw CustomException(ErrorCode.ERROR_PERMISSION, "request permission error")
                }
                // installDriver must come first: it sets drvName and drvParams, which loadDriver
                // uses to find the file.
                installDriver(printer)
                loadDriver(printer)
                // Only set when every step above has returned without throwing.
                printer.isReady = true
            } catch (e: CustomException) {
                errorCode = e.errorCode
                errorMsg = e.errorMsg
            } catch (e: Throwable) {
                errorCode = ErrorCode.ERROR_EXCEPTION
                errorMsg = "exception: " + Log.getStackTraceString(e)
            }
            // errorCode stays 0 only when no exception was caught.
            postMain {
                if (errorCode == 0) callback.onPrinterReady(printer)
                else callback.onError(printer, errorCode, errorMsg)
            }
        }
    }

    /**
     * Picks the PPD for the printer's model and copies it to <ext files>/<driver>/ppd, where
     * PrinterHelper and the driver read it; drvName becomes "drv_<filter>|<version>" and drvParams
     * the PPD's file name.
     */
    private fun installDriver(printer: Printer) {
        val context = PrinterCore.context
        var ppdName: String? = null
        var ppd: Map<String, String> = emptyMap()
        // Starting at 0 and comparing with > means a PPD must score above 0 to win, and of equal
        // scores the first one listed is kept.
        var best = 0f
        context.assets.list(PPD_DIR)?.forEach { name ->
            val values = HashMap<String, String>()
            readPpd(context.assets.open("$PPD_DIR/$name")).forEach {
                // Only option-less lines go into the map, which is where ModelName, cupsFilter and
                // FileVersion live; a repeated keyword keeps its last value.
                if (it.option.isEmpty()) values[it.keyword] = it.value
            }
            val ratio = Util.getSimilarityRatio(printer.model, values["ModelName"] ?: "")
            if (ratio > best) {
                best = ratio
                ppdName = name
                ppd = values
            }
        }
        // Fails both when no PPD scored at all and when the best match is below 80 percent.
        if (ppdName == null || best < MODEL_SIMILARITY) {
            throw CustomException(ErrorCode.ERROR_NOT_SUPPORT, "no driver for ${printer.model}")
        }
        // "application/vnd.cups-raster 0 hpcups": the last word names the driver
        val filter = (ppd["cupsFilter"] ?: "").split(" ").last()
        // For example, FileVersion "3.19.6" gives "drv_hpcups|3.19.6"; only the part before "|"
        // names the folder.
        val drvName = "drv_" + filter + "|" + (ppd["FileVersion"] ?: "1.0")
        val dest = File(FileUtil.getFilesDirExt(context, drvName.split("|")[0]), "ppd/$ppdName")
        if (!FileUtil.copyAssetsToDest(context, "$PPD_DIR/$ppdName", dest.absolutePath)) {
            throw CustomException(ErrorCode.ERROR_INSTALL_DRIVER, "install driver error")
        }
        printer.drvName = drvName
        // The check above rules out null, but ppdName is a var captured by the lambda, so it
        // cannot be smart-cast and needs !!.
        printer.drvParams = ppdName!!
    }

    /**
     * Fills the printer's option lists and defaults from its installed PPD; sizes are kept in
     * tenths of a millimetre (PPD points × 254 / 72).
     */
    private fun loadDriver(printer: Printer) {
        // This path must be built the same way as dest in installDriver, or the installed PPD is
        // not found.
        val ppdFile = File(FileUtil.getFilesDirExt(PrinterCore.context, printer.drvName.split("|")[0]),
            "ppd/" + printer.drvParams)
        val entries = try {
            readPpd(ppdFile.inputStream())
        } catch (e: Exception) {
            throw CustomException(ErrorCode.ERROR_LOAD_DRIVER, "load driver error: ${e.message}")
        }
        printer.reset()
        // A first pass indexes PaperDimension and ImageableArea by option name, so PageSize
        // entries can use them wherever they sit in the file.
        val dimensions = HashMap<String, List<Float>>()
        val areas = HashMap<String, List<Float>>()
        for (e in entries) {
            // Words that are not numbers are dropped, e.g. "595 842" gives [595.0, 842.0].
            val numbers = e.value.split(" ").mapNotNull { it.toFloatOrNull() }
            when (e.keyword) {
                "PaperDimension" -> dimensions[e.option] = numbers
                "ImageableArea" -> areas[e.option] = numbers
            }
        }
        for (e in entries) {
            // For example "PageSize=A4", the same Name=Value form that RasterFile parses from its
            // options.
            val params = "${e.keyword}=${e.option}"
            when (e.keyword) {
                "PageSize" -> printer.paperSizeList.add(PaperSize().apply {
                    id = e.option
                    name = e.text
                    drvParams = params
                    val dim = dimensions[e.option]
                    val area = areas[e.option]
                    // Without exactly two dimensions the size keeps its default width and height;
                    // margins also need exactly four area numbers.
                    if (dim != null && dim.size == 2) {
                        width = tenthMm(dim[0])
                        height = tenthMm(dim[1])
                        heightOrig = height
                        if (area != null && area.size == 4) {
                            // ImageableArea is llx lly urx ury in points; for dimension 595 842
                            // and area 18 36 577 806 this gives left 64, bottom 127, right 64
                            // (595−577=18) and top 127 (842−806=36).
                            marginLeft = tenthMm(area[0])
                            marginBottom = tenthMm(area[1])
                            marginRight = tenthMm(dim[0] - area[2])
                            marginTop = tenthMm(dim[1] - area[3])
                        }
                    }
                })
                "MediaType" -> printer.paperTypeList.add(PaperType().apply {
                    id = e.option; name = e.text; drvParams = params
                })
                "InputSlot" -> printer.paperSourceList.add(PaperSource().apply {
                    id = e.option; name = e.text; drvParams = params
                })
                "Resolution" -> printer.printoutModeList.add(PrintoutMode().apply {
                    id = e.option; name = e.text; drvParams = params
                    // "600dpi" gives "600" and "600x300dpi" gives "600x300".
                    resolution = e.option.removeSuffix("dpi")
                })
                "OutputBin" -> printer.printoutOutputList.add(PrintoutOutput().apply {
                    id = e.option; name = e.text; drvParams = params
                })
                "Duplex" -> printer.printoutDuplexList.add(PrintoutDuplex().apply {
                    id = e.option; name = e.text; drvParams = params
                    // Tumble duplex flips the back side along the short edge, so only DuplexTumble
                    // is marked as rotated.
                    isBackSideRotated = e.option == "DuplexTumble"
                })
                "DefaultPageSize" -> printer.paperSizeDefault = e.value
                "DefaultMediaType" -> printer.paperTypeDefault = e.value
                "DefaultInputSlot" -> printer.paperSourceDefault = e.value
                "DefaultResolution" -> printer.printoutModeDefault = e.value
                "DefaultOutputBin" -> printer.printoutOutputDefault = e.value
                "DefaultDuplex" -> printer.printoutDuplexDefault = e.value
            }
        }
    }

    /**
     * For example, 595 points × 254 / 72 = 2099.03, which rounds to 2099.
     */
    private fun tenthMm(points: Float): Int = (points * 254 / 72).roundToInt()

    /**
     * option and text are empty for `*Keyword: value` lines; text equals option when no "/Text" is
     * given.
     */
    private class PpdEntry(val keyword: String, val option: String, val text: String, val value: String)

    /**
     * Reads the lines `*Keyword Option/Text: value` and `*Keyword: value` of a PPD (one line each,
     * quotes dropped); comments (`*%`) and other lines are skipped.
     */
    private fun readPpd(input: InputStream): List<PpdEntry> {
        val entries = mutableListOf<PpdEntry>()
        input.bufferedReader().useLines { lines ->
            lines.forEach { line ->
                val sep = line.indexOf(':')
                if (!line.startsWith("*") || line.startsWith("*%") || sep < 0) return@forEach
                // head lies between "*" and the first colon, e.g. "*PageSize A4/A4 210x297mm: ..."
                // gives keyword PageSize, option A4 and text "A4 210x297mm".
                val head = line.substring(1, sep)
                // trim('"') removes only the quotes at either end of the value.
                val value = line.substring(sep + 1).trim().trim('"')
                val space = head.indexOf(' ')
                if (space < 0) {
                    entries.add(PpdEntry(head, "", "", value))
                } else {
                    val option = head.substring(space + 1).trim()
                    val slash = option.indexOf('/')
                    entries.add(
                        if (slash < 0) PpdEntry(head.substring(0, space), option, option, value)
                        else PpdEntry(head.substring(0, space), option.substring(0, slash), option.substring(slash + 1), value)
                    )
                }
            }
        }
        return entries
    }
}
