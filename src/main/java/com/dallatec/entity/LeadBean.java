/*
 * Describes one lead: a name, two integer indexes and a rhythm flag. All are fixed at
 * construction, since there are no setters.
 */
package com.dallatec.entity;

public class LeadBean {

    public int getIndexOfPrintData() {
        return indexOfPrintData;
    }

    public boolean isRhythmLead() {
        return isRhythmLead;
    }

    /**
     * indexOfData has no getter, so only classes in com.dallatec.entity can read it.
     */
    int indexOfData;
    int indexOfPrintData;
    String leadName;

    public String getLeadName() {
        return leadName;
    }

    boolean isRhythmLead;

    public LeadBean(String leadName, int indexOfData, int indexOfPrintData, boolean isRhythmLead) {
        this.leadName = leadName;
        this.indexOfData = indexOfData;
        this.indexOfPrintData = indexOfPrintData;
        this.isRhythmLead = isRhythmLead;
    }

}
