package com.taltarex.entity;

import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

/**
 * @Description 质量控制(分隔条码)的一项: the same entry as a custom input field, a patient field
 * with its serial number and content.
 */
public class QcInfoBean extends CustomInfoBean {

    /**
     * This class adds no fields; it differs from CustomInfoBean only by type.
     */
    public QcInfoBean() {
    }

    public QcInfoBean(PatientSettingConfigEnum.PatientInfoConfigType configType, PatientSettingConfigEnum.PatientInfoConfigMustType configMustType, int serialNumber, String content) {
        // All four values go to CustomInfoBean unchanged.
        super(configType, configMustType, serialNumber, content);
    }
}
