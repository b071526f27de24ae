package com.welsanex.printer.data

/**
 * 纸张尺寸信息
 */
class PaperSize {
    var id: String = ""
    var name: String = ""
    /** 实际的宽度和高度，单位为1/1000英寸 */
    var width: Int = 0
    /**
     * Same 1/1000 inch unit as width, so 8500 means 8.5 inches.
     */
    var height: Int = 0
    /** 原始的高度，当纸张传感器无法正常获取卷纸长度时，会将高度设为固定值 */
    var heightOrig: Int = 0
    /** 左右上下各个方向的无效打印距离（即最小边距），单位为1/1000英寸 */
    var marginLeft: Int = 0
    var marginTop: Int = 0
    var marginRight: Int = 0
    var marginBottom: Int = 0
    /** 是否使用驱动支持的自定义尺寸，当此值为true时，仅根据\ref width 和 \ref height 设定纸张尺寸 */
    var custom: Boolean = false
    /**
     * Gates isLandscape270; that rotation has no effect unless this is true.
     */
    var roll: Boolean = false
    /** 额外的打印设置参数 */
    var drvParams: String = ""
    /** 是否转旋转270度以适应卷纸打印，只有当 \ref roll 为true时生效 */
    var isLandscape270: Boolean = false
}
