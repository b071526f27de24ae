/*
 * Shows a password dialog whose title, button label and visible parts depend on a type set before
 * showing. Disconnect mode hides the password field and shows a tip instead. Connect and other
 * modes show the field, with different positive-button labels. Callers take the shared instance
 * from newInstance, call setType and setButtonListener, then show. mType is read only in
 * onCreateView, so setType must come before the view is built. Either button dismisses the dialog
 * and then reports to the listener, the positive one with the typed text, and a checkbox row
 * toggles masked and plain display.
 */
package com.taltarex.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.common.utils.DensityUtil;
import com.main.R;

public class SettingPwdInputDialog extends DialogFragment {

    /** 连接网络*/
    public static int CONNECT_WIFI = 1;
    /** 断开网络*/
    public static int DISCONNECT_WIFI = 2;
    /** 其他输入密码的操作*/
    public static int OTHER_INPUT_PWD = 3;

    /**
     * Shared instance returned by newInstance and the setters; onDestroy sets it back to null.
     */
    private static SettingPwdInputDialog instance;

    private float mWidthPercent = 0.5f;

    /**
     * Kept as a field so the positive and show-password click listeners can read it after
     * onCreateView returns.
     */
    private EditText pwdEditText;

    private static String TAG = SettingPwdInputDialog.class.getSimpleName();

    /**
     * Defaults to CONNECT_WIFI. Any value other than CONNECT_WIFI or DISCONNECT_WIFI gets the
     * layout of the last branch in onCreateView.
     */
    private int mType = CONNECT_WIFI;

    public static SettingPwdInputDialog newInstance() {
        if (instance == null) {
            instance = new SettingPwdInputDialog();
        }
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setting_wifi_input_dialog, null);
        TextView title = root.findViewById(R.id.title);
        TextView positiveButton = root.findViewById(R.id.positiveButton);
        TextView negativeButton = root.findViewById(R.id.negativeButton);
        LinearLayout checkHidePwd = root.findViewById(R.id.check_hide_pwd);
        TextView tvDisconnect = root.findViewById(R.id.tv_tip_disconnect);
        LinearLayout layoutPassword = root.findViewById(R.id.layout_password);
        ImageView checkBox = root.findViewById(R.id.iv_check_hide_pwd);
        pwdEditText = root.findViewById(R.id.pwdEditText);
        // Disconnect mode replaces the password row with a tip text.
        if (mType == DISCONNECT_WIFI) {
            title.setText(R.string.setting_text_wifi_dialog_title2);
            positiveButton.setText(R.string.setting_text_wifi_dialog_disconnect_ok);
            layoutPassword.setVisibility(View.GONE);
            tvDisconnect.setVisibility(View.VISIBLE);
        } else if(mType == CONNECT_WIFI){
            title.setText(R.string.setting_text_wifi_dialog_title);
            positiveButton.setText(R.string.setting_text_wifi_dialog_connect);
            layoutPassword.setVisibility(View.VISIBLE);
            tvDisconnect.setVisibility(View.GONE);
        } else {
            title.setText(R.string.setting_text_wifi_dialog_title);
            positiveButton.setText(R.string.app_ok);
            layoutPassword.setVisibility(View.VISIBLE);
            tvDisconnect.setVisibility(View.GONE);
        }

        positiveButton.setOnClickListener(v -> {
            dismiss();
            if (mButtonClickListener != null) {
                // The field's text is passed in every mode, including disconnect mode, where the
                // field is hidden.
                mButtonClickListener.onDialogPositiveClick(instance, pwdEditText.getText().toString());
            }
        });
        negativeButton.setOnClickListener(v -> {
            dismiss();
            if (mButtonClickListener != null) {
                mButtonClickListener.onDialogNegativeClick(instance);
            }
        });
        checkHidePwd.setOnClickListener(v -> {
            // The image's selected state acts as the checkbox: selected shows plain text,
            // unselected masks it.
            checkBox.setSelected(!checkBox.isSelected());
            if (!checkBox.isSelected()) {
                pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Moves the cursor back after the last character once the display mode changes.
            pwdEditText.setSelection(pwdEditText.getText().length());
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            // 400 dp converted to pixels; the 500 fallback is a raw pixel value used only when no
            // context is attached.
            int width = getContext() != null ? DensityUtil.dip2px(getContext(), 400) : 500;
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
            int height = -2;
            window.setLayout(width, height);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        setCancelable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the next newInstance build a new dialog.
        instance = null;
    }

    /**
     * set dialog type.
     *
     * @param type
     *          {@link #CONNECT_WIFI}
     *          {@link #DISCONNECT_WIFI}
     * @return
     */
    public SettingPwdInputDialog setType(int type) {
        this.mType = type;
        // Returns the shared instance for chaining.
        return instance;
    }

    private DialogListener mButtonClickListener;

    public SettingPwdInputDialog setButtonListener(DialogListener buttonListener) {
        this.mButtonClickListener = buttonListener;
        // Returns the shared instance so the call can chain into show.
        return instance;
    }

    /**
     * Callbacks fired after either button has dismissed the dialog.
     */
    public interface DialogListener {
        void onDialogNegativeClick(DialogFragment dialog);

        void onDialogPositiveClick(DialogFragment dialog, String title);
    }

    public void show(FragmentActivity activity) {
        // Does nothing when the dialog is already added; showNow commits the transaction
        // synchronously.
        if (instance != null && !instance.isAdded()) {
            showNow(activity.getSupportFragmentManager(), TAG);
        }
    }
}
