/*
 * Mutable holder for one duplex option, including whether the back side is rotated.
 */
package com.welsanex.printer.data

/**
 * 双面配置信息
 */
class PrintoutDuplex {
    var id: String = ""
    var name: String = ""
    /** 是否背面旋转180度 */
    var isBackSideRotated: Boolean = false
    /** 额外的打印设置参数 */
    var drvParams: String = ""
}
