package com.zalreren.entity.dictionary;

/**
 * The page a waveform is drawn for; travels between pages as its ordinal.
 */
public enum PreviewPageEnum {
    /**
     * Pages pass the ordinal, so adding or reordering entries changes what a stored or passed
     * value means.
     */
    PAGE_PREVIEW,   // 预览（采样后或病例列表打开）
    PAGE_FREEZE,    // 冻结
    PAGE_REPORT,    // 报告/打印
    PAGE_REAL_DRAW, // 实时绘制
    PAGE_CASE,      // 病例
    PAGE_DEFAULT,
}
