/*
 * A form row for one patient-info field: a label, one or two number or text inputs, and a tappable
 * unit label, set up from either a required-field config or an optional-field config. The layout
 * is inflated asynchronously, so the view fields stay null until the inflate callback runs.
 * setValue only stores defaultValue and defaultUnit, and initDefaultValues pushes them into
 * whatever views exist, so values given before inflation appear once it finishes. For age, typing
 * or switching the unit recomputes a birthday string and broadcasts it through ObserverManager.
 * For height and weight, picking another unit converts the typed number and broadcasts the new
 * unit.
 */
package com.beldenex.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beldenex.manager.PatientInfoManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.RegularUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.util.Date2Util;
import com.util.UnitConversionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * getValue, getUnit, setValue and clear are the overrides that let a form read and fill this row;
 * onClick handles taps on the unit label.
 */
public class PatientInfoItemInputUnit extends LinearLayout implements OnValueChangedListener, View.OnClickListener {

    private TextView mTv_property;
    private EditText mEt_input;
    /**
     * Second input, made visible only for blood pressure, where it holds the part after the "/".
     */
    private EditText mEt_input2;
    /**
     * The label text also acts as the selected unit: getUnit, calculateBirth and onClick all
     * identify the unit by comparing this text with enum names.
     */
    private TextView mTv_unit;
    /**
     * 默认单位，默认没有单位
     */
    private int defaultUnit = -1;
    private int mUnitIndex = -1;
    /**
     * Birthday in the system date format. It is set by setValue when an age field receives a date
     * and rewritten by calculateBirth, which keeps its month and day when the age is in years.
     */
    private String mBirthDay;
    /**
     * Only one of these two configs is expected to be non-null; the inflate callback checks
     * mConfigType first.
     */
    private PatientInfoConfigMustBean mMustConfigType;
    private PatientInfoConfigBean mConfigType;
    /**
     * Popup entries, filled once at inflation for height, weight and age only. Each entry's
     * position equals its enum ordinal, which onClick relies on when it indexes
     * values()[position].
     */
    private List<PopItemBean> unitList = new ArrayList<>();
    /**
     * Makes the age watcher ignore its first afterTextChanged, which is the default value written
     * by the second initDefaultValues call in the inflate callback, so loading a form does not
     * rebroadcast a birthday.
     */
    private boolean isInit = true;
    /**
     * Applied only at the end of initDefaultValues, so setting it has no visible effect until that
     * method runs again.
     */
    private boolean isEditNotAble = false;
    /**
     * Text to show in the input; for blood pressure it has the form "a/b".
     */
    private String defaultValue;

