/*
 * Builds one row of a patient-information form: a label, a text field and an action button,
 * inflated asynchronously into this LinearLayout. The two config beans passed in choose the row's
 * role. As the patient unique-code field, tapping the label opens a popup that switches the code
 * type, and the keyboard search key runs a remote record lookup. As the ID-number field, the row
 * reports its text when focus leaves. Scans, edits and type changes go out as ObserverManager
 * notifications, and lookup results come back through the SearchListener given to the constructor.
 * The views exist only once inflation finishes, so setValue stores its value for later and the
 * other null-checked methods do nothing before that.
 */
package com.beldenex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.utils.Utils;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.Locale;

/**
 * 病患信息 Item
 */

public class PatientInfoItemIDInputOpera extends LinearLayout implements OnValueChangedListener {

    /**
     * These view references stay null until the inflation callback runs, which is why later
     * methods check them before use.
     */
    TextView mTv_property;
    EditText mEt_input;
    ImageView mBtn_operate;
    /**
     * Holds the value given to setValue before inflation finished, so the callback can put it into
     * the field once it exists.
     */
    String mDefaultValue;
    PatientInfoConfigMustBean mMustConfigType;
    PatientInfoConfigBean mConfigType;
    /**
     * Set to true only for a mandatory PATIENT_ID row. It decides whether a relabel after a type
     * change gets the "*" prefix or two spaces.
     */
    boolean ismustType = false;
    /**
     * Popup entries for the code types. Each entry's getEnumType is used as an index into
     * UniqueCodeType.values().
     */
    private List<PopItemBean> mUniqueCodeList;

    /**
     * Starts from the temporary settings when the row is created, changes when the popup is used,
     * and is the type sent with each search.
     */
    PatientSettingConfigEnum.UniqueCodeType selectUniqueCode = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();
    private SearchListener mSearchListener;

