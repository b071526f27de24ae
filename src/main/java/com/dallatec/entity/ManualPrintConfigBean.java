/*
 * Holds four public int settings for a manual print: lead group, leads per group, rhythm lead
 * count and starting point index. They are changed directly, through either setConfig overload, or
 * restored with reset.
 */
package com.dallatec.entity;

public class ManualPrintConfigBean {

    /**
     * 导联组
     */
    public int leadGroupInd;
    /**
     * 导联数
     */
    public int groupLeadCount;
    /**
     * 节律导联数
     */
    public int rhythmLeadCount;
    /**
     * 从第几个点开始取
     */
    public int fromIndexCount;

    /**
     * A new instance has all four fields at 0; only reset sets groupLeadCount to 12.
     */
    public void reset() {
        leadGroupInd = 0;
        groupLeadCount = 12;
        rhythmLeadCount = 0;
        fromIndexCount = 0;
    }

    /**
     * Leaves fromIndexCount at its current value; use the four-argument overload to change it as
     * well.
     */
    public void setConfig(int leadGroupInd, int groupLeadCount, int rhythmLeadCount) {
        this.leadGroupInd = leadGroupInd;
        this.groupLeadCount = groupLeadCount;
        this.rhythmLeadCount = rhythmLeadCount;
    }

    public void setConfig(int leadGroupInd, int groupLeadCount, int rhythmLeadCount, int fromIndexCount) {
        this.leadGroupInd = leadGroupInd;
        this.groupLeadCount = groupLeadCount;
        this.rhythmLeadCount = rhythmLeadCount;
        this.fromIndexCount = fromIndexCount;
    }
}
