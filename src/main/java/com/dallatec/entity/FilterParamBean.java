/*
 * Holds four filter settings: three ints and one double, each with a getter and setter. A new
 * instance has all four at zero until set.
 */
package com.dallatec.entity;

public class FilterParamBean {
    /*
    * 频率
    * */
    private int lowpass;
    /*
    * 肌电
    * */
    private int emg;
    /*
    * 标准
    * */
    private double ads;
    /*
    * 工频
    * */
    private int ac;

    public int getLowpass() {
        return lowpass;
    }

    public void setLowpass(int lowpass) {
        this.lowpass = lowpass;
    }

    public int getEmg() {
        return emg;
    }

    public void setEmg(int emg) {
        this.emg = emg;
    }

    /**
     * ads is the only fractional setting; the other three are whole numbers.
     */
    public double getAds() {
        return ads;
    }

    public void setAds(double ads) {
        this.ads = ads;
    }

    public int getAc() {
        return ac;
    }

    public void setAc(int ac) {
        this.ac = ac;
    }

}
