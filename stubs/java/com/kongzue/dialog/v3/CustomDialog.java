// Stand-in for com.kongzue.dialog.v3.CustomDialog (kongzue DialogV3, not served): shows the given
// layout in a dialog over the activity, lets the caller bind its views through OnBindView, and
// dismisses on doDismiss.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class CustomDialog {

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final AppCompatActivity mActivity;
    private final int mLayoutResId;
    private final OnBindView mOnBindView;
    private RelativeLayout.LayoutParams mLayoutParams;
    private boolean mCancelable = true;
    private Dialog mDialog;
    private View mCustomView;

    private CustomDialog(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        mActivity = activity;
        mLayoutResId = layoutResId;
        mOnBindView = onBindView;
    }

    public static CustomDialog build(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        return new CustomDialog(activity, layoutResId, onBindView);
    }

    public static CustomDialog show(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        return build(activity, layoutResId, onBindView).show();
    }

    public CustomDialog setCustomLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
        if (mCustomView != null) {
            mCustomView.setLayoutParams(centered(layoutParams));
        }
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
        return this;
    }

    /** Shows the dialog; the layout is inflated and bound on the first call only. */
    public CustomDialog show() {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            RelativeLayout root = new RelativeLayout(mActivity);
            mCustomView = LayoutInflater.from(mActivity).inflate(mLayoutResId, root, false);
            if (mLayoutParams != null) {
                mCustomView.setLayoutParams(centered(mLayoutParams));
            } else {
                mCustomView.setLayoutParams(centered(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)));
            }
            root.addView(mCustomView);
            if (mOnBindView != null) {
                mOnBindView.onBind(this, mCustomView);
            }
            mDialog.setContentView(root);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mDialog.setCancelable(mCancelable);
        }
        if (!mActivity.isFinishing()) {
            mDialog.show();
        }
        return this;
    }

    public void doDismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private static RelativeLayout.LayoutParams centered(RelativeLayout.LayoutParams params) {
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }
}
