/*
 * Holds downloaded ECG data together with a list of PrintEcgType entries. toString reports only
 * the ECG data, leaves the list out and labels itself EcgTestModel.
 */
package com.beldenex.entity;

import java.util.List;

public class DownloadEcgDataModel {
    private EcgDataModel ecgData;
    private List<PrintEcgType> referAdvanceECGTests;

    public EcgDataModel getEcgData() {
        return ecgData;
    }

    public void setEcgData(EcgDataModel ecgData) {
        this.ecgData = ecgData;
    }

    public List<PrintEcgType> getReferAdvanceECGTests() {
        return referAdvanceECGTests;
    }

    public void setReferAdvanceECGTests(List<PrintEcgType> referAdvanceECGTests) {
        this.referAdvanceECGTests = referAdvanceECGTests;
    }

    @Override
    public String toString() {
        return "EcgTestModel [ecgData=" + ecgData + "]";
    }
}