    private final TextWatcher ageTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!isInit) {
                // Moves the cursor to the end because digits are removed below and the text may
                // also be filled programmatically.
                mEt_input.setSelection(s.toString().length());//将光标移至文字末尾
                // Removes one leading zero unless a "." follows it, so "05" becomes "5". The
                // delete fires this watcher again with "5" before the outer call continues.
                if (s.toString().length() > 1) {//去掉首位多余的0
                    if (String.valueOf(s.toString().charAt(0)).equals("0") && !String.valueOf(s.toString().charAt(1)).equals(".")) {
                        s.delete(0, 1);
                    }
                }
                KLog.d("agechanged---" + SettingManager.getInstance().isChangeBirthDay());
                // When another part of the form has just changed the birthday and set this flag,
                // the age edit it caused must not recompute the birthday. The flag is cleared
                // either way, so only one edit is skipped.
                if (!SettingManager.getInstance().isChangeBirthDay()) {
                    calculateBirth(s.toString(), false);
                }
                SettingManager.getInstance().setChangeBirthDay(false);
            }
            isInit = false;
        }
    };


    /**
     * Constructor used for XML inflation; it neither inflates the layout nor sets a config, so the
     * view fields and both configs stay null.
     */
    public PatientInfoItemInputUnit(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("WrongConstant")
    public PatientInfoItemInputUnit(Context context, PatientInfoConfigMustBean mustConfigBean, PatientInfoConfigBean configBean) {
        super(context);
        this.mMustConfigType = mustConfigBean;
        this.mConfigType = configBean;
        isInit = true;
        // Inflation finishes later on the main thread. Until then every view field is null, which
        // is why the setters and initDefaultValues check for null.
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(context);
        asyncLayoutInflater.inflate(R.layout.patient_info_item_input_unit, this, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                mTv_property = view.findViewById(R.id.patient_property);
                mTv_property.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                mEt_input = view.findViewById(R.id.et_patient);
                mEt_input2 = view.findViewById(R.id.et_patient2);
                mTv_unit = view.findViewById(R.id.tv_unit);
                mTv_unit.setOnClickListener(PatientInfoItemInputUnit.this);
                TextView divider = view.findViewById(R.id.divider);
                // AsyncLayoutInflater does not attach the inflated view to the parent it is given,
                // so it is added here by hand.
                addView(view);
                // First pass applies any value and unit stored by setValue before inflation
                // finished; no watcher is attached yet.
                initDefaultValues();
                String propertyName = "";
                if (mConfigType != null) {
                    // Optional labels get two leading spaces and required ones a "*", but the trim
                    // at the end removes leading spaces, so only required labels keep a visible
                    // marker.
                    propertyName = "  " + (mConfigType.getPatientInfoConfigType().getName());
                    // Any optional type not listed here throws, so every optional type used with
                    // this row needs a case.
                    switch (mConfigType.getPatientInfoConfigType()) {
                        case HEIGHT:
                            mEt_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // Three characters at most, so whole numbers up to 999.
                            mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                            mTv_unit.setVisibility(View.VISIBLE);
                            PatientSettingConfigEnum.HeightUnit[] heightUnits = PatientSettingConfigEnum.HeightUnit.values();
                            for (PatientSettingConfigEnum.HeightUnit heightUnit : heightUnits) {
                                // Entries are added in enum order, which keeps list position equal
                                // to ordinal.
                                PopItemBean popItemBean = new PopItemBean(heightUnit.getName(), heightUnit.getValue(), heightUnit.ordinal());
                                unitList.add(popItemBean);
                            }
                            break;
                        case WEIGHT:
                            mEt_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                            mTv_unit.setVisibility(View.VISIBLE);
                            PatientSettingConfigEnum.WeightUnit[] weightUnits = PatientSettingConfigEnum.WeightUnit.values();
                            for (PatientSettingConfigEnum.WeightUnit weightUnit : weightUnits) {
                                PopItemBean popItemBean = new PopItemBean(weightUnit.getName(), weightUnit.getValue(), weightUnit.ordinal());
                                unitList.add(popItemBean);
                            }
                            break;
                        case HOSPITAL_NUMBER:
                        case PHYSICAL_NUMBER:
                        case OUT_PATIENT_NUMBER:
                        case CHECK_NO:
                        case MEDICAL_RECORD_NO:
                        case REGISTER_NO:
                            // Caps the length at 20, then hands the field to PatientInfoManager
                            // for its character rules.
                            mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                            PatientInfoManager.getInstance().setEditTextInputNumberLetter(mEt_input);
                            mTv_unit.setVisibility(View.GONE);
                            break;
                        case BED_NUMBER:
                            // Both filters run on each edit: the length cap and the bed-number
                            // check on the inserted text.
                            mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), bedNumberFilter});
                            mTv_unit.setVisibility(View.GONE);
                            break;
                        case BLOOD_PRESSURE:
                            // Blood pressure uses both inputs split by a visible divider, each
                            // limited to four digits.
                            divider.setVisibility(VISIBLE);
                            mEt_input2.setVisibility(VISIBLE);
                            mEt_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            mEt_input2.setInputType(InputType.TYPE_CLASS_NUMBER);
                            mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                            mEt_input2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                            // Starts the unit label from the blood pressure unit in the temporary
                            // settings config; the second initDefaultValues call below replaces it
                            // if a unit was stored.
                            String bloodPressureUnit = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getBloodPressureUnit().getName();
                            setPropertyUnit(bloodPressureUnit);
                            mTv_unit.setVisibility(View.VISIBLE);
                            PatientSettingConfigEnum.BloodPressureUnit[] bloodPressureUnits = PatientSettingConfigEnum.BloodPressureUnit.values();
                            break;
                        case CUSTOM_01:
                            // Custom fields use their configured content value as the label, with
                            // no leading padding.
                            propertyName = mConfigType.getContentValue();
                            mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                            break;
                        case MIDDLE_NAME:
                            mEt_input.setInputType(InputType.TYPE_CLASS_TEXT);
                            PatientInfoManager.getInstance().setEditTextInputLength(mEt_input, 10);
                            mTv_unit.setVisibility(View.GONE);
                            break;
                        case EMAIL:
                            mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: " + mConfigType);
                    }
                } else if (mMustConfigType != null) {
                    propertyName = mMustConfigType.getPatientInfoConfigMustType().getName();
                    switch (mMustConfigType.getPatientInfoConfigMustType()) {
                        case FIRST_NAME:
                        case LAST_NAME:
                            // In simplified Chinese both name rows show the same combined label
                            // and allow 36 characters; other languages keep the field's own name
                            // and allow 18.
                            if (LanguageSettingUtil.getInstance(getContext()).isChineseSimple()) {
                                PatientInfoManager.getInstance().setEditTextInputLength(mEt_input, 36);
                                mTv_unit.setVisibility(View.GONE);
                                if (mustConfigBean.isValue()) {
                                    propertyName = String.format(Locale.CHINA, "%s%s", "*", "姓名");
                                } else {
                                    propertyName = String.format(Locale.CHINA, "%s%s", "  ", "姓名");
                                }
                            } else {
                                PatientInfoManager.getInstance().setEditTextInputLength(mEt_input, 18);
                                mTv_unit.setVisibility(View.GONE);
                                if (mustConfigBean.isValue()) {
                                    propertyName = String.format(Locale.CHINA, "%s%s", "*", propertyName);
                                } else {
                                    propertyName = String.format(Locale.CHINA, "%s%s", "  ", propertyName);
                                }
                            }
                            break;
                        case AGE:
                            mEt_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                            mTv_unit.setVisibility(View.VISIBLE);
                            if (mustConfigBean.isValue()) {
                                propertyName = String.format(Locale.CHINA, "%s%s", "*", propertyName);
                            } else {
                                propertyName = String.format(Locale.CHINA, "%s%s", "  ", propertyName);
                            }
                            PatientSettingConfigEnum.AgeUnit[] ageUnitUnits = PatientSettingConfigEnum.AgeUnit.values();
                            // Age starts at the first age unit; the second initDefaultValues call
                            // replaces it if setValue stored a unit.
                            mTv_unit.setText(ageUnitUnits[0].getName());   // 设置默认值
                            // Only the age row gets this watcher, so only age edits recompute a
                            // birthday.
                            mEt_input.addTextChangedListener(ageTextWatcher);
                            for (PatientSettingConfigEnum.AgeUnit ageUnitUnit : ageUnitUnits) {
                                PopItemBean popItemBean = new PopItemBean(ageUnitUnit.getName(), ageUnitUnit.getValue(), ageUnitUnit.ordinal());
                                unitList.add(popItemBean);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Second pass restores the stored unit after the switch has replaced the unit
                // text, and fills the inputs now that filters and the age watcher are in place.
                initDefaultValues();
                if (propertyName == null && TextUtils.isEmpty(propertyName)) {
                    return;
                }
                setPropertyName(propertyName.trim());
            }
        });

    }

    /**
     * Does nothing before inflation, because the label view is still null.
     */
    public void setPropertyName(String text) {
        if (mTv_property != null) {
            mTv_property.setText(text);
        }
    }

    /**
     * 设置单位
     *
     * @param text
     */
    public void setPropertyUnit(String text) {
        // Does nothing before inflation; the text must match an enum name for getUnit to resolve
        // it.
        if (mTv_unit != null) {
            mTv_unit.setText(text);
        }
    }

    /**
     * 根据年龄计算 出生日期
     *
     * @param text
     * @param isShowTips
     */
    private void calculateBirth(String text, boolean isShowTips) {
        if (!TextUtils.isEmpty(text)) {
            Calendar mCalendarBirth = Calendar.getInstance();
            // The date format comes from system settings and is used both to read an existing
            // mBirthDay and to format the new one.
            String dateFormat = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode().getValue();
            int age = Integer.parseInt(text);
            if (PatientSettingConfigEnum.AgeUnit.YEAR.getName().equals(mTv_unit.getText().toString())) {
                // An out-of-range age only marks the field with an error; the birthday is still
                // computed and broadcast.
                tipsForOverAge(age, Const.ageYearRange, R.string.usercenter_message_tip_age_range_over_year, isShowTips);
                // Year of birth is the current year minus the age, before any month and day
                // adjustment below.
                int tempYear = mCalendarBirth.get(Calendar.YEAR) - Integer.parseInt(text);
                // With no known birthday, a year age maps to January 1 of that year. With an
                // existing birthday, only the year is replaced, so the month and day are kept: for
                // example, age 30 in a given year keeps a stored day and month and moves the year
                // back 30, or back 31 when that day and month are still ahead this year.
                if (TextUtils.isEmpty(mBirthDay)) {
                    mCalendarBirth.set(Calendar.YEAR, tempYear);
                    mCalendarBirth.set(Calendar.MONTH, 0);
                    mCalendarBirth.set(Calendar.DAY_OF_MONTH, 1);
                } else {
                    Date data = DateUtil.dateFromString(mBirthDay, dateFormat);
                    if (data != null) {
                        mCalendarBirth.setTime(data);
                        mCalendarBirth.set(Calendar.YEAR, tempYear);
                        if (Date2Util.getAge(mCalendarBirth.getTime()) < age) {
                            mCalendarBirth.add(Calendar.YEAR, -1);
                        }
                    }
                }
                mBirthDay = DateUtil.stringFromDate(mCalendarBirth.getTime(), dateFormat);
                KLog.d("lepumedic", mBirthDay);
                ObserverManager.getInstance().notify("notify_patient_info_birthday_changed", null, mBirthDay);
            } else if (PatientSettingConfigEnum.AgeUnit.MONTH.getName().equals(mTv_unit.getText().toString())) {
                tipsForOverAge(age, Const.ageMonthRange, R.string.usercenter_message_tip_age_range_over_month, isShowTips);
                // A month counts as 30 days. The long cast is needed because even one month, 30 ×
                // 86,400,000 = 2,592,000,000 ms, exceeds the int range; 2 months moves the date
                // back 60 days.
                mCalendarBirth.setTimeInMillis(mCalendarBirth.getTimeInMillis() - ((long) Integer.parseInt(text)) * 30 * 24 * 60 * 60 * 1000);
                mBirthDay = DateUtil.stringFromDate(mCalendarBirth.getTime(), dateFormat);
                ObserverManager.getInstance().notify("notify_patient_info_birthday_changed", null, mBirthDay);
            } else if (PatientSettingConfigEnum.AgeUnit.DAY.getName().equals(mTv_unit.getText().toString())) {
                tipsForOverAge(age, Const.ageDayRange, R.string.usercenter_message_tip_age_range_over_day, isShowTips);
                // Days are subtracted exactly, e.g. 10 days = 864,000,000 ms before now.
                mCalendarBirth.setTimeInMillis(mCalendarBirth.getTimeInMillis() - ((long) Integer.parseInt(text)) * 24 * 60 * 60 * 1000);
                mBirthDay = DateUtil.stringFromDate(mCalendarBirth.getTime(), dateFormat);
                ObserverManager.getInstance().notify("notify_patient_info_birthday_changed", null, mBirthDay);
            }
        } else {
            // An emptied age field broadcasts an empty birthday so listeners can clear theirs.
            ObserverManager.getInstance().notify("notify_patient_info_birthday_changed", null, "");
        }
    }

    /**
     * The range is inclusive, range[0] to range[1]. The error stays on the input until an in-range
     * age or a null range clears it. A toast appears only when isShowTips is true, which is the
     * case only when the unit is switched from the popup.
     */
    private void tipsForOverAge(int age, int[] range, int tipResId, boolean isShowTips) {
        if (range != null) {
            if (age < range[0] || age > range[1]) {
                mEt_input.setError(BaseApplication.getInstance().getString(tipResId));
                if (isShowTips) {
                    ToastUtil.showToast(BaseApplication.getInstance(), tipResId);
                }
                return;
            }
        }
        mEt_input.setError(null);
    }


    /**
     * For blood pressure, both inputs are joined as "a/b" whenever either one has text, so "120"
     * and "" give "120/". With both empty, or for any other field, the first input's text is
     * returned, or "" before inflation.
     */
    @Override
    public Object getValue() {
        if (mConfigType != null && mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.BLOOD_PRESSURE &&
                (!TextUtils.isEmpty(mEt_input.getText().toString()) || !TextUtils.isEmpty(mEt_input2.getText().toString()))) {
            return String.format(Locale.getDefault(), "%s/%s", mEt_input.getText().toString(), mEt_input2.getText().toString());
        }
        if (null == mEt_input) {
            return "";
        } else {
            return mEt_input.getText().toString();
        }
    }

    /**
     * Maps the unit label back to an enum ordinal by name. It returns -1 when the label is empty,
     * when no name matches, or when the field has no unit.
     */
    @Override
    public int getUnit() {
        if (!TextUtils.isEmpty(mTv_unit.getText())) {
            if (mMustConfigType != null && mMustConfigType.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.AGE) {
                PatientSettingConfigEnum.AgeUnit[] ageUnits = PatientSettingConfigEnum.AgeUnit.values();
                for (PatientSettingConfigEnum.AgeUnit ageUnit : ageUnits) {
                    if (ageUnit.getName().equals(mTv_unit.getText().toString())) {
                        return ageUnit.ordinal();
                    }
                }
            } else if (mConfigType != null) {
                if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT) {
                    PatientSettingConfigEnum.HeightUnit[] Units = PatientSettingConfigEnum.HeightUnit.values();
                    for (PatientSettingConfigEnum.HeightUnit unit : Units) {
                        if (unit.getName().equals(mTv_unit.getText().toString())) {
                            return unit.ordinal();
                        }
                    }
                } else if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT) {
                    PatientSettingConfigEnum.WeightUnit[] Units = PatientSettingConfigEnum.WeightUnit.values();
                    for (PatientSettingConfigEnum.WeightUnit unit : Units) {
                        if (unit.getName().equals(mTv_unit.getText().toString())) {
                            return unit.ordinal();
                        }
                    }
                } else if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.BLOOD_PRESSURE) {
                    PatientSettingConfigEnum.BloodPressureUnit[] Units = PatientSettingConfigEnum.BloodPressureUnit.values();
                    for (PatientSettingConfigEnum.BloodPressureUnit unit : Units) {
                        if (unit.getName().equals(mTv_unit.getText().toString())) {
                            return unit.ordinal();
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * For an age row, a value containing "-" is taken as a birthday: it is stored in mBirthDay and
     * replaced by the age in whole years. If the date cannot be parsed the value becomes "". A
     * null unit stores the YEAR ordinal whatever the field type; otherwise unit must be an
     * Integer.
     */
    @Override
    public void setValue(Object obj, Object unit) {
        if (mMustConfigType != null && mMustConfigType.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.AGE && obj.toString().contains("-")) {
            mBirthDay = obj.toString();
            String dateFormat = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode().getValue();
            Calendar birthdayCalendar = Calendar.getInstance();
            try {
                Date date = DateUtil.dateFromString(mBirthDay, dateFormat);
                birthdayCalendar.setTime(date);
                obj = String.valueOf(Date2Util.getAge(birthdayCalendar.getTime()));
            } catch (Exception e) {
                obj =null;
                e.printStackTrace();
            }
        }
        defaultValue = obj == null ? "" : obj.toString();
        if (unit == null) {
            defaultUnit = PatientSettingConfigEnum.AgeUnit.YEAR.ordinal();
        } else {
            defaultUnit = (int) unit;
        }
        // Shows the stored value now if the views exist; otherwise the inflate callback shows it
        // later.
        initDefaultValues();
    }

    @Override
    public void clear() {
        if (null != mEt_input && null != mTv_unit) {
            mEt_input.setText("");
        }
        if (null != mEt_input2) {
            mEt_input2.setText("");
        }
    }

    /**
     * Read-only look: the label, first input and unit turn grey and lose focus, and the unit stops
     * opening the popup. The second input only loses focus and keeps its colour.
     */
    public void setEditText() {
        if (null != mTv_property) {
            mTv_property.setFocusable(false);
            mTv_property.setTextColor(Color.parseColor("#797979"));
        }
        if (null != mEt_input && null != mTv_unit) {
            mEt_input.setFocusable(false);
            mEt_input.setTextColor(Color.parseColor("#797979"));
            mTv_unit.setFocusable(false);
            mTv_unit.setTextColor(Color.parseColor("#797979"));
            mTv_unit.setClickable(false);
        }
        if (null != mEt_input2) {
            mEt_input2.setFocusable(false);
        }
    }

    /**
     * Undoes setEditText with fixed colours; focusable-in-touch-mode must be restored as well,
     * because setFocusable(false) also clears it.
     */
    public void setEditEnabled() {
        if (null != mTv_property) {
            mTv_property.setFocusable(true);
            mTv_property.setFocusableInTouchMode(true);
            mTv_property.setTextColor(Color.parseColor("#ffffff"));
        }
        if (null != mEt_input && null != mTv_unit) {
            mEt_input.setFocusable(true);
            mEt_input.setFocusableInTouchMode(true);
            mEt_input.setTextColor(Color.parseColor("#3a9cff"));
            mTv_unit.setFocusable(true);
            mTv_unit.setFocusableInTouchMode(true);
            mTv_unit.setTextColor(Color.parseColor("#ffffff"));
            mTv_unit.setClickable(true);
        }
        if (null != mEt_input2) {
            mEt_input2.setFocusable(true);
            mEt_input2.setFocusableInTouchMode(true);
        }
    }

    /**
     * Sets the flag only; the input is disabled the next time initDefaultValues runs.
     */
    public void setEditNotEnable() {
        this.isEditNotAble = true;
    }

    @SuppressLint("WrongConstant")
    private void initDefaultValues() {
        // The unit is applied only when one was stored and the views exist. Height and weight
        // index values() with defaultUnit directly, so it must be a valid ordinal there; age and
        // blood pressure skip values that match no ordinal.
        if (defaultUnit != -1 && mTv_unit != null) {
            if (mMustConfigType != null) {
                if (mMustConfigType.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.AGE) {
                    PatientSettingConfigEnum.AgeUnit[] ageUnits = PatientSettingConfigEnum.AgeUnit.values();
                    for (PatientSettingConfigEnum.AgeUnit ageUnit : ageUnits) {
                        if (ageUnit.ordinal() == defaultUnit) {
                            mTv_unit.setText(ageUnit.getName());
                        }
                    }
                }
            } else if (mConfigType != null) {
                if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT) {
                    PatientSettingConfigEnum.HeightUnit Units = PatientSettingConfigEnum.HeightUnit.values()[defaultUnit];
                    mTv_unit.setText(Units.getName());
                } else if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT) {
                    PatientSettingConfigEnum.WeightUnit Units = PatientSettingConfigEnum.WeightUnit.values()[defaultUnit];
                    mTv_unit.setText(Units.getName());
                } else if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.BLOOD_PRESSURE) {
                    PatientSettingConfigEnum.BloodPressureUnit[] Units = PatientSettingConfigEnum.BloodPressureUnit.values();
                    for (PatientSettingConfigEnum.BloodPressureUnit unit : Units) {
                        if (unit.ordinal() == defaultUnit) {
                            mTv_unit.setText(unit.getName());
                        }
                    }
                }
            }
        }
        if (null != mEt_input) {
            // A stored blood pressure ending in "/", as getValue produces when the second part is
            // empty, loses that slash: "120/" becomes "120".
            if (mConfigType != null && mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.BLOOD_PRESSURE &&
                    !TextUtils.isEmpty(defaultValue) && defaultValue.endsWith("/")) {
                StringBuilder builder = new StringBuilder(defaultValue);
                builder.deleteCharAt(defaultValue.length() - 1);
                defaultValue = builder.toString();
            }
            mEt_input.setText(defaultValue);
        }
        if (null != mEt_input && null != mEt_input2) {
            // For blood pressure the split overwrites the whole string just written: "120/80"
            // gives "120" and "80", and "120" gives "120" and "".
            if (mConfigType != null && !TextUtils.isEmpty(defaultValue) && mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.BLOOD_PRESSURE) {
                String[] values = defaultValue.split("/");
                mEt_input.setText(values.length > 0 ? values[0] : "");
                mEt_input2.setText(values.length > 1 ? values[1] : "");
            }
        }
        // Applied after the value is written, so a field fixed by setEditNotEnable still shows its
        // value.
        if (isEditNotAble && null != mEt_input) {
            mEt_input.setEnabled(false);
            mEt_input.setTextColor(getResources().getColor(R.color.color_text_black2));
        }
    }

    //只允许符合床号规则的输入
    InputFilter bedNumberFilter = (source, start, end, dest, dstart, dend) -> {
        KLog.d("xu-ye Filter:", source.toString() +"  " + RegularUtil.isBedNumber(source.toString()));
        // RegularUtil.isBedNumber checks only the text being inserted, not the whole field.
        // Returning null keeps the inserted text and "" drops it.
        if (RegularUtil.isBedNumber(source.toString())) {
            return null;
        }
        return "";
    };

    @Override
    public void onClick(View v) {
        // Rows with no unit list ignore taps; only height, weight and age fill the list.
        if (unitList.size() == 0) {
            return;
        }

        KLog.d("mao11", v.getId(), unitList.size());

        // getContext() must be an Activity, because the popup helper is given one.
        Utils.showPopMenu((Activity) getContext(), v, Gravity.BOTTOM, unitList, -1, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the unit already shown changes nothing, so no value is converted
                // twice.
                if (!mTv_unit.getText().toString().equals(unitList.get(position).getName())) {
                    mTv_unit.setText(unitList.get(position).getName());
                    if (mMustConfigType != null && mMustConfigType.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.AGE) {
                        // Age is recomputed with the toast enabled, so a range error is also shown
                        // as a toast.
                        calculateBirth(mEt_input.getText().toString(), true);
                    } else if (mConfigType != null) {
                        PatientSettingConfigEnum.PatientInfoConfigType type = mConfigType.getPatientInfoConfigType();
                        if (type == PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT) {
                            PatientSettingConfigEnum.HeightUnit tempUnit = PatientSettingConfigEnum.HeightUnit.values()[position];
                            String value = mEt_input.getText().toString();
                            if (value.length() > 0) {
                                int unitValue = 0;
                                // The typed number is read as being in the previous unit and
                                // converted to the new one; an empty field only broadcasts the
                                // unit change.
                                if (tempUnit == PatientSettingConfigEnum.HeightUnit.CM) {
                                    unitValue = UnitConversionUtil.inch2cm(Integer.valueOf(value));
                                } else {
                                    unitValue = UnitConversionUtil.cm2inch(Integer.valueOf(value));
                                }
                                mEt_input.setText(unitValue + "");
                            }
                            // Tells other parts of the form which height unit is now in use.
                            ObserverManager.getInstance().notify("notify_patient_info_unit_change", null, tempUnit);
                        } else if (type == PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT) {
                            PatientSettingConfigEnum.WeightUnit tempUnit = PatientSettingConfigEnum.WeightUnit.values()[position];
                            String value = mEt_input.getText().toString();
                            if (value.length() > 0) {
                                int unitValue = 0;
                                if (tempUnit == PatientSettingConfigEnum.WeightUnit.KG) {
                                    unitValue = UnitConversionUtil.lb2kg(Integer.valueOf(value));
                                } else {
                                    unitValue = UnitConversionUtil.kg2lb(Integer.valueOf(value));
                                }
                                mEt_input.setText(unitValue + "");
                            }
                            // Tells other parts of the form which weight unit is now in use.
                            ObserverManager.getInstance().notify("notify_patient_info_unit_change", null, PatientSettingConfigEnum.WeightUnit.values()[position]);
                        } else if (type == PatientSettingConfigEnum.PatientInfoConfigType.BLOOD_PRESSURE) {

                        }
                    }
                }
                // The popup is closed for every selection, including one that matches the current
                // unit.
                PopUtil.getInstance().dismissPopWindow();
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the selected state of the tapped unit label when the popup closes.
                v.setSelected(false);
            }
        });
    }
}
