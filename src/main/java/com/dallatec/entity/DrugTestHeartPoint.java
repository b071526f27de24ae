package com.dallatec.entity;

import java.io.Serializable;

/**
 * One heart-rate point of a drug test, stored as JSON in the case (drugTestHeartJson): the
 * sampling point id (a DrugTestSamplePointsMode ordinal, -1 for a plain sample), its time in
 * seconds and the heart rate there.
 */
public class DrugTestHeartPoint implements Serializable {
    /**
     * -1 marks a plain sample. Any other value is an ordinal, so reordering
     * DrugTestSamplePointsMode changes what stored points mean.
     */
    private int resPointId;
    private int time;
    private int rate;

    public DrugTestHeartPoint(int resPointId, int time, int rate) {
        this.resPointId = resPointId;
        this.time = time;
        this.rate = rate;
    }

    public int getResPointId() {
        return resPointId;
    }

    public int getTime() {
        return time;
    }

    public int getRate() {
        return rate;
    }
}
