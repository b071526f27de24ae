/*
 * Shows one ECG recording for review and is the hub for acting on it. readArguments builds the
 * preview's own copy of the settings in the PreviewManager singleton. After layout, loadData reads
 * the samples on a worker thread, WaveLoadRunnable cuts and draws the first screen, and
 * WaveShowRunnable shows it on the UI thread. Drags and the data bar call scrollWave and recount
 * the heart rate on worker threads. Worker threads and the static callback classes write the
 * fragment's fields and post what 0 or 2 to weakHandler, which refreshes the buttons and the
 * result text. In network diagnosis mode a task id is requested and the case locked, and onBack
 * unlocks it.
 */
package com.zalreren.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.EcgDataResultUpdateUtils;
import com.beldenex.widget.ReSampleFunctionDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.common.activity.BaseSimpleActivity;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseAbsFragment;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.DrugTestSaveBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.PrintManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.dallatec.print.thermal.PrintCallback;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.WeakHandler;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.main.utils.WaveEncodeUtil;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.zalreren.entity.event.SignPictureDataEvent;
import com.zalreren.manager.PreviewManager;
import com.zalreren.manager.PrintPreviewManager;
import com.zalreren.widget.DiagnosisDialog;
import com.zalreren.widget.ECGImageView;
import com.zalreren.widget.EcgDataBarView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The preview page of a recording: after a sampling, from the case list (a stored case) or from
 * the main page's freeze (the last 10 s of the live data). It shows the waves, which scroll by a
 * drag, with the heart rate of the screen, the measurements and the diagnosis; the diagnosis is
 * edited and signed in DiagnosisDialog. Save, print, print preview, upload, re-analysis and
 * re-sample act on it. In network diagnosis mode a case is edited only once it is locked for this
 * account.
 */
public class PreviewFragment extends BaseAbsFragment {

    /**
     * Set once a case was diagnosed here; the case list refreshes and clears it.
     */
    public static boolean IS_DIAGNOSTIC_PATIENTCASEBEAN = false;

    /** Pixels a finger moves before the waves follow. */
    private static final float MOVE_MIN = 5f;
    /** Large grids (5 mm) across the wave picture. */
    private static final int LARGE_GRID_COUNT = 51;

    /**
     * Built from the argument's ordinal. It picks between the freeze data and the file in
     * loadData, the topbar variant, and the default display format.
     */
    PreviewPageEnum previewPageEnum;
    /**
     * The stored case shown (null on the freeze page), and the case a freeze was saved as or the
     * network case handled.
     */
    PatientCaseBean patientCaseBean;
    /**
     * Read by getReportCase, upload, onBack and TaskIdCallBack, which prefer it over
     * patientInfoBean where noted.
     */
    PatientCaseBean freezePatientCaseBean;
    /**
     * Falls back to the case's archives bean when no patient is passed, and is replaced when the
     * patient page reports a change.
     */
    PatientInfoBean patientInfoBean;
    /**
     * The result shown under the waves. It is replaced by the diagnosis dialog, a local analysis
     * or a downloaded result; null shows the no-diagnosis text.
     */
    MacureResultBean macureResultBean;
    /**
     * Handed to the topbar as its patientCaseId.
     */
    int previewDataDbId;
    /**
     * Read only when the page is not a freeze and the file exists.
     */
    String previewEcgDataFilePath;
    /**
     * Replaced when a local analysis writes a new result file, and passed on to printing and the
     * print preview.
     */
    String analysisResultPath;
    /**
     * A JSON list of DrugTestSaveBean; null or empty means no drug-test strips.
     */
    String drugTestPoints;
    /**
     * Only handed to the topbar; the network checks use the case's own upload id.
     */
    String uploadId;
    /**
     * Also given to EcgDataManager in readArguments and used as the report's check time.
     */
    long checkTimeStamp;

    /**
     * This field and those below come from the argument of the same name when present, stored as
     * an enum ordinal. Otherwise they come from the preview's copy of the settings.
     */
    LeadWorkModeType leadWorkModeType;
    LeadType leadType;
    LeadShowStyleType leadShowStyleType;
    LeadNameType leadRhythm1;
    LeadNameType leadRhythm2;
    LeadNameType leadRhythm3;
    LeadFilterType leadFilterTypeEmg;
    LeadFilterType leadFilterTypeLowpass;
    LeadFilterType leadFilterTypeAds;
    LeadFilterType leadFilterTypeAc;
    LeadFilterType leadFilterTypeAcOpenState;
    /**
     * Used only when it holds exactly two positive values; otherwise the fixed gain of the gain
     * type applies.
     */
    float[] gainArray;

    /**
     * The diagnosis may be edited; cleared for a diagnosed case or a case not locked for this
     * account.
     */
    boolean canEditable = true;
    /**
     * A diagnosis was confirmed in the diagnosis dialog since the last save.
     */
    boolean isDiagnosis;
    /**
     * Set whenever the diagnosis dialog is confirmed, whether or not it was saved.
     */
    boolean isModify;
    /**
     * A save has started on this page.
     */
    boolean isWaveMove;
    /**
     * The columns of a layout follow each other in time (else they show the same seconds).
     */
    boolean isInorder;

    /** The raw rows of the recording, as saved. */
    short[][] ecgDataArrayAll;
    /** The leads drawn, and the display leads before a mode reshapes them. */
    short[][] mDrawEcgDataAll;
    short[][] mDrawEcgDataAllTemp;
    /** The leads the heart rate of the screen is counted on. */
    short[][] mEcgDataAllHeartRate;
    /**
     * Both sizes are at least 1 pixel and are known only after layout, which is why loadData runs
     * from a posted runnable.
     */
    int ecgImageWidth;
    int ecgImageHeight;
    /**
     * The last screen drawn. Each scroll replaces it with a new copy of the template background.
     */
    Bitmap ecgDataArray_bitmap;
    /**
     * Holds the HRV chart bitmaps. onDestroy recycles every one still held; HrvImageRunnable
     * replaces the list.
     */
    List<Bitmap> mBitmaps = new ArrayList<>();
    /**
     * The laser-print report PDF. It is deleted before the next laser print and in onDestroy.
     */
    String pdfPath;

    AppTopbarFragment appTopbarFragment;
    ECGImageView ecgShowImageView;
    EcgDataBarView dataBar;
    View secondImageView;
    private TextView heartRateTextView;
    private TextView macureResultTextView;
    /**
     * Built on the first re-analysis click and reused after that.
     */
    AlertDialog reAnalysisWarnDialog;
    AlertDialog idNullDialog;
    /**
     * The x of the last down event, or of the last move that actually scrolled.
     */
    private float lastTouchX;

    /**
     * 0: the edit state changed; 2: the result changed.
     */
    WeakHandler weakHandler = new WeakHandler(new Handler.Callback() {
        // Message 0 refreshes only the enabled state of re-analysis and save. Message 2 also
        // closes the loading dialog and rewrites the result text.
        @Override
        public boolean handleMessage(Message msg) {
            // Once the fragment has no activity, messages are dropped so no view of a closed page
            // is touched.
            if (getActivity() == null) {
                return true;
            }
            if (msg.what == 0) {
                updateEditState();
            } else if (msg.what == 2) {
                hideLoadingDialog();
                updateEditState();
                updateMacureResult();
            }
            return true;
        }
    });

    /**
     * Layout of the page, whose ids are looked up in onInitViews and the runnables.
     */
    @Override
    public int getRootViewLayoutResId() {
        return R.layout.preview_fragment;
    }

