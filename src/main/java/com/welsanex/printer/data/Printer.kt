/*
 * Mutable description of one printer before its driver loads. It holds identity, driver name and
 * parameters, and one option list per category, each paired with a default string. It also holds a
 * capability table and the USB device and interface. reset empties the option lists and their
 * defaults but keeps identity, driver fields, capabilities, isReady and the USB handles, so the
 * same object can be refilled.
 */
package com.welsanex.printer.data

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import java.util.ArrayList
import java.util.Hashtable

/**
 * 打印机信息,加载驱动前的原始信息
 */
class Printer{
    var id = ""
    var model = ""
    /** 打印机名称 */
    var title = ""
    /** 直接打印地址，该地址可不通过附加参数即可直接查询到打印机信息，对于没有注册驱动的打印机，可尝试根据该地址查询打印机信息 */
    var directAddress = ""
    /** 打印机驱动名称 */
    var drvName = ""
    /** 打印基本信息 */
    var drvParams = ""
    /** 支持的纸张尺寸列表 */
    val paperSizeList = ArrayList<PaperSize>()
    /** 默认的纸张尺寸 */
    var paperSizeDefault = ""
    /** 支持的纸张类型列表 */
    val paperTypeList = ArrayList<PaperType>()
    /** 默认的纸张类型 */
    var paperTypeDefault = ""
    /** 支持的进纸方式列表 */
    val paperSourceList = ArrayList<PaperSource>()
    /** 默认的进纸方式 */
    var paperSourceDefault = ""
    /** 支持的打印质量列表 */
    val printoutModeList = ArrayList<PrintoutMode>()
    /** 默认的打印质量 */
    var printoutModeDefault = ""
    /** 支持的出纸方式列表 */
    val printoutOutputList = ArrayList<PrintoutOutput>()
    /** 默认的出纸方式 */
    var printoutOutputDefault = ""
    /** 支持的双面配置列表 */
    val printoutDuplexList = ArrayList<PrintoutDuplex>()
    /** 默认的双面配置 */
    var printoutDuplexDefault = ""
    /** 打印机的支持能力列表 */
    val capabilities = Hashtable<String, String>()

    /**
     * Starts false, and nothing in this class changes it, reset included.
     */
    var isReady = false

    /**
     * Both USB fields must be assigned before they are read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var usbDevice : UsbDevice
    lateinit var usbInterface: UsbInterface

    fun reset() {
        paperSizeList.clear()
        paperSizeDefault = ""
        paperTypeList.clear()
        paperTypeDefault = ""
        paperSourceList.clear()
        paperSourceDefault = ""
        printoutModeList.clear()
        printoutModeDefault = ""
        printoutOutputList.clear()
        printoutOutputDefault = ""
        printoutDuplexList.clear()
        printoutDuplexDefault = ""
    }

    /**
     * Includes identity, driver fields and capabilities only, and leaves out option lists,
     * defaults and USB handles.
     */
    override fun toString(): String {
        return "id = $id" +
                ", model = $model" +
                ", title = $title" +
                ", directAddress = $directAddress" +
                ", drvName = $drvName" +
                ", drvParams = $drvParams" +
                ", capabilities = $capabilities"

    }

}
