package com.welsanex.printer.data

/**
 * 打印质量信息
 */
class PrintoutMode {
    /**
     * Empty by default; nothing here checks that id is set or unique.
     */
    var id: String = ""
    var name: String = ""
    /** 分辨率, 格式为 水平分辨率*垂直分辨率 */
    var resolution: String = ""
    /** 额外的打印设置参数 */
    var drvParams: String = ""
}