    @Override
    public void onInitViews(@Nullable Bundle savedInstanceState) {
        // Must come first: it sets up PreviewManager's config copy and the fields that the topbar
        // bundle and the views below read.
        readArguments(getArguments());

        appTopbarFragment = new AppTopbarFragment();
        Bundle bundle = new Bundle();
        // The freeze page gets the freeze variant of the topbar, sent as an ordinal like the page
        // enum.
        bundle.putInt("topbarFromPageEnum", (previewPageEnum == PreviewPageEnum.PAGE_FREEZE ? TopbarFromPageEnum.PAGE_PREVIEW_ECG_FREEZE : TopbarFromPageEnum.PAGE_PREVIEW_ECG).ordinal());
        bundle.putParcelable("patientInfoBean", patientInfoBean);
        bundle.putInt("patientCaseId", previewDataDbId);
        bundle.putString("uploadId", uploadId);
        appTopbarFragment.setArguments(bundle);
        // The topbar's back goes through onBack so that a case locked here is unlocked first.
        appTopbarFragment.setOtherBackClickListener(v -> onBack());
        replaceFragment(R.id.topbarLayout, appTopbarFragment);

        ecgShowImageView = findViewById(R.id.ecgShowImageView);
        dataBar = findViewById(R.id.dataBar);
        secondImageView = findViewById(R.id.secondImageView);
        heartRateTextView = findViewById(R.id.heartRateTextView);
        macureResultTextView = findViewById(R.id.macureResultTextView);

        ecgShowImageView.setOnTouchListener(waveTouchListener);
        // The slider reports a ratio from 0 to 1 of the whole recording; it is ignored until the
        // data is read.
        dataBar.setOnSliderMoveListener(ratio -> {
            if (mDrawEcgDataAll != null) {
                // Turns the ratio into a pixel offset: ratio times sample count times pixels per
                // sample. For example, 0.5 × 10000 samples × 0.25 px = 1250 px.
                float x = ratio * mDrawEcgDataAll[0].length * dataPixelsPerSample();
                scrollWave(x);
                // The heart-rate count runs off the UI thread; updateHeartRate posts the text
                // back.
                ThreadManager.execute(new HeartRateRunnable(this, x));
            }
        });
        macureResultTextView.setOnClickListener(v -> showDiagnosisDialog());
        findViewById(R.id.diagnosisLayout).setOnClickListener(v -> showDiagnosisDialog());
        findViewById(R.id.saveLayout).setOnClickListener(new PreviewSaveClickListener(this));
        findViewById(R.id.previewPrintLayout).setOnClickListener(v -> print());
        findViewById(R.id.printPreviewLayout).setOnClickListener(v -> printPreview());
        findViewById(R.id.uploadLayout).setOnClickListener(v -> upload());
        findViewById(R.id.reSampleLayout).setOnClickListener(v -> reSample());
        findViewById(R.id.reAnalysisLayout).setOnClickListener(new ReAnalysisClickListener(this));
        // These three observers are removed together in onDestroy.
        ObserverManager.getInstance().addObserver("printer_stop_printing_status", this);
        ObserverManager.getInstance().addObserver("notify_preview_archives_update", this);
        ObserverManager.getInstance().addObserver("notify_patient_info_change_freeze", this);
    }

    /**
     * The printer's stop key ends a print started here (print page 2); the patient edited on the
     * patient page opened from here becomes the patient of the page, its save and its reports.
     */
    @Override
    public void notify(String message, Object paramObject, Object extraObject) {
        super.notify(message, paramObject, extraObject);
        // Only a print started from this page, which sets print page 2, is cancelled by the
        // printer's stop key.
        if ("printer_stop_printing_status".equals(message) && PrintManager.getInstance().getCurrentPrintPage() == 2) {
            PrintManager.getInstance().printManualCancel(PreviewManager.getInstance().getConfigBean(), printCallback, printCallback);
        } else if ("notify_preview_archives_update".equals(message) || "notify_patient_info_change_freeze".equals(message)) {
            // For both messages extraObject must be a PatientInfoBean; a stored case takes it as
            // its archives bean so saves and reports use it.
            patientInfoBean = (PatientInfoBean) extraObject;
            if (patientCaseBean != null) {
                patientCaseBean.setArchivesBean(patientInfoBean);
            }
            appTopbarFragment.setPatientInfoBean(patientInfoBean);
        }
    }

    /**
     * Starts wave loading after layout and, in network mode, the result download and the case
     * locking.
     */
    @Override
    public void onInitData(@Nullable Bundle savedInstanceState) {
        // The picture is drawn at the size the layout gives it.
        ecgShowImageView.post(() -> {
            // The max with 1 keeps the sizes, and the divisions and bitmaps built from them,
            // nonzero even if the view measured empty.
            ecgImageWidth = Math.max(1, ecgShowImageView.getWidth());
            ecgImageHeight = Math.max(1, ecgShowImageView.getHeight());
            loadData();
        });

        // Editing rules apply only in network diagnosis mode and only to a stored case; a freeze
        // stays editable.
        if (SettingManager.getInstance().isNetDiagnosisMode() && patientCaseBean != null) {
            if (patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
                canEditable = false;
            } else if (patientCaseBean.getArchivesBean() != null
                    && !LoginManager.getInstance().getUserID().equals(patientCaseBean.getArchivesBean().getAssignee())) {
                // another account's (or nobody's) case: read only until it is locked for this one
                canEditable = false;
                // Without a task id, TaskIdCallBack first fetches one and then locks; with one,
                // the lock is taken directly. Either way LockCaseCallBack decides canEditable and
                // sends message 0.
                if (TextUtils.isEmpty(patientCaseBean.getArchivesBean().getTaskId())) {
                    requestTaskId(patientCaseBean);
                } else {
                    lockCase(patientCaseBean.getArchivesBean());
                }
            }
            // An empty upload id or "-1" means not uploaded. Otherwise the server result is
            // fetched, and its callbacks send message 2 instead of this method.
            if (!TextUtils.isEmpty(patientCaseBean.getUploadId()) && !"-1".equals(patientCaseBean.getUploadId())) {
                downloadResult(patientCaseBean);
                return;
            }
        }
        // Shows the result that came with the arguments and the current edit state.
        weakHandler.sendEmptyMessage(2);
    }

    /**
     * Releases the temporary PDF, the chart bitmaps, pending handler messages, the observers and
     * the preview manager's state.
     */
    @Override
    public void onDestroy() {
        deleteTempFile();
        for (Bitmap bitmap : mBitmaps) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // Pending messages are dropped so no queued refresh runs against the destroyed views.
        weakHandler.removeCallbacksAndMessages(null);
        ObserverManager.getInstance().removeObserver(this);
        PreviewManager.getInstance().destroy();
        super.onDestroy();
    }

