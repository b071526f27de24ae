/*
 * Shows an ECG report as a PDF and lets the user re-render it with another lead layout,
 * sensitivity or speed, print it, or send it by email or to USB storage. On creation it reads its
 * arguments into lead and filter settings, builds a print-preview ConfigBean and gain array in the
 * PrintPreviewManager singleton, then a worker thread loads the waveform data and calls
 * reloadReport. reloadReport deletes the previous temporary PDF, has PrintPreviewManager
 * regenerate it into pdfPath and loads that file into the PDFView on the UI thread; each menu pick
 * goes through this path again. Printing and export reuse pdfPath, the raw waveform and the gain
 * array, and the printing flag, set in doPrintAll and cleared in printListUpdate, blocks the
 * layout, sensitivity and speed menus and USB export while a job runs. onDestroy cancels printing
 * and export, resets the preview manager and removes the temporary PDF.
 */
package com.zalreren.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.common.manager.EmailManager;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgDataExportEnum;
import com.dallatec.entity.dictionary.ThermalPrintExceptionEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.PrintManager;
import com.dallatec.print.thermal.PrintCallback;
import com.dallatec.print.thermal.ThermalPrintUtil;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.lib.common.BaseApplication;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.ScreenUtil;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.widget.MsgAlertDialog;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.UsbOtgMananger;
import com.main.utils.Utils;
import com.main.utils.WaveEncodeUtil;
import com.zalreren.entity.PreviewDataBean;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.zalreren.entity.event.SignPictureDataEvent;
import com.zalreren.manager.PreviewManager;
import com.zalreren.manager.PrintPreviewManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.pelvidor.emailkit.EmailKit;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the PDFView load and page-change listener in loadPdf, and as an
 * ObserverManager observer so printer notifications reach notify.
 */
public class PrintPreviewFragment extends BaseSimpleFragment implements OnPageChangeListener, OnLoadCompleteListener, OnRenderListener, Observer {


    /**
     * Looked up in init; loadPdf returns without loading while it is still null.
     */
    private PDFView pdfView;
    /**
     * Path of the generated report PDF, written by reloadReport on a worker thread and read by
     * loadPdf, doPrintAll and exportFile; it stays null until the first report is built.
     */
    private String pdfPath;
    /**
     * 预览PDF页面
     */
    private PreviewPageEnum previewPageEnum;
    /**
     * Holds the option lists and selected indices for the layout, sensitivity and speed menus;
     * built in initData from the preview config, and each menu pick writes its new index back
     * here.
     */
    private PreviewDataBean previewDataBean;

    /**
     * May be null; reloadReport, doPrintAll and exportFile then build a fresh PatientCaseBean
     * around patientInfoBean instead.
     */
    PatientCaseBean patientCaseBean;
    private PatientInfoBean patientInfoBean;
    /**
     * Passed to report generation, printing and BMP export; initData copies the signature picture
     * into its AI result when both exist.
     */
    private MacureResultBean macureResultBean;

    /**
     * Disabled and dimmed in drug-test mode, enabled otherwise.
     */
    private View layoutSelectLayout;

    /**
     * Drug-test mode disables the layout menu and makes reloadReport require drug-test heart JSON
     * on the case bean.
     */
    private LeadWorkModeType leadWorkModeType;
    private LeadType leadType;
    private LeadShowStyleType leadShowStyleType;
    /**
     * Fed into the preview config in init and copied onto the case bean before printing.
     */
    private String drugTestPoints;
    private LeadNameType leadNameType1;
    private LeadNameType leadNameType2;
    private LeadNameType leadNameType3;
    /**
     * These gain, filter and speed settings come from the arguments as enum ordinals; the filter
     * values are also applied to the EcgDataInfoBean built for printing and BMP export.
     */
    LeadGainType leadGainType;
    LeadFilterType leadFilterTypeEmg;
    LeadFilterType leadFilterTypeLowPass;
    LeadFilterType leadFilterTypeBaseline;
    LeadFilterType leadFilterTypeAcOpenState;
    LeadFilterType leadFilterTypeAc;
    LeadSpeedType leadSpeedType;
    /**
     * Signature image from the sticky SignPictureDataEvent, kept only in net diagnosis mode.
     */
    private byte[] pictureData;
    /**
     * Two entries, email first and PDF second; each item's enum type is an EcgDataExportEnum
     * ordinal that the export listener maps back.
     */
    List<PopItemBean> mExportPopList;

    /**
     * Reset to false when an email send is confirmed and set to true by the loading dialog's
     * cancel button; exportFile checks it after the attachments are ready and skips sending when
     * it is true.
     */
    boolean isCancelEmailExportFile = false;

    /**
     * Bound to the Looper of the thread that constructs the fragment; the email callbacks post
     * their UI work through it.
     */
    final Handler mHandler = new Handler();


    /**
     * Check time handed to report generation and to printAll.
     */
    private long checkTimeStamp;
    /**
     * 原始波形数据
     */
    private short[][] ecgDataArrayAll;

    /**
     * 原始或转译后的波形数据
     */
    private short[][] mDrawEcgDataAll;
    /**
     * Passed unchanged to report generation and printAll.
     */
    private String analysisResultPath;

