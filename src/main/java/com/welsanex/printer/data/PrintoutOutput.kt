/*
 * Mutable holder for one paper output option: its id, name and extra driver parameters.
 */
package com.welsanex.printer.data

/**
 * 出纸方式信息
 */
class PrintoutOutput {
    var id: String = ""
    var name: String = ""
    /** 额外的打印设置参数 */
    var drvParams: String = ""
}
