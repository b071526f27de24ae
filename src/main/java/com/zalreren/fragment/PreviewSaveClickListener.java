/*
 * Handles PreviewFragment's save button: onClick runs checks on the UI thread, then shows a
 * loading dialog and hands a SaveTask to ThreadManager. SaveTask writes the ECG record or its
 * measure result file, posts the outcome through SaveResultRunnable, may auto-upload the case,
 * then ends in a remote diagnosis upload, an FTP upload, or nothing. The nested classes read and
 * change the fragment's fields from SaveTask and from callbacks, and set the static flags
 * Const.btn_ok and PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN. Each final branch closes the
 * loading dialog itself or leaves that to the upload callbacks.
 */
package com.zalreren.fragment;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.blankj.utilcode.util.ToastUtils;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.main.utils.Utils;
import com.main.utils.ftp.ConnectListener;
import com.main.utils.ftp.FtpManager;
import com.main.utils.ftp.UpDataListener;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.zalreren.manager.PreviewManager;
import com.zalreren.manager.PrintPreviewManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;

/**
 * Nested tasks and callbacks hold a chain of references back to this listener and reach the
 * fragment only through its fragment field.
 */
class PreviewSaveClickListener implements View.OnClickListener {
    final PreviewFragment fragment;
    PreviewSaveClickListener(PreviewFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        if(fragment.checkIfQuickClick()) {
            return;
        }

        // Outside the freeze page a click goes on only while Const.btn_ok is true, and the next
        // step clears it, so later clicks on those pages stop here until the flag is true again;
        // the freeze page ignores the flag.
        if(!Const.btn_ok
                && fragment.previewPageEnum != PreviewPageEnum.PAGE_FREEZE) {
            return;
        }

        Const.btn_ok = false;

        if(fragment.previewPageEnum == PreviewPageEnum.PAGE_FREEZE) {
            if(fragment.isWaveMove) {
                // When the wave has moved, only a diagnosis save may go on; any other save ends
                // with a toast.
                if(!fragment.isDiagnosis) {
                    ToastUtil.showToast(fragment.getActivity(),fragment.getString(R.string.preview_text_wave_move_tip));
                    return;
                } else{
                    // 网络诊断模式下，如果报告未分配，申请任务或锁定报告
                    if(SettingManager.getInstance().isNetDiagnosisMode()){
                        // Without the frozen case or its archives the click ends here, before the
                        // signature and ID checks.
                        if (null == fragment.freezePatientCaseBean ||
                                null == fragment.freezePatientCaseBean.getArchivesBean()) {
                            return;
                        }
                        // The current user as assignee makes the report editable; an unassigned
                        // case without a task id asks for one, and one with a task id is locked. A
                        // case held by another user changes nothing, and the save still continues.
                        if(LoginManager.getInstance().getUserID().equals(
                                fragment.freezePatientCaseBean.getArchivesBean().getAssignee())){
                            // 如果该报告在当前账号本人手上
                            fragment.canEditable = true;
                        }else{
                            if(TextUtils.isEmpty(fragment.freezePatientCaseBean.getArchivesBean().getAssignee())){
                                if(TextUtils.isEmpty(fragment.freezePatientCaseBean.getArchivesBean().getTaskId())){
                                    fragment.requestTaskId(fragment.freezePatientCaseBean);
                                }else{
                                    // 锁定报告
                                    fragment.lockCase(fragment.freezePatientCaseBean.getArchivesBean());
                                }
                            }
                        }
                    }
                }
            }
        }
        // 保存前校验签名是否为空
        if(SettingManager.getInstance().isNetDiagnosisMode()
                || fragment.isDiagnosis) {
            // Only an AI result without a signature picture blocks here; a null macureResultBean
            // or AI result passes and is handled later in SaveTask.
            if(null != fragment.macureResultBean
                    && null != fragment.macureResultBean.getAiResultBean()
                    && null == fragment.macureResultBean.getAiResultBean().getSignPicture()) {
                ToastUtil.showToast(fragment.getActivity(),fragment.getString(R.string.preview_text_diagnosis_sign_empty));
                return;
            }
        }

        // 保存报告之前，校验设置的唯一标识类型是否为空
        String noEmptyStr = SettingManager.getInstance().getUniqueCodeTypeValueStr(fragment.patientInfoBean).trim();
        // The value was trimmed, so one made only of spaces counts as empty; the save is abandoned
        // and the dialog's OK button opens the patient info page.
        if (TextUtils.isEmpty(noEmptyStr)) {
            final String str = SettingManager.getInstance().getUniqueCodeTypeTitleStr(fragment.patientInfoBean)
                    + fragment.getString(R.string.usercenter_text_patientinfo_unable_empty);
            DialogSystemUtil.alertCustomView(fragment.getActivity(), str,
                    R.string.usercenter_text_patientinfo_cancel,
                    R.string.app_ok,
                    view -> fragment.appTopbarFragment.toPatientInfo());
            return;
        }

        // Reached only after every check passes: the wave is marked moved and patient info locked
        // before the dialog opens and SaveTask takes over.
        fragment.isWaveMove = true;
        fragment.patientInfoBean.setCannotEdit(true);
        fragment.showLoadingDialog(R.string.main_text_save_ing, null);
        ThreadManager.execute(new SaveTask(this));
    }

