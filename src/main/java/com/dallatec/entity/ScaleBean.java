/*
 * Wraps one short array, storing and returning the same array reference without copying.
 */
package com.dallatec.entity;

public class ScaleBean {
    private short[] dataArray;

    public short[] getDataArray() {
        return dataArray;
    }

    public void setDataArray(short[] dataArray) {
        this.dataArray = dataArray;
    }


}
