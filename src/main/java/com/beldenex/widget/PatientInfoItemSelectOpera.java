/*
 * A labelled patient-field row that lets the user pick a value (race, patient source, sex, doctor,
 * department, medication, history), pick a birth date, or toggle a pacemaker switch, depending on
 * which config bean it was built with. The second constructor inflates the layout asynchronously,
 * then wires views, fills the fixed pick list or starts a background load of dictionary entries,
 * and applies any stored default. Selection runs through a popup menu fed by mSlelectItems. The
 * dictionary button opens an editor dialog that writes changes to the local database and to
 * mDictionaryBeans. getValue and setValue convert between displayed names and stored values (enum
 * ordinals, booleans, text).
 */
package com.beldenex.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beldenex.entity.DictionaryBean;
import com.beldenex.entity.NewAgeBean;
import com.beldenex.entity.dictionary.DictionaryEnum;
import com.beldenex.manager.localimpl.PatientDictionaryLocalImpl;
import com.common.activity.BaseSimpleActivity;
import com.lib.common.util.DateUtil;
import com.lib.common.util.StringUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.ThreadManager;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.utils.Utils;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.util.Date2Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 患者基本数据的选择项
 */
public class PatientInfoItemSelectOpera extends LinearLayout implements OnValueChangedListener {
    //View
    private TextView mTv_property;
    /**
     * Holds the chosen value as text; getValue maps this text back to an ordinal for race and sex.
     */
    private TextView mTv_select;
    /**
     * Secondary button whose role depends on the field type: dictionary editor, date-picker
     * trigger, or a pacemaker toggle whose selected state is the value.
     */
    private ImageView mBtn_opera;

    //字典显示
    private volatile ArrayList<DictionaryBean> mDictionaryBeans = new ArrayList<>();
    /**
     * -1 means the field has no editable dictionary; otherwise it is the ordinal of a
     * DictionaryEnum type, used both to load entries and to open the editor dialog.
     */
    private int mDictionaryType = -1;

    /**
     * Last item picked from the popup, or null if nothing was picked since construction; clearing
     * the text does not reset it.
     */
    private PopItemBean selectItemBean;


    /**
     * Never reassigned here, so getUnit reports -1.
     */
    private int defaultUnit = -1;
    /**
     * Value waiting to be shown; kept so that a setValue that arrives before async inflation
     * finishes is applied when the views exist. Only a String or a Boolean is displayed.
     */
    private Object mDefaultValue;


    /**
     * 可选择的患者基准数据类型
     */
    private PatientInfoConfigBean mConfigType;

    /**
     * 必选的患者基准数据类型
     */
    private PatientInfoConfigMustBean mMustConfigType;
    /**
     * Items shown in the popup. Fixed enum or office lists are filled once after inflation;
     * dictionary-backed fields rebuild it on each open.
     */
    private List<PopItemBean> mSlelectItems;

