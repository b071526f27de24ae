/*
 * Click listener that calls onDoubleClick when a click lands less than 1000 ms after the previous
 * one.
 */
package com.lib.common.utils;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    /**
     * Static, so all instances share it and clicks on different views count toward one double
     * click.
     */
    private static long lastClickTime;//记录上次点击的时间

    /**
     * 连击的间隔时间
     */
    private static final long DOUBLE_TIME = 1000;


    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        long time = currentTime - lastClickTime;
        if (time < DOUBLE_TIME) {//点击的间隔处于两次点击生效的区间内
            onDoubleClick(v);
        }

        lastClickTime = currentTime;
    }

    public abstract void onDoubleClick(View v);
}
