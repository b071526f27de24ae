/*
 * Shows a PopupWindow sized to its content and placed by gravity, either at the bottom of the
 * screen or beside an anchor view. The current window is held in mPopWindow, so dismissPopWindow,
 * isPopWindowShowing and getPopWindow act on the one shown last.
 */
package com.lib.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lib.common.R;

public class PopUtil {
    private static PopUtil mInstance = null;
    private PopupWindow mPopWindow = null;

    private PopUtil() {
    }

    public static PopUtil getInstance() {
        if (mInstance == null) {
            mInstance = new PopUtil();
        }
        return mInstance;
    }

    /**
     * 显示PopWindow
     *
     * @param anchorView         锚点View
     * @param view               PopWindow的contentView
     * @param gravity            PopWindow的Gravity
     * @param listener           PopWindow取消监听
     * @param dismissOnTouch     为true时触摸PopWindow内容即消失
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public void showPopWindow(Activity activity, View anchorView,
                              View view, int gravity,
                              PopupWindow.OnDismissListener listener, boolean dismissOnTouch) {

        // Measuring with 0, the unspecified spec, lets the view report the size it wants, and that
        // size becomes the window size.
        view.measure(0, 0);
        if (dismissOnTouch){
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissPopWindow();
                    // Returning false lets the touch still reach the view's own handlers after the
                    // window is dismissed.
                    return false;
                }
            });
        }

        mPopWindow = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight(), true);
        // A background together with outside touchable lets a tap outside the window dismiss it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopWindow.setOnDismissListener(listener);
        if (gravity == Gravity.BOTTOM) {//从下面显示
            // Without an anchor the window is shown at the bottom of the activity's decor view
            // with the Theme_Lib_Scale_Alpha_Dialog animation. With an anchor it drops down below
            // the anchor without that style.
            if (anchorView == null) {
                mPopWindow.setAnimationStyle(R.style.Theme_Lib_Scale_Alpha_Dialog);
                mPopWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
            } else {
                mPopWindow.showAsDropDown(anchorView);
            }
        } else {
            int[] location = new int[2];
            // These gravities need a non-null anchor, and its top-left position on screen sets the
            // placement.
            anchorView.getLocationOnScreen(location);
            mPopWindow.setAnimationStyle(R.style.Theme_Lib_Scale_Alpha_Dialog);
            // For example, an anchor at x 500 and a window 200 wide give x 260.
            if (gravity == Gravity.LEFT) {
                // 显示在锚点左侧，额外再往左偏移40
                mPopWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                        location[0] - mPopWindow.getWidth() - 40, location[1]);
            } else if (gravity == Gravity.RIGHT) {
                // An anchor at x 100 with width 80 puts the window at x 180, level with the
                // anchor's top.
                mPopWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                        location[0] + anchorView.getWidth(), location[1]);
            } else if (gravity == Gravity.TOP) {
                // An anchor top at y 300 and a window height of 120 give y 180.
                mPopWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                        location[0], location[1] - mPopWindow.getHeight());
            } else if (gravity == Gravity.START) {
                // START places the window directly below the anchor with left edges aligned, and
                // any other gravity shows nothing.
                mPopWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                        location[0], location[1] + anchorView.getHeight());
            }
        }

    }

    public void dismissPopWindow() {
        if (isPopWindowShowing()) {
            mPopWindow.dismiss();
            // The reference is dropped only when the window was showing, so a window that was
            // created but not shown is kept.
            mPopWindow = null;
        }
    }

    public boolean isPopWindowShowing() {
        return mPopWindow != null && mPopWindow.isShowing();
    }

    public PopupWindow getPopWindow() {
        return mPopWindow;
    }

}