    private void readArguments(Bundle argument) {
        // A missing key reads as 0, which is PAGE_PREVIEW.
        previewPageEnum = PreviewPageEnum.values()[argument.getInt("previewPageEnum")];
        patientCaseBean = argument.getParcelable("patientCaseBean");
        patientInfoBean = argument.getParcelable("patientInfoBean");
        macureResultBean = argument.getParcelable("macureResultBean");
        previewEcgDataFilePath = argument.getString("previewEcgDataFilePath");
        previewDataDbId = argument.getInt("previewDataDbId");
        drugTestPoints = argument.getString("drugTestPoints");
        checkTimeStamp = argument.getLong("checkTimeStamp");
        // The check time is shared with EcgDataManager before any analysis runs on this page.
        EcgDataManager.getInstance().setPreviewFragmentCheckTime(checkTimeStamp);
        analysisResultPath = argument.getString("analysisResultPath");
        uploadId = argument.getString("uploadId");
        gainArray = argument.getFloatArray("gainArray");
        if (patientInfoBean == null && patientCaseBean != null) {
            patientInfoBean = patientCaseBean.getArchivesBean();
        }

        // The preview works on its own copy of the live settings, with the recording's leads.
        ConfigBean configBeanOld = MainEcgManager.getInstance().getConfigBeanTemp();
        if (configBeanOld == null) {
            configBeanOld = SettingManager.getInstance().getConfigBeanTemp();
        }
        PreviewManager.getInstance().initConfigBean(configBeanOld);
        ConfigBean configBean = PreviewManager.getInstance().getConfigBean();
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        leadWorkModeType = argument.containsKey("leadWorkModeType") ? LeadWorkModeType.values()[argument.getInt("leadWorkModeType")] : ecgSettingBean.getLeadWorkModeType();
        leadType = argument.containsKey("leadType") ? LeadType.values()[argument.getInt("leadType")] : ecgSettingBean.getLeadType();
        leadRhythm1 = argument.containsKey("leadRhythm1") ? LeadNameType.values()[argument.getInt("leadRhythm1")] : ecgSettingBean.getRhythmLead1();
        leadRhythm2 = argument.containsKey("leadRhythm2") ? LeadNameType.values()[argument.getInt("leadRhythm2")] : ecgSettingBean.getRhythmLead2();
        leadRhythm3 = argument.containsKey("leadRhythm3") ? LeadNameType.values()[argument.getInt("leadRhythm3")] : ecgSettingBean.getRhythmLead3();
        leadFilterTypeEmg = argument.containsKey("leadFilterTypeEmg") ? LeadFilterType.values()[argument.getInt("leadFilterTypeEmg")] : ecgSettingBean.getFilterEmg();
        leadFilterTypeLowpass = argument.containsKey("leadFilterTypeLowpass") ? LeadFilterType.values()[argument.getInt("leadFilterTypeLowpass")] : ecgSettingBean.getFilterLowpass();
        leadFilterTypeAds = argument.containsKey("leadFilterTypeAds") ? LeadFilterType.values()[argument.getInt("leadFilterTypeAds")] : ecgSettingBean.getFilterBaseline();
        leadFilterTypeAcOpenState = argument.containsKey("leadFilterTypeAcOpenState") ? LeadFilterType.values()[argument.getInt("leadFilterTypeAcOpenState")] : ecgSettingBean.getFilterAc();
        // Unlike the other filters, the AC filter falls back to the system settings rather than
        // the ECG settings.
        leadFilterTypeAc = argument.containsKey("leadFilterTypeAc") ? LeadFilterType.values()[argument.getInt("leadFilterTypeAc")] : configBean.getSystemSettingBean().getLeadFilterTypeAc();
        // A format given with the recording is kept; otherwise the page's default one.
        ecgSettingBean.setLeadWorkModeType(leadWorkModeType);
        // Written back before the default format is chosen, because
        // getLeadShowStyleTypeDefaultValue reads this settings bean.
        ecgSettingBean.setLeadType(leadType);
        leadShowStyleType = argument.containsKey("leadShowStyleType") ? LeadShowStyleType.values()[argument.getInt("leadShowStyleType")]
                : MainEcgManager.getLeadShowStyleTypeDefaultValue(previewPageEnum, ecgSettingBean);
        // The rebuilt config replaces the preview's copy. Drawing, printing and print preview read
        // it from PreviewManager from here on.
        PreviewManager.getInstance().setConfigBean(PrintPreviewManager.updateConfigBean(configBean, leadType, leadWorkModeType, leadShowStyleType,
                drugTestPoints, leadRhythm1, leadRhythm2, leadRhythm3, ecgSettingBean.getLeadSpeedType(), ecgSettingBean.getLeadGainType(),
                leadFilterTypeEmg, leadFilterTypeLowpass, leadFilterTypeAds, leadFilterTypeAcOpenState, leadFilterTypeAc));
        // An auto gain measured on the recording is kept; otherwise the fixed gain of the type.
        if (gainArray != null && gainArray.length == 2 && gainArray[0] > 0 && gainArray[1] > 0) {
            // For example, {1.5, 2.0} is kept, while {0, 2.0} or a three-value array falls back to
            // the gain type's fixed values.
            PreviewManager.getInstance().setGainArray(gainArray);
        } else {
            PreviewManager.getInstance().setGainArray(MainEcgManager.initGain(ecgSettingBean.getLeadGainType()));
        }
        // initAverageMode can later clear this for real-time sampling recordings.
        isInorder = configBean.getRecordSettingBean().getRecordOrderType() == RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER;
    }