    static class SaveTask implements Runnable {
        final PreviewSaveClickListener listener;

        SaveTask(final PreviewSaveClickListener listener) {
            this.listener = listener;
        }

        /**
         * java.util.Base64, used below to encode the signature picture, exists on Android only
         * from API level 26.
         */
        @RequiresApi(api = 26)
        @Override
        public void run() {
            final boolean frankMode = this.listener.fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_FRANK;
            boolean saved = false;
            // A preview page with id 0 only writes the measure result to a file and points
            // patientCaseBean at it; without macureResultBean nothing is written and saved stays
            // false, so the failure toast follows.
            if (this.listener.fragment.previewPageEnum == PreviewPageEnum.PAGE_PREVIEW && this.listener.fragment.previewDataDbId == 0) {
                if (this.listener.fragment.macureResultBean != null) {
                    // The name is the data file's base name plus "_result", e.g. "a/b/rec01.dat"
                    // gives "rec01_result"; the path needs a '.' after its last '/' or substring
                    // throws.
                    final String dataDatPath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", this.listener.fragment.previewEcgDataFilePath.substring(this.listener.fragment.previewEcgDataFilePath.lastIndexOf("/") + 1, this.listener.fragment.previewEcgDataFilePath.lastIndexOf("."))));
                    EcgDataManager.writeConfigMacureResultBean(this.listener.fragment.macureResultBean, dataDatPath);
                    this.listener.fragment.patientCaseBean.setEcgDataResultPath(dataDatPath);
                    ObserverManager.getInstance().notifyAsync("notify_patient_case_modify_diagnosis", null, dataDatPath);
                    saved = true;
                }
            }
            else {
                // Any other page, or a preview with a nonzero id, saves a full record built from
                // the current ECG data with the preview manager's gains and config.
                final EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean(this.listener.fragment.getCurrentNeedOperateData(), PreviewManager.getInstance().getGainArray(), PreviewManager.getInstance().getConfigBean());
                int previewDataDbId = this.listener.fragment.previewDataDbId;
                // This condition reduces to: freeze page and not network diagnosis mode. Only then
                // is the id replaced by a code before saving.
                if (this.listener.fragment.previewPageEnum == PreviewPageEnum.PAGE_FREEZE && ((!this.listener.fragment.isDiagnosis || !SettingManager.getInstance().isNetDiagnosisMode()) && !SettingManager.getInstance().isNetDiagnosisMode())) {
                    if (this.listener.fragment.macureResultBean == null || this.listener.fragment.macureResultBean.getAiResultBean() == null) {
                        this.listener.fragment.toAnalysis(false, false);
                        // Analysis is started and the loop polls every 200 ms; n runs 0 to 10, so
                        // it waits at most 11 × 200 ms = 2.2 s, and only for macureResultBean
                        // itself, not its AI result. An exception ends the wait early.
                        int n = 0;
                        // wait a short while for the analysis result
                        try {
                            while (this.listener.fragment.macureResultBean == null) {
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
                    // The id passed on becomes -1 without a signed AI result, -2 when signed but
                    // the id is not positive or this is not a diagnosis save, and the fragment's
                    // id only for a signed diagnosis save, e.g. isDiagnosis false with id 5 gives
                    // -2.
                    if (this.listener.fragment.macureResultBean == null || this.listener.fragment.macureResultBean.getAiResultBean() == null || this.listener.fragment.macureResultBean.getAiResultBean().getSignPicture() == null) {
                        previewDataDbId = -1;
                    }
                    else {
                        if (previewDataDbId <= 0 || !this.listener.fragment.isDiagnosis) {
                            previewDataDbId = -2;
                        }
                        else {
                            previewDataDbId = this.listener.fragment.previewDataDbId;
                        }
                    }
                }
                saved = PreviewManager.getInstance().saveEcgDataRecord(this.listener.fragment.getContext(), this.listener.fragment.patientInfoBean, this.listener.fragment.macureResultBean, previewDataDbId, ecgDataInfoBean, frankMode, this.listener.fragment.previewPageEnum == PreviewPageEnum.PAGE_FREEZE);
            }
            // A detached fragment gets no result toast, but the rest of the task still runs.
            if (this.listener.fragment.getActivity() != null) {
                this.listener.fragment.getActivity().runOnUiThread(new SaveResultRunnable(this, saved));
            }
            final CommunSettingBean communSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
            final boolean hasFtpServer = !TextUtils.isEmpty(communSettingBean.getFtpServerIP());
            final SystemSettingConfigEnum.LocalUpLoadMode localUpLoadMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLocalUpLoadMode();
            final boolean netDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode();
            final EcgSettingBean ecgSettingBean = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean();
            // Auto upload needs network diagnosis mode, a non-diagnosis save, auto upload on and
            // no demo mode; a preview page with previewDataDbId -1 is excluded. isDiagnosis is
            // read here before it is reset below.
            if (netDiagnosisMode && (this.listener.fragment.previewPageEnum != PreviewPageEnum.PAGE_PREVIEW || this.listener.fragment.previewDataDbId != -1) && !this.listener.fragment.isDiagnosis && ecgSettingBean.isAutoUpload() && !SettingManager.getInstance().isDemoMode()) {
                try {
                    Thread.sleep(200L);
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                PatientCaseBean item;
                // A negative id reads the newest row from the local store; any other id, 0
                // included, reads that row.
                if (this.listener.fragment.previewDataDbId < 0) {
                    item = PatientCaseDaoLocal.getCurrentLastItem();
                }
                else {
                    item = PatientCaseDaoLocal.getItem(String.valueOf(this.listener.fragment.previewDataDbId));
                }
                // A case qualifies when its upload id is empty or "-1", or always on the freeze
                // page, and becomes freezePatientCaseBean. Only a freeze-page, non-diagnosis save
                // sends anything from here.
                if (item != null && (TextUtils.isEmpty(item.getUploadId()) || "-1".equals(item.getUploadId()) || this.listener.fragment.previewPageEnum == PreviewPageEnum.PAGE_FREEZE)) {
                    item.setArchivesBean(this.listener.fragment.patientInfoBean);
                    this.listener.fragment.freezePatientCaseBean = item;
                    if (this.listener.fragment.previewPageEnum == PreviewPageEnum.PAGE_FREEZE && !this.listener.fragment.isDiagnosis) {
                        item.getArchivesBean().setUploadId("-1");
                        // With required fields missing, text "A" and message "B" give the warning
                        // "A!B", posted through weakHandler instead of uploading; otherwise
                        // uploadDataSimple sends the case. The upload id is set to "-1" first
                        // either way.
                        final String mustInputMessage = SettingManager.getInstance().getMustInputMessage(this.listener.fragment.getContext(), this.listener.fragment.patientInfoBean);
                        final String uploadFailText = this.listener.fragment.getString(R.string.main_text_upload_fail);
                        String warnMessage;
                        if (mustInputMessage != null) {
                            warnMessage = uploadFailText + "!" + mustInputMessage;
                        }
                        else {
                            warnMessage = uploadFailText;
                        }
                        if (mustInputMessage != null) {
                            this.listener.fragment.weakHandler.post(new MustInputWarnRunnable(this, warnMessage));
                        }
                        else {
                            RemoteDiagnosisManager.getInstance().uploadDataSimple(this.listener.fragment.getContext(), item, true, null);
                        }
                    }
                }
            }
            // Cleared before the final branches, so the diagnosis upload and its callbacks run
            // with isDiagnosis false.
            this.listener.fragment.isDiagnosis = false;
            // The diagnosis upload prefers patientCaseBean over freezePatientCaseBean and builds a
            // new case from patientInfoBean when both are null.
            if (netDiagnosisMode && this.listener.fragment.canEditable) {
                PatientCaseBean freezePatientCaseBean;
                if (this.listener.fragment.patientCaseBean != null) {
                    freezePatientCaseBean = this.listener.fragment.patientCaseBean;
                }
                else {
                    freezePatientCaseBean = this.listener.fragment.freezePatientCaseBean;
                }
                this.listener.fragment.deleteTempFile();
                ConfigBean configBean = PreviewManager.getInstance().getConfigBean();
                // Falls back to the main manager's config when the preview has none; ecgSettingBean2
                // below is read from whichever config is used.
                if (configBean == null) {
                    configBean = MainEcgManager.getInstance().getConfigBeanTemp();
                }
                final EcgSettingBean ecgSettingBean2 = configBean.getEcgSettingBean();
                // The print config is reset from configBean, then rebuilt with the fragment's
                // lead, filter and rhythm settings plus speed and gain from the chosen config; it
                // must be set before reloadReport, whose returned path becomes pdfPath.
                PrintPreviewManager.getInstance().initConfigBean(configBean);
                PrintPreviewManager.getInstance().setConfigBean(PrintPreviewManager.updateConfigBean(PrintPreviewManager.getInstance().getConfigBean(), this.listener.fragment.leadType, this.listener.fragment.leadWorkModeType, this.listener.fragment.leadShowStyleType, this.listener.fragment.drugTestPoints, this.listener.fragment.leadRhythm1, this.listener.fragment.leadRhythm2, this.listener.fragment.leadRhythm3, ecgSettingBean2.getLeadSpeedType(), ecgSettingBean2.getLeadGainType(), this.listener.fragment.leadFilterTypeEmg, this.listener.fragment.leadFilterTypeLowpass, this.listener.fragment.leadFilterTypeAds, this.listener.fragment.leadFilterTypeAcOpenState, this.listener.fragment.leadFilterTypeAc));
                PatientCaseBean patientCaseBean = freezePatientCaseBean;
                if (freezePatientCaseBean == null) {
                    patientCaseBean = new PatientCaseBean();
                    patientCaseBean.setArchivesBean(this.listener.fragment.patientInfoBean);
                }
                this.listener.fragment.pdfPath = PrintPreviewManager.getInstance().reloadReport(this.listener.fragment.getContext(), this.listener.fragment.ecgDataArrayAll, patientCaseBean, this.listener.fragment.macureResultBean, this.listener.fragment.checkTimeStamp, this.listener.fragment.analysisResultPath);
                // Each diagnosis title is followed by "\n", so titles A and B give "A\nB\n"; a
                // null anywhere in the chain is caught, leaving whatever text was built, possibly
                // empty.
                final StringBuilder sb = new StringBuilder();
                try {
                    final Iterator iterator = this.listener.fragment.macureResultBean.getAiResultBean().getAiResultDiagnosisBean().getDiagnosis().iterator();
                    while (iterator.hasNext()) {
                        sb.append(((MinnesotaCodeItemBean) iterator.next()).getTitle() + "\n");
                    }
                }
                catch (NullPointerException ex4) {
                    ex4.printStackTrace();
                }
                // Without a signature the report has already been regenerated and the record
                // saved, but nothing is uploaded; only a toast and closing the dialog follow.
                if (this.listener.fragment.macureResultBean == null || this.listener.fragment.macureResultBean.getAiResultBean() == null || this.listener.fragment.macureResultBean.getAiResultBean().getSignPicture() == null) {
                    if (this.listener.fragment.getActivity() != null) {
                        this.listener.fragment.getActivity().runOnUiThread(() -> ToastUtil.showToast(this.listener.fragment.getActivity(), this.listener.fragment.getString(R.string.preview_text_diagnosis_sign_empty)));
                    }
                    this.listener.fragment.hideLoadingDialog();
                    return;
                }
                // The signature picture's bytes travel as a Base64 string in the case's user sign;
                // DiagnoseUploadCallBack closes the dialog.
                patientCaseBean.setUserSign(Base64.getEncoder().encodeToString(this.listener.fragment.macureResultBean.getAiResultBean().getSignPicture()));
                RemoteDiagnosisManager.getInstance().upLoadDiagnoseAll(this.listener.fragment.getContext(), patientCaseBean, sb.toString(), this.listener.fragment.pdfPath, new DiagnoseUploadCallBack(this, patientCaseBean));
            }
            else if (!netDiagnosisMode && hasFtpServer && localUpLoadMode == SystemSettingConfigEnum.LocalUpLoadMode.FTP_UPLOAD_MODE) {
                PatientCaseBean patientCase;
                if (this.listener.fragment.previewDataDbId < 0) {
                    patientCase = PatientCaseDaoLocal.getCurrentLastItem();
                }
                else {
                    patientCase = PatientCaseDaoLocal.getItem(String.valueOf(this.listener.fragment.previewDataDbId));
                }
                final String ftpServerIP = communSettingBean.getFtpServerIP();
                // A port setting that is not a number gives 0, so the connection fails.
                final int ftpServerPort = Util.parseInt(communSettingBean.getFtpServerPort());
                final String ftpUserName = communSettingBean.getFtpUserName();
                final String ftpPassword = communSettingBean.getFtpPassword();
                final ArrayList<PatientCaseBean> list = new ArrayList<PatientCaseBean>();
                // A missing row ends the task with the loading dialog closed.
                if (patientCase == null) {
                    this.listener.fragment.hideLoadingDialog();
                    return;
                }
                list.add(patientCase);
                // Drug-test cases are refused with a short toast before any connection is made.
                if (patientCase.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    ToastUtils.showShort(this.listener.fragment.getString(R.string.not_support_text));
                    this.listener.fragment.hideLoadingDialog();
                    return;
                }
                // A failure while writing the log, such as missing archives, is ignored so the
                // upload still starts.
                try {
                    Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("在预览界面准备上传ftp了  患者id是:%s", patientCase.getArchivesBean().getPatientNumber()));
                }
                catch (Exception ex3) {}
                // The list holds only this case; FtpConnectListener and FtpUpDataListener close
                // the dialog on each outcome.
                FtpManager.UpToFtp(ftpServerIP, ftpServerPort, ftpUserName, ftpPassword, new FtpConnectListener(this), list, new FtpUpDataListener(this));
            }
            else {
                this.listener.fragment.hideLoadingDialog();
            }
        }

        private void showWarningDialog(final String s) {
            DialogSystemUtil.alertCustomView(this.listener.fragment.getActivity(), s, R.string.usercenter_text_patientinfo_cancel, 0, null);
        }
    }

    /**
     * Runs on the UI thread after a save and reports the result; saved is true when the record was
     * written.
     */
    static class SaveResultRunnable implements Runnable {
        final SaveTask task;
        final boolean saved;

        SaveResultRunnable(final SaveTask task, final boolean saved) {
            this.task = task;
            this.saved = saved;
        }

        @Override
        public void run() {
            // The state is stored as the enum's ordinal, so reordering DiagnosticStateEnum changes
            // what saved rows mean. The static flag and canEditable change only when the state
            // actually moves to DIAGNOSTIC_YES; an already diagnosed case just gets the success
            // toast.
            if (this.saved) {
                if (this.task.listener.fragment.patientCaseBean != null && this.task.listener.fragment.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.DIAGNOSTIC_YES) {
                    this.task.listener.fragment.patientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("diagnosticState", Integer.valueOf(this.task.listener.fragment.patientCaseBean.getDiagnosticStateEnum().ordinal()));
                    PatientCaseDaoLocal.updateCaseById(this.task.listener.fragment.patientCaseBean.getId(), contentValues);

                    PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN = true;
                    this.task.listener.fragment.canEditable = false;
                }
                ToastUtil.showToast(this.task.listener.fragment.getContext(), R.string.main_text_save_success);
            }
            else {
                ToastUtil.showToast(this.task.listener.fragment.getContext(), R.string.app_save_local_fail);
            }
        }
    }

    /**
     * Shows the missing-fields warning with only an OK label and keeps the dialog in
     * fragment.idNullDialog; SaveTask posts it through weakHandler.
     */
    static class MustInputWarnRunnable implements Runnable {
        final SaveTask task;
        final String warnMessageStr;

        MustInputWarnRunnable(final SaveTask task, final String warnMessageStr) {
            this.task = task;
            this.warnMessageStr = warnMessageStr;
        }

        @Override
        public void run() {
            this.task.listener.fragment.idNullDialog = DialogSystemUtil.alertCustomView(this.task.listener.fragment.getActivity(), this.warnMessageStr, 0, R.string.app_ok, null);
        }
    }

    /**
     * On success it requests the measure result update, closes the dialog, sets the static flag,
     * ends editing and shows o's text, marking the case DIAGNOSTIC_YES in memory only; on failure
     * it closes the dialog and shows o's text.
     */
    static class DiagnoseUploadCallBack extends CallBackCommon {
        final SaveTask task;
        final PatientCaseBean patientCaseBean;

        DiagnoseUploadCallBack(final SaveTask task, final PatientCaseBean patientCaseBean) {
            this.task = task;
            this.patientCaseBean = patientCaseBean;
        }

        @Override
        public void callBackSuccess(final Object o) {
            RemoteDiagnosisManager.getInstance().updateMeasureResultData(this.task.listener.fragment.macureResultBean, this.patientCaseBean, new MeasureResultUpdateCallBack(this));
            this.task.listener.fragment.hideLoadingDialog();
            PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN = true;
            this.task.listener.fragment.canEditable = false;
            if (this.task.listener.fragment.getActivity() != null) {
                this.task.listener.fragment.getActivity().runOnUiThread(() -> {
                    DialogSystemUtil.alertCustomView(DiagnoseUploadCallBack.this.task.listener.fragment.getActivity(), o.toString(), 0, R.string.app_ok, null);
                    this.patientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                });
            }
        }

        @Override
        public void callBackFail(final Object o) {
            this.task.listener.fragment.hideLoadingDialog();
            if (this.task.listener.fragment.getActivity() != null) {
                this.task.listener.fragment.getActivity().runOnUiThread(() -> DialogSystemUtil.alertCustomView(DiagnoseUploadCallBack.this.task.listener.fragment.getActivity(), o.toString(), 0, R.string.app_ok, null));
            }
        }
    }

    /**
     * Passes both outcomes of updateMeasureResultData to the CallBackCommon defaults; nothing in
     * the save flow waits on it.
     */
    static class MeasureResultUpdateCallBack extends CallBackCommon {
        final DiagnoseUploadCallBack callBack;

        MeasureResultUpdateCallBack(final DiagnoseUploadCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void callBackSuccess(final Object o) {
            super.callBackSuccess(o);
        }

        @Override
        public void callBackFail(final Object o) {
            super.callBackFail(o);
        }
    }

    /**
     * Acts only on a failed connection, showing its message and closing the dialog; after a
     * successful connect FtpUpDataListener closes it.
     */
    static class FtpConnectListener implements ConnectListener {
        final SaveTask task;

        FtpConnectListener(final SaveTask task) {
            this.task = task;
        }

        @Override
        public void connectListener(final boolean connected, final String message) {
            if (!connected) {
                if (this.task.listener.fragment.getActivity() != null) {
                    this.task.listener.fragment.getActivity().runOnUiThread(() -> ToastUtil.showToast(FtpConnectListener.this.task.listener.fragment.getActivity(), message));
                }
                this.task.listener.fragment.hideLoadingDialog();
            }
        }
    }

    /**
     * Success and failure both set the static flag and differ only in toast text; each of the
     * three events closes the loading dialog.
     */
    static class FtpUpDataListener implements UpDataListener {
        final SaveTask task;

        FtpUpDataListener(final SaveTask task) {
            this.task = task;
        }

        @Override
        public void UpSuccessDataListener(final PatientCaseBean patientCaseBean) {
            PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN = true;
            if (this.task.listener.fragment.getActivity() != null) {
                this.task.listener.fragment.getActivity().runOnUiThread(() -> ToastUtil.showToast(FtpUpDataListener.this.task.listener.fragment.getActivity(), FtpUpDataListener.this.task.listener.fragment.getString(R.string.main_text_upload_success)));
            }
            this.task.listener.fragment.hideLoadingDialog();
        }

        @Override
        public void UpFailDataListener(final PatientCaseBean patientCaseBean) {
            PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN = true;
            if (this.task.listener.fragment.getActivity() != null) {
                this.task.listener.fragment.getActivity().runOnUiThread(() -> ToastUtil.showToast(FtpUpDataListener.this.task.listener.fragment.getActivity(), FtpUpDataListener.this.task.listener.fragment.getString(R.string.main_text_upload_fail)));
            }
            this.task.listener.fragment.hideLoadingDialog();
        }

        @Override
        public void UpFlashDataListener() {
            this.task.listener.fragment.hideLoadingDialog();
        }
    }
}
