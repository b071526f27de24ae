package com.beldenex.entity.dictionary;

/**
 * The constants are declared in the order of the intended progression; any code that relies on
 * ordinal() or compareTo() breaks if they are reordered.
 */
public enum DiagnosticStateEnum {
    /**
     * 无状态（前台用户不可见，为逻辑值）
     */
    NONE,
    /**
     * PRE_TRIAGE 至 ANALYSIS_NO (状态一致)
     * 电子预检 或 开了血常规或粪便常规等检查项
     * 待检查
     */
    TO_CHECK,
    /**
     * PRE_TRIAGE 至 ANALYSIS_NO(状态一致)
     * 分诊状态且未开通路医生建议？
     * 未分析
     */
    ANALYSIS_NO,
    /**
     * 开了血常规或粪便常规等检查项
     * PRE_TRIAGE 至 ANALYSIS_YES
     */
    ANALYSIS_YES,
    /**
     * 开了通路医生建议
     * PRE_TRIAGE 至 ANALYSIS_YES 至 DIAGNOSTIC_YES
     * 已分析
     */
    DIAGNOSTIC_YES,
    /**
     * Unlike the other states, TRANSFERRED has no description.
     */
    TRANSFERRED
}
