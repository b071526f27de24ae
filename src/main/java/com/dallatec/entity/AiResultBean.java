/*
 * Carries one recording's analysis result as plain bean state, with two conversions on top.
 * transferToMacureValueArray flattens a list of per-lead AiResultMeasuredValueBean objects into
 * fixed-order short rows, which a caller can then store with setMacureValueArray; the class itself
 * does not link the list field and the array field. getWaveForm12 decodes the packed
 * waveForm12Array bytes on demand and depends on leadcount having been set, since that count
 * decides how many rows it builds. The diagnosis is held both as text and as a bean, and the
 * signature both as bytes and as a string, and no code here converts between either pair.
 */
package com.dallatec.entity;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * The measurement and diagnosis of one recording: patient data as analysed, the global
 * measurements (HR in bpm, intervals in ms, amplitudes in uV, axes in degrees), the per-lead
 * measured values, the diagnosis (arrDiagnosis holds "JSON:" + AiResultDiagnosisBean.makeJson),
 * the average-beat waveform (waveForm12Array: per lead WAVE_FORM_LENGTH little-endian shorts)
 * and the doctor's signature picture.
 */
public class AiResultBean implements Serializable {
    /** Samples of each lead in the average-beat waveform. */
    public static final int WAVE_FORM_LENGTH = 1200;

    private String patientName;
    private short patientAge;
    private char patientGender;
    private short HR;
    private short PR;
    private short QRS;
    private short QT;
    private short QTc;
    private short Pd;
    private short RV5;
    private short RV6;
    private short SV1;
    private short SV2;
    private short PAxis;
    private short QRSAxis;
    private short TAxis;
    private short sample;
    /**
     * Sets how many rows getWaveForm12 allocates: a negative value makes that call throw
     * NegativeArraySizeException, and 0 gives an empty array.
     */
    private short leadcount;
    /**
     * Kept independently of aiResultDiagnosisBean, so setting one does not update the other.
     */
    private String arrDiagnosis;
    private AiResultDiagnosisBean aiResultDiagnosisBean;
    private List<AiResultMeasuredValueBean> measuredValueList;
    /**
     * Holds rows as built by transferToMacureValueArray, 32 columns each; the array is stored and
     * returned by reference, not copied.
     */
    private short[][] macureValueArray;
    /**
     * Packed little-endian samples, 2 bytes each, one lead after another; within this class it is
     * read only through getWaveForm12.
     */
    private byte[] waveForm12Array;
    private byte[] signPicture;
    private String signPictureStr;

    /**
     * One row per lead: the lead's measured values in the order Pa1, Pa2, Qa, Ra1, Ra2, Sa1, Sa2,
     * Ta1, Ta2, Ua, Pd, Qd, Rd1, Rd2, Sd1, Sd2, Td, Ud, PR, QT, QRS, VAT, STj, ST1, ST2, ST3,
     * ST20, ST40, ST60, ST80, nRNotch, Delta.
     */
    public static short[][] transferToMacureValueArray(List<AiResultMeasuredValueBean> list) {
        // A null list maps to null rather than to an empty array; an empty list gives a
        // zero-length array.
        if (list == null) {
            return null;
        }
        short[][] array = new short[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            AiResultMeasuredValueBean b = list.get(i);
            // The column order is fixed: Pa1 lands at index 0, PR at 18, QRS at 20 and Delta at
            // 31, giving 32 values per lead, and QRStype is not carried over. A null element in
            // the list throws NullPointerException here.
            array[i] = new short[]{b.getPa1(), b.getPa2(), b.getQa(), b.getRa1(), b.getRa2(), b.getSa1(), b.getSa2(),
                    b.getTa1(), b.getTa2(), b.getUa(), b.getPd(), b.getQd(), b.getRd1(), b.getRd2(), b.getSd1(), b.getSd2(),
                    b.getTd(), b.getUd(), b.getPR(), b.getQT(), b.getQRS(), b.getVAT(), b.getSTj(), b.getST1(), b.getST2(),
                    b.getST3(), b.getST20(), b.getST40(), b.getST60(), b.getST80(), b.getnRNotch(), b.getDelta()};
        }
        return array;
    }

