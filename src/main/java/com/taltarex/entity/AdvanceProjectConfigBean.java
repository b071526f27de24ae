/*
 * Holds one EcgSettingConfigEnum.AdvancedProject option together with a boolean flag for it, and
 * both fields can be changed through public setters.
 */
package com.taltarex.entity;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

/**
 * @Description 心电高级配置
 */
public class AdvanceProjectConfigBean {
    private EcgSettingConfigEnum.AdvancedProject advancedProject;
    private boolean isValue;

    /**
     * Has package access only, so code outside com.taltarex.entity can read and change an instance
     * but cannot create one.
     */
    AdvanceProjectConfigBean(EcgSettingConfigEnum.AdvancedProject advancedProject, boolean isValue) {
        this.advancedProject = advancedProject;
        this.isValue = isValue;
    }

    public EcgSettingConfigEnum.AdvancedProject getAdvancedProject() {
        return advancedProject;
    }

    public boolean isValue() {
        return isValue;
    }

    public void setAdvancedProject(EcgSettingConfigEnum.AdvancedProject advancedProject) {
        this.advancedProject = advancedProject;
    }

    public void setValue(boolean value) {
        isValue = value;
    }
}
