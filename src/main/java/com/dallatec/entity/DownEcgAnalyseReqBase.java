/*
 * Holds three strings, a user sign, its type and an analysis code, for a request. The constructor
 * sets all three and each has a getter and setter, with no checks, so null passes through
 * unchanged.
 */
package com.dallatec.entity;

public class DownEcgAnalyseReqBase {
    /**
     * The fields are package-private, so other classes in com.dallatec.entity can read and write
     * them without the accessors.
     */
    String userSign;
    String userSignType;

    String analyseCode;

    public DownEcgAnalyseReqBase(String userSign, String userSignType, String analyseCode) {
        this.userSign = userSign;
        this.userSignType = userSignType;
        this.analyseCode = analyseCode;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getUserSignType() {
        return userSignType;
    }

    public void setUserSignType(String userSignType) {
        this.userSignType = userSignType;
    }

    public String getAnalyseCode() {
        return analyseCode;
    }

    public void setAnalyseCode(String analyseCode) {
        this.analyseCode = analyseCode;
    }

}
