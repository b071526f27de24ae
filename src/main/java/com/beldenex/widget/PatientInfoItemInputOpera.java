/*
 * Builds the same label, field and button row as the ID variant, inflated asynchronously and
 * configured by the same two config beans. It has no code-type popup: the label is not clickable,
 * and a search reads the unique-code type from the temporary settings each time it runs instead of
 * keeping a selection. As the ID-number field, its label gets an empty prefix rather than two
 * spaces when the field is optional. Scans, edits and focus loss are reported through
 * ObserverManager, and lookup results go to the SearchListener.
 */
package com.beldenex.widget;

import android.content.Context;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ObserverManager;
import com.main.R;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;
import java.util.Locale;

/**
 * 病患信息 Item
 */

public class PatientInfoItemInputOpera extends LinearLayout implements OnValueChangedListener {

    /**
     * These views are null until the inflation callback assigns them. Only some methods check for
     * that.
     */
    TextView mTv_property;
    EditText mEt_input;
    ImageView mBtn_operate;
    /**
     * Bridges setValue calls made before the field exists. The callback copies this value into the
     * field after adding the view.
     */
    String mDefaultValue;
    PatientInfoConfigMustBean mMustConfigType;
    PatientInfoConfigBean mConfigType;
    private SearchListener mSearchListener;

    /**
     * Requests a scan matching the row's role. Rows with neither role ignore the button.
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

    /**
     * Field initialisers for the listeners run before this body, so the asynchronous callback can
     * attach them safely.
     */
    public PatientInfoItemInputOpera(Context context, PatientInfoConfigMustBean configType, PatientInfoConfigBean configBeanType, SearchListener searchListener) {
        super(context);
        mMustConfigType = configType;
        mConfigType = configBeanType;
        mSearchListener = searchListener;
        AsyncLayoutInflater mAsyncInflater = new AsyncLayoutInflater(context);
        // AsyncLayoutInflater leaves the view detached, so it is set up here and then added
        // explicitly.
        mAsyncInflater.inflate(R.layout.patient_info_item_input_opera, this, (view, resid, parent) -> {
            mTv_property = view.findViewById(R.id.patient_property);
            mEt_input = view.findViewById(R.id.et_patient);
            mBtn_operate = view.findViewById(R.id.btn_operate);
            if (mMustConfigType != null && mMustConfigType.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.PATIENT_ID) {
                // The label is fixed at creation from the settings' code-type name. Nothing in
                // this class changes it later.
                setPropertyName(String.format(Locale.CHINA, "%s%s", configType.isValue() ? "*" : "  ", SettingManager.getInstance().getUniCodeString()));
                // This is true unless IDs come from ID_SUMMATION. When it is false, the field is
                // disabled because the number is generated.
                boolean byDown = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType() != PatientSettingConfigEnum.IdMakeType.ID_SUMMATION;
                // The search key and lookup are wired only in net diagnosis mode.
                if (SettingManager.getInstance().isNetDiagnosisMode()) {
                    mEt_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    mEt_input.setOnEditorActionListener(onEditorActionListener);
                }
                mEt_input.addTextChangedListener(PatientIDTextWatcher);
                // Unique codes are capped at 40 characters, and ID numbers at 18 in the branch
                // below.
                mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                if (!byDown) {
                    mEt_input.setEnabled(false);
                }
            } else if (mConfigType != null && mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.ID_NUMBER) {
                // An optional ID-number field gets no prefix at all. A mandatory one gets "*".
                setPropertyName(String.format(mConfigType.isValue() ? "*" : "") + mConfigType.getPatientInfoConfigType().getName());
                mEt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                // The ID number is published once, when the field loses focus.
                mEt_input.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        ObserverManager.getInstance().notify("notify_id_number_edit_focus_loss", null, mEt_input.getText().toString());
                    }
                });
            }

            PatientInfoItemInputOpera.this.addView(view);
            // Restores a value that setValue stored before inflation.
            if (!TextUtils.isEmpty(mDefaultValue)) {
                mEt_input.setText(mDefaultValue);
            }
            mBtn_operate.setOnClickListener(onOpertaClickListener);
        });
    }

    /**
     * Does nothing before inflation, and the text is not kept.
     */
    public void setPropertyName(String str) {
        if (mTv_property != null) {
            mTv_property.setText(str);
        }
    }

    /**
     * Nothing is inflated here, so the view fields stay null.
     */
    public PatientInfoItemInputOpera(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object getValue() {
        return mEt_input.getText().toString();
    }

    @Override
    public void setValue(Object value, Object object) {
        // The second argument is unused. The value is stored even while the field is still null.
        mDefaultValue = value.toString();
        if (mEt_input != null) {
            mEt_input.setText(mDefaultValue);
        }
    }

    @Override
    public int getUnit() {
        // Returns -1 because the row has no unit.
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
            // Broadcasts only edits made while the field has focus, so programmatic updates to an
            // unfocused field stay quiet.
            if (mEt_input.hasFocus()) {
                ObserverManager.getInstance().notify("notify_patient_info_patient_unique_id_change", null, mEt_input.getText().toString());
            }
        }
    };

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search action is consumed even when empty text means no lookup is sent.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(mEt_input.getText().toString()) && SettingManager.getInstance().isNetDiagnosisMode()) {
                    getHisMedical();
                }
                return true;
            }
            return false;
        }
    };

    //获取his信息
    public void getHisMedical() {
        // The code type is read from the temporary settings at search time, so it follows the
        // current setting.
        String type = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue();
        String num = mEt_input.getText().toString();
        RemoteDiagnosisManager.getInstance().getHisMedical(type, num, BaseApplication.getInstance().getApplicationContext(), callBack);
        mSearchListener.searchSatrtListener();
    }

    CallBackCommon callBack = new CallBackCommon() {
        @Override
        public void callBackSuccess(Object obj) {
            super.callBackSuccess(obj);
            try {
                // A result that is not a List is caught and reported as a failed search.
                List<PatientInfoBean> patients = (List<PatientInfoBean>) obj;
                mSearchListener.searchSuccessListener(patients);
            } catch (Exception e) {
                mSearchListener.searchFailListener();
            }
        }

        @Override
        public void callBackFail(Object obj) {
            super.callBackFail(obj);
            // A failed request reaches the listener only if one was supplied.
            if (mSearchListener != null) {
                mSearchListener.searchFailListener();
            }
        }
    };

    /**
     * Receives searchSatrtListener when the request is sent, then the success or failure callback.
     */
    public interface SearchListener {
        void searchFailListener();

        void searchSuccessListener(List<PatientInfoBean> patients);

        void searchSatrtListener();
    }
}
