/*
 * A small dialog offers a choice between a new entry and a replacement, reports it as a
 * FunctionType and closes. Any tap on either option dismisses the dialog, and the listener is
 * called only if one was set. It closes on an outside touch and sizes itself to 53 percent of
 * Util.SCREEN_WIDTH.
 */
package com.beldenex.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.lib.common.utils.Util;
import com.main.R;

public class ReSampleFunctionDialog extends AlertDialog implements View.OnClickListener {
    public ReSampleFunctionDialog(@NonNull Context context) {
        super(context, R.style.AppTheme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resample_function);
        findViewById(R.id.tv_new).setOnClickListener(this);
        findViewById(R.id.tv_replace).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        // Window size is set after setContentView, inside onCreate, so it applies to the dialog's
        // own window once it is built.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (Util.SCREEN_WIDTH * 0.53);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private OnFunctionListener onFunctionListener;

    @Override
    public void onClick(View view) {
        // Views other than the two options fall through without a callback, but they are still
        // dismissed below.
        if (onFunctionListener != null) {
            int id = view.getId();
            if (id == R.id.tv_new) {
                onFunctionListener.onFunction(FunctionType.NEW);
            } else if (id == R.id.tv_replace) {
                onFunctionListener.onFunction(FunctionType.REPLACE);
            }
        }
        // Dismissal happens on every click, whether or not a listener is set.
        dismiss();
    }

    public void setOnFunctionListener(OnFunctionListener onFunctionListener) {
        this.onFunctionListener = onFunctionListener;
    }

    public interface OnFunctionListener {
        void onFunction(FunctionType type);
    }

    public enum FunctionType {
        NEW, REPLACE
    }
}
