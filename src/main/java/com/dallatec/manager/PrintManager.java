package com.dallatec.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import cn.com.heaton.blelibrary.spp.BlePrint.BluetoothPrinter;
import cn.com.heaton.blelibrary.spp.BtManager;

import com.zalvanor.manager.AppStartManager;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.utils.Lead12ExtendUtils;
import com.dallatec.entity.DrugTestHeartPoint;
import com.dallatec.entity.DrugTestSaveBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.LeadBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.entity.dictionary.ThermalPrintExceptionEnum;
import com.dallatec.print.laser.LaserPrintUtil;
import com.dallatec.print.thermal.DrawEcgThread;
import com.dallatec.print.thermal.PrintCallback;
import com.dallatec.print.thermal.PrintTask;
import com.dallatec.print.thermal.Send2PrinterThread;
import com.dallatec.print.thermal.SmartEcgDataSendIntentService;
import com.dallatec.print.thermal.SmartEcgDataSendThread;
import com.dallatec.print.thermal.ThermalPrintUtil;
import com.dallatec.wave.DrugTestManager;
import com.dallatec.wave.thermal.AutoTemplate12Lead_12ch;
import com.dallatec.wave.thermal.AutoTemplate12Lead_3ch;
import com.dallatec.wave.thermal.AutoTemplate12Lead_3ch_1rhy;
import com.dallatec.wave.thermal.AutoTemplate12Lead_3ch_3rhy;
import com.dallatec.wave.thermal.AutoTemplate12Lead_6ch;
import com.dallatec.wave.thermal.AutoTemplate12Lead_6ch_1rhy;
import com.dallatec.wave.thermal.AutoTemplate15Lead_15ch;
import com.dallatec.wave.thermal.AutoTemplate15Lead_3ch;
import com.dallatec.wave.thermal.AutoTemplate15Lead_3ch_1rhy;
import com.dallatec.wave.thermal.AutoTemplate15Lead_3ch_3rhy;
import com.dallatec.wave.thermal.AutoTemplate18Lead_18ch;
import com.dallatec.wave.thermal.AutoTemplate18Lead_3ch;
import com.dallatec.wave.thermal.AutoTemplate18Lead_6ch;
import com.dallatec.wave.thermal.AutoTemplate18Lead_6ch_1rhy;
import com.dallatec.wave.thermal.AutoTemplate18Lead_6ch_2rhy;
import com.dallatec.wave.thermal.AutoTemplate6Lead_3ch;
import com.dallatec.wave.thermal.AutoTemplate6Lead_6ch;
import com.dallatec.wave.thermal.AutoTemplate9Lead_3ch;
import com.dallatec.wave.thermal.AutoTemplate9Lead_3ch_1rhy;
import com.dallatec.wave.thermal.AutoTemplate9Lead_3ch_3rhy;
import com.dallatec.wave.thermal.AutoTemplate9Lead_9ch;
import com.dallatec.wave.thermal.AutoTemplateCommonLead_nch;
import com.dallatec.wave.thermal.AutoTemplateHighDrugTest_1rhy;
import com.dallatec.wave.thermal.AverageTemplateResult;
import com.dallatec.wave.thermal.BaseThermalPrintTemplate;
import com.dallatec.wave.thermal.CommonTemplateResult;
import com.dallatec.wave.thermal.HighDrugTestTemplateLastResult;
import com.dallatec.wave.thermal.HighFrankTemplateEcg_3ch;
import com.dallatec.wave.thermal.HighHRVTemplateResult;
import com.dallatec.wave.thermal.HighMacureValueTemplateResult;
import com.dallatec.wave.thermal.HighRRTemplateEcg;
import com.dallatec.wave.thermal.HighRRTemplateResult;
import com.dallatec.wave.thermal.ManualTemplate12Lead_12ch;
import com.dallatec.wave.thermal.ManualTemplate12Lead_3ch;
import com.dallatec.wave.thermal.ManualTemplate12Lead_3ch_1rhy;
import com.dallatec.wave.thermal.ManualTemplate12Lead_3ch_3rhy;
import com.dallatec.wave.thermal.ManualTemplate12Lead_6ch;
import com.dallatec.wave.thermal.ManualTemplate12Lead_6ch_1rhy;
import com.dallatec.wave.thermal.ManualTemplate15Lead_15ch;
import com.dallatec.wave.thermal.ManualTemplate15Lead_3ch;
import com.dallatec.wave.thermal.ManualTemplate15Lead_3ch_1rhy;
import com.dallatec.wave.thermal.ManualTemplate15Lead_3ch_3rhy;
import com.dallatec.wave.thermal.ManualTemplate15Lead_6chAdd6chAdd3ch;
import com.dallatec.wave.thermal.ManualTemplate15Lead_6chAdd6chAdd3ch_1rhy;
import com.dallatec.wave.thermal.ManualTemplate15Lead_6chAdd9ch;
import com.dallatec.wave.thermal.ManualTemplate18Lead_12chAdd6ch;
import com.dallatec.wave.thermal.ManualTemplate18Lead_18ch;
import com.dallatec.wave.thermal.ManualTemplate18Lead_3ch;
import com.dallatec.wave.thermal.ManualTemplate18Lead_6ch;
import com.dallatec.wave.thermal.ManualTemplate18Lead_6ch_1rhy;
import com.dallatec.wave.thermal.ManualTemplate18Lead_6ch_2rhy;
import com.dallatec.wave.thermal.ManualTemplate6Lead_3ch;
import com.dallatec.wave.thermal.ManualTemplate6Lead_6ch;
import com.dallatec.wave.thermal.ManualTemplate9Lead_3ch;
import com.dallatec.wave.thermal.ManualTemplate9Lead_3ch_1rhy;
import com.dallatec.wave.thermal.ManualTemplate9Lead_3ch_3rhy;
import com.dallatec.wave.thermal.ManualTemplate9Lead_6chAdd3ch;
import com.dallatec.wave.thermal.ManualTemplate9Lead_9ch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.BitmapUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.PdfUtil;
import com.main.utils.SdLocal;
import com.main.utils.WaveEncodeUtil;
import com.ralravia.Constants;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.zalreren.manager.PreviewManager;
import com.garmevex.gri.GriBuildInfo;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.backentity.RecordSettingBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.PrintDeviceType;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DemoMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DiagnosticMode;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import cpcl.PrinterHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Keeps the thread handles, task queues and flags that every thermal method shares, so callers
 * reach it through getInstance() to see the same state.
 */
public class PrintManager {
    private static final String TAG = "PrintManager";
    private static int THERMAL_BITMAP_HEIGHT = 1728;
    /**
     * Sender thread that DrawEcgThread is built around; the status checks also call
     * deviceAvailable() on it, so those checks need initThermalPrint to have run first.
     */
    private Send2PrinterThread send2PrinterThread;
    /**
     * Consumer of queued PrintTask objects; the thermal queueing methods call setPrintCallback and
     * addTask on it without a null check.
     */
    private DrawEcgThread drawEcgThread;
    /**
     * Tasks of the current streaming auto-mode print. A copy-on-write list lets the clearing loops
     * call remove inside a for-each: the iterator walks a snapshot, so no
     * ConcurrentModificationException is thrown and the list ends up empty.
     */
    private CopyOnWriteArrayList<PrintTask> printTaskCommons = new CopyOnWriteArrayList<>();
    /**
     * The single running manual-mode task. When it is null, the next printByThermalManualMode call
     * builds a new template and task, so printThermalSwitch and printManualCancel restart manual
     * printing by setting it to null.
     */
    private PrintTask printTaskManual;
    /**
     * Recreated and started by each initThermalPrint call and stopped by stopThermalPrint.
     */
    private SmartEcgDataSendThread smartEcgDataSendThread;
    private SmartEcgDataSendIntentService smartEcgDataSendIntentService;

    private static PrintManager instance = null;

    private PrintManager() {
    }

    /**
     * Creates the shared instance on first use. After destroy() clears it, the next call builds a
     * fresh manager whose thread fields stay null until initThermalPrint runs again.
     */
    public static PrintManager getInstance() {
        if (instance == null) {
            instance = new PrintManager();
        }
        return instance;
    }

    public void init() {
    }

    /**
     * Returns a vertical offset for row i of count rows laid out in groups of leadModeCount. It is
     * 0 unless either gain entry is exactly 4.0; then rows in the first group get +100 on
     * PAGE_REPORT (+40 on other pages) and rows in the last group get -100 (-40). With
     * leadModeCount 3 and count 12 on the report page, rows 0 to 2 get +100 and rows 9 to 11 get
     * -100; with count 10, only row 9 is last.
     */
    public static int calcuateEcgY(float[] sensitivity, int leadModeCount, int count, int i, PreviewPageEnum pageEnum) {
        boolean mulLead = sensitivity[0] == 4.0F || sensitivity[1] == 4.0F;
        // When count divides evenly into groups, the whole final group counts as last; otherwise
        // only the final row does.
        boolean isLastPage = (count % leadModeCount) == 0;
        int ecgy = 0;
        boolean isFirst = false;
        boolean isLast = false;
        if (mulLead) {
            // A group size of 1 marks no row as first or last, so every row gets 0 even at gain
            // 4.0.
            if (leadModeCount == 1) {
                isFirst = false;
                isLast = false;
            } else {
                // When the first and last groups overlap, for example count 2 with leadModeCount
                // 3, isFirst is tested first below and wins.
                isFirst = i < leadModeCount;
                isLast = isLastPage ? i > count - leadModeCount - 1 : i == count - 1;
            }
            if (pageEnum == PreviewPageEnum.PAGE_REPORT) {
                if (isFirst) ecgy = 100;
                else if (isLast) ecgy = -100;
            } else {
                if (isFirst) ecgy = 40;
                else if (isLast) ecgy = -40;
            }
        }
        return ecgy;
    }

    /**
     * Calls stopThermalPrint first, which nulls the thread fields, so the checks that follow
     * always build new threads. The drawing thread is constructed with the sender; both get
     * maximum priority and are started, then a new SmartEcgDataSendThread is started. Calling this
     * twice therefore restarts the threads rather than running two sets.
     */
    public void initThermalPrint() {
        stopThermalPrint();
        if (send2PrinterThread == null) {
            send2PrinterThread = new Send2PrinterThread();
        }
        if (drawEcgThread == null && send2PrinterThread != null) {
            drawEcgThread = new DrawEcgThread(send2PrinterThread);
        }
        if (drawEcgThread != null && send2PrinterThread != null) {
            drawEcgThread.setPriority(Thread.MAX_PRIORITY);
            send2PrinterThread.setPriority(Thread.MAX_PRIORITY);
            drawEcgThread.start();
            send2PrinterThread.start();
        }
        smartEcgDataSendThread = new SmartEcgDataSendThread();
        smartEcgDataSendThread.setPriority(Thread.MAX_PRIORITY);
        smartEcgDataSendThread.startThread();
    }

    /**
     * Stops the drawing thread, then the sender, then the smart-data thread. Each field is nulled,
     * so a second call does nothing and initThermalPrint can rebuild them. Methods that queue
     * tasks will then fail on the null drawEcgThread until threads are started again.
     */
    public void stopThermalPrint() {
        if (drawEcgThread != null) {
            drawEcgThread.stopThread();
            drawEcgThread = null;
        }
        if (send2PrinterThread != null) {
            send2PrinterThread.normalTerminate();
            send2PrinterThread = null;
        }
        if (smartEcgDataSendThread != null) {
            smartEcgDataSendThread.stopThread();
            smartEcgDataSendThread = null;
        }
    }

    /**
     * Stops the threads and drops the singleton. Code still holding the old instance sees null
     * thread fields.
     */
    public void destroy() {
        stopThermalPrint();
        instance = null;
    }

    public PrintTask getPrintTaskManual() {
        return printTaskManual;
    }

    /**
     * One-shot flag for printByThermalManualMode: while it is set, the next call attaches a
     * scale-pulse block instead of ECG data and then clears the flag.
     */
    private boolean clickMakeScale = false;

    public boolean isClickMakeScale() {
        return clickMakeScale;
    }

    public void setClickMakeScale(boolean clickMakeScale) {
        this.clickMakeScale = clickMakeScale;
    }

    /**
     * Set to true by printThermalSwitch and to false by printManualCancel; exposed through the
     * accessors below.
     */
    private boolean clickLeadSwitch = false;

    public boolean isClickLeadSwitch() {
        return clickLeadSwitch;
    }

    public void setClickLeadSwitch(boolean clickLeadSwitch) {
        this.clickLeadSwitch = clickLeadSwitch;
    }

