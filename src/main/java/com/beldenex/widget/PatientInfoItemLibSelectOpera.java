/*
 * Shows one patient-info row whose value text is either picked from a local dictionary list or,
 * for the pacemaker setting, toggled by the operate button. The constructor inflates its layout
 * asynchronously. Only when inflation finishes are the views bound, the title set, the config type
 * mapped to a dictionary type and the dictionary entries loaded on a worker thread. Tapping the
 * button opens a multi-select dialog seeded with those entries, and its positive result replaces
 * the cached entries and writes the chosen contents into the value text. setValue and the
 * inflation callback both go through initDefaultValue, so a value set before the views exist is
 * shown once they do.
 */
package com.beldenex.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.AsyncLayoutInflater;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beldenex.entity.DictionaryBean;
import com.beldenex.entity.dictionary.DictionaryEnum;
import com.beldenex.manager.localimpl.PatientDictionaryLocalImpl;
import com.common.activity.BaseSimpleActivity;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

import java.util.List;

public class PatientInfoItemLibSelectOpera extends LinearLayout implements OnValueChangedListener {
    private TextView mTv_property;
    private TextView mTv_select;
    private ImageView mBtn_opera;
    /**
     * Value given to setValue, held so initDefaultValue can apply it whenever the views exist; a
     * String fills the value text and a Boolean sets the button's selected state.
     */
    private Object mDefaultValue;

    /**
     * Ordinal of the DictionaryEnum whose entries this row edits, or -1 when the config type has
     * no dictionary; -1 keeps the click listener from opening the dialog.
     */
    private int mDictionaryType = -1;

    /**
     * Entries offered by the dialog, written by the background load started after inflation and
     * replaced by the dialog's full list on each positive click.
     */
    private List<DictionaryBean> mDictionaryBeans;
    private int defaultUnit = -1;
    private PatientInfoConfigBean mConfigType;

    public PatientInfoItemLibSelectOpera(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PatientInfoItemLibSelectOpera(Context context, PatientInfoConfigMustBean mMustConfigType, PatientInfoConfigBean notMustConfigType, boolean ishand) {
        super(context);
        // Stored before inflation starts because the callback, which runs later, reads it to pick
        // the title and the dictionary type.
        this.mConfigType = notMustConfigType;
        AsyncLayoutInflater mAsyncLayoutInflater = new AsyncLayoutInflater(context);
        mAsyncLayoutInflater.inflate(R.layout.patient_info_item_select_opera,
                PatientInfoItemLibSelectOpera.this, new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(@NonNull View v, int resid, @Nullable ViewGroup parent) {

                        mTv_property = v.findViewById(R.id.patient_property);
                        mTv_select = v.findViewById(R.id.patient_select);
                        mBtn_opera = v.findViewById(R.id.btn_operate);

                        mTv_select.setVisibility(VISIBLE);
                        mTv_select.setCompoundDrawables(null, null, null, null);

                        mBtn_opera.setOnClickListener(onOperteClickListener);

                        addView(v);

                        String title = "";
                        if (mConfigType != null) {
                            title = mConfigType.getPatientInfoConfigType().getName();
                            switch (mConfigType.getPatientInfoConfigType()) {
                                case MEDICATION:
                                    mDictionaryType = (DictionaryEnum.TYPE_MEDICATION).ordinal();
                                    break;
                                case MEDICAL_HISTORY:
                                    mDictionaryType = (DictionaryEnum.TYPE_MEDICAL_HISTORY).ordinal();
                                    break;
                                // Only MEDICATION and MEDICAL_HISTORY map to a dictionary; any other
                                // config type leaves mDictionaryType at -1.
                                default:
                                    break;
                            }
                        }
                        // Applies a value that setValue stored before inflation finished, when it
                        // could not yet reach the views.
                        initDefaultValue();
                        // setPropertyName trims these leading spaces off again, so the label shows
                        // only the config name.
                        setPropertyName("  " + title);
                        if (mDictionaryType != -1) {
                            // The dictionary query runs off the UI thread; a tap before it
                            // finishes hands the dialog whatever mDictionaryBeans holds at that
                            // moment.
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
     * Does nothing until inflation has bound the label.
     */
    public void setPropertyName(String s) {
        if (mTv_property != null) {
            mTv_property.setText(s.trim());
        }
    }


    @Override
    public Object getValue() {
        // Reads the bound value view directly, so it needs inflation to have finished; it returns
        // the displayed text, not the selected beans.
        return mTv_select.getText();
    }

    @Override
    public void setValue(Object value, Object unit) {
        if (value == null) {
            return;
        }
        // Stored as its string form, so initDefaultValue writes it to the value text; a null value
        // leaves the previous one in place.
        mDefaultValue = value.toString();

        initDefaultValue();
    }

    @Override
    public void clear() {
        if (mTv_select != null) {
            mTv_select.setText("");
        }

    }

    /**
     * Dictionary-backed rows open the edit/select dialog, the pacemaker row flips the button's
     * selected state, and any other row ignores the tap.
     */
    private OnClickListener onOperteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mConfigType != null && mDictionaryType != -1) {
                PatientInfoLibEditSelectListDialog longClickDialog = PatientInfoLibEditSelectListDialog.newInstance();
                longClickDialog.setLibType(mDictionaryType)
                        .setInitList(mDictionaryBeans)
                        .setButtonListener(new PatientInfoLibEditSelectListDialog.DialogListener() {
                            @Override
                            public void onDialogPositiveClick(DialogFragment dialog,
                                                              List<DictionaryBean> selectDatas,
                                                              List<DictionaryBean> allDatas) {
                                // Keeps the dialog's full list so the next opening starts from it
                                // rather than from the originally loaded entries.
                                mDictionaryBeans = allDatas;
                                String content = "";
                                // Each chosen entry adds a space and its content, so choosing
                                // entries with contents A and B gives " A B" with a leading space,
                                // and an empty choice clears the text.
                                for (DictionaryBean item : selectDatas) {
                                    content += " " + item.getContent();
                                }
                                mTv_select.setText(content);
                                dialog.dismiss();
                            }

                            @Override
                            public void onDialogNegativeClick(DialogFragment dialog) {
                            }
                        })
                        .show((BaseSimpleActivity) getContext());
            } else if (mConfigType != null && mConfigType.getPatientInfoConfigType() == PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER) {
                // The toggled state lives only on the button; getValue returns the value text, not
                // this state.
                v.setSelected(!v.isSelected());
            }
        }
    };

    /**
     * 初始化默认值
     */
    private void initDefaultValue() {
        // Each half is skipped until inflation has bound its view, which is why this also runs
        // from the inflation callback.
        if (mTv_select != null) {
            if (mDefaultValue != null && mDefaultValue instanceof String) {
                mTv_select.setText(mDefaultValue.toString());
            }
        }

        if (mBtn_opera != null) {
            if (mDefaultValue != null && mDefaultValue instanceof Boolean) {
                mBtn_opera.setSelected((boolean) mDefaultValue);
            }
        }

    }

    @Override
    public int getUnit() {
        // Always -1: this row carries no unit choice.
        return -1;
    }
}
