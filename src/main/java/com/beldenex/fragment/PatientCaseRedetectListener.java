/*
 * Handles the redetect button on the case management screen, using only the first selected case.
 * The handler resets that case's patient archive and writes it as the config archive. It then
 * broadcasts the archive update and sets the redetect flag in PatientInfoManager. After that it
 * either finishes the activity at once or asks through ReSampleFunctionDialog whether the next
 * recording makes a new case or replaces this one. The choice is passed on through the static
 * PatientCaseManager.toReplaceCaseBen: null for a new case, the selected bean for a replacement.
 */
package com.beldenex.fragment;

import android.view.View;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.widget.ReSampleFunctionDialog;
import com.lib.common.BaseApplication;
import com.lib.common.util.Setting;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.utils.Utils;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.manager.SettingManager;

class PatientCaseRedetectListener implements View.OnClickListener {
    final PatientCaseManageFragment fragment;

    PatientCaseRedetectListener(PatientCaseManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // With nothing selected it shows a tip and changes no state. With several selected, only
        // the bean at index 0 is used.
        if (fragment.mPatientCaseManageAdapter.getSelectedDatas().size() == 0) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_redetect_empty);
            return;
        }
        final PatientCaseBean bean = fragment.mPatientCaseManageAdapter.getSelectedDatas().get(0);

        // Any exception while building or writing the log line is swallowed, for example a null
        // archive, so logging can never block the redetect.
        try {
            Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("用户有意重采集  患者id是:%s", bean.getArchivesBean().getPatientNumber()));
        } catch (Exception e) {
        }

        // Drug test cases are turned away here, before the archive, the broadcast or the redetect
        // flag are touched.
        if (bean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.not_support_text);
            return;
        }
        // The upload id is emptied and the id set to -1 before the archive is written and
        // broadcast. Listeners of notify_main_archives_update therefore receive the reset values.
        PatientInfoBean patientInfoBean = bean.getArchivesBean();
        patientInfoBean.setUploadId("");
        patientInfoBean.setId(-1);
        PatientInfoManager.writeConfigArchives(fragment.getContext(), patientInfoBean);
        ObserverManager.getInstance().notify("notify_main_archives_update", this, patientInfoBean);

        // The flag is set before the branch below, so it is already set on both the direct-finish
        // path and the dialog path.
        PatientInfoManager.getInstance().setReDetect(true);

        // No choice is offered if the case is diagnosed or transferred, if the device is in
        // neither local diagnosis mode nor CARDIOT, or if the mode is HRV. Example: an undiagnosed
        // case in local diagnosis mode with a non-HRV mode falls through to the dialog.
        if (bean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES
                || (!SettingManager.getInstance().isLocalDiagnosisMode() && !Setting.CARDIOT)
                || bean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST
                || bean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV
                || bean.getDiagnosticStateEnum() == DiagnosticStateEnum.TRANSFERRED) {
            // Clearing the replace target makes the next acquisition create a new case. If the
            // activity is already gone, nothing is cleared and the method just returns.
            if (fragment.getActivity() != null) {
                PatientCaseManager.toReplaceCaseBen = null;
                fragment.getActivity().finish();//返回主页，开始采集
            }
            return;
        }
        // The dialog is built only once per fragment. Its listener is set again on every click,
        // so that it logs and replaces the case of this click.
        if (fragment.reSampleFunctionDialog == null) {
            fragment.reSampleFunctionDialog = new ReSampleFunctionDialog(fragment.getActivity());
        }
        fragment.reSampleFunctionDialog.setOnFunctionListener(new ReSampleFunctionDialog.OnFunctionListener() {
            @Override
            public void onFunction(ReSampleFunctionDialog.FunctionType ft) {
                // NEW clears the replace target and REPLACE stores the bean captured from this
                // click. Any other type leaves the static field as it was but still finishes the
                // activity.
                if (ft == ReSampleFunctionDialog.FunctionType.NEW) {
                    //新建
                    try {
                        Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("用户有意重采集新建病例  患者id是:%s", bean.getArchivesBean().getPatientNumber()));
                    } catch (Exception e) {
                    }
                    PatientCaseManager.toReplaceCaseBen = null;
                } else if (ft == ReSampleFunctionDialog.FunctionType.REPLACE) {
                    //覆盖
                    try {
                        Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("用户有意重采集新建覆盖 患者id是:%s", bean.getArchivesBean().getPatientNumber()));
                    } catch (Exception e) {
                    }
                    PatientCaseManager.toReplaceCaseBen = bean;
                }
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();//返回主页，开始采集
                }
            }
        });
        // Showing only when not already visible keeps repeated clicks from stacking show calls on
        // the shared dialog.
        if (!fragment.reSampleFunctionDialog.isShowing()) {
            fragment.reSampleFunctionDialog.show();
        }
    }
}
