/*
 * Runs a started service that puts a small view over other apps; tapping the view sends a Back key
 * press and stops the service. onCreate gets the window manager and builds the layout parameters
 * once. onStartCommand then adds the view if it is not attached, provided the overlay permission
 * is held on Android 6 and later, and onDestroy removes it. The static isStarted flag lets other
 * code in the process check whether an instance is alive.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class BackWindowService extends Service {
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private View mFloatingLayout;
    /**
     * Last raw screen position of the finger during a drag; it is reset after every move, so each
     * move adds only the step since the previous one.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentX;
    private int mTouchCurrentY;
    private LayoutInflater inflater;
    private boolean isMove;
    /**
     * Touch position inside the view at press and at release; comparing them decides whether the
     * gesture counted as a drag.
     */
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;
    /**
     * Set true in onCreate and cleared in onDestroy only once the window manager was obtained;
     * being static, it is shared across the process.
     */
    public static boolean isStarted;

    public BackWindowService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
        // Must run before onStartCommand, which relies on mWindowManager and wmParams.
        initWindow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The view is added only when it is not already attached, since adding an attached view
        // makes the window manager throw.
        if (mFloatingLayout == null || mFloatingLayout.getParent() == null) {
            showFloatingWindow();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWindowManager != null) {
            // Removes the view only when it was added; it is skipped when, for example, the overlay
            // permission was missing.
            if (mFloatingLayout != null && mFloatingLayout.getParent() != null) {
                mWindowManager.removeView(mFloatingLayout);
            }
            isStarted = false;
        }
    }

    private void initWindow() {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        wmParams = getWindowParams();
        inflater = LayoutInflater.from(getApplicationContext());
    }

    private WindowManager.LayoutParams getWindowParams() {
        //获取悬浮窗的通用参数
        wmParams = new WindowManager.LayoutParams();
        // Android 8 and later accept only TYPE_APPLICATION_OVERLAY for app overlays; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app below; not touch modal, so touches
        // outside the view's bounds go to the windows behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With right gravity, wmParams.x is an offset measured from the right edge of the screen.
        wmParams.gravity = Gravity.RIGHT | Gravity.TOP;//调整悬浮窗显示的停靠位置为右侧置顶
        return wmParams;
    }

    private void showFloatingWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the overlay permission nothing is added and no error is reported; the
            // service keeps running with no view.
            if (Settings.canDrawOverlays(this)) {
                mFloatingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backKeyEvent();
                    }
                });
                mWindowManager.addView(mFloatingLayout, wmParams);
            }
        } else {
            mFloatingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backKeyEvent();
                }
            });
            mWindowManager.addView(mFloatingLayout, wmParams);
        }
    }

    /**
     * On each move, shifts wmParams by the raw finger delta and lays the window out again. On
     * release, the gesture is a drag if the in-view position changed by at least one pixel.
     * Example: press at (10,10) and release at (10,12) sets isMove, so onTouch returns true and
     * the release is consumed instead of reaching the click listener.
     */
    private class FloatingListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mStartX = (int) event.getX();
                    mStartY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();
                    // Example: the finger moves from raw x 300 to 320, so wmParams.x grows by 20;
                    // the start then becomes 320, so the next move adds only its own step.
                    wmParams.x += mTouchCurrentX - mTouchStartX;
                    wmParams.y += mTouchCurrentY - mTouchStartY;
                    mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;
                case MotionEvent.ACTION_UP:
                    mStopX = (int) event.getX();
                    mStopY = (int) event.getY();
                    if (Math.abs(mStartX - mStopX) >= 1 || Math.abs(mStartY - mStopY) >= 1) {
                        isMove = true;
                    }
                    break;
            }
            return isMove;
        }
    }

    /**
     * 返回键消息
     */
    public void backKeyEvent() {
        try {
            // Starts a shell process that runs the input tool with key code 4 (Back); the call
            // does not wait for the process, and a failure is only printed.
            Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_BACK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the service even when exec failed, which leads to onDestroy removing the view.
        stopSelf();
    }
}
