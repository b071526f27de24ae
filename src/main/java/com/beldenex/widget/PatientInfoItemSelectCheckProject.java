/*
 * Edits an ECG check project as one patient-info row made of a two-column single-choice grid of
 * lead types, a vertical single-choice list of work modes, and an 'other' toggle with a free-text
 * field. The layout is inflated asynchronously. The callback binds the views, fills both adapters
 * from EcgSettingConfigEnum and wires the listeners before calling initDefaultValue. The RR and
 * drug-trial modes are offered as extra entries in the lead grid rather than in the work-mode
 * list, tagged with TYPE_RR and TYPE_DrugTrial. getValue and setValue exchange a String array of
 * lead ordinal, work-mode ordinal, other text and pseudo-lead code, and initDefaultValue maps such
 * an array back onto the selections.
 */
package com.beldenex.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.AsyncLayoutInflater;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beldenex.adapter.SingleChoiceAdapter;
import com.beldenex.entity.ChoiceBean;
import com.main.R;
import com.main.utils.Const;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.ArrayList;
import java.util.List;

public class PatientInfoItemSelectCheckProject extends LinearLayout implements OnValueChangedListener {
    /**
     * Codes stored as the enumType of the RR and drug-trial entries in the lead grid and echoed in
     * slot 3 of getValue's array, so initDefaultValue can reselect those entries.
     */
    public static final int TYPE_RR = 100;
    public static final int TYPE_DrugTrial = 101;
    TextView mTv_property;
    RecyclerView mRv_leadType;
    RecyclerView mRv_workMode;
    ImageView mCheck_other;
    LinearLayout ll_other;
    EditText mEt_input_other;

    SingleChoiceAdapter mLeadTypeAdapter;
    SingleChoiceAdapter mWorkModeAdater;
    /**
     * Array given to setValue, kept until the adapters exist; its slots follow getValue's layout,
     * and at least three of them are read.
     */
    private String[] mDefaultValues;
    private PatientInfoConfigMustBean mMustConfigType;
    PatientInfoConfigBean mConfigType;

