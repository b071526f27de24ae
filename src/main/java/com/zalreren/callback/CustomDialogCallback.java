package com.zalreren.callback;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.v3.CustomDialog;

/**
 * A click on an item of a list shown in a CustomDialog; the dialog is handed on so the receiver
 * can close it.
 */
public interface CustomDialogCallback {
    /**
     * position is the clicked item's index in the adapter's data, as BaseQuickAdapter reports it.
     */
    void onItemClick(BaseQuickAdapter adapter, View view, int position, CustomDialog dialog);
}
