package com.dallatec.wave.thermal;

/**
 * 麦氏分析布局
 */
public class HighFrankTemplateResult {
}
