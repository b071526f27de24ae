package com.dallatec.entity;

/**
 * In/out holder of one channel's resampling (JniResample.resample): the output buffer and its
 * length go in, the native side writes the resampled data and the length it produced.
 */
public class NotifyResampleBean {
    /**
     * Must be allocated large enough before the call. dataLen holds its usable length going in and
     * the produced length coming out.
     */
    private float[] resampleDataArray;
    private int dataLen;

    public float[] getResampleDataArray() {
        return resampleDataArray;
    }

    public void setResampleDataArray(float[] resampleDataArray) {
        this.resampleDataArray = resampleDataArray;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }
}
