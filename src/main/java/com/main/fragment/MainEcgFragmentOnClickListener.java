/*
 * Handles clicks on the main ECG page's sample button for a MainEcgFragment, reading and changing
 * the fragment's fields directly. The click does nothing unless MainEcgManager reports
 * isJumpPreview, and the patient must pass SettingManager's required-field check. The view tag
 * then picks the branch. Tag 0 checks the work mode against the patient's check mode and lead
 * type, then starts sampling. Any other tag stops or resumes a sample, or cancels a manual print.
 */
package com.main.fragment;

import android.view.View;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.PrintManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.manager.SettingManager;

class MainEcgFragmentOnClickListener implements View.OnClickListener {
    final MainEcgFragment fragment;

    MainEcgFragmentOnClickListener(MainEcgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // When checkIfQuickClick2 returns true, the click is dropped without any feedback.
        if (fragment.checkIfQuickClick2()) {
            return;
        }
        // 主页面主要的按钮点击
        if (MainEcgManager.getInstance().isJumpPreview()) {
            PatientInfoBean patientInfoBean = fragment.appTopbarFragment.getPatientInfoBean();
            String mustInputTip = SettingManager.getInstance()
                    .getMustInputMessage(fragment.getContext(), patientInfoBean);
            // A missing patient or any non-null tip blocks both start and stop. The dialog shows
            // that tip, and its confirm button opens the patient-info page.
            if (patientInfoBean == null || mustInputTip != null) {
                fragment.idNullDialog =
                        DialogSystemUtil.alertCustomView(fragment.getActivity(), mustInputTip,
                                R.string.usercenter_text_patientinfo_cancel, R.string.app_ok, view -> fragment.appTopbarFragment.toPatientInfo());
                return;
            }
            // The button's tag must be an Integer for this cast.
            int type = (int) v.getTag();
            // 标签为0时开始采集
            if (type == 0) {
                LeadWorkModeType workModeType = MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType();
                LeadWorkModeType drugWorkModeType = LeadWorkModeType.WORK_MODE_DRUG_TEST;
                boolean isManualMode = workModeType == LeadWorkModeType.WORK_MODE_MANUAL;
                boolean isThermal = SettingManager.getInstance().isThermalPrintMode();
                KLog.d("xu-ye drugTestType",
                        patientInfoBean.getCheckWorkMode() == null,
                        patientInfoBean.getCheckLeadType() == null ? "null": patientInfoBean.getCheckLeadType());
                // A set check mode must agree with the current mode on being the drug-test mode.
                // Current drug test with patient mode manual, or current manual with patient drug
                // test, both toast and stop. Two non-drug modes pass.
                if (patientInfoBean.getCheckWorkMode() != null) {
                    KLog.d("xu-ye drugTestType",
                            workModeType,
                            drugWorkModeType,
                            patientInfoBean.getCheckWorkMode()
                            );
                    if (workModeType == drugWorkModeType && patientInfoBean.getCheckWorkMode() != drugWorkModeType) {
                        ToastUtil.showToast(fragment.getContext(), R.string.main_tip_sample_no_support);
                        return;
                    }

                    if (workModeType != drugWorkModeType && patientInfoBean.getCheckWorkMode() == drugWorkModeType) {
                        ToastUtil.showToast(fragment.getContext(), R.string.main_tip_sample_no_support);
                        return;
                    }
                } else if (patientInfoBean.getCheckLeadType() != null) {
                    if (workModeType == drugWorkModeType) {
                        ToastUtil.showToast(fragment.getContext(), R.string.main_tip_sample_no_support);
                        return;
                    }
                }
                // Manual mode needs thermal printing. This check runs after the patient checks, so
                // their toast wins when both fail.
                if (isManualMode && !isThermal) {
                    // 机器不支持热敏打印的时候
                    ToastUtil.showToast(fragment.getContext(), R.string.print_device_not_support);
                    return;
                }
                if(workModeType == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12){
                    fragment.show12LeadSelectedDialog();
                }else {
                    fragment.startSampleTask();
                }
            } else {
                // Reads the selected work-mode option. If it is the drug-test ordinal, stopping
                // needs confirmation and nothing below runs.
                if(fragment.mainDataBean.getWorkModeList().get(fragment.mainDataBean.getWorkModeIndex()).getEnumType() ==
                        LeadWorkModeType.WORK_MODE_DRUG_TEST.ordinal()){
                    DialogSystemUtil.alertTip(fragment.getActivity(),
                            R.string.app_tip_dialog,
                            R.string.dialog_drug_stop_content,
                            R.string.usercenter_text_patientinfo_cancel,
                            null,
                            R.string.usercenter_text_case_manage_dialog_ok,
                            view -> fragment.stopSampleTask(true));
                    return;
                }
                // While an extended 12-lead sample is paused, the button text equals the continue
                // string. A click then resumes sampling with the chosen lead option.
                if(fragment.isLead12SampleIng){
                    if(fragment.sampleTextView.getText().toString().equals(fragment.getString(R.string.continue_str))){
                        fragment.sampleTipTextView.setVisibility(View.VISIBLE);
                        DetectManager.getInstance().continueSampleEcgData(fragment.leadExtendEnum);
                        return;
                    }
                }
                boolean isSample = DetectManager.getInstance().isSampleTaskDoWithIng();
                // Outside periodic and trigger modes, a click during a running task cannot stop
                // it. It cancels a manual print if one is printing, and otherwise only shows a
                // busy toast.
                if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() != LeadWorkModeType.WORK_MODE_SAMPLE_PERIODIC
                        && MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() != LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER
                        && isSample) {
                    if (PrintManager.getInstance().isPrintIng()) {
                        // 打印中则取消手动打印
                        fragment.showLoadingDialog(R.string.main_text_print_cancel_ing, null);
                        KLog.d("热敏打印", "1111");
                        PrintManager.getInstance()
                                .printManualCancel(MainEcgManager.getInstance().getConfigBeanTemp(), null, null);
                    } else {
                        ToastUtil.showToast(fragment.getContext(), R.string.main_text_sample_dowith_task_ing);
                    }

                } else {
                    KLog.d("热敏打印", "2222");
                    // The extended 12-lead mode also restores the default settings UI after
                    // stopping.
                    fragment.stopSampleTask(true);
                    if(MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12){
                        fragment.resetSettingDefaultValueUI();
                    }
                }
            }

        }
    }
}
