/*
 * Plain holder for the outcome of the RR/HRV analysis, with a getter and setter per field and no
 * computation of its own. MacureResultBean writes it into a Parcel through Java serialization, so
 * every field type here must stay serializable; the primitive and double-array fields already are.
 * Until set, the int and double fields read 0 and both arrays read null, so a zero here can mean
 * either a value never computed or a measured zero.
 */
package com.dallatec.entity;

import java.io.Serializable;

/**
 * Result of the RR/HRV analysis: measurement time (s), RR statistics (ms), frequency-domain
 * powers (ms*ms, normalised units), NN50/pNN50, the RR intervals and their successive differences.
 */
public class RRAnalysisResultBean implements Serializable {
    /**
     * Held as a whole-number int, unlike the double-valued statistics below.
     */
    private int macureTime;
    private double MEAN_RR_interval;
    private double MAX_RR_interval;
    private double MIN_RR_interval;
    private double SDNN;
    private double RMSSD;
    private double SDANN;
    private double TINN;
    private double ASDNN;
    private double ULF;
    private double VLF;
    private double LF;
    private double HF;
    private double LF_norm;
    private double HF_norm;
    private double Ratio_LF_HF;
    /**
     * NN50 is kept as an int, while PNN50 beside it is a double.
     */
    private int NN50;
    private double PNN50;
    /**
     * Both arrays are stored and returned by reference without copying, and nothing in this class
     * ties their lengths together.
     */
    private double[] RR_interval;
    private double[] RR_interval_Diff;

    public int getMacureTime() {
        return macureTime;
    }

    public void setMacureTime(int macureTime) {
        this.macureTime = macureTime;
    }

    public double getMEAN_RR_interval() {
        return MEAN_RR_interval;
    }

    public void setMEAN_RR_interval(double MEAN_RR_interval) {
        this.MEAN_RR_interval = MEAN_RR_interval;
    }

    public double getMAX_RR_interval() {
        return MAX_RR_interval;
    }

    public void setMAX_RR_interval(double MAX_RR_interval) {
        this.MAX_RR_interval = MAX_RR_interval;
    }

    public double getMIN_RR_interval() {
        return MIN_RR_interval;
    }

    public void setMIN_RR_interval(double MIN_RR_interval) {
        this.MIN_RR_interval = MIN_RR_interval;
    }

    public double getSDNN() {
        return SDNN;
    }

    public void setSDNN(double SDNN) {
        this.SDNN = SDNN;
    }

    public double getRMSSD() {
        return RMSSD;
    }

    public void setRMSSD(double RMSSD) {
        this.RMSSD = RMSSD;
    }

    public double getSDANN() {
        return SDANN;
    }

    public void setSDANN(double SDANN) {
        this.SDANN = SDANN;
    }

    public double getTINN() {
        return TINN;
    }

    public void setTINN(double TINN) {
        this.TINN = TINN;
    }

    public double getASDNN() {
        return ASDNN;
    }

    public void setASDNN(double ASDNN) {
        this.ASDNN = ASDNN;
    }

    public double getULF() {
        return ULF;
    }

    public void setULF(double ULF) {
        this.ULF = ULF;
    }

    public double getVLF() {
        return VLF;
    }

    public void setVLF(double VLF) {
        this.VLF = VLF;
    }

    public double getLF() {
        return LF;
    }

    public void setLF(double LF) {
        this.LF = LF;
    }

    public double getHF() {
        return HF;
    }

    public void setHF(double HF) {
        this.HF = HF;
    }

    public double getLF_norm() {
        return LF_norm;
    }

    public void setLF_norm(double LF_norm) {
        this.LF_norm = LF_norm;
    }

    public double getHF_norm() {
        return HF_norm;
    }

    public void setHF_norm(double HF_norm) {
        this.HF_norm = HF_norm;
    }

    public double getRatio_LF_HF() {
        return Ratio_LF_HF;
    }

    public void setRatio_LF_HF(double Ratio_LF_HF) {
        this.Ratio_LF_HF = Ratio_LF_HF;
    }

    public int getNN50() {
        return NN50;
    }

    public void setNN50(int NN50) {
        this.NN50 = NN50;
    }

    public double getPNN50() {
        return PNN50;
    }

    public void setPNN50(double PNN50) {
        this.PNN50 = PNN50;
    }

    public double[] getRR_interval() {
        return RR_interval;
    }

    /**
     * The caller's array becomes the bean's own, so later writes to it change this result.
     */
    public void setRR_interval(double[] RR_interval) {
        this.RR_interval = RR_interval;
    }

    /**
     * Returns the stored array itself, so writes through it change this result as well.
     */
    public double[] getRR_interval_Diff() {
        return RR_interval_Diff;
    }

    public void setRR_interval_Diff(double[] RR_interval_Diff) {
        this.RR_interval_Diff = RR_interval_Diff;
    }
}
