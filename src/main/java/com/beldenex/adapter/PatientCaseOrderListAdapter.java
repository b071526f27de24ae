/*
 * Binds appointment (order) cases into RecyclerView rows showing name, portrait, age, bed, check
 * project, patient ID and check number. Binding copies the archive's lead type and work mode onto
 * the case, so later reads of the case see the archive's values. Selection is tracked both on each
 * bean and in mSelectedList: a tap on a row's selector toggles the bean, updates the list, reports
 * its size to OnSelectChangeListener and broadcasts through ObserverManager. refresh and
 * selectAllChange reset or fill that list, and DICOM mode hides the selector and upload icons.
 */
package com.beldenex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.ObserverManager;
import com.main.R;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientCaseOrderListAdapter extends BaseAdapter<PatientCaseBean, PatientCaseOrderListAdapter.OrderListViewHolder> {

    /**
     * Live selection list returned by getSelectedList. Row taps change it, and refresh and
     * selectAllChange clear it.
     */
    private List<PatientCaseBean> mSelectedList = new ArrayList<>();

    private OnSelectChangeListener onSelectChangeListener;

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener;
    }

    public PatientCaseOrderListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onBindLayout() {
        return R.layout.appointment_manage_fragment_listitem;
    }

    @Override
    protected OrderListViewHolder onCreateHolder(View itemView) {
        return new OrderListViewHolder(itemView);
    }

    @Override
    protected void onBindData(final OrderListViewHolder holder, final PatientCaseBean appointmentBean, int position) {
        PatientInfoBean bean = appointmentBean.getArchivesBean();
        // Chinese mode uses the single archives name. Other modes use the formatted first, middle
        // and last parts, falling back to the archives name when their concatenation is empty.
        if (LanguageSettingUtil.isChineseMode(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode().getValue().toString())) {
            holder.appointment_patient_name.setText(bean.getArchivesName());
        } else {
            if (TextUtils.isEmpty(bean.getLastName() + bean.getMiddleName() + bean.getFirstName())) {
                holder.appointment_patient_name.setText(bean.getArchivesName());
            } else {
                holder.appointment_patient_name.setText(PatientInfoManager.formatPatientName(bean.getFirstName(), bean.getMiddleName(), bean.getLastName()));

            }
        }
        // "1" gives the female portrait; "0", any other code and an empty or null sex all give the
        // male portrait.
        if(!TextUtils.isEmpty(bean.getSex())){
            if ("0".equals(bean.getSex())) {
                holder.appointment_portrait.setImageResource(R.mipmap.app_icon_patientcase_portrait_man);
            } else if ("1".equals(bean.getSex())) {
                holder.appointment_portrait.setImageResource(R.mipmap.app_icon_patientcase_portrait_woman);
            } else {
                holder.appointment_portrait.setImageResource(R.mipmap.app_icon_patientcase_portrait_man);
            }
        }else {
            holder.appointment_portrait.setImageResource(R.mipmap.app_icon_patientcase_portrait_man);
        }
        // The age text is the number followed by the unit name, and is blank unless both are
        // present.
        if (bean.getAgeUnit() != null && !TextUtils.isEmpty(bean.getAge())) {
            holder.appointment_patient_age.setText(bean.getAge() + bean.getAgeUnit().getName());
        } else {
            holder.appointment_patient_age.setText("");
        }
        holder.appointment_patient_bed.setText(!TextUtils.isEmpty(bean.getBedNo()) ? bean.getBedNo() : "");

        // Writes into the bound case bean, not only the view, so the check-project text below uses
        // the archive's values whenever they are set.
        if (bean.getCheckLeadType() != null) {
            appointmentBean.setCheckCaseLeadType(bean.getCheckLeadType());
        }
        if (bean.getCheckWorkMode() != null) {
            appointmentBean.setCheckCaseWorkMode(bean.getCheckWorkMode());
        }

        StringBuilder builder = new StringBuilder();
        // RR and drug-test modes show the work mode name, and any other mode shows the lead type
        // name if one exists. Advanced projects add their label on a second line: RR with one
        // advanced project yields the RR name, a newline, then the advanced-project label.
        if (appointmentBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR
                || appointmentBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            builder.append(appointmentBean.getCheckCaseWorkMode().getName());
        } else {
            if (appointmentBean.getCheckCaseLeadType() != null)
                builder.append(appointmentBean.getCheckCaseLeadType().getName());
        }

        //判断当前病例是否存在高级测量项目以此决定显示
        List<EcgSettingConfigEnum.AdvancedProject> list = appointmentBean.getArchivesBean().getAdvancedProjectList();
        if (list != null && list.size() > 0) {
            builder.append("\n");
            builder.append(BaseApplication.getInstance().getString(R.string.usercenter_advance_project));
        }
        holder.appointment_patient_check_project.setText(builder);
        // An empty patient number still yields the bare "ID:" prefix. The check number line works
        // the same way with its localized label.
        String id = String.format(Locale.getDefault(), "ID:%s", TextUtils.isEmpty(bean.getPatientNumber()) ? "" : bean.getPatientNumber());
        holder.appointment_id.setText(id);
        String checkNo = String.format(Locale.getDefault(), "%s:%s", mContext.getString(R.string.usercenter_text_order_checkno),
                TextUtils.isEmpty(appointmentBean.getArchivesBean().getCheckNo()) ? "" : appointmentBean.getArchivesBean().getCheckNo());
        holder.appointment_checkNo.setText(checkNo);

        // The row highlight comes from the bean because holders are recycled.
        holder.itemView.setSelected(appointmentBean.isSelected());
        holder.appointment_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the row view's selected state. It is written to
                // the selector, the row and the bean, and the bean is added to mSelectedList when
                // selected and removed when deselected.
                boolean selected = !holder.itemView.isSelected();
                v.setSelected(selected);
                holder.itemView.setSelected(selected);
                appointmentBean.setSelected(selected);
                if (appointmentBean.isSelected()) {
                    mSelectedList.add(appointmentBean);
                } else {
                    if (!appointmentBean.isSelected()) {
                        if (mSelectedList.contains(appointmentBean)) {
                            mSelectedList.remove(appointmentBean);
                        }
                    }
                }
                // The listener receives the number of entries in mSelectedList after the change.
                if (onSelectChangeListener != null) {
                    onSelectChangeListener.onSelectChange(mSelectedList.size());
                }
                ObserverManager.getInstance().notify("notify_patient_order_item_select_change", null, null);
            }
        });
        if (appointmentBean.isUrgent()) {
            holder.appointment_busy.setVisibility(View.VISIBLE);
        } else {
            holder.appointment_busy.setVisibility(View.GONE);
        }
        // The upload icon shows until the network upload state is UPLOAD_SUCCESS. DICOM mode then
        // hides it, and the selector, regardless of that state.
        if (appointmentBean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS) {
            holder.appointment_upload.setVisibility(View.GONE);
        } else {
            holder.appointment_upload.setVisibility(View.VISIBLE);
        }
        if (SettingManager.getInstance().isDicomMode()) {
            holder.appointment_upload.setVisibility(View.GONE);
            holder.appointment_selector.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the internal list itself, so later taps, refresh or selectAllChange change what the
     * caller holds.
     */
    public List<PatientCaseBean> getSelectedList() {
        return mSelectedList;
    }

    /**
     * Only rebuilds mSelectedList, either with every bean in mList or empty. It does not change
     * bean flags or row views, and it calls no listener.
     */
    public void selectAllChange(boolean selectAll) {
        mSelectedList.clear();
        if (selectAll) {
            for (PatientCaseBean bean : mList) {
                mSelectedList.add(bean);
            }
        }
    }

    @Override
    public void refresh(List<PatientCaseBean> allDatas) {
        // Drops the previous selection, then logs the first case's name, work mode and lead type
        // before passing the data to the base adapter. This requires the first case to have an
        // archives bean.
        mSelectedList.clear();
        if (allDatas != null && allDatas.size() > 0) {
            PatientCaseBean bean = allDatas.get(0);

            PatientInfoBean archivesBean = bean.getArchivesBean();
            KLog.i("MyTag", archivesBean.getArchivesName(), archivesBean.getCheckWorkMode(), bean.getCheckCaseLeadType());
        }
        super.refresh(allDatas);
    }

    /**
     * Reads the integer fields y, m and d from a JSON string and returns the largest non-zero unit
     * with its year, month or day suffix: {"y":0,"m":3,"d":10} gives 3 with the month suffix.
     * All-zero values, text that is not JSON or a missing field return the input unchanged.
     */
    private String parseAge(String age) {
        try {
            JSONObject jsonObject = new JSONObject(age);
            int y = jsonObject.getInt("y");
            int m = jsonObject.getInt("m");
            int d = jsonObject.getInt("d");
            if(y>0){
                return y+"岁";
            }else if(m>0){
                return m+"月";
            }else if(d>0){
                return d+"天";
            }else{
                return age;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return age;

    }


    /**
     * Caches the row's views once per inflated item.
     */
    static class OrderListViewHolder extends RecyclerView.ViewHolder {
        private TextView appointment_patient_name;
        private TextView appointment_patient_age;
        private TextView appointment_patient_bed;
        private TextView appointment_patient_check_project;
        private TextView appointment_id;
        private TextView appointment_checkNo;
        private ImageView appointment_portrait;
        private ImageView appointment_selector;
        private ImageView appointment_busy;
        private ImageView appointment_upload;

        OrderListViewHolder(@NonNull View itemView) {
            super(itemView);
            appointment_patient_name = (TextView) itemView.findViewById(R.id.appointment_patient_name);
            appointment_patient_age = (TextView) itemView.findViewById(R.id.appointment_patient_age);
            appointment_patient_bed = (TextView) itemView.findViewById(R.id.appointment_patient_bed);
            appointment_patient_check_project = (TextView) itemView.findViewById(R.id.appointment_patient_check_project);
            appointment_id = (TextView) itemView.findViewById(R.id.appointment_id);
            appointment_checkNo = (TextView) itemView.findViewById(R.id.appointment_checkNo);
            appointment_portrait = (ImageView) itemView.findViewById(R.id.appointment_portrait);
            appointment_selector = (ImageView) itemView.findViewById(R.id.appointment_selector);
            appointment_busy = (ImageView) itemView.findViewById(R.id.appointment_busy);
            appointment_upload = (ImageView) itemView.findViewById(R.id.appointment_upload);
        }
    }

    /**
     * Receives the selection count after each selector tap.
     */
    public interface OnSelectChangeListener {
        void onSelectChange(int size);
    }
}
