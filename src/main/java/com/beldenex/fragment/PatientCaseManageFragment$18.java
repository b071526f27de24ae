package com.beldenex.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.beldenex.entity.PatientCaseBean;
import com.common.manager.EmailManager;
import com.dallatec.entity.dictionary.EcgDataExportEnum;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.BaseApplication;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.utils.UsbOtgMananger;
import com.main.utils.Utils;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.manager.SettingManager;

import java.util.List;

/**
 * Opens the export menu and runs an export by email or to USB storage for the selected cases.
 */
class PatientCaseManageFragment$18 implements View.OnClickListener {
    final PatientCaseManageFragment   fragment;

    PatientCaseManageFragment$18(PatientCaseManageFragment patientcasemanagefragment) {
        fragment = patientcasemanagefragment;
    }

    // android.view.View.OnClickListener
    public void onClick(View v) {
        fragment.existDrugTest();
        if (fragment.getActivity() != null) {
            Utils.showPopMenu(fragment.getActivity(), v, Gravity.BOTTOM, fragment.mExportPopList, -1,new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
                    PopUtil.getInstance().dismissPopWindow();
                    List<PatientCaseBean> patientCaseBeanList = fragment.mPatientCaseManageAdapter.getSelectedDatas();
                    SystemSettingBean ss = SettingManager.getInstance()
                            .getConfigBeanTemp().getSystemSettingBean();
                    // Nothing is exported when the ECG data check reports a problem or no system
                    // settings are loaded.
                    if(fragment.checkEcgDataExist(patientCaseBeanList) || ss == null){
                        return;
                    }
                    if (patientCaseBeanList.size() > 0) {
                        //邮箱
                        fragment.isEmailExportFile = false;
                        fragment.isCancelEmailExportFile = false;
                        // The menu item's enum type is used as an ordinal into EcgDataExportEnum,
                        // so the two orders must match.
                        final EcgDataExportEnum edee = EcgDataExportEnum.values()[fragment.mExportPopList.get(pos).getEnumType()];
                        if (edee.equals(EcgDataExportEnum.EMAIL)) {
                            final int result = EmailManager.getInstance().checkAboutEmailConfig(ss);
                            // A nonzero result is passed straight to the toast, so it must be a
                            // valid string resource id.
                            if (result != 0) {
                                ToastUtil.showToast(fragment.getContext(), result);
                                return;
                            }
                            // Email export is limited to at most 5 cases.
                            if (patientCaseBeanList.size() > 5) {
                                ToastUtil.showToast(fragment.getContext(), fragment.getString(R.string.setting_text_file_count_overrun_tip));
                                return;
                            }
                            String tip = fragment.getString(R.string.setting_text_confrm_send_email_tip) + "\n" + ss.getReceiveEmail();
                            DialogSystemUtil.alertTip(fragment.getActivity(), R.string.app_tip, tip, R.string.usercenter_text_patientinfo_cancel, (alertDialog) -> {

                            }, R.string.app_ok, (alertDialog) -> {
                                // The export starts only after the user confirms the receiving
                                // address.
                                fragment.exportFileMakeDataIng = true;
                                fragment.showLoadingDialog(R.string.setting_text_email_sending_tip, new View.OnClickListener() {
                                    public void onClick(View v) {
                                        fragment.exportFileMakeDataIng = false;
                                        // Cancelling marks the email export as cancelled and stops
                                        // PDF export, then closes the dialog.
                                        fragment.isCancelEmailExportFile = true;
                                        EcgDataManager.getInstance().setExportPdfIng(false);
                                        fragment.hideLoadingDialog();
                                    }
                                });
                                fragment.isEmailExportFile = true;
                                fragment.exportFile(edee, patientCaseBeanList);
                            });
                        } else {
                            // USB export needs attached storage; without it the user is told and
                            // nothing starts.
                            if (!UsbOtgMananger.getInstance().checkIfStorageAttach()) {
                                ToastUtil.showToast(BaseApplication.getInstance(),
                                        fragment.getString(R.string.export_text_usb_storage_not_found));
                                return;
                            }
                            fragment.exportFileMakeDataIng = true;
                            fragment.showLoadingDialog(R.string.main_text_export_ing, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fragment.exportFileMakeDataIng = false;
                                    // Cancelling a USB export also cancels the file transfer, not
                                    // only the PDF generation.
                                    EcgDataManager.getInstance().cancelExportFileByUsb();
                                    EcgDataManager.getInstance().setExportPdfIng(false);
                                    fragment.hideLoadingDialog();
                                }
                            });
                            fragment.exportFile(edee, patientCaseBeanList);
                        }
                    } else {
                        ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_export_empty);
                    }

                }
            },() ->{

            });
        }
    }
}
