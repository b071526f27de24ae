/*
 * Records raw board data into one ECG file per recording, then carries each finished recording
 * through analysis, saving, upload, FTP and printing. start() writes a header for zero samples and
 * opens the file for appending. sampleEcgData then appends packets, capped at sampleMaxTime
 * seconds. Each sampleFinish variant sets sampleTaskDoWithIng and goes through uploadThen to
 * nextUploadOrPrint, unless the preview page takes over. finishTask or a printCallback method
 * clears the flag, then either ends the task through callBackCommon or reports that the cycle goes
 * on. The packet writer and the closing steps share the file stream under the object's lock.
 */
package com.dallatec.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dallatec.entity.DrugTestHeartPoint;
import com.dallatec.entity.DrugTestSaveBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.PrintManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.dallatec.print.thermal.PrintCallback;
import com.example.reversaldet.JniReversalDet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.main.utils.ftp.ConnectListener;
import com.main.utils.ftp.FtpManager;
import com.main.utils.ftp.UpDataListener;
import com.ralravia.Constants;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;
import com.util.SaveEcgDataUtil;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.zalreren.manager.PreviewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the sampling tasks. DetectManager hands every packet of raw board data to the running
 * task (sampleEcgData), which writes it to the task's ECG file until sampleMaxTime seconds are
 * recorded and then clears sampleDataStateIng. The task's one-second progress loop sees that and
 * finishes the recording (sampleDataTaskFinish), which ends in sampleFinish: analysis, saving the
 * case, then the preview page, or upload, FTP and print.
 */
public abstract class BaseSampleTask {
    protected Context context;
    protected ConfigBean configBean;
    protected PatientInfoBean patientInfoBean;
    protected EcgDataInfoBean ecgDataInfoBeanTemp;
    protected CallBackCommon callBackCommon;

    /** Length of one recording, in seconds. */
    protected int sampleMaxTime;
    /** Seconds the progress shows. */
    protected int sampleTimeProgress;
    /** Samples of the current recording. */
    protected int sampleDataLen;
    /** Samples written to the current file. */
    protected int sampleDataLenTotal;
    /** A recording is under way: data goes to the file until it is full. */
    protected volatile boolean sampleDataStateIng;
    /** The task takes data; stop() clears it. */
    protected volatile boolean runStateIng;
    /** The finished recording is being analysed, saved, uploaded or printed. */
    protected volatile boolean sampleTaskDoWithIng;
    /** Periodic and triggered sampling record again and again. */
    protected boolean ifCycleTask;
    /** Triggered sampling records only once every electrode is on. */
    protected boolean isTrigger;

    protected String ecgDataFilePathTemp;
    protected FileOutputStream fileOutputStream;
    /** Time of the current recording, also its file name. */
    private long checkTime;
    private AlertDialog loadingDialog;

    /**
     * The sampling mode is read once here, so ifCycleTask keeps the mode the task was built with
     * even if the settings change later.
     */
    public BaseSampleTask(Context context, ConfigBean configBean, PatientInfoBean patientInfoBean, EcgDataInfoBean ecgDataInfoBeanTemp, int sampleMaxTime) {
        this.context = context;
        this.configBean = configBean;
        this.patientInfoBean = patientInfoBean;
        this.ecgDataInfoBeanTemp = ecgDataInfoBeanTemp;
        this.sampleMaxTime = sampleMaxTime;
        EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = configBean.getEcgSettingBean().getLeadWorkModeType();
        // Only the periodic and trigger modes count as cycles; finishTask and the print callbacks
        // use this to choose between callBackEnd and the cycle message.
        this.ifCycleTask = leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_PERIODIC
                || leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER;
    }

    /**
     * Subclasses prepare their own state here before startSampleTask is called.
     */
    public abstract void initSampleTask();

    public abstract void startSampleTask();

    /**
     * @return false while the stop waits for the user's answer
     */
    public abstract boolean stopSampleTask(boolean flag);

    /**
     * Called by the subclass's one-second loop to advance sampleTimeProgress and report it.
     */
    public abstract void updateProgress();

    /**
     * The recording is complete: close it and hand it on (sampleFinish).
     */
    public abstract void sampleDataTaskFinish();

