/*
 * A message dialog that cannot be dismissed with Back, showing a text and up to two buttons.
 * Button labels and click handlers are read from package-visible fields during onCreate. Any
 * changes to those fields must be made before the dialog is first shown. The window is sized to
 * 53% of the screen in both directions, both in onCreate and again whenever setSize is called.
 */
package com.lib.common.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lib.common.R;

public class MsgAlertDialog extends AlertDialog {

    private TextView messageTextView;

    private String message;

    private Activity activity;

    /**
     * A string resource id for the cancel button label. The default of 0 hides that button, so by
     * default only the OK button is shown.
     */
    int cancelId = 0;
    int okId = R.string.app_ok;

    /**
     * The listeners are optional. They are called after the dialog has already been dismissed, and
     * receive the button that was clicked.
     */
    View.OnClickListener cancelListener;
    View.OnClickListener okListener;


    public MsgAlertDialog(Activity activity,String message)
    {
        super(activity, R.style.AppTheme_Dialog_Alert);
        this.message = message;
        this.activity=activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_my_msg_dialog);

        messageTextView = this.findViewById(R.id.messageTextView);

        // The dialog cannot be closed by Back or by touching outside it, so only the buttons can
        // close it.
        this.setCancelable(false);

        // An empty or null message hides the text view completely instead of showing a blank line.
        if (!TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        Button cancelButton = this.findViewById(R.id.cancelButton);
        Button okButton = this.findViewById(R.id.okButton);

        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);


        //设置窗口大小
        //取得窗口属性
        WindowManager manager = activity.getWindowManager();
        int width = manager.getDefaultDisplay().getWidth();//屏幕宽度
        int height = manager.getDefaultDisplay().getHeight();//屏幕高度
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // For example, on a 1080 by 1920 screen this gives 1080*0.53 = 572 (truncated) for the
        // width and 1920*0.53 = 1017 for the height.
        params.width = (int) (width * 0.53);//对话框宽度
        params.height = (int) (height * 0.53);//对话框高度
        getWindow().setAttributes(params);

        // These checks override the defaults set a few lines above. A label of 0 hides its button
        // and attaches no click handler to it.
        if (cancelId != 0) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelId);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (okId != 0) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okId);
        } else {
            okButton.setVisibility(View.GONE);
        }

        if (cancelId != 0)
        {
            MsgAlertDialog dialog = this;
            // Dismissing before calling the listener means the listener can safely show another
            // dialog or leave the screen.
            cancelButton.setOnClickListener((view) ->  {
                    dialog.dismiss();
                    if (dialog.cancelListener != null) {
                        dialog.cancelListener.onClick(view);
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        if (okId != 0)
        {
            MsgAlertDialog dialog = this;
            okButton.setOnClickListener((view) ->  {
                    dialog.dismiss();
                    if (dialog.okListener != null) {
                        dialog.okListener.onClick(view);
                    }
            });
        } else {
            okButton.setVisibility(View.GONE);
        }
    }

    //外部提供的接口
    public void setMsg(String msg)
    {
        messageTextView.setText(msg);
    }

    /**
     * Applies the same 53% sizing used in onCreate. It needs the dialog's window to exist.
     */
    public void setSize()
    {
        WindowManager manager = activity.getWindowManager();
        int width = manager.getDefaultDisplay().getWidth();//屏幕宽度
        int height = manager.getDefaultDisplay().getHeight();//屏幕高度
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = (int) (width * 0.53);//对话框宽度
        params.height = (int) (height * 0.53);//对话框高度
        getWindow().setAttributes(params);
    }
}
