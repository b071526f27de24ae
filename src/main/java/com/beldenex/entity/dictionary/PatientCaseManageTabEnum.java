package com.beldenex.entity.dictionary;

/**
 * 档案管理界面-画面枚举
 * 描述 档案管理界面-画面枚举
 *
 * @class PatientCaseManageTabEnum
 */
public enum PatientCaseManageTabEnum {
    /**
     * This list of tabs keeps the order in which they are declared.
     */
    TYPE_PATIENT_INFO, // 档案审核
    TYPE_PATIENT_CASE_ORDER_LIST,//档案医嘱单
    TYPE_PATIENT_CASE_MANAGE;//档案诊疗流程
}
