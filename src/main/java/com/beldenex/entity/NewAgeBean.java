/*
 * Pairs an age number with its unit from PatientSettingConfigEnum.AgeUnit, so a value such as 3
 * only has meaning together with its unit. Both fields are mutable, and the no-argument
 * constructor leaves the unit null and the value zero.
 */
package com.beldenex.entity;

import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

public class NewAgeBean {
    private PatientSettingConfigEnum.AgeUnit ageUnit;
    private int ageValue;

    public NewAgeBean() {
    }

    public NewAgeBean(PatientSettingConfigEnum.AgeUnit ageUnit, int ageValue) {
        this.ageUnit = ageUnit;
        this.ageValue = ageValue;
    }

    public PatientSettingConfigEnum.AgeUnit getAgeUnit() {
        return ageUnit;
    }

    public void setAgeUnit(PatientSettingConfigEnum.AgeUnit ageUnit) {
        this.ageUnit = ageUnit;
    }

    public int getAgeValue() {
        return ageValue;
    }

    public void setAgeValue(int ageValue) {
        this.ageValue = ageValue;
    }
}
