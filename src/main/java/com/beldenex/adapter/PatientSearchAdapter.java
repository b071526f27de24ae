/*
 * Binds PatientInfoBean records to search result rows, writing patient number, name, birth date,
 * sex, apply time and department into six text views of a recycled holder. Each field is written
 * in both branches, so a reused row never keeps text from the bean it showed before. The sex code
 * is turned into a display name through PatientSettingConfigEnum.Sex, and the apply time is split
 * over two lines.
 */
package com.beldenex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldenex.entity.PatientInfoBean;
import com.lib.common.adapter.BaseAdapter;
import com.main.R;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

import java.util.List;

public class PatientSearchAdapter extends BaseAdapter<PatientInfoBean, PatientSearchAdapter.CaseManageViewHolder> {

    public PatientSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onBindLayout() {
        return R.layout.patient_search_list_item;
    }

    @Override
    protected CaseManageViewHolder onCreateHolder(View view) {
        return new CaseManageViewHolder(view);
    }

    @Override
    protected void onBindData(CaseManageViewHolder holder, PatientInfoBean bean, int i) {
        // TextUtils.isEmpty treats null and "" alike, so either case shows an empty view.
        if (!TextUtils.isEmpty(bean.getPatientNumber())) {
            holder.case_patient_pid.setText(bean.getPatientNumber());
        } else {
            holder.case_patient_pid.setText("");
        }
        if (!TextUtils.isEmpty(bean.getArchivesName())) {
            holder.case_patient_name.setText(bean.getArchivesName());
        } else {
            holder.case_patient_name.setText("");
        }
        if (!TextUtils.isEmpty(bean.getBirthdate())) {
            holder.case_patient_birthdate.setText(bean.getBirthdate());
        } else {
            holder.case_patient_birthdate.setText("");
        }
        // Falls back to the OTHER name when the bean has no sex value.
        String mSexStr = PatientSettingConfigEnum.Sex.OTHER.getName();
        if (!TextUtils.isEmpty(bean.getSex())) {
            // The sex string must be a decimal ordinal into Sex.values(), so "0" picks the first
            // constant. A non-numeric value makes parseInt throw, and an out-of-range number
            // throws an index exception, both during binding.
            mSexStr = PatientSettingConfigEnum.Sex.values()[Integer.parseInt(bean.getSex())].getName();
        }

        String applyTime = bean.getApplyTime();
        // Only null is checked here, unlike the isEmpty checks above, so an empty string is shown
        // as is.
        if(applyTime!=null){
            // Every "T" in the string becomes a newline, not just the first, so a value with a "T"
            // between date and time shows as two lines.
            String time = applyTime.replace("T", "\n");
            holder.case_createTime_checkNo.setText(time);
        } else {
            holder.case_createTime_checkNo.setText("");
        }

        String applyDepartment = bean.getApplyDepartment();
        // When null, this view and the time view are set to an empty string.
        if(applyDepartment!=null){
            holder.case_check_department.setText(applyDepartment);
        } else {
            holder.case_check_department.setText("");
        }

        holder.case_patient_sex.setText(mSexStr);

    }

    /**
     * Adds nothing to the base refresh; it only delegates.
     */
    @Override
    public void refresh(List<PatientInfoBean> list) {
        super.refresh(list);
    }

    static class CaseManageViewHolder extends RecyclerView.ViewHolder {
        private TextView case_patient_pid, case_patient_name, case_patient_birthdate, case_patient_sex, case_createTime_checkNo, case_check_department;

        CaseManageViewHolder(@NonNull View itemView) {
            super(itemView);
            case_patient_pid = itemView.findViewById(R.id.case_patient_pid);
            case_patient_name = itemView.findViewById(R.id.case_patient_name);
            case_patient_birthdate = itemView.findViewById(R.id.case_patient_birthdate);
            case_patient_sex = itemView.findViewById(R.id.case_patient_sex);
            case_createTime_checkNo = itemView.findViewById(R.id.case_createTime_checkNo);
            case_check_department = itemView.findViewById(R.id.case_check_department);
        }
    }
}
