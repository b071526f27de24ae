/*
 * Mutable holder for one paper source: its id, name and extra driver parameters.
 */
package com.welsanex.printer.data

/**
 * 进纸方式信息
 */
class PaperSource {
    var id: String = ""
    var name: String = ""
    /** 额外的打印设置参数 */
    var drvParams: String = ""
}