    /**
     * Inflates the view here rather than in onCreateView so one view instance survives view
     * recreation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.print_preview_fragment, null, false);
        // Registering before init matters: a sticky SignPictureDataEvent is delivered during
        // register when called on the main thread, so pictureData is already set when initData's
        // worker reads it.
        EventBus.getDefault().register(this);
        init();
    }

    /**
     * Teardown order: the print cancel reads the preview config, so it must run before
     * PrintPreviewManager.destroy resets that state.
     */
    @Override
    public void onDestroy() {
        // Clears every sticky event on the default bus, not only the signature event.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        deleteTempFile();

        //停止打印预览界面打印
        PrintManager.getInstance().printManualCancel(PrintPreviewManager.getInstance().getConfigBean(), null, null);
        //取消导出
        EcgDataManager.getInstance().setExportPdfIng(false);

        //销毁打印预览界面相关状态
        PrintPreviewManager.getInstance().destroy();
        super.onDestroy();
        // Stops print notifications from reaching this destroyed fragment.
        ObserverManager.getInstance().removeObserver(this);

        // Drops the waveform arrays so they can be collected while the fragment object may still
        // be referenced.
        if (ecgDataArrayAll != null) {
            ecgDataArrayAll = null;
        }
        if (mDrawEcgDataAll != null) {
            mDrawEcgDataAll = null;
        }
        // When no report was ever built pdfPath is null and new File throws NullPointerException,
        // which the catch absorbs.
        try {
            File file = new File(pdfPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 接收签名图片数据
     *
     * @param ecgDataEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPictureEventChanged(SignPictureDataEvent ecgDataEvent) {
        // Outside net diagnosis mode the event is ignored and no signature goes into the report.
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            pictureData = ecgDataEvent.getData();
        }
    }


    /**
     * Returns the view inflated in onCreate; if it is still attached to an earlier parent, every
     * child of that parent is removed first so the view can be added again without an exception.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) mView.getParent();
        if (viewGroup != null)
            viewGroup.removeAllViewsInLayout();// 移除所有的视图
        return mView;
    }

    /**
     * Runs from onCreate: sets up the top bar, subscribes to print notifications, reads the
     * arguments, builds the preview config and gain array, binds the views, and finally starts
     * initData.
     */
    public void init() {
        final AppTopbarFragment fragment = new AppTopbarFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_OTHER.ordinal());
        bundle.putParcelable("patientInfoBean", patientInfoBean);
        bundle.putString("pageTitle", getString(R.string.setting_text_report_setting_print_preview));
        fragment.setArguments(bundle);
        replaceFragment(R.id.topbarLayout, fragment);

        // These two types are the ones notify handles.
        ObserverManager.getInstance().addObserver("notify_print_preview_page_print_completed", this);
        ObserverManager.getInstance().addObserver("printer_stop_printing_status", this);

        final Bundle argument = getArguments();

        // Enums travel as ordinals; a missing key reads as 0 and selects the first constant, while
        // an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        previewPageEnum = PreviewPageEnum.values()[argument.getInt("previewPageEnum")];
        patientCaseBean = argument.getParcelable("patientCaseBean");
        patientInfoBean = argument.getParcelable("patientInfoBean");
        macureResultBean = argument.getParcelable("macureResultBean");
        leadWorkModeType = LeadWorkModeType.values()[argument.getInt("leadWorkModeType")];
        leadType = LeadType.values()[argument.getInt("leadType")];
        leadShowStyleType = LeadShowStyleType.values()[argument.getInt("leadShowStyleType")];
        drugTestPoints = argument.getString("drugTestPoints");

        leadNameType1 = LeadNameType.values()[argument.getInt("leadNameType1")];
        leadNameType2 = LeadNameType.values()[argument.getInt("leadNameType2")];
        leadNameType3 = LeadNameType.values()[argument.getInt("leadNameType3")];
        checkTimeStamp = argument.getLong("checkTimeStamp");
        analysisResultPath = argument.getString("analysisResultPath");

        // 自动模式每个通道的增益数组
        float[] gainAutoArrayBefore = argument.getFloatArray("gainAutoArrayBefore");

        // 参数设置和导联切换的自定义，需要重新初始化configbean
        leadSpeedType = LeadSpeedType.values()[argument.getInt("leadSpeedType")];
        leadGainType = LeadGainType.values()[argument.getInt("leadGainType")];
        leadFilterTypeEmg = LeadFilterType.values()[argument.getInt("leadFilterTypeEmg")];
        leadFilterTypeLowPass = LeadFilterType.values()[argument.getInt("leadFilterTypeLowPass")];
        leadFilterTypeBaseline = LeadFilterType.values()[argument.getInt("leadFilterTypeBaseline")];
        leadFilterTypeAc = LeadFilterType.values()[argument.getInt("leadFilterTypeAc")];
        leadFilterTypeAcOpenState = LeadFilterType.values()[argument.getInt("leadFilterTypeAcOpenState")];


        // Prefers the playback screen's config and falls back to the main screen's temporary
        // config when playback has none.
        ConfigBean configBeanOld = PreviewManager.getInstance().getConfigBean();//回放界面的configbean
        if (configBeanOld == null) {
            configBeanOld = MainEcgManager.getInstance().getConfigBeanTemp();
        }

        // The base config must be stored first because updateConfigBean reads it back through
        // getConfigBean before the argument settings are overlaid.
        PrintPreviewManager.getInstance().initConfigBean(configBeanOld);

        ConfigBean configBeanNew = PrintPreviewManager.updateConfigBean(PrintPreviewManager.getInstance().getConfigBean(),
                leadType, leadWorkModeType, leadShowStyleType, drugTestPoints, leadNameType1, leadNameType2, leadNameType3,
                leadSpeedType, leadGainType, leadFilterTypeEmg, leadFilterTypeLowPass, leadFilterTypeBaseline, leadFilterTypeAcOpenState, leadFilterTypeAc);
        PrintPreviewManager.getInstance().setConfigBean(configBeanNew);

        boolean isAuto = false;

        // Auto gain counts as valid only for exactly two positive values: {1.5f, 2.0f} passes,
        // while {0f, 2.0f} or a three-element array does not.
        if (gainAutoArrayBefore != null && gainAutoArrayBefore.length == 2 && gainAutoArrayBefore[0] > 0 && gainAutoArrayBefore[1] > 0) {
            isAuto = true;
        }

        // The stored auto gains are used only when the chosen gain type is also auto; any other
        // case derives a fixed gain array from the config's lead gain type.
        if (isAuto && LeadGainType.GAIN_AUTO == leadGainType) {

            PrintPreviewManager.getInstance().setGainAutoArray(gainAutoArrayBefore, true);
        } else {
            PrintPreviewManager.getInstance().setGainArray(MainEcgManager.initGain(PrintPreviewManager.getInstance().getConfigBean().getEcgSettingBean().getLeadGainType()));
        }

        // The orientation switch is wired but hidden.
        View switchScreenLayout = mView.findViewById(R.id.switchScreenLayout);
        switchScreenLayout.setOnClickListener(switchScreenLayoutClickListener);
        switchScreenLayout.setVisibility(View.GONE);
        layoutSelectLayout = mView.findViewById(R.id.layoutSelectLayout);
        View sensitivityLayout = mView.findViewById(R.id.sensitivityLayout);
        View speedLayout = mView.findViewById(R.id.speedLayout);
        View saveLayout = mView.findViewById(R.id.saveLayout);
        View printLayout = mView.findViewById(R.id.printLayout);
        layoutSelectLayout.setOnClickListener(layoutSelectLayoutClickListener);
        sensitivityLayout.setOnClickListener(sensitivityLayoutClickListener);
        speedLayout.setOnClickListener(speedLayoutClickListener);
        saveLayout.setOnClickListener(exportOnClickListener);
        printLayout.setOnClickListener(printOnClickListener);
        // Tag 0 means idle and 1 means printing; printClick casts it to int to pick start or
        // cancel, so it must always hold an Integer.
        printLayout.setTag(0);


        layoutSelectTextView = mView.findViewById(R.id.layoutSelectTextView);
        sensitivityTextView = mView.findViewById(R.id.sensitivityTextView);
        speedTextView = mView.findViewById(R.id.speedTextView);
        pdfView = mView.findViewById(R.id.pdfView);

        //判断药敏数据
        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_DRUG_TEST) { //药敏时，导联选择不可用
            // 平铺图布局选择
            layoutSelectLayout.setEnabled(false);
            // Half alpha shows the layout selector is unavailable in drug-test mode.
            layoutSelectLayout.setAlpha(0.5f);
        } else {
            // 平铺图布局选择
            layoutSelectLayout.setEnabled(true);
            layoutSelectLayout.setAlpha(1.0f);
        }

        // Runs last because it needs the config, the lead settings and the bottom-menu TextViews
        // set above.
        initData(argument);
    }