    /**
     * XML constructor: it neither inflates the layout nor sets a config type or item list, so
     * every view and mSlelectItems stay null.
     */
    public PatientInfoItemSelectOpera(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When both config beans are given, the free type wins everywhere, because each branch in this
     * class tests mConfigType first. flagEdit only decides whether the pacemaker toggle starts
     * enabled.
     */
    public PatientInfoItemSelectOpera(Context context,
                                      PatientInfoConfigMustBean mustType,
                                      PatientInfoConfigBean freeType, boolean flagEdit) {
        super(context);
        mMustConfigType = mustType;
        mConfigType = freeType;
        mSlelectItems = new ArrayList<>();
        // Inflation runs off the UI thread and the callback runs later, so the view fields stay
        // null until then; this is why most public methods check them for null before use.
        new AsyncLayoutInflater(context)
                .inflate(R.layout.patient_info_item_select_opera, this,
                        new AsyncLayoutInflater.OnInflateFinishedListener() {
                            @Override
                            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                                mTv_property = view.findViewById(R.id.patient_property);
                                mTv_select = view.findViewById(R.id.patient_select);
                                mBtn_opera = view.findViewById(R.id.btn_operate);
                                mTv_select.setVisibility(VISIBLE);
                                mTv_select.setOnClickListener(onSelectClickListener);
                                mBtn_opera.setOnClickListener(onOperteClickListener);
                                addView(view);

                                String propertyName = "";
                                if (mConfigType != null) {
                                    // The two leading spaces are removed again by the trim before
                                    // setPropertyName, so free-type labels carry no marker.
                                    propertyName = "  " + mConfigType.getPatientInfoConfigType().getName();
                                    switch (mConfigType.getPatientInfoConfigType()) {
                                        case RACE://种族
                                            mBtn_opera.setVisibility(GONE);
                                            PatientSettingConfigEnum.Race[] races = PatientSettingConfigEnum.Race.values();
                                            for (PatientSettingConfigEnum.Race item : races) {
                                                // Display name, ordinal as id string, and ordinal as
                                                // value, so getValue and setValue can convert name
                                                // and ordinal in both directions.
                                                PopItemBean itemBean =
                                                        new PopItemBean(item.getName(), String.valueOf(item.ordinal()), item.ordinal());
                                                mSlelectItems.add(itemBean);
                                            }

                                            break;
                                        case MEDICATION://用药
                                            mDictionaryType = DictionaryEnum.TYPE_MEDICATION.ordinal();
                                            break;
                                        case APPLY_DOCTOR://申请医生
                                            // When logged in over the network, the editor button
                                            // and the dropdown drawable are hidden and no
                                            // dictionary is loaded. When not, the list comes from
                                            // the local dictionary table for this type.
                                            if (LoginManager.getInstance().checkNetLogin()) {
                                                //联网
                                                mBtn_opera.setVisibility(GONE);
                                                mTv_select.setCompoundDrawables(null, null, null, null);
                                            } else {
                                                //单机
                                                mDictionaryType = DictionaryEnum.TYPE_APPLY_DOCTOR.ordinal();
                                            }

                                            break;
                                        case CHECK_DOCTOR://检查医生
                                            if (LoginManager.getInstance().checkNetLogin()) {
                                                //联网
                                                mBtn_opera.setVisibility(GONE);
                                                mTv_select.setCompoundDrawables(null, null, null, null);
                                            } else {
                                                //单机
                                                mDictionaryType = DictionaryEnum.TYPE_CHECK_DOCTOR.ordinal();
                                            }

                                            break;
                                        case PATIENT_FROM://患者来源
                                            mBtn_opera.setVisibility(GONE);

                                            PatientSettingConfigEnum.PatientSource[] sources = PatientSettingConfigEnum.PatientSource.values();
                                            for (PatientSettingConfigEnum.PatientSource item : sources) {
                                                PopItemBean itemBean =
                                                        new PopItemBean(item.getName(), String.valueOf(item.ordinal()), item.ordinal());
                                                mSlelectItems.add(itemBean);
                                            }

                                            break;
                                        case MEDICAL_HISTORY://就诊历史
                                            mDictionaryType = DictionaryEnum.TYPE_MEDICAL_HISTORY.ordinal();
                                            break;
                                        case APPLY_DEPARTMENT://申请科室
                                            if (LoginManager.getInstance().checkNetLogin()) {
                                                //联网
                                                mBtn_opera.setVisibility(GONE);
                                                mTv_select.setCompoundDrawables(null, null, null, null);
                                            } else {
                                                //单机
                                                mDictionaryType = DictionaryEnum.TYPE_APPLY_DEPARTMENT.ordinal();
                                            }

                                            break;
                                        case CHECK_DEPARTMENT://检查科室
                                            if (LoginManager.getInstance().checkNetLogin()) {
                                                //联网
                                                mBtn_opera.setVisibility(GONE);
                                                mTv_select.setCompoundDrawables(null, null, null, null);

                                                // When logged in over the network, department
                                                // choices come from the offices of the logged-in
                                                // account rather than from the dictionary; a null
                                                // office list leaves the popup empty.
                                                List<LoginInfoBean.Office> offices = LoginManager.getInstance().getLoginInfoBean().getOffices();
                                                if (offices != null) {
                                                    for (LoginInfoBean.Office item : offices) {
                                                        PopItemBean mItemBean =
                                                                new PopItemBean(item.getOfficeName(), item.getOfficeId(), resid);
                                                        mSlelectItems.add(mItemBean);
                                                    }
                                                }
                                            } else {
                                                //单机
                                                mDictionaryType = DictionaryEnum.TYPE_CHECK_DEPARTMENT.ordinal();
                                            }
                                            break;
                                        case PACEMAKER://有无起搏器
                                            // Turns the row into a switch. The text is hidden but
                                            // keeps its space, the button takes its natural size
                                            // and no background, and its selected state becomes
                                            // the value read by getValue.
                                            mTv_select.setVisibility(INVISIBLE);
                                            mBtn_opera.setImageResource(R.drawable.app_icon_switch_selector);
                                            mBtn_opera.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                                            mBtn_opera.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                                            mBtn_opera.setBackground(null);
                                            mBtn_opera.setEnabled(flagEdit);
                                            break;
                                        default:
                                            // Any free config type not handled above fails inside
                                            // the inflate callback, so adding a new type requires
                                            // a case here.
                                            throw new IllegalStateException("Unexpected value: " + mConfigType);

                                    }
                                } else if (mMustConfigType != null) {
                                    propertyName = mMustConfigType.getPatientInfoConfigMustType().getName();
                                    switch (mMustConfigType.getPatientInfoConfigMustType()) {
                                        case SEX:
                                            mBtn_opera.setVisibility(GONE);
                                            // Required must-type fields get a leading "*".
                                            // Optional ones get spaces, which the later trim
                                            // removes, so only required labels carry a marker.
                                            if (mustType.isValue()) {
                                                propertyName = String.format(Locale.CHINA, "%s%s", "*", propertyName);
                                            } else {
                                                propertyName = String.format(Locale.CHINA, "%s%s", "  ", propertyName);
                                            }

                                            PatientSettingConfigEnum.Sex[] sexes = PatientSettingConfigEnum.Sex.values();
                                            for (PatientSettingConfigEnum.Sex item : sexes) {
                                                PopItemBean itemBean =
                                                        new PopItemBean(item.getName(), String.valueOf(item.ordinal()), item.ordinal());
                                                mSlelectItems.add(itemBean);
                                            }

                                            break;
                                        case BIRTHDATE:
                                            mBtn_opera.setImageResource(R.mipmap.app_icon_date);
                                            if (mustType.isValue()) {
                                                propertyName = String.format(Locale.CHINA, "%s%s", "*", propertyName);
                                            } else {
                                                propertyName = String.format(Locale.CHINA, "%s%s", "  ", propertyName);
                                            }

                                            // For birth date the button opens the date picker and
                                            // the text is not tappable, so the popup menu can't
                                            // open for this field.
                                            mBtn_opera.setOnClickListener(onBirthDayClickListener);
                                            mTv_select.setCompoundDrawables(null, null, null, null);
                                            mTv_select.setOnClickListener(null);
                                            break;
                                        default:

                                            break;
                                    }
                                }

                                // Applies a default stored by a setValue call made before
                                // inflation finished.
                                initDefaultValue();

                                setPropertyName(propertyName.trim());

                                // The load runs on a worker thread, so until it finishes the popup
                                // and the editor see the initial empty list.
                                if (mDictionaryType != -1) {
                                    //从数据库中获取数据列表
                                    ThreadManager.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDictionaryBeans = PatientDictionaryLocalImpl.getDataByTypes(mDictionaryType);
                                        }
                                    });
                                }
                            }
                        });
    }

    /**
     * Does nothing before inflation completes, because the label view is still null.
     */
    public void setPropertyName(String name) {
        if (mTv_property != null) {
            mTv_property.setText(name);
        }
    }


    /**
     * 显示日期选择框
     *
     * @param showTime 显示所选日期的文本框
     */
    public void showDateDialog(final TextView showTime) {
        // The picker starts on today's date, unless the text field already holds a date, which is
        // parsed with the system's configured date format.
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);//获取年月日
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        String defaultTime = showTime.getText().toString();
        String dateFormat = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode().getValue();
        if (!StringUtil.stringIsEmpty(defaultTime)) {
            instance.setTime(DateUtil.dateFromString(defaultTime, dateFormat));
            year = instance.get(Calendar.YEAR);
            month = instance.get(Calendar.MONTH);
            day = instance.get(Calendar.DAY_OF_MONTH);
        }


        // The listener's parameters hide the outer year, month and day. DatePicker months are
        // zero-based, hence month + 1 when building the yyyy-MM-dd string that is parsed back into
        // a Date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                KLog.d("times==", year, (month + 1), dayOfMonth);
                Date date = DateUtil.dateFromString(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, dayOfMonth), "yyyy-MM-dd");
                String dateText = DateUtil.stringFromDate(date, dateFormat);
                // Whole days elapsed since midnight of the chosen date, by integer division of
                // milliseconds. For example, a date picked 400 days ago gives day = 400.
                int day = (int) ((System.currentTimeMillis() - date.getTime()) / (1000 * 60 * 60 * 24));
                KLog.d("times==", year, month + 1, dayOfMonth, dateText);
                showTime.setText(dateText);

                notifyAgeFunction(day, date);
            }
        }, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Stops future dates from being picked, so day is never negative from this dialog.
        datePicker.setMaxDate(System.currentTimeMillis());
        // Not cancelable, so the user must confirm or use the dialog's buttons to leave.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();//显示
    }

    /**
     * @param day  距离今天的天数
     * @param date 出生日期
     */
    private void notifyAgeFunction(int day, Date date) {
        // Converts the elapsed days to one age and unit. For example, 400 days gives YEAR with
        // Date2Util.getAge(date); 45 days gives MONTH with 45 / 30 = 1; 10 days gives DAY with 10.
        // The year and leftover month and day locals are computed but not used.
        NewAgeBean ageBean = new NewAgeBean();
        if (day >= 365) {
            int year = day / 365;
            int month = day % 365;
            int age = Date2Util.getAge(date);
            ageBean = new NewAgeBean(PatientSettingConfigEnum.AgeUnit.YEAR, age);
        } else if (day >= 30 && day < 365) {
            int month = day / 30;
            int monthDay = day % 30;
            ageBean = new NewAgeBean(PatientSettingConfigEnum.AgeUnit.MONTH, month);
        } else if (day < 30) {
            ageBean = new NewAgeBean(PatientSettingConfigEnum.AgeUnit.DAY, day);
        }

        // Flags the birthday as changed before broadcasting, so observers that read SettingManager
        // while handling the event see the flag already set.
        SettingManager.getInstance().setChangeBirthDay(true);
        //通知年龄变化
        ObserverManager.getInstance().notify("notify_patient_info_age_changed", null, ageBean);
    }

    /**
     * Builds the value from what is currently displayed. Race and sex become enum ordinals,
     * patient source goes through PatientSource.getValue, pacemaker becomes the button's selected
     * Boolean, and all other fields return the raw CharSequence. A name with no match, or an
     * unhandled must type, yields null.
     */
    @Override
    public Object getValue() {
        Object value = null;
        if (mConfigType != null) {
            if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.RACE) {
                //种族
                PatientSettingConfigEnum.Race[] races = PatientSettingConfigEnum.Race.values();
                for (PatientSettingConfigEnum.Race item : races) {
                    // No break, so if two races shared a name the last ordinal would win.
                    if (item.getName().equals(mTv_select.getText().toString())) {
                        value = item.ordinal();
                    }
                }
            } else if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.PATIENT_FROM) {
                PatientSettingConfigEnum.PatientSource[] source = PatientSettingConfigEnum.PatientSource.values();
                value = PatientSettingConfigEnum.PatientSource.getValue(mTv_select.getText().toString());
            } else if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER) {
                //有无起搏器
                if (mBtn_opera != null) {
                    value = mBtn_opera.isSelected();
                }
            } else {
                value = mTv_select.getText();
            }

        } else if (mMustConfigType != null) {
            switch (mMustConfigType.getPatientInfoConfigMustType()) {
                case SEX:
                    // Empty text returns null rather than an ordinal, so an unset sex is
                    // distinguishable.
                    if (!TextUtils.isEmpty(mTv_select.getText())) {
                        PatientSettingConfigEnum.Sex[] sex = PatientSettingConfigEnum.Sex.values();
                        for (PatientSettingConfigEnum.Sex item : sex) {
                            if (item.getName().equals(mTv_select.getText().toString())) {
                                value = item.ordinal();
                            }
                        }
                    }
                    break;
                case BIRTHDATE:
                    value = mTv_select.getText();
                    break;
                default:

                    break;
            }
        }


        return value;
    }

    /**
     * A null value is ignored and keeps the current display. Race requires an Integer, and other
     * types throw ClassCastException on the cast. Sex accepts anything whose text parses as an
     * int, and non-numeric text throws NumberFormatException. The types argument is not read.
     */
    @Override
    public void setValue(Object value, Object types) {
        if (value != null) {
            Object defaultValue = null;
            if (mConfigType != null) {
                if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.RACE) {
                    int raceOrdinal = (Integer) value;
                    PatientSettingConfigEnum.Race[] races = PatientSettingConfigEnum.Race.values();
                    for (PatientSettingConfigEnum.Race item : races) {
                        if (item.ordinal() == raceOrdinal) {
                            defaultValue = item.getName();
                        }
                    }

                } else if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.PATIENT_FROM) {
                    // Passed through unchanged. initDefaultValue shows it only if it is a String,
                    // so an ordinal for patient source leaves the text as it was.
                    defaultValue = value;
                } else if (mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER) {
                    // Expected to be a Boolean, which initDefaultValue applies to the toggle's
                    // selected state.
                    defaultValue = value;
                } else {
                    defaultValue = value.toString();
                }
            } else if (mMustConfigType != null) {
                switch (mMustConfigType.getPatientInfoConfigMustType()) {
                    case SEX:
                        if (!TextUtils.isEmpty(value.toString())) {
                            PatientSettingConfigEnum.Sex[] sex = PatientSettingConfigEnum.Sex.values();
                            for (PatientSettingConfigEnum.Sex item : sex) {
                                if (item.ordinal() == Integer.parseInt(value.toString())) {
                                    defaultValue = item.getName();
                                }
                            }
                        }
                        break;
                    case BIRTHDATE:
                        defaultValue = value.toString();
                        break;
                    default:

                        break;
                }
            }

            // Stored as well as applied, so a call made before inflation is not lost.
            mDefaultValue = defaultValue;

            initDefaultValue();
        }
    }

    @Override
    public void clear() {
        // Clears only the text; selectItemBean, the pacemaker state and mDefaultValue stay as they
        // were.
        if (mTv_select != null) {
            mTv_select.setText("");
        }
    }

    /**
     * Part of OnValueChangedListener; this widget has no unit and reports -1.
     */
    @Override
    public int getUnit() {
        return defaultUnit;
    }

    /**
     * 编辑单项
     */
    @SuppressLint("ResourceAsColor")
    public void setEditText() {


        if (mTv_property != null) {
            mTv_property.setFocusable(false);
            mTv_property.setTextColor(getContext().getColor(R.color.color_text_black2));
        }

        if (mTv_select != null) {
            mTv_select.setFocusable(false);
            mTv_select.setClickable(false);
            mTv_select.setTextColor(getResources().getColor(R.color.color_text_black2));
        }

        if (mBtn_opera != null) {
            mBtn_opera.setFocusable(false);
            mBtn_opera.setClickable(false);
        }
    }

    /**
     * Restores focus and click handling and colours the label white and the value blue. Unlike
     * setEditText, the property label becomes focusable in touch mode.
     */
    public void setEditEnabled() {
        if (mTv_property != null) {
            mTv_property.setFocusable(true);
            mTv_property.setFocusableInTouchMode(true);
            mTv_property.setTextColor(getResources().getColor(R.color.white));

        }


        if (mTv_select != null) {
            mTv_select.setFocusable(true);
            mTv_select.setFocusableInTouchMode(true);
            mTv_select.setClickable(true);
            mTv_select.setTextColor(getResources().getColor(R.color.color_blue));
        }

        if (mBtn_opera != null) {
            mBtn_opera.setFocusable(true);
            mBtn_opera.setFocusableInTouchMode(true);
            mBtn_opera.setClickable(true);
        }
    }

    /**
     * A String default goes to the text and a Boolean goes to the toggle; any other type, such as
     * an Integer, is ignored. Either view may still be null before inflation.
     */
    private void initDefaultValue() {
        if (mTv_select != null) {
            if (mDefaultValue != null) {
                if (mDefaultValue instanceof String) {
                    mTv_select.setText(mDefaultValue.toString());
                }
            }
        }

        if (mBtn_opera != null) {
            if (mDefaultValue != null) {
                if (mDefaultValue instanceof Boolean) {
                    mBtn_opera.setSelected((Boolean) mDefaultValue);
                }
            }
        }
    }

    private View.OnClickListener onOperteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A mTv_select.setText call before this check is not needed, as the editor only opens
            // for free types with a dictionary, i.e. medication, medical history, and doctor or
            // department fields when not logged in over the network.
            if (mConfigType != null && mDictionaryType != -1) {
                // The dialog receives the same list instance the widget holds; the positive
                // callback then changes that list itself.
                PatientInfoLibEditListDialog.newInstance().setLibType(mDictionaryType).setInitList(mDictionaryBeans).setButtonListener(new PatientInfoLibEditListDialog.DialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog, List<DictionaryBean> addList, List<DictionaryBean> editList, List<DictionaryBean> deleteList) {
                        for (DictionaryBean dictionaryBean : addList) {
                            PatientDictionaryLocalImpl.insertItem(dictionaryBean);
                            mDictionaryBeans.add(dictionaryBean);
                        }

                        for (DictionaryBean dictionaryBean : editList) {
                            PatientDictionaryLocalImpl.updateContent(dictionaryBean);
                            if (mDictionaryBeans.contains(dictionaryBean)) {
                                mDictionaryBeans.set(mDictionaryBeans.indexOf(dictionaryBean), dictionaryBean);
                            }
                        }

                        for (DictionaryBean dictionaryBean : deleteList) {
                            PatientDictionaryLocalImpl.deleteItem(dictionaryBean);
                            mDictionaryBeans.remove(dictionaryBean);
                        }


                        // After the edits, the shown text is kept only if it still equals the
                        // content of some remaining entry. Otherwise it is cleared, e.g. when the
                        // selected entry was deleted or renamed.
                        boolean resetFlag = true;
                        for (DictionaryBean item : mDictionaryBeans) {
                            if (item.getContent().equals(mTv_select.getText().toString())) {
                                resetFlag = false;
                                break;
                            }
                        }

                        if (resetFlag) {
                            //清空已选中内容
                            mTv_select.setText("");
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {

                    }
                }).show(((BaseSimpleActivity) getContext()));
            } else if (mConfigType != null && mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER) {
                // Pacemaker has no dictionary, so the button acts as a switch and its selected
                // state is what getValue returns.
                v.setSelected(!v.isSelected());
            }
        }
    };

    private View.OnClickListener onBirthDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writes the formatted date into mTv_select and sends the age-changed notification
            // once confirmed.
            showDateDialog(mTv_select);
        }
    };

    private View.OnClickListener onSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dictionary-backed fields rebuild the items on every open so additions and deletions
            // from the editor show at once. Popup indices then match mDictionaryBeans order. Enum
            // and office lists built after inflation are left as they are.
            if (mConfigType != null && mDictionaryType != -1) {
                mSlelectItems.clear();

                for (DictionaryBean item : mDictionaryBeans) {
                    PopItemBean mItemBean = new PopItemBean(item.getContent(), item.getId(), 0);
                    mSlelectItems.add(mItemBean);
                }
            }

            // Requires the hosting context to be an Activity. A -1 here is passed as the initially
            // selected position.
            Utils.showPopMenu((Activity) getContext(), v, Gravity.BOTTOM, mSlelectItems, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes mSlelectItems, which must not change while the popup is
                    // open for the index to match the shown row.
                    selectItemBean = mSlelectItems.get(position);
                    KLog.d("times==" + selectItemBean.getName().toString());
                    mTv_select.setText(selectItemBean.getName());
                    PopUtil.getInstance().dismissPopWindow();
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The anchor is the clicked text view; clearing its selected state when the
                    // popup closes resets its visual state however the popup was dismissed.
                    v.setSelected(false);
                }
            });
        }
    };

    /**
     * Returns the last popup pick. It is unrelated to setValue, which only changes the text, so
     * after a programmatic setValue this may be null or stale.
     */
    public PopItemBean getSelectItemBean() {
        return selectItemBean;
    }
}
