package com.zalreren.callback;

import android.view.View;

import com.kongzue.dialog.v3.CustomDialog;

/**
 * The back (exit) button of a CustomDialog; the receiver decides whether to close the dialog.
 */
public interface DialogClickCallback {
    /**
     * view is the clicked back button; dialog is the dialog that holds it.
     */
    void onBackClick(View view, CustomDialog dialog);
}
