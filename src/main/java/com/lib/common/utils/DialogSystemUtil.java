/*
 * Builds and shows app-styled AlertDialogs: a loading dialog, and message dialogs with an optional
 * title, message, custom content and up to two buttons. Each alert method inflates a layout
 * through initBaseView or initBaseTipView, which hide any part whose text is empty or whose string
 * id is 0. It then creates the dialog, wires the buttons through initListener with that dialog,
 * shows it, and resizes its window to a share of the screen with setSize or setSizeSmall. Every
 * dialog here is non-cancelable, so back presses do not close it.
 */
package com.lib.common.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.common.R;

/**
 * 系统弹框封装
 */
public class DialogSystemUtil {


    /**
     * isCancelable false 带叉的提示框
     */
    public static AlertDialog showProgressDialog(Activity activity, View.OnClickListener listener) {
        // Delegates with the default loading text string.
        return showProgressDialog(activity, R.string.app_lode_ing, listener);
    }

    /**
     * clickListener==null 不会显示叉  isCancelable false 带叉的提示框
     */
    public static AlertDialog showProgressDialog(Activity activity, int ids, View.OnClickListener listener) {
        // Unlike the alert methods, this one accepts a null activity and then returns no dialog.
        if (activity == null) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.app_dialog_progress, null);
        Builder builder = new Builder(activity, R.style.AppTheme_Dialog_Alert);
        builder.setView(view);
        builder.setCancelable(false);
        TextView loadTitleTextView = view.findViewById(R.id.loadTitleTextView);
        // An id of 0 leaves the layout's own text in place.
        if (ids != 0) {
            loadTitleTextView.setText(ids);
        }
        ImageView cancelImageView = view.findViewById(R.id.cancelImageView);
        // The close icon shows only when a listener is given; the dialog does not dismiss itself
        // on that click, so the listener has to do it.
        if (listener != null) {
            cancelImageView.setVisibility(View.VISIBLE);
            cancelImageView.setOnClickListener(listener);
        } else {
            cancelImageView.setVisibility(View.GONE);
        }
        AlertDialog alertDialog = builder.show();
        // Set after show, once the dialog's window exists; the transparent color replaces the
        // themed window background behind the inflated layout.
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
        return alertDialog;
    }

    /**
     * Inflates the dialog layout for message-only dialogs and leaves the title view as the layout
     * defines it; an empty message or a button id of 0 hides that view.
     */
    private static View initBaseView(Context context, String message, int btnLeftIds, int btnRightIds) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_my_dialog, null);
        TextView messageTextView = view.findViewById(R.id.messageTextView);
        // An empty message uses GONE, which takes the view out of layout instead of leaving a
        // blank gap.
        if (!TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button okButton = view.findViewById(R.id.okButton);
        // 控制按钮是否显示
        if (btnLeftIds != 0) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(btnLeftIds);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        if (btnRightIds != 0) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(btnRightIds);
        } else {
            okButton.setVisibility(View.GONE);
        }
        return view;
    }

    // 带标题的弹框布局
    private static View initBaseTipView(Context context, String title, String message, int btnLeftIds, int btnRightIds) {
        // Same steps as initBaseView, but also fills the title view or hides it when the title is
        // empty.
        View view = LayoutInflater.from(context).inflate(R.layout.app_my_dialog, null);
        TextView messageTextView = view.findViewById(R.id.messageTextView);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button okButton = view.findViewById(R.id.okButton);
        if (btnLeftIds != 0) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(btnLeftIds);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        if (btnRightIds != 0) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(btnRightIds);
        } else {
            okButton.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Needs the created dialog, so callers run it after builder.create() and before show; each
     * button dismisses the dialog first and then calls its listener, which may be null.
     */
    private static void initListener(View view, int btnLeftIds, final View.OnClickListener leftClickListener, int btnRightIds, final View.OnClickListener rightClickListener, final AlertDialog alertDialog) {
        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button okButton = view.findViewById(R.id.okButton);
        if (btnLeftIds != 0) {
            cancelButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            });
        } else {
            // Hides the button again when its id is 0, matching what the layout builders do.
            cancelButton.setVisibility(View.GONE);
        }
        if (btnRightIds != 0) {
            okButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
            });
        } else {
            okButton.setVisibility(View.GONE);
        }
    }

    /**
     * 提示内容 + 只有确定按钮
     */
    public static AlertDialog alertTipSimple(Activity activity, String message) {
        Builder builder = new Builder(activity, R.style.AppTheme_Dialog_Alert);
        View view = initBaseView(activity, message, 0, R.string.app_ok);
        builder.setView(view);
        builder.setCancelable(false);
        // create rather than show, so initListener can capture this dialog before it appears.
        AlertDialog alertDialog = builder.create();
        initListener(view, 0, null, R.string.app_ok, null, alertDialog);
        alertDialog.show();
        setSize(activity, alertDialog);
        return alertDialog;
    }

    /**
     * 提示ids + 只有确定按钮
     */
    public static AlertDialog alertTipSimple(Activity activity, int messageIds) {
        // activity.getString needs a non-null activity; the resolved text then takes the String
        // overload's path.
        return alertTipSimple(activity, activity.getString(messageIds));
    }


    /**
     * 自定义提示框[ids->content]
     */
    public static AlertDialog alertTip(Activity activity, int titleIds, int messageIds, int btnLeftIds, final View.OnClickListener leftClickListener, int btnRightIds, final View.OnClickListener rightClickListener) {
        // A message id of 0 becomes an empty message, which hides the message view.
        String message = ((messageIds != 0) ? activity.getString(messageIds) : "");
        Builder builder = new Builder(activity, R.style.AppTheme_Dialog_Alert);
        // A title id of 0 gives an empty title, which hides the title view.
        View view = initBaseTipView(activity, (titleIds != 0) ? activity.getString(titleIds) : "", message, btnLeftIds, btnRightIds);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        initListener(view, btnLeftIds, leftClickListener, btnRightIds, rightClickListener, alertDialog);
        alertDialog.show();
        setSize(activity, alertDialog);
        return alertDialog;
    }

    /**
     * 提示ids + 只有一个按钮，点击框外不关闭
     */
    public static AlertDialog alertTipNotClick(Activity activity, int titleIds, int messageIds, int btnIds, final View.OnClickListener clickListener) {
        // A left id of 0 hides the left button, so only the right one shows, with the given id and
        // listener.
        return alertTip(activity, titleIds, messageIds, 0, null, btnIds, clickListener);
    }

    /**
     * 自定义提示框
     */
    public static AlertDialog alertTip(Activity activity, int titleIds, String message, int btnLeftIds, final View.OnClickListener leftClickListener, int btnRightIds, final View.OnClickListener rightClickListener) {
        Builder builder = new Builder(activity, R.style.AppTheme_Dialog_Alert);
        // Same flow as the id-based alertTip, with the message passed as text; an empty or null
        // message hides the message view.
        View view = initBaseTipView(activity, (titleIds != 0) ? activity.getString(titleIds) : "", message, btnLeftIds, btnRightIds);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        initListener(view, btnLeftIds, leftClickListener, btnRightIds, rightClickListener, alertDialog);
        alertDialog.show();
        setSize(activity, alertDialog);
        return alertDialog;
    }

    /**
     * 自定义提示框(带标题)
     */
    public static AlertDialog alertTip(Activity activity, String title, String message, int btnLeftIds, final View.OnClickListener leftClickListener, int btnRightIds, final View.OnClickListener rightClickListener) {
        Builder builder = new Builder(activity, R.style.AppTheme_Dialog_Alert);
        // Title given as text; an empty or null title hides the title view.
        View view = initBaseTipView(activity, title, message, btnLeftIds, btnRightIds);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        initListener(view, btnLeftIds, leftClickListener, btnRightIds, rightClickListener, alertDialog);
        alertDialog.show();
        setSize(activity, alertDialog);
        return alertDialog;
    }

    /**
     * 自定义提示框
     */
    public static AlertDialog alertTipSmall(Activity activity, String title, String message, int btnLeftIds, final View.OnClickListener leftClickListener, int btnRightIds, final View.OnClickListener rightClickListener) {
        // Identical to the text-title alertTip except that the window is sized with setSizeSmall.
        Builder builder = new Builder(activity, R.style.AppTheme_Dialog_Alert);
        View view = initBaseTipView(activity, title, message, btnLeftIds, btnRightIds);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        initListener(view, btnLeftIds, leftClickListener, btnRightIds, rightClickListener, alertDialog);
        alertDialog.show();
        setSizeSmall(activity, alertDialog);
        return alertDialog;
    }

    /**
     * 自定义提示框
     */
    public static AlertDialog alertCustomView(Activity activity, String title, int messageIds, View customView, int btnLeftIds, final View.OnClickListener leftClickListener, int btnRightIds, final View.OnClickListener rightClickListener) {
        String message = ((messageIds != 0) ? activity.getString(messageIds) : "");
        Builder builder = new Builder(activity, R.style.AppTheme_Dialog_Alert);
        // Builds the titled layout first, then places customView inside its contentLayout.
        View view = initBaseTipView(activity, title, message, btnLeftIds, btnRightIds);
        if (customView != null) {
            LinearLayout contentLayout = view.findViewById(R.id.contentLayout);
            // A view can have only one parent, so it is detached from its current one before
            // addView; removeAllViews also clears any other children of that parent.
            if (customView.getParent() != null && customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeAllViews();
            }
            contentLayout.addView(customView);
        }
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        initListener(view, btnLeftIds, leftClickListener, btnRightIds, rightClickListener, alertDialog);
        alertDialog.show();
        setSize(activity, alertDialog);
        return alertDialog;
    }

    /**
     * 自定义提示框(小尺寸)
     */
    public static AlertDialog alertCustomViewSmall(Activity activity, String title, int messageIds, View customView, int btnLeftIds, final View.OnClickListener leftClickListener, int btnRightIds, final View.OnClickListener rightClickListener) {
        // Same steps as alertCustomView, sized with setSizeSmall instead of setSize.
        String message = ((messageIds != 0) ? activity.getString(messageIds) : "");
        Builder builder = new Builder(activity, R.style.AppTheme_Dialog_Alert);
        View view = initBaseTipView(activity, title, message, btnLeftIds, btnRightIds);
        if (customView != null) {
            LinearLayout contentLayout = view.findViewById(R.id.contentLayout);
            if (customView.getParent() != null && customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeAllViews();
            }
            contentLayout.addView(customView);
        }
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        initListener(view, btnLeftIds, leftClickListener, btnRightIds, rightClickListener, alertDialog);
        alertDialog.show();
        setSizeSmall(activity, alertDialog);
        return alertDialog;
    }

    /**
     * Sizes the window to 53% of the display width and height, truncated; a 1920x1080 display
     * gives 1017x572.
     */
    private static void setSize(Activity activity, AlertDialog alertDialog) {
        if (alertDialog != null) {
            WindowManager windowManager = activity.getWindowManager();
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.width = (int) (width * 0.53); // 宽度
            lp.height = (int) (height * 0.53); // 高度
            alertDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Like setSize but at 45%: a 1920x1080 display gives 864x486.
     */
    private static void setSizeSmall(Activity activity, AlertDialog alertDialog) {
        if (alertDialog != null) {
            WindowManager windowManager = activity.getWindowManager();
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.width = (int) (width * 0.45); // 宽度
            lp.height = (int) (height * 0.45); // 高度
            alertDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * 自定义提示框
     */
    public static AlertDialog alertCustomView(Activity activity, String message, int btnLeftIds, int btnRightIds, final View.OnClickListener clickListener) {
        // Message-only layout with no title; the left button gets no listener and only closes the
        // dialog, while clickListener runs on the right button after it closes.
        Builder builder = new Builder(activity, R.style.AppTheme_Dialog_Alert);
        View view = initBaseView(activity, message, btnLeftIds, btnRightIds);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        initListener(view, btnLeftIds, null, btnRightIds, clickListener, alertDialog);
        alertDialog.show();
        setSize(activity, alertDialog);
        return alertDialog;
    }
}
