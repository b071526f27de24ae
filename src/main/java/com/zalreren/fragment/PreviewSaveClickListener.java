package com.zalreren.fragment;

import android.text.TextUtils;
import android.view.View;

import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.utils.Const;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.manager.SettingManager;

class PreviewSaveClickListener implements View.OnClickListener {
    final PreviewFragment fragment;
    PreviewSaveClickListener(PreviewFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // A rapid second tap is dropped before any state changes, so one tap starts at most one
        // save.
        if(fragment.checkIfQuickClick()) {
            return;
        }

        // Const.btn_ok is a shared flag; once cleared it blocks further saves from the case and
        // default pages, but the freeze page always passes this gate.
        if(!Const.btn_ok
                && fragment.previewPageEnum != PreviewPageEnum.PAGE_FREEZE) {
            return;
        }

        // Cleared before validation, so a save that returns early below still leaves later
        // non-freeze taps blocked until something else sets the flag again.
        Const.btn_ok = false;

        if(fragment.previewPageEnum == PreviewPageEnum.PAGE_FREEZE) {
            // On the freeze page isWaveMove stays true once a save has started, so a second save
            // there is refused unless the fragment is in diagnosis mode.
            if(fragment.isWaveMove) {
                if(!fragment.isDiagnosis) {
                    ToastUtil.showToast(fragment.getActivity(),fragment.getString(R.string.preview_text_wave_move_tip));
                    return;
                } else{
                    // 网络诊断模式下，如果报告未分配，申请任务或锁定报告
                    if(SettingManager.getInstance().isNetDiagnosisMode()){
                        // Without a loaded case or archive there is no assignee to compare, so the
                        // save is abandoned quietly with no toast.
                        if (null == fragment.freezePatientCaseBean ||
                                null == fragment.freezePatientCaseBean.getArchivesBean()) {
                            return;
                        }
                        // Only a report already assigned to this account becomes editable here; a
                        // report held by another user stays non-editable but the save still goes
                        // ahead.
                        if(LoginManager.getInstance().getUserID().equals(
                                fragment.freezePatientCaseBean.getArchivesBean().getAssignee())){
                            // 如果该报告在当前账号本人手上
                            fragment.canEditable = true;
                        }else{
                            // An unassigned report first needs a task; once it has a task id it is
                            // locked instead. Both run asynchronously and the save does not wait
                            // for them.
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
            // A result with an AI part but no signature picture blocks the save; a null result or
            // null AI part skips this check.
            if(null != fragment.macureResultBean
                    && null != fragment.macureResultBean.getAiResultBean()
                    && null == fragment.macureResultBean.getAiResultBean().getSignPicture()) {
                ToastUtil.showToast(fragment.getActivity(),fragment.getString(R.string.preview_text_diagnosis_sign_empty));
                return;
            }
        }

        // 保存报告之前，校验设置的唯一标识类型是否为空
        String noEmptyStr = SettingManager.getInstance().getUniqueCodeTypeValueStr(fragment.patientInfoBean).trim();
        // The value is trimmed first, so a value of only spaces counts as empty and sends the user
        // to the patient info page.
        if (TextUtils.isEmpty(noEmptyStr)) {
            final String str = SettingManager.getInstance().getUniqueCodeTypeTitleStr(fragment.patientInfoBean)
                    + fragment.getString(R.string.usercenter_text_patientinfo_unable_empty);
            DialogSystemUtil.alertCustomView(fragment.getActivity(), str,
                    R.string.usercenter_text_patientinfo_cancel,
                    R.string.app_ok,
                    view -> fragment.appTopbarFragment.toPatientInfo());
            return;
        }

        // Set before the background save, so a second tap on the freeze page is refused by the
        // wave-move check even while this save is still running.
        fragment.isWaveMove = true;
        fragment.patientInfoBean.setCannotEdit(true);
        fragment.showLoadingDialog(R.string.main_text_save_ing, null);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                ResultBean result = null;
                // Saves are serialized on the DAO, so two listeners sharing it never write at the
                // same time.
                synchronized (fragment.previewResultDao) {
                    switch (fragment.previewPageEnum) {
                        case PAGE_CASE:
                            result = fragment.previewResultDao.saveDraftChanged(fragment.macureResultBean, fragment.patientInfoBean, fragment.wavePage, fragment.previewPattern, fragment.waveValue, fragment.lePel, fragment.lepel1, fragment.hrValue);
                            break;
                        case PAGE_FREEZE:
                            result = fragment.previewResultDao.savePreview(fragment.macureResultBean, fragment.patientInfoBean, fragment.freezePatientCaseBean,
                                    fragment.isDiagnosis,fragment.canEditable
                                    , fragment.wavePage
                                    , fragment.isModify
                                    , fragment.previewPattern, fragment.waveValue
                                    , fragment.lePel, fragment.lepel1, fragment.hrValue
                                    , false);
                            if(null != result) {
                                fragment.previewResultDao.addUmengNet(fragment.macureResultBean.getHrValue(), fragment.isHeartUrgent, fragment.previewPageEnum);
                                if (result != null) {
                                    try {
                                        ECGManager.getInstance().setApiLog(NetManager.getInstance(fragment.getActivity()), ApiEnum.USER_REPORT_SEARCH + "Save Preview Result" ,
                                                fragment.freezePatientCaseBean.getMeasurementBean().getTime()
                                                , 200
                                                , ResultBeanToReportDetailBean.bulid(result, result.getMacureResultBean()));
                                    } catch (Exception e) {
                                        AppLog.error(e);
                                    }
                                }
                            }
                            break;
                        case PAGE_DEFAULT:
                            // A reevaluation save inside the detail view writes a temporary
                            // report; its callback ignores both success and failure.
                            if(fragment.isReevaluation && MeasureManager.getInstance().checkIfInDetail()) {
                                result = fragment.previewResultDao.saveReevaluationTmpReport(fragment.macureResultBean, fragment.patientInfoBean
                                        , fragment.wavePage
                                        , fragment.previewPattern, fragment.waveValue, fragment.lePel, fragment.lepel1, fragment.hrValue, new IResponseCallback() {
                                            @Override
                                            public void onSucc(Object bean) {
                                            }

                                            @Override
                                            public void onFail(int code, AppException errorCode, String desc) {
                                            }
                                        });
                            } else {
                                IResponseCallback tempCallback = new IResponseCallback() {
                                    @Override
                                    public void onSucc(Object bean) {
                                        AnalyticsUtil.onEvent(fragment.getActivity(), fragment, OnEventConst.MainMeasureHisReportPreviewV2, new String[]{Const.key_label_type, Const.label_success});
                                    }

                                    @Override
                                    public void onFail(int code, AppException exception, String message) {
                                        AnalyticsUtil.onEvent(fragment.getActivity(), fragment, OnEventConst.MainMeasureHisReportPreviewV2, new String[]{Const.key_label_type, Const.label_fail});
                                    }
                                };
                                // 更新数据
                                if(SettingManager.getInstance().isNetDiagnosisMode()) {
                                    /**
                                     * 网络诊断模式下，如果是评估结果编辑的报告，转由网络诊断保存
                                     */
                                    ReportSequenceBean sequenceBean = null!=fragment.freezePatientCaseBean
                                            ?fragment.freezePatientCaseBean.getReportSequenceBean():null;
                                    // The report is refetched only when a saved report's local
                                    // unique id is a positive number that no longer matches the
                                    // case id held by the server.
                                    if (null != sequenceBean
                                            && sequenceBean.getReportStatus() == ReportStatusEnum.STATUS_SAVE
                                            &&Util.parseInt(fragment.patientInfoBean.getUniqueId())>0) {
                                        //如果改变的唯一id，以后台的id为主
                                        if(!fragment.patientInfoBean.getUniqueId().equals(String.valueOf(sequenceBean.getPatientCaseId()))){
                                            fragment.requestReport(fragment.patientInfoBean.getBindReportPatientID(), sequenceBean.getArchivesId());
                                        }
                                    }
                                    ReportManager.getInstance().syncSaveNetDiagnosisReport(
                                            NetManager.getInstance(fragment.preactivity),
                                            fragment.freezePatientCaseBean,(NotifyReportArchives)fragment,
                                            ModeTypeEnum.MODE_DEFAULT,tempCallback);
                                } else {
                                    // With this flavor, a default page whose case is not a BPM
                                    // match saves nothing, so result stays null and no success
                                    // toast is shown.
                                    if (FlavorUtils.isMasterZBpmUpdate()) {
                                        //该动作是在预览报告页面点击了保存，还没有转成普通报告
                                        if (null != fragment.freezePatientCaseBean
                                                && FlavorUtils.isBpmMatchReport(fragment.freezePatientCaseBean.getArchivesBean())) {
                                            ReportArchivesInfoBean freezeRepareDoctor = fragment.freezePatientCaseBean.getArchivesBean();
                                            if (null != freezeRepareDoctor
                                                    && ECGManager.ecgUploadReportType == freezeRepareDoctor.getRepairReportType()) {
                                                fragment.previewResultDao.savePreviewLocal(fragment.freezePatientCaseBean, tempCallback);
                                            } else {
                                                fragment.previewResultDao.saveDraftLocal(fragment.freezePatientCaseBean, tempCallback);
                                            }
                                        }
                                    } else {
                                        fragment.previewResultDao.saveDraftLocal(fragment.freezePatientCaseBean, tempCallback);
                                    }
                                }
                            }
                            break;
                    }
                }
                // The save event is logged on every run, including ones where result is null.
                AnalyticsUtil.onEvent(fragment.getActivity(), fragment, OnEventConst.MainMeasureHisReportPreviewV2
                        , new String[]{Const.key_label_type, Const.label_save});
                // Only the case and freeze pages assign result; the default page branches leave it
                // null, so the steps below run for those two pages only.
                if (null != result) {
                    // 报告编辑保存 埋点
                    AnalyticsUtil.onEventWithTimeBeginTag(fragment.getActivity(), PreviewFragment.SAVE_TAG,
                            MainMeasureAnalyticsConst.MainMeasureReportSaveTime, fragment.deviceId, fragment.measureTime );

                    if (null != fragment.reportAlertMsg && fragment.reportAlertMsg.length() > 0) {
                        DiagnosisManager.getInstance().refreshDiagnosisDiagnosisItem(result, fragment.reportAlertMsg);
                    }
                    // Normally this runs on a pool thread, so the toast has to be posted to the UI
                    // thread.
                    if (!Util.isOnMainThread()) {
                        // 在子线程中弹出Toast需切到主线程
                        fragment.getActivity().runOnUiThread(
                                () -> ToastUtil.showToastLong(fragment.getActivity(), fragment.getString(R.string.setting_text_report_save_success)));
                    } else {
                        ToastUtil.showToastLong(fragment.getActivity(), fragment.getString(R.string.setting_text_report_save_success));
                    }
                    if(fragment.previewResultCallback != null) {
                        HrValueBean bean = new HrValueBean();
                        bean.setHrValue(fragment.hrValue);
                        bean.setResultBean(result);
                        fragment.previewResultCallback.onSaveComplete(result, bean);
                    }
                    // Set once, then stored in preferences so the setting survives a restart.
                    if(!Const.defaultLeadMarkTvScreen) {
                        Const.defaultLeadMarkTvScreen = true;
                        SPService.put(Const.PK_ISDEFAULT_TV_SCREEN,true);
                    }

                    // 保存后调用补录接口
                    if (!TextUtils.isEmpty(fragment.pleaseEntryTaskID)) {
                        HttpBaseRequest httpBaseRequest = new HttpBaseRequest();
                        //此处type传1，审方接口中表示保存
                        httpBaseRequest.setType(1);
                        httpBaseRequest.setEcgId(fragment.measureTime);
                        httpBaseRequest.setTaskId(fragment.pleaseEntryTaskID);
                        httpBaseRequest.setMacAddr(fragment.deviceId);
                        fragment.handOnRequestApproval(NetManager.getInstance(fragment.getActivity()), httpBaseRequest);
                    }
                }
            }
        });
    }
}
