package com.zalreren.fragment;

import com.main.utils.Const;

class PreviewFragment$34$1 implements Runnable {
    final PreviewFragment$34 parent;

    PreviewFragment$34$1(PreviewFragment$34 parent) {
        this.parent = parent;
    }

    /**
     * UI-thread tail of the loading Runnable: shows the built bitmap, redraws the bar, then clears
     * the global waiting flag.
     */
    public void run() {
        this.parent.fragment.ecgShowImageView.refrshView(this.parent.fragment.ecgDataArray_bitmap);
        this.parent.fragment.dataBar.reDraw();
        this.parent.loadingDialog.dismiss();
        Const.WaitingToLoad = false;
    }
}
