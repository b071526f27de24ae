/*
 * Plain holder for one lead's measurement values: a QRStype string followed by 32 short fields,
 * with one getter and setter per field and no other logic. AiResultBean.transferToMacureValueArray
 * reads the 32 shorts through their getters, in the order they are declared here, to build one row
 * of macureValueArray. A field added, removed or reordered here therefore changes that row only if
 * that method is changed to match. Every short defaults to 0 until set, and in that row a default
 * cannot be told apart from a measured 0.
 */
package com.dallatec.entity;

import java.io.Serializable;

/**
 * Measured values of one lead (amplitudes in uV, durations in ms), in the order of the lead list.
 */
public class AiResultMeasuredValueBean implements Serializable {
    /**
     * The only field that transferToMacureValueArray leaves out of the row; it stays null unless
     * set.
     */
    private String QRStype;
    /**
     * Column 0 of the row built by transferToMacureValueArray; each field that follows takes the
     * next column in declaration order.
     */
    private short Pa1;
    private short Pa2;
    private short Qa;
    private short Ra1;
    private short Ra2;
    private short Sa1;
    private short Sa2;
    private short Ta1;
    private short Ta2;
    private short Ua;
    /**
     * Column 10 of the row, and a separate value from AiResultBean's own Pd field.
     */
    private short Pd;
    private short Qd;
    private short Rd1;
    private short Rd2;
    private short Sd1;
    private short Sd2;
    private short Td;
    private short Ud;
    /**
     * PR, QT and QRS take columns 18, 19 and 20, and they are kept apart from the global values of
     * the same names in AiResultBean.
     */
    private short PR;
    private short QT;
    private short QRS;
    private short VAT;
    /**
     * STj sits at column 22, followed by ST1 to ST3 at 23 to 25 and ST20 to ST80 at 26 to 29.
     */
    private short STj;
    private short ST1;
    private short ST2;
    private short ST3;
    private short ST20;
    private short ST40;
    private short ST60;
    private short ST80;
    private short nRNotch;
    /**
     * Column 31, the last of the 32 values in each row.
     */
    private short Delta;

    public String getQRStype() {
        return QRStype;
    }

    public void setQRStype(String QRStype) {
        this.QRStype = QRStype;
    }

    public short getPa1() {
        return Pa1;
    }

    public void setPa1(short Pa1) {
        this.Pa1 = Pa1;
    }

    public short getPa2() {
        return Pa2;
    }

    public void setPa2(short Pa2) {
        this.Pa2 = Pa2;
    }

    public short getQa() {
        return Qa;
    }

    public void setQa(short Qa) {
        this.Qa = Qa;
    }

    public short getRa1() {
        return Ra1;
    }

    public void setRa1(short Ra1) {
        this.Ra1 = Ra1;
    }

    public short getRa2() {
        return Ra2;
    }

    public void setRa2(short Ra2) {
        this.Ra2 = Ra2;
    }

    public short getSa1() {
        return Sa1;
    }

    public void setSa1(short Sa1) {
        this.Sa1 = Sa1;
    }

    public short getSa2() {
        return Sa2;
    }

    public void setSa2(short Sa2) {
        this.Sa2 = Sa2;
    }

    public short getTa1() {
        return Ta1;
    }

    public void setTa1(short Ta1) {
        this.Ta1 = Ta1;
    }

    public short getTa2() {
        return Ta2;
    }

    public void setTa2(short Ta2) {
        this.Ta2 = Ta2;
    }

    public short getUa() {
        return Ua;
    }

    public void setUa(short Ua) {
        this.Ua = Ua;
    }

    public short getPd() {
        return Pd;
    }

    public void setPd(short Pd) {
        this.Pd = Pd;
    }

    public short getQd() {
        return Qd;
    }

    public void setQd(short Qd) {
        this.Qd = Qd;
    }

    public short getRd1() {
        return Rd1;
    }

    public void setRd1(short Rd1) {
        this.Rd1 = Rd1;
    }

    public short getRd2() {
        return Rd2;
    }

    public void setRd2(short Rd2) {
        this.Rd2 = Rd2;
    }

    public short getSd1() {
        return Sd1;
    }

    public void setSd1(short Sd1) {
        this.Sd1 = Sd1;
    }

    public short getSd2() {
        return Sd2;
    }

    public void setSd2(short Sd2) {
        this.Sd2 = Sd2;
    }

    public short getTd() {
        return Td;
    }

    public void setTd(short Td) {
        this.Td = Td;
    }

    public short getUd() {
        return Ud;
    }

    public void setUd(short Ud) {
        this.Ud = Ud;
    }

    public short getPR() {
        return PR;
    }

    public void setPR(short PR) {
        this.PR = PR;
    }

    public short getQT() {
        return QT;
    }

    public void setQT(short QT) {
        this.QT = QT;
    }

    public short getQRS() {
        return QRS;
    }

    public void setQRS(short QRS) {
        this.QRS = QRS;
    }

    public short getVAT() {
        return VAT;
    }

    public void setVAT(short VAT) {
        this.VAT = VAT;
    }

    public short getSTj() {
        return STj;
    }

    public void setSTj(short STj) {
        this.STj = STj;
    }

    public short getST1() {
        return ST1;
    }

    public void setST1(short ST1) {
        this.ST1 = ST1;
    }

    public short getST2() {
        return ST2;
    }

    public void setST2(short ST2) {
        this.ST2 = ST2;
    }

    public short getST3() {
        return ST3;
    }

    public void setST3(short ST3) {
        this.ST3 = ST3;
    }

    public short getST20() {
        return ST20;
    }

    public void setST20(short ST20) {
        this.ST20 = ST20;
    }

    public short getST40() {
        return ST40;
    }

    public void setST40(short ST40) {
        this.ST40 = ST40;
    }

    public short getST60() {
        return ST60;
    }

    public void setST60(short ST60) {
        this.ST60 = ST60;
    }

    public short getST80() {
        return ST80;
    }

    public void setST80(short ST80) {
        this.ST80 = ST80;
    }

    /**
     * transferToMacureValueArray calls this exact name, lowercase n after get included, so
     * renaming this getter means updating that call.
     */
    public short getnRNotch() {
        return nRNotch;
    }

    public void setnRNotch(short nRNotch) {
        this.nRNotch = nRNotch;
    }

    public short getDelta() {
        return Delta;
    }

    public void setDelta(short Delta) {
        this.Delta = Delta;
    }
}
