/*
 * Kinds of import from USB storage: app, CJB file and system upgrades, plus ECG data.
 */
package com.taltarex.entity.dictionary;

/**
 * 导入类型
 */
public enum UsbStorageImportTypeEnum {

    /**
     * 更新APP.apk
     * */
    APP_UPGRADE,

    /**
     * 更新CJB 文件
     * */
    CJB_UPGRADE,

    /**
     * 系统升级
     * */
    SYSTEM_UPGRADE,

    APP_IMPORT_ECG_DATA;
}
