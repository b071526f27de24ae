/*
 * Collects patient-case search criteria in a fixed-width dialog and hands them to a listener as a
 * map of string keys to string values. A single shared dialog is kept in a static field:
 * newInstance creates it, setButtonListener attaches the callback, show adds it to an activity's
 * fragment manager, and cancel or onDestroy clears it. onCreateView builds the form, and its check
 * listeners keep the upload-state string and analysis-state code current as the user picks
 * options. The OK handler checks the date range, copies each non-empty criterion into mConditions,
 * then dismisses and calls back. Picked dates are written into the start and end buttons as
 * yyyy-MM-dd text, which the OK handler later parses.
 */
package com.beldenex.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.common.activity.BaseSimpleActivity;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class PatientCaseSearchDialog extends DialogFragment {
    private static String TAG = "PatientCaseSearchDialog";
    /**
     * Shared dialog returned by newInstance and show; it is reset to null on cancel and in
     * onDestroy, so the next newInstance builds a new dialog.
     */
    private static PatientCaseSearchDialog instance = null;
    private DialogListener mButtonClickListener;
    private float mWidthPercent = 0.6f;
    private String mSearchId;
    private String mSearchName;
    private long mSearchStartTime;
    private long mSearchEndTime;
    /**
     * Comma-separated ordinals of the UploadStateEnum values to match, rebuilt by the upload radio
     * group listener; an empty string means any state.
     */
    private StringBuilder mUploadState = new StringBuilder();

    /**
     * Ordinal of the chosen DiagnosticStateEnum, or -1 when "all" is chosen and no diagnostic
     * filter is sent.
     */
    private int mAnalysisState = -1;
    private String mSearchCheckLeadType;
    private String mSearchCheckWorkMode;
    private String mSearchOtherContent;

    /**
     * Reused on every OK press; it is cleared at the start of each press, and this same map object
     * is passed to the listener.
     */
    private HashMap<String, String> mConditions = new HashMap<>();

    /**
     * Lazily creates the shared dialog; repeated calls return the same object until instance is
     * reset to null.
     */
    public static PatientCaseSearchDialog newInstance() {
        if (instance == null) {
            instance = new PatientCaseSearchDialog();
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
        View root = inflater.inflate(R.layout.patient_case_search_dialog, null);
        ScrollView layout_root = root.findViewById(R.id.layout_root);
        TextView btn_ok = root.findViewById(R.id.btn_ok);
        TextView btn_cancel = root.findViewById(R.id.btn_cancel);
        EditText et_search_id = root.findViewById(R.id.et_search_id);
        EditText et_search_name = root.findViewById(R.id.et_search_name);
        TextView btn_start_time = root.findViewById(R.id.btn_start_time);
        TextView btn_end_time = root.findViewById(R.id.btn_end_time);
        RadioGroup rg_upload_state = root.findViewById(R.id.rg_upload_state);

        RadioButton rb_analysis_all = root.findViewById(R.id.rb_analysis_all);
        RadioButton rb_analysis_diagnostic_yes = root.findViewById(R.id.rb_analysis_diagnostic_yes);
        RadioButton rb_analysis_yes = root.findViewById(R.id.rb_analysis_yes);
        RadioButton rb_analysis_no = root.findViewById(R.id.rb_analysis_no);
        RadioButton rb_analysis_transfer = root.findViewById(R.id.rb_analysis_transfer);

        LinearLayout layout_check_project = root.findViewById(R.id.layout_check_project);
        // The inspect-item config drives an embedded check-project selector, and its getValue
        // later supplies the lead type, work mode and other text.
        PatientInfoConfigBean patientInfoConfigBean = new PatientInfoConfigBean(true, PatientSettingConfigEnum.PatientInfoConfigType.INSPECT_ITEM);
        PatientInfoItemSelectCheckProject checkProjectView = new PatientInfoItemSelectCheckProject(getContext(),
                null, patientInfoConfigBean);
        layout_check_project.addView(checkProjectView);
        // Rebuilds the filter string on each change, and every branch leaves a trailing comma that
        // the last step removes. Example: "all" appends only "," and ends as an empty string, so
        // no UPLOAD_STATE is sent. "none" collects every ordinal except UPLOAD_SUCCESS, so with
        // ordinals 0, 1 and 2 and success at 2 it yields "0,1".
        rg_upload_state.setOnCheckedChangeListener((group, checkedId) -> {
            mUploadState.delete(0, mUploadState.length());
            if (checkedId == R.id.rb_upload_all) {
                mUploadState.append(",");
            } else if (checkedId == R.id.rb_upload_none) {
                for (UploadStateEnum state : UploadStateEnum.values()) {
                    if (state != UploadStateEnum.UPLOAD_SUCCESS) {
                        mUploadState.append(state.ordinal()).append(",");
                    }
                }
            } else if (checkedId == R.id.rb_upload_success) {
                mUploadState.append(UploadStateEnum.UPLOAD_SUCCESS.ordinal())
                        .append(",");
            }
            mUploadState.delete(mUploadState.length() - 1, mUploadState.length());
        });
        // Checking the default after the listener is attached runs the listener once, so
        // mUploadState starts in the "all" state.
        rg_upload_state.check(R.id.rb_upload_all);
        // The five analysis buttons keep a single selection by hand. When a button becomes
        // checked, its listener records that button's state code and unchecks the other four;
        // those unchecks fire the other listeners with isChecked false, which they ignore.
        rb_analysis_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mAnalysisState = -1;
                    rb_analysis_diagnostic_yes.setChecked(false);
                    rb_analysis_yes.setChecked(false);
                    rb_analysis_no.setChecked(false);
                    rb_analysis_transfer.setChecked(false);
                }
            }
        });
        rb_analysis_diagnostic_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mAnalysisState = DiagnosticStateEnum.DIAGNOSTIC_YES.ordinal();
                    rb_analysis_all.setChecked(false);
                    rb_analysis_yes.setChecked(false);
                    rb_analysis_no.setChecked(false);
                    rb_analysis_transfer.setChecked(false);
                }
            }
        });
        rb_analysis_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mAnalysisState = DiagnosticStateEnum.ANALYSIS_YES.ordinal();
                    rb_analysis_all.setChecked(false);
                    rb_analysis_diagnostic_yes.setChecked(false);
                    rb_analysis_no.setChecked(false);
                    rb_analysis_transfer.setChecked(false);
                }
            }
        });
        rb_analysis_transfer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mAnalysisState = DiagnosticStateEnum.TRANSFERRED.ordinal();
                    rb_analysis_all.setChecked(false);
                    rb_analysis_diagnostic_yes.setChecked(false);
                    rb_analysis_no.setChecked(false);
                    rb_analysis_yes.setChecked(false);
                }
            }
        });

        //选择开始时间与结束时间
        btn_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked date is written back into this same button, whose text the OK handler
                // reads.
                showDateDialog(btn_start_time);
            }
        });
        btn_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(btn_end_time);
            }
        });
        rb_analysis_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mAnalysisState = DiagnosticStateEnum.ANALYSIS_NO.ordinal();
                    rb_analysis_all.setChecked(false);
                    rb_analysis_diagnostic_yes.setChecked(false);
                    rb_analysis_yes.setChecked(false);
                    rb_analysis_transfer.setChecked(false);
                }
            }
        });
        // Selected only after all five listeners are attached, so that mAnalysisState is set to -1
        // through the listener and the other buttons are cleared.
        rb_analysis_all.setChecked(true);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//添加搜索条件
                // Cleared first so that criteria from an earlier press don't carry over, even when
                // a check below returns early.
                mConditions.clear();
                // Start and end dates must be given together; either one alone shows a toast and
                // keeps the dialog open.
                if (!TextUtils.isEmpty(btn_start_time.getText().toString()) &&
                        TextUtils.isEmpty(btn_end_time.getText().toString())) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_endtime_empty);
                    return;
                }
                if (!TextUtils.isEmpty(btn_end_time.getText().toString()) &&
                        TextUtils.isEmpty(btn_start_time.getText().toString()) ) {
                    ToastUtil.showToast(BaseApplication.getInstance(),R.string.usercenter_tip_starttime_empty);
                    return;
                }

                // Removing the dashes turns yyyy-MM-dd text into an eight-digit number that orders
                // the same way as the calendar, so a larger start number means the start date
                // falls after the end date. Equal dates pass.
                if (!TextUtils.isEmpty(btn_end_time.getText().toString()) &&
                        !TextUtils.isEmpty(btn_start_time.getText().toString()) &&
                        Long.parseLong(btn_start_time.getText().toString().replace("-","")) > Long.parseLong(btn_end_time.getText().toString().replace("-",""))) {
                    ToastUtil.showToast(BaseApplication.getInstance(),R.string.usercenter_tip_starttime_less_endtime);
                    return;
                }
                if (!TextUtils.isEmpty(et_search_id.getText().toString())) {
                    mConditions.put("PATIENT_NO", et_search_id.getText().toString());
                }
                if (!TextUtils.isEmpty(et_search_name.getText().toString())) {
                    mConditions.put("PATIENT_NAME", et_search_name.getText().toString());
                }

                if (!TextUtils.isEmpty(mUploadState.toString())) {
                    mConditions.put("UPLOAD_STATE", mUploadState.toString());
                }

                if (!TextUtils.isEmpty(btn_start_time.getText().toString())) {
                    // Sent as the epoch milliseconds of midnight at the start of the chosen day,
                    // as parsed by DateUtil with the yyyy-MM-dd pattern.
                    mConditions.put("START_TIME", String.valueOf(DateUtil.dateFromString(btn_start_time.getText().toString(), "yyyy-MM-dd").getTime()));
                }

                if (!TextUtils.isEmpty(btn_end_time.getText().toString())) {
                    // Extends to the last millisecond of the end date, e.g. 0 + 86,400,000 - 1 =
                    // 86,399,999 ms past the parsed midnight.
                    mConditions.put("END_TIME",
                            String.valueOf(DateUtil.dateFromString(btn_end_time.getText().toString(), "yyyy-MM-dd").getTime() + 24*60*60*1000 - 1));
                }

                // -1 stands for all analysis states, so no DIAGNOSTIC_STATE key is added.
                if (mAnalysisState != -1) {
                    mConditions.put("DIAGNOSTIC_STATE", String.valueOf(mAnalysisState));
                }

                // The selector's value is cast to a String array and read at indexes 0 to 2 as
                // lead type, work mode and other content; empty entries are left out of the map.
                String [] objects = (String[]) checkProjectView.getValue();
                mSearchCheckLeadType = objects[0];
                mSearchCheckWorkMode = objects[1];
                mSearchOtherContent = objects[2];

                if (!TextUtils.isEmpty(mSearchCheckLeadType)) {
                    mConditions.put("CHECK_LEAD_TYPE", mSearchCheckLeadType);
                }
                if (!TextUtils.isEmpty(mSearchCheckWorkMode)) {
                    mConditions.put("CHECK_WORK_MODE", mSearchCheckWorkMode);
                }
                if (!TextUtils.isEmpty(mSearchOtherContent)) {
                    mConditions.put("CHECK_OTHER", mSearchOtherContent);
                }
                // Dismissed before the callback, which receives the shared instance together with
                // the filled map.
                dismiss();
                if (mButtonClickListener != null) {
                    mButtonClickListener.onDialogPositiveClick(instance, mConditions);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mButtonClickListener != null) {
                    mButtonClickListener.onDialogNegativeClick(instance);
                }
                // Cleared so the next newInstance creates a fresh dialog; on the OK path the
                // instance is left for onDestroy to clear.
                instance = null;
            }
        });
        return root;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because the dialog window and its decor view exist by this point.
        initSoftInputListener();
    }

    private void initSoftInputListener() {
        // A touch-down that reaches the window's decor view hides the keyboard of the focused
        // field; returning false lets the decor view go on handling the touch as usual.
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() { //软键盘消失监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager manager = ((InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getDialog().getCurrentFocus() != null
                            && getDialog().getCurrentFocus().getWindowToken() != null) {
                        manager.hideSoftInputFromWindow(getDialog().getCurrentFocus()
                                        .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is a fraction of the screen width, e.g. 1920 * 0.6 = 1152 pixels, and the
        // height follows the content. The transparent background leaves only the layout's own
        // drawing visible.
        getDialog().getWindow().setLayout((int) (Util.SCREEN_WIDTH * mWidthPercent), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches no longer close the dialog, so it closes only through
        // OK or cancel.
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Stores the callback and returns the shared instance, so the call can be chained after
     * newInstance.
     */
    public PatientCaseSearchDialog setButtonListener(DialogListener listener) {
        mButtonClickListener = listener;
        return instance;
    }

    /**
     * Callback for the two buttons; the positive call also receives the criteria map built on OK.
     */
    public interface DialogListener {
        void onDialogPositiveClick(DialogFragment dialog, HashMap<String, String> map);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Adds the shared instance only if it exists and isn't attached yet, so repeated calls don't
     * add it twice. commitAllowingStateLoss lets the add go ahead even after the activity has
     * saved its state, in which case the dialog is not restored with that state.
     */
    public void show(BaseSimpleActivity activity) {
        if (instance != null) {
            if (!instance.isAdded()) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(instance, TAG).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Opens a picker that starts at today's date and writes the chosen date into the given view.
     */
    public void showDateDialog(TextView textView) {
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a DatePickerDialog and show it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Picker months are zero-based, so month + 1 gives 01 to 12; for example,
                        // month 0 and day 5 give "-01-05". The zero padding keeps the text in the
                        // yyyy-MM-dd form parsed on OK.
                        String date = String.format(Locale.CHINA, "%d-%02d-%02d", (year), (month + 1), day);
                        textView.setText(date);
                    }
                }, year, month, day);
        // Not cancelable, so the picker closes only through its own buttons.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
    }
}
