/*
 * Shows the advanced-project choices as a two-column checklist and converts between the selected
 * items and AdvancedProject enum values. The layout is inflated asynchronously in the constructor,
 * so the list view and the adapter exist only after the inflation callback runs. setValue marks
 * matching choices as checked. The callback then shows those choices if setValue ran first, or
 * otherwise a fresh list from SettingManager, and getValue maps each selected choice back to its
 * enum constant by ordinal.
 */
package com.beldenex.widget;

import android.content.Context;
import android.support.v4.view.AsyncLayoutInflater;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.beldenex.adapter.MutiChoiceAdapter;
import com.beldenex.entity.ChoiceBean;
import com.main.R;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class PatientInfoAdvanceProject extends LinearLayout implements OnValueChangedListener {
    private RecyclerView lv_advanceProject;
    private MutiChoiceAdapter advanceProjectAdapter;
    /**
     * Kept so that checks set by setValue before inflation still appear in the first adapter
     * refresh.
     */
    private List<ChoiceBean> choiceBeans;

    public PatientInfoAdvanceProject(Context context, PatientInfoConfigMustBean mustBean, PatientInfoConfigBean infoConfigBean) {
        super(context);
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
        inflater.inflate(R.layout.patient_info_advance_project, PatientInfoAdvanceProject.this, (view, resid, parent) -> {
            lv_advanceProject = view.findViewById(R.id.lv_advanceProject);
            advanceProjectAdapter = new MutiChoiceAdapter(context);
            addView(view);

            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            manager.setOrientation(RecyclerView.VERTICAL);
            lv_advanceProject.setLayoutManager(manager);
            lv_advanceProject.setAdapter(advanceProjectAdapter);

            // Loads the default list only when setValue hasn't already supplied a checked one.
            if (choiceBeans == null) {
                choiceBeans = SettingManager.getInstance().getAdvanceProjectList();
            }
            advanceProjectAdapter.refresh(choiceBeans);
        });
    }

    @Override
    public void clear() {

    }

    @Override
    public int getUnit() {
        return -1;
    }

    @Override
    public Object getValue() {
        // Each selected ChoiceBean's enum type is used as an index into values(), so it must be a
        // valid AdvancedProject ordinal; for example, type 2 maps to values()[2].
        List<EcgSettingConfigEnum.AdvancedProject> advancedProjectList = new ArrayList<>();
        List<ChoiceBean> choiceBeenList = advanceProjectAdapter.getSelectedList();
        EcgSettingConfigEnum.AdvancedProject[] advancedProjectTypeArray = EcgSettingConfigEnum.AdvancedProject.values();
        for (ChoiceBean choiceBean : choiceBeenList) {
            advancedProjectList.add(advancedProjectTypeArray[choiceBean.getEnumType()]);
        }
        return advancedProjectList;
    }

    @Override
    public void setValue(Object value, Object param) {
        List<EcgSettingConfigEnum.AdvancedProject> advancedProjectList = (List<EcgSettingConfigEnum.AdvancedProject>) value;
        // A null or empty value changes nothing, and this method only adds checks; it never clears
        // earlier ones.
        if (advancedProjectList != null && advancedProjectList.size() > 0) {
            // Loads a fresh list and checks every entry whose enum type equals the ordinal of one
            // of the given projects.
            choiceBeans = SettingManager.getInstance().getAdvanceProjectList();
            for (EcgSettingConfigEnum.AdvancedProject project : advancedProjectList) {
                for (ChoiceBean checkProjectBean : choiceBeans) {
                    if (checkProjectBean.getEnumType() == project.ordinal()) {
                        checkProjectBean.setChecked(true);
                    }
                }
            }
            // The adapter is null until inflation completes; in that case the callback later shows
            // these choiceBeans instead.
            if (advanceProjectAdapter != null) {
                advanceProjectAdapter.refresh(choiceBeans);
            }
        }
    }
}