    /**
     * Must be set before any packet or finish step runs, because callBackProgress and callBackEnd
     * are called without a null check almost everywhere.
     */
    public void setCallBackCommon(CallBackCommon callBackCommon) {
        this.callBackCommon = callBackCommon;
    }

    /**
     * Lets callers see whether the last recording is still being analysed, saved, uploaded or
     * printed, so they can hold off starting another.
     */
    public boolean isSampleTaskDoWithIng() {
        return sampleTaskDoWithIng;
    }

    /**
     * Begins a recording in a new file.
     */
    public void start() {
        // The name is fixed first, because the header and the stream both need
        // ecgDataFilePathTemp.
        initEcgDataFilePath();
        // The header says zero samples for now; modifyHeaderDataSampleSize rewrites the count once
        // the length is known.
        writeHeaderData(ecgDataFilePathTemp, 0);
        // Opened only after the header is on disk, so the append stream adds samples behind the
        // header.
        openEcgDataFileOutputStream(ecgDataFilePathTemp);
        // isTrigger is false only in trigger mode; sampleEcgData then drops packets until no lead
        // is off.
        isTrigger = configBean.getEcgSettingBean().getLeadWorkModeType() != EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER;
        // The flags are raised last so that no packet is accepted before the stream is open.
        sampleDataStateIng = true;
        runStateIng = true;
    }

    /**
     * The task takes no more data; the file is left to the task.
     */
    public void stop() {
        // The stream stays open; the subclass closes or deletes the file itself.
        runStateIng = false;
        // A global flag that other code reads; sampleEcgData also clears it when a recording fills
        // up.
        Const.start_acquisition_flag = false;
    }

