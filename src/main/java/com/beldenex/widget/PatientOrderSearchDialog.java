/*
 * A single shared search dialog gathers filter criteria into a map of string keys and passes that
 * map to a DialogListener when OK is pressed. The criteria are patient number, name, gender, a
 * start and end date, and three values from an embedded check-project view. Dates are picked in a
 * DatePickerDialog and written as yyyy-MM-dd text onto the two date buttons. On OK that text is
 * checked, converted to epoch milliseconds and put into the map. Setup follows the same
 * newInstance, setButtonListener, show order, and the static instance is cleared on cancel or in
 * onDestroy.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.activity.BaseSimpleActivity;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class PatientOrderSearchDialog extends DialogFragment {

    private float mWidthPercent = 0.6f;
    private DialogListener mButtonClickListener;
    private static PatientOrderSearchDialog instance;
    private static String TAG = "PatientOrderSearchDialog";
    /**
     * Holds a single digit, 0, 1 or 2, for the checked gender radio button; it is emptied and
     * refilled on every change.
     */
    private StringBuilder mGenderState = new StringBuilder();
    private int mAnalysisState = -1;
    /**
     * Reused for every OK press and handed to the listener as this same map object.
     */
    private HashMap<String, String> mConditions = new HashMap<String, String>();
    private String mSearchId, mSearchName, mSearchCheckLeadType, mSearchCheckWorkMode, mSearchOtherContent;
    private long mSearchStartTime, mSearchEndTime;

    public static PatientOrderSearchDialog newInstance() {
        if (instance == null) {
            instance = new PatientOrderSearchDialog();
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
        View view = inflater.inflate(R.layout.patient_order_search_dialog, null);
        ScrollView layout_root = (ScrollView) view.findViewById(R.id.layout_root);
        TextView btnOk = (TextView) view.findViewById(R.id.btn_ok);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        EditText et_search_id = (EditText) view.findViewById(R.id.et_search_id);
        EditText et_search_name = (EditText) view.findViewById(R.id.et_search_name);
        final TextView btn_start_time = (TextView) view.findViewById(R.id.btn_start_time);
        final TextView btn_end_time = (TextView) view.findViewById(R.id.btn_end_time);

        final RadioGroup rg_gender = (RadioGroup) view.findViewById(R.id.rg_gender);

        final LinearLayout layout_check_project = (LinearLayout) view.findViewById(R.id.layout_check_project);
        // The embedded view is built from a config bean of type INSPECT_ITEM. Its getValue is read
        // only when OK is pressed.
        PatientInfoConfigBean item = new PatientInfoConfigBean(true, PatientSettingConfigEnum.PatientInfoConfigType.INSPECT_ITEM);
        final PatientInfoItemSelectCheckProject checkProject = new PatientInfoItemSelectCheckProject(getContext(), null, item);
        layout_check_project.addView(checkProject);

        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mGenderState.delete(0, mGenderState.length());
                if (checkedId == R.id.rb_gender_man) {
                    mGenderState.append(0);
                } else if (checkedId == R.id.rb_gender_woman) {
                    mGenderState.append(1);
                } else if (checkedId == R.id.rb_gender_unknown) {
                    mGenderState.append(2);
                }
            }
        });
        // The change listener is already set, so this initial check fires it and mGenderState
        // starts as "2". GENDER therefore goes into the map unless the user picks another option.
        rg_gender.check(R.id.rb_gender_unknown);

        btn_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(btn_start_time);
            }
        });
        btn_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(btn_end_time);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so keys from an earlier search don't carry over. On the early
                // returns below, the map stays empty and the dialog stays open.
                mConditions.clear();
                // A date range needs both ends, so a start without an end, or an end without a
                // start, shows a toast and stops.
                if (!TextUtils.isEmpty(btn_start_time.getText().toString()) && TextUtils.isEmpty(btn_end_time.getText().toString())) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_endtime_empty);
                    return;
                } else if (!TextUtils.isEmpty(btn_end_time.getText().toString()) && TextUtils.isEmpty(btn_start_time.getText().toString())) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_starttime_empty);
                    return;
                }
                // Removing the dashes turns zero-padded yyyy-MM-dd text into an eight-digit number
                // whose numeric order matches date order. That is why a plain long comparison can
                // detect a start date after the end date.
                if (!TextUtils.isEmpty(btn_end_time.getText().toString()) && !TextUtils.isEmpty(btn_start_time.getText().toString()) &&
                        Long.parseLong(btn_start_time.getText().toString().replace("-","")) > Long.parseLong(btn_end_time.getText().toString().replace("-",""))) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_starttime_less_endtime);
                    return;
                }
                if (!TextUtils.isEmpty(et_search_id.getText().toString())) {
                    mConditions.put("PATIENT_NO", et_search_id.getText().toString());
                }
                if (!TextUtils.isEmpty(et_search_name.getText().toString())) {
                    mConditions.put("PATIENT_NAME", et_search_name.getText().toString());
                }
                if (!TextUtils.isEmpty(mGenderState.toString())) {
                    mConditions.put("GENDER", mGenderState.toString());
                }
                if (!TextUtils.isEmpty(btn_start_time.getText().toString())) {
                    // START_TIME is the start day's parsed midnight in epoch milliseconds, sent as
                    // a decimal string.
                    mConditions.put("START_TIME", String.valueOf(DateUtil.dateFromString(btn_start_time.getText().toString(), "yyyy-MM-dd").getTime()));
                }
                // 86400000 is 24 × 60 × 60 × 1000, the number of milliseconds in one day.
                if (!TextUtils.isEmpty(btn_end_time.getText().toString())) {
                    // END_TIME is midnight of the end day plus one day less one millisecond. This
                    // lets records at any time on that day match.
                    mConditions.put("END_TIME", String.valueOf(DateUtil.dateFromString(btn_end_time.getText().toString(), "yyyy-MM-dd").getTime() + 86400000L - 1L));
                }

                // -1 means no diagnostic state is set, so the key is left out.
                if (mAnalysisState != -1) {
                    mConditions.put("DIAGNOSTIC_STATE", String.valueOf(mAnalysisState));
                }

                // The check-project value is cast to a String array. Index 0 is the lead type, 1
                // the work mode and 2 the other content, and empty entries add no key.
                String[] value = (String[]) checkProject.getValue();
                mSearchCheckLeadType = value[0];
                mSearchCheckWorkMode = value[1];
                mSearchOtherContent = value[2];
                if (!TextUtils.isEmpty(mSearchCheckLeadType)) {
                    mConditions.put("CHECK_LEAD_TYPE", mSearchCheckLeadType);
                }
                if (!TextUtils.isEmpty(mSearchCheckWorkMode)) {
                    mConditions.put("CHECK_WORK_MODE", mSearchCheckWorkMode);
                }
                if (!TextUtils.isEmpty(mSearchOtherContent)) {
                    mConditions.put("CHECK_OTHER", mSearchOtherContent);
                }


                // The dialog is dismissed before the listener runs, and the listener gets the
                // static instance.
                dismiss();
                if (mButtonClickListener != null) {
                    mButtonClickListener.onDialogPositiveClick(instance, mConditions);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mButtonClickListener != null) {
                    mButtonClickListener.onDialogNegativeClick(instance);
                }
                // Cancel clears the shared reference at once, while OK leaves that to onDestroy.
                instance = null;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSoftInputListener();
    }

    private void initSoftInputListener() {
        // Unlike the update dialog, every ACTION_DOWN tries to hide the keyboard without first
        // checking that it shows. Returning false lets the touch still reach the window's normal
        // handling.
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActivity is used without a null check here, so the fragment must be attached
                // when a touch arrives.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getDialog().getCurrentFocus() != null
                            && getDialog().getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 60 percent of Util.SCREEN_WIDTH. setCancelable(false) leaves the OK and cancel
        // buttons as the only ways to close it.
        getDialog().getWindow().setLayout((int) (Util.SCREEN_WIDTH * mWidthPercent), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

    public PatientOrderSearchDialog setButtonListener(DialogListener onButtonClickListener) {
        mButtonClickListener = onButtonClickListener;
        return instance;
    }

    public void show(BaseSimpleActivity activity) {
        if (instance != null && !instance.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().add(instance, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Opens a date picker preset to today and writes the chosen date into the given button.
     * Calendar and DatePicker months start at 0, so month 0 is written as 01. Zero padding keeps
     * the text parseable as yyyy-MM-dd and comparable as digits.
     */
    public void showDateDialog(final TextView textView) {
        Calendar c = Calendar.getInstance();// 获取系统时间
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // 参数：1、一个上下文。2、一个日期选择事件监听。 3、年， 4月，5.日
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Locale.CHINA fixes the number formatting, so the digits match what the
                // dash-stripping comparison and the date parse expect.
                String currentData = String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, dayOfMonth);
                textView.setText(currentData);
            }
        }, year, month, day);
        // Only the back key and outside touches are blocked; the picker's own buttons still close
        // it.
        dialog.setCancelable(false);
        dialog.show(); // 没有这句的话，对话框是不会显示出来的。和 Toast 一样。
    }

    public interface DialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, HashMap<String, String> condition);

        public void onDialogNegativeClick(DialogFragment dialog);
    }

}