    /**
     * The tracked page index drives fitToWidth and is passed to printAll when only the current
     * page is printed.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        currentPdfPageIndex = page;
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    /**
     * Scales the current page to the view width after the first render.
     */
    @Override
    public void onInitiallyRendered(int nbPages) {
        pdfView.fitToWidth(currentPdfPageIndex);
    }

    /**
     * Builds the menu data from the preview config on the UI thread, then loads the waveform on a
     * worker because reading and reordering the data can be slow.
     */
    private void initData(final Bundle argument) {

        previewDataBean = PreviewManager.getPreviewData(getContext(), previewPageEnum, PrintPreviewManager.getInstance().getConfigBean());
        updateBottomMenu();
        initExportList(requireContext());
        showLoadingDialog(R.string.app_lode_ing, null);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                KLog.d("previewPageEnum", previewPageEnum);
                // The freeze screen passes its samples serialized in the arguments and they are
                // drawn as-is; other screens load from a file and then reorder leads for Cabrera
                // sorting, lead type and pacemaker, which needs a non-null patientInfoBean.
                if (previewPageEnum == PreviewPageEnum.PAGE_FREEZE) {
                    ecgDataArrayAll = (short[][]) argument.getSerializable("ecgDataArray");
                    mDrawEcgDataAll = ecgDataArrayAll;
                } else {
                    String previewEcgDataFilePath = argument.getString("previewEcgDataFilePath");
                    ecgDataArrayAll = PrintPreviewManager.getReportEcgDataArray(getContext(), previewEcgDataFilePath, leadWorkModeType).getEcgDataArray();
                    mDrawEcgDataAll = WaveEncodeUtil.leadDataSwitch(ecgDataArrayAll, SettingManager.getInstance().checkLeadSortCabrera(), leadType, patientInfoBean.isPacemaker());

                }

                //把签名图片存入AI结果，供报告使用
                if (pictureData != null && macureResultBean != null && macureResultBean.getAiResultBean() != null) {
                    // Storing the signature in the AI result puts it into the generated report.
                    macureResultBean.getAiResultBean().setSignPicture(pictureData);
                }
                // Called from the worker; it starts its own worker and owns the loading dialog
                // from here on.
                reloadReport();
            }
        });

    }

    /**
     * Each label comes from its list at the stored index, so each index must be in range for its
     * list.
     */
    private void updateBottomMenu() {
        layoutSelectTextView.setText(previewDataBean.getEcgShowStyleList().get(previewDataBean.getEcgShowStyleIndex()).getName());
        sensitivityTextView.setText(previewDataBean.getSensitivityList().get(previewDataBean.getSensitivityIndex()).getName());
        speedTextView.setText(previewDataBean.getSpeedList().get(previewDataBean.getSpeedIndex()).getName());
    }


    /**
     * A null view or an empty path leaves the current display untouched.
     */
    private void loadPdf(String filePath) {

        if (pdfView == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        pdfView.useBestQuality(true);

        // Vertical scrolling without snapping or fling, each page fitted to width, and this
        // fragment receiving load and page-change callbacks.
        pdfView.fromFile(new File(filePath)).enableSwipe(true) // allows to block changing pages using swipe
                .enableDoubletap(true).defaultPage(0)
                .onDraw(null) // allows to draw something on the current page, usually visible in the middle of the screen
                .onDrawAll(null) // allows to draw something on all pages, separately for every page. Called only for visible pages
                .onLoad(this) // called after document is loaded and starts to be rendered
                .onPageChange(this).onPageScroll(null).onError(null).onPageError(null).onRender(null) // called after document is rendered for the first time
                .onTap(null).onLongPress(null).enableAnnotationRendering(true).password(null)
                .scrollHandle(null).enableAntialiasing(true).spacing(0) // in dp
                .linkHandler(null).pageFitPolicy(FitPolicy.WIDTH).fitEachPage(false).nightMode(false).swipeHorizontal(false).pageSnap(false).autoSpacing(false)
                .pageFling(false).load();

    }

    /**
     * Regenerates the PDF from the current preview config on a worker thread and shows it; each
     * menu change calls this so the preview matches the chosen settings.
     */
    private void reloadReport() {
        //重新加载报告
        showLoadingDialog(R.string.app_lode_ing, null);

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {

                KLog.d("previewPageEnum", "ltltltlt1");
                //重新加载数据前先删除之前的缓存
                deleteTempFile();
                PatientCaseBean reportUpdatePatientCaseBean = patientCaseBean;

                // Without a case, a temporary one carrying only the patient archive is used for
                // the report.
                if (reportUpdatePatientCaseBean == null) {
                    reportUpdatePatientCaseBean = new PatientCaseBean();
                    reportUpdatePatientCaseBean.setArchivesBean(patientInfoBean);
                }
                // A drug-test report cannot be built until the heart JSON exists, so the user is
                // told to retry and the activity closes.
                if (leadWorkModeType == LeadWorkModeType.WORK_MODE_DRUG_TEST && TextUtils.isEmpty(reportUpdatePatientCaseBean.getDrugTestHeartJson())) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(getActivity(), getActivity().getString(R.string.drug_test_analysising_try_again));
                                getActivity().finish();

                            }
                        });
                    return;
                }
                // Written on the worker thread; later readers such as printing and export see
                // whatever path the latest reload produced.
                pdfPath = PrintPreviewManager.getInstance().reloadReport(getContext(), ecgDataArrayAll, reportUpdatePatientCaseBean, macureResultBean, checkTimeStamp, analysisResultPath);

                // No PDF means nothing to preview, so the activity closes.
                if (TextUtils.isEmpty(pdfPath)) {
                    KLog.d("previewPageEnum", "ltltltlt2");
                    if (getActivity() != null)
                        getActivity().finish();
                    return;
                }

                // loadPdf touches views, so it is posted to the UI thread; the loading dialog is
                // hidden right after posting.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadPdf(pdfPath);
                        }
                    });
                }
                hideLoadingDialog();
            }
        });
    }

    /**
     * Toggles orientation through ScreenUtil; its layout is hidden in init.
     */
    View.OnClickListener switchScreenLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScreenUtil.setRequestedOrientation(getActivity());
        }
    };

    private TextView layoutSelectTextView;
    /**
     * Each menu listener ignores rapid repeat taps and taps during printing, marks the anchor
     * selected while the popup is open, and on a pick updates the label, index and preview config
     * before reloading the report.
     */
    View.OnClickListener layoutSelectLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (checkIfQuickClick()) {
                return;
            }
            if (checkIfPrint()) {
                return;
            }
            view.setSelected(true);
            Utils.showPopMenu(getActivity(), view, Gravity.TOP, previewDataBean.getEcgShowStyleList(),
                    previewDataBean.getEcgShowStyleIndex(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            PopUtil.getInstance().dismissPopWindow();
                            layoutSelectTextView.setText(previewDataBean.getEcgShowStyleList().get(position).getName());
                            previewDataBean.setEcgShowStyleIndex(position);

                            PrintPreviewManager.getInstance().updateEcgShowStyle(previewDataBean.getEcgShowStyleList().get(position).getEnumType());
                            // Read back from the config because the sensitivity listener uses its
                            // original lead line count for auto gain.
                            leadShowStyleType = PrintPreviewManager.getInstance().getConfigBean().getEcgSettingBean().getLeadShowStyleType();
                            reloadReport();
                        }
                    }, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            view.setSelected(false);
                        }
                    });
        }
    };

    private TextView sensitivityTextView;
    /**
     * Enum type 0 in the sensitivity list selects auto gain, which is recomputed from the drawn
     * waveform; any other value is passed on as a fixed gain type.
     */
    View.OnClickListener sensitivityLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (checkIfQuickClick()) {
                return;
            }
            if (checkIfPrint()) {
                return;
            }
            view.setSelected(true);
            Utils.showPopMenu(getActivity(), view, Gravity.TOP, previewDataBean.getSensitivityList(),
                    previewDataBean.getSensitivityIndex(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            PopUtil.getInstance().dismissPopWindow();
                            sensitivityTextView.setText(previewDataBean.getSensitivityList().get(position).getName());
                            previewDataBean.setSensitivityIndex(position);
                            //自动增益单独处理
                            if (previewDataBean.getSensitivityList().get(position).getEnumType() == 0) {
                                //当前界面已有的值
                                if (mDrawEcgDataAll != null) {
                                    // Auto gain is computed from the reordered data that matches
                                    // the drawing and from the lead line count of the current
                                    // layout.
                                    float[] newGain = MainEcgManager.getInstance().calculateAutoSensitivity(
                                            PrintPreviewManager.getInstance().getCalculateAutoSensitivityData(mDrawEcgDataAll), leadShowStyleType.getOriginalLeadLines());
                                    PrintPreviewManager.getInstance().updateGain(previewDataBean.getSensitivityList().get(position).getEnumType(), newGain);
                                } else {
                                    // If the reordered data is absent it is rebuilt from the raw
                                    // samples the same way initData does.
                                    mDrawEcgDataAll = WaveEncodeUtil.leadDataSwitch(ecgDataArrayAll, SettingManager.getInstance().checkLeadSortCabrera(), leadType, patientInfoBean.isPacemaker());
                                    float[] newGain = MainEcgManager.getInstance().calculateAutoSensitivity(
                                            PrintPreviewManager.getInstance().getCalculateAutoSensitivityData(mDrawEcgDataAll), leadShowStyleType.getOriginalLeadLines());
                                    PrintPreviewManager.getInstance().updateGain(previewDataBean.getSensitivityList().get(position).getEnumType(), newGain);
                                }

                            } else { //固定增益单独处理
                                PrintPreviewManager.getInstance().updateGain(previewDataBean.getSensitivityList().get(position).getEnumType());
                            }

                            reloadReport();
                        }
                    }, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            view.setSelected(false);
                        }
                    });
        }
    };


    private TextView speedTextView;
    /**
     * Only the preview config's speed changes; the report is then rebuilt.
     */
    View.OnClickListener speedLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (checkIfQuickClick()) {
                return;
            }
            if (checkIfPrint()) {
                return;
            }
            view.setSelected(true);
            Utils.showPopMenu(getActivity(), view, Gravity.TOP, previewDataBean.getSpeedList(),
                    previewDataBean.getSpeedIndex(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            PopUtil.getInstance().dismissPopWindow();
                            speedTextView.setText(previewDataBean.getSpeedList().get(position).getName());
                            previewDataBean.setSpeedIndex(position);
                            PrintPreviewManager.getInstance().updateSpeed(previewDataBean.getSpeedList().get(position).getEnumType());
                            reloadReport();
                        }
                    }, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            view.setSelected(false);
                        }
                    });
        }
    };

    /**
     * The email branch validates the email settings and asks for confirmation before sending; the
     * USB branch needs attached storage and is skipped on rapid taps or while printing.
     */
    View.OnClickListener exportOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (getActivity() == null || mExportPopList == null) return;

            Utils.showPopMenu(getActivity(), view, Gravity.BOTTOM, mExportPopList, -1, (parent, view1, position, id) -> {
                PopUtil.getInstance().dismissPopWindow();
                SystemSettingBean systemSettingBean = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean();
                // The stored enum type is mapped back through EcgDataExportEnum ordinals, matching
                // initExportList.
                if (EcgDataExportEnum.values()[mExportPopList.get(position).getEnumType()].equals(EcgDataExportEnum.EMAIL)) {
                    int emailMessageId = EmailManager.getInstance().checkAboutEmailConfig(systemSettingBean);
                    // A nonzero value is a string resource describing the configuration problem; 0
                    // means the settings are usable.
                    if (emailMessageId != 0) {
                        ToastUtil.showToast(getContext(), emailMessageId);
                        return;
                    }

                    isCancelEmailExportFile = false;
                    String emailTip = getString(R.string.setting_text_confrm_send_email_tip) + "\n" + systemSettingBean.getReceiveEmail();
                    DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, emailTip, R.string.usercenter_text_patientinfo_cancel, v -> {

                    }, R.string.app_ok, v -> {
                        // Cancelling from the sending dialog sets the flag that exportFile checks,
                        // stops any USB export and clears the export-in-progress state.
                        showLoadingDialog(R.string.setting_text_email_sending_tip, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isCancelEmailExportFile = true;
                                EcgDataManager.getInstance().cancelExportFileByUsb();
                                EcgDataManager.getInstance().setExportPdfIng(false);
                                hideLoadingDialog();
                            }
                        });

                        exportFile(true, patientCaseBean);
                    });
                } else {
                    if (!UsbOtgMananger.getInstance().checkIfStorageAttach()) {
                        ToastUtil.showToast(BaseApplication.getInstance(), getString(R.string.export_text_usb_storage_not_found));
                        return;
                    }
                    if (checkIfQuickClick()) {
                        return;
                    }
                    if (checkIfPrint()) {
                        return;
                    }
                    exportFile(false, patientCaseBean);
                }

            }, () -> {

            });

        }
    };

    /**
     * Reports USB export progress and results; dialogs go through runOnUiThread because these
     * callbacks may come from a worker.
     */
    CallBackCommon exportCallback = new CallBackCommon() {
        @Override
        public void callBackBegin(Object o) {
            super.callBackBegin(o);

            // The cancel button stops the USB copy and clears the export-in-progress state.
            showLoadingDialog(R.string.main_text_export_ing, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EcgDataManager.getInstance().cancelExportFileByUsb();
                    //修改状态
                    EcgDataManager.getInstance().setExportPdfIng(false);
                }
            });
        }

        @Override
        public void callBackSuccess(Object o) {
            super.callBackSuccess(o);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogSystemUtil.alertTipSimple(getActivity(), R.string.main_text_export_success);
                    }
                });
            }
            hideLoadingDialog();
        }

        @Override
        public void callBackFail(Object o) {
            super.callBackFail(o);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure payload must be a String, or the cast throws
                        // ClassCastException.
                        String tip = (String) o;
                        DialogSystemUtil.alertTipSimple(getActivity(), tip);
                    }
                });
            }

            hideLoadingDialog();
        }

        @Override
        public void callBackProgress(Object o) {
            super.callBackProgress(o);
            //导出进度
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The title is located in the loading dialog's window; with no dialog
                            // the lookup throws and is only logged.
                            TextView loadTitleTextView = getLoadingDialog().getWindow().getDecorView().findViewById(R.id.loadTitleTextView);
                            // The payload is formatted with %d, so it must be an integral number;
                            // for 42 the title reads the export text followed by "42 %".
                            loadTitleTextView.setText(String.format("%s %d %%", getString(R.string.main_text_export_ing), o));
                        } catch (Exception e) {
                            KLog.e("Exception", e.getMessage());
                        }
                    }
                });
            }
        }
    };

    /**
     * Shared between threads: set on the UI thread in doPrintAll and cleared by printListUpdate
     * from print callbacks.
     */
    private boolean printing = false;

    /**
     * This returns true and shows a toast while printing is set. doPrintAll sets printing to true
     * and printListUpdate clears it when a print result arrives.
     */
    final boolean checkIfPrint() {
        if (printing) {
            ToastUtil.showToast(getContext(), R.string.main_text_print_ing);
            return true;
        }
        return false;
    }

    /**
     * 删除临时文件
     */
    private void deleteTempFile() {
        // The empty check skips the File work before any report exists; runs at the start of each
        // reload and in onDestroy.
        if (!TextUtils.isEmpty(pdfPath)) {
            File file = new File(pdfPath);
            if (file.exists()) {
                FileUtil.deleteFile(getContext(), file);
            }
        }
    }

    /**
     * Closes the activity, except on a rapid repeat tap or while printing.
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkIfQuickClick()) {
                //不能重复点击
                return;
            }
            if (checkIfPrint()) {
                //打印中，不能点击取消
                return;
            }

            getActivity().finish();
        }
    };


    /**
     * True for the print button and false for the current-page listener; printAll receives it with
     * currentPdfPageIndex to choose the whole report or one page.
     */
    private boolean printAllReport = false;
    private int currentPdfPageIndex = 0;
    View.OnClickListener printOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The whole report is printed, whatever page is showing.
            printAllReport = true;
            Const.patient_btn = true;
            printClick(view);
        }
    };

    /**
     * Posts to the shared application handler so callers on any thread can change the loading
     * dialog's title; with no dialog the failure is only logged.
     */
    public void updatePrintMessage(final String msg) {
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView loadTitleTextView = getLoadingDialog().getWindow().getDecorView().findViewById(R.id.loadTitleTextView);
                    loadTitleTextView.setText(msg);
                } catch (Exception e) {
                    KLog.e(Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Prints only the page most recently reported by onPageChanged.
     */
    View.OnClickListener printCurrentPageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            printAllReport = false;
            printClick(view);
        }
    };

    /**
     * Created on the first print result and reused; each result replaces its message.
     */
    MsgAlertDialog mPrintAlertDialog;

    /**
     * Every print outcome ends here: the printing flag is cleared and the loading title updated.
     * The result dialog appears only when the job came from this screen (print page 3) or the
     * message is not the success text; a success with another print page only updates the title.
     */
    private void printListUpdate(String msg) {
        printing = false;
        updatePrintMessage(msg);

        boolean isPrintAllPage = PrintManager.getInstance().getCurrentPrintPage() == 3;
        boolean isPrintError = !msg.equals(BaseApplication.getInstance().getString(R.string.preview_text_send_print_task_success));

        if (getActivity() != null && (isPrintAllPage || isPrintError)) {
            try {
                // The caller's thread waits one second, so the posted title stays visible about
                // that long before the loading dialog is hidden.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();

                    if (mPrintAlertDialog == null) {
                        mPrintAlertDialog = new MsgAlertDialog(getActivity(), msg);
                    }

                    mPrintAlertDialog.show();
                    mPrintAlertDialog.setSize();// 设置大小
                    mPrintAlertDialog.setMsg(msg);
                }
            });
        }
    }

    /**
     * Switches the print button between print and cancel, keeping its tag in step for printClick.
     */
    private void updatePrintState(final boolean isPrintIng) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    View printLayout = mView.findViewById(R.id.printLayout);
                    TextView printTextView = mView.findViewById(R.id.printTextView);

                    if (isPrintIng) {
                        printTextView.setText(R.string.preview_text_print_cancel);
                        printLayout.setTag(1);
                    } else {
                        printTextView.setText(R.string.preview_text_print);
                        printLayout.setTag(0);
                    }
                }
            });

        }
    }

    /// 打印事件的具体逻辑
    private void printClick(final View view) {
        // Rapid repeat taps are ignored before any print state changes.
        if (checkIfQuickClick()) {
            return;
        }

        // Page 3 marks the job as started from this screen; printListUpdate and notify compare
        // against it.
        PrintManager.getInstance().setCurrentPrintPage(3);

        final ConfigBean configBeanTemp = PrintPreviewManager.getInstance().getConfigBean();

        // Tag 0 starts a print job and any other value cancels the running one.
        if ((int) view.getTag() == 0) {
            //不能重复打印，需要判断当前是否真的要切换
            showLoadingDialog(R.string.main_text_print_ing, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's cancel button cancels with the main screen's temporary config,
                    // not the preview config.
                    ConfigBean configBeanTemp = MainEcgManager.getInstance().getConfigBeanTemp();
                    PrintManager.getInstance().printManualCancel(configBeanTemp, printCallback, printCallback);
                }
            });

            // A USB thermal printer is queried first and printed to only if checkThermalPrintState
            // accepts it; Bluetooth thermal and every other device type print directly.
            if (configBeanTemp.getRecordSettingBean().getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.THERMAL) {
                //判断是否有USB热敏打印机连接
                ThermalPrintUtil.queryState()
                        .subscribe(new io.reactivex.Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(String s) {
                                KLog.d("ThermalPrint onNext");
                                boolean result = PrintManager.getInstance().checkThermalPrintState(printCallback);
                                KLog.d("ThermalPrint enable", result);
                                //启用打印
                                if (result) {
                                    doPrintAll(configBeanTemp);
                                }
                                Const.isprintCancel = false;
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                KLog.e("ThermalPrint error", throwable.toString());
                                try {
                                    // A failed query is reported as DEVICE_UNAVAILABLE, which
                                    // reaches printListUpdate as a failure message.
                                    printCallback.printException(ThermalPrintExceptionEnum.DEVICE_UNAVAILABLE);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else if (configBeanTemp.getRecordSettingBean().getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.THERMAL_BLUETOOTH) {

                //蓝牙热敏打印机，不需要通过查询设备是否连接
                doPrintAll(configBeanTemp);
            } else {
                doPrintAll(configBeanTemp);
            }
        } else {
            // Cancel path: the button goes back to idle before the cancel request is sent.
            updatePrintState(false);
            PrintManager.getInstance().printManualCancel(configBeanTemp, printCallback, printCallback);
        }
    }

    /**
     * Sets printing on the calling thread before the worker starts, so the menus are blocked at
     * once; the worker builds the print input from the raw waveform, current gain array and filter
     * settings.
     */
    private void doPrintAll(final ConfigBean configBean) {
        printing = true;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Relies on a report having been generated; with a null pdfPath this constructor
                // throws.
                File pdfFile = new File(pdfPath);

                EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean(ecgDataArrayAll, PrintPreviewManager.getInstance().getGainArray(), configBean);
                ecgDataInfoBean.setFilterAds(leadFilterTypeBaseline);
                ecgDataInfoBean.setFilterEmg(leadFilterTypeEmg);
                ecgDataInfoBean.setFilterLowpass(leadFilterTypeLowPass);
                ecgDataInfoBean.setFilterAc(leadFilterTypeAc);
                ecgDataInfoBean.setFilterAcOpenState(leadFilterTypeAcOpenState);


                // Same fallback as reloadReport when no case was passed in.
                PatientCaseBean patientCase = patientCaseBean;
                if (patientCase == null) {
                    patientCase = new PatientCaseBean();
                    patientCase.setArchivesBean(patientInfoBean);
                }
                patientCase.setDrugTestPoints(drugTestPoints);

                try {
                    // Logging failures are ignored so they cannot stop the print.
                    Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("准备在打印预览界面打印了  患者id是:%s", patientInfoBean.getPatientNumber()));
                } catch (Exception e) {

                }

                //含有热敏打印模式，需要在此处添加
                PrintManager.getInstance().printAll(getContext(), configBean, ecgDataInfoBean,
                        pdfFile, printCallback, patientCase, macureResultBean, checkTimeStamp, printCallback, false, printAllReport, currentPdfPageIndex, analysisResultPath);
            }
        });
    }


    /**
     * Each callback turns a print event into a message; finish, failure and cancel all go through
     * printListUpdate, which clears printing.
     */
    PrintCallback printCallback = new PrintCallback() {
        @Override
        public void printBegin(Object o) {
            // Begin only updates the loading dialog title and leaves printing set.
            String msg = String.format(BaseApplication.getInstance().getString(R.string.preview_text_send_print_task_ing));
            updatePrintMessage(msg);
        }

        @Override
        public void printFinish(Object o) {
            // Set true on finish and cancel; the thermal query resets it to false after a check.
            Const.isprintCancel = true;

            String msg = String.format(BaseApplication.getInstance().getString(R.string.preview_text_send_print_task_success));
            printListUpdate(msg);
        }

        @Override
        public void printException(Object o) {
            try {
                String defMsg = String.format(BaseApplication.getInstance().getString(R.string.preview_text_send_print_task_fail));
                String msg;
                // With a payload the message is the print-failure text, a line break and the
                // payload's toString; without one it is the default failure text.
                if (o != null) {
                    String msgtmp = String.format(Locale.getDefault(), "%s", getString(R.string.main_text_print_fail));
                    msg = msgtmp + "\r\n" + o.toString();
                } else {
                    msg = defMsg;
                }

                // Any exception while building or showing the message is dropped.
                printListUpdate(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void printCancel(Object o) {
            Const.isprintCancel = true;
            String msg = String.format(getString(R.string.preview_text_send_print_task_cancel));
            printListUpdate(msg);
        }
    };

    /**
     * Handles the two ObserverManager types registered in init.
     */
    @Override
    public void notify(String type, Object object, Object extObject) {

        if (type.equals("notify_print_preview_page_print_completed")) {
            KLog.d("", " mPrintAlertDialog 打印完成1");
            // A completion notice is turned into the success message when the result dialog is
            // absent or hidden; while it is showing, the notice is ignored.
            if (mPrintAlertDialog != null && !mPrintAlertDialog.isShowing()) {
                String msg = String.format(getString(R.string.preview_text_send_print_task_success));
                printListUpdate(msg);
            } else if (mPrintAlertDialog == null) {
                String msg = String.format(getString(R.string.preview_text_send_print_task_success));
                printListUpdate(msg);
            }
        } else if (type.equals("printer_stop_printing_status")) {
            // Stop notices from other screens' print jobs are ignored.
            if (PrintManager.getInstance().getCurrentPrintPage() != 3) {
                return;
            }

            // A second debounce check keeps repeated stop notices from cancelling twice.
            if (checkIfQuickClick2()) {
                return;
            }
            ConfigBean configBeanTemp = MainEcgManager.getInstance().getConfigBeanTemp();
            // Cancels the job with the main screen's config and also sends a stop to the thermal
            // printer.
            PrintManager.getInstance().printManualCancel(configBeanTemp, printCallback, printCallback);
            ThermalPrintUtil.sendStop();
        }
    }

    /** 初始化发送通道选项 */
    private void initExportList(@NonNull Context context) {

        // The list is cleared before refilling, so repeated calls leave exactly the email and PDF
        // items.
        if (mExportPopList == null) {
            mExportPopList = new ArrayList<>();
        }
        mExportPopList.clear();
        PopItemBean emailPopItemBean = new PopItemBean(EcgDataExportEnum.EMAIL.getName(context), EcgDataExportEnum.EMAIL.getValue(), EcgDataExportEnum.EMAIL.ordinal());
        PopItemBean usbPopItemBean = new PopItemBean(EcgDataExportEnum.PDF.getName(context), EcgDataExportEnum.PDF.getValue(), EcgDataExportEnum.PDF.ordinal());
        mExportPopList.add(emailPopItemBean);
        mExportPopList.add(usbPopItemBean);
    }

    /**
     * Runs on worker threads: the email path prepares attachments and sends them through
     * EmailManager; the USB path copies the current PDF to attached storage.
     */
    final void exportFile(boolean isSendEmail, PatientCaseBean caseBean) {

        //通过邮件发送
        if (isSendEmail) {
            ThreadManager.execute(() -> {
                List<File> exportFileList = new ArrayList<>();
                //如果是BMP格式导出,则是每一个bmp文件作为邮件附件,这里需要执行bmp转换
                ConfigBean configBean = PrintPreviewManager.getInstance().getConfigBean();
                SystemSettingBean systemSettingBean = configBean.getSystemSettingBean();
                // The attachment format comes from the preview config; BMP renders image files
                // from the raw waveform, any other format attaches the current PDF.
                if (systemSettingBean.getSendEmailImgFormat() == CommunSettingEnum.Format.BMP) {
                    EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean(ecgDataArrayAll, PrintPreviewManager.getInstance().getGainArray(), configBean);
                    ecgDataInfoBean.setFilterAds(leadFilterTypeBaseline);
                    ecgDataInfoBean.setFilterEmg(leadFilterTypeEmg);
                    ecgDataInfoBean.setFilterLowpass(leadFilterTypeLowPass);
                    ecgDataInfoBean.setFilterAc(leadFilterTypeAc);
                    ecgDataInfoBean.setFilterAcOpenState(leadFilterTypeAcOpenState);

                    PatientCaseBean reportUpdatePatientCaseBean = caseBean;
                    if (reportUpdatePatientCaseBean == null) {
                        reportUpdatePatientCaseBean = new PatientCaseBean();
                        reportUpdatePatientCaseBean.setArchivesBean(patientInfoBean);
                    }
                    // BMP export uses the case's own check time and result path, not the
                    // fragment's checkTimeStamp and analysisResultPath.
                    long sampleTime = reportUpdatePatientCaseBean.getCheckTime();
                    exportFileList = EcgDataManager.getInstance().exportBmpSaveFile(getActivity(), false, configBean, reportUpdatePatientCaseBean,
                            macureResultBean, ecgDataInfoBean, sampleTime, reportUpdatePatientCaseBean.getEcgDataResultPath());
                } else {
                    //默认为导出是pdf格式,取出pdf文件作为邮件附件
                    exportFileList.add(new File(pdfPath));
                }

                KLog.d("xu-ye print isCancelEmailExportFile", isCancelEmailExportFile);
                // A cancel pressed while attachments were prepared stops the send here; the email
                // settings used for sending come from SettingManager's config.
                if (!isCancelEmailExportFile) {

                    EmailManager.getInstance().sendEmail(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean(), exportFileList, getSendCallback);
                }

            });

        } else { //通过usb导出文件
            ThreadManager.execute(() -> {
                // Nothing is exported when no storage device list is available, and exportCallback
                // is not called.
                if (UsbOtgMananger.getInstance().getStorageDeviceList() != null) {
                    File pdfFile = new File(pdfPath);
                    List<File> files = new ArrayList<>(1);
                    files.add(pdfFile);
                    KLog.d("pdfpath", pdfFile.getName());
                    EcgDataManager.getInstance().exportFileByUsb(getContext(), files, EcgDataExportEnum.PDF, exportCallback);
                }

            });

        }

    }


    /**
     * Results arrive off the UI thread, so they are posted to mHandler; toasts are shown only
     * while the fragment still has a context.
     */
    EmailKit.GetSendCallback getSendCallback = new EmailKit.GetSendCallback() {
        @Override
        public void onSuccess() {
            mHandler.post(() -> {
                hideLoadingDialog();
                if (getContext() != null)
                    ToastUtil.showToast(getContext(), R.string.setting_text_email_already_send_tip);
            });

        }

        @Override
        public void onFailure(String errmsg) {
            KLog.d("xu-ye", "邮件发送失败" + errmsg);
            mHandler.post(() -> {
                hideLoadingDialog();
                if (getContext() != null)
                    ToastUtil.showToast(getContext(), R.string.setting_text_email_send_fail_tip);
            });


        }
    };

}
