/*
 * Holds one ECG recording's sample rows together with the acquisition settings and patient fields
 * that go with it, and is built mainly through the static makeEcgDataInfoBean. That factory stores
 * the given sample and gain arrays, fixes the sample rate to Constants.SAMPLE_RATE, and copies the
 * lead and filter settings from a ConfigBean's ECG settings, except that the AC filter comes from
 * its system settings. The factory leaves ecgDataGain, auto_gainArray and all four patient fields
 * at their defaults, so callers fill those through the setters afterwards. Patient age and sex are
 * strings here, while AiResultBean keeps age as a short and gender as a char.
 */
package com.dallatec.entity;

import com.ralravia.Constants;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;

import java.io.Serializable;

/**
 * One ECG recording as sampled: the rows of the acquisition board (the recorded leads, then the
 * pacemaker row and the lead-off row), the sample rate (Hz), the lead type and filters it was
 * recorded with, the gains, and the patient it belongs to.
 */
public class EcgDataInfoBean implements Serializable {
    /**
     * Stored by reference: neither the factory nor the setter copies, so later writes to the
     * caller's array show through this bean.
     */
    private short[][] ecgDataArray;
    private float ecgDataGain;
    private float[] gainArray;
    /**
     * Separate from gainArray and set only through its own setter; the factory never touches it.
     */
    private float[] auto_gainArray;
    private float sampleRate;
    private LeadType leadType;
    private LeadSpeedType leadSpeedType;
    private LeadGainType leadGainType;
    private LeadFilterType filterLowpass;
    private LeadFilterType filterEmg;
    private LeadFilterType filterAds;
    private LeadFilterType filterAc;
    /**
     * The factory fills this with the ECG settings' AC filter, while filterAc gets the system
     * settings' value.
     */
    private LeadFilterType filterAcOpenState;
    /**
     * The patient identity fields start as null and are never set by the factory.
     */
    private String patientId;
    private String patientName;
    private String patientAge;
    private String patientSex;

    /**
     * A recording of ecgDataArray sampled with the lead type, speed, gain and filters of
     * configBean (the AC frequency comes from its system settings).
     */
    public static EcgDataInfoBean makeEcgDataInfoBean(short[][] ecgDataArray, float[] gainArray, ConfigBean configBean) {
        // Throws NullPointerException if configBean, its ECG settings or its system settings is
        // null, because each is dereferenced without a check.
        EcgDataInfoBean bean = new EcgDataInfoBean();
        bean.setEcgDataArray(ecgDataArray);
        bean.setGainArray(gainArray);
        // The rate is taken from neither the caller nor the config, so every bean from this
        // factory reports Constants.SAMPLE_RATE.
        bean.setSampleRate(Constants.SAMPLE_RATE);
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        bean.setLeadType(ecgSettingBean.getLeadType());
        bean.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
        bean.setLeadGainType(ecgSettingBean.getLeadGainType());
        bean.setFilterLowpass(ecgSettingBean.getFilterLowpass());
        bean.setFilterEmg(ecgSettingBean.getFilterEmg());
        // The baseline filter setting is stored under the filterAds name, so getFilterAds returns
        // this value.
        bean.setFilterAds(ecgSettingBean.getFilterBaseline());
        bean.setFilterAcOpenState(ecgSettingBean.getFilterAc());
        // Unlike the other filters, this one is taken from the system settings rather than the ECG
        // settings.
        bean.setFilterAc(configBean.getSystemSettingBean().getLeadFilterTypeAc());
        return bean;
    }

    public short[][] getEcgDataArray() {
        return ecgDataArray;
    }

    public void setEcgDataArray(short[][] ecgDataArray) {
        this.ecgDataArray = ecgDataArray;
    }

    public float getEcgDataGain() {
        return ecgDataGain;
    }

    public void setEcgDataGain(float ecgDataGain) {
        this.ecgDataGain = ecgDataGain;
    }

    public float[] getGainArray() {
        return gainArray;
    }

    public void setGainArray(float[] gainArray) {
        this.gainArray = gainArray;
    }

    public float[] getAuto_gainArray() {
        return auto_gainArray;
    }

    public void setAuto_gainArray(float[] auto_gainArray) {
        this.auto_gainArray = auto_gainArray;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    public LeadType getLeadType() {
        return leadType;
    }

    public void setLeadType(LeadType leadType) {
        this.leadType = leadType;
    }

    public LeadSpeedType getLeadSpeedType() {
        return leadSpeedType;
    }

    public void setLeadSpeedType(LeadSpeedType leadSpeedType) {
        this.leadSpeedType = leadSpeedType;
    }

    public LeadGainType getLeadGainType() {
        return leadGainType;
    }

    public void setLeadGainType(LeadGainType leadGainType) {
        this.leadGainType = leadGainType;
    }

    public LeadFilterType getFilterLowpass() {
        return filterLowpass;
    }

    public void setFilterLowpass(LeadFilterType filterLowpass) {
        this.filterLowpass = filterLowpass;
    }

    public LeadFilterType getFilterEmg() {
        return filterEmg;
    }

    public void setFilterEmg(LeadFilterType filterEmg) {
        this.filterEmg = filterEmg;
    }

    public LeadFilterType getFilterAds() {
        return filterAds;
    }

    public void setFilterAds(LeadFilterType filterAds) {
        this.filterAds = filterAds;
    }

    public LeadFilterType getFilterAc() {
        return filterAc;
    }

    public void setFilterAc(LeadFilterType filterAc) {
        this.filterAc = filterAc;
    }

    public LeadFilterType getFilterAcOpenState() {
        return filterAcOpenState;
    }

    public void setFilterAcOpenState(LeadFilterType filterAcOpenState) {
        this.filterAcOpenState = filterAcOpenState;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }
}