    /**
     * Reads the recording (the freeze's data, or the file) and starts the wave loading.
     */
    private void loadData() {
        // The loading dialog is closed by WaveShowRunnable. WaitingToLoad blocks drag scrolling
        // until then.
        final AlertDialog loadingDialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.app_lode_ing, null);
        Const.WaitingToLoad = true;
        ThreadManager.execute(() -> {
            if (previewPageEnum == PreviewPageEnum.PAGE_FREEZE) {
                // A freeze carries its samples in the arguments as a serialized short[][].
                ecgDataArrayAll = (short[][]) getArguments().getSerializable("ecgDataArray");
            } else if (!TextUtils.isEmpty(previewEcgDataFilePath) && new File(previewEcgDataFilePath).exists()) {
                ecgDataArrayAll = PrintPreviewManager.getReportEcgDataArray(getContext(), previewEcgDataFilePath, leadWorkModeType).getEcgDataArray();
            }
            if (ecgDataArrayAll != null) {
                // leadDataSwitch arranges the rows for the Cabrera order, the lead type and a
                // pacemaker. Until a work mode replaces mDrawEcgDataAll, one array serves drawing
                // and heart rate.
                mDrawEcgDataAllTemp = WaveEncodeUtil.leadDataSwitch(ecgDataArrayAll, SettingManager.getInstance().checkLeadSortCabrera(),
                        leadType, patientInfoBean != null && patientInfoBean.isPacemaker());
                mDrawEcgDataAll = mDrawEcgDataAllTemp;
                mEcgDataAllHeartRate = mDrawEcgDataAllTemp;
            }
            // Missing data fails inside the loading and closes the page.
            new WaveLoadRunnable(this, loadingDialog).run();
        });
    }

    /**
     * The raw rows of the recording, as a save writes them.
     */
    short[][] getCurrentNeedOperateData() {
        return ecgDataArrayAll;
    }

    /**
     * Pixels of the picture per sample at the preview's speed.
     */
    private float dataPixelsPerSample() {
        // For example, 25 mm/s on a 1275 px picture: 1275 / (51 × 5 mm) = 5 px per mm, so 125 px
        // per second, and at 500 samples per second 0.25 px per sample.
        float speed = PreviewManager.getInstance().getConfigBean().getEcgSettingBean().getLeadSpeedType().getValue();
        return speed * ecgImageWidth / (LARGE_GRID_COUNT * 5f) / BaseEcgPreviewTemplate.SAMPLE_RATE;
    }

    /**
     * A finger moving right shows earlier seconds.
     */
    private final View.OnTouchListener waveTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A down only records x. Moves scroll only after the data is read and the loading has
            // ended.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && mDrawEcgDataAll != null && !Const.WaitingToLoad) {
                float moveX = event.getX() - lastTouchX;
                // Moves under 5 px add up, because lastTouchX stays put: two moves of 3 px scroll
                // once, by 6 px.
                if (Math.abs(moveX) >= MOVE_MIN) {
                    lastTouchX = event.getX();
                    // The offset is negated so that dragging right moves back in time.
                    // HeartRateBackRunnable negates moveX itself, so both use the same offset.
                    scrollWave(-moveX);
                    ThreadManager.execute(new HeartRateBackRunnable(PreviewFragment.this, moveX));
                }
            }
            // Consumes every event so that the view keeps receiving the moves.
            return true;
        }
    };

    private void scrollWave(float x) {
        // Drawing passes true over mDrawEcgDataAll, while the heart-rate runnables pass false over
        // mEcgDataAllHeartRate. The manager keeps the scroll position that getDataRatio reports.
        short[][] screenData = PreviewManager.getInstance().getCurrentScrrenDrawData(leadWorkModeType, mDrawEcgDataAll, ecgImageWidth, ecgImageHeight, x, true);
        ecgDataArray_bitmap = updateEcgImage(screenData);
        ecgShowImageView.refrshView(ecgDataArray_bitmap);
        // Keeps the slider in step after a drag moved the waves.
        dataBar.updateSlider(PreviewManager.getInstance().getDataRatio());
    }

    /**
     * Draws one screen of leads on the template's background (grid and lead names).
     */
    Bitmap updateEcgImage(short[][] screenData) {
        BaseEcgPreviewTemplate template = PreviewManager.getInstance().getBaseEcgPreviewTemplate();
        // Cleared first so that the picture holds only this screen's data.
        template.clearData();
        template.addEcgData(screenData);
        // A mutable copy is drawn on, so the template's background stays clean for the next
        // screen.
        Bitmap bitmap = template.getBgBitmap().copy(Bitmap.Config.ARGB_8888, true);
        template.drawEcgPathRealTime(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Heart rate of the seconds on screen (lead II).
     */
    void updateHeartRate(short[][] heartRateData) {
        if (heartRateData == null || heartRateData.length == 0) {
            return;
        }
        // Counts on row 1, or on row 0 when there is only one row.
        final int heartRate = EcgDataManager.getDataHeartRateTempByQrs(heartRateData[Math.min(1, heartRateData.length - 1)]);
        // Callers run on worker threads, so the text is set through the handler on the UI thread.
        weakHandler.post(() -> heartRateTextView.setText(String.format(Locale.getDefault(), "%d bpm", heartRate)));
    }

    /**
     * Real-time sampling shows every lead over the same seconds.
     */
    void initAverageMode() {
        // Every column then shows the same seconds, and the slider length in WaveLoadRunnable is
        // divided by the column count.
        PreviewManager.getInstance().getBaseEcgPreviewTemplate().setAverageTemplateMode(true);
        isInorder = false;
    }

    /**
     * The HRV charts under the waves.
     */
    void initHrvImage() {
        if (getActivity() != null) {
            // The charts are built after the container turns visible and is laid out, so their
            // views have sizes.
            getActivity().runOnUiThread(() -> {
                secondImageView.setVisibility(View.VISIBLE);
                secondImageView.post(new HrvImageRunnable(this));
            });
        }
    }

    /**
     * A drug test shows one strip of its rhythm lead per saved point.
     */
    void initDrugTestData() {
        List<DrugTestSaveBean> datas = new ArrayList<>();
        if (!TextUtils.isEmpty(drugTestPoints)) {
            // A null or empty string leaves an empty list, and then the drawn leads stay as they
            // are.
            datas = new Gson().fromJson(drugTestPoints, new TypeToken<List<DrugTestSaveBean>>() {
            }.getType());
        }
        if (datas.size() > 0) {
            // The drawn leads become strips cut from the raw rows around each point, on the first
            // rhythm lead. mEcgDataAllHeartRate keeps the full leads.
            mDrawEcgDataAll = PreviewManager.getInstance().getCalculationLeadData(ecgDataArrayAll, datas, leadRhythm1.ordinal(), leadType,
                    patientInfoBean != null && patientInfoBean.isPacemaker());
        }
    }

    /**
     * Measurements (HR, PR, QRS, QT/QTc, axes) and the diagnosis lines under the waves.
     */
    private void updateMacureResult() {
        StringBuilder sb = new StringBuilder();
        AiResultBean aiResultBean = macureResultBean == null ? null : macureResultBean.getAiResultBean();
        if (aiResultBean != null) {
            // For example: "HR 72 bpm   PR 160 ms   QRS 90 ms   QT/QTc 380/410 ms   P/QRS/T
            // 60/45/50°". The diagnosis lines follow, one per line.
            sb.append(String.format(Locale.getDefault(), "HR %d bpm   PR %d ms   QRS %d ms   QT/QTc %d/%d ms   P/QRS/T %d/%d/%d°",
                    aiResultBean.getHR(), aiResultBean.getPR(), aiResultBean.getQRS(), aiResultBean.getQT(), aiResultBean.getQTc(),
                    aiResultBean.getPAxis(), aiResultBean.getQRSAxis(), aiResultBean.getTAxis()));
            // A Glasgow result takes its diagnosis text from the Glasgow lines; any other result
            // uses the default lines.
            List<String> diagnosis = macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT
                    ? EcgDataManager.getInstance().get_glasgowDiagnosisResult(getActivity(), aiResultBean)
                    : EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
            for (String line : diagnosis) {
                sb.append("\n").append(line);
            }
        } else {
            sb.append(getString(R.string.preview_text_diagnosis_none));
        }
        macureResultTextView.setText(sb.toString());
    }

    private void updateEditState() {
        // Without the right to edit, re-analysis and save are disabled; the diagnosis dialog is
        // opened read only instead.
        findViewById(R.id.reAnalysisLayout).setEnabled(canEditable);
        findViewById(R.id.saveLayout).setEnabled(canEditable);
    }

    private void showDiagnosisDialog() {
        // A fast second tap, or a page already detached, opens nothing.
        if (checkIfQuickClick() || getActivity() == null) {
            return;
        }
        // Both the diagnosis and its data follow canEditable. The nurse flag comes from the
        // account and the case.
        DiagnosisDialog.newInstance().setMeasureResult(macureResultBean)
                .setPatientCaseBean(patientCaseBean)
                .setLeadWorkMode(leadWorkModeType)
                .setEditAble(canEditable)
                .setEditDataAble(canEditable)
                .setIsNurse(LoginManager.getInstance().isNurseAccout(patientCaseBean))
                .setButtonListener(new DiagnosisDialog.DialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog, MacureResultBean measureResultBean, boolean isSave) {
                        macureResultBean = measureResultBean;
                        isModify = true;
                        // Only a confirmed save marks the page as diagnosed. Either way, message 2
                        // shows the new result.
                        if (isSave) {
                            isDiagnosis = true;
                        }
                        weakHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {

                    }
                })
                .show((BaseSimpleActivity) getActivity());
    }

    /**
     * Local analysis of the raw rows. With isSaveResult the stored case's result file is written and
     * the loading dialog shown; a freeze only gets the result.
     */
    @RequiresApi(api = 26)
    void toAnalysis(boolean isTest, final boolean isSaveResult) {
        // The callback is used only for a saved result: success writes the result path to the
        // database, and failure toasts.
        final CallBackCommon callBack = new AnalysisEndCallBack(this, patientCaseBean);
        // A freeze analysis runs without the loading dialog.
        if (isSaveResult) {
            showLoadingDialog(R.string.main_text_analysis_ing, null);
        }
        ThreadManager.execute(() -> {
            String resultPath = null;
            if (isSaveResult && patientCaseBean != null) {
                // a case without a result gets one beside its data file: "/a/b/123.dat" gives "123_result"
                String dataPath = patientCaseBean.getEcgDataPath();
                // An existing result path is reused. A case without a data path keeps whatever it
                // holds, which may be empty.
                resultPath = !TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath()) || TextUtils.isEmpty(dataPath)
                        ? patientCaseBean.getEcgDataResultPath()
                        : SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result",
                        dataPath.substring(dataPath.lastIndexOf("/") + 1, dataPath.lastIndexOf("."))));
            }
            MacureResultBean result = EcgDataManager.getInstance().analysis(getContext(), leadWorkModeType, leadType, patientInfoBean,
                    ecgDataArrayAll, true, resultPath, isTest);
            // When analysis fails, only a saving run reports it; a freeze keeps its previous
            // result silently.
            if (result == null) {
                if (isSaveResult) {
                    callBack.callBackFail(null);
                }
                return;
            }
            macureResultBean = result;
            // Only a written result updates the case, the page's result path and the database.
            if (resultPath != null) {
                patientCaseBean.setEcgDataResultPath(resultPath);
                analysisResultPath = resultPath;
                callBack.callBackSuccess(result);
            }
            // The handler also hides the loading dialog shown for a saving run.
            weakHandler.sendEmptyMessage(2);
        });
    }

    /**
     * Network diagnosis: the case's result from the server, with the signature of its doctor.
     */
    private void downloadResult(PatientCaseBean mPatientCaseBean) {
        showLoadingDialog(R.string.app_lode_ing, null);
        // Chain: DownloadResultCallBack reads the downloaded result file, getUserSign adds the
        // doctor's signature, and MacureResultCallBack stores the result and refreshes the page.
        RemoteDiagnosisManager.getInstance().downloadResult(mPatientCaseBean,
                new DownloadResultCallBack(this, mPatientCaseBean, new MacureResultCallBack(this, mPatientCaseBean)));
    }

    /**
     * Puts the signature of the case's doctor into the result of map ("MACURERESULTBEAN") and hands
     * map on; without a doctor or a signature map goes on as it is.
     */
    void getUserSign(final HashMap map, final CallBackCommon callBackCommon) {
        final MacureResultBean resultBean = (MacureResultBean) map.get("MACURERESULTBEAN");
        // The doctor is the assignee of the case's archives.
        String userId = patientCaseBean == null || patientCaseBean.getArchivesBean() == null ? null : patientCaseBean.getArchivesBean().getAssignee();
        if (resultBean == null || resultBean.getAiResultBean() == null || TextUtils.isEmpty(userId)) {
            callBackCommon.callBackSuccess(map);
            return;
        }
        RemoteDiagnosisManager.getInstance().getUserSign(userId, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object o) {
                String signPictureBase64 = (String) o;
                // a data-URI header before the comma is dropped
                if (signPictureBase64 != null && signPictureBase64.contains(",")) {
                    signPictureBase64 = signPictureBase64.substring(signPictureBase64.indexOf(',') + 1);
                }
                // java.util.Base64 needs API 26; below that the result goes on without a picture.
                if (!TextUtils.isEmpty(signPictureBase64) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    resultBean.getAiResultBean().setSignPicture(Base64.getDecoder().decode(signPictureBase64));
                }
                callBackCommon.callBackSuccess(map);
            }

            @Override
            public void callBackFail(Object o) {
                // A failed signature request still shows the result, unsigned.
                callBackCommon.callBackSuccess(map);
            }
        });
    }

    void requestTaskId(PatientCaseBean caseBean) {
        // On success TaskIdCallBack locks the case; on failure it makes the page read only.
        RemoteDiagnosisManager.getInstance().requestTaskId(getContext(), caseBean, new TaskIdCallBack(this));
    }

    void lockCase(PatientInfoBean patientInfo) {
        // LockCaseCallBack grants or withdraws editing and refreshes the buttons.
        RemoteDiagnosisManager.getInstance().lockPatientCase(getContext(), patientInfo, new LockCaseCallBack(this));
    }

    /**
     * Back: a network case locked here is unlocked before the page closes.
     */
    private void onBack() {
        if (checkIfQuickClick() || getActivity() == null) {
            return;
        }
        // A saved freeze case takes precedence over the page's patient.
        PatientInfoBean lockedInfo = freezePatientCaseBean != null ? freezePatientCaseBean.getArchivesBean() : patientInfoBean;
        // Only an editable case, one locked for this account, with a task id is unlocked.
        // LeaveCallBack leaves the page whatever the outcome.
        if (SettingManager.getInstance().isNetDiagnosisMode() && canEditable && lockedInfo != null && !TextUtils.isEmpty(lockedInfo.getTaskId())) {
            showLoadingDialog(R.string.app_lode_ing, null);
            RemoteDiagnosisManager.getInstance().unLockPatientCase(getContext(), lockedInfo, new LeaveCallBack(this));
        } else {
            getActivity().finish();
        }
    }

    /**
     * The case the report and the upload are made of: the stored or saved one, else one built
     * around the patient.
     */
    private PatientCaseBean getReportCase() {
        // The stored or saved case is changed in place: its drug-test points are overwritten with
        // the page's.
        PatientCaseBean caseBean = patientCaseBean != null ? patientCaseBean : freezePatientCaseBean;
        if (caseBean == null) {
            caseBean = new PatientCaseBean();
            caseBean.setArchivesBean(patientInfoBean);
            caseBean.setCheckCaseWorkMode(leadWorkModeType);
            caseBean.setCheckCaseLeadType(leadType);
        }
        caseBean.setDrugTestPoints(drugTestPoints);
        return caseBean;
    }

    private void print() {
        if (checkIfQuickClick() || ecgDataArrayAll == null) {
            return;
        }
        // Page 2 lets the printer's stop key cancel this print through notify.
        PrintManager.getInstance().setCurrentPrintPage(2);
        // Cancelling the loading dialog cancels the print; the callback then closes it with the
        // cancel text.
        showLoadingDialog(R.string.main_text_print_ing, v -> PrintManager.getInstance().printManualCancel(PreviewManager.getInstance().getConfigBean(), printCallback, printCallback));
        ThreadManager.execute(() -> {
            ConfigBean configBean = PreviewManager.getInstance().getConfigBean();
            RecordSettingConfigEnum.PrintDeviceType deviceType = configBean.getRecordSettingBean().getPrintDeviceType();
            // the dock's thermal printer must be ready; its state check reports what is wrong
            if (deviceType == RecordSettingConfigEnum.PrintDeviceType.THERMAL && !PrintManager.getInstance().checkThermalPrintState(printCallback)) {
                return;
            }
            PatientCaseBean caseBean = getReportCase();
            File pdfFile = null;
            // only a laser printer prints the report PDF
            if (deviceType != RecordSettingConfigEnum.PrintDeviceType.THERMAL && deviceType != RecordSettingConfigEnum.PrintDeviceType.THERMAL_BLUETOOTH) {
                // The previous report PDF is removed before a new one is made.
                deleteTempFile();
                PrintPreviewManager.getInstance().initConfigBean(configBean);
                // The print config and gain are copied so the report matches the screen.
                PrintPreviewManager.getInstance().setGainArray(PreviewManager.getInstance().getGainArray());
                pdfPath = PrintPreviewManager.getInstance().reloadReport(getContext(), ecgDataArrayAll, caseBean, macureResultBean, checkTimeStamp, analysisResultPath);
                pdfFile = TextUtils.isEmpty(pdfPath) ? null : new File(pdfPath);
            }
            // The raw rows are printed with the preview's gain and config.
            EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean(ecgDataArrayAll, PreviewManager.getInstance().getGainArray(), configBean);
            PrintManager.getInstance().printAll(getContext(), configBean, ecgDataInfoBean, pdfFile,
                    printCallback, caseBean, macureResultBean, checkTimeStamp, printCallback, false, true, 0, analysisResultPath);
        });
    }

    private final PrintCallback printCallback = new PrintCallback() {
        @Override
        public void printBegin(Object obj) {

        }

        @Override
        public void printException(Object obj) {
            // The failure detail, when there is one, goes on a second line.
            printEnd(obj == null ? getString(R.string.main_text_print_fail) : getString(R.string.main_text_print_fail) + "\r\n" + obj);
        }

        @Override
        public void printCancel(Object obj) {
            printEnd(getString(R.string.preview_text_send_print_task_cancel));
        }

        @Override
        public void printFinish(Object obj) {
            printEnd(getString(R.string.preview_text_send_print_task_success));
        }
    };

    private void printEnd(String msg) {
        // May run on a print thread, so the toast is posted to the UI thread.
        hideLoadingDialog();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> ToastUtil.showToast(getActivity(), msg));
        }
    }

    /**
     * The print preview page, with the signature of the diagnosis handed on as a sticky event.
     */
    private void printPreview() {
        if (checkIfQuickClick() || ecgDataArrayAll == null) {
            return;
        }
        // A null signature is posted too, replacing any earlier sticky event.
        byte[] sign = macureResultBean == null || macureResultBean.getAiResultBean() == null ? null : macureResultBean.getAiResultBean().getSignPicture();
        // Posted sticky so the print preview page receives it once it subscribes.
        EventBus.getDefault().postSticky(new SignPictureDataEvent(sign));
        EcgSettingBean ecgSettingBean = PreviewManager.getInstance().getConfigBean().getEcgSettingBean();
        // The measured gain is passed only for auto gain; a fixed gain type is rebuilt from its
        // type.
        float[] gain = ecgSettingBean.getLeadGainType() == EcgSettingConfigEnum.LeadGainType.GAIN_AUTO ? PreviewManager.getInstance().getGainArray() : null;
        PrintPreviewManager.getInstance().jumpPrintPreview(getActivity(), previewPageEnum, patientInfoBean, macureResultBean, leadWorkModeType, leadType,
                ecgSettingBean.getLeadShowStyleType(), ecgDataArrayAll, previewEcgDataFilePath, drugTestPoints, leadRhythm1, leadRhythm2, leadRhythm3,
                checkTimeStamp, analysisResultPath, ecgSettingBean.getLeadSpeedType(), ecgSettingBean.getLeadGainType(), leadFilterTypeEmg,
                leadFilterTypeLowpass, leadFilterTypeAds, leadFilterTypeAcOpenState, gain, leadFilterTypeAc, patientCaseBean);
    }

    /**
     * Sends the stored case to the diagnosis platform; in emergency use mode the account logs in
     * first.
     */
    private void upload() {
        if (checkIfQuickClick()) {
            return;
        }
        // In emergency use mode this tap only logs in. EmergencyLoginCallBack leaves the mode, so
        // the next tap uploads.
        if (LoginManager.getInstance().isEmergencyUseMode()) {
            LoginInfoBean loginInfoBean = LoginManager.getInstance().readConfigLoginUserConfig(getContext());
            if (loginInfoBean == null || TextUtils.isEmpty(loginInfoBean.getUserName())) {
                ToastUtil.showToast(getContext(), R.string.preview_text_login_first);
                return;
            }
            showLoadingDialog(R.string.app_lode_ing, null);
            LoginManager.getInstance().login(loginInfoBean.getUserName(), loginInfoBean.getPassword(), new EmergencyLoginCallBack(this));
            return;
        }
        // Only a stored case, or a freeze already saved, can be uploaded.
        PatientCaseBean caseBean = patientCaseBean != null ? patientCaseBean : freezePatientCaseBean;
        if (caseBean == null) {
            ToastUtil.showToast(getContext(), R.string.preview_text_save_first);
            return;
        }
        // the diagnosis manager shows the upload's progress and its result itself
        RemoteDiagnosisManager.getInstance().uploadDataSimple(getContext(), caseBean, true, null);
    }

    /**
     * Back to the main page to record the patient again: as a new case, or replacing this one when
     * it is not diagnosed yet.
     */
    private void reSample() {
        if (checkIfQuickClick() || getActivity() == null) {
            return;
        }
        // Marks the next sampling as a repeat for the patient.
        PatientInfoManager.getInstance().setReDetect(true);
        // With no stored case, a diagnosed case or a drug test, the next sampling is always a new
        // case.
        if (patientCaseBean == null || patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES
                || leadWorkModeType == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            PatientCaseManager.toReplaceCaseBen = null;
            getActivity().finish();
            return;
        }
        ReSampleFunctionDialog dialog = new ReSampleFunctionDialog(getActivity());
        dialog.setOnFunctionListener(type -> {
            // Only REPLACE names this case for the next sampling to replace; any other choice
            // makes a new case.
            PatientCaseManager.toReplaceCaseBen = type == ReSampleFunctionDialog.FunctionType.REPLACE ? patientCaseBean : null;
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Deletes the laser report PDF if one is left; a missing file is skipped.
     */
    void deleteTempFile() {
        if (!TextUtils.isEmpty(pdfPath)) {
            File file = new File(pdfPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * The last step of the download chain. It stores the result, fills in the nurse account
     * details and refreshes the page with message 2.
     */
    static class MacureResultCallBack extends CallBackCommon {
        final PatientCaseBean patientCaseBean;
        final PreviewFragment fragment;

        MacureResultCallBack(PreviewFragment fragment, PatientCaseBean patientCaseBean) {
            this.fragment = fragment;
            this.patientCaseBean = patientCaseBean;
        }

        public void callBackSuccess(Object obj) {
            super.callBackSuccess(obj);
            HashMap map = (HashMap)obj;
            // A failed download passes null, and the page keeps the result it already had.
            if(map != null) {
                MacureResultBean resultBean = (MacureResultBean) map.get("MACURERESULTBEAN");
                if(resultBean != null) {
                    this.fragment.macureResultBean = resultBean;
                }
            }

            // Applied on success and on failure alike, so the nurse details are always filled in.
            this.fragment.macureResultBean = EcgDataResultUpdateUtils.getInstance().initNurseAccoutInfo(this.patientCaseBean, this.fragment.macureResultBean);
            // Without a case, or for a diagnosed case, the page becomes read only.
            if(this.patientCaseBean == null || this.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
                this.fragment.canEditable = false;
            }

            Message message = new Message();
            message.what = 2;
            this.fragment.weakHandler.sendMessage(message);
        }

        public void callBackFail(Object obj) {
            // A failure with a reason shows the bad-network toast; without one it stays silent.
            if(obj != null) {
                ToastUtils.showShort(this.fragment.getString(R.string.app_tip_network_bad));
            }

            this.fragment.macureResultBean = EcgDataResultUpdateUtils.getInstance().initNurseAccoutInfo(this.patientCaseBean, this.fragment.macureResultBean);
            Message message = new Message();
            message.what = 2;
            this.fragment.weakHandler.sendMessage(message);
        }
    }

    /**
     * First step of the download chain: it records the downloaded result path and reads the result
     * from it.
     */
    static class DownloadResultCallBack extends CallBackCommon {
        final PreviewFragment fragment;
        final PatientCaseBean mPatientCaseBean;
        final CallBackCommon callBackCommon;

        DownloadResultCallBack(PreviewFragment fragment, PatientCaseBean mPatientCaseBean, CallBackCommon callBackCommon) {
            this.fragment = fragment;
            this.mPatientCaseBean = mPatientCaseBean;
            this.callBackCommon = callBackCommon;
        }

        public void callBackSuccess(Object obj) {
            // Written to the database first, so the case list sees the downloaded result path.
            PatientCaseDaoLocal.updateEcgDataResultPath(this.mPatientCaseBean);
            this.fragment.hideLoadingDialog();
            MacureResultBean resultBean = EcgDataManager.readConfigMacureResultBean(this.mPatientCaseBean.getEcgDataResultPath(), this.fragment.patientCaseBean);
            HashMap map = new HashMap();
            map.put("MACURERESULTBEAN", resultBean);
            // The result travels in a map under "MACURERESULTBEAN" to getUserSign, then on to
            // callBackCommon.
            this.fragment.getUserSign(map, this.callBackCommon);
        }

        public void callBackFail(Object obj) {
            this.fragment.hideLoadingDialog();
            if(this.callBackCommon != null) {
                // A failed download still finishes the chain, with null, so the page shows what it
                // has.
                this.callBackCommon.callBackSuccess(null);
            }
        }
    }

    /**
     * Ends a saving local analysis: success writes the new result path to the database, and
     * failure shows the analysis-failed toast.
     */
    static class AnalysisEndCallBack extends CallBackCommon {
        final PreviewFragment fragment;
        final PatientCaseBean patientCaseBean;

        AnalysisEndCallBack(PreviewFragment fragment, PatientCaseBean patientCaseBean) {
            this.fragment = fragment;
            this.patientCaseBean = patientCaseBean;
        }

        public void callBackSuccess(Object obj) {
            PatientCaseDaoLocal.updateEcgDataResultPath(this.patientCaseBean);
            this.fragment.hideLoadingDialog();
        }

        public void callBackFail(Object obj) {
            this.fragment.hideLoadingDialog();
            ToastUtil.showToast(this.fragment.getContext(), R.string.main_text_analysis_fail);
        }
    }

    /**
     * The drag's heart rate. It negates the move, matching scrollWave(-moveX), so the count covers
     * the screen just drawn.
     */
    static class HeartRateBackRunnable implements Runnable {
        final float x;
        final PreviewFragment fragment;

        HeartRateBackRunnable(PreviewFragment fragment, float x) {
            this.fragment = fragment;
            this.x = x;
        }

        public void run() {
            short[][] heartRateData = PreviewManager.getInstance().getCurrentScrrenDrawData(this.fragment.leadWorkModeType, this.fragment.mEcgDataAllHeartRate, this.fragment.ecgImageWidth, this.fragment.ecgImageHeight, -this.x, false);
            this.fragment.updateHeartRate(heartRateData);
        }
    }

    /**
     * The slider's heart rate, using the same offset as its scrollWave.
     */
    static class HeartRateRunnable implements Runnable {
        final float x;
        final PreviewFragment fragment;

        HeartRateRunnable(PreviewFragment fragment, float x) {
            this.fragment = fragment;
            this.x = x;
        }

        public void run() {
            short[][] heartRateData = PreviewManager.getInstance().getCurrentScrrenDrawData(this.fragment.leadWorkModeType, this.fragment.mEcgDataAllHeartRate, this.fragment.ecgImageWidth, this.fragment.ecgImageHeight, this.x, false);
            this.fragment.updateHeartRate(heartRateData);
        }
    }

    /**
     * Prepares the template for the picture size, shapes the leads for the work mode, and draws
     * the first screen and its heart rate. It then sizes the slider and hands the UI work to
     * WaveShowRunnable.
     */
    static class WaveLoadRunnable implements Runnable {
        final AlertDialog loadingDialog;
        final PreviewFragment fragment;

        WaveLoadRunnable(PreviewFragment fragment, AlertDialog loadingDialog) {
            this.fragment = fragment;
            this.loadingDialog = loadingDialog;
        }

        public void run() {
            try {
                // Must run before any screen is cut; it sets the template for 51 large grids and
                // the picture's size.
                PreviewManager.getInstance().resetDrawEcg(fragment.getContext(),
                        LARGE_GRID_COUNT, fragment.ecgImageWidth, fragment.ecgImageHeight);
                PreviewManager.getInstance().clearCurrentScreenData();
                // RR rebuilds the drawn leads from the display leads. HRV adds charts, a drug test
                // builds strips, and real-time sampling switches to average mode.
                if (fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                    fragment.mDrawEcgDataAll = PreviewManager.getInstance().initRRData(
                            PreviewManager.getInstance().getConfigBean(), fragment.mDrawEcgDataAllTemp);
                } else if (fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV) {
                    fragment.initHrvImage();
                } else if (fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST){
                    fragment.initDrugTestData();
                } else if (fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME){
                    fragment.initAverageMode();
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Offset 0 gives the first screen of the shaped leads.
                short[][] allEcgShortData = PreviewManager.getInstance().getCurrentScrrenDrawData(fragment.leadWorkModeType, fragment.mDrawEcgDataAll, fragment.ecgImageWidth,
                        fragment.ecgImageHeight, 0, true);

                int ecgImageheight = fragment.ecgImageHeight;
                int ecgImagewidth = fragment.ecgImageWidth;
                int gridColums = PreviewManager.getInstance().getBaseEcgPreviewTemplate().getLeadColumes();
                float speed = PreviewManager.getInstance().getConfigBean().getEcgSettingBean().getLeadSpeedType().getValue();

                int ecgDataDrawCurrenIndex = fragment.mDrawEcgDataAll[0].length;

                short[][] shortRateData = PreviewManager.getInstance().getCurrentScrrenDrawData(fragment.leadWorkModeType, fragment.mEcgDataAllHeartRate, fragment.ecgImageWidth, fragment.ecgImageHeight, 0, false);
                fragment.updateHeartRate(shortRateData);
                fragment.ecgDataArray_bitmap = fragment.updateEcgImage(allEcgShortData);
                float leadSpeedFloat = PreviewManager.getInstance().getConfigBean().getEcgSettingBean().getLeadSpeedType().getValue();
                // The slider length is 25 × 10000 / speed, for example 10000 at 25 mm/s. When
                // columns share the same seconds it is divided by the column count, so 4 columns
                // give 2500.
                if (fragment.isInorder) {
                    fragment.dataBar.initSliderLen((25 * 10000)/ leadSpeedFloat, fragment.mDrawEcgDataAll[0].length);
                } else {
                    fragment.dataBar.initSliderLen((25 * 10000) / leadSpeedFloat / PreviewManager.getInstance().getBaseEcgPreviewTemplate().getLeadColumes(), fragment.mDrawEcgDataAll[0].length);
                }
                fragment.dataBar.updateSlider(PreviewManager.getInstance().getDataRatio());
                // The bar draws its overview from the first drawn lead.
                fragment.dataBar.setEcgData(fragment.mDrawEcgDataAll[0]);
                // A page closed meanwhile gets no show step; the dialog then stays up.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new WaveShowRunnable(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
                BaseApplication.commonHandler.post(() -> {
                    if (fragment.getActivity() != null) {
                        KLog.d("zhao-lin 数据异常", e.getMessage());
                        ToastUtil.showToast(fragment.getContext(), R.string.usercenter_text_patientinfo_data_error);
                        fragment.getActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread and ends the loading: it shows the first screen and redraws the bar.
     * Clearing WaitingToLoad re-enables drag scrolling.
     */
    static class WaveShowRunnable implements Runnable {
        final WaveLoadRunnable parent;

        WaveShowRunnable(WaveLoadRunnable parent) {
            this.parent = parent;
        }

        public void run() {
            this.parent.fragment.ecgShowImageView.refrshView(this.parent.fragment.ecgDataArray_bitmap);
            this.parent.fragment.dataBar.reDraw();
            this.parent.loadingDialog.dismiss();
            Const.WaitingToLoad = false;
        }
    }

    /**
     * Builds the HRV charts. Each chart is posted to its own view so its size is known, then drawn
     * at two thirds of the view's height, for example 200 px for a 300 px view. The view is
     * resized to the bitmap, and the bitmap is kept for recycling.
     */
    static class HrvImageRunnable implements Runnable {
        final PreviewFragment fragment;

        HrvImageRunnable(final PreviewFragment fragment) {
            this.fragment = fragment;
        }

        public void run() {

            // The new list replaces the previous one; onDestroy recycles whatever it holds.
            this.fragment.mBitmaps = new ArrayList();
            final ImageView imageviewRRInterval = this.fragment
                    .findViewById(R.id.image_RRInterval);
            final ImageView imageviewRRIntervalDifference = this.fragment
                    .findViewById(R.id.image_RRIntervalDifference);
            final ImageView imageviewRRIntervalScatter = this.fragment
                    .findViewById(R.id.image_RRInterval_scatter);
            final ImageView imageviewRRIntervalDifferenceScatter = this.fragment
                    .findViewById(R.id.image_RRIntervalDifference_scatter);
            final ImageView imageviewRRFrequencyDomain = this.fragment
                    .findViewById(R.id.image_RRFrequencyDomain);
            final ImageView imageviewHeartRateTrend = this.fragment
                    .findViewById(R.id.image_heartRateTrend);
            imageviewRRIntervalScatter.setVisibility(View.VISIBLE);
            imageviewRRIntervalDifferenceScatter.setVisibility(View.VISIBLE);
            imageviewHeartRateTrend.setVisibility(View.VISIBLE);

            this.fragment.secondImageView.setBackgroundColor(ContextCompat.getColor(this.fragment.getActivity(), R.color.color_white));

            imageviewHeartRateTrend.post(new Runnable() {
                public void run() {
                    KLog.d("image_heartRateTrend", imageviewHeartRateTrend.getHeight(), imageviewHeartRateTrend.getWidth());
                    Bitmap bitmap = EcgDataManager.getInstance().getHeartRateTrendImage(
                            fragment.getActivity(),
                            fragment.mEcgDataAllHeartRate,
                            imageviewHeartRateTrend
                                    .getWidth(),
                            imageviewHeartRateTrend
                                    .getHeight() / 3 * 2,
                            false, false);
                    imageviewHeartRateTrend.setImageBitmap(bitmap);
                    imageviewHeartRateTrend.setScaleType(ImageView.ScaleType.FIT_START);
                    ViewGroup.LayoutParams params = imageviewHeartRateTrend.getLayoutParams();
                    params.height = bitmap.getHeight();
                    params.width = bitmap.getWidth();
                    imageviewHeartRateTrend.setLayoutParams(params);
                    KLog.d("image_heartRateTrend", imageviewHeartRateTrend.getHeight(), imageviewHeartRateTrend.getWidth());
                    // Kept in mBitmaps, which onDestroy recycles, like the RR charts below.
                    fragment.mBitmaps.add(bitmap);
                }
            });
            imageviewRRInterval.post(new Runnable() {
                public void run() {
                    Bitmap bitmap = EcgDataManager.getInstance().getRRIntervalImage(
                            fragment.getActivity(),
                            fragment.macureResultBean == null ? null : fragment.macureResultBean
                                    .getRrAnalysisResultBean(),
                            imageviewRRInterval.getWidth(),
                            imageviewRRInterval.getHeight() / 3 * 2,
                            false, false);

                    imageviewRRInterval.setImageBitmap(bitmap);
                    imageviewRRInterval.setScaleType(ImageView.ScaleType.FIT_START);
                    ViewGroup.LayoutParams params = imageviewRRInterval.getLayoutParams();
                    params.height = bitmap.getHeight();
                    params.width = bitmap.getWidth();
                    imageviewRRInterval.setLayoutParams(params);
                    fragment.mBitmaps.add(bitmap);
                }
            });
            imageviewRRIntervalDifference.post(new Runnable() {
                public void run() {
                    Bitmap bitmap = EcgDataManager.getInstance().getRRIntervalDifferenceImage(
                            fragment.getActivity(),
                            fragment.macureResultBean == null ? null : fragment.macureResultBean
                                    .getRrAnalysisResultBean(),
                            imageviewRRIntervalDifference
                                    .getWidth(),
                            imageviewRRIntervalDifference
                                    .getHeight() / 3 * 2,
                            false, false);
                    imageviewRRIntervalDifference.setImageBitmap(bitmap);
                    imageviewRRIntervalDifference
                            .setScaleType(ImageView.ScaleType.FIT_START);
                    ViewGroup.LayoutParams params = imageviewRRIntervalDifference
                            .getLayoutParams();
                    params.height = bitmap.getHeight();
                    params.width = bitmap.getWidth();
                    imageviewRRIntervalDifference.setLayoutParams(params);
                    fragment.mBitmaps.add(bitmap);
                }
            });
            imageviewRRIntervalScatter.post(new Runnable() {
                public void run() {
                    int width = imageviewRRIntervalScatter.getWidth();
                    int height = imageviewRRIntervalScatter.getHeight() / 3 * 2;
                    Bitmap bitmap = EcgDataManager.getInstance()
                            .getRRIntervalScatterImage(
                                    fragment.getActivity(),
                                    fragment.macureResultBean == null ? null
                                            : fragment.macureResultBean
                                            .getRrAnalysisResultBean(),
                                    width, height, false, false);

                    // A scatter chart can be null; its view is then left empty, though visible.
                    if (bitmap != null) {
                        imageviewRRIntervalScatter.setImageBitmap(bitmap);
                        imageviewRRIntervalScatter
                                .setScaleType(ImageView.ScaleType.FIT_START);
                        ViewGroup.LayoutParams params = imageviewRRIntervalScatter
                                .getLayoutParams();
                        params.height = bitmap.getHeight();
                        params.width = bitmap.getWidth();
                        imageviewRRIntervalScatter.setLayoutParams(params);
                        fragment.mBitmaps.add(bitmap);
                    }
                }
            });
            imageviewRRIntervalDifferenceScatter.post(new Runnable() {
                public void run() {
                    int width = imageviewRRIntervalDifferenceScatter.getWidth();
                    int height = imageviewRRIntervalDifferenceScatter.getHeight() / 3 * 2;
                    Bitmap bitmap = EcgDataManager
                            .getInstance()
                            .getRRIntervalDifferenceScatterImage(
                                    fragment.getActivity(),
                                    fragment.macureResultBean == null ? null
                                            : fragment.macureResultBean
                                            .getRrAnalysisResultBean(),
                                    width, height, false, false);
                    if (bitmap != null) {
                        imageviewRRIntervalDifferenceScatter
                                .setImageBitmap(bitmap);
                        imageviewRRIntervalDifferenceScatter
                                .setScaleType(ImageView.ScaleType.FIT_START);
                        ViewGroup.LayoutParams params = imageviewRRIntervalDifferenceScatter
                                .getLayoutParams();
                        params.height = bitmap.getHeight();
                        params.width = bitmap.getWidth();
                        imageviewRRIntervalDifferenceScatter
                                .setLayoutParams(params);
                        fragment.mBitmaps.add(bitmap);
                    }
                }
            });
            // Same pattern as the RR interval chart: draw at two thirds height, size the view to it,
            // store it.
            imageviewRRFrequencyDomain.post(new Runnable() {
                public void run() {
                    Bitmap bitmap = EcgDataManager.getInstance().getRRFrequencyDomainImage(
                            fragment.getActivity(),
                            fragment.macureResultBean == null ? null : fragment.macureResultBean
                                    .getRrAnalysisResultBean(),
                            imageviewRRFrequencyDomain
                                    .getWidth(),
                            imageviewRRFrequencyDomain
                                    .getHeight() / 3 * 2,
                            false, false);
                    imageviewRRFrequencyDomain.setImageBitmap(bitmap);
                    imageviewRRFrequencyDomain
                            .setScaleType(ImageView.ScaleType.FIT_START);
                    ViewGroup.LayoutParams params = imageviewRRFrequencyDomain
                            .getLayoutParams();
                    params.height = bitmap.getHeight();
                    params.width = bitmap.getWidth();
                    imageviewRRFrequencyDomain.setLayoutParams(params);
                    fragment.mBitmaps.add(bitmap);
                }
            });
        }
    }

    /**
     * Logs in for emergency use mode. Success leaves that mode so the next upload tap goes
     * through; failure shows the reason, if any.
     */
    static class EmergencyLoginCallBack extends CallBackCommon {
        final PreviewFragment fragment;

        EmergencyLoginCallBack(PreviewFragment fragment) {
            this.fragment = fragment;
        }

        public void callBackSuccess(Object obj) {
            LoginManager.getInstance().setEmergencyUseMode(false);
            BaseApplication.commonHandler.post(new Runnable() {
                public void run() {
                    fragment.hideLoadingDialog();
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_login_login_success);
                }
            });

        }

        public void callBackFail(Object obj) {
            BaseApplication.commonHandler.post(new Runnable() {
                public void run() {
                    fragment.hideLoadingDialog();
                    if(obj != null) {
                        ToastUtil.showToast(BaseApplication.getInstance(), obj.toString());
                    }
                }
            });

        }
    }

    /**
     * Stores a new task id on the page's patient, or else on the saved freeze case, and then locks
     * that case.
     */
    static class TaskIdCallBack extends CallBackCommon {
        final PreviewFragment fragment;

        TaskIdCallBack(PreviewFragment fragment) {
            this.fragment = fragment;
        }

        public void callBackSuccess(Object obj) {
            KLog.i("MyTag", "获取taskId成功：" + obj.toString());
            if(this.fragment.patientInfoBean != null) {
                this.fragment.patientInfoBean.setTaskId(obj.toString());
                this.fragment.lockCase(this.fragment.patientInfoBean);
            } else if(this.fragment.freezePatientCaseBean != null) {
                this.fragment.freezePatientCaseBean.getArchivesBean().setTaskId(obj.toString());
                this.fragment.lockCase(this.fragment.freezePatientCaseBean.getArchivesBean());
            }
        }

        /**
         * Without a task id the case stays read only.
         */
        public void callBackFail(Object obj) {
            KLog.i("MyTag", "获取taskId失败：" + obj.toString());
            this.fragment.canEditable = false;
            this.fragment.weakHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The lock's outcome decides canEditable; message 0 updates the buttons.
     */
    static class LockCaseCallBack extends CallBackCommon {
        final PreviewFragment fragment;

        LockCaseCallBack(PreviewFragment fragment) {
            this.fragment = fragment;
        }

        public void callBackSuccess(Object obj) {
            KLog.i("MyTag", "上锁成功" + obj);
            this.fragment.canEditable = true;
            this.fragment.weakHandler.sendEmptyMessage(0);
        }

        public void callBackFail(Object obj) {
            KLog.i("MyTag", "上锁失败" + obj);
            this.fragment.canEditable = false;
            this.fragment.weakHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Unlocked or not, the dialog closes, the case list is told to refresh and the page goes back.
     */
    static class LeaveCallBack extends CallBackCommon {
        final PreviewFragment fragment;

        LeaveCallBack(PreviewFragment fragment) {
            this.fragment = fragment;
        }

        public void callBackSuccess(Object obj) {
            super.callBackSuccess(obj);
            RemoteDiagnosisManager.getInstance().closeDialog();
            ObserverManager.getInstance().notify("notify_patient_case_management_list_refresh", null, null);
            this.fragment.hideLoadingDialog();
            this.fragment.getActivity().onBackPressed();
            KLog.d("getActivity", "onBackPressed");
        }

        public void callBackFail(Object obj) {
            super.callBackFail(obj);
            RemoteDiagnosisManager.getInstance().closeDialog();
            ObserverManager.getInstance().notify("notify_patient_case_management_list_refresh", null, null);
            this.fragment.hideLoadingDialog();
            this.fragment.getActivity().onBackPressed();
            KLog.d("getActivity", "onBackPressed");
        }
    }

    /**
     * Re-analyses a stored case on request, after a warning dialog.
     */
    static class ReAnalysisClickListener implements View.OnClickListener {
        final PreviewFragment fragment;

        ReAnalysisClickListener(final PreviewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        @RequiresApi(api = 26)
        public void onClick(final View view) {
            if (this.fragment.checkIfQuickClick()) {
                return;
            }

            // Only a stored case can be re-analysed; a freeze is analysed without this button.
            if (this.fragment.patientCaseBean == null) {
                return;
            }
            // No re-analysis for these states, or for a case that already has an assignee.
            final boolean blocked = this.fragment.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.NONE || this.fragment.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.ANALYSIS_NO || this.fragment.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.TO_CHECK || this.fragment.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES || !TextUtils.isEmpty(this.fragment.patientCaseBean.getArchivesBean().getAssignee());
            if (blocked || this.fragment.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.TRANSFERRED) {
                return;
            }
            // Drug tests are never re-analysed.
            if (this.fragment.leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                return;
            }
            // Captured when clicked, so the dialog's OK uses the mode of this click.
            final boolean netDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode();
            if (this.fragment.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.NONE || this.fragment.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.ANALYSIS_NO || this.fragment.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.TO_CHECK || this.fragment.patientCaseBean.getDiagnosticStateEnum() != DiagnosticStateEnum.DIAGNOSTIC_YES || TextUtils.isEmpty(this.fragment.patientCaseBean.getArchivesBean().getAssignee())) {
                if (this.fragment.reAnalysisWarnDialog == null) {
                    // The warning is created only once; later clicks show the same dialog.
                    this.fragment.reAnalysisWarnDialog = DialogSystemUtil.alertCustomView(this.fragment.getActivity(), null, R.string.preview_text_reanalysis_warn, null, R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            ReAnalysisClickListener.this.fragment.reAnalysisWarnDialog.dismiss();
                        }
                    }, R.string.app_ok, new View.OnClickListener() {
                        @Override
                        @RequiresApi(api = 26)
                        public void onClick(final View view) {
                            // In network diagnosis mode, OK shows the not-supported toast instead
                            // of analysing.
                            if (netDiagnosisMode) {
                                ToastUtil.showToast(ReAnalysisClickListener.this.fragment.getContext(), ReAnalysisClickListener.this.fragment.getString(R.string.ai_not_support));
                            }
                            else {
                                // Not a test run; the result is written to the case's result file.
                                ReAnalysisClickListener.this.fragment.toAnalysis(false, true);
                            }
                        }
                    });
                    return;
                }
                this.fragment.reAnalysisWarnDialog.show();
            }
        }
    }
}
