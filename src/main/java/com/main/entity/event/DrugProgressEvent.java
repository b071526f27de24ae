package com.main.entity.event;

/**
 * Posted by the drug-test sampling task every second: the seconds sampled so far.
 */
public class DrugProgressEvent {
    /**
     * Seconds sampled so far, not a percentage.
     */
    private int progress;

    public DrugProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