    /**
     * The average-beat waveform, leadcount rows of WAVE_FORM_LENGTH samples; null when the result
     * has none.
     */
    public short[][] getWaveForm12() {
        // With no packed data there is no waveform at all, which keeps this case distinct from a
        // waveform of zeros.
        if (waveForm12Array == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(waveForm12Array).order(ByteOrder.LITTLE_ENDIAN);
        short[][] waveForm = new short[leadcount][WAVE_FORM_LENGTH];
        // The loop stops early when fewer than 2400 bytes (WAVE_FORM_LENGTH * 2) remain, and the
        // rows left over stay all zero. For example, with leadcount 12 a full buffer needs 28800
        // bytes; a 24000-byte buffer fills rows 0 to 9 and leaves rows 10 and 11 zero. Bytes
        // beyond leadcount * 2400 are ignored.
        for (int i = 0; i < leadcount && buffer.remaining() >= WAVE_FORM_LENGTH * 2; i++) {
            // asShortBuffer creates a view that starts at the current position and uses the
            // buffer's little-endian order. Reading through that view does not move the parent
            // buffer, which is why the position is advanced by hand below.
            buffer.asShortBuffer().get(waveForm[i]);
            // Without this step every row would decode the same first 1200 samples.
            buffer.position(buffer.position() + WAVE_FORM_LENGTH * 2);
        }
        // A fresh array is built on each call, so edits to it do not reach waveForm12Array.
        return waveForm;
    }

    public void setWaveForm12Array(byte[] waveForm12Array) {
        this.waveForm12Array = waveForm12Array;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public short getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(short patientAge) {
        this.patientAge = patientAge;
    }

    public char getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(char patientGender) {
        this.patientGender = patientGender;
    }

    public short getHR() {
        return HR;
    }

    public void setHR(short HR) {
        this.HR = HR;
    }

    public short getPR() {
        return PR;
    }

    public void setPR(short PR) {
        this.PR = PR;
    }

    public short getQRS() {
        return QRS;
    }

    public void setQRS(short QRS) {
        this.QRS = QRS;
    }

    public short getQT() {
        return QT;
    }

    public void setQT(short QT) {
        this.QT = QT;
    }

    public short getQTc() {
        return QTc;
    }

    public void setQTc(short QTc) {
        this.QTc = QTc;
    }

    public short getPd() {
        return Pd;
    }

    public void setPd(short Pd) {
        this.Pd = Pd;
    }

    public short getRV5() {
        return RV5;
    }

    public void setRV5(short RV5) {
        this.RV5 = RV5;
    }

    public short getRV6() {
        return RV6;
    }

    public void setRV6(short RV6) {
        this.RV6 = RV6;
    }

    public short getSV1() {
        return SV1;
    }

    public void setSV1(short SV1) {
        this.SV1 = SV1;
    }

    public short getSV2() {
        return SV2;
    }

    public void setSV2(short SV2) {
        this.SV2 = SV2;
    }

    public short getPAxis() {
        return PAxis;
    }

    public void setPAxis(short PAxis) {
        this.PAxis = PAxis;
    }

    public short getQRSAxis() {
        return QRSAxis;
    }

    public void setQRSAxis(short QRSAxis) {
        this.QRSAxis = QRSAxis;
    }

    public short getTAxis() {
        return TAxis;
    }

    public void setTAxis(short TAxis) {
        this.TAxis = TAxis;
    }

    public short getSample() {
        return sample;
    }

    public void setSample(short sample) {
        this.sample = sample;
    }

    public short getLeadcount() {
        return leadcount;
    }

    public void setLeadcount(short leadcount) {
        this.leadcount = leadcount;
    }

    public String getArrDiagnosis() {
        return arrDiagnosis;
    }

    public void setArrDiagnosis(String arrDiagnosis) {
        this.arrDiagnosis = arrDiagnosis;
    }

    public AiResultDiagnosisBean getAiResultDiagnosisBean() {
        return aiResultDiagnosisBean;
    }

    public void setAiResultDiagnosisBean(AiResultDiagnosisBean aiResultDiagnosisBean) {
        this.aiResultDiagnosisBean = aiResultDiagnosisBean;
    }

    public List<AiResultMeasuredValueBean> getMeasuredValueList() {
        return measuredValueList;
    }

    public void setMeasuredValueList(List<AiResultMeasuredValueBean> measuredValueList) {
        this.measuredValueList = measuredValueList;
    }

    public short[][] getMacureValueArray() {
        return macureValueArray;
    }

    public void setMacureValueArray(short[][] macureValueArray) {
        this.macureValueArray = macureValueArray;
    }

    public byte[] getSignPicture() {
        return signPicture;
    }

    public void setSignPicture(byte[] signPicture) {
        this.signPicture = signPicture;
    }

    public String getSignPictureStr() {
        return signPictureStr;
    }

    public void setSignPictureStr(String signPictureStr) {
        this.signPictureStr = signPictureStr;
    }
}
