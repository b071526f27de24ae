/*
 * Pairs a point with an int heart beat value, and optionally with a DrugTestHeartPoint. The
 * shorter constructor leaves that third field null; the longer one sets all three. Every field
 * also has a setter, so an instance can be filled in later.
 */
package com.dallatec.entity;

import android.graphics.PointF;

public class DrugTestPrintPointBean {
    // 打印的点
    private PointF drugTestPointF;
    private int heartBeat;
    /**
     * Typed DrugTestHeartPoint despite its name. It is null when the two-argument constructor is
     * used and no setter has been called.
     */
    private DrugTestHeartPoint drugTestSaveBean;


    public DrugTestPrintPointBean(PointF drugTestPointF, int heartBeat) {
        this.drugTestPointF = drugTestPointF;
        this.heartBeat = heartBeat;
    }

    /**
     * Returns the stored PointF reference, so changing its x or y changes this bean's point too.
     */
    public PointF getDrugTestPointF() {
        return drugTestPointF;
    }

    public void setDrugTestPointF(PointF drugTestPointF) {
        this.drugTestPointF = drugTestPointF;
    }

    public int getHeartBeat() {
        return heartBeat;
    }

    public void setHeartBeat(int heartBeat) {
        this.heartBeat = heartBeat;
    }

    public DrugTestHeartPoint getDrugTestSaveBean() {
        return drugTestSaveBean;
    }

    public void setDrugTestSaveBean(DrugTestHeartPoint drugTestSaveBean) {
        this.drugTestSaveBean = drugTestSaveBean;
    }

    public DrugTestPrintPointBean(PointF drugTestPointF, int heartBeat, DrugTestHeartPoint drugTestSaveBean) {
        this.drugTestPointF = drugTestPointF;
        this.heartBeat = heartBeat;
        this.drugTestSaveBean = drugTestSaveBean;
    }
}
