package com.beldenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that can lock its children: while mIsIntercept is set it takes every touch
 * itself, so the fields inside cannot be edited.
 */
public class CustomLinearLayout extends LinearLayout {

    private boolean mIsIntercept;//是否拦截子控件的触摸事件

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmIsIntercept(boolean mIsIntercept) {
        this.mIsIntercept = mIsIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true makes this layout take the gesture, so its children get no touch, or a
        // cancel if one was under way. A change of the flag only affects later events.
        return mIsIntercept || super.onInterceptTouchEvent(ev);
    }
}
