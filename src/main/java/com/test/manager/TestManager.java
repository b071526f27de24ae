/*
 * Runs factory-test batch jobs on a background thread behind one progress dialog: re-analysing
 * stored test ECG XML files, saving many copies of a bundled demo record, importing ECG XML files
 * copied from attached USB storage, and gathering interp result text files into an Excel sheet.
 * Each public job opens the dialog with showAlertDialog and starts work on ThreadManager. The
 * worker sets the shared operateIng flag, handles one file at a time and posts progress text
 * through handler. At the end it dismisses the dialog and posts a summary tip with success and
 * failure counts. Pressing the dialog's button clears operateIng, which each loop checks after
 * finishing an item.
 */
package com.test.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.utils.SdLocal;
import com.main.utils.UsbOtgMananger;
import com.main.utils.XmlUtil;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.UsbStorageImportTypeEnum;
import com.taltarex.manager.SettingManager;
import com.util.ExcelUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestManager {

    private final static String TAG = TestManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept afterwards, so every job shares the same
     * dialog fields and flag; destroy clears it so the next getInstance builds a new instance.
     */
    private static TestManager instance;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the manager, so the
     * first getInstance call must happen on the UI thread for the posted dialog updates to run
     * there.
     */
    Handler handler = new Handler();

    /**
     * Set true by a job's worker and cleared by the dialog button, by the end of a job and by a
     * failed USB copy; loops test it only after an item is done.
     */
    boolean operateIng;
    private AlertDialog alertDialog;
    /**
     * Title view inside the current progress dialog, the target of showDialogMessage; it is nulled
     * on dismissal so later messages are dropped.
     */
    private TextView loadTitleTextView;

    private TestManager() {
    }

    public static TestManager getInstance() {
        if (null == instance) instance = new TestManager();
        return instance;
    }


    private void init() {

    }

    private void destroy() {
        instance = null;
    }

    /**
     * 使用厂测的数据进行分析
     *
     * @param context
     */
    public void analysisList(final Activity context) {
        final String path = SdLocal.getTestDataFolder(context);
        final File folder = new File(path);
        // A missing or empty folder ends the call with a toast before any dialog is shown.
        if (!folder.exists() || folder.listFiles().length == 0) {
            ToastUtil.showToast(context, R.string.test_analysis_no_data);
            return;
        }
        showAlertDialog(context, R.string.test_analysis_ing_1);
        // NUM counts every entry in the folder, subdirectories included, and is the total shown in
        // each "index of NUM" message; NUM_SHOW equals it, so the pause below happens at the last
        // entry.
        final int NUM = folder.listFiles().length;
        final int NUM_SHOW = NUM;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                operateIng = true;
                int index = 0, failure = 0, success = 0;
                String macureResultFolderTest = SdLocal.getTestResultFolder(context);
                File macureResultTestFolder = new File(macureResultFolderTest);
                // Output of a previous run is deleted before the loop starts.
                if (macureResultTestFolder.exists()) {
                    FileUtil.deleteFile(context, macureResultTestFolder);
                }
                macureResultFolderTest = SdLocal.getTestResultFolder(context);
                // These placeholder values are replaced from each file's XML before its analysis,
                // and the one bean is reused for every file.
                PatientInfoBean patientBean = new PatientInfoBean();
                patientBean.setAge("25");
                patientBean.setSex("M");
                patientBean.setArchivesName("test");
                patientBean.setPatientNumber("000001");
                // Holds the lead arrays handed to analysis: either a truncated copy or the file's
                // own array.
                short[][] dataBak = null;
                try {
                    EcgDataInfoBean dataLocal;
                    File[] fs = folder.listFiles();
                    for (File f : fs) {
                        index++;
                        String fName = f.getAbsolutePath();
                        dataLocal = XmlUtil.getEcgDataFromXml(context, fName, false);
                        patientBean.setPatientNumber(dataLocal.getPatientId());
                        patientBean.setArchivesName(dataLocal.getPatientName());
                        patientBean.setAge(dataLocal.getPatientAge());
                        patientBean.setSex(dataLocal.getPatientSex());

                        // Each lead is cut to its first 10000 samples before analysis. The shared
                        // buffer is reallocated whenever its shape does not match the current
                        // file, and is otherwise reused.
                        int cutLength = 10000;
                        if (dataLocal.getEcgDataArray()[0].length > cutLength) {
                            KLog.d(String.format("测试数据超过最大值:%d,自动截取", cutLength));
                            if (null == dataBak || dataBak.length != dataLocal.getEcgDataArray().length || dataBak[0].length != cutLength) {
                                dataBak = new short[dataLocal.getEcgDataArray().length][cutLength];
                            }
                            // For example, 12 leads of 25000 samples become a 12 by 10000 copy,
                            // while leads of 8000 samples are passed as they are. Only lead 0 is
                            // measured, so a shorter later lead makes arraycopy throw and the
                            // catch below ends the whole loop.
                            for (int i = 0; i < dataLocal.getEcgDataArray().length; i++) {
                                System.arraycopy(dataLocal.getEcgDataArray()[i], 0, dataBak[i], 0, cutLength);
                            }
                        } else {
                            dataBak = dataLocal.getEcgDataArray();
                        }
                        dataLocal.getEcgDataGain();
                        String msg;
                        // A non-null analysis result counts as success and null as failure; either
                        // way the loop goes on to the next file.
                        if (null != EcgDataManager.getInstance().analysis(context,
                                EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME, dataLocal.getLeadType(),
                                patientBean, dataBak, true, null, true)) {
                            success++;
                            msg = String.format(context.getString(R.string.test_analysis_data_success), index, NUM);
                        } else {
                            failure++;
                            msg = String.format(context.getString(R.string.test_analysis_data_success), index, NUM);
                        }
                        showDialogMessage(msg);

                        // Holds the last progress message on screen for one second before the
                        // dialog closes.
                        if (index == NUM_SHOW) {
                            Thread.sleep(1000);
                        }
                        // Cancelling takes effect only after the current file is done.
                        if (!operateIng) break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //手动关闭
                dismissDialog(0);
                operateIng = false;
                // Copied into effectively final locals so the posted lambda can capture them.
                int nFailure = failure, nSuccess = success;
                handler.post(() -> {
                    DialogSystemUtil.alertTipSimple(context, String.format(context.getString(R.string.test_analysis_data_finish), nSuccess, nFailure));
                });
            }
        });
    }


    /**
     * 生成测试的记录数据
     *
     * @param context
     * @param num
     */
    public void makeTestRecord(final Activity context, final int num) {
        showAlertDialog(context, R.string.test_create_ing_1);
        ThreadManager.execute(() -> {
            operateIng = true;
            int index = 0, failure = 0, success = 0;
            try {
                // The bundled demo XML is parsed once and the same bean is saved on every pass.
                EcgDataInfoBean bean = XmlUtil.getEcgDataFromXml(context, context.getAssets().open("demo_ecg_data/wave_normal_history_001.xml"), false, -1);
                // Pre-increment runs the body with index 1 to num, so num of 5 saves five records;
                // num of zero or less saves none and reports 0 and 0.
                while (++index <= num) {
                    String msg;
                    if (makeTestRecordSimple(context, bean, true)) {
                        success++;
                        msg = String.format(context.getString(R.string.test_create_data_success), index, num);
                    } else {
                        failure++;
                        msg = String.format(context.getString(R.string.test_create_data_fail), index, num);
                    }
                    showDialogMessage(msg);

                    if (index == num) {
                        Thread.sleep(1000);
                    }
                    if (!operateIng) break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //手动关闭
            dismissDialog(0);
            operateIng = false;
            int nFailure = failure, nSuccess = success;
            handler.post(() -> {
                DialogSystemUtil.alertTipSimple(context, String.format(context.getString(R.string.test_create_data_finish), nSuccess, nFailure));
            });
        });
    }

    /**
     * Saves dataBean as a dat file under a unique name, optionally analyses it and writes the
     * result file beside it, then registers the record with saveEcgDataRecord and returns that
     * call's result. The time passed there is the possibly advanced currentTimeMillis, so the
     * record time matches the second in its name.
     */
    final boolean makeTestRecordSimple(final Context context, EcgDataInfoBean dataBean, boolean isHaveResult) {
        long currentTimeMillis = System.currentTimeMillis();
        // The record name has one-second resolution. A name already taken on disk is moved on to
        // the next free second.
        String timeText = DateUtil.stringFromDate(new Date(currentTimeMillis), "yyyyMMddHHmmss");
        String recordName = "";
        String recordPath = "";
        recordName = String.format("%s_%s", dataBean.getPatientId(), timeText);
        //数据文件，dat
        recordPath = SdLocal.getDataDatPath(context, recordName);
        // Each clash adds 1000 ms; if PATIENT_t is taken, the name for t plus one second is tried,
        // and so on until no dat file exists.
        while (new File(recordPath).exists()) {
            currentTimeMillis += 1000;
            timeText = DateUtil.stringFromDate(new Date(currentTimeMillis), "yyyyMMddHHmmss");
            recordName = String.format("%s_%s", dataBean.getPatientId(), timeText);
            recordPath = SdLocal.getDataDatPath(context, recordName);
        }
        PatientInfoBean patientBean = new PatientInfoBean();
        patientBean.setPatientNumber(dataBean.getPatientId());
        patientBean.setArchivesName(dataBean.getPatientName());
        patientBean.setAge(dataBean.getPatientAge());
        patientBean.setSex(dataBean.getPatientSex());
        //保存dat
        EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), recordPath, dataBean, patientBean);
        MacureResultBean macureResult = null;
        String macureResultPath = "";
        // With isHaveResult false, no analysis runs and a null result with an empty path is
        // registered.
        if (isHaveResult) {
            macureResult = EcgDataManager.getInstance().analysis(context,
                    EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME,
                    dataBean.getLeadType(), patientBean, dataBean.getEcgDataArray(), true, null, false);
            if (null != macureResult) {
                File file = new File(recordPath);
                // The result is written only if the dat file exists after saving; for a dat named
                // A.dat the result name is built from "A__result", with two underscores because
                // the second format field is empty.
                if (file.exists()) {
                    macureResultPath = SdLocal.getDataDatPath(context, String.format("%s_%s_result", FileUtil.getFileNameNoEx(file.getName()), ""));
                    EcgDataManager.getInstance().writeConfigMacureResultBean(macureResult, macureResultPath);
                } else {
                    macureResultPath = "";
                }
            } else {
                macureResultPath = "";
            }
        }
        return EcgDataManager.getInstance().saveEcgDataRecord(patientBean,
                currentTimeMillis,
                macureResult, macureResultPath, recordPath, SettingManager.getInstance().getConfigBeanTemp(), null, true, dataBean, null, "", 0);
    }

    /**
     * 导入数据
     */
    public void importData(final Activity context) {
        // Without attached USB storage the call ends with a toast before any dialog or thread
        // starts.
        if (!UsbOtgMananger.getInstance().checkIfStorageAttach()) {
            ToastUtil.showToast(context, R.string.export_text_usb_storage_not_found);
            return;
        }
        showAlertDialog(context, R.string.test_import_data_usb_copy_ing_1);
        ThreadManager.execute(() -> {
            operateIng = true;
            File tempFile = new File(SdLocal.getImportEcgDataFolder(context));
            // The import folder is emptied first so only files from this copy are processed.
            if (tempFile.exists()) {
                FileUtil.deleteFile(context, tempFile);
            }
            SdLocal.getImportEcgDataFolder(context);
            UsbOtgMananger.getInstance().updateCurrentCanUseStorage(context);
            // Progress is reset before the copy so percentages start from zero.
            UsbOtgMananger.getInstance().setProgressSize(0);
            // Copies ECG data files from USB into tempFile; onSuccess then turns each copied file
            // into a record, onProgress reports the copy percentage and onFail ends the job
            // without a summary tip.
            UsbOtgMananger.getInstance().importUpgradeFile(context, UsbStorageImportTypeEnum.APP_IMPORT_ECG_DATA,
                    tempFile, new UsbOtgMananger.OnUsbProgress() {
                        @Override
                        public void onSuccess(Object file) {
                            showDialogMessage(R.string.test_import_data_usb_copy_success);
                            try {
                                // Gives the copy-success message half a second on screen before
                                // record creation starts.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The callback's file argument is not used; the whole import folder is
                            // listed instead and each file is parsed and saved with analysis
                            // through makeTestRecordSimple.
                            File[] files = tempFile.listFiles();
                            int NUM = files.length, index = 0, failure = 0, success = 0;
                            try {
                                for (File f : files) {
                                    String fName = f.getAbsolutePath();
                                    ++index;
                                    EcgDataInfoBean dataBean = XmlUtil.getEcgDataFromXml(context, fName, false);
                                    String msg;
                                    if (makeTestRecordSimple(context, dataBean, true)) {
                                        success++;
                                        msg = String.format(context.getString(R.string.test_import_data_success), index, NUM);
                                    } else {
                                        failure++;
                                        msg = String.format(context.getString(R.string.test_import_data_fail), index, NUM);
                                    }
                                    showDialogMessage(msg);

                                    if (index == NUM) {
                                        Thread.sleep(1000);
                                    }
                                    if (!operateIng) break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //手动关闭
                            dismissDialog(0);
                            operateIng = false;
                            int nFailure = failure, nSuccess = success;
                            handler.post(() -> {
                                DialogSystemUtil.alertTipSimple(context, String.format(context.getString(R.string.test_import_data_finish), nSuccess, nFailure));
                            });
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize, int percent) {
                            showDialogMessage(String.format(context.getString(R.string.test_import_data_usb_copy_ing_2), percent));
                        }

                        @Override
                        public void onFail(int what) {
                            showDialogMessage(R.string.test_import_data_usb_copy_fail);

                            // The fail message and the dismissal are both posted to handler, so
                            // the message shows only until the dismissal runs.
                            dismissDialog(0);
                            operateIng = false;
                        }
                    });
        });
    }

    /**
     * The button callback reads the alertDialog field when clicked, after it has been assigned,
     * and clears operateIng so the running loop stops after its current item.
     */
    private void showAlertDialog(Activity activity, int resId) {
        alertDialog = DialogSystemUtil.showProgressDialog(activity, resId, view -> {
            operateIng = false;
            alertDialog.dismiss();
        });
        // The title view is looked up in the dialog's decor view, so the progress dialog layout
        // must contain an R.id.loadTitleTextView view.
        loadTitleTextView = alertDialog.getWindow().getDecorView().findViewById(R.id.loadTitleTextView);
    }

    /**
     * Runs on handler after delayTime milliseconds; all callers here pass 0. Nulling both fields
     * makes later showDialogMessage posts no-ops.
     */
    final void dismissDialog(int delayTime) {
        handler.postDelayed(() -> {
            if (null != alertDialog && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
                loadTitleTextView = null;
            }
        }, delayTime);
    }

    /**
     * Workers call this from background threads, so the text is set through handler on the UI
     * thread.
     */
    private void showDialogMessage(String message) {
        handler.post(() -> {
            if (loadTitleTextView != null) {
                loadTitleTextView.setText(message);
            }
        });
    }

    /**
     * Same as the String overload but takes a string resource id, resolved by setText(int).
     */
    private void showDialogMessage(int message) {
        handler.post(() -> {
            if (loadTitleTextView != null) {
                loadTitleTextView.setText(message);
            }
        });
    }


    /**
     * 导出结果
     *
     * @param context
     */
    public void exportResult(final Activity context) {
        final String path = SdLocal.getTestGlassgowResultFolder(context);
        final File folder = new File(path);
        // A missing or empty result folder ends the call with a toast.
        if (!folder.exists() || folder.listFiles().length == 0) {
            ToastUtil.showToast(context, "结果目录，没有文件");
            return;
        }
        showAlertDialog(context, R.string.main_text_export_ing);
        // The count is the number of files in the folder ending in "result_Interp.txt".
        int interpCount = 0;
        // Counting happens on the calling thread before the worker lists the folder again, so
        // files added in between are not included in NUM.
        for (File f : folder.listFiles()) {
            if (f.getName().endsWith("result_Interp.txt")) interpCount++;
        }
        final int NUM = interpCount;
        final int NUM_SHOW = NUM;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                operateIng = true;
                int index = 0, failure = 0, success = 0;
                String macureResultFolderTest = SdLocal.getTempExcelPath(context, "result");
                File macureResultTestFolder = new File(macureResultFolderTest);
                // An Excel file from a previous export at the same path used by exportExcel is
                // deleted first.
                if (macureResultTestFolder.exists()) {
                    FileUtil.deleteFile(context, macureResultTestFolder);
                }
                // LinkedHashMap keeps insertion order, so sheet rows follow the sorted file order.
                Map<String, String> map = new LinkedHashMap();
                try {
                    File[] fs = folder.listFiles();
                    // Directories sort before files, then names compare with String.compareTo, so
                    // "B..." comes before "a..." and "10..." before "9...".
                    Arrays.sort(fs, new Comparator<File>() {
                        @Override
                        public boolean equals(Object obj) {
                            return true;
                        }

                        @Override
                        public int compare(File o1, File o2) {
                            if (o1.isDirectory() && o2.isFile())
                                return -1;
                            if (o1.isFile() && o2.isDirectory())
                                return 1;
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    for (File f : fs) {
                        String path = f.getAbsolutePath();
                        if (path.endsWith("result_Interp.txt")) {
                            index++;
                            // The key is the file name, so each record keeps its own row.
                            map.put(f.getName(), FileUtil.read(path, "UTF-8"));
                            success++;
                            String msg = String.format(context.getString(R.string.test_analysis_data_success), index, NUM);
                            showDialogMessage(msg);
                        }
                        // The Excel file is written once index reaches NUM, at the last interp
                        // file. With no interp file, nothing is exported.
                        if (NUM > 0 && index == NUM) {
                            showDialogMessage("生成excel中，请稍等");
                            exportExcel(context, map);
                            break;
                        }
                        if (!operateIng) break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //手动关闭
                dismissDialog(0);
                operateIng = false;
                int nFailure = failure, nSuccess = success;
                handler.post(() -> {
                    DialogSystemUtil.alertTipSimple(context, String.format(context.getString(R.string.test_analysis_data_finish), nSuccess, nFailure));
                });
            }
        });
    }

    /**
     * Builds one two-cell row per map entry and writes them to the shared "result" Excel path. A
     * key like "P1_x_result_Interp.txt" yields "P1"; a key with no underscore yields the whole
     * name.
     */
    public void exportExcel(Context context, Map<String, String> map) {
        List<List<String>> recordDatasLC = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            List<String> lc = new ArrayList<>(2);
            lc.add(entry.getKey().split("_")[0]);
            lc.add(entry.getValue());
            recordDatasLC.add(lc);
        }
        String excelName = SdLocal.getTempExcelPath(context, "result");
        // The sheet has two columns, patient id (the file name up to its first underscore) and the
        // interp text, with one row per map entry in insertion order.
        ExcelUtil.initExcel(excelName, new String[]{"患者id", "诊断结果"}, "sheet1");
        ExcelUtil.writeObjListToExcel(recordDatasLC, excelName, context);
    }
}