    /**
     * One packet of raw board data (DetectManager): written to the file up to the length of the
     * recording; in manual mode it also goes on to the thermal printer.
     */
    public void sampleEcgData(short[][] data) {
        // Packets arriving between recordings, or after stop(), are dropped.
        if (!runStateIng || !sampleDataStateIng) {
            return;
        }
        if (!isTrigger) {
            // In trigger mode every packet that arrives while a lead is off is thrown away, so the
            // recording starts at the first packet with every lead on.
            if (DetectManager.getInstance().isLeadOff()) {
                return;
            }
            // Once set, isTrigger stays set until the next start(), so a lead that comes off later
            // does not pause the recording.
            isTrigger = true;
            callBackCommon.callBackProgress(context.getString(R.string.main_text_triger_sample_ing));
        }
        // Only the samples still missing are written. For example, if 30 samples remain and the
        // packet holds 50, only the first 30 go to the file and the recording is then exactly
        // full.
        int len = Math.min(data[0].length, sampleMaxTime * Constants.SAMPLE_RATE - sampleDataLen);
        saveEcgDataFile(data, len);
        EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = configBean.getEcgSettingBean().getLeadWorkModeType();
        // Thermal printing in manual mode gets the whole packet, not only the part written to the
        // file.
        if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_MANUAL
                && configBean.getRecordSettingBean().getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.THERMAL) {
            // The second argument is the number of whole seconds recorded so far, counted after
            // this packet's write.
            PrintManager.getInstance().printByThermalManualMode(printCallback, configBean, data, sampleDataLen / Constants.SAMPLE_RATE,
                    MainEcgManager.getInstance().getGainArray(), configBean.getEcgSettingBean().getLeadSpeedType().getValue());
        }
        // Integer division, so the duration shown only moves on whole seconds.
        Const.recordDuration = sampleDataLen / Constants.SAMPLE_RATE;
        // Reached in the call that writes the last missing sample; the next packet finds
        // sampleDataStateIng false and is dropped.
        if (sampleDataLen >= sampleMaxTime * Constants.SAMPLE_RATE) {
            if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME
                    && MMKV.defaultMMKV().getBoolean("setting_ecg_reversaldet", false)) {
                // The reversal check runs on the cached tail of the detector's data, not on the
                // file. A missing cache leaves Const.reversalDet false.
                short[][] lastData = DetectManager.getInstance().getEcgDataArrayCacheLastData(10000);
                Const.reversalDet = lastData != null
                        && JniReversalDet.getInstance().reversalDet(SaveEcgDataUtil.shortArr2IntArr(lastData[0]), lastData[0].length, 0) == 1;
            }
            Const.start_acquisition_flag = false;
            // Clearing this flag tells the subclass's progress loop that the recording is full.
            sampleDataStateIng = false;
        }
    }

    /**
     * Writes raw board data to the file as it comes, without the length limit, while the
     * recording lasts (drug test).
     */
    public void saveEcgDataFile(short[][] data) {
        if (runStateIng && sampleDataStateIng) {
            // The drug-test path relies on the caller to end the recording, since nothing here
            // caps the file.
            saveEcgDataFile(data, data[0].length);
        }
    }

    /**
     * Shares the object's lock with opening and closing, so a close cannot happen in the middle of
     * a write. After a close the stream is null and packets are skipped.
     */
    private synchronized void saveEcgDataFile(short[][] data, int len) {
        if (fileOutputStream == null || len <= 0) {
            return;
        }
        EcgDataManager.saveEcgDataFileByfos(fileOutputStream, data, len);
        // Both counters grow together; this class never resets them, so a subclass that reuses the
        // task must do so.
        sampleDataLen += len;
        sampleDataLenTotal += len;
    }

    /**
     * Names the file of a new recording after the patient and the time: "<patient id>_<time>".
     */
    public void initEcgDataFilePath() {
        // checkTime is also the case time given to saveEcgDataRecord and to the preview page, so
        // the case and the file name carry the same moment.
        checkTime = System.currentTimeMillis();
        // Times are cut to whole seconds, for example patient "A12" at 09:05:07 on a given day
        // gives "A12_<yyyyMMdd>090507".
        String name = String.format("%s_%s", patientInfoBean.getPatientNumber(), DateUtil.stringFromDate(new Date(checkTime), "yyyyMMddHHmmss"));
        ecgDataFilePathTemp = SdLocal.getDataDatPath(context, name);
    }

    /**
     * Starts the file with the header of len samples of the raw board rows.
     */
    public void writeHeaderData(String path, int len) {
        // The channel count written in the header is the number of rows in the detector's data
        // cache.
        EcgDataManager.saveEcgDataFileHeader(path, ecgDataInfoBeanTemp, patientInfoBean, DetectManager.getInstance().getEcgDataArrayCache().length, len);
    }

    /**
     * Rewrites the header once the file holds len samples.
     */
    public void modifyHeaderDataSampleSize(String path, int len) {
        EcgDataManager.modifyEcgDataFileSampleSize(path, len);
    }

    public synchronized void openEcgDataFileOutputStream(String path) {
        try {
            // Append mode keeps the header written just before. A failed open is only logged, and
            // while the stream is null, saveEcgDataFile drops every packet.
            fileOutputStream = new FileOutputStream(path, true);
        } catch (IOException e) {
            KLog.e(e.getMessage());
        }
    }

    public synchronized void closeEcgDataFileOutputStream() {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                KLog.e(e.getMessage());
            }
            // Set to null even when close fails, so the next write or close treats the file as
            // closed.
            fileOutputStream = null;
        }
    }

    public void deleteEcgDataFile(String path) {
        // The stream is closed first, so no further packet can be appended to the file once it is
        // gone.
        closeEcgDataFileOutputStream();
        if (!TextUtils.isEmpty(path)) {
            // The result of delete is not checked.
            new File(path).delete();
        }
    }

    /**
     * Seconds as minutes and seconds, e.g. 125 gives "02:05".
     */
    public String secondToString(int second) {
        return String.format("%02d:%02d", second / 60, second % 60);
    }

    public void showLoadingDialog(int loadTitleResId, View.OnClickListener cancelOnClickListener) {
        // The dialog is only touched on the main thread. A second show while one is up does
        // nothing, because loadingDialog is still set.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadingDialog == null) {
                loadingDialog = DialogSystemUtil.showProgressDialog(ActivityManager.getInstance().currentActivity(), loadTitleResId, cancelOnClickListener);
            }
        });
    }

    public void hideLoadingDialog() {
        // Posted to the same main-thread queue as show, so a hide that follows a show always runs
        // after it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

    /**
     * The recording at path, len samples long, is complete.
     */
    public void sampleFinish(String path, int len) {
        // The file is read back from disk, cut to len samples; if it cannot be parsed, the save
        // fails and the task ends or the cycle goes on.
        EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, path, false, len, true);
        if (ecgDataInfoBean == null) {
            finishFail();
            return;
        }
        // An empty drug-test config and an inject time of zero make getDrugTestHeartJson return
        // null for ordinary recordings.
        sampleFinish(ecgDataInfoBean.getEcgDataArray(), path, "", 0);
    }

    /**
     * Analyses the recording (local diagnosis), saves it as a case and goes on to the preview page
     * or to upload and print. ecgDataArray is raw board data.
     *
     * @param sampleSettingConfig the drug-test points of the recording, as JSON
     */
    public void sampleFinish(short[][] ecgDataArray, String path, String sampleSettingConfig, int drugTestInjectTime) {
        // Raised before any slow step. It is cleared by finishTask, or by the print callbacks once
        // printing ends.
        sampleTaskDoWithIng = true;
        // Closed before the file is analysed or saved, so every written sample is on disk and no
        // late packet can be appended.
        closeEcgDataFileOutputStream();
        EcgSettingConfigEnum.LeadWorkModeType leadMode = configBean.getEcgSettingBean().getLeadWorkModeType();
        // In network diagnosis mode the server makes the diagnosis: no local analysis is run,
        // resultBean stays null and resultPath empty.
        boolean noSaveResult = SettingManager.getInstance().isNetDiagnosisMode();
        MacureResultBean resultBean = noSaveResult ? null : analysis(ecgDataArray, getResultPath(path));
        String resultPath = resultBean == null ? "" : getResultPath(path);
        EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean(ecgDataArray, MainEcgManager.getInstance().getGainArray(), configBean);
        // The case is saved before anything else. A failure stops the chain here, with no preview,
        // upload or print.
        boolean saved = EcgDataManager.getInstance().saveEcgDataRecord(patientInfoBean, checkTime, resultBean, resultPath, path,
                configBean, null, !noSaveResult, ecgDataInfoBean, getDrugTestHeartJson(path, sampleSettingConfig), sampleSettingConfig, drugTestInjectTime);
        if (!saved) {
            finishFail();
            return;
        }
        callBackCommon.callBackProgress(context.getString(R.string.main_text_save_success));
        // The preview branch ends the task right away; upload and printing are then left to the
        // preview page.
        if (isJumpPreview(leadMode)) {
            startPreview(leadMode, path, resultPath, resultBean, sampleSettingConfig);
            finishTask();
            return;
        }
        // A local copy, because in a cycle the next start() may replace checkTime before the
        // deferred upload step runs.
        long recordTime = checkTime;
        uploadThen(true, () -> nextUploadOrPrint(leadMode, noSaveResult, resultPath, path, resultBean, recordTime, sampleSettingConfig));
    }

    /**
     * 12-lead extension: the second stage at path, the first kept at pathOrigins, both joined in
     * pathModify's order (Lead12ExtensionSampleTask).
     */
    public void sampleFinishByLead12Extend(short[][] ecgDataArray, String path, String pathOrigins, String pathModify,
                                           MacureResultBean resultBean, String sampleSettingConfig, LeadExtendEnum leadExtendEnum) {
        sampleTaskDoWithIng = true;
        EcgSettingConfigEnum.LeadWorkModeType leadMode = configBean.getEcgSettingBean().getLeadWorkModeType();
        boolean noSaveResult = SettingManager.getInstance().isNetDiagnosisMode();
        // A result passed in by the caller is written to this stage's result file. Without one,
        // the recording is analysed locally, except in network mode, where the result stays null.
        if (resultBean == null && !noSaveResult) {
            resultBean = analysis(ecgDataArray, getResultPath(path));
        } else if (resultBean != null) {
            EcgDataManager.writeConfigMacureResultBean(resultBean, getResultPath(path));
        }
        String resultPath = resultBean == null ? "" : getResultPath(path);
        EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean(ecgDataArray, MainEcgManager.getInstance().getGainArray(), configBean);
        boolean saved = EcgDataManager.getInstance().saveEcgDataRecord(patientInfoBean, checkTime, resultBean, resultPath, path,
                configBean, leadExtendEnum, !noSaveResult, ecgDataInfoBean, null, sampleSettingConfig, 0);
        if (!saved) {
            finishFail();
            return;
        }
        callBackCommon.callBackProgress(context.getString(R.string.main_text_save_success));
        // An effectively final copy for the lambda, since resultBean may have been reassigned
        // above.
        MacureResultBean result = resultBean;
        long recordTime = checkTime;
        // showAnswer is false, so the upload's answer is not shown as a toast for the 12-lead
        // extension.
        uploadThen(false, () -> nextUploadOrPrintByLead12Extend(leadMode, noSaveResult, resultPath, path, result, recordTime, leadExtendEnum, sampleSettingConfig, ecgDataArray, pathOrigins));
    }

    /**
     * Network diagnosis with auto upload (not in demo mode) sends the case first; the loading
     * dialog lets the user skip the wait, and a flag lets only one of the skip and the upload's
     * answer go on to next, on a worker thread. Otherwise next runs at once.
     */
    private void uploadThen(boolean showAnswer, Runnable next) {
        // Any of these conditions runs next on the calling thread with no dialog; otherwise next
        // runs later, on a worker thread.
        if (!SettingManager.getInstance().isNetDiagnosisMode() || !configBean.getEcgSettingBean().isAutoUpload()
                || SettingManager.getInstance().isDemoMode()) {
            next.run();
            return;
        }
        // A one-element array, so that the dialog's listener and the upload callback can share the
        // flag from inside their lambdas.
        boolean[] flag = new boolean[]{false};
        showLoadingDialog(R.string.storage_tip_upload_ing, v -> {
            KLog.d("xu-ye");
            EcgDataManager.getInstance().setExportEmail(false);
            hideLoadingDialog();
            flag[0] = true;
            // After a skip, next runs at once; an upload answer arriving later only logs and is
            // otherwise dropped.
            ThreadManager.execute(next);
        });
        // Uploads whatever PatientCaseDaoLocal reports as the current last case, which is expected
        // to be the case saveEcgDataRecord has just stored.
        RemoteDiagnosisManager.getInstance().uploadDataSimple(context, PatientCaseDaoLocal.getCurrentLastItem(), false, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object result) {
                afterUpload(context.getString(R.string.storage_tip_upload_success));
            }

            // A failed upload goes on like a successful one.
            @Override
            public void callBackFail(Object result) {
                afterUpload(result);
            }

            private void afterUpload(Object result) {
                KLog.d("xu-ye ", result.toString());
                // Checked on the upload's answer: if the user has already skipped, neither the
                // toast nor next runs a second time.
                if (!flag[0]) {
                    if (showAnswer) {
                        ToastUtils.showShort(result.toString());
                    }
                    ThreadManager.execute(() -> {
                        // The answer, a success text or the failure's result, is reported as
                        // progress before the chain goes on.
                        callBackCommon.callBackProgress(result);
                        next.run();
                    });
                }
            }
        });
    }

    /**
     * After the upload: the server's result (network diagnosis), FTP (local diagnosis), then
     * print; the task ends when the print does, or at once without printing.
     *
     * @param resultPath the result file of the case
     * @param recordTime the time of the recording
     */
    public void nextUploadOrPrint(EcgSettingConfigEnum.LeadWorkModeType leadMode, boolean noSaveResult, String resultPath, String path,
                                  MacureResultBean resultBean, long recordTime, String sampleSettingConfig) {
        // Closes the upload dialog if uploadThen opened one; otherwise this does nothing.
        hideLoadingDialog();
        PatientCaseBean patientCaseBean = PatientCaseDaoLocal.getCurrentLastItem();
        // Without a saved case there is nothing to upload or print, so the recording ends here.
        if (patientCaseBean == null) {
            finishTask();
            return;
        }
        if (noSaveResult) {
            // In network mode the server's result is fetched first; both answers still end in
            // printOrFinish, so the task always finishes.
            RemoteDiagnosisManager.getInstance().downloadResult(patientCaseBean, new CallBackCommon() {
                @Override
                public void callBackSuccess(Object result) {
                    // On success the case takes its result path from the download, and the print
                    // uses the server's result instead of the one passed in.
                    PatientCaseDaoLocal.updateEcgDataResultPath(patientCaseBean);
                    printOrFinish(patientCaseBean, EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean),
                            recordTime, patientCaseBean.getEcgDataResultPath());
                }

                @Override
                public void callBackFail(Object result) {
                    String message = context.getString(R.string.main_text_print_ing);
                    KLog.d(message);
                    callBackCommon.callBackProgress(message);
                    // On failure the print uses the result passed in, which in network mode is
                    // usually null with an empty path.
                    printOrFinish(patientCaseBean, resultBean, recordTime, resultPath);
                }
            });
            return;
        } else if (leadMode != EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            // uploadByFtp runs on a worker thread, so printing starts without waiting for FTP.
            uploadByFtp(patientCaseBean);
        }
        printOrFinish(patientCaseBean, resultBean, recordTime, resultPath);
    }

    /**
     * Prints the case, or ends the task at once when print output is off.
     */
    private void printOrFinish(PatientCaseBean patientCaseBean, MacureResultBean resultBean, long recordTime, String resultPath) {
        // With print output off, the task ends here. Otherwise it ends only through printCallback,
        // when the print finishes, fails or is cancelled.
        if (!configBean.getRecordSettingBean().isPrintOutput()) {
            finishTask();
            return;
        }
        // the upload may have renamed the recording's file: the case holds its path
        EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, patientCaseBean.getEcgDataPath(), false);
        // The same printCallback serves both callback parameters, so every print outcome goes
        // through the handlers below.
        PrintManager.getInstance().printAll(context, configBean, ecgDataInfoBean, null, printCallback, patientCaseBean, resultBean,
                recordTime, printCallback, false, true, 0, resultPath);
    }

    /**
     * nextUploadOrPrint of the 12-lead extension; the print joins the two stages of the case
     * itself, so leadsList and path_origins only go to the log.
     */
    public void nextUploadOrPrintByLead12Extend(EcgSettingConfigEnum.LeadWorkModeType leadMode, boolean noSaveResult, String resultPath, String path,
                                                MacureResultBean resultBean, long recordTime, LeadExtendEnum leadExtendEnum, String sampleSettingConfig,
                                                short[][] leadsList, String path_origins) {
        // Only logging happens here; the rest of the path is the same as for an ordinary
        // recording.
        KLog.d("nextUploadOrPrintByLead12Extend", leadExtendEnum, path_origins, leadsList.length);
        nextUploadOrPrint(leadMode, noSaveResult, resultPath, path, resultBean, recordTime, sampleSettingConfig);
    }

    /**
     * Ends the handling of the recording: a single recording ends the task, a cycle goes on.
     */
    private void finishTask() {
        // Cleared before the callbacks, so a listener that checks isSampleTaskDoWithIng inside
        // them already sees the handling as done.
        sampleTaskDoWithIng = false;
        if (!ifCycleTask) {
            callBackCommon.callBackEnd(null);
        } else {
            callBackCommon.callBackProgress(context.getString(R.string.main_text_cycle_sample_ing));
        }
    }

    private void finishFail() {
        // The failure is only reported as progress; the task still ends, or the cycle goes on, as
        // after success.
        callBackCommon.callBackProgress(context.getString(R.string.main_text_save_fail));
        finishTask();
    }

    /**
     * Local analysis of raw board data; the result is also written to resultPath.
     */
    private MacureResultBean analysis(short[][] ecgDataArray, String resultPath) {
        callBackCommon.callBackProgress(context.getString(R.string.main_text_analysis_ing));
        // The local analysis writes its result to resultPath itself; the caller derives the same
        // path again from the data path.
        return EcgDataManager.getInstance().analysis(context, configBean.getEcgSettingBean().getLeadWorkModeType(),
                configBean.getEcgSettingBean().getLeadType(), patientInfoBean, ecgDataArray, true, resultPath, false);
    }

    /**
     * The result file next to the data file: "<data file name>__result".
     */
    private String getResultPath(String path) {
        // The file name without its extension, plus an empty second part, gives the double
        // underscore. For example "A12_x.dat" gives the data path of "A12_x__result".
        return SdLocal.getDataDatPath(context, String.format("%s_%s_result", FileUtil.getFileNameNoEx(new File(path).getName()), ""));
    }

    /**
     * Drug test: the heart rate of lead II over the 10 s from each point of the recording, as the
     * case's heart-rate points (DrugTestHeartPoint); null for other recordings.
     */
    private String getDrugTestHeartJson(String path, String drugTestPoints) {
        if (TextUtils.isEmpty(drugTestPoints)) {
            return null;
        }
        // The heart rates come from the saved file on disk, not from the array in memory.
        EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, path, false);
        if (ecgDataInfoBean == null) {
            return null;
        }
        // Row 1 of the parsed data is taken as lead II.
        short[] leadII = ecgDataInfoBean.getEcgDataArray()[1];
        // Each drug-test point gives its state and its time in seconds from the start of the
        // recording.
        List<DrugTestSaveBean> points = new Gson().fromJson(drugTestPoints, new TypeToken<List<DrugTestSaveBean>>() {
        }.getType());
        List<DrugTestHeartPoint> heartPoints = new ArrayList<>();
        for (DrugTestSaveBean point : points) {
            // The window start is held back so the window keeps its full 10000 samples near the
            // end. For example, with 25000 samples and a point whose start would be 20000, it
            // becomes min(20000, 15000) = 15000, and the window is 15000 to 25000. A recording
            // shorter than 10000 samples starts at 0 and uses all of its samples.
            int from = Math.min(point.getTime() * Constants.SAMPLE_RATE, Math.max(leadII.length - 10000, 0));
            short[] window = Arrays.copyOfRange(leadII, from, Math.min(from + 10000, leadII.length));
            heartPoints.add(new DrugTestHeartPoint(point.getDrugTestStateId(), point.getTime(), EcgDataManager.getDataHeartRateTempByQrs(window)));
        }
        return new Gson().toJson(heartPoints);
    }

    /**
     * The real-time, pre-sampling and RR modes show the case on the preview page when preview is
     * on, unless the real-time quick print alone is chosen.
     */
    private boolean isJumpPreview(EcgSettingConfigEnum.LeadWorkModeType leadMode) {
        boolean isPreviewMode = leadMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME
                || leadMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_PRE
                || leadMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR;
        // The quick-print-only switch is read from MMKV's default store, with false when it was
        // never set.
        return isPreviewMode && configBean.getEcgSettingBean().isPreview()
                && !MMKV.defaultMMKV().getBoolean("IS_ONLY_QUICK_PRINT_MODE", false);
    }

    private void startPreview(EcgSettingConfigEnum.LeadWorkModeType leadMode, String path, String resultPath, MacureResultBean resultBean, String drugTestPoints) {
        // Read before posting, so the page gets the case as it stands right after the save. When
        // there is no case, the page receives id -1.
        PatientCaseBean patientCaseBean = PatientCaseDaoLocal.getCurrentLastItem();
        // Activities must be started on the main thread, and sampleFinish may be running on a
        // worker thread.
        new Handler(Looper.getMainLooper()).post(() -> new PreviewManager.IntentBuilder()
                .previewPageEnum(PreviewPageEnum.PAGE_PREVIEW)
                .patientCase(patientCaseBean)
                .patientInfo(patientInfoBean)
                .macureResult(resultBean)
                .ecgDataFilePath(path)
                .setLeadWorkModeType(leadMode)
                .setLeadType(configBean.getEcgSettingBean().getLeadType())
                .setLeadShowStyleType(configBean.getEcgSettingBean().getLeadShowStyleType())
                .previewDataDbId(patientCaseBean != null ? patientCaseBean.getId() : -1)
                .drugTestPoints(drugTestPoints)
                .checkTimeStamp(checkTime)
                .analysisResultPath(resultPath)
                .useGainArray(MainEcgManager.getInstance().getGainArray())
                .startActivity(ActivityManager.getInstance().currentActivity()));
    }

    /**
     * Local diagnosis sends the case to the FTP server when one is set and FTP is the upload mode.
     */
    private void uploadByFtp(PatientCaseBean patientCaseBean) {
        // The FTP settings come from SettingManager's current config, not from the task's
        // configBean.
        CommunSettingBean communSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        boolean isFtpUploadMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLocalUpLoadMode() == SystemSettingConfigEnum.LocalUpLoadMode.FTP_UPLOAD_MODE;
        // Without a server address, or when another upload mode is chosen, the case is not sent
        // and nothing is reported.
        if (TextUtils.isEmpty(communSettingBean.getFtpServerIP()) || !isFtpUploadMode) {
            return;
        }
        List<PatientCaseBean> list = new ArrayList<>();
        list.add(patientCaseBean);
        // Runs on a worker thread so the print step does not wait for the transfer; the port text
        // is turned into a number by Util.parseInt.
        ThreadManager.execute(() -> FtpManager.UpToFtp(communSettingBean.getFtpServerIP(), Util.parseInt(communSettingBean.getFtpServerPort()),
                communSettingBean.getFtpUserName(), communSettingBean.getFtpPassword(), new ConnectListener() {
                    @Override
                    public void connectListener(boolean enableState, String msg) {
                        // Only a failed connection is shown; a successful one is silent.
                        if (!enableState && isFtpUploadMode) {
                            ToastUtils.showShort("FTP" + StringUtils.getString(R.string.storage_tip_upload_fail));
                        }
                    }
                }, list, new UpDataListener() {
                    // Results may come on different threads.
                    final AtomicInteger succeedNum = new AtomicInteger(0);
                    final AtomicInteger failedNum = new AtomicInteger(0);

                    @Override
                    public void UpSuccessDataListener(PatientCaseBean caseBean) {
                        succeedNum.incrementAndGet();
                        // The toast needs a callback to be set, so a task without one sends the
                        // case silently.
                        if (callBackCommon != null && isFtpUploadMode) {
                            ToastUtils.showShort("FTP" + StringUtils.getString(R.string.storage_tip_upload_success));
                        }
                    }

                    @Override
                    public void UpFailDataListener(PatientCaseBean caseBean) {
                        failedNum.incrementAndGet();
                        if (callBackCommon != null && isFtpUploadMode) {
                            ToastUtils.showShort("FTP" + StringUtils.getString(R.string.storage_tip_upload_fail));
                        }
                    }

                    @Override
                    public void UpFlashDataListener() {
                    }
                }));
    }

    /**
     * Print events of the task: every end of a print releases the printer; a single recording
     * then ends the task, a cycle goes back to sampling.
     */
    protected PrintCallback printCallback = new PrintCallback() {
        @Override
        public void printBegin(Object result) {
            // Shown as progress; the task stays busy until one of the end methods below runs.
            String message = context.getString(R.string.main_text_print_ing);
            KLog.d(message);
            callBackCommon.callBackProgress(message);
        }

        @Override
        public void printFinish(Object result) {
            KLog.d("baseSampleTask callback printFinish");
            // Every way a print can end calls printFinish on PrintManager first, before the task's
            // state changes.
            PrintManager.getInstance().printFinish(configBean);
            // Cleared before the end callbacks so that a listener sees the recording as fully
            // handled.
            sampleTaskDoWithIng = false;
            if (!ifCycleTask) {
                String message = context.getString(R.string.main_text_print_report_finish);
                KLog.d(message);
                callBackCommon.callBackProgress(message);
                callBackCommon.callBackEnd(null);
                return;
            }
            callBackCommon.callBackProgress(context.getString(R.string.main_text_cycle_sample_ing));
        }

        @Override
        public void printException(Object result) {
            KLog.d("baseSampleTask callback printException");
            // Any exception while handling the failure is swallowed here.
            try {
                String message = context.getString(R.string.main_text_print_fail);
                KLog.d(message);
                // The failure is shown only when print output is on in the record settings.
                if (configBean.getRecordSettingBean().isPrintOutput()) {
                    callBackCommon.callBackProgress(message);
                }
                PrintManager.getInstance().printFinish(configBean);
                // Cleared at once, even though the end or cycle message only follows after the
                // delay.
                sampleTaskDoWithIng = false;
                // The failure stays on screen for 2 s before the task ends or sampling goes on.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!ifCycleTask) {
                        callBackCommon.callBackEnd(null);
                    } else {
                        callBackCommon.callBackProgress(context.getString(R.string.main_text_cycle_sample_ing));
                    }
                }, 2000L);
            } catch (Exception e) {
            }
        }

        @Override
        public void printCancel(Object result) {
            KLog.d("baseSampleTask callback printCancel");
            // A cancel ends the task just like a finished print, only with its own message.
            PrintManager.getInstance().printFinish(configBean);
            sampleTaskDoWithIng = false;
            if (!ifCycleTask) {
                String message = context.getString(R.string.main_text_print_cancel);
                KLog.d(message);
                callBackCommon.callBackProgress(message);
                callBackCommon.callBackEnd(null);
                return;
            }
            callBackCommon.callBackProgress(context.getString(R.string.main_text_cycle_sample_ing));
        }
    };
}
