package com.beldenex.entity.dictionary;

/**
 * 患者信息页面
 * 描述 患者信息页面
 *
 * @class PatientInfoPageFromEnum
 */
public enum PatientInfoPageFromEnum {
    /**
     *  档案审核进入患者信息画面
     */
    TYPE_ARCHIVES_INFO_CURRENT,
    /**
     *  医嘱单画面进入患者信息画面
     */
    TYPE_ORDERLIST_MODIFY,
    /**
     * 档案管理画面进入患者信息画面
     */
    TYPE_PATIENT_CASE_MODIFY,
    /**
     * 档案审核画面说有患者信息新增
     */
    TYPE_ARCHIVES_ADD,
    /**
     * TYPE_FREEZE is the only source page that has no description.
     */
    TYPE_FREEZE;
}