    /**
     * The button only requests a scan matching the row's role. A row with neither role ignores the
     * tap.
     */
    View.OnClickListener onOpertaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMustConfigType != null && mMustConfigType.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.PATIENT_ID) {
                ObserverManager.getInstance().notify("notify_patient_info_scan_patient_id", null, null);
            } else if (mConfigType != null && mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.ID_NUMBER) {
                ObserverManager.getInstance().notify("notify_patient_info_scan_idcard", null, null);
            }
        }
    };

    View.OnClickListener onUniqueCodeSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup needs an Activity, so the row is assumed to sit inside one.
            Activity activity = (Activity) getContext();
            if (activity == null) {
                return;
            }

            Utils.showPopMenu(activity, v, Gravity.BOTTOM, mUniqueCodeList, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    // Picks the constant by declaration order. For example, an entry with enumType
                    // 2 selects values()[2], the third constant.
                    int type = mUniqueCodeList.get(position).getEnumType();
                    selectUniqueCode = PatientSettingConfigEnum.UniqueCodeType.values()[type];
                    if (!selectUniqueCode.getName().equals(mTv_property.getText().toString())) {
                        // Keeps the same prefix rule as the constructor and tells other screens
                        // about the new type off the calling thread.
                        setPropertyName(String.format(Locale.CHINA, "%s%s", ismustType ? "*" : "  ", selectUniqueCode.getName()));
                        ObserverManager.getInstance().notifyAsync("notify_update_patientcase", selectUniqueCode, null);
                    }

                    // This is a three-way choice. A non-ID code type always means manual entry.
                    // The ID type means automatic numbering when the stored "SETTING_IDMAKETYPE"
                    // is 0, which is also the default when that key is unset in MMKV. Anything
                    // else means manual entry.
                    if (selectUniqueCode != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_ID) {
                        SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().setIdMakeType(PatientSettingConfigEnum.IdMakeType.ID_INPUT);
                        // Manual entry re-enables the field and clears any number carried over
                        // from the previous type.
                        mEt_input.setEnabled(true);
                        mEt_input.setText("");
                    } else if (MMKV.defaultMMKV().getInt("SETTING_IDMAKETYPE", 0) == 0) {
                        SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().setIdMakeType(PatientSettingConfigEnum.IdMakeType.ID_SUMMATION);
                        // With automatic numbering the field is locked, and it shows the generated
                        // serial instead of typed text.
                        mEt_input.setEnabled(false);
                        // The generated bean is stored as the current patient and is also passed
                        // with the archive-update notification.
                        PatientInfoBean patientInfoBean = PatientInfoManager.getArchivesSerialNumberAuto();
                        PatientInfoManager.getInstance().setPatientInfoBeanCurrent(patientInfoBean);
                        ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);
                        if (!TextUtils.isEmpty(patientInfoBean.getPatientNumber())) {
                            mEt_input.setText(patientInfoBean.getPatientNumber());
                        }
                    } else {
                        SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().setIdMakeType(PatientSettingConfigEnum.IdMakeType.ID_INPUT);
                        mEt_input.setEnabled(true);
                        mEt_input.setText("");
                    }
                }
            }, () -> {
            });
        }
    };

    /**
     * Listener fields are initialised before this body runs, so they are ready when the inflation
     * callback wires them up on the UI thread.
     */
    public PatientInfoItemIDInputOpera(Context context, PatientInfoConfigMustBean configType, PatientInfoConfigBean configBeanType, SearchListener searchListener) {
        super(context);
        mMustConfigType = configType;
        mConfigType = configBeanType;
        mSearchListener = searchListener;
        // The code-type list is read once here, so later settings changes do not reach an existing
        // row.
        mUniqueCodeList = SettingManager.getInstance().getUniqueCodeList();
        AsyncLayoutInflater mAsyncInflater = new AsyncLayoutInflater(context);
        // AsyncLayoutInflater does not attach the inflated view, so the callback sets the view up
        // and then adds it itself.
        mAsyncInflater.inflate(R.layout.patient_info_item_id_input_opera, this, (view, resid, parent) -> {
            mTv_property = view.findViewById(R.id.patient_property);
            mEt_input = view.findViewById(R.id.et_patient);
            mBtn_operate = view.findViewById(R.id.btn_operate);
            if (mMustConfigType != null && mMustConfigType.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.PATIENT_ID) {
                mTv_property.setOnClickListener(onUniqueCodeSelectedListener);
                // The prefix is "*" for a mandatory field and two spaces otherwise, which keeps
                // the label names aligned.
                setPropertyName(String.format(Locale.CHINA, "%s%s", configType.isValue() ? "*" : "  ", SettingManager.getInstance().getUniCodeString()));
                // This is true unless IDs are generated by ID_SUMMATION. When it is false, the
                // field is disabled because the number is produced rather than typed.
                boolean byDown = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType() != PatientSettingConfigEnum.IdMakeType.ID_SUMMATION;
                if (configType.isValue()) {
                    ismustType = true;
                }
                // The search key and remote lookup are enabled only in net diagnosis mode.
                if (SettingManager.getInstance().isNetDiagnosisMode()) {
                    mEt_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    mEt_input.setOnEditorActionListener(onEditorActionListener);
                }
                mEt_input.addTextChangedListener(PatientIDTextWatcher);
                // Unique codes are limited to 40 characters, while the ID-number branch allows 18.
                mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                if (!byDown) {
                    mEt_input.setEnabled(false);
                }
            } else if (mConfigType != null && mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.ID_NUMBER) {
                // The label for this branch is only its prefix plus the type name; tapping it opens
                // no unique-code popup.
                setPropertyName(String.format(mConfigType.isValue() ? "*" : "  ") + mConfigType.getPatientInfoConfigType().getName());
                mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                // The typed ID number is published only when the field loses focus, not on every
                // keystroke.
                mEt_input.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        ObserverManager.getInstance().notify("notify_id_number_edit_focus_loss", null, mEt_input.getText().toString());
                    }
                });
            }
            PatientInfoItemIDInputOpera.this.addView(view);
            // Applies a value that setValue received before inflation finished.
            if (!TextUtils.isEmpty(mDefaultValue)) {
                mEt_input.setText(mDefaultValue);
            }
            mBtn_operate.setOnClickListener(onOpertaClickListener);
        });
    }

    /**
     * Before inflation this does nothing, and the text is not kept for later.
     */
    public void setPropertyName(String str) {
        if (mTv_property != null) {
            mTv_property.setText(str);
        }
    }

    /**
     * This constructor inflates nothing, so the view fields stay null and the null-checked setters
     * have no effect.
     */
    public PatientInfoItemIDInputOpera(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object getValue() {
        return mEt_input.getText().toString();
    }

    @Override
    public void setValue(Object value, Object object) {
        // The second argument is ignored. The value is stored first, so it also survives the case
        // where inflation has not finished yet.
        mDefaultValue = value.toString();
        if (mEt_input != null) {
            mEt_input.setText(mDefaultValue);
        }
    }

    @Override
    public int getUnit() {
        // Returns -1 because this row has no unit.
        return -1;
    }

    @Override
    public void clear() {
        if (mEt_input != null) {
            mEt_input.setText("");
        }
    }


    TextWatcher PatientIDTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only changes made while the field has focus are broadcast. Programmatic setText from
            // setValue, clear or the popup on an unfocused field does not notify.
            if (mEt_input.hasFocus()) {
                ObserverManager.getInstance().notify("notify_patient_info_patient_unique_id_change", null, mEt_input.getText().toString());
            }
        }
    };

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search action is consumed even when the query is skipped because the text is
            // empty.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(mEt_input.getText().toString()) && SettingManager.getInstance().isNetDiagnosisMode()) {
                    getHisMedical(selectUniqueCode);
                }
                return true;
            }
            return false;
        }
    };

    //获取his信息
    public void getHisMedical(PatientSettingConfigEnum.UniqueCodeType value) {
        String type = value.getValue();
        String num = mEt_input.getText().toString();
        // Sends the code type's value and the typed number. The start callback fires only after
        // the request has been issued.
        RemoteDiagnosisManager.getInstance().getHisMedical(type, num, BaseApplication.getInstance().getApplicationContext(), callBack);
        mSearchListener.searchSatrtListener();
    }

    CallBackCommon callBack = new CallBackCommon() {
        @Override
        public void callBackSuccess(Object obj) {
            super.callBackSuccess(obj);
            try {
                // The cast checks only that the result is a List. Any other object is caught below
                // and reported as a failed search.
                List<PatientInfoBean> patients = (List<PatientInfoBean>) obj;
                mSearchListener.searchSuccessListener(patients);
            } catch (Exception e) {
                mSearchListener.searchFailListener();
            }
        }

        @Override
        public void callBackFail(Object obj) {
            super.callBackFail(obj);
            if (mSearchListener != null) {
                mSearchListener.searchFailListener();
            }
        }
    };

    /**
     * Makes the row look read-only: label and field can no longer take focus, the button no longer
     * responds, and the text is dimmed.
     */
    public void setEditText() {
        if (mTv_property != null) {
            mTv_property.setFocusable(false);
            mTv_property.setClickable(false);
            mTv_property.setTextColor(Color.parseColor("#797979"));
        }
        if (mEt_input != null && mBtn_operate != null) {
            mEt_input.setFocusable(false);
            mEt_input.setTextColor(Color.parseColor("#797979"));
            mBtn_operate.setFocusable(false);
            mBtn_operate.setClickable(false);
        }
    }

    /**
     * Reverses setEditText and also restores focus in touch mode, which setEditText never cleared.
     */
    public void setEditEnabled() {
        if (mTv_property != null) {
            mTv_property.setFocusable(true);
            mTv_property.setClickable(true);
            mTv_property.setFocusableInTouchMode(true);
            mTv_property.setTextColor(Color.parseColor("#ffffff"));
        }
        if (mEt_input != null && mBtn_operate != null) {
            mEt_input.setFocusable(true);
            mEt_input.setFocusableInTouchMode(true);
            mEt_input.setTextColor(Color.parseColor("#3a9cff"));
            mBtn_operate.setFocusable(true);
            mBtn_operate.setFocusableInTouchMode(true);
            mBtn_operate.setClickable(true);
        }
    }

    /**
     * Receives searchSatrtListener when a lookup starts, then one of the success or failure
     * callbacks when it ends.
     */
    public interface SearchListener {
        void searchFailListener();

        void searchSuccessListener(List<PatientInfoBean> patients);

        void searchSatrtListener();
    }
}
