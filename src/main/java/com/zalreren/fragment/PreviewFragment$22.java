package com.zalreren.fragment;

import com.zalreren.manager.PreviewManager;

class PreviewFragment$22 implements Runnable {
    final float x;
    final PreviewFragment fragment;

    PreviewFragment$22(PreviewFragment fragment, float x) {
        this.fragment = fragment;
        this.x = x;
    }

    /**
     * Same computation as the mirror Runnable, with x passed as is rather than negated.
     */
    public void run() {
        short[][] heartRateData = PreviewManager.getInstance().getCurrentScrrenDrawData(this.fragment.leadWorkModeType, this.fragment.mEcgDataAllHeartRate, this.fragment.ecgImageWidth, this.fragment.ecgImageHeight, this.x, false);
        this.fragment.updateHeartRate(heartRateData);
    }
}
