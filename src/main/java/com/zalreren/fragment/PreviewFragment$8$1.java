package com.zalreren.fragment;

import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.ToastUtils;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.main.utils.Utils;
import com.main.utils.ftp.FtpManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.zalreren.manager.PreviewManager;
import com.zalreren.manager.PrintPreviewManager;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;

/**
 * Background save task: stores the record, then, depending on settings, uploads it for remote
 * diagnosis or to FTP, or just ends the loading dialog.
 */
class PreviewFragment$8$1 implements Runnable {
    final PreviewFragment$8 this$1;
    
    PreviewFragment$8$1(final PreviewFragment$8 outer) {
        this.this$1 = outer;
    }
    
    @RequiresApi(api = 26)
    @Override
    public void run() {
        final boolean frankMode = this.this$1.this$0.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_FRANK;
        boolean b = false;
        // A fresh preview with no database row only writes the result file; its name is the data
        // file name without folder or extension plus "_result", e.g. "/a/b/123.dat" gives
        // "123_result".
        if (this.this$1.this$0.previewPageEnum == PreviewPageEnum.PAGE_PREVIEW && this.this$1.this$0.previewDataDbId == 0) {
            if (this.this$1.this$0.macureResultBean != null) {
                final String dataDatPath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", this.this$1.this$0.previewEcgDataFilePath.substring(this.this$1.this$0.previewEcgDataFilePath.lastIndexOf("/") + 1, this.this$1.this$0.previewEcgDataFilePath.lastIndexOf("."))));
                EcgDataManager.writeConfigMacureResultBean(this.this$1.this$0.macureResultBean, dataDatPath);
                this.this$1.this$0.patientCaseBean.setEcgDataResultPath(dataDatPath);
                ObserverManager.getInstance().notifyAsync("notify_patient_case_modify_diagnosis", null, dataDatPath);
                b = true;
            }
        }
        else {
            final EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean(this.this$1.this$0.getCurrentNeedOperateData(), PreviewManager.getInstance().getGainArray(), PreviewManager.getInstance().getConfigBean());
            int previewDataDbId = this.this$1.this$0.previewDataDbId;
            // For a frozen page outside network diagnosis mode, the record id passed to the save
            // encodes the outcome: -1 when no signature or AI result exists, -2 for a new record,
            // else the existing id.
            if (this.this$1.this$0.previewPageEnum == PreviewPageEnum.PAGE_FREEZE && ((!this.this$1.this$0.isDiagnosis || !SettingManager.getInstance().isNetDiagnosisMode()) && !SettingManager.getInstance().isNetDiagnosisMode())) {
                if (this.this$1.this$0.macureResultBean == null || this.this$1.this$0.macureResultBean.getAiResultBean() == null) {
                    this.this$1.this$0.toAnalysis(false, false);
                    // The analysis runs elsewhere; this thread polls every 200 ms and gives up
                    // after 11 tries, about 2.2 s, so the result may still be null.
                    int n = 0;
                    // wait a short while for the analysis result
                    try {
                        while (this.this$1.this$0.macureResultBean == null) {
                            if (n <= 10) {
                                Thread.sleep(200L);
                                ++n;
                            }
                            else {
                                break;
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (this.this$1.this$0.macureResultBean == null || this.this$1.this$0.macureResultBean.getAiResultBean() == null || this.this$1.this$0.macureResultBean.getAiResultBean().getSignPicture() == null) {
                    previewDataDbId = -1;
                }
                else {
                    if (previewDataDbId <= 0 || !this.this$1.this$0.isDiagnosis) {
                        previewDataDbId = -2;
                    }
                    else {
                        previewDataDbId = this.this$1.this$0.previewDataDbId;
                    }
                }
            }
            b = PreviewManager.getInstance().saveEcgDataRecord(this.this$1.this$0.getContext(), this.this$1.this$0.patientInfoBean, this.this$1.this$0.macureResultBean, previewDataDbId, ecgDataInfoBean, frankMode, this.this$1.this$0.previewPageEnum == PreviewPageEnum.PAGE_FREEZE);
        }
        // The save result is reported on the UI thread; if the activity is gone nothing is shown.
        if (this.this$1.this$0.getActivity() != null) {
            this.this$1.this$0.getActivity().runOnUiThread(new PreviewFragment$8$1$1(this, b));
        }
        final CommunSettingBean communSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        final boolean b2 = !TextUtils.isEmpty(communSettingBean.getFtpServerIP());
        final SystemSettingConfigEnum.LocalUpLoadMode localUpLoadMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLocalUpLoadMode();
        final boolean netDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode();
        final EcgSettingBean ecgSettingBean = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean();
        // Auto-upload happens only in network mode, outside demo mode, when not diagnosing, and
        // not for a preview whose id is -1.
        if (netDiagnosisMode && (this.this$1.this$0.previewPageEnum != PreviewPageEnum.PAGE_PREVIEW || this.this$1.this$0.previewDataDbId != -1) && !this.this$1.this$0.isDiagnosis && ecgSettingBean.isAutoUpload() && !SettingManager.getInstance().isDemoMode()) {
            try {
                // Short pause, presumably to let the save land before the row is read back.
                Thread.sleep(200L);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            PatientCaseBean item;
            // A negative id means the row was just inserted, so the newest row is taken.
            if (this.this$1.this$0.previewDataDbId < 0) {
                item = PatientCaseDaoLocal.getCurrentLastItem();
            }
            else {
                item = PatientCaseDaoLocal.getItem(String.valueOf(this.this$1.this$0.previewDataDbId));
            }
            // Rows already uploaded are skipped unless the page is frozen.
            if (item != null && (TextUtils.isEmpty(item.getUploadId()) || "-1".equals(item.getUploadId()) || this.this$1.this$0.previewPageEnum == PreviewPageEnum.PAGE_FREEZE)) {
                item.setArchivesBean(this.this$1.this$0.patientInfoBean);
                this.this$1.this$0.freezePatientCaseBean = item;
                if (this.this$1.this$0.previewPageEnum == PreviewPageEnum.PAGE_FREEZE && !this.this$1.this$0.isDiagnosis) {
                    item.getArchivesBean().setUploadId("-1");
                    final String mustInputMessage = SettingManager.getInstance().getMustInputMessage(this.this$1.this$0.getContext(), this.this$1.this$0.patientInfoBean);
                    final String string = this.this$1.this$0.getString(R.string.main_text_upload_fail);
                    String s;
                    // Missing required fields stop the upload; the message lists them after "!".
                    if (mustInputMessage != null) {
                        s = string + "!" + mustInputMessage;
                    }
                    else {
                        s = string;
                    }
                    if (mustInputMessage != null) {
                        this.this$1.this$0.weakHandler.post(new PreviewFragment$8$1$2(this, s));
                    }
                    else {
                        RemoteDiagnosisManager.getInstance().uploadDataSimple(this.this$1.this$0.getContext(), item, true, null);
                    }
                }
            }
        }
        // The diagnosing flag is cleared before the upload branches so the next save starts fresh.
        this.this$1.this$0.isDiagnosis = false;
        if (netDiagnosisMode && this.this$1.this$0.canEditable) {
            PatientCaseBean freezePatientCaseBean;
            if (this.this$1.this$0.patientCaseBean != null) {
                freezePatientCaseBean = this.this$1.this$0.patientCaseBean;
            }
            else {
                freezePatientCaseBean = this.this$1.this$0.freezePatientCaseBean;
            }
            this.this$1.this$0.deleteTempFile();
            final EcgSettingBean ecgSettingBean2 = PreviewManager.getInstance().getConfigBean().getEcgSettingBean();
            ConfigBean configBean2;
            final ConfigBean configBean = configBean2 = PreviewManager.getInstance().getConfigBean();
            // Falls back to the main manager's config when the preview has none; ecgSettingBean2
            // above is read before this check.
            if (configBean == null) {
                configBean2 = MainEcgManager.getInstance().getConfigBeanTemp();
            }
            PrintPreviewManager.getInstance().initConfigBean(configBean2);
            PrintPreviewManager.getInstance().setConfigBean(PrintPreviewManager.updateConfigBean(PrintPreviewManager.getInstance().getConfigBean(), this.this$1.this$0.leadType, this.this$1.this$0.leadWorkModeType, this.this$1.this$0.leadShowStyleType, this.this$1.this$0.drugTestPoints, this.this$1.this$0.leadRhythm1, this.this$1.this$0.leadRhythm2, this.this$1.this$0.leadRhythm3, ecgSettingBean2.getLeadSpeedType(), ecgSettingBean2.getLeadGainType(), this.this$1.this$0.leadFilterTypeEmg, this.this$1.this$0.leadFilterTypeLowpass, this.this$1.this$0.leadFilterTypeAds, this.this$1.this$0.leadFilterTypeAcOpenState, this.this$1.this$0.leadFilterTypeAc));
            PatientCaseBean patientCaseBean = freezePatientCaseBean;
            // Without a stored case a temporary one is built from the patient info so the report
            // can still be rendered.
            if (freezePatientCaseBean == null) {
                patientCaseBean = new PatientCaseBean();
                patientCaseBean.setArchivesBean(this.this$1.this$0.patientInfoBean);
            }
            this.this$1.this$0.pdfPath = PrintPreviewManager.getInstance().reloadReport(this.this$1.this$0.getContext(), this.this$1.this$0.ecgDataArrayAll, patientCaseBean, this.this$1.this$0.macureResultBean, this.this$1.this$0.checkTimeStamp, this.this$1.this$0.analysisResultPath);
            final StringBuilder sb = new StringBuilder();
            // Each diagnosis title goes on its own line; a missing link in the result chain leaves
            // the text empty rather than failing.
            try {
                final Iterator iterator = this.this$1.this$0.macureResultBean.getAiResultBean().getAiResultDiagnosisBean().getDiagnosis().iterator();
                while (iterator.hasNext()) {
                    sb.append(((MinnesotaCodeItemBean) iterator.next()).getTitle() + "\n");
                }
            }
            catch (NullPointerException ex4) {
                ex4.printStackTrace();
            }
            // A diagnosis cannot be uploaded without a signature image; the user is told and the
            // task ends.
            if (this.this$1.this$0.macureResultBean == null || this.this$1.this$0.macureResultBean.getAiResultBean() == null || this.this$1.this$0.macureResultBean.getAiResultBean().getSignPicture() == null) {
                if (this.this$1.this$0.getActivity() != null) {
                    this.this$1.this$0.getActivity().runOnUiThread(() -> ToastUtil.showToast(this.this$1.this$0.getActivity(), this.this$1.this$0.getString(R.string.preview_text_diagnosis_sign_empty)));
                }
                this.this$1.this$0.hideLoadingDialog();
                return;
            }
            // The signature bytes travel as Base64 text inside the case.
            patientCaseBean.setUserSign(Base64.getEncoder().encodeToString(this.this$1.this$0.macureResultBean.getAiResultBean().getSignPicture()));
            RemoteDiagnosisManager.getInstance().upLoadDiagnoseAll(this.this$1.this$0.getContext(), patientCaseBean, sb.toString(), this.this$1.this$0.pdfPath, new PreviewFragment$8$1$3(this, patientCaseBean));
        }
        else if (!netDiagnosisMode && b2 && localUpLoadMode == SystemSettingConfigEnum.LocalUpLoadMode.FTP_UPLOAD_MODE) {
            PatientCaseBean item2;
            if (this.this$1.this$0.previewDataDbId < 0) {
                item2 = PatientCaseDaoLocal.getCurrentLastItem();
            }
            else {
                item2 = PatientCaseDaoLocal.getItem(String.valueOf(this.this$1.this$0.previewDataDbId));
            }
            final String ftpServerIP = communSettingBean.getFtpServerIP();
            // The port setting must be numeric; parseInt throws otherwise.
            final int parseInt = Integer.parseInt(communSettingBean.getFtpServerPort());
            final String ftpUserName = communSettingBean.getFtpUserName();
            final String ftpPassword = communSettingBean.getFtpPassword();
            final ArrayList<PatientCaseBean> list = new ArrayList<PatientCaseBean>();
            // item2 is not null-checked; a missing row fails on the work-mode read below.
            list.add(item2);
            // Drug-test recordings are not sent over FTP.
            if (item2.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                ToastUtils.showShort(this.this$1.this$0.getString(R.string.not_support_text));
                this.this$1.this$0.hideLoadingDialog();
                return;
            }
            try {
                Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("在预览界面准备上传ftp了  患者id是:%s", item2.getArchivesBean().getPatientNumber()));
            }
            catch (Exception ex3) {}
            FtpManager.UpToFtp(ftpServerIP, parseInt, ftpUserName, ftpPassword, new PreviewFragment$8$1$4(this), list, new PreviewFragment$8$1$5(this));
        }
        else {
            this.this$1.this$0.hideLoadingDialog();
        }
    }
    
    private void showWarningDialog(final String s) {
        DialogSystemUtil.alertCustomView(this.this$1.this$0.getActivity(), s, R.string.usercenter_text_patientinfo_cancel, 0, null);
    }
}
