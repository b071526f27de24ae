/*
 * Holds ECG recording parameters (lead count, sample rate, data length and gain) together with a
 * list of per-lead data. Every value is stored as given, with no check that leadCount matches the
 * list size.
 */
package com.beldenex.entity;

import java.util.ArrayList;
import java.util.List;

public class EcgDataModel {
    private int leadCount;
    private int sampleRate;
    private int dataLength;
    private float gain;
    private List<LeadDataModel> leadDatas;

    public int getLeadCount() {
        return leadCount;
    }

    public void setLeadCount(int leadCount) {
        this.leadCount = leadCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public float getGain() {
        return gain;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public List<LeadDataModel> getLeadDatas() {
        // Never returns null: an unset list yields a fresh empty ArrayList, but items added to
        // that list are not kept, because the field stays null.
        if(leadDatas == null) {
            return new ArrayList<>();
        } else {
            return leadDatas;
        }
    }

    public void setLeadDatas(List<LeadDataModel> leadDatas) {
        this.leadDatas = leadDatas;
    }

    @Override
    public String toString() {
        // Prints the raw field, so an unset list appears as "null" here even though getLeadDatas
        // returns an empty list.
        return "EcgDataModel [leadCount=" + leadCount + ", sampleRate=" + sampleRate + ", dataLength=" + dataLength
                + ", gain=" + gain + ", leadDatas=" + leadDatas + "]";
    }
}
