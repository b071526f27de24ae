/*
 * Binds a list of patient ECG cases into RecyclerView rows, choosing one of two row layouts by
 * Const.BIG_SCRREN and filling each row from the case and its archives bean. Most display choices
 * read SettingManager on every bind, so a changed setting shows up the next time a row is bound.
 * Multi-select state lives on each PatientCaseBean: tapping the check icon flips it and broadcasts
 * a change through ObserverManager, and getSelectedDatas later collects the flagged beans from the
 * adapter's list. A tap on the report icon of a diagnosed case goes to the registered
 * OnResultClickListener.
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
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientInfoManager;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.ObserverManager;
import com.main.R;
import com.main.utils.Const;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PatientCaseManageAdapter extends BaseAdapter<PatientCaseBean, PatientCaseManageAdapter.CaseManageViewHolder> {
    private boolean isNetMode;
    private OnDownLoadResultListener onDownLoadResultListener;
    private OnResultClickListener onResultClickListener;
    /**
     * Selected position; refresh resets it to -1, meaning nothing is selected.
     */
    private int mSeledtedPos = -1;
    /**
     * Scratch buffers for getLocationOnScreen shared by every row; each layout check fills them on
     * the UI thread just before comparing them.
     */
    private int[] mLocation_bedView=new int[2];
    private int[] mLocation_checkView=new int[2];

    /**
     * Reused output list of getSelectedDatas: each call clears and refills it, and refresh clears
     * it, so a caller must copy it to keep its contents.
     */
    private List<PatientCaseBean> mSelectedDatas = new ArrayList<>();

    public PatientCaseManageAdapter(Context context) {
        super(context);
        // Read once at construction; onBindData asks SettingManager again on every bind rather
        // than reading this field.
        isNetMode = SettingManager.getInstance().isNetDiagnosisMode();
    }


    @Override
    protected int onBindLayout() {
        // Large-screen builds use their own row layout, and the date formatting in onBindData
        // branches on the same flag.
        if (Const.BIG_SCRREN) {
            return R.layout.patient_case_manage_10_list_item;
        }
        return R.layout.patient_case_manage_list_item;
    }

    @Override
    protected CaseManageViewHolder onCreateHolder(View itemView) {
        return new CaseManageViewHolder(itemView);
    }

    @Override
    protected void onBindData(final CaseManageViewHolder holder, final PatientCaseBean patientCaseBean, final int position) {

        // The icon and row selected state come from the bean, not the holder, because holders are
        // recycled across positions.
        if (patientCaseBean.isSelected()) {
            holder.case_selected.setImageResource(R.drawable.app_icon_mult_choice_selected);
        } else {
            holder.case_selected.setImageResource(R.drawable.app_icon_mult_choice_default);
        }

        holder.itemView.setSelected(patientCaseBean.isSelected());

        // The raw age only decides whether anything is shown; the displayed text comes from
        // PatientInfoManager.getarchivesAge.
        if (!TextUtils.isEmpty(patientCaseBean.getArchivesBean().getAge())) {
            String age = String.format(Locale.getDefault(),"%s", PatientInfoManager.getInstance().getarchivesAge(patientCaseBean.getArchivesBean()));
            holder.case_patient_age.setText(age);
        } else {
            holder.case_patient_age.setText("");
        }

        holder.case_patient_urgent.setVisibility(patientCaseBean.isUrgent() ? View.VISIBLE : View.GONE);
        // Appends the localized bed label to a non-empty bed number; an empty or null number
        // leaves the view blank.
        holder.case_patient_bed.setText(!TextUtils.isEmpty(patientCaseBean.getArchivesBean().getBedNo()) ? patientCaseBean.getArchivesBean().getBedNo()
                + mContext.getString(R.string.usercenter_text_patientinfo_bedno) : "");


        String date = SettingManager.getInstance().formatDateString(mContext, patientCaseBean.getCheckTime());
        // Relies on formatDateString returning text with at least one line break. strings[0] and
        // strings[1] are its first two parts, stacked on two lines on normal screens and joined by
        // a space on large screens.
        String[] strings = date.split("\n");
        if (!Const.BIG_SCRREN) {
            holder.case_patient_date.setText(String.format(Locale.getDefault(), "%s\n%s", strings[0], strings[1]));
        } else {
            holder.case_patient_date.setText(String.format(Locale.getDefault(), "%s %s", strings[0], strings[1]));
        }
        // 显示的是扩展的数据id
        holder.case_patient_id.setText(SettingManager.getInstance().getUniqueCodeTypeValueStr(patientCaseBean.getArchivesBean()));


        String patientName = patientCaseBean.getArchivesBean().getArchivesName();
        //判断名字是否需要格式化
        if (!LanguageSettingUtil.isChineseMode(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode().getValue().toString())) {
            patientName = PatientInfoManager.formatPatientName(patientCaseBean.getArchivesBean().getFirstName(), patientCaseBean.getArchivesBean().getMiddleName(), patientCaseBean.getArchivesBean().getLastName());
        }

        holder.case_patient_name.setText(patientName);
        List<EcgSettingConfigEnum.AdvancedProject> advanceList = patientCaseBean.getArchivesBean().getAdvancedProjectList();
        // Advanced projects take priority over the work-mode name. If neither applies, the text is
        // cleared.
        if (advanceList != null && advanceList.size() > 0) {
            holder.case_patient_check_project.setText(R.string.usercenter_advance_project);
        } else if (patientCaseBean.getCheckCaseWorkMode() != null && !TextUtils.isEmpty(patientCaseBean.getCheckCaseWorkMode().getName())) {
            holder.case_patient_check_project.setText(patientCaseBean.getCheckCaseWorkMode().getName());
        } else {
            holder.case_patient_check_project.setText("");
        }

        // The lead type is hidden for the RR work mode even when a lead type is set, and is blank
        // when there is no lead type.
        if (EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR != patientCaseBean.getCheckCaseWorkMode() && patientCaseBean.getCheckCaseLeadType() != null) {
            holder.case_patient_check_leadType.setText(patientCaseBean.getCheckCaseLeadType().getName());
        } else {
            holder.case_patient_check_leadType.setText("");
        }


        // Maps the diagnostic state to a label and a report icon, and only DIAGNOSTIC_YES gets the
        // has-report icon. NONE and ANALYSIS_YES share one label. A state with no case here leaves
        // both views as the holder's previous bind set them.
        if (patientCaseBean.getDiagnosticStateEnum() != null) {
            switch (patientCaseBean.getDiagnosticStateEnum()) {
                case NONE:
                case ANALYSIS_YES:
                    holder.case_patient_analysis_state.setText(R.string.usercenter_text_case_manage_diagnostic_no);
                    holder.case_patient_report_state.setImageResource(R.mipmap.app_icon_no_report);
                    break;
                case ANALYSIS_NO:
                    holder.case_patient_analysis_state.setText(R.string.usercenter_text_case_manage_analysis_no);
                    holder.case_patient_report_state.setImageResource(R.mipmap.app_icon_no_report);
                    break;
                case DIAGNOSTIC_YES:
                    holder.case_patient_analysis_state.setText(R.string.usercenter_text_case_manage_diagnostic_yes);
                    holder.case_patient_report_state.setImageResource(R.mipmap.app_icon_has_report);
                    break;
                case TRANSFERRED:
                    holder.case_patient_analysis_state.setText(R.string.usercenter_text_case_status_transferred);
                    holder.case_patient_report_state.setImageResource(R.mipmap.app_icon_no_report);
                    break;

                default:
                    break;
            }
        } else {
            holder.case_patient_analysis_state.setText("");
            holder.case_patient_report_state.setImageResource(R.mipmap.app_icon_no_report);
        }

        // The lock icon shows whenever the archive records an assignee.
        if (TextUtils.isEmpty(patientCaseBean.getArchivesBean().getAssignee())) {
            holder.case_patient_lock.setVisibility(View.GONE);
        } else {
            holder.case_patient_lock.setVisibility(View.VISIBLE);
        }

        // Picks the upload state to show: the network state in net-diagnosis mode, otherwise the
        // DICOM or FTP state. Demo mode then overrides that choice, so with net-diagnosis, demo
        // and DICOM modes all on, the DICOM state is shown.
        UploadStateEnum uploadEnum;
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            uploadEnum = patientCaseBean.getUploadStateEnum();
        } else {
            if (SettingManager.getInstance().isDicomMode()) {
                uploadEnum = patientCaseBean.getDicom_uploadstateEnum();
            } else {
                uploadEnum = patientCaseBean.getFtp_UploadStateEnum();
            }
        }
        if (SettingManager.getInstance().isDemoMode()) {
            if (SettingManager.getInstance().isDicomMode()) {
                uploadEnum = patientCaseBean.getDicom_uploadstateEnum();
            } else {
                uploadEnum = patientCaseBean.getFtp_UploadStateEnum();
            }
        }
        // A failed upload shows the same text as a case that was never uploaded.
        if (uploadEnum != null) {
            switch (uploadEnum) {
                case UPLOAD_NONE:
                    holder.case_patient_upload_state.setText(R.string.usercenter_text_case_manage_upload_none);
                    break;
                case UPLOAD_PENDING:
                    holder.case_patient_upload_state.setText(R.string.usercenter_text_case_manage_upload_pendding);
                    break;
                case UPLOAD_ING:
                    holder.case_patient_upload_state.setText(R.string.usercenter_text_case_manage_upload_ing);
                    break;
                case UPLOAD_STOPPED:
                    holder.case_patient_upload_state.setText(R.string.usercenter_text_case_manage_upload_stopped);
                    break;
                case UPLOAD_SUCCESS:
                    holder.case_patient_upload_state.setText(R.string.usercenter_text_case_manage_upload_success);
                    break;
                case UPLOAD_FAIL:
                    holder.case_patient_upload_state.setText(R.string.usercenter_text_case_manage_upload_none);
                    break;
                default:
                    break;
            }
        } else {
            holder.case_patient_upload_state.setText("");
        }
        // Sex code "1" selects the female portrait, "0" the male one, and any other value, null
        // included, the generic portrait.
        if ("1".equals(patientCaseBean.getArchivesBean().getSex())) {
            holder.case_patient_portrait.setImageResource(R.mipmap.app_icon_patientcase_portrait_woman);
        } else if ("0".equals( patientCaseBean.getArchivesBean().getSex())){
            holder.case_patient_portrait.setImageResource(R.mipmap.app_icon_patientcase_portrait_man);
        } else {
            holder.case_patient_portrait
                .setImageResource(R.drawable.app_icon_patientcase_portrait);
        }
        // The listener is replaced on each bind so the lambda captures this row's bean and
        // position. Taps on a case that is not diagnosed do nothing.
        holder.case_patient_report_state.setOnClickListener(v -> {
            if (patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
                if (onResultClickListener != null) {
                    onResultClickListener.onResultClick(position, patientCaseBean);
                }
            }
        });

        // Toggles the bean's own flag and updates the icon and row state in place without
        // notifying the adapter. Other screens learn of the change only through the observer
        // broadcast.
        holder.case_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patientCaseBean.isSelected()) {
                    patientCaseBean.setSelected(false);
                    holder.case_selected.setImageResource(R.drawable.app_icon_mult_choice_default);
                } else {
                    patientCaseBean.setSelected(true);
                    holder.case_selected.setImageResource(R.drawable.app_icon_mult_choice_selected);
                }
                holder.itemView.setSelected(patientCaseBean.isSelected());
                ObserverManager.getInstance().notify("notify_patient_case_item_select_change", null, "");
            }
        });
        // The tip icon marks a case whose remote report state is unread.
        if (patientCaseBean.isUnReadStateReportRemote()) {
            holder.case_patient_TipImageView.setVisibility(View.VISIBLE);
        } else {
            holder.case_patient_TipImageView.setVisibility(View.GONE);
        }
        // Posting defers measurement until the row has been laid out, so getLocationOnScreen
        // returns real positions. The nested post measures the bed view only after the
        // check-project view has been measured.
        holder.case_patient_check_project.post(new Runnable() {
            @Override
            public void run() {
                holder.case_patient_check_project.getLocationOnScreen(mLocation_checkView);
                holder.case_patient_bed.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.case_patient_bed.getLocationOnScreen(mLocation_bedView);
                        // Tests whether the bed text's right edge reaches the check-project view's
                        // left edge. Both outcomes apply the same limits: 10 ems over 2 lines on
                        // large screens, and 20 ems on 1 line otherwise.
                        if(mLocation_bedView[0]+holder.case_patient_bed.getWidth()>=mLocation_checkView[0]){
                            if (Const.BIG_SCRREN) {
                                holder.case_patient_bed.setMaxEms(10);
                                holder.case_patient_bed.setMaxLines(2);
                            } else {
                                holder.case_patient_bed.setMaxEms(20);
                                holder.case_patient_bed.setMaxLines(1);
                            }

                        }else {
                            if (Const.BIG_SCRREN) {
                                holder.case_patient_bed.setMaxEms(10);
                                holder.case_patient_bed.setMaxLines(2);
                            } else {
                                holder.case_patient_bed.setMaxEms(20);
                                holder.case_patient_bed.setMaxLines(1);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void refresh(List<PatientCaseBean> allDatas) {
        // Clears the cached selection and position before the base adapter takes the new data. The
        // beans' own selected flags are not reset here.
        mSelectedDatas.clear();
        mSeledtedPos = -1;
        super.refresh(allDatas);
    }

    public List<PatientCaseBean> getSelectedDatas() {
        // Rebuilds the result from each bean's flag in mList, so it picks up selections made with
        // the check icon even though that click never touches this list.
        mSelectedDatas.clear();
        for (PatientCaseBean bean : mList) {
            if (bean.isSelected()) {
                mSelectedDatas.add(bean);
            }
        }
        return mSelectedDatas;
    }

    public void setOnDownLoadResultListener(OnDownLoadResultListener onDownLoadResultListener) {
        this.onDownLoadResultListener = onDownLoadResultListener;
    }

    public void setOnResultClickListener(OnResultClickListener onResultClickListener) {
        this.onResultClickListener = onResultClickListener;
    }

    /**
     * Looks up each row view once per inflated item so that binding does not search the view tree
     * again.
     */
    static class CaseManageViewHolder extends RecyclerView.ViewHolder {
        private TextView case_patient_name;
        private TextView case_patient_id;
        private TextView case_patient_age;
        private TextView case_patient_bed;
        private TextView case_patient_date;
        private TextView case_patient_check_project;
        private TextView case_patient_upload_state;
        private TextView case_patient_analysis_state;
        private ImageView case_patient_portrait;
        private ImageView case_selected;
        private ImageView case_patient_report_state;
        private TextView case_patient_urgent;
        private ImageView case_patient_TipImageView;
        private ImageView case_patient_lock;
        private TextView case_patient_check_leadType;

        CaseManageViewHolder(@NonNull View itemView) {
            super(itemView);
            case_patient_name = (TextView) itemView.findViewById(R.id.case_patient_name);
            case_patient_id = (TextView) itemView.findViewById(R.id.case_patient_id);
            case_patient_age = (TextView) itemView.findViewById(R.id.case_patient_age);
            case_patient_bed = (TextView) itemView.findViewById(R.id.case_patient_bed);
            case_patient_date = (TextView) itemView.findViewById(R.id.case_patient_date);
            case_patient_check_project = (TextView) itemView.findViewById(R.id.case_patient_check_project);
            case_patient_upload_state = (TextView) itemView.findViewById(R.id.case_patient_upload_state);
            case_patient_analysis_state = (TextView) itemView.findViewById(R.id.case_patient_analysis_state);
            case_patient_portrait = (ImageView) itemView.findViewById(R.id.case_patient_portrait);
            case_selected = (ImageView) itemView.findViewById(R.id.case_selected);
            case_patient_report_state = (ImageView) itemView.findViewById(R.id.case_patient_report_state);
            case_patient_urgent = (TextView) itemView.findViewById(R.id.case_patient_urgent);
            case_patient_TipImageView = (ImageView) itemView.findViewById(R.id.case_patient_TipImageView);
            case_patient_lock = (ImageView) itemView.findViewById(R.id.case_patient_lock);
            case_patient_check_leadType = (TextView) itemView.findViewById(R.id.case_patient_check_leadType);
        }
    }

    /**
     * Interface holding startDownload; the adapter stores an instance through
     * setOnDownLoadResultListener.
     */
    public interface OnDownLoadResultListener {
        void startDownload(PatientCaseBean bean);
    }

    /**
     * Receives the row position captured at bind time and that row's case when the report icon of
     * a diagnosed case is tapped.
     */
    public interface OnResultClickListener {
        void onResultClick(int postion, PatientCaseBean bean);
    }
}
