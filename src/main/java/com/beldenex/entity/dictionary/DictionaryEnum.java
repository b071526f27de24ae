package com.beldenex.entity.dictionary;

/**
 * 后台数据字典枚举
 * 描述： 后台数据字典枚举
 *
 * @class DictionaryEnum
 */
public enum DictionaryEnum {
    /**
     * 用药
     */
    TYPE_MEDICATION,
    /**
     * 病史
     */
    TYPE_MEDICAL_HISTORY,
    /**
     * 开单科室
     */
    TYPE_APPLY_DEPARTMENT,
    /**
     * 开单医生
     */
    TYPE_APPLY_DOCTOR,
    /**
     * 检查科室
     */
    TYPE_CHECK_DEPARTMENT,
    /**
     * 检验医生
     */
    TYPE_CHECK_DOCTOR,
}
