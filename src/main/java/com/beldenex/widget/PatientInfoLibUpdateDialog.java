/*
 * A single shared dialog fragment lets the user edit one line of text, up to 20 characters, and
 * passes the result to a DialogListener. Callers get the shared object from newInstance, chain
 * setUpdateContent and setButtonListener, then call show. Each of those setters returns the static
 * instance rather than this. Content must be set before the view is created, because onCreateView
 * reads it only once. The static reference lives until onDestroy clears it, so the next
 * newInstance builds a fresh dialog with no content or listener.
 */
package com.beldenex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.common.activity.BaseSimpleActivity;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;

public class PatientInfoLibUpdateDialog extends DialogFragment {

    private float mWidthPercent = 0.6f;
    private String mDefaultContent;
    private TextView btn_ok, btn_cancel;
    private EditText et_update;
    private DialogListener mButtonClickListener;
    /**
     * Shared across all callers, so a second newInstance before destruction returns the same
     * dialog with its earlier content and listener still set.
     */
    private static PatientInfoLibUpdateDialog instance;
    private static String TAG = "PatientInfoLibUpdateDialog";

    public static PatientInfoLibUpdateDialog newInstance() {
        if (instance == null) {
            instance = new PatientInfoLibUpdateDialog();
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
        View view = inflater.inflate(R.layout.patient_info_lib_update_dialog, null);
        btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        et_update = (EditText) view.findViewById(R.id.et_update);

        // The length filter is installed before setText, so default content longer than 20
        // characters is cut to 20 when it is shown.
        et_update.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        if (!TextUtils.isEmpty(mDefaultContent)) {
            et_update.setText(mDefaultContent);
            // Places the cursor after the prefilled text so the user can keep typing at its end.
            et_update.setSelection(et_update.getText().length());
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length text is rejected, so text made only of spaces passes and is
                // reported.
                if (TextUtils.isEmpty(et_update.getText().toString())) {
                    ToastUtil.showToast(getContext(), R.string.usercenter_tip_content_empty);
                    return;
                }
                dismiss();
                if (mButtonClickListener != null) {
                    // The listener receives the static instance, not this; the text is read again
                    // after dismiss, while the view still holds it.
                    mButtonClickListener.onDialogPositiveClick(instance, et_update.getText().toString());
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so the keyboard is closed
                // only while it is attached.
                if (getActivity() != null)
                    Util.closeSoftInput(getActivity());
                dismiss();
                if (mButtonClickListener != null) {
                    mButtonClickListener.onDialogNegativeClick(instance);
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 60 percent of Util.SCREEN_WIDTH. setCancelable(false) blocks the back key and
        // outside touches, so only the two buttons close the dialog.
        getDialog().getWindow().setLayout((int) (Util.SCREEN_WIDTH * mWidthPercent), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSoftInputListener();
    }

    /**
     * While the soft keyboard shows, an ACTION_DOWN on the dialog window hides it from the focused
     * view. Returning true then consumes the whole gesture; when no keyboard shows, returning
     * false leaves touches to normal handling.
     */
    private void initSoftInputListener() {
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Util.isSoftShowing(getActivity())) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (getDialog().getCurrentFocus() != null
                                && getDialog().getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference is what lets newInstance create a new dialog next time.
        instance = null;
    }

    public PatientInfoLibUpdateDialog setUpdateContent(String content) {
        mDefaultContent = content;
        // Returns the static field, which is null if this object was already destroyed.
        return instance;
    }

    public PatientInfoLibUpdateDialog setButtonListener(DialogListener onButtonClickListener) {
        mButtonClickListener = onButtonClickListener;
        return instance;
    }

    public void show(BaseSimpleActivity activity) {
        // The isAdded check stops a second add of the same fragment. commitAllowingStateLoss lets
        // the add run even after the activity saved its state.
        if (instance != null && !instance.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().add(instance, TAG).commitAllowingStateLoss();
        }
    }

    public interface DialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, String content);

        public void onDialogNegativeClick(DialogFragment dialog);
    }

}
