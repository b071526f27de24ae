/*
 * Holds one lead's type label and its waveform data, both as plain strings with getters and
 * setters; toString prints the two fields in brackets and shows null for any unset field.
 */
package com.beldenex.entity;

public class LeadDataModel {
    private String leadType;
    private String waveData;

    public String getLeadType() {
        return leadType;
    }

    public void setLeadType(String leadType) {
        this.leadType = leadType;
    }

    public String getWaveData() {
        return waveData;
    }

    public void setWaveData(String waveData) {
        this.waveData = waveData;
    }

    @Override
    public String toString() {
        return "LeadDataModel [leadType=" + leadType + ", waveData=" + waveData + "]";
    }


}