    /**
     * Builds the footer text for printed reports. Fields are appended in a fixed order (mode
     * label, speed, gain, AC filter, EMG or low-pass filter, baseline filter, software version,
     * analysis version or oldCaseContent, institution, check time, print time), and each field is
     * followed by a tab-space-tab separator, so the text ends with a separator. Optional fields
     * are left out entirely rather than printed blank.
     */
    public String getPrintBottomInfo(Context context, ConfigBean configBean, boolean isNetOrLocal, long checkTime, int heartRate, boolean isNormal, String oldCaseContent) {
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        SystemSettingBean systemSettingBean = configBean.getSystemSettingBean();

        StringBuilder queryResult = new StringBuilder();
        String demoMode = "";
        // The emergency-use label takes precedence. The demo label is considered only when that
        // mode is off, and it reads the temporary config from SettingManager, not the configBean
        // passed in.
        if (LoginManager.getInstance().isEmergencyUseMode()) {
            demoMode = context.getString(R.string.main_text_ecg_mode_busy_use);
        } else {
            DemoMode mode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
            if (mode != DemoMode.DEMOMODE_CLOSE) {
                demoMode = context.getString(R.string.setting_text_sys_demo_mode);
            }
        }

        //体验模式
        if (!TextUtils.isEmpty(demoMode)) {
            queryResult.append(demoMode);
            queryResult.append("\t \t");
        }
        //速度单位mm/s
        queryResult.append(ecgSettingBean.getLeadSpeedType().getName());
        queryResult.append("\t \t");
        //增益mm/mV
        if (ecgSettingBean.getLeadGainType() == LeadGainType.GAIN_AUTO) {
            // Auto gain prints the live gain pair multiplied by 10: a single value when both
            // entries are equal, otherwise the two values joined by a slash. For example, gains of
            // 1 and 2 print as 10 and 20 separated by a slash, followed by mm/mV.
            if (AppStartManager.getGain_Array()[0] == AppStartManager.getGain_Array()[1]) {
                queryResult.append(AppStartManager.getGain_Array()[0] * 10 + "mm/mV");
                queryResult.append("\t \t");
            } else {
                queryResult.append(AppStartManager.getGain_Array()[0] * 10 + "/" + AppStartManager.getGain_Array()[1] * 10 + "mm/mV");
                queryResult.append("\t \t");
            }
        } else {
            queryResult.append(ecgSettingBean.getLeadGainType().getName());
            queryResult.append("\t \t");
        }
        //AC 50hz
        if (ecgSettingBean.getFilterAc() == LeadFilterType.FILTER_AC_OPEN && (systemSettingBean.getLeadFilterTypeAc() == LeadFilterType.FILTER_AC_50_HZ
                || systemSettingBean.getLeadFilterTypeAc() == LeadFilterType.FILTER_AC_60_HZ)) {
            queryResult.append(String.format("AC %s", systemSettingBean.getLeadFilterTypeAc().getName()));
            queryResult.append("\t \t");
        }
        //EMG 遍历 25Hz - 45Hz
        if (ecgSettingBean.getFilterEmg().ordinal() >= LeadFilterType.FILTER_EMG_25.ordinal()
                && ecgSettingBean.getFilterEmg().ordinal() <= LeadFilterType.FILTER_EMG_45.ordinal()) {
            queryResult.append(String.format("EMG %s", ecgSettingBean.getFilterEmg().getName()));
            queryResult.append("\t \t");
        } else //LP 遍历 75Hz - 300Hz
            if (ecgSettingBean.getFilterLowpass().ordinal() >= LeadFilterType.FILTER_LOWPASS_75.ordinal()
                    && ecgSettingBean.getFilterLowpass().ordinal() <= LeadFilterType.FILTER_LOWPASS_300.ordinal()) {
                queryResult.append(String.format("LP %s", ecgSettingBean.getFilterLowpass().getName()));
                queryResult.append("\t \t");
            }
        //基线滤波
        queryResult.append(String.format("ADS %s", ecgSettingBean.getFilterBaseline().getName()));
        queryResult.append("\t \t");
        //软件版本
        queryResult.append(String.format("%s", SettingManager.getInstance().getSoftwareVersionName()));
        queryResult.append("\t \t");
        //方案版本
        if (configBean.getRecordSettingBean().getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_FAST) {
            if (configBean.getSystemSettingBean().getDiagnosticMode() == DiagnosticMode.NET_MODE) {
                queryResult.append("AIECG-SL");
                queryResult.append(" V1.0.0.0");
            } else if (configBean.getSystemSettingBean().isUseGlasgow()
                    && configBean.getEcgSettingBean().getLeadType() == LeadType.LEAD_12) {
                queryResult.append("Glasgow");
                GriBuildInfo griBuildInfo = new GriBuildInfo();
                griBuildInfo.jGetBuildInfo();
                queryResult.append(String.format(" V%s", griBuildInfo.getVersion()));
            } else {
                queryResult.append("CWECG-SLA");
                queryResult.append(" V1.0.0.0");
            }
            queryResult.append(String.format("%s", ""));
            queryResult.append("\t \t");
        } else {
            queryResult.append(String.format("%s", oldCaseContent));
            queryResult.append("\t \t");
        }
        //机构描述
        String organizationName = configBean.getPatientInfoSettingBean().getInstituteName() != null ? configBean.getPatientInfoSettingBean().getInstituteName() : configBean.getSystemSettingBean().getOrganizationName();
        if (!TextUtils.isEmpty(organizationName)) {
            queryResult.append(String.format("%s", organizationName));
            queryResult.append("\t \t");
        }
        //检查时间
        if (checkTime > 0) {
            queryResult.append(String.format("%s %s", context.getString(R.string.print_export_bottom_info_checktime), SettingManager.getInstance().formatDateMsString(context, checkTime)));
            queryResult.append("\t \t");
        }
        //打印时间
        if (isNetOrLocal) {
            ReportSettingBean printTimeBean = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.PRINT_TIME.ordinal());
            if (printTimeBean.isValue()) {
                queryResult.append(String.format("%s %s", context.getString(R.string.print_export_bottom_info_printtime), SettingManager.getInstance().formatDateMsString(context, System.currentTimeMillis())));
                queryResult.append("\t \t");
            }
        }
        return queryResult.toString();
    }

    /**
     * Adapts a measurement result to the heart-rate argument: the AI result's HR truncated to int,
     * or -1 when the result or its AI bean is null.
     */
    public String getPrintBottomInfo(Context context, ConfigBean configBean, boolean isNetOrLocal, long checkTime, boolean isNormal, String oldCaseContent, MacureResultBean macureResultBean) {
        return getPrintBottomInfo(context, configBean, isNetOrLocal, checkTime,
                macureResultBean != null && macureResultBean.getAiResultBean() != null ? (int) macureResultBean.getAiResultBean().getHR() : -1,
                isNormal, oldCaseContent);
    }

    /**
     * 激光打印
     */
    private boolean printByUsb(String filePath, PrintCallback callback) {
        return LaserPrintUtil.printByUsb(filePath, callback);
    }

    private boolean printByUsb(File file, PrintCallback callback) {
        return LaserPrintUtil.printByUsb(file, callback);
    }

    private boolean printByNet(String filePath, String ip, int port, PrintCallback callback) {
        return LaserPrintUtil.printByNetwork(ip, port, new File(filePath), callback);
    }

    private boolean printByNet(File file, String ip, int port, PrintCallback callback) {
        return LaserPrintUtil.printByNetwork(ip, port, file, callback);
    }

    /**
     * Produces a PDF for the case, optionally reduces it to one page, converts it with
     * LaserPrintUtil.makePrintFile into an out_print_ copy beside it, sends a file to a USB or
     * network printer, and then deletes the converted copy. printBegin is signalled before any
     * work. If the PDF cannot be produced, or the single-page copy is missing,
     * printException(null) is signalled and the method returns.
     */
    public void printLaser(Context context, ConfigBean configBean, EcgDataInfoBean drawEcgTask, File exportLeadPdfFile,
                           PrintCallback callback, PatientCaseBean patientBean, MacureResultBean macureResultBean,
                           long checkTime, boolean isNetOrLocal, boolean isNormal,
                           int pageType, String oldCaseContent
    ) {
        File exportLeadPdfNewFile;
        RecordSettingBean recordSettingBean = configBean.getRecordSettingBean();

        // True only for a USB laser device whose reported name matches one of two fixed printer
        // names. For those devices the PDF is regenerated with isBase even when a file was passed
        // in, and the unconverted PDF is sent.
        boolean isBase = !TextUtils.isEmpty(SettingManager.getInstance().getUsbPrintDeviceName())
                && recordSettingBean.getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.LASER_USB
                && (SettingManager.getInstance().getUsbPrintDeviceName().equals("HP LaserJet M1005")
                || SettingManager.getInstance().getUsbPrintDeviceName().equals("HP Laser 108w"));

        callback.printBegin(null);
        LeadWorkModeType checkCaseWorkMode = patientBean.getCheckCaseWorkMode();
        LeadExtendEnum leadExtendEnum = patientBean.getLeadExtendEnum();

        // A null or missing file forces a fresh export. lead12ExtendLogic runs on configBean and
        // drawEcgTask before exportPdf reads them, in this branch and in the isBase branch.
        // Otherwise the existing file is used as is.
        if (exportLeadPdfFile == null || !exportLeadPdfFile.exists()) {
            Lead12ExtendUtils.lead12ExtendLogic(checkCaseWorkMode, leadExtendEnum, configBean, drawEcgTask, patientBean.getEcgDataPath());
            exportLeadPdfNewFile = EcgDataManager.getInstance().exportPdf(context, true, configBean, patientBean, macureResultBean,
                    drawEcgTask, checkTime, isNetOrLocal, oldCaseContent, isBase);
        } else {
            if (isBase) {
                Lead12ExtendUtils.lead12ExtendLogic(checkCaseWorkMode, leadExtendEnum, configBean, drawEcgTask, patientBean.getEcgDataPath());
                exportLeadPdfNewFile = EcgDataManager.getInstance().exportPdf(context, true, configBean, patientBean, macureResultBean,
                        drawEcgTask, checkTime, isNetOrLocal, oldCaseContent, isBase);
            } else {
                exportLeadPdfNewFile = exportLeadPdfFile;
            }
        }
        if (exportLeadPdfNewFile == null || !exportLeadPdfNewFile.exists()) {
            callback.printException(null);
            return;
        }
        String srcFilePath;
        // When isNormal is false, a single page is printed. Page pageType of the PDF is rendered
        // to a bitmap and saved as a one-page PDF named <name>_<pageType> in the export data
        // directory, and that file replaces the full PDF for the rest of the method.
        if (!isNormal) {
            int index = pageType;
            String pdfReportName = FileUtil.getFileNameNoEx(exportLeadPdfNewFile.getName());
            Bitmap pdfReportBitmap = PdfUtil.pdfReportToImage(context, exportLeadPdfNewFile, index);
            String exportLeadPdfPath = SdLocal.getExportDataPdfPath(context, String.format("%s_%d", pdfReportName, index));//先放到数据pdf目录里
            List<Bitmap> exportLeadPdfBitmapList = new ArrayList<>(1);
            exportLeadPdfBitmapList.add(pdfReportBitmap);
            PdfUtil.saveBitmapForPdf(exportLeadPdfBitmapList, exportLeadPdfPath, false);
            exportLeadPdfNewFile = new File(exportLeadPdfPath);
            if (!exportLeadPdfNewFile.exists()) {
                callback.printException(null);
                return;
            }
        }
        // The converted path keeps the directory and extension and prefixes the base name:
        // /dir/report.pdf becomes /dir/out_print_report.pdf.
        String extension = FileUtil.getExtensionName(exportLeadPdfNewFile.getName());
        String fileName = String.format("out_print_%s", FileUtil.getFileNameNoEx(exportLeadPdfNewFile.getName()));
        srcFilePath = String.format("%s/%s.%s", exportLeadPdfNewFile.getParent(), fileName, extension);
        File exportLeadPdfNewFileNew = new File(srcFilePath);
        LaserPrintUtil.makePrintFile(exportLeadPdfNewFile.getAbsolutePath(), exportLeadPdfNewFileNew);

        // For the two named USB printers the unconverted PDF is sent, even though the converted
        // copy was already made. In both USB branches and in the network branch, the converted
        // copy is deleted as soon as the send call returns.
        if (recordSettingBean.getPrintDeviceType() == PrintDeviceType.LASER_USB) {
            if (!TextUtils.isEmpty(SettingManager.getInstance().getUsbPrintDeviceName())
                    && (SettingManager.getInstance().getUsbPrintDeviceName().equals("HP LaserJet M1005")
                    || SettingManager.getInstance().getUsbPrintDeviceName().equals("HP Laser 108w"))) {
                printByUsb(exportLeadPdfNewFile, callback);
            } else {
                printByUsb(exportLeadPdfNewFileNew.getPath(), callback);
            }
            exportLeadPdfNewFileNew.delete();
        } else {
            // Network printing sends the converted file to the stored IP, with the port string
            // parsed through Util.parseInt.
            printByNet(exportLeadPdfNewFileNew.getPath(), recordSettingBean.getNetWorkPrinterIP(), Util.parseInt(recordSettingBean.getNetWorkPrinterPort()), callback);
            exportLeadPdfNewFileNew.delete();
        }
    }

    /**
     * Sends a saved case to the configured device. The thermal and Bluetooth paths report through
     * callbackSec, and the laser path through callback. All three refuse a drug-test case whose
     * heart-rate JSON is still empty and report the retry message instead.
     */
    public void printAll(Context context, ConfigBean configBean, EcgDataInfoBean drawEcgTask, File exportLeadPdfFile,
                         PrintCallback callback, PatientCaseBean patientBean, MacureResultBean macureResultBean,
                         long checkTime, PrintCallback callbackSec, boolean isNetOrLocal, boolean isNormal,
                         int pageType, String oldCaseContent
    ) {

        if (configBean.getRecordSettingBean().getPrintDeviceType() == PrintDeviceType.THERMAL) {
            if (TextUtils.isEmpty(patientBean.getDrugTestHeartJson()) && patientBean.getCheckCaseWorkMode() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                callbackSec.printException(context.getString(R.string.drug_test_analysising_try_again));
                return;
            }
            // Stores checkTime on the case because the thermal template builders read it back
            // through patientBean.getCheckTime().
            patientBean.setCheckTime(checkTime);
            float[] sensitivity = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());
            float speed = (float) configBean.getEcgSettingBean().getLeadSpeedType().getValue();
            short[][] rawEcgData = drawEcgTask.getEcgDataArray();
            // In drug-test mode the global DrugTestManager flags are set before any template is
            // built; the combined call below reads isDrugTest() back from that manager.
            if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                DrugTestManager.getInstance().setDrugTest(true);
                DrugTestManager.getInstance().setRefHeartValue(patientBean.getDrugTestHeartJson());

                // The one-rhythm drug-test layout prints only through the preview path. Other
                // layouts print the waveform pages through the preview path, using a result read
                // from oldCaseContent, then add the per-point pages through the 15-argument
                // printByThermalAutoModeEcgData with isFinish and isOnlyPrint both true.
                if (configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST) {
                    printByThermalPreviewModeEcgDataAndResult(context, callbackSec, configBean, rawEcgData, -1, macureResultBean, patientBean, sensitivity, speed, "");
                } else {
                    MacureResultBean macureResultBeanIng = EcgDataManager.readConfigMacureResultBean(oldCaseContent, 0);
                    printByThermalPreviewModeEcgDataAndResult(context, callbackSec, configBean, rawEcgData, -1, macureResultBeanIng, patientBean, sensitivity, speed, "");

                    getInstance().printByThermalAutoModeEcgData(context, callbackSec, configBean, patientBean, macureResultBeanIng,
                            rawEcgData, -1, true, sensitivity, speed, rawEcgData[0].length, true, 0f, "", DrugTestManager.getInstance().isDrugTest());
                }

                // Queues the final drug-test result page for rhythm lead 1 with isFinish true,
                // after the waveform tasks already queued on the drawing thread.
                printDrugTestHeartTrendResult(configBean, patientBean, macureResultBean, callbackSec, true,
                        WaveEncodeUtil.leadDataSwitch(rawEcgData, false, configBean.getEcgSettingBean().getLeadType(), false));
            } else {
                // Clears the global drug-test flag left by any earlier drug-test print before
                // printing a normal case.
                DrugTestManager.getInstance().setDrugTest(false);
                printByThermalPreviewModeEcgDataAndResult(context, callbackSec, configBean, rawEcgData, -1, macureResultBean, patientBean, sensitivity, speed, "");
            }
        } else if (configBean.getRecordSettingBean().getPrintDeviceType() == PrintDeviceType.THERMAL_BLUETOOTH) {

            if (TextUtils.isEmpty(patientBean.getDrugTestHeartJson()) && patientBean.getCheckCaseWorkMode() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                callbackSec.printException(context.getString(R.string.drug_test_analysising_try_again));
                return;
            }
            // printBegin is signalled before the support and status checks, so a failed check
            // reports its exception after begin.
            callbackSec.printBegin(null);

            // isSupportBluetoothPrint reports its own exception when the case is unsupported or
            // the printer is not ready. For a null patientBean it returns false without any
            // callback, so this path then ends with only printBegin signalled.
            if (isSupportBluetoothPrint(patientBean, callbackSec)) {
                List<Bitmap> bitmapList = EcgDataManager.getInstance().exportBmp(context, true, configBean, patientBean, macureResultBean,
                        drawEcgTask, checkTime, false, oldCaseContent, true);
                //使用循环讲位图展示出来
                for (int i = 0; i < bitmapList.size(); i++) {
                    // The printer family decides the rendering. One family goes through
                    // setPrintImage, which rotates, scales to 576 pixels wide and watches status
                    // on a background thread. Other printers get each page scaled by 1.57 on both
                    // axes and rotated 90 degrees, then drawn page by page; the first page the
                    // driver rejects stops the job with printException.
                    if (BtManager.getBtManager().isHMPrintDevice()) {
                        setPrintImage(bitmapList.get(i), i, callbackSec);
                    } else {
                        Bitmap newBitmap = BitmapUtil.resizeBitmap(bitmapList.get(i), 1.57f, 1.57f);
                        if (!BluetoothPrinter.getInstance().Draw_Page_Bitmap_(BitmapUtil.rotate(newBitmap, 90), 0, context)) {
                            callbackSec.printException(null);
                            return;
                        }
                    }
                }

                // printFinish is reported once the loop has handed off every page. For pages sent
                // through setPrintImage, a failure found later by its watcher thread arrives as
                // printException after this finish.
                callbackSec.printFinish(null);
            } else {
                return;
            }

        } else {
            // The laser path uses the primary callback. printLaser signals its own printBegin and
            // failure callbacks.
            if (TextUtils.isEmpty(patientBean.getDrugTestHeartJson()) && patientBean.getCheckCaseWorkMode() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                callback.printException(context.getString(R.string.drug_test_analysising_try_again));
                return;
            }
            printLaser(context, configBean, drawEcgTask, exportLeadPdfFile,
                    callback, patientBean, macureResultBean,
                    checkTime, isNetOrLocal, isNormal,
                    pageType, oldCaseContent);
        }
    }

    /**
     * Scales the bitmap by 1.57 on both axes with filtering; the width/width and higth/higth terms
     * cancel to 1. For example, 1000x500 becomes about 1570x785. A new bitmap is returned and the
     * argument is not recycled.
     */
    public Bitmap imageCompress(Bitmap image) {
        int width = image.getWidth();
        int higth = image.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) (1.57 * width / width), (float) (1.57 * higth / higth));
        image = Bitmap.createBitmap(image, 0, 0, width, higth, matrix, true);

        int newWidth = image.getWidth();
        int newHeight = image.getHeight();
        KLog.d("---tag---", image.getDensity() + "" + "   图片比例：" + width + "x" + higth + "" + "    图片比例：" + newHeight + "x" + newWidth);
        return image;
    }

    /**
     * Ends the current manual task: marks clickLeadSwitch, asks the drawing thread to cancel one
     * task, and drops printTaskManual. The next printByThermalManualMode call then rebuilds the
     * template from the current manual leads. The task reference is dropped even when no drawing
     * thread exists.
     */
    public void printThermalSwitch() {
        KLog.d("PrintManager", "printThermalSwitch");
        if (drawEcgThread != null) {
            clickLeadSwitch = true;
            drawEcgThread.cancleOne();
        }
        printTaskManual = null;
    }

    /**
     * Does nothing, with no callback, when configBean or its record settings are null.
     */
    public void printManualCancel(ConfigBean configBean, PrintCallback callback, PrintCallback callbackSec) {
        KLog.d("PrintManager", "printManualCancel");
        if (configBean == null) {
            return;
        }
        RecordSettingBean recordSettingBean = configBean.getRecordSettingBean();
        if (recordSettingBean == null) {
            return;
        }
        // The thermal cancel resets the lead-switch flag, cancels one drawing task, drops both the
        // manual task and the streaming task list, and clears printIng, so the next print of
        // either kind starts from scratch. printCancel goes to the secondary callback.
        if (configBean.getRecordSettingBean().getPrintDeviceType() == PrintDeviceType.THERMAL) {
            clickLeadSwitch = false;
            if (drawEcgThread != null) {
                drawEcgThread.cancleOne();
            }
            printTaskManual = null;
            // Removing while iterating is allowed because CopyOnWriteArrayList iterators read a
            // snapshot; the loop leaves the list empty.
            for (final PrintTask task : printTaskCommons) {
                printTaskCommons.remove(task);
            }
            printIng = false;
            if (callbackSec != null) {
                callbackSec.printCancel(null);
            }
        } else if (configBean.getRecordSettingBean().getPrintDeviceType() == PrintDeviceType.THERMAL_BLUETOOTH) {
            if (callbackSec != null) {
                callbackSec.printCancel(null);
            }

        } else {
            if (callback != null) {
                callback.printCancel(null);
            }
        }
    }

    /**
     * For the thermal device, clears the manual and streaming tasks and printIng, then tells the
     * printer to stop through ThermalPrintUtil.sendStop. The Bluetooth branch does nothing. Unlike
     * printManualCancel, this method does not check configBean or its record settings for null.
     */
    public void printFinish(ConfigBean configBean) {
        KLog.d("PrintManager", "printFinish");
        if (configBean.getRecordSettingBean().getPrintDeviceType() == PrintDeviceType.THERMAL) {
            printTaskManual = null;
            for (PrintTask task : printTaskCommons) {
                printTaskCommons.remove(task);
            }
            printIng = false;
            ThermalPrintUtil.sendStop();
        } else if (configBean.getRecordSettingBean().getPrintDeviceType() == PrintDeviceType.THERMAL_BLUETOOTH) {
        }
    }

    /**
     * Feeds one chunk of live data to the manual print. The first call after a reset chooses a
     * Manual template for the current show style from the manual print leads followed by the
     * manual rhythm leads, wraps it in printTaskManual and queues it; later calls only add data.
     * The first call uses drawEcgThread without a check, so initThermalPrint must have run.
     */
    public void printByThermalManualMode(PrintCallback callback, ConfigBean configBean, short[][] rawEcgData,
                                         int currentDataSecond, float[] sensitivity, float speed) {
        boolean isPacemaker = SettingManager.getInstance().checkIfAddPaceFlagCurrentPatient();
        // Data is remapped to print lead order, using Cabrera ordering when that lead mode is
        // active and pacemaker marks when the current patient needs them. It is remapped before
        // the scale branch, so the scale block gets the same lead count.
        short[][] ecgDataTemp = WaveEncodeUtil.leadDataSwitch(rawEcgData, configBean.getEcgSettingBean().getLeadModeType() == LeadModeType.LEADMODE_CABREREA,
                configBean.getEcgSettingBean().getLeadType(), isPacemaker);

        //未启动
        if (printTaskManual == null) {
            List<LeadBean> leads = new ArrayList<>();
            leads.addAll(MainEcgManager.getInstance().getManualPrintLeads());
            leads.addAll(MainEcgManager.getInstance().getManualPrintRhythmLeads());
            BaseThermalPrintTemplate printTemplate = null;
            // A show style with no case here leaves printTemplate null, and the task is still
            // created with that null template.
            switch (configBean.getEcgSettingBean().getLeadShowStyleType()) {
                case FORMAT_6_6_1:
                    // The template constructors all receive currentDataSecond as the start
                    // position and 0 as the last argument.
                    printTemplate = new ManualTemplate6Lead_6ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_6_3_2:
                    printTemplate = new ManualTemplate6Lead_3ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_9_3_3:
                    printTemplate = new ManualTemplate9Lead_3ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_9_6_3:
                    printTemplate = new ManualTemplate9Lead_6chAdd3ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_9_9_1:
                    printTemplate = new ManualTemplate9Lead_9ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_9_3_3_3R:
                    printTemplate = new ManualTemplate9Lead_3ch_3rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_9_3_3_1R:
                    printTemplate = new ManualTemplate9Lead_3ch_1rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_12_12_1:
                    printTemplate = new ManualTemplate12Lead_12ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_12_3_4_1R:
                    printTemplate = new ManualTemplate12Lead_3ch_1rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_12_3_4:
                    printTemplate = new ManualTemplate12Lead_3ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_12_6_2:
                    printTemplate = new ManualTemplate12Lead_6ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_12_3_4_3R:
                    printTemplate = new ManualTemplate12Lead_3ch_3rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_12_6_2_1R:
                    printTemplate = new ManualTemplate12Lead_6ch_1rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_15_3_5:
                    printTemplate = new ManualTemplate15Lead_3ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_15_6_9:
                    printTemplate = new ManualTemplate15Lead_6chAdd9ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_15_15_1:
                    printTemplate = new ManualTemplate15Lead_15ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_15_6_6_3:
                    printTemplate = new ManualTemplate15Lead_6chAdd6chAdd3ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_15_3_5_3R:
                    printTemplate = new ManualTemplate15Lead_3ch_3rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_15_6_6_3_1R:
                    printTemplate = new ManualTemplate15Lead_6chAdd6chAdd3ch_1rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_15_3_5_1R:
                    printTemplate = new ManualTemplate15Lead_3ch_1rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_18_18_1:
                    printTemplate = new ManualTemplate18Lead_18ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_18_6_2_6_1:
                    printTemplate = new ManualTemplate18Lead_6ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_18_12_1_6_1:
                    printTemplate = new ManualTemplate18Lead_12chAdd6ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_18_6_2_6_1_2R:
                    printTemplate = new ManualTemplate18Lead_6ch_2rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_18_6_3_1R:
                    printTemplate = new ManualTemplate18Lead_6ch_1rhy(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
                case FORMAT_18_3_6:
                    printTemplate = new ManualTemplate18Lead_3ch(configBean, leads, currentDataSecond,
                            sensitivity, speed, 0);
                    break;
            }
            // The task carries config, gain and speed, and the callback is attached to the shared
            // drawing thread before the task is queued, so any earlier callback on that thread is
            // replaced.
            printTaskManual = new PrintTask(printTemplate);
            printTaskManual.setConfigBean(configBean);
            printTaskManual.setSensitivity(sensitivity);
            printTaskManual.setSpeed(speed);
            drawEcgThread.setPrintCallback(callback);
            drawEcgThread.addTask(printTaskManual);
            KLog.d("PrintManager", "printByThermalManualMode add task");
        }
        //一倍标定
        if (clickMakeScale) {
            short[] scaleArray = MainEcgManager.getInstance().getScaleBean().getDataArray();
            short[][] baseData = new short[ecgDataTemp.length][scaleArray.length];
            for (int i = 0; i < baseData.length; i++) {
                System.arraycopy(scaleArray, 0, baseData[i], 0, scaleArray.length);
            }
            printTaskManual.setScaleData(baseData);
        } else {
            //计算数据
            printTaskManual.addData(ecgDataTemp, false);
        }
        KLog.d("PrintManager", "printByThermalManualMode add data");
        //重置
        setClickMakeScale(false);
    }

    /**
     * Builds the ordered list of Auto templates for one auto-mode printout. Split layouts add
     * their upper and middle parts first and leave the bottom part in printTemplate, which is
     * appended last, so list order follows the parts from top to bottom. Drug-test mode uses
     * constructor overloads that take isPrintMacureValueType instead of the rhythm threshold. A
     * show style with no case yields an empty list.
     */
    public List<BaseThermalPrintTemplate> getAutoModeBaseThermalPrintTemplate(Context context, ConfigBean configBean, int pageType, int totalLead, MacureResultBean macureResult, PatientCaseBean patientBean, float[] sensitivity, float speed, long checkTime,
                                                                              int currentDataSecond, short[][] rawEcgData, boolean isFinish, float entrhythmYuzhi, String isPrintMacureValueType) {
        List<BaseThermalPrintTemplate> printTemplateList = new ArrayList<BaseThermalPrintTemplate>();
        SystemSettingBean systemSettingBean = configBean.getSystemSettingBean();
        // Sync starts true only in save-paper record mode. It is forced true for a finished print
        // and for RR, HRV and drug-test modes, then forced false for Frank, ECG-event and extended
        // 12-lead modes. The later block wins, so an ECG-event print stays unsynchronized even
        // when isFinish is true.
        boolean isSync = configBean.getRecordSettingBean().getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_SAVEPAPER ? true : false;

        List<LeadBean> leads = new ArrayList<>();
        // The one-rhythm drug-test style takes no standard leads; its case below also clears the
        // list.
        if (configBean.getEcgSettingBean().getLeadShowStyleType() != LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST) {
            leads.addAll(MainEcgManager.getInstance().getAutoPrintLeads(configBean.getEcgSettingBean().getLeadType(), totalLead));
        }
        // Rhythm leads are fetched for every style. The 3R styles read indices 0 to 2 and the 2R
        // style reads indices 0 and 1, so those entries must exist or get throws.
        List<LeadBean> rhythmLeads = MainEcgManager.getInstance().getAutoPrintRhythmLeads(configBean, patientBean);
        BaseThermalPrintTemplate printTemplate = null;

        PatientInfoBean patientInfoBean = patientBean == null ? null : patientBean.getArchivesBean();

        if (systemSettingBean != null && systemSettingBean.getInstituteName() != null) {
            configBean.getSystemSettingBean().setInstituteName(systemSettingBean.getInstituteName());
        }

        if (isFinish
                || configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_RR
                || configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_HRV
                || configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            isSync = true;
        }
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_FRANK
                || configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_ECG_EVENT
                || configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
            isSync = false;
        }
        switch (configBean.getEcgSettingBean().getLeadShowStyleType()) {
            case FORMAT_6_6_1:
                printTemplate = new AutoTemplate6Lead_6ch(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            case FORMAT_6_3_2:
                printTemplate = new AutoTemplate6Lead_3ch(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            case FORMAT_9_3_3:
                printTemplate = new AutoTemplate9Lead_3ch(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            // The 9-6-3 split puts leads 0 to 5 in the upper template and leads 6 to 8 in the
            // lower one; the lead list needs at least 9 entries.
            case FORMAT_9_6_3:
                //上
                List<LeadBean> leads1_6 = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    leads1_6.add(leads.get(i));
                }
                printTemplateList.add(new AutoTemplateCommonLead_nch(context, configBean, leads1_6, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi));
                //下
                List<LeadBean> leads1_9 = new ArrayList<>();
                for (int i = 6; i < 9; i++) {
                    leads1_9.add(leads.get(i));
                }
                printTemplate = new AutoTemplateCommonLead_nch(context, configBean, leads1_9, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);

                break;
            case FORMAT_9_9_1:
                printTemplate = new AutoTemplate9Lead_9ch(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            case FORMAT_9_3_3_3R:
                // Rhythm leads are appended after the standard leads, so the template finds them
                // at the end of the list.
                leads.add(rhythmLeads.get(0));
                leads.add(rhythmLeads.get(1));
                leads.add(rhythmLeads.get(2));
                printTemplate = new AutoTemplate9Lead_3ch_3rhy(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            case FORMAT_9_3_3_1R:
                leads.add(rhythmLeads.get(0));
                printTemplate = new AutoTemplate9Lead_3ch_1rhy(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            case FORMAT_12_12_1:
                // For drug tests the 12-lead templates get isPrintMacureValueType in place of
                // entrhythmYuzhi; the same rule applies to the other 12-lead cases and to
                // FORMAT_18_3_6.
                if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    printTemplate = new AutoTemplate12Lead_12ch(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, isPrintMacureValueType);
                } else {
                    printTemplate = new AutoTemplate12Lead_12ch(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                }
                break;
            case FORMAT_12_3_4_1R:
                leads.add(rhythmLeads.get(0));
                if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    printTemplate = new AutoTemplate12Lead_3ch_1rhy(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, isPrintMacureValueType);
                } else {
                    printTemplate = new AutoTemplate12Lead_3ch_1rhy(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                }
                break;
            case FORMAT_12_3_4:
                if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    printTemplate = new AutoTemplate12Lead_3ch(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, isPrintMacureValueType);
                } else {
                    printTemplate = new AutoTemplate12Lead_3ch(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                }
                break;
            case FORMAT_12_6_2:
                if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    printTemplate = new AutoTemplate12Lead_6ch(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, isPrintMacureValueType);
                } else {
                    printTemplate = new AutoTemplate12Lead_6ch(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                }
                break;
            case FORMAT_12_3_4_3R:
                leads.add(rhythmLeads.get(0));
                leads.add(rhythmLeads.get(1));
                leads.add(rhythmLeads.get(2));
                if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    printTemplate = new AutoTemplate12Lead_3ch_3rhy(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, isPrintMacureValueType);
                } else {
                    printTemplate = new AutoTemplate12Lead_3ch_3rhy(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                }
                break;
            case FORMAT_12_6_2_1R:
                leads.add(rhythmLeads.get(0));
                if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    printTemplate = new AutoTemplate12Lead_6ch_1rhy(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, isPrintMacureValueType);
                } else {
                    printTemplate = new AutoTemplate12Lead_6ch_1rhy(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                }
                break;
            case FORMAT_15_3_5:
                printTemplate = new AutoTemplate15Lead_3ch(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            // The 15-6-9 split takes leads 0 to 5 for the upper part and leads 6 to 14 for the
            // lower part; the list needs 15 entries.
            case FORMAT_15_6_9:
                //上
                List<LeadBean> leads2_6 = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    leads2_6.add(leads.get(i));
                }
                printTemplateList.add(new AutoTemplateCommonLead_nch(context, configBean, leads2_6, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi));
                //下
                List<LeadBean> leads2_15 = new ArrayList<>();
                for (int i = 6; i < 15; i++) {
                    leads2_15.add(leads.get(i));
                }
                printTemplate = new AutoTemplateCommonLead_nch(context, configBean, leads2_15, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);

                break;
            case FORMAT_15_15_1:
                printTemplate = new AutoTemplate15Lead_15ch(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            // Three parts: leads 0 to 5, 6 to 11 and 12 to 14.
            case FORMAT_15_6_6_3:
                //上
                List<LeadBean> leads3_6 = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    leads3_6.add(leads.get(i));
                }
                printTemplateList.add(new AutoTemplateCommonLead_nch(context, configBean, leads3_6, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi));
                //中
                List<LeadBean> leads3_12 = new ArrayList<>();
                for (int i = 6; i < 12; i++) {
                    leads3_12.add(leads.get(i));
                }
                printTemplateList.add(new AutoTemplateCommonLead_nch(context, configBean, leads3_12, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi));
                //下
                List<LeadBean> leads3_15 = new ArrayList<>();
                for (int i = 12; i < 15; i++) {
                    leads3_15.add(leads.get(i));
                }
                printTemplate = new AutoTemplateCommonLead_nch(context, configBean, leads3_15, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;

            case FORMAT_15_3_5_3R:
                leads.add(rhythmLeads.get(0));
                leads.add(rhythmLeads.get(1));
                leads.add(rhythmLeads.get(2));
                printTemplate = new AutoTemplate15Lead_3ch_3rhy(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            // Uses the same three ranges as 15-6-6-3, and each part gets rhythm lead 0 appended,
            // so the same rhythm strip closes every part.
            case FORMAT_15_6_6_3_1R:

                //上
                List<LeadBean> itemss15_6_6_3_1R = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    itemss15_6_6_3_1R.add(leads.get(i));
                }
                itemss15_6_6_3_1R.add(rhythmLeads.get(0));
                printTemplateList.add(new AutoTemplateCommonLead_nch(context, configBean, itemss15_6_6_3_1R, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi));
                //中
                List<LeadBean> items4_15 = new ArrayList<>();
                for (int i = 6; i < 12; i++) {
                    items4_15.add(leads.get(i));
                }
                items4_15.add(rhythmLeads.get(0));
                printTemplateList.add(new AutoTemplateCommonLead_nch(context, configBean, items4_15, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi));
                //下
                List<LeadBean> items4_15_3 = new ArrayList<>();
                for (int i = 12; i < 15; i++) {
                    items4_15_3.add(leads.get(i));
                }
                items4_15_3.add(rhythmLeads.get(0));
                printTemplate = new AutoTemplateCommonLead_nch(context, configBean, items4_15_3, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            case FORMAT_15_3_5_1R:
                leads.add(rhythmLeads.get(0));
                printTemplate = new AutoTemplate15Lead_3ch_1rhy(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            case FORMAT_18_18_1:
                printTemplate = new AutoTemplate18Lead_18ch(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            // Leads 0 to 11 go to AutoTemplate18Lead_6ch and leads 12 to 17 to a common template;
            // the list needs 18 entries.
            case FORMAT_18_6_2_6_1:
                //上
                List<LeadBean> leads6_12 = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                    leads6_12.add(leads.get(i));
                }
                printTemplateList.add(new AutoTemplate18Lead_6ch(context, configBean, leads6_12, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi));
                //下
                List<LeadBean> leads6_18 = new ArrayList<>();
                for (int i = 12; i < 18; i++) {
                    leads6_18.add(leads.get(i));
                }
                printTemplate = new AutoTemplateCommonLead_nch(context, configBean, leads6_18, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            // Leads 0 to 11 form the upper common template and leads 12 to 17 the lower one.
            case FORMAT_18_12_1_6_1:
                //上
                List<LeadBean> leads7_12 = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                    leads7_12.add(leads.get(i));
                }
                printTemplateList.add(new AutoTemplateCommonLead_nch(context, configBean, leads7_12, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi));
                //下
                List<LeadBean> leads7_18 = new ArrayList<>();
                for (int i = 12; i < 18; i++) {
                    leads7_18.add(leads.get(i));
                }
                printTemplate = new AutoTemplateCommonLead_nch(context, configBean, leads7_18, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            // Twelve leads plus rhythm leads 0 and 1 for the upper part, then leads 12 to 17 plus
            // the same two rhythm leads for the lower part.
            case FORMAT_18_6_2_6_1_2R:

                //上
                List<LeadBean> itemss18_6_2_6_1_2R = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                    itemss18_6_2_6_1_2R.add(leads.get(i));
                }
                itemss18_6_2_6_1_2R.add(rhythmLeads.get(0));
                itemss18_6_2_6_1_2R.add(rhythmLeads.get(1));
                printTemplateList.add(new AutoTemplate18Lead_6ch_2rhy(context, configBean, itemss18_6_2_6_1_2R, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi));
                //下
                List<LeadBean> items18_6_2_6_1_2R = new ArrayList<>();
                for (int i = 12; i < 18; i++) {
                    items18_6_2_6_1_2R.add(leads.get(i));
                }
                items18_6_2_6_1_2R.add(rhythmLeads.get(0));
                items18_6_2_6_1_2R.add(rhythmLeads.get(1));
                printTemplate = new AutoTemplateCommonLead_nch(context, configBean, items18_6_2_6_1_2R, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            case FORMAT_18_6_3_1R:
                leads.add(rhythmLeads.get(0));
                printTemplate = new AutoTemplate18Lead_6ch_1rhy(context, configBean, leads, patientInfoBean, macureResult,
                        pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                break;
            case FORMAT_18_3_6:
                if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    printTemplate = new AutoTemplate18Lead_3ch(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, isPrintMacureValueType);
                } else {
                    printTemplate = new AutoTemplate18Lead_3ch(context, configBean, leads, patientInfoBean, macureResult,
                            pageType, sensitivity, speed, checkTime, currentDataSecond, isSync, entrhythmYuzhi);
                }
                break;
            // Both RR styles get one template from getRRPrintTemplate, built from rawEcgData
            // rather than from the lead lists.
            case FORMAT_RHYTHM_ONE_RR:
            case FORMAT_RHYTHM_THREE_RR:
                printTemplate = getRRPrintTemplate(configBean, rawEcgData, sensitivity, speed, checkTime);
                break;
            // Adds the per-point one-rhythm pages from getDrugTestPrintTemplate with isDrugTest
            // false, so the first page is the report page with up to four points. printTemplate
            // stays null, so nothing more is appended.
            case FORMAT_RHYTHM_ONE_DRUG_TEST:
                leads.clear();
                printTemplateList.addAll(getDrugTestPrintTemplate(context, patientBean, configBean, rawEcgData, false, sensitivity, speed, macureResult, checkTime, currentDataSecond, false));
                break;
            // Frank mode replaces the leads with X, Y and Z, mapped to indices 0, 1 and 2.
            case FORMAT_FRANK:
                leads.clear();
                leads.add(new LeadBean("X", 0, 0, false));
                leads.add(new LeadBean("Y", 1, 1, false));
                leads.add(new LeadBean("Z", 2, 2, false));
                printTemplate = new HighFrankTemplateEcg_3ch(configBean, leads, pageType, sensitivity, speed, checkTime);
                break;
        }

        if (printTemplate != null) {
            printTemplateList.add(printTemplate);
        }

        return printTemplateList;
    }

    /**
     * Turns the saved drug-test points (a JSON list) into one AutoTemplateHighDrugTest_1rhy per
     * page. Each page holds up to five 10000-sample windows cut from the rhythm-lead-1 row of
     * rawEcgData, starting at the point's time multiplied by SAMPLE_RATE. Without isDrugTest, the
     * first page carries the report and up to four points; with isDrugTest, the first saved point
     * is dropped and each page holds up to five. Empty or absent points give an empty list.
     */
    public List<BaseThermalPrintTemplate> getDrugTestPrintTemplate(Context context, PatientCaseBean patientBean, ConfigBean configBean, short[][] rawEcgData,
                                                                   boolean isPrintMacureValue, float[] sensitivity, float speed, MacureResultBean macureResult,
                                                                   long checkTime, int currentDataSecond, boolean isDrugTest) {
        List<BaseThermalPrintTemplate> printTemplateList = new ArrayList<BaseThermalPrintTemplate>();
        String points = patientBean.getDrugTestPoints();
        if (!TextUtils.isEmpty(points)) {
            KLog.d("getDrugTestPoints", patientBean.getDrugTestPoints() + " 组合报告:isDrugTest:" + isDrugTest);
            Gson gson = new Gson();
            Type type = new TypeToken<List<DrugTestSaveBean>>() {
            }.getType();
            Type typeHeart = new TypeToken<List<DrugTestHeartPoint>>() {
            }.getType();
            List<DrugTestSaveBean> datas = gson.fromJson(points, type);

            List<DrugTestHeartPoint> drugTestHeartPoints = new ArrayList<>();
            // Heart points are parsed only when their JSON is present. Gson returns null for a
            // JSON null literal, which is why the match loop below checks for null.
            if (!TextUtils.isEmpty(patientBean.getDrugTestHeartJson())) {
                drugTestHeartPoints = gson.fromJson(patientBean.getDrugTestHeartJson(), typeHeart);
            }
            // The row index into rawEcgData is the ordinal of rhythm lead 1, so rawEcgData rows
            // must follow that enum's order.
            int selectLeadIndex = configBean.getEcgSettingBean().getRhythmLead1().ordinal();
            if (isDrugTest) {
                datas = datas.subList(1, datas.size());//选点报告，第一个点无需打印
            }
            int pageCount = 1;

            // Example without isDrugTest and 13 points: (13 - 4) % 5 is 4, so pageCount is 9 / 5 +
            // 2 = 3, giving pages of 4, 5 and 4 points. Four points or fewer keep a single page.
            if (datas.size() > 4) {
                pageCount = (datas.size() - 4) % 5 == 0 ? (datas.size() - 4) / 5 + 1 : (datas.size() - 4) / 5 + 1 + 1;
            }
            // With isDrugTest the page count is the ceiling of size / 5: 12 remaining points give
            // 3 pages holding 5, 5 and 2. If nothing is left after dropping the first point, no
            // page is built.
            if (isDrugTest) {
                pageCount = datas.size() % 5 == 0 ? (0 + datas.size() / 5) : (0 + datas.size() / 5 + 1);
            }
            int startIndexReal = 0;
            // 每页最多绘制5个点，第一页带结论时绘制4个点
            for (int k = 1; k <= pageCount; k++) {
                int startIndex = 0;
                int spaceIndex = 0;
                // lastPage marks the first page as the report page; only without isDrugTest does
                // that page hold four points and carry the report.
                boolean lastPage = k == 1 && !isDrugTest;
                spaceIndex = 5;
                if (k == 1) {
                    startIndex = 0;
                    spaceIndex = lastPage ? 4 : 5;
                    startIndexReal = lastPage ? 4 : 5;
                } else {
                    // Later pages start after the first page's point count. With a 4-point first
                    // page, page 2 starts at 4 and page 3 at 9; with a 5-point first page, they
                    // start at 5 and 10.
                    startIndex = (k - 2) * 5 + startIndexReal;
                }
                startIndex = startIndex < 0 ? 0 : startIndex;
                // Clamps the page to the points that remain, for example 13 - 9 = 4 points on the
                // third page.
                spaceIndex = spaceIndex > datas.size() - startIndex ? datas.size() - startIndex : spaceIndex;
                String drugTestWorkStateText = configBean.getEcgSettingBean().getRhythmLead1().getVariableValue(configBean.getEcgSettingBean().getLeadModeType()).toString();

                List<LeadBean> leads = new ArrayList<>();
                List<DrugTestSaveBean> datasTemp = new ArrayList<>();
                for (int i = 0; i < spaceIndex; i++) {
                    // Every window on the page is labeled with the rhythm lead's display value for
                    // the current lead mode, and the page number k is passed as the third LeadBean
                    // argument.
                    leads.add(new LeadBean(drugTestWorkStateText, 0, k, false));
                    datasTemp.add(datas.get(i + startIndex));
                }
                Log.d("dev-m", "-----绘制热敏打印单节律数据 :" + new Gson().toJson(datasTemp) + " spaceIndex:" + spaceIndex + " startIndex:" + startIndex);
                Log.d("dev-m", "-----绘制热敏打印单节律数据111 :" + new Gson().toJson(drugTestHeartPoints) + " spaceIndex:" + spaceIndex + " startIndex:" + startIndex);
                BaseThermalPrintTemplate printTemplate = null;
                // Each row copies 10000 samples from time x SAMPLE_RATE onward. A point whose
                // window would run past the end of the lead makes System.arraycopy throw
                // IndexOutOfBoundsException.
                short[][] rawEcgDataDrugTest = new short[spaceIndex][10000];
                for (int i = 0; i < rawEcgDataDrugTest.length; i++) {
                    int startLength = datas.get(i + startIndex).getTime();
                    startLength = startLength * Constants.SAMPLE_RATE;
                    System.arraycopy(rawEcgData[selectLeadIndex], startLength, rawEcgDataDrugTest[i], 0, 10000);
                }
                List<DrugTestHeartPoint> drawDrugHeartPoints = new ArrayList<>();
                // Heart points are kept when their time equals that of a point on this page and
                // their resPointId is 0 or more; a time that matches several heart entries adds
                // all of them.
                if (drugTestHeartPoints != null) {
                    for (DrugTestSaveBean itemData : datasTemp) {
                        for (DrugTestHeartPoint itemHeart : drugTestHeartPoints) {
                            if (itemData.getTime() == itemHeart.getTime() && itemHeart.getResPointId() > -1) {
                                drawDrugHeartPoints.add(itemHeart);
                            }
                        }
                    }
                }
                printTemplate = new AutoTemplateHighDrugTest_1rhy(context, configBean, patientBean, drawDrugHeartPoints, leads,
                        rawEcgDataDrugTest, sensitivity, speed, macureResult, lastPage, checkTime, currentDataSecond);
                printTemplateList.add(printTemplate);
            }
        }

        return printTemplateList;
    }

    /**
     * Builds the RR waveform template. The one-lead style repeats rhythm lead 1 as six rows with
     * indices 0 to 5; the three-lead style lists rhythm leads 1, 2 and 3 twice. Any other style
     * returns null.
     */
    public BaseThermalPrintTemplate getRRPrintTemplate(ConfigBean configBean, short[][] rawEcgData,
                                                       float[] sensitivity, float speed, long checkTime) {
        List<LeadBean> leads = new ArrayList<>();
        BaseThermalPrintTemplate printTemplate = null;
        LeadNameType leadName1 = configBean.getEcgSettingBean().getRhythmLead1();
        LeadNameType leadName2 = configBean.getEcgSettingBean().getRhythmLead2();
        LeadNameType leadName3 = configBean.getEcgSettingBean().getRhythmLead3();
        switch (configBean.getEcgSettingBean().getLeadShowStyleType()) {
            case FORMAT_RHYTHM_ONE_RR:
                for (int i = 0; i < 6; i++) {
                    leads.add(new LeadBean(leadName1.getName(), i, i, false));
                }
                printTemplate = new HighRRTemplateEcg(configBean, leads, rawEcgData, sensitivity, speed, checkTime);
                break;
            case FORMAT_RHYTHM_THREE_RR:
                leads.add(new LeadBean(leadName1.getName(), 0, 0, false));
                leads.add(new LeadBean(leadName2.getName(), 1, 1, false));
                leads.add(new LeadBean(leadName3.getName(), 2, 2, false));
                leads.add(new LeadBean(leadName1.getName(), 3, 3, false));
                leads.add(new LeadBean(leadName2.getName(), 4, 4, false));
                leads.add(new LeadBean(leadName3.getName(), 5, 5, false));
                printTemplate = new HighRRTemplateEcg(configBean, leads, rawEcgData, sensitivity, speed, checkTime);
                break;
        }

        return printTemplate;
    }

    //=============普通模式=================普通模式=================普通模式===============普通模式=================普通模式===================
    public void printByThermalAutoModeEcgDataAndResultP(Context context, PrintCallback callback, ConfigBean configBean, short[][] rawEcgData, int currentDataSecond, MacureResultBean macureResult, PatientCaseBean patientBean, float[] sensitivity, float speed, boolean isFinish) {
        // Prints a whole record in one call: begin, then one waveform task per auto template with
        // the full data attached, then the result pages. printBegin fires before the drug-test
        // guard, so a refused case reports begin and then the exception.
        callback.printBegin(null);
        if (TextUtils.isEmpty(patientBean.getDrugTestHeartJson()) && patientBean.getCheckCaseWorkMode() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            callback.printException(context.getString(R.string.drug_test_analysising_try_again));
            return;
        }

        // The average-template report setting decides whether the last waveform task is marked
        // last; the list is indexed by enum ordinal.
        ReportSettingBean avgWaveReportSettingBean = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.AVERAGE_TEMPLATE.ordinal());
        boolean isAverageWave = avgWaveReportSettingBean.isValue();
        // Two remaps are made. ecgDataTemp, with Cabrera order and the patient's pacemaker flag,
        // is the data the tasks print. leadEcgData, in plain order without pacemaker marks, feeds
        // template construction and the result page.
        short[][] ecgDataTemp = WaveEncodeUtil.leadDataSwitch(rawEcgData, configBean.getEcgSettingBean().getLeadModeType() == LeadModeType.LEADMODE_CABREREA,
                configBean.getEcgSettingBean().getLeadType(), patientBean.getArchivesBean().isPacemaker());
        // Length in whole seconds, truncated; a record one sample short of a full second loses
        // that second.
        int printDataCurrentSecond = ecgDataTemp[0].length / Constants.SAMPLE_RATE;

        short[][] leadEcgData = WaveEncodeUtil.leadDataSwitch(rawEcgData, false,
                configBean.getEcgSettingBean().getLeadType(), false);

        // Argument order matters: this method's currentDataSecond is passed in the pageType
        // position, the lead count as totalLead, and the computed seconds as the template's
        // currentDataSecond.
        List<BaseThermalPrintTemplate> printTemplateList = getAutoModeBaseThermalPrintTemplate(context, configBean, currentDataSecond, leadEcgData.length,
                macureResult, patientBean, sensitivity, speed, patientBean.getCheckTime(), printDataCurrentSecond, leadEcgData, isFinish, 0, "");
        for (int index = 0; index < printTemplateList.size(); index++) {
            BaseThermalPrintTemplate printTemplate = printTemplateList.get(index);

            PrintTask printTaskCommon = new PrintTask(printTemplate);
            printTaskCommon.setConfigBean(configBean);
            printTaskCommon.setSensitivity(sensitivity);
            printTaskCommon.setSpeed(speed);
            // ORDER_SYNC gives each task a zeroed buffer with the same lead count and length as
            // ecgDataTemp.
            boolean isSync = configBean.getRecordSettingBean().getRecordOrderType() == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC;
            if (isSync) {
                printTaskCommon.setDataBuffer(new short[ecgDataTemp.length][ecgDataTemp[0].length]);
            }
            // Only the final template's task is marked last, and only when no average-wave page is
            // configured.
            printTaskCommon.setLast((!isAverageWave && (index == printTemplateList.size() - 1)) ? true : false);
            drawEcgThread.setPrintCallback(callback);
            // Data is added with the finished flag before the task is queued, so the whole record
            // is attached at once.
            printTaskCommon.addData(ecgDataTemp, true);
            drawEcgThread.addTask(printTaskCommon);
        }
        // The result pages are queued after the waveform tasks, with isOnlyPrint false.
        printByThermalModeResult(context, callback, configBean, macureResult, patientBean, isFinish, leadEcgData, false);
    }

    public void printByThermalAutoModeEcgDataAndResultOther(Context context, PrintCallback callback, ConfigBean configBean, short[][] rawEcgData, int currentDataSecond, MacureResultBean macureResult, PatientCaseBean patientBean, float[] sensitivity, float speed, boolean isFinish) {
        // Waveform pages go through the 14-argument auto method with isFinish and isOnlyPrint both
        // true and the full record length, then the result pages are built from plain-order data.
        printByThermalAutoModeEcgData(context, callback, configBean, patientBean, macureResult, rawEcgData, currentDataSecond, true, sensitivity, speed, rawEcgData[0].length, isFinish, 0, null);
        short[][] leadEcgData = WaveEncodeUtil.leadDataSwitch(rawEcgData, false,
                configBean.getEcgSettingBean().getLeadType(), false);
        printByThermalModeResult(context, callback, configBean, macureResult, patientBean, isFinish, leadEcgData, false);
    }

    /**
     * Combined drug-test variant of the streaming auto print: the data is reshaped by work mode,
     * but the templates always come from getDrugTestPrintTemplate, and isDrugTest is forwarded so
     * the first saved point is skipped. The first call that finds printTaskCommons empty builds
     * and queues the tasks, each call adds data to them, and a call with isFinish empties the list
     * afterwards.
     */
    public void printByThermalAutoModeEcgData(Context context, PrintCallback callback, ConfigBean configBean, PatientCaseBean patientBean, MacureResultBean macureResult, short[][] rawEcgData, int currentDataSecond, boolean isFinish, float[] sensitivity, float speed, int rawEcgDataSecond, boolean isOnlyPrint, float entrhythmYuzhi, String isPrintMacureValueType, boolean isDrugTest) {
        //药物试验心率结果未就绪时提示稍后重试
        if (TextUtils.isEmpty(patientBean.getDrugTestHeartJson()) && patientBean.getCheckCaseWorkMode() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            callback.printException(context.getString(R.string.drug_test_analysising_try_again));
            return;
        }
        boolean isCabrera = configBean.getEcgSettingBean().getLeadModeType() == LeadModeType.LEADMODE_CABREREA;
        short[][] ecgDataTemp = null;
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_FRANK) {
            //XYZ三导，只打印后10秒
            short[][] rawEcgDataTemp = WaveEncodeUtil.leadDataSwitchXYZ(rawEcgData);
            ecgDataTemp = new short[rawEcgDataTemp.length][10000];
            int dataLength = rawEcgDataTemp[0].length - ecgDataTemp[0].length;
            for (int i = 0; i < ecgDataTemp.length; i++) {
                System.arraycopy(rawEcgDataTemp[i], dataLength, ecgDataTemp[i], 0, ecgDataTemp[0].length);
            }

        } else {
            ecgDataTemp = WaveEncodeUtil.leadDataSwitch(rawEcgData, isCabrera, configBean.getEcgSettingBean().getLeadType(),
                    patientBean.getArchivesBean().isPacemaker());

            //心电事件特殊处理，只打印后10秒
            if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_ECG_EVENT) {
                short[][] lastTenSeconds = new short[ecgDataTemp.length][10000];
                int dataLength = ecgDataTemp[0].length - lastTenSeconds[0].length;
                for (int i = 0; i < lastTenSeconds.length; i++) {
                    System.arraycopy(ecgDataTemp[i], dataLength, lastTenSeconds[i], 0, lastTenSeconds[0].length);

                }
                ecgDataTemp = lastTenSeconds;
            }
        }

        // RR data is reshaped by initRRData, and isFinish is forced true, so the task list is
        // emptied at the end of this call.
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_RR) {
            ecgDataTemp = PreviewManager.getInstance().initRRData(configBean, ecgDataTemp);
            isFinish = true;
        }
        // Drug-test data is replaced by per-point windows or by a trimmed copy; see
        // initDrugTestData.
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            ecgDataTemp = initDrugTestData(patientBean.getDrugTestPoints(), configBean, ecgDataTemp, isOnlyPrint, isDrugTest, patientBean, rawEcgData);
        }
        // More than 1000 columns after reshaping replace the caller's rawEcgDataSecond, so buffers
        // and the seconds count follow the reshaped data; 10000-sample drug-test windows set it to
        // 10000.
        if (ecgDataTemp[0].length > 1000) {
            rawEcgDataSecond = ecgDataTemp[0].length;
        }
        // Nothing is queued unless the record settings enable print output or isOnlyPrint is set.
        // Tasks are built only while the list is empty, so repeated streaming calls reuse them and
        // only add data.
        if (configBean.getRecordSettingBean().isPrintOutput() || isOnlyPrint) {
            if (printTaskCommons.size() == 0) {
                //判断是否是快速打印
                if ((!isOnlyPrint) && SettingManager.getInstance().isThermalPrintQuickMode()) {
                } else {
                    callback.printBegin(null);
                }
                int printDataCurrentSecond = rawEcgDataSecond;
                printDataCurrentSecond = printDataCurrentSecond / Constants.SAMPLE_RATE;
                long checkTime = patientBean == null ? 0 : patientBean.getCheckTime();

                short[][] leadEcgData = WaveEncodeUtil.leadDataSwitch(rawEcgData, false,
                        configBean.getEcgSettingBean().getLeadType(), false);

                // In RR mode the builder gets plain-order data reshaped by initRRData; otherwise
                // it gets plain-order data. isDrugTest decides whether the first saved point is
                // skipped.
                List<BaseThermalPrintTemplate> printTemplateList = getDrugTestPrintTemplate(context, patientBean, configBean,
                        configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_RR ? PreviewManager.getInstance().initRRData(configBean, leadEcgData) : leadEcgData, false, sensitivity, speed,
                        macureResult, checkTime, printDataCurrentSecond, isDrugTest);

                for (int index = 0; index < printTemplateList.size(); index++) {
                    BaseThermalPrintTemplate printTemplate = printTemplateList.get(index);
                    PrintTask printTaskCommon = new PrintTask(printTemplate);
                    printTaskCommon.setConfigBean(configBean);
                    printTaskCommon.setSensitivity(sensitivity);
                    printTaskCommon.setSpeed(speed);
                    boolean isSync = configBean.getRecordSettingBean().getRecordOrderType() == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC;
                    if (isSync) {
                        printTaskCommon.setDataBuffer(new short[ecgDataTemp.length][rawEcgDataSecond]);
                    }
                    drawEcgThread.setPrintCallback(callback);
                    drawEcgThread.addTask(printTaskCommon);
                    printTaskCommons.add(printTaskCommon);
                }
                KLog.d("dev-m", "printByThermalAutoModeEcgData Combine：" + printDataCurrentSecond + " printDataTotalCount:" + rawEcgDataSecond + " templates:" + printTemplateList.size());
            }

            for (int index = 0; index < printTaskCommons.size(); index++) {
                final PrintTask printTaskCommon = printTaskCommons.get(index);
                BaseThermalPrintTemplate printTemplate = printTaskCommon.getmPrintTemplate();
                // Windows are handed to each page task. Rows are read at i + startIndex + 1, which
                // skips row 0, matching the dropped first point. When isFirstPageReport() is false
                // and ecgDataTemp has 12 rows: task 0 starts at 0 and takes rows 1 to 5, task 1
                // takes rows 6 to 10, and task 2 is clamped to 12 - 10 - 1 = 1 row, row 11.
                if (printTemplate instanceof AutoTemplateHighDrugTest_1rhy) {//单节律需要模板化处理
                    int startIndex = 0;
                    int spaceIndex = 5;
                    boolean lastPage = ((AutoTemplateHighDrugTest_1rhy) printTemplate).isFirstPageReport();
                    if (lastPage) {
                        startIndex = 0;
                    } else {
                        startIndex = (index - 1) * 5 + 5;
                    }
                    startIndex = startIndex < 0 ? 0 : startIndex;
                    spaceIndex = spaceIndex > (ecgDataTemp.length - startIndex - 1) ? (ecgDataTemp.length - startIndex - 1) : spaceIndex;
                    Log.d("dev-m", "-----printByThermalAutoModeEcgData数据分页1 startIndex:" + startIndex + " spaceIndex:" + spaceIndex + " ecgDataArrayAll.size:" + ecgDataTemp.length + " lastData:" + isFinish);
                    short[][] rawEcgDataDrugTest = new short[spaceIndex][10000];
                    for (int i = 0; i < rawEcgDataDrugTest.length; i++) {
                        if ((i + startIndex + 1) < ecgDataTemp.length) {
                            System.arraycopy(ecgDataTemp[i + startIndex + 1], 0, rawEcgDataDrugTest[i], 0, 10000);
                        }
                    }
                    printTaskCommon.addData(rawEcgDataDrugTest, isFinish);

                } else {
                    printTaskCommon.addData(ecgDataTemp, isFinish);
                }
            }
        }

        //打印模式判断
        if (isFinish) {
            for (final PrintTask task : printTaskCommons) {
                printTaskCommons.remove(task);
            }
        }
    }

    /**
     * Streaming auto print for normal layouts. It matches the combined variant, but templates come
     * from getAutoModeBaseThermalPrintTemplate and drug-test windows are paged four on the report
     * page and five after. isOnlyPrint is passed to the builder in its isFinish position, which
     * affects the sync choice there.
     */
    public void printByThermalAutoModeEcgData(Context context, PrintCallback callback, ConfigBean configBean, PatientCaseBean patientBean, MacureResultBean macureResult, short[][] rawEcgData, int currentDataSecond, boolean isFinish, float[] sensitivity, float speed, int rawEcgDataSecond, boolean isOnlyPrint, float entrhythmYuzhi, String isPrintMacureValueType) {
        //药物试验心率结果未就绪时提示稍后重试
        if (TextUtils.isEmpty(patientBean.getDrugTestHeartJson()) && patientBean.getCheckCaseWorkMode() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            callback.printException(context.getString(R.string.drug_test_analysising_try_again));
            return;
        }

        boolean isCabrera = configBean.getEcgSettingBean().getLeadModeType() == LeadModeType.LEADMODE_CABREREA;
        short[][] ecgDataTemp = null;
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_FRANK) {
            //XYZ三导，只打印后10秒
            short[][] rawEcgDataTemp = WaveEncodeUtil.leadDataSwitchXYZ(rawEcgData);
            ecgDataTemp = new short[rawEcgDataTemp.length][10000];
            int dataLength = rawEcgDataTemp[0].length - ecgDataTemp[0].length;
            for (int i = 0; i < ecgDataTemp.length; i++) {
                System.arraycopy(rawEcgDataTemp[i], dataLength, ecgDataTemp[i], 0, ecgDataTemp[0].length);
            }

        } else {
            ecgDataTemp = WaveEncodeUtil.leadDataSwitch(rawEcgData, isCabrera, configBean.getEcgSettingBean().getLeadType(),
                    patientBean.getArchivesBean().isPacemaker());

            //心电事件特殊处理，只打印后10秒
            if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_ECG_EVENT) {
                short[][] lastTenSeconds = new short[ecgDataTemp.length][10000];
                int dataLength = ecgDataTemp[0].length - lastTenSeconds[0].length;
                for (int i = 0; i < lastTenSeconds.length; i++) {
                    System.arraycopy(ecgDataTemp[i], dataLength, lastTenSeconds[i], 0, lastTenSeconds[0].length);

                }
                ecgDataTemp = lastTenSeconds;
            }
        }

        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_RR) {
            ecgDataTemp = PreviewManager.getInstance().initRRData(configBean, ecgDataTemp);
            isFinish = true;
        }
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            ecgDataTemp = initDrugTestData(patientBean.getDrugTestPoints(), configBean, ecgDataTemp, isOnlyPrint, false, patientBean, rawEcgData);
        }
        if (ecgDataTemp[0].length > 1000) {
            rawEcgDataSecond = ecgDataTemp[0].length;
        }
        if (configBean.getRecordSettingBean().isPrintOutput() || isOnlyPrint) {
            if (printTaskCommons.size() == 0) {
                //判断是否是快速打印
                if ((!isOnlyPrint) && SettingManager.getInstance().isThermalPrintQuickMode()) {
                } else {
                    callback.printBegin(null);
                }
                int printDataCurrentSecond = rawEcgDataSecond;
                printDataCurrentSecond = printDataCurrentSecond / Constants.SAMPLE_RATE;
                long checkTime = patientBean == null ? 0 : patientBean.getCheckTime();

                short[][] leadEcgData = WaveEncodeUtil.leadDataSwitch(rawEcgData, false,
                        configBean.getEcgSettingBean().getLeadType(), false);
                // RR mode reshapes the plain-order data too, so the template data and the printed
                // data use the same layout.
                leadEcgData = configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_RR ? PreviewManager.getInstance().initRRData(configBean, leadEcgData) : leadEcgData;
                List<BaseThermalPrintTemplate> printTemplateList = getAutoModeBaseThermalPrintTemplate(context, configBean, currentDataSecond,
                        ecgDataTemp.length, macureResult, patientBean, sensitivity, speed,
                        checkTime, printDataCurrentSecond, leadEcgData, isOnlyPrint, entrhythmYuzhi, isPrintMacureValueType);

                KLog.d("dev-m", "printByThermalAutoModeEcgData NoCombine：" + printDataCurrentSecond + " printDataTotalCount:" + rawEcgDataSecond + " templates:" + printTemplateList.size());
                for (int index = 0; index < printTemplateList.size(); index++) {
                    BaseThermalPrintTemplate printTemplate = printTemplateList.get(index);
                    PrintTask printTaskCommon = new PrintTask(printTemplate);
                    printTaskCommon.setConfigBean(configBean);
                    printTaskCommon.setSensitivity(sensitivity);
                    printTaskCommon.setSpeed(speed);
                    boolean isSync = configBean.getRecordSettingBean().getRecordOrderType() == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC;
                    if (isSync) {
                        printTaskCommon.setDataBuffer(new short[ecgDataTemp.length][rawEcgDataSecond]);
                    }
                    drawEcgThread.setPrintCallback(callback);
                    drawEcgThread.addTask(printTaskCommon);
                    printTaskCommons.add(printTaskCommon);
                }
            }

            for (int index = 0; index < printTaskCommons.size(); index++) {
                final PrintTask printTaskCommon = printTaskCommons.get(index);
                BaseThermalPrintTemplate printTemplate = printTaskCommon.getmPrintTemplate();
                // Pages the drug-test windows without skipping a row. With 13 rows, the report
                // task takes rows 0 to 3, task 1 starts at (1 - 1) x 5 + 4 = 4 and takes rows 4 to
                // 8, and task 2 starts at 9 and is clamped to rows 9 to 12. These pages line up
                // with getDrugTestPrintTemplate when isDrugTest is false.
                if (printTemplate instanceof AutoTemplateHighDrugTest_1rhy) {//单节律需要模板化处理
                    int startIndex = 0;
                    int spaceIndex = 0;
                    boolean lastPage = ((AutoTemplateHighDrugTest_1rhy) printTemplate).isFirstPageReport();

                    if (lastPage) {
                        startIndex = 0;
                    } else {
                        startIndex = (index - 1) * 5 + 4;
                    }

                    spaceIndex = lastPage ? 4 : 5;
                    startIndex = startIndex < 0 ? 0 : startIndex;
                    spaceIndex = spaceIndex > (ecgDataTemp.length - startIndex) ? (ecgDataTemp.length - startIndex) : spaceIndex;
                    Log.d("dev-m", "-----printByThermalAutoModeEcgData 数据分页2 startIndex:" + startIndex + " spaceIndex:" + spaceIndex + " ecgDataArrayAll.size:" + ecgDataTemp.length + " lastData:" + isFinish);

                    short[][] rawEcgDataDrugTest = new short[spaceIndex][10000];
                    for (int i = 0; i < rawEcgDataDrugTest.length; i++) {
                        // Out-of-range rows are left as zero-filled windows instead of being
                        // copied.
                        if ((i + startIndex) < ecgDataTemp.length) {
                            System.arraycopy(ecgDataTemp[i + startIndex], 0, rawEcgDataDrugTest[i], 0, 10000);
                        }
                    }
                    printTaskCommon.addData(rawEcgDataDrugTest, isFinish);

                } else {
                    printTaskCommon.addData(ecgDataTemp, isFinish);
                }
            }
        }

        //打印模式判断
        if (isFinish) {
            for (final PrintTask task : printTaskCommons) {
                printTaskCommons.remove(task);
            }
        }
    }


    /**
     * Reshapes drug-test data. For the one-rhythm drug-test style with saved points, or when
     * isDrugTest is set, it returns one 10000-sample window per point from rhythm lead 1. For any
     * other style with points, it trims every lead to its first 10000 samples. With no points and
     * no isDrugTest, ecgDataTemp is returned unchanged.
     */
    private short[][] initDrugTestData(String points, ConfigBean configBean, short[][] ecgDataTemp, boolean isOnlyPrint, boolean isDrugTest, PatientCaseBean patientBean, short[][] rawEcgData) {
        KLog.d("dev-k initDrugTestData", points, ecgDataTemp.length, isOnlyPrint, (rawEcgData == null));
        List<DrugTestSaveBean> datas = new ArrayList<>();
        if (!TextUtils.isEmpty(points)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<DrugTestSaveBean>>() {
            }.getType();
            datas = gson.fromJson(points, type);
        }
        // The selected row is the ordinal of rhythm lead 1, so ecgDataTemp must be in that enum's
        // lead order.
        int selectLeadIndex = configBean.getEcgSettingBean().getRhythmLead1().ordinal();
        if ((configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST && datas.size() != 0) || isDrugTest) {
            // A calculated rhythm lead is rebuilt by PreviewManager. When the case has no stored
            // data path, the in-memory raw data is used; otherwise the case file is parsed again
            // from its path.
            if (MainEcgManager.getInstance().isCalculationLead(configBean.getEcgSettingBean().getRhythmLead1())) {
                if (TextUtils.isEmpty(patientBean.getEcgDataPath()) && rawEcgData != null) {
                    ecgDataTemp = PreviewManager.getInstance().getCalculationLeadData(rawEcgData, datas, selectLeadIndex, configBean.getEcgSettingBean().getLeadType(), patientBean.getArchivesBean().isPacemaker());
                } else {
                    EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(BaseApplication.getInstance().getApplicationContext(), patientBean.getEcgDataPath(), false);
                    ecgDataTemp = PreviewManager.getInstance().getCalculationLeadData(ecgDataInfoBean.getEcgDataArray(), datas, selectLeadIndex, configBean.getEcgSettingBean().getLeadType(), patientBean.getArchivesBean().isPacemaker());
                }
            } else {
                // One row per saved point, each copied from time x SAMPLE_RATE. A window that
                // would pass the end of the lead throws IndexOutOfBoundsException.
                short[][] colectDrugTest = new short[datas.size()][10000];
                short[] selectLead = ecgDataTemp[selectLeadIndex];
                for (int i = 0; i < colectDrugTest.length; i++) {
                    //状态10的点从数据起点截取
                    if (datas.get(i).getDrugTestStateId() == 10)
                        System.arraycopy(selectLead, 0, colectDrugTest[i], 0, colectDrugTest[i].length);
                    else
                        System.arraycopy(selectLead, datas.get(i).getTime() * Constants.SAMPLE_RATE, colectDrugTest[i], 0, colectDrugTest[i].length);
                }
                ecgDataTemp = colectDrugTest;
            }
        } else if (datas.size() != 0) {
            // Every lead keeps only its first 10000 samples; a lead shorter than that makes
            // arraycopy throw.
            short[][] colectDrugTest = new short[ecgDataTemp.length][10000];
            for (int i = 0; i < ecgDataTemp.length; i++) {
                System.arraycopy(ecgDataTemp[i], 0, colectDrugTest[i], 0, colectDrugTest[i].length);
            }
            ecgDataTemp = colectDrugTest;
        }

        return ecgDataTemp;
    }

    /**
     * 检查热敏打印机状态，正常时通知打印完成
     *
     * @param callback
     */
    public void checkThermalPrint(PrintCallback callback) {

        // Checks the door, then paper, then device availability, and reports the first problem as
        // printException. When all pass, it reports printFinish unless Const.isprintCancel is set.
        // send2PrinterThread must be non-null.
        if (ThermalPrintUtil.doorState) {
            callback.printException(ThermalPrintExceptionEnum.DOOR_OPEN.getName());
            return;
        }
        if (ThermalPrintUtil.paperState) {
            callback.printException(ThermalPrintExceptionEnum.NO_PAPER.getName());
            return;
        }
        if (!send2PrinterThread.deviceAvailable()) {
            callback.printException(ThermalPrintExceptionEnum.DEVICE_UNAVAILABLE.getName());
            return;
        }
        if (callback != null && !Const.isprintCancel) {
            callback.printFinish(null);
        }
    }

    /**
     * Queues the pages that follow the waveforms: the RR, HRV or drug-test result page, a common
     * or average-wave page, and the measurement-value page. When there is no result, or in Frank
     * mode, network mode may instead block for a fixed time and then close the job with
     * checkThermalPrint. The Const.patient_btn and Const.copy_flag flags are reset at the end of
     * every path that gets that far.
     */
    public void printByThermalModeResult(Context context, PrintCallback callback, ConfigBean configBean,
                                         MacureResultBean macureResult, PatientCaseBean patientBean, boolean isFinish, short[][] rawEcgData,
                                         boolean isOnlyPrint) {
        KLog.d("BaseSampleTask", "打印结果");
        // Network mode is read from the temporary config, not configBean, and extended 12-lead
        // mode always counts as non-network.
        boolean isNetMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == DiagnosticMode.NET_MODE ? true : false;
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
            isNetMode = false;
        }

        if (macureResult == null || configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_FRANK) {
            // Network save-paper mode without Const.patient_btn blocks the calling thread: 23 s
            // for the listed split layouts, 33 s for the 15-6-6-3 layouts, and 13 s otherwise. It
            // then checks the printer only if printIng is still set, and returns without queuing a
            // page.
            if (isNetMode && configBean.getRecordSettingBean().getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_SAVEPAPER && !(Const.patient_btn)) {
                KLog.d("BaseSampleTask", "isCloudMode");
                if (
                        configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_9_6_3
                                ||
                                configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_15_6_9
                                ||
                                configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_18_12_1_6_1
                                || configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_18_6_2_6_1
                                || configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_18_6_2_6_1_2R

                ) {
                    try {
                        Thread.sleep(23000);
                        if (getInstance().isPrintIng()) {
                            checkThermalPrint(callback);
                        }
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_15_6_6_3 || configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_15_6_6_3_1R) {
                    try {
                        Thread.sleep(33000);
                        if (getInstance().isPrintIng()) {
                            checkThermalPrint(callback);
                        }
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(13000);
                        if (getInstance().isPrintIng()) {
                            checkThermalPrint(callback);
                        }
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            } else if (isNetMode && configBean.getRecordSettingBean().getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_FAST && (!isOnlyPrint) && !(Const.patient_btn)) {
                if (
                        configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_9_6_3
                                ||
                                configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_15_6_9
                                ||
                                configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_18_12_1_6_1
                                || configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_18_6_2_6_1
                                || configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_18_6_2_6_1_2R

                ) {
                    try {
                        Thread.sleep(13000);
                        if (getInstance().isPrintIng()) {
                            checkThermalPrint(callback);
                        }
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_15_6_6_3 || configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_15_6_6_3_1R) {
                    try {
                        Thread.sleep(23000);
                        if (getInstance().isPrintIng()) {
                            checkThermalPrint(callback);
                        }
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_SAMPLE_PERIODIC
                        || configBean.getEcgSettingBean().getLeadWorkModeType() ==
                        LeadWorkModeType.WORK_MODE_SAMPLE_PRE
                        || configBean.getEcgSettingBean().getLeadWorkModeType() ==
                        LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER
                ) {
                    try {
                        Thread.sleep(13000);
                        checkThermalPrint(callback);
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                        checkThermalPrint(callback);
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Without a result, or in Frank mode, nothing more is queued unless isOnlyPrint is
            // set. Those early returns skip the Const flag reset at the end of the method.
            if (!isOnlyPrint) {
                return;
            }
        }
        // Save-paper record mode counts as continuous printing, which selects the average-wave
        // branch below instead of the common result page.
        callback.printBegin(null);
        //是否是连续打印
        boolean printContinue = configBean.getRecordSettingBean().getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_SAVEPAPER ? true : false;
        PrintTask printTaskCommon = null;
        boolean isLast = false;
        boolean isGlasgowLastData = false;
        // isGlasgowLastData is true only when the result enum is TYPE_GLASGOW_RESULT.
        if (macureResult == null || macureResult.getEcgMacureResultEnum() == null) {
            isGlasgowLastData = false;
        } else {
            isGlasgowLastData = macureResult.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT ? true : false;
        }
        // With such a result and the measure-matrix report on, a measurement page follows only for
        // 12-lead cases. Otherwise one follows when the matrix is on and the mode is neither RR
        // nor HRV.
        if (isGlasgowLastData && configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.MEASURE_MATRIX.ordinal()).isValue()) {
            isLast = configBean.getEcgSettingBean().getLeadType() == LeadType.LEAD_12 ? true : false;
        } else {
            isLast = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.MEASURE_MATRIX.ordinal()).isValue()
                    && configBean.getEcgSettingBean().getLeadWorkModeType() != LeadWorkModeType.WORK_MODE_RR
                    && configBean.getEcgSettingBean().getLeadWorkModeType() != LeadWorkModeType.WORK_MODE_HRV;
        }
        ReportSettingBean avgWaveReportSettingBean = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.AVERAGE_TEMPLATE.ordinal());
        boolean isAverageWave = avgWaveReportSettingBean.isValue();

        switch (configBean.getEcgSettingBean().getLeadWorkModeType()) {
            case WORK_MODE_RR:
                PatientInfoBean patientInfoBean = patientBean.getArchivesBean();
                long checkTime = patientBean.getCheckTime();
                HighRRTemplateResult highRRTemplateResult = new HighRRTemplateResult(context, configBean, macureResult, patientInfoBean, checkTime);
                printTaskCommon = new PrintTask(highRRTemplateResult);
                // The RR and HRV result pages set their own bitmap widths, and the generic width
                // rules below are skipped for them.
                printTaskCommon.setBitmapWidth(8000);
                break;
            case WORK_MODE_HRV:
                PatientInfoBean hrvPatientInfoBean = patientBean.getArchivesBean();
                long hrvCheckTime = patientBean.getCheckTime();
                HighHRVTemplateResult highHRVTemplateResult = new HighHRVTemplateResult(context, configBean, macureResult, hrvPatientInfoBean, rawEcgData, hrvCheckTime);
                printTaskCommon = new PrintTask(highHRVTemplateResult);
                printTaskCommon.setBitmapWidth(12900);
                break;
            case WORK_MODE_DRUG_TEST:
                // Drug-test mode prints its last-result page only when the average template is
                // enabled; otherwise it returns before the Const flags are reset.
                if (!isAverageWave) {
                    return;
                }
                String drugTestWorkStateTextFinish = configBean.getEcgSettingBean().getRhythmLead1().getName();
                HighDrugTestTemplateLastResult drugTestTemplateLastResult = new HighDrugTestTemplateLastResult(drugTestWorkStateTextFinish);
                printTaskCommon = new PrintTask(drugTestTemplateLastResult);
                printTaskCommon.setBitmapWidth(8500);
                break;
            // Frank, ECG-event and extended 12-lead modes clear every option, so they get only the
            // common result page and no measurement page.
            case WORK_MODE_FRANK:
            case WORK_MODE_ECG_EVENT:
            case WORK_MODE_EXTEND_LEAD12:
                printContinue = false;
                isFinish = false;
                isAverageWave = false;
                isLast = false;
                break;
            default:
                break;
        }
        //普通模式和平均波分支，RR/HRV/药物试验结果页已在上面创建
        if (printTaskCommon == null) {
            // A non-continuous, unfinished print gets the common result page. Otherwise an
            // average-wave page is made only when it is enabled, the result carries non-empty
            // 12-lead waveforms, and its type is neither Glasgow nor TYPE_NONE. If none of these
            // hold, printTaskCommon stays null.
            if (!printContinue && !isFinish) {
                CommonTemplateResult commonTemplateResult = new CommonTemplateResult();
                printTaskCommon = new PrintTask(commonTemplateResult);
            } else {
                short[][] waveFormData = null;
                if (macureResult != null && macureResult.getAiResultBean() != null) {
                    waveFormData = macureResult.getAiResultBean().getWaveForm12();
                }
                boolean waveFormFlag;
                waveFormFlag = waveFormData != null && waveFormData.length > 0 ? true : false;
                if (isAverageWave && macureResult != null
                        && macureResult.getEcgMacureResultEnum() != null
                        && macureResult.getEcgMacureResultEnum() != EcgMacureResultEnum.TYPE_GLASGOW_RESULT
                        && macureResult.getEcgMacureResultEnum() != EcgMacureResultEnum.TYPE_NONE
                        && waveFormFlag) {
                    AverageTemplateResult averageTemplateResult = new AverageTemplateResult();
                    printTaskCommon = new PrintTask(averageTemplateResult);
                }
            }
            //根据导联进行纸张尺寸扩增
            if (printTaskCommon != null && configBean.getEcgSettingBean().getLeadType() != LeadType.LEAD_9 && configBean.getEcgSettingBean().getLeadType() != LeadType.LEAD_12 && configBean.getEcgSettingBean().getLeadType() != LeadType.LEAD_6) {
                printTaskCommon.setBitmapWidth(8500);
            }

            //平均波不展示 缩短打印尺寸
            if (printTaskCommon != null && !isAverageWave) {
                printTaskCommon.setBitmapWidth(5000);
            }
        }
        if (printTaskCommon != null) {
            printTaskCommon.setConfigBean(configBean);
            // Result pages use unit gain and a speed of 25 regardless of the configured waveform
            // settings.
            float[] sensitivity = {1, 1};
            printTaskCommon.setSensitivity(sensitivity);
            printTaskCommon.setSpeed(25);
            printTaskCommon.setMacureResultBean(macureResult);
            printTaskCommon.setPatientCaseBean(patientBean);
            // The page carries a single zero row whose length equals the bitmap width, for example
            // 5000 samples after the 5000 width above.
            short[][] ecgTempData = new short[1][printTaskCommon.getBitmapWidth()];
            printTaskCommon.addData(ecgTempData, true);

            // When a measurement-value page follows (isLast), this page is not marked last; the
            // page queued by printMacureValueResult is.
            printTaskCommon.setLast(!isLast ? true : false);
            drawEcgThread.setPrintCallback(callback);
            drawEcgThread.addTask(printTaskCommon);
            if (isLast) {
                printMacureValueResult(callback, configBean, macureResult, patientBean);
            }
        } else {
            // With no page queued here, the measurement page can still be queued on its own.
            if (isLast) {
                printMacureValueResult(callback, configBean, macureResult, patientBean);
            }
        }
        Const.patient_btn = false;
        Const.copy_flag = false;
    }

    //热敏打印药物试验心率趋势结果
    private void printDrugTestHeartTrendResult(ConfigBean configBean, PatientCaseBean patientBean, MacureResultBean macureResult, PrintCallback callback, boolean isFinish, short[][] rawEcgData) {
        // Queues the final drug-test result page only in drug-test mode and when isFinish is set.
        // The width of 8500 is set before the zero row is sized, so the row is 8500 samples long.
        // rawEcgData is not read.
        PrintTask printTaskCommon = null;
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            if (isFinish) {
                String drugTestWorkStateTextFinish = configBean.getEcgSettingBean().getRhythmLead1().getName();
                HighDrugTestTemplateLastResult drugTestTemplateLastResult = new HighDrugTestTemplateLastResult(drugTestWorkStateTextFinish);
                printTaskCommon = new PrintTask(drugTestTemplateLastResult);
                printTaskCommon.setConfigBean(configBean);
                float[] sensitivity = {1, 1};
                printTaskCommon.setSensitivity(sensitivity);
                printTaskCommon.setSpeed(25);
                printTaskCommon.setBitmapWidth(8500);
                printTaskCommon.setMacureResultBean(macureResult);
                printTaskCommon.setPatientCaseBean(patientBean);
                short[][] ecgDataTemp = new short[1][printTaskCommon.getBitmapWidth()];
                printTaskCommon.addData(ecgDataTemp, true);
                printTaskCommon.setLast(isFinish ? true : false);
                drawEcgThread.setPrintCallback(callback);
                drawEcgThread.addTask(printTaskCommon);
            }
        }

    }

    /**
     * Queues the final drug-test page in drug-test mode without an isFinish condition. The zero
     * row is sized by getBitmapWidth() before setBitmapWidth(8500) runs, so its length is whatever
     * width the task had when it was created.
     */
    private void printNewDrugTestHeartTrendResult(ConfigBean configBean, PatientCaseBean patientBean, MacureResultBean macureResult, PrintCallback callback, short[][] rawEcgData) {
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            String drugTestWorkStateTextFinish = configBean.getEcgSettingBean().getRhythmLead1().getName();
            HighDrugTestTemplateLastResult drugTestTemplateLastResult = new HighDrugTestTemplateLastResult(drugTestWorkStateTextFinish);
            PrintTask printTaskCommon = new PrintTask(drugTestTemplateLastResult);
            printTaskCommon.setConfigBean(configBean);
            float[] sensitivity = {1, 1};
            printTaskCommon.setSensitivity(sensitivity);
            printTaskCommon.setSpeed(25);
            printTaskCommon.setMacureResultBean(macureResult);
            printTaskCommon.setPatientCaseBean(patientBean);
            short[][] ecgDataTemp = new short[1][printTaskCommon.getBitmapWidth()];
            printTaskCommon.addData(ecgDataTemp, true);
            printTaskCommon.setBitmapWidth(8500);
            printTaskCommon.setLast(true);
            drawEcgThread.setPrintCallback(callback);
            drawEcgThread.addTask(printTaskCommon);
        }

    }

    public void printMacureValueResult(PrintCallback callback, ConfigBean configBean, MacureResultBean macureResult, PatientCaseBean patientBean) {
        // With no result, no page is queued; checkThermalPrint reports the printer's status or
        // finish instead.
        if (macureResult == null) {
            checkThermalPrint(callback);
            return;
        }
        // The measurement-value page is 8000 wide, uses unit gain and speed 25, and is always
        // marked as the last task of the job.
        PrintTask printTaskCommon = new PrintTask(new HighMacureValueTemplateResult(configBean, macureResult));
        printTaskCommon.setBitmapWidth(8000);
        printTaskCommon.setConfigBean(configBean);
        float[] sensitivity = {1, 1};
        printTaskCommon.setSensitivity(sensitivity);
        printTaskCommon.setSpeed(25);
        printTaskCommon.setMacureResultBean(macureResult);
        printTaskCommon.setPatientCaseBean(patientBean);
        short[][] ecgDataTemp = new short[1][printTaskCommon.getBitmapWidth()];
        printTaskCommon.addData(ecgDataTemp, true);
        printTaskCommon.setLast(true);
        drawEcgThread.setPrintCallback(callback);
        drawEcgThread.addTask(printTaskCommon);
    }


    //=============高级版模式=================高级版模式=================高级版模式===============高级版模式=================高级版模式===================
    public void printByThermalHighModeEcgDataAndResult(Context context, PrintCallback callback, ConfigBean configBean, short[][] rawEcgData, int currentDataSecond, MacureResultBean macureResult, PatientCaseBean patientBean, float[] sensitivity, float speed, boolean isFinish, boolean isOnlyPrint, @Nullable String isPrintMacureValueType) {
        //正常数据
        short[][] leadEcgData = WaveEncodeUtil.leadDataSwitch(rawEcgData, false,
                configBean.getEcgSettingBean().getLeadType(), false);
        // HRV mode prints only the result pages. Other modes print waveforms through the
        // 14-argument auto method, whose isFinish argument is always true here, with this method's
        // isFinish passed in the isOnlyPrint position. In drug-test mode the generic result pages
        // are skipped.
        if (configBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_HRV) {
            printByThermalModeResult(context, callback, configBean, macureResult, patientBean, isFinish, leadEcgData, false);
        } else {
            printByThermalAutoModeEcgData(context, callback, configBean, patientBean, macureResult, rawEcgData, currentDataSecond, true, sensitivity, speed, rawEcgData[0].length, isFinish, 0, isPrintMacureValueType);
            if (configBean.getEcgSettingBean().getLeadWorkModeType() != LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                printByThermalModeResult(context, callback, configBean, macureResult, patientBean, isFinish, leadEcgData, false);
            }
            // When isFinish is false, the trend page is queued only if isOnlyPrint is true,
            // because isOnlyPrint is passed as that method's finish flag.
            if (!isFinish) {
                printDrugTestHeartTrendResult(configBean, patientBean, macureResult, callback, isOnlyPrint, leadEcgData);
            }
        }
    }

    public void printByThermalHighModeDrugTestEcgDataAndResult(Context context, PrintCallback callback, ConfigBean configBean, short[][] rawEcgData, int currentDataSecond, MacureResultBean macureResult, PatientCaseBean patientBean, float[] sensitivity, float speed, boolean isFinish, String points) {
        //药物试验心率结果未就绪时提示稍后重试
        if (TextUtils.isEmpty(patientBean.getDrugTestHeartJson()) && patientBean.getCheckCaseWorkMode() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            callback.printException(context.getString(R.string.drug_test_analysising_try_again));
            return;
        }
        List<DrugTestSaveBean> datas = new ArrayList<>();
        if (!TextUtils.isEmpty(points)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<DrugTestSaveBean>>() {
            }.getType();
            datas = gson.fromJson(points, type);
        }

        if (datas.size() != 0) {
            DrugTestManager.getInstance().setDrugTest(true);
            DrugTestManager.getInstance().setRefHeartValue(patientBean.getDrugTestHeartJson());

            //热敏打印操作
            if (configBean.getEcgSettingBean().getLeadShowStyleType() == LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST) {
                printByThermalAutoModeEcgData(context, callback, configBean, patientBean, macureResult, rawEcgData, currentDataSecond, true, sensitivity, speed, rawEcgData[0].length, isFinish, 0, null);
            } else {
                KLog.d("dev-k SAMPLE_DRUGTEST_POINT_STR", MMKV.defaultMMKV().getString("SAMPLE_DRUGTEST_POINT_STR", ""));
                MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(patientBean.getEcgDataResultPath(), 0);
                printByThermalAutoModeEcgData(context, callback, configBean, patientBean, macureResult, rawEcgData, currentDataSecond, true, sensitivity, speed, rawEcgData[0].length, isFinish, 0, "");
                getInstance().printByThermalAutoModeEcgData(context, callback, configBean, patientBean, macureResultBean,
                        rawEcgData, -1, true, sensitivity, speed, rawEcgData[0].length, true, 0f, "", DrugTestManager.getInstance().isDrugTest());
            }

            // The final drug-test page is queued last, after every waveform task from this call.
            printNewDrugTestHeartTrendResult(configBean, patientBean, macureResult, callback, WaveEncodeUtil.leadDataSwitch(rawEcgData, false,
                    configBean.getEcgSettingBean().getLeadType(), false));
        }
    }

    private void printByThermalPreviewModeEcgDataAndResult(Context context, PrintCallback callback, ConfigBean configBean, short[][] rawEcgData,
                                                           int currentDataSecond, MacureResultBean macureResult, PatientCaseBean patientBean,
                                                           float[] sensitivity, float speed, String isPrintMacureValueType) {
        // Sampled work modes (real-time, pre, periodic, trigger) go through the Other path. Every
        // other mode goes through the high-mode path with isFinish true and isOnlyPrint false.
        switch (configBean.getEcgSettingBean().getLeadWorkModeType()) {
            case WORK_MODE_SAMPLE_REALTIME:
            case WORK_MODE_SAMPLE_PRE:
            case WORK_MODE_SAMPLE_PERIODIC:
            case WORK_MODE_SAMPLE_TRIGGER:
                printByThermalAutoModeEcgDataAndResultOther(context, callback, configBean, rawEcgData, currentDataSecond, macureResult, patientBean, sensitivity, speed, true);
                break;
            default:
                //正常数据
                printByThermalHighModeEcgDataAndResult(context, callback, configBean, rawEcgData, currentDataSecond, macureResult, patientBean, sensitivity, speed, true, false, isPrintMacureValueType);
                break;
        }
    }

    //=============热敏管理=================热敏管理===============热敏管理===========
    public Send2PrinterThread getSend2PrinterThread() {
        // Exposes the sender thread so other code can share or replace it; replacing it does not
        // rebuild drawEcgThread, which keeps the sender it was constructed with.
        return send2PrinterThread;
    }

    public void setSend2PrinterThread(Send2PrinterThread send2PrinterThread) {
        this.send2PrinterThread = send2PrinterThread;
    }

    //是否正在打印
    private boolean printIng = false;

    /**
     * Cleared by printManualCancel and printFinish and read after the delays in
     * printByThermalModeResult; within this class it can be set to true only through setPrintIng.
     */
    public boolean isPrintIng() {
        return printIng;
    }

    public void setPrintIng(boolean printIng) {
        this.printIng = printIng;
    }

    private int currentPrintPage = 1;

    /**
     * Page counter that only changes through its accessors.
     */
    public int getCurrentPrintPage() {
        return currentPrintPage;
    }

    public void setCurrentPrintPage(int currentPrintPage) {
        this.currentPrintPage = currentPrintPage;
    }

    //=============蓝牙管理=================蓝牙管理===============蓝牙管理===========
    private List<Integer> bluetoothPrintStateList = new ArrayList<>();
    /**
     * The value -2 means no status has been reported yet. checkBluetoothThermalPrintState resets
     * the field to -2 and waits for the background query to overwrite it.
     */
    private int bluetoothDeviceState = -2;//-2初始状态

    /**
     * Like checkThermalPrint, but first requires DC or AC power, returns a boolean instead of
     * reporting printFinish, and needs send2PrinterThread to be non-null because it is logged and
     * queried.
     */
    public boolean checkThermalPrintState(PrintCallback callback) {
        KLog.d("checkThermalPrintState", ThermalPrintUtil.dcOn, ThermalPrintUtil.acOn, ThermalPrintUtil.doorState, ThermalPrintUtil.paperState, send2PrinterThread.deviceAvailable());
        if (!(ThermalPrintUtil.dcOn || ThermalPrintUtil.acOn)) {
            callback.printException(ThermalPrintExceptionEnum.DEVICE_UNAVAILABLE.getName());
            return false;
        }
        if (ThermalPrintUtil.doorState) {
            callback.printException(ThermalPrintExceptionEnum.DOOR_OPEN.getName());
            return false;
        }
        if (ThermalPrintUtil.paperState) {
            callback.printException(ThermalPrintExceptionEnum.NO_PAPER.getName());
            return false;
        }
        if (!send2PrinterThread.deviceAvailable()) {
            callback.printException(ThermalPrintExceptionEnum.DEVICE_UNAVAILABLE.getName());
            return false;
        }
        return true;


    }

    /*
     * 判断是否已连接蓝牙
     *
     * @param
     */
    public boolean checkBluetoothThermalPrintState(PrintCallback callback) {
        // Returns true only when a connected printer reports a normal status. Each failure is
        // reported once through printException, using the disconnected, door, paper or generic
        // exception names.
        boolean isBluetoothState = false;
        if(BtManager.getBtManager().getIsConnected())
        {
            try {
                if(BtManager.getBtManager().isHMPrintDevice()){
                    bluetoothDeviceState = -2;
                    // The status query runs on a ThreadManager thread, and its result reaches this
                    // thread only through the bluetoothDeviceState field. A failure there reports
                    // the generic Bluetooth exception from that thread.
                    ThreadManager.execute(() -> {
                        try {
                            bluetoothDeviceState = PrinterHelper.getstatus();
                        } catch (Exception e) {
                            callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_EXCEPTION.getName());
                            e.printStackTrace();
                        }
                    });

                    // Waits 600 ms, then another 5000 ms if no status has arrived. A status still
                    // at -2 after about 5.6 s falls to the default branch and is reported as a
                    // generic device exception.
                    Thread.sleep(600);
                    if(bluetoothDeviceState == -2){
                        Thread.sleep(5000);
                    }
                    // For this printer family, status 0 is ready, 6 is door open and 2 is out of
                    // paper; any other value is a generic exception.
                    switch (bluetoothDeviceState){
                        case 0://0=打印机状态正常
                         isBluetoothState = true;
                         break;
                        case 6://6=打印机仓门异常
                            callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_DOOR_OPEN.getName());
                            isBluetoothState = false;
                            break;
                        case 2://2=打印机缺纸
                            callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_NO_PAPER.getName());
                            isBluetoothState = false;
                            break;
                        default:
                            callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_EXCEPTION.getName());
                            isBluetoothState = false;
                            break;
                    }

                    KLog.d("dev-k ---tag---   checkBluetoothThermalPrintState: ", bluetoothDeviceState);
                }

                else{
                    // The other printer family is queried synchronously, and its codes differ: 1
                    // means out of paper and 2 means door open.
                    BluetoothPrinter.getInstance().printerStatus();//获取状态
                    // This local variable shadows the field, so the field keeps its previous value
                    // on this path.
                    int bluetoothDeviceState = BluetoothPrinter.getInstance().GetStatus();
                    switch (bluetoothDeviceState) {
                        case 0:
                            isBluetoothState = true;
                            break;
                        case 1:
                            callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_NO_PAPER.getName());
                            isBluetoothState = false;
                            break;
                        case 2:
                            callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_DOOR_OPEN.getName());
                            isBluetoothState = false;
                            break;
                        default:
                            callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_EXCEPTION.getName());
                            isBluetoothState = false;
                            break;
                    }
                    KLog.d("dev-k---tag---   checkBluetoothThermalPrintState: ", bluetoothDeviceState);
                }

            } catch (Exception e) {
                // Any exception during the query, including an interrupted sleep, reports
                // printException(null) and returns false.
                callback.printException(null);
            }
        }
        else{

            callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_DISCONNECTED.getName());
        }

        return isBluetoothState;
    }

    /*
     * 判断打印机是否支持导联和workmode
     *
     * @param
     */
    public boolean isSupportBluetoothPrint(PatientCaseBean patientBean,PrintCallback callback) {
        // A null case returns false without a callback. Otherwise the case's work mode must be one
        // of the four sampled modes (or null), and its lead type must be 6, 9 or 12; a null lead
        // type counts as unsupported.
        if (patientBean == null) {
            return false;
        } else {
            boolean isSupportCheckCaseWorkModeBluetooth = true;
            if (patientBean.getCheckCaseWorkMode() != null) {
                switch (patientBean.getCheckCaseWorkMode()) {
                    //实时数据 补传数据 周期性数据 心电事件
                    case WORK_MODE_SAMPLE_REALTIME:
                    case WORK_MODE_SAMPLE_PRE:
                    case WORK_MODE_SAMPLE_PERIODIC:
                    case WORK_MODE_SAMPLE_TRIGGER:
                        break;
                    default:
                        isSupportCheckCaseWorkModeBluetooth = false;
                        break;
                }
            }
            boolean isSupportCheckCaseLeadBluetooth = true;
            if (patientBean.getCheckCaseLeadType() != null) {
                switch (patientBean.getCheckCaseLeadType()) {
                    case LEAD_6:
                    case LEAD_9:
                    case LEAD_12:
                        break;
                    default:
                        isSupportCheckCaseLeadBluetooth = false;
                        break;
                }
            }else{
                isSupportCheckCaseLeadBluetooth=false;
            }
            // An unsupported case gets a single NO_SUPPORT exception and false. A supported case
            // goes on to the live status check, which can still return false.
            if (!isSupportCheckCaseWorkModeBluetooth||!isSupportCheckCaseLeadBluetooth) {

                callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_NO_SUPPORT.getName());
             }
            if (isSupportCheckCaseWorkModeBluetooth && isSupportCheckCaseLeadBluetooth) {
                return checkBluetoothThermalPrintState(callback);
            } else {

                return false;
            }
        }
    }
    /**
     * Prints one page bitmap for the HM printer family and watches the result on a background
     * thread. The slot at index holds -4 while the send is pending and is then overwritten by the
     * printBitmap return value; the watcher reports printException(null) if the value is still
     * negative once it stops waiting.
     */
    public void setPrintImage(Bitmap bitmap,int index,PrintCallback callback) {
        try {
            // list.add(index, -4) inserts at index, shifting later entries, and needs index to be
            // no larger than the current size. Otherwise the IndexOutOfBoundsException is caught
            // below and reported as printException(null).
            bluetoothPrintStateList.add(index,-4);
            ThreadManager.execute(() -> {
                try {
                    Thread.sleep(5000);
                    KLog.d("dev-k 打印机状态 5000 " ,bluetoothPrintStateList.get(index));
                    // The watcher sleeps 5 s, then polls once a second for up to 10 more seconds
                    // while the slot is still -4, so a pending page is judged after at most about
                    // 15 s.
                    for (int i = 0; i < 10000 && bluetoothPrintStateList.get(index) == -4; i = i + 1000) {
                        Thread.sleep(1000);
                    }
                    KLog.d("dev-k 打印机状态 10000 " ,bluetoothPrintStateList.get(index));
                    if(bluetoothPrintStateList.get(index)<0){
                        callback.printException(null);
                    }
                } catch (Exception e) {
                    callback.printException(ThermalPrintExceptionEnum.BLUETOOTH_DEVICE_EXCEPTION.getName());
                    e.printStackTrace();
                }
            });

            // The page is rotated 90 degrees and scaled to 576 pixels wide with the aspect ratio
            // kept: a rotated 1000x2000 bitmap becomes 576x1152.
            Bitmap newBitmap = BitmapUtil.rotate(bitmap, 90);
            newBitmap = tobitmap(newBitmap,576,getHeight(576,newBitmap.getWidth(),newBitmap.getHeight()));
            // printBitmap runs on the calling thread, and its return value replaces the -4 marker
            // the watcher is waiting on.
            bluetoothPrintStateList.set(index, PrinterHelper.printBitmap(0, 0, 1, newBitmap, 0, false, 1));

            KLog.d("dev-k 打印机状态",String.valueOf(bluetoothPrintStateList.get(index))+"  "+System.currentTimeMillis());


        } catch (Exception e) {
            e.printStackTrace();
            callback.printException(null);
        }
    }

    /**
     * Stretches the whole source bitmap into a new width x height bitmap with the same config. The
     * aspect ratio is not kept unless the caller picks the height, as setPrintImage does with
     * getHeight.
     */
    public static Bitmap tobitmap(Bitmap bitmap,int width,int height){
        Bitmap scaledBitmap =Bitmap.createBitmap(width,height,bitmap.getConfig());
        Canvas canvas =new Canvas(scaledBitmap);
        canvas.drawBitmap(bitmap,null,new Rect(0,0,scaledBitmap.getWidth(),scaledBitmap.getHeight()),null);
        return scaledBitmap;
    }

    /**
     * Height that keeps the aspect ratio at width toWidth, truncated to int: toWidth 576 and a
     * 1152x800 bitmap give a ratio of 0.5 and a height of 400.
     */
    public static int getHeight(int toWidth, int bitmapWidth, int bitmapHeight) {
        double beilv = (double)toWidth / bitmapWidth  ;
        int targetHeight = (int)( bitmapHeight * beilv);
        return targetHeight;
    }
}
