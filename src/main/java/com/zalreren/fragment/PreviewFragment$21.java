package com.zalreren.fragment;

import com.zalreren.manager.PreviewManager;

/**
 * Recomputes the heart-rate strip for a scroll, passing the offset negated; the sibling Runnable
 * passes it unchanged.
 */
class PreviewFragment$21 implements Runnable {
    final float x;
    final PreviewFragment fragment;

    PreviewFragment$21(PreviewFragment fragment, float x) {
        this.fragment = fragment;
        this.x = x;
    }

    public void run() {
        short[][] heartRateData = PreviewManager.getInstance().getCurrentScrrenDrawData(this.fragment.leadWorkModeType, this.fragment.mEcgDataAllHeartRate, this.fragment.ecgImageWidth, this.fragment.ecgImageHeight, -this.x, false);
        this.fragment.updateHeartRate(heartRateData);
    }
}
