/*
 * Holds the same three request strings as DownEcgAnalyseReqBase, plus an ECG execute id and a
 * check item code. The constructor takes only the first three. The other two stay null until their
 * setters run. Nothing is validated.
 */
package com.dallatec.entity;

public class DownEcgLeadExtendAnalyseReqBase {
    String userSign;
    String userSignType;
    /**
     * Not set by the constructor; null until setEcgExecuteId is called.
     */
    String ecgExecuteId;

    public String getCheckItemCode() {
        return checkItemCode;
    }

    public void setCheckItemCode(String checkItemCode) {
        this.checkItemCode = checkItemCode;
    }

    /**
     * Declared among the methods but is an ordinary instance field, null until setCheckItemCode is
     * called.
     */
    String checkItemCode;
    String analyseCode;

    public String getEcgExecuteId() {
        return ecgExecuteId;
    }

    public void setEcgExecuteId(String ecgExecuteId) {
        this.ecgExecuteId = ecgExecuteId;
    }

    /**
     * Leaves ecgExecuteId and checkItemCode null; callers needing them must call the setters
     * afterwards.
     */
    public DownEcgLeadExtendAnalyseReqBase(String userSign, String userSignType, String analyseCode) {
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
