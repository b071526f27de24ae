/*
 * Shows short, centred toasts with a custom layout. One static Toast is reused, so a new message
 * replaces the current text instead of stacking. The async variants post this work to a Handler
 * created when the class loads.
 */
package com.lib.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.common.R;

public class ToastUtil {
    private static Toast mToast;

    /**
     * A Handler built with no arguments binds to the looper of the thread that first loads this
     * class, so that thread must have one, normally the main thread.
     */
    private static Handler handler = new Handler();

    /**************************************************
     * @purpose toast提示语
     **************************************************/
    private static TextView initToast(Context context) {
        TextView tv_toast = null;
        //如果Android9.0则将toast置空
        if (Build.VERSION_CODES.P == Build.VERSION.SDK_INT) {
            // On API 28 the old toast is cancelled and a fresh one is inflated on every call.
            // Other versions reuse the existing view.
            dismissToast();
        }
        if (null == mToast) {
            mToast = new Toast(context);
            View v = LayoutInflater.from(context).inflate(R.layout.app_toast_tip, null);
            mToast.setView(v);
            tv_toast = v.findViewById(R.id.messageTextView);
        } else {
            tv_toast = mToast.getView().findViewById(R.id.messageTextView);
        }
        //这个根据自己需求进行使用，可设置toast显示的长短
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);

        return tv_toast;
    }

    /**
     * 取消当前toast并置空
     */
    private static void dismissToast() {
        if (null != mToast) {
            mToast.cancel();
        }
        mToast = null;
    }

    public static void showToast(Context context, String text) {
        TextView tv = initToast(context);
        tv.setText(text);
        mToast.show();
    }

    public static void showToast(Context context, int text) {
        TextView tv = initToast(context);
        tv.setText(context.getText(text));
        mToast.show();
    }

    public static void showToastAsync(Context context, int text) {
        handler.post(() -> {
            TextView tv = initToast(context);
            // Here the int goes to TextView.setText(int), which resolves it as a string resource,
            // the same result the synchronous variant gets through getText.
            tv.setText(text);
            mToast.show();
        });

    }

    public static void showToastAsync(Context context, String text) {
        handler.post(() -> {
            TextView tv = initToast(context);
            tv.setText(text);
            mToast.show();
        });
    }
}
