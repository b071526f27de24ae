package com.zalreren.entity;

/**
 * One drug-test time point in the preview's list: whether it is ticked.
 */
public class PrewViewDrugTestBean {
    /**
     * Defaults to false, so a new time point starts unticked.
     */
    private boolean checkBoxStatus;

    public boolean isCheckBoxStatus() {
        return checkBoxStatus;
    }

    public void setCheckBoxStatus(boolean checkBoxStatus) {
        this.checkBoxStatus = checkBoxStatus;
    }
}
