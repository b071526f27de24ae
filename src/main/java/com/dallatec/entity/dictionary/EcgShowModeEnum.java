package com.dallatec.entity.dictionary;

/**
 * <pre>
 * 功能描述: ECG 检测界面的模式
 * </pre>
 */
public enum EcgShowModeEnum {
    /**
     * 扫描模式
     */
    MODE_SWEEP,

    /**
     * 滚动模式
     */
    MODE_SCROLL
}
