/*
 * Shows a patient's case history, one row per case with its check date, check project and
 * diagnosis. Each bind sets the row background from mClickPositon, the row's selected state from
 * the bean, the date from SettingManager's two-line format joined into one line, the project text
 * from the lead type and work mode, and the diagnosis or a "no diagnosis" placeholder.
 */
package com.beldenex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldenex.entity.PatientCaseBean;
import com.lib.common.adapter.BaseAdapter;
import com.main.R;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;
import java.util.Locale;

public class PatientCaseHistoryAdapter extends BaseAdapter<PatientCaseBean, PatientCaseHistoryAdapter.CaseManageViewHolder> {

    /**
     * Row drawn with the blue-stroked background; -1 matches no row. The setter does not notify,
     * so the highlight moves only when rows are rebound.
     */
    private int mClickPositon = -1;

    public void setmClickPositon(int mClickPositon) {
        this.mClickPositon = mClickPositon;
    }

    public PatientCaseHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onBindLayout() {
        return R.layout.patient_case_history_list_item;
    }

    @Override
    protected CaseManageViewHolder onCreateHolder(View view) {
        return new CaseManageViewHolder(view);
    }

    @Override
    protected void onBindData(CaseManageViewHolder holder, PatientCaseBean item, int position) {
        if (mClickPositon == position) {
            holder.linear.setBackgroundResource(R.drawable.app_bg_black_stroke_blue);
        } else {
            holder.linear.setBackgroundResource(R.drawable.app_list_item_selector);
        }
        // The selected state comes from the bean and does not depend on mClickPositon.
        holder.itemView.setSelected(item.isSelected());
        String date = SettingManager.getInstance().formatDateString(mContext, item.getCheckTime());
        // The formatted date must contain a line break; the two parts are then joined with a
        // space. Without a '\n', dateParts[1] throws.
        String[] dateParts = date.split("\n");
        holder.case_patient_date.setText(String.format(Locale.getDefault(), "%s %s", dateParts[0], dateParts[1]));
        StringBuilder text = new StringBuilder();
        // RR mode shows two spaces and the RR name, with no lead type. In any other mode the text
        // is the lead type name plus two spaces, then the mode name unless the mode is null or
        // WORK_MODE_NO. Example: a lead type named L with mode WORK_MODE_NO gives "L  ".
        if (EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR == item.getCheckCaseWorkMode()) {
            text.append("  ").append(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR.getName());
        } else {
            if (item.getCheckCaseLeadType() != null){
                text.append(item.getCheckCaseLeadType().getName()).append("  ");
            }
            if (item.getCheckCaseWorkMode() != null && item.getCheckCaseWorkMode() != EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_NO) {
                text.append(item.getCheckCaseWorkMode().getName());
            }
        }
        holder.case_patient_check_project.setText(text.toString());
        // A null or empty diagnosis shows the "no diagnostic" string resource instead.
        if (item.getDiagnoseContent() != null && !item.getDiagnoseContent().equals("")) {
            holder.case_patient_diagnose_content.setText(item.getDiagnoseContent());
        } else {
            holder.case_patient_diagnose_content.setText(this.mContext.getText(R.string.usercenter_text_case_manage_diagnostic_no));
        }
    }

    @Override
    public void refresh(List<PatientCaseBean> list) {
        super.refresh(list);
    }

    /**
     * Holds the date, project and diagnosis text views and the row layout whose background marks
     * mClickPositon.
     */
    static class CaseManageViewHolder extends RecyclerView.ViewHolder {
        // 日期，检查项目，诊断结果
        private TextView case_patient_date;
        private TextView case_patient_check_project;
        private TextView case_patient_diagnose_content;
        private LinearLayout linear;

        CaseManageViewHolder(@NonNull View itemView) {
            super(itemView);
            case_patient_date = itemView.findViewById(R.id.case_patient_date);
            case_patient_check_project = itemView.findViewById(R.id.case_patient_check_project);
            case_patient_diagnose_content = itemView.findViewById(R.id.case_patient_diagnose_content);
            linear = itemView.findViewById(R.id.linear);
        }
    }

}