    public PatientInfoItemSelectCheckProject(Context context, PatientInfoConfigMustBean mMustConfigType, PatientInfoConfigBean notMustConfigType) {
        super(context);
        this.mMustConfigType = mMustConfigType;
        this.mConfigType = notMustConfigType;
        AsyncLayoutInflater mAsyncLayoutInflater = new AsyncLayoutInflater(context);
        mAsyncLayoutInflater.inflate(R.layout.patient_info_item_select_checkproject,
                PatientInfoItemSelectCheckProject.this,
                new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(@NonNull View v, int resid, @Nullable ViewGroup parent) {
                        mTv_property = v.findViewById(R.id.patient_property);
                        mRv_leadType = v.findViewById(R.id.rv_leadType);
                        mRv_workMode = v.findViewById(R.id.rv_workmode);
                        mCheck_other = v.findViewById(R.id.check_other);
                        ll_other = v.findViewById(R.id.ll_other);
                        mEt_input_other = v.findViewById(R.id.et_input_other);

                        addView(v);
                        //导联属性
                        setPropertyName(mConfigType.getPatientInfoConfigType().getName());

                        LinearLayoutManager workManager = new LinearLayoutManager(getContext());
                        workManager.setOrientation(RecyclerView.VERTICAL);
                        mRv_workMode.setLayoutManager(workManager);

                        GridLayoutManager leadLayoutManager = new GridLayoutManager(getContext(), 2);
                        leadLayoutManager.setOrientation(RecyclerView.VERTICAL);
                        mRv_leadType.setLayoutManager(leadLayoutManager);

                        mLeadTypeAdapter = new SingleChoiceAdapter(getContext());
                        mWorkModeAdater = new SingleChoiceAdapter(getContext());

                        mRv_leadType.setAdapter(mLeadTypeAdapter);
                        mRv_workMode.setAdapter(mWorkModeAdater);

                        //LayoutType
                        List<ChoiceBean> layoutList = new ArrayList<>();
                        //WorkModeList
                        List<ChoiceBean> workModeBeanList = new ArrayList<>();
                        // OTHER has its own toggle row, and RR and DRUG_TEST live in the lead
                        // grid, so all three are skipped here.
                        for (EcgSettingConfigEnum.LeadWorkModeType type : EcgSettingConfigEnum.LeadWorkModeType.values()) {
                            if (type == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_OTHER
                                    || type == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR
                                    || type == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST)
                                continue;
                            // The position argument is the list size before adding, so positions
                            // run 0, 1, 2, ... with no gaps even though enum constants are
                            // skipped; the enum ordinal goes into enumType.
                            workModeBeanList.add(new ChoiceBean(false, type.getName(), workModeBeanList.size(), type.ordinal()));
                        }
                        mWorkModeAdater.addAll(workModeBeanList);
                        if (Const.SUPPORT_ALL_LEAD) {
                            EcgSettingConfigEnum.LeadType[] values = EcgSettingConfigEnum.LeadType.values();
                            // LEAD_6 is placed first at position 0, then the loop adds every
                            // LeadType constant except the last at positions 1 onward; with four
                            // constants the grid holds LEAD_6, values[0], values[1] and values[2]
                            // at positions 0 to 3.
                            layoutList.add(new ChoiceBean(false, EcgSettingConfigEnum.LeadType.LEAD_6.getName(), 0, EcgSettingConfigEnum.LeadType.LEAD_6.ordinal()));
                            for (int i = 0; i < values.length - 1; i++) {
                                layoutList.add(new ChoiceBean(false, values[i].getName(), i + 1, values[i].ordinal()));
                            }

                        } else {
                            // Without full-lead support only 6, 9 and 12 leads are offered, at
                            // positions 0 to 2.
                            ChoiceBean _6Lead = new ChoiceBean(false, EcgSettingConfigEnum.LeadType.LEAD_6.getName(), 0, EcgSettingConfigEnum.LeadType.LEAD_6.ordinal());
                            ChoiceBean _9Lead = new ChoiceBean(false, EcgSettingConfigEnum.LeadType.LEAD_9.getName(), 1, EcgSettingConfigEnum.LeadType.LEAD_9.ordinal());
                            ChoiceBean _12Lead = new ChoiceBean(false, EcgSettingConfigEnum.LeadType.LEAD_12.getName(), 2, EcgSettingConfigEnum.LeadType.LEAD_12.ordinal());
                            layoutList.add(_6Lead);
                            layoutList.add(_9Lead);
                            layoutList.add(_12Lead);
                        }

                        // The pseudo-lead entries continue the position sequence after the real
                        // leads: with the three fixed leads leadPos is 2, so RR gets position 3
                        // and drug trial gets position 4.
                        int leadPos = layoutList.size() - 1;
                        ChoiceBean _rr = new ChoiceBean(false, EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR.getName(), leadPos + 1, TYPE_RR);
                        ChoiceBean _druglead = new ChoiceBean(false, EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST.getName(), leadPos + 2, TYPE_DrugTrial);
                        layoutList.add(_rr);
                        layoutList.add(_druglead);

                        mLeadTypeAdapter.addAll(layoutList);

                        // Picking a listed work mode unchecks the 'other' toggle, so the two
                        // choices stay exclusive.
                        mWorkModeAdater.setOnSelectedChangeListener(new SingleChoiceAdapter.OnSelectedChangedListener() {
                            @Override
                            public void onSelectedChange() {
                                mCheck_other.setSelected(false);

                            }
                        });

                        // Tapping the 'other' row flips the toggle: turning it on enables the text
                        // field and clears the work-mode selection, and turning it off disables
                        // the field but keeps its text.
                        ll_other.setOnClickListener(view -> {
                            if (mCheck_other.isSelected()) {
                                mCheck_other.setSelected(false);
                                mEt_input_other.setEnabled(false);
                            } else {
                                mCheck_other.setSelected(true);
                                mEt_input_other.setEnabled(true);
                                mWorkModeAdater.resetSelectdPos();
                            }
                        });

                        // Applies an array that setValue stored before the adapters existed.
                        initDefaultValue();
                    }
                });
    }

    public PatientInfoItemSelectCheckProject(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPropertyName(String s) {
        if (mTv_property != null) {
            mTv_property.setText(s);
        }
    }

    @Override
    public Object getValue() {
        // Slots are 0 lead-type ordinal, 1 work-mode ordinal, 2 other text and 3 pseudo-lead code;
        // slot 3 stays null unless RR or drug trial is selected.
        String[] datas = new String[4];
        // Before inflation four empty strings are returned; the callback sets both adapters and
        // mCheck_other together, so a non-null mLeadTypeAdapter means the rest used below are
        // there too.
        if (mLeadTypeAdapter == null) {
            datas[0] = "";
            datas[1] = "";
            datas[2] = "";
            datas[3] = "";
            return datas;
        }
        if (mLeadTypeAdapter.getSelectedBean() != null)
            datas[0] = String.valueOf(mLeadTypeAdapter.getSelectedBean().getEnumType());
        else
            datas[0] = "";
        // A listed work mode counts only while the 'other' toggle is off; otherwise slot 1 is left
        // empty here and may be overwritten below.
        if (!mCheck_other.isSelected() && mWorkModeAdater.getSelectedBean() != null) {
            datas[1] = String.valueOf(mWorkModeAdater.getSelectedBean().getEnumType());
        } else if (mCheck_other.isSelected() || mWorkModeAdater.getSelectedBean() == null) {
            datas[1] = "";
        }

        // With 'other' on, slot 1 becomes the WORK_MODE_OTHER ordinal and slot 2 the typed text,
        // which may be empty.
        if (mCheck_other.isSelected()) {
            datas[1] = String.valueOf(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_OTHER.ordinal());
            datas[2] = mEt_input_other.getText().toString();
        } else {
            datas[2] = "";
        }
        // A pseudo-lead selection overrides slots 0 and 1: RR selected with some work mode ticked
        // yields {"", WORK_MODE_RR ordinal, "", "100"}, while slot 2 still carries any 'other'
        // text.
        if (mLeadTypeAdapter.getSelectedBean() != null) {
            if (mLeadTypeAdapter.getSelectedBean().getEnumType() == TYPE_DrugTrial) {
                datas[0] = "";
                datas[1] = String.valueOf(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST.ordinal());
                datas[3] = String.valueOf(mLeadTypeAdapter.getSelectedBean().getEnumType());
            }
            if (mLeadTypeAdapter.getSelectedBean().getEnumType() == TYPE_RR) {
                datas[0] = "";
                datas[1] = String.valueOf(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR.ordinal());
                datas[3] = String.valueOf(mLeadTypeAdapter.getSelectedBean().getEnumType());
            }
        }
        return datas;
    }

    @Override
    public int getUnit() {
        return -1;
    }


    @Override
    public void setValue(Object value, Object unit) {
        // The value must be a String array, or the cast fails; it is applied now if the views
        // exist, or later by the inflation callback.
        mDefaultValues = (String[]) value;
        initDefaultValue();
    }

    @Override
    public void clear() {
        // Does nothing until inflation has created the adapters and views.
        if (mWorkModeAdater == null || mLeadTypeAdapter == null || mEt_input_other == null || mCheck_other == null)
            return;
        mWorkModeAdater.resetSelectdPos();
        mLeadTypeAdapter.resetSelectdPos();
        mEt_input_other.setText("");
        mCheck_other.setSelected(false);
    }

    /**
     * Makes the row read-only with a grey label, and leaves the lists, the 'other' row and the
     * text field neither focusable nor clickable.
     */
    public void setEditText() {
        if (mTv_property != null) {
            mTv_property.setFocusable(false);
            mTv_property.setTextColor(Color.parseColor("#797979"));
        }
        // ll_other is not checked here but is bound in the same callback as these views, so it is
        // non-null whenever they are.
        if (mRv_leadType != null && mRv_workMode != null && mCheck_other != null && mEt_input_other != null) {
            mRv_leadType.setFocusable(false);
            mRv_leadType.setClickable(false);
            mRv_workMode.setFocusable(false);
            mRv_workMode.setClickable(false);
            mCheck_other.setFocusable(false);
            mCheck_other.setClickable(false);
            ll_other.setClickable(false);
            mEt_input_other.setFocusable(false);
            mEt_input_other.setClickable(false);
        }
        // The lead adapter has its own clickable flag, which is switched along with the views.
        if (mLeadTypeAdapter != null)
            mLeadTypeAdapter.setClickable(false);
    }

    /**
     * Reverses setEditText, restoring focus in touch mode and a white label.
     */
    public void setEditEnabled() {
        if (mTv_property != null) {
            mTv_property.setFocusable(true);
            mTv_property.setFocusableInTouchMode(true);
            mTv_property.setTextColor(Color.parseColor("#ffffff"));
        }
        if (mRv_leadType != null && mRv_workMode != null && mCheck_other != null && mEt_input_other != null) {
            mRv_leadType.setFocusable(true);
            mRv_leadType.setFocusableInTouchMode(true);
            mRv_leadType.setClickable(true);
            mRv_workMode.setFocusable(true);
            mRv_workMode.setFocusableInTouchMode(true);
            mRv_workMode.setClickable(true);
            mCheck_other.setFocusable(true);
            mCheck_other.setFocusableInTouchMode(true);
            mCheck_other.setClickable(true);
            ll_other.setClickable(true);
            mEt_input_other.setFocusable(true);
            mEt_input_other.setFocusableInTouchMode(true);
            mEt_input_other.setClickable(true);
        }
        if (mLeadTypeAdapter != null)
            mLeadTypeAdapter.setClickable(true);
    }

    /**
     * 初始化默认值
     */
    final void initDefaultValue() {
        // Runs from setValue and from the end of inflation; whichever comes second finds both the
        // array and the adapters and applies the selections.
        if (mDefaultValues == null || mLeadTypeAdapter == null || mWorkModeAdater == null || mCheck_other == null || mEt_input_other == null)
            return;
        // Slot 3 wins when present and non-empty, because it then holds TYPE_RR or TYPE_DrugTrial
        // while slot 0 is empty; {"", "x", "", "100"} selects the RR entry, and a three-element
        // array falls back to slot 0.
        String leadValue = mDefaultValues.length > 3 && !TextUtils.isEmpty(mDefaultValues[3]) ? mDefaultValues[3] : mDefaultValues[0];
        if (!TextUtils.isEmpty(leadValue)) {
            // Entries match when their enumType, as a string, equals the value; the loop does not
            // stop early, so if several entries match, the last one stays selected.
            for (int i = 0; i < mLeadTypeAdapter.getDataList().size(); i++) {
                if (String.valueOf(mLeadTypeAdapter.getDataList().get(i).getEnumType()).equals(leadValue)) {
                    mLeadTypeAdapter.setSelectdPos(i);
                }
            }
        }

        // An empty slot 1 or the OTHER ordinal selects no listed mode; the RR and drug-trial
        // ordinals match nothing either, because those modes are not in this list.
        if (!TextUtils.isEmpty(mDefaultValues[1]) && !mDefaultValues[1].equals(String.valueOf(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_OTHER.ordinal()))) {
            for (int i = 0; i < mWorkModeAdater.getDataList().size(); i++) {
                if (String.valueOf(mWorkModeAdater.getDataList().get(i).getEnumType()).equals(mDefaultValues[1])) {
                    mWorkModeAdater.setSelectdPos(i);
                }
            }
        }

        // Any non-empty other text turns the toggle on and fills the field.
        if (!TextUtils.isEmpty(mDefaultValues[2])) {
            mCheck_other.setSelected(true);
            mEt_input_other.setText(mDefaultValues[2]);
        }

    }

}
