/*
 * Runs the main ECG acquisition screen: a bottom menu of work mode, low-pass filter, layout, gain,
 * speed and lead pickers, a start/stop button, freeze, patient archive and a pop-up command menu,
 * over a live waveform view. Menu state lives in a MainDataBean that is swapped with
 * MainEcgManager: updateBottomMenu pushes the local copy back, then reloads it before redrawing
 * the labels. Sampling is handed to DetectManager, whose begin, progress, end and fail callbacks
 * are posted to the UI thread to flip the button, show status text, reset the current patient and
 * leave urgent mode. Settings, language, printer, demo, lead-off and scan-gun changes arrive as
 * ObserverManager keys handled in notify, and drug-test progress arrives as EventBus events. The
 * view is inflated once in onCreate, and initView must run before initData because initData writes
 * into the views and adapter that initView creates.
 */
package com.main.fragment;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Valrofen.OmniEcg.jni.eventBean.JniMessageEventBean;
import com.blankj.utilcode.util.ToastUtils;
import com.beldenex.entity.ChoiceBean;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.Lead12ExtendUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.common.manager.AppManager;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.PrintManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.dallatec.print.thermal.PrintCallback;
import com.dallatec.print.thermal.PrintTask;
import com.dallatec.wave.DrugTestManager;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.dallatec.wave.preview.DrawEcgRealTureView;
import com.dallatec.wave.preview.EcgPreviewTemplate12Lead12X1;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead15X1;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead18X1;
import com.dallatec.wave.preview.EcgPreviewTemplate9lead9X1;
import com.kongzue.dialog.v3.CustomDialog;
import com.lib.common.BaseApplication;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.RawResponseHandler;
import com.lib.common.util.SdUtil;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.ScanGunKeyEventHelper;
import com.lib.common.utils.ScreenUtil;
import com.lib.common.utils.SerializableUtils;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.login.fragment.UserLoginDialog;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.adapter.Main12LeadExtendSelectedAdapter;
import com.main.adapter.MainDrugTestListAdapter;
import com.main.entity.DrugTestChoiceBean;
import com.main.entity.Lead12ExtendSelectBean;
import com.main.entity.MainDataBean;
import com.main.entity.PopItemBean;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.entity.dictionary.MainMenuEnum;
import com.main.entity.dictionary.MainTipEnum;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.entity.event.DrugProgressEvent;
import com.main.entity.event.ReFreshWorkModeEvent;
import com.main.manager.ExceptionTipManager;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.main.utils.Utils;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.zalreren.manager.PreviewManager;
import com.zalreren.manager.PrintPreviewManager;
import com.zalreren.widget.DialogManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.EcgWorkModeBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 主界面Fragment
 */
public class MainEcgFragment extends BaseSimpleFragment implements Observer, ScanGunKeyEventHelper.OnScanSuccessListener {


    /**
     * Caption of the start/stop button; it alternates between the begin text at the big size and
     * the stop text at the medium size, always in step with the Integer tag on sampleLayout.
     */
    TextView sampleTextView;//开始按钮文字
    /**
     * Status line under the start/stop button; it becomes visible when sampling begins, shows the
     * progress strings DetectManager reports, and is hidden again whenever a stop is confirmed.
     */
    TextView sampleTipTextView;//开始按钮下方提示文字
    /**
     * Bound to the looper of the thread that constructs the fragment; the sampling and upload
     * callbacks post their view updates through it so widgets are only touched on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Only ever written here and set back to 0 on each resume.
     */
    private int exitFlag = 0;

    /**
     * Top bar child fragment created in initView; startSampleTask reads the displayed patient from
     * it for logging and updateUI asks it to redraw the archive line after a language change.
     */
    AppTopbarFragment appTopbarFragment;

    //新的变量
    private View contentView;
    // 波形绘画类
    private DrawEcgRealTureView drawEcgRealView;

    /**
     * Locale captured from the configuration on every resume; onConfigurationChanged refreshes the
     * texts only when both this value and the new locale are non-null.
     */
    private Locale localePre;

    /**
     * Local copy of the menu lists and selected indexes; it is obtained from
     * MainEcgManager.getMainData and written back with setMainDataBean before every reload and on
     * pause, so picks made in the pop-ups persist across reloads.
     */
    MainDataBean mainDataBean;
    /**
     * Value labels of the bottom menu; updateBottomMenu rewrites all six from mainDataBean, while
     * each pop-up handler sets its own label immediately on selection.
     */
    private TextView workModeTextView;
    private TextView filterLowPassTextView;
    private TextView layoutSelectTextView;
    private TextView sensitivityTextView;
    private TextView speedTextView;
    private TextView leadSelectTextView;
    /**
     * Exit-demo button; updateQuitModeLayout shows it whenever the demo mode setting is anything
     * other than closed.
     */
    private View quitModeLayout;
    /**
     * Freeze button; it is dimmed to half opacity in drug test mode, and freeze() itself refuses
     * in that mode through checkIsDrugTestFreeze.
     */
    private View freezeLayout;
    /**
     * Start/stop button whose tag doubles as the sampling flag: Integer 0 when idle (set in
     * initView and stopSampleTask) and Integer 1 once DetectManager reports that sampling began.
     */
    private View sampleLayout;
    AlertDialog idNullDialog;


    /**
     * Inflation happens here rather than in onCreateView so the same view tree, the ECG container
     * and the listeners survive view recreation; initView has to precede initData, which fills the
     * views it finds.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; the root is attached later by whatever container receives the
        // view returned from onCreateView.
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.main_ecg_fragment, null, false);
        mView = contentView;
        initView(mView);
        initData();
        // Subscribing in onCreate keeps drug-test and work-mode events flowing while the page is
        // paused; the matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the single view inflated in onCreate instead of inflating a new one each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A view can have only one parent, so if the cached root is still attached to an earlier
        // container, that container's children are removed first to let the framework attach it
        // again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mView;
    }


    /**
     * Re-applies settings that may have changed on other screens, then rebuilds the menu, tips,
     * status polling and the waveform view; several of these steps undo what onPause tore down.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPause removes only the two patient-data keys, so re-adding the observers here restores
        // them; the remaining keys stay registered until onDestroy.
        initObserverManager();

        // Starts the manual print tab count from zero each time the page becomes visible.
        MainEcgManager.getInstance().clearManualPrintTabCount();
        //通过Resources获取到Configuration的实例，默认语言
        localePre = getResources().getConfiguration().getLocales().get(0);
        // Logs the AI server, diagnostic mode and work mode settings that the two checks below
        // depend on.
        KLog.d("Rowan", "AiServer:" + SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer(), "DiagnosticMode:" + SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode(), "LeadWorkModeType:" + SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType());
        // With the platform AI server, 12-lead extension sampling is not offered, so a saved
        // extension work mode is replaced by real-time sampling in the settings copy.
        if (SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer() == CommunSettingEnum.AiServer.PLATFORM && SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
            // 平台模式下12导联扩展的采样模式设置为实时
            SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setLeadWorkModeType(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        }
        // Drug test with any print device other than a Bluetooth thermal printer forces a 12-lead
        // type on the main copy only; the settings copy keeps the user's lead type and format,
        // which MainEcgManager.updateMainWorkMode restores when the work mode changes again.
        if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST && SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintDeviceType() != RecordSettingConfigEnum.PrintDeviceType.THERMAL_BLUETOOTH) {
            // Only MainEcgManager's configuration is changed here; SettingManager's copy keeps the
            // user's own lead type.
            MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
        }
        // Refreshes the AC filter caption and the menu labels from MainEcgManager, which may have
        // been changed by the settings page while this one was hidden.
        updateACfilter();
        updateBottomMenu();
        // The scan-gun helper is initialised on resume and destroyed on pause, so onScanSuccess
        // receives codes only while this page is in front.
        ScanGunKeyEventHelper.getInstance().init(this);
        // Re-checks free storage on each resume so a stale low-storage tip is removed once space
        // is available again.
        showWarnTip();
        updateQuitModeLayout();
        exitFlag = 0;
        // Status polling starts here and is cancelled in onPause; the time query started next is
        // cancelled only in onDestroy.
        RemoteDiagnosisManager.getInstance().startQueryStatus(getContext());
        RemoteDiagnosisManager.getInstance().cardiotGetTime(getContext());
        // Shows the unread-record badge when the local case store reports unread entries.
        showHideStorageTip();
        // Reconciles the RR-analysis work mode between the menu and the settings before the
        // waveform view is rebuilt.
        updateDragInfo();
        // onPause removes the waveform view, so it is created and registered with MainEcgManager
        // again here.
        addEcgView();

        // Clears the static pause flag that blocks Bluetooth scan-gun data while this page is not
        // in front.
        if (isPause) {
            isPause = false;
        }
        // Drug-test progress rows are shown at 0 until DrugProgressEvent reports real progress.
        updateDrugTestAdapterData(0);
        // Re-enables the jump to preview; the progress callback switches it off after a save when
        // preview is configured.
        MainEcgManager.getInstance().setJumpPreview(true);
    }

    /**
     * Set when the user confirms the 12-lead extension tip dialog during sampling and cleared
     * whenever stopSampleTask confirms a stop.
     */
    boolean isLead12SampleIng;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Two cases are handled. If the menu lists an RR entry and the selected entry carries the RR
     * name, that mode and its show style are re-applied to MainEcgManager. If the menu has no RR
     * entry but the settings still hold RR, the settings fall back to the mode of the first menu
     * entry; for example, a first entry of enum type k makes the mode
     * LeadWorkModeType.values()[k].
     */
    private void updateDragInfo() {
        boolean isShowRRMode = false;
        for (int i = 0; i < mainDataBean.getWorkModeList().size(); i++) {
            if (mainDataBean.getWorkModeList().get(i).getEnumType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR.ordinal()) {
                isShowRRMode = true;
            }
        }

        // The size check stops an index left over from a longer list from throwing before the name
        // comparison.
        if ((mainDataBean.getWorkModeList().size() > mainDataBean.getWorkModeIndex()) && mainDataBean.getWorkModeList().get(mainDataBean.getWorkModeIndex()).getName().equals(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR.getName()) && isShowRRMode) {
            int workModeType = mainDataBean.getWorkModeList().get(mainDataBean.getWorkModeIndex()).getEnumType();
            int ecgShowStyleType = mainDataBean.getEcgShowStyleList().get(mainDataBean.getEcgShowStyleIndex()).getEnumType();
            // Work-mode enum types 2 and 7 get gain type 3, the same rule the work-mode pop-up
            // applies on selection.
            if (workModeType == 2 || workModeType == 7) {
                MainEcgManager.getInstance().updateMainGain(3);
            }
            updateBottomMenu();
            // The bottom menu is refreshed before the mode and show style are re-sent to
            // MainEcgManager.
            MainEcgManager.getInstance().updateMainWorkMode(workModeType);
            MainEcgManager.getInstance().updateMainEcgShowStyle(ecgShowStyleType);
        } else if (!isShowRRMode && SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType().ordinal() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR.ordinal()) {
            // The fallback relies on the work-mode list having at least one entry and on its enum
            // type being a valid LeadWorkModeType ordinal.
            SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setLeadWorkModeType(EcgSettingConfigEnum.LeadWorkModeType.values()[mainDataBean.getWorkModeList().get(0).getEnumType()]);
            ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
            configBean.getEcgSettingBean().setLeadWorkModeType(EcgSettingConfigEnum.LeadWorkModeType.values()[mainDataBean.getWorkModeList().get(0).getEnumType()]);
            SettingManager.getInstance().setConfigBeanTemp(configBean);
            updateBottomMenu();
        }
    }

    /**
     * When the lead type is not 12-lead but the settings still hold the 12-lead extension mode,
     * only the menu selection is moved to its first entry and its label rewritten; the settings
     * themselves are not changed here.
     */
    private void upDateWorkMode2Default() {
        if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() != EcgSettingConfigEnum.LeadType.LEAD_12) {
            if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                mainDataBean.setWorkModeIndex(0);
                workModeTextView.setText(mainDataBean.getWorkModeList().get(mainDataBean.getWorkModeIndex()).getName());
            }
        }
    }

    /**
     * Releases what onResume set up: the two patient-data observers, the waveform view, the
     * scan-gun helper and status polling, after saving the menu state to MainEcgManager for the
     * next reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        ObserverManager.getInstance().removeObserver("patient_dicom_data", this);
        ObserverManager.getInstance().removeObserver("patient_scp_data", this);
        // Saving the menu copy lets the next updateBottomMenu, on this or a new instance, start
        // from the user's latest picks.
        MainEcgManager.getInstance().setMainDataBean(mainDataBean);
        removeEcgView();
        ScanGunKeyEventHelper.getInstance().destroy();
        RemoteDiagnosisManager.getInstance().cancelQueryStatus();
        // Closes an upload-failure dialog that is still on screen so it does not remain over the
        // next page.
        if (null != uploadFailedDialog) {
            uploadFailedDialog.dismiss();
        }
    }

    /**
     * Any configuration change rebuilds the captions once a baseline locale is known; updateUI
     * runs whether or not the language codes differ.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //适配android 7.0 及以上
        Locale currentLocale = newConfig.getLocales().get(0);
        if (currentLocale != null && localePre != null) {
            String currLanguage = localePre.getLanguage();
            String newLanguage = currentLocale.getLanguage();
            updateUI();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returns no toolbar title; the page header comes from AppTopbarFragment.
     */
    public String getToolbarTitle() {
        return null;
    }

    /**
     * removeObserver(this) without a key drops every registration of this fragment, including
     * those re-added on each resume; the time query and the EventBus subscription are also
     * released here.
     */
    @Override
    public void onDestroy() {
        KLog.d("MainEcgFragment onDestroy");
        ObserverManager.getInstance().removeObserver(this);
        RemoteDiagnosisManager.getInstance().cancelQueryGetTime();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the top bar, finds the menu views, attaches their click listeners, starts the
     * injection animation and prepares the drug-test list. It runs once from onCreate, before
     * initData.
     */
    public void initView(View rootView) {
        KLog.d("Rowan", "initView+++++");
        appTopbarFragment = new AppTopbarFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_MAIN_ECG.ordinal());
        // The top bar receives MainEcgManager's patient as it is when the fragment is created.
        bundle.putParcelable("patientInfoBean", MainEcgManager.getInstance().getPatientInfoBeanTemp());
        appTopbarFragment.setArguments(bundle);
        // replaceFragment places the top bar into the topbarLayout container of the inflated root.
        replaceFragment(R.id.topbarLayout, appTopbarFragment);

        // Registering here means notifications reach the fragment even before its first resume.
        initObserverManager();

        //1.切换屏幕方向
        View switchScreenLayout = rootView.findViewById(R.id.switchScreenLayout);
        switchScreenLayout.setOnClickListener(switchScreenLayoutClickListener);
        // The orientation switch keeps its listener but stays hidden.
        switchScreenLayout.setVisibility(View.GONE);//不显示;
        //2.退出演示模式
        quitModeLayout = rootView.findViewById(R.id.quitModeLayout);
        quitModeLayout.setOnClickListener(quitModeLayoutClickListener);
        //3.加急模式
        View addBusyLayout = rootView.findViewById(R.id.addBusyLayout);
        addBusyLayout.setOnClickListener(addBusyLayoutClickListener);
        // The urgent-mode badge starts hidden; updateAddBusyUI shows it when urgent mode is
        // switched on.
        addBusyLayout.setVisibility(View.GONE);//不显示
        //4.工作模式
        View workModeLayout = rootView.findViewById(R.id.workModeLayout);
        //5.低通滤波
        View filterLowPassLayout = rootView.findViewById(R.id.filterLowPassLayout);
        //6.版面选择
        View layoutSelectLayout = rootView.findViewById(R.id.layoutSelectLayout);
        //7.冻结波形
        freezeLayout = rootView.findViewById(R.id.freezeLayout);
        //8.开始
        sampleLayout = rootView.findViewById(R.id.sampleLayout);
        //9.档案库
        View historyDataLayout = rootView.findViewById(R.id.historyDataLayout);
        //10.灵敏度
        View sensitivityLayout = rootView.findViewById(R.id.sensitivityLayout);
        //11.走纸速度
        View speedLayout = rootView.findViewById(R.id.speedLayout);
        //12.菜单
        View menuLayout = rootView.findViewById(R.id.menuLayout);
        //13. 导联选择
        View leadSelectLayout = rootView.findViewById(R.id.leadSelectLayout);
        //14. 显示样式
        View viewLayoutSelectLayout = rootView.findViewById(R.id.view_layoutSelectLayout);
        // Lead selection and the extra layout entry are hidden, though lead selection still has
        // its listener attached below.
        leadSelectLayout.setVisibility(View.GONE);
        viewLayoutSelectLayout.setVisibility(View.GONE);

        //设置点击事件
        workModeLayout.setOnClickListener(workModeLayoutClickListener);
        filterLowPassLayout.setOnClickListener(filterLowPassLayoutClickListener);
        layoutSelectLayout.setOnClickListener(layoutSelectLayoutClickListener);
        freezeLayout.setOnClickListener(freezeLayoutClickListener);
        // The start/stop button is wired to MainEcgFragmentOnClickListener with this fragment; the
        // package-private startSampleTask, stopSampleTask and show12LeadSelectedDialog are
        // reachable from that class.
        sampleLayout.setOnClickListener(new MainEcgFragmentOnClickListener(this));
        historyDataLayout.setOnClickListener(historyDataLayoutClickListener);
        sensitivityLayout.setOnClickListener(sensitivityLayoutClickListener);
        speedLayout.setOnClickListener(speedLayoutClickListener);
        menuLayout.setOnClickListener(menuLayoutClickListener);
        leadSelectLayout.setOnClickListener(leadSelectLayoutClickListener);

        iv_injection = rootView.findViewById(R.id.bt_injection);
        iv_injection.setOnClickListener(getInjectionOclick);


        //启动注射按钮动画
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_injection.getDrawable();
        // The cast above requires the bt_injection image drawable to be an AnimationDrawable; the
        // animation is started once and keeps running while the button is hidden.
        if (!animationDrawable.isRunning()) animationDrawable.start();

        ll_rv_drugtest = rootView.findViewById(R.id.ll_rv_durgtest);
        recycleView_DrugTest = rootView.findViewById(R.id.rv_drugtest_list);
        // The adapter starts empty; updateDrugTestAdapterData supplies one row per selected
        // drug-test choice.
        drugTestAdapter = new MainDrugTestListAdapter(R.layout.item_drugtest_list_main, null);
        // The drug-test rows are laid out side by side in a horizontal, non-reversed list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycleView_DrugTest.setLayoutManager(linearLayoutManager);
        recycleView_DrugTest.setAdapter(drugTestAdapter);


        //初始化并且设置内容
        workModeTextView = (TextView) rootView.findViewById(R.id.workModeTextView);//工作模式
        // These labels are filled later by updateBottomMenu, which initData calls right after
        // initView.
        filterLowPassTextView = (TextView) rootView.findViewById(R.id.filterLowPassTextView);//低通滤波
        layoutSelectTextView = (TextView) rootView.findViewById(R.id.layoutSelectTextView);//版面
        sensitivityTextView = (TextView) rootView.findViewById(R.id.sensitivityTextView);//灵敏度
        speedTextView = (TextView) rootView.findViewById(R.id.speedTextView);//走纸速度
        leadSelectTextView = (TextView) rootView.findViewById(R.id.leadSelectTextView);

        // Tag 0 marks the button as idle; callBackBegin sets it to 1 and the click handler stops
        // sampling when it reads 1.
        sampleLayout.setTag(0);//默认设置为0
        sampleTextView = (TextView) rootView.findViewById(R.id.sampleTextView);
        sampleTipTextView = (TextView) rootView.findViewById(R.id.sampleTipTextView);
        // The status line stays hidden until DetectManager reports that sampling began.
        sampleTipTextView.setVisibility(View.GONE);
    }

    /**
     * Registers this fragment for every key that notify dispatches on; onResume calls it again so
     * the two keys removed in onPause come back.
     */
    private void initObserverManager() {
        ObserverManager.getInstance().addObserver("notify_main_bottom_menu", this);
        ObserverManager.getInstance().addObserver("notify_main_bottom_menu_filter", this);

        ObserverManager.getInstance().addObserver("notify_main_language_change", this);
        ObserverManager.getInstance().addObserver("notify_remote_diagnosis_report", this);
        ObserverManager.getInstance().addObserver("notify_main_cancel_realtime_sample_task", this);
        ObserverManager.getInstance().addObserver("notify_sync_appointment_urgent_status", this);
        ObserverManager.getInstance().addObserver("printer_stop_printing_status", this);
        ObserverManager.getInstance().addObserver("Notify_homepage_exited_demomode", this);
        ObserverManager.getInstance().addObserver("notify_main_lead_off_state_update", this);
        ObserverManager.getInstance().addObserver("notify_setting_ai_state_update", this);
        ObserverManager.getInstance().addObserver("notify_demo_status_changed", this);
        ObserverManager.getInstance().addObserver("notify_bluetooth_scan_gun_data", this);
        ObserverManager.getInstance().addObserver("patient_dicom_data", this);
        ObserverManager.getInstance().addObserver("patient_scp_data", this);
    }

    /**
     * Loads the menu first because upDateDrugTestShowStyle reads the lists it fills; then
     * initialises printing and manual print. The demo-exit handler calls it again after restoring
     * the backed-up configuration.
     */
    public void initData() {
        //1.更新底部菜单栏数据
        updateBottomMenu();
        // Depends on drugTestAdapter, which initView creates.
        updateDrugTestAdapterData(0);
        // 初始化工频滤波
        updateACfilter();

        // General printing is initialised every time; the thermal printer only when
        // Const.SUPPORT_THERMAL_PRINT is set.
        PrintManager.getInstance().init();
        // Applies the drug-test rhythm layout when the show-style list holds it; it must follow
        // updateBottomMenu, which loads mainDataBean.
        upDateDrugTestShowStyle();//init
        if (Const.SUPPORT_THERMAL_PRINT) {
            PrintManager.getInstance().initThermalPrint();//初始化热敏打印
        }

        MainEcgManager.getInstance().updateManualPrint();

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Builds one DrugTestChoiceBean per selected drug-test choice, all carrying the same progress
     * value, and replaces the adapter data; with three selected choices and realTime 25 the list
     * gets three rows at 25, an empty selection gives an empty list, and 0 resets the rows.
     */
    private void updateDrugTestAdapterData(int realTime) {
        List<ChoiceBean> checkList = SettingManager.getInstance().getSelectedChoiceDrugTestList();

        List<DrugTestChoiceBean> drugList = new ArrayList<>();
        for (ChoiceBean item : checkList) {
            drugList.add(new DrugTestChoiceBean(item, realTime));
        }
        drugTestAdapter.setNewData(drugList);
    }

    /**
     * Runs on the main thread. The event whose progress is exactly DRUGTEST_MIN_TIME shows the
     * injection button and a confirmation dialog; every event then stores the progress and
     * refreshes the rows. Because drugTestRealTime is written after the dialog opens, the OK
     * handler sees the latest progress when it checks the threshold.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrugProgressEvent(DrugProgressEvent event) {
        drugTestInjectionTime = event.getProgress();
        if (drugTestInjectionTime == DRUGTEST_MIN_TIME) {
            iv_injection.setVisibility(View.VISIBLE);
            MainEcgFragment mainEcgFragment = this;
            DialogSystemUtil.alertTip(getActivity(), R.string.app_tip_dialog, R.string.dialog_drug_content, 0, null, R.string.usercenter_text_case_manage_dialog_ok,
                    v -> {
                        if (mainEcgFragment.drugTestRealTime >= DRUGTEST_MIN_TIME) {
                            // Saving runs off the UI thread: the contrast queue is flushed to file
                            // first, then the temporary queue, and only then is the saved flag set
                            // and both queues cleared. Peeking before each take keeps take from
                            // blocking once a queue runs dry.
                            ThreadManager.execute(() -> {
                                try {
                                    DetectManager detectManager = DetectManager.getInstance();
                                    KLog.d("mo-an", "写入数据: " + System.currentTimeMillis() + "  size:" + DetectManager.getInstance().getDrugTestContrastEcgDataQueue().size());
                                    while (detectManager.getDrugTestContrastEcgDataQueue().peek() != null) {
                                        detectManager.saveEcgDataFile(detectManager.getDrugTestContrastEcgDataQueue().take());
                                    }
                                    while (detectManager.getDrugTestTemporaryEcgDataQueue().peek() != null) {
                                        detectManager.saveEcgDataFile(detectManager.getDrugTestTemporaryEcgDataQueue().take());
                                    }
                                    DetectManager.getInstance().setSaveDrugTest(true);
                                    DetectManager.getInstance().getDrugTestContrastEcgDataQueue().clear();
                                    DetectManager.getInstance().getDrugTestTemporaryEcgDataQueue().clear();
                                    KLog.d("mo-an", "写入数据完成:    " + System.currentTimeMillis());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            // These flags are set on the UI thread straight away, without waiting
                            // for the background flush to finish.
                            DetectManager.getInstance().setStartDrugTest(true);
                            // On this path the injection time passed to DetectManager is the
                            // event's progress value, cast to int.
                            DetectManager.getInstance().setDrugTestInjectTime((int) mainEcgFragment.drugTestInjectionTime);
                            KLog.d("mo-an drugTestInjectionTime", ((mainEcgFragment.drugTestInjectionTime - mainEcgFragment.drugTestStartTime) / 1000), mainEcgFragment.drugTestInjectionTime);
                            mainEcgFragment.iv_injection.setVisibility(View.GONE);
                        }
                    });
        }
        // Latest progress, read by the injection button and by the dialog's OK handler to enforce
        // the minimum.
        drugTestRealTime = event.getProgress();
        updateDrugTestAdapterData(event.getProgress());
    }

    /**
     * A work-mode refresh event re-reads the menu and the AC filter caption on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshWorkMode(ReFreshWorkModeEvent event) {
        updateBottomMenu();
        updateACfilter();
    }

    /**
     * Creates the waveform view only when none exists and registers it with MainEcgManager, which
     * draws into it; removeEcgView undoes both on pause.
     */
    private void addEcgView() {
        if (drawEcgRealView == null) {
            FrameLayout frameLayout = (FrameLayout) mView.findViewById(R.id.ecgViewLayout);
            drawEcgRealView = new DrawEcgRealTureView(getContext());
            frameLayout.addView(drawEcgRealView);
            MainEcgManager.getInstance().setDrawEcgRealView(drawEcgRealView);
        }
    }

    /**
     * Clears MainEcgManager's reference as well so drawing does not continue against a view that
     * has left the layout.
     */
    private void removeEcgView() {
        if (drawEcgRealView != null) {
            FrameLayout frameLayout = (FrameLayout) mView.findViewById(R.id.ecgViewLayout);
            frameLayout.removeView(drawEcgRealView);
            drawEcgRealView = null;
            MainEcgManager.getInstance().setDrawEcgRealView(drawEcgRealView);
        }
    }

    /**
     * The view tree is inflated once and kept, so after a language change every static caption is
     * set again from resources, and the start button text is chosen from the sampling tag.
     */
    private void updateUI() {
        //更新底部 底部标题
        updateBottomMenu();
        updateACfilter();

        TextView workModeTextView2 = (TextView) mView.findViewById(R.id.workModeTextView2);
        TextView filterLowPassTextView2 = (TextView) mView.findViewById(R.id.filterLowPassTextView2);
        TextView layoutSelectTextView2 = (TextView) mView.findViewById(R.id.layoutSelectTextView2);
        TextView sensitivityTextView2 = (TextView) mView.findViewById(R.id.sensitivityTextView2);
        TextView speedTextView2 = (TextView) mView.findViewById(R.id.speedTextView2);
        TextView leadSelectTextView2 = (TextView) mView.findViewById(R.id.leadSelectTextView2);

        TextView freezeTextView2 = (TextView) mView.findViewById(R.id.freezeTextView);
        TextView sampleTextView2 = (TextView) mView.findViewById(R.id.sampleTextView);
        TextView historyDataTextView2 = (TextView) mView.findViewById(R.id.historyDataTextView);


        workModeTextView2.setText(R.string.main_text_workmode);
        filterLowPassTextView2.setText(R.string.main_text_lowpass);
        layoutSelectTextView2.setText(R.string.main_text_show_style);
        sensitivityTextView2.setText(R.string.main_text_sensivity);
        speedTextView2.setText(R.string.main_text_speed);
        freezeTextView2.setText(R.string.main_text_freeze_wave);
        historyDataTextView2.setText(R.string.main_text_patient_manage);

        // A missing or non-Integer tag counts as idle (0); tag 1 selects the stop caption at the
        // medium size, anything else the begin caption at the big size.
        Object tag = sampleLayout.getTag();
        int flag = 0;
        if (tag instanceof Integer) {
            flag = (int) tag;
        }
        if (flag == 1) {
            sampleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
            sampleTextView2.setText(R.string.main_text_stop);//停止
        } else {
            sampleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_big));
            sampleTextView2.setText(R.string.main_text_begin);//开始
        }

        // The addBusyLayout id is cast to TextView here, so the layout must declare that view as a
        // TextView.
        TextView addBusyTextView = (TextView) mView.findViewById(R.id.addBusyLayout);
        addBusyTextView.setBackground(getResources().getDrawable(R.drawable.main_icon_busy));
        //更新分析结果内容
        EcgDataManager.getInstance().updateAnalysisContent(getContext());
        //更新病人信息
        appTopbarFragment.updateArchivesInfo();
    }


    /**
     * Compares the version code stored in MMKV under APPVERSION_CODE (0 when absent) with the
     * installed one. On a mismatch the work-mode list of MainEcgManager's configuration is
     * replaced by SettingManager's defaults and the new code stored; for example stored 0 and
     * installed 25 resets the list and stores 25, and the next call with 25 leaves it alone.
     */
    private void initUpdateValue() {
        MMKV mmkv = MMKV.defaultMMKV();
        int lastVersionCode = mmkv.getInt("APPVERSION_CODE", 0);//初始化默认值为0
        int appVersionCode = AppManager.getAppVersionCode(getContext());//获取当前APP的 VersionCode
        ConfigBean configBean = MainEcgManager.getInstance().getConfigBeanTemp();
        if (lastVersionCode != appVersionCode) {//应用版本号变化 重新设置工作模式默认值
            List<EcgWorkModeBean> workModelist = SettingManager.getInstance().initDefaultWorkMode();
            configBean.getEcgSettingBean().setWorkModeList(workModelist);
            mmkv.encode("APPVERSION_CODE", appVersionCode);
            List<EcgWorkModeBean> workModeList = SettingManager.getInstance().initDefaultWorkMode();
        }
    }


    /**
     * Skipped while detached from an activity. Otherwise the local menu copy is pushed to
     * MainEcgManager and a fresh copy read back, so the manager can rebuild lists from the current
     * configuration; every label is then rewritten and the drug-test controls toggled.
     */
    private void updateBottomMenu() {
        if (null == getActivity()) {
            return;
        }
        // A failure while pushing the local copy is ignored and the reload below still happens.
        try {
            if (mainDataBean != null) {
                MainEcgManager.getInstance().setMainDataBean(mainDataBean);
            }
        } catch (Exception e) {

        }


        mainDataBean = MainEcgManager.getInstance().getMainData();
        // Each selected index must lie inside its list; an out-of-range index throws
        // IndexOutOfBoundsException while the labels are written.
        workModeTextView.setText(mainDataBean.getWorkModeList().get(mainDataBean.getWorkModeIndex()).getName());//工作模式
        filterLowPassTextView.setText(mainDataBean.getLowpassList().get(mainDataBean.getLowpassIndex()).getName());
        sensitivityTextView.setText(mainDataBean.getSensitivityEnum().getName());//灵敏度
        speedTextView.setText(mainDataBean.getSpeedList().get(mainDataBean.getSpeedIndex()).getName());//走纸速度
        layoutSelectTextView.setText(mainDataBean.getEcgShowStyleList().get(mainDataBean.getEcgShowStyleIndex()).getName());//版面显示样式
        leadSelectTextView.setText(mainDataBean.getLeadList().get(mainDataBean.getLeadIndex()).getName());//导联显示选择
        // In drug-test mode DrugTestManager is told the mode, freeze is dimmed and the progress
        // list shown; in any other mode freeze regains full opacity and its listener and the list
        // is hidden.
        if (mainDataBean.getWorkModeList().get(mainDataBean.getWorkModeIndex()).getEnumType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST.ordinal()) {
            DrugTestManager.getInstance().setWorkModeType(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST.ordinal());
            freezeLayout.setAlpha(0.5f);
            ll_rv_drugtest.setVisibility(View.VISIBLE);
        } else {
            freezeLayout.setAlpha(1);
            freezeLayout.setOnClickListener(freezeLayoutClickListener);
            ll_rv_drugtest.setVisibility(View.GONE);
        }
    }

    /**
     * 是否需要提示弹出窗
     */
    private void showWarnTip() {
        // Adds or removes the low-storage tip based on free space at the external storage root, so
        // the tip clears itself once space is freed.
        if (SdUtil.checkIfFreeSpace(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            ExceptionTipManager.getInstance().removeTip(MainTipEnum.STORAGE_NOT_ENOUGHT);
        } else {//内存不足 提示
            ExceptionTipManager.getInstance().addTip(MainTipEnum.STORAGE_NOT_ENOUGHT);
        }
    }


    private RecyclerView recycleView_DrugTest;
    private MainDrugTestListAdapter drugTestAdapter;
    private LinearLayout ll_rv_drugtest;
    /**
     * Holds the event progress on the dialog path and a wall-clock millisecond time on the button
     * path.
     */
    private long drugTestInjectionTime;
    /**
     * Wall-clock milliseconds recorded when sampling begins; reset to 0 when the sampling task
     * ends.
     */
    private long drugTestStartTime;
    /**
     * Latest drug-test progress from DrugProgressEvent; reset to 0 whenever a stop is confirmed.
     */
    private int drugTestRealTime;
    /**
     * Progress threshold for the drug-test injection: the dialog appears at exactly this value and
     * injection is accepted only from this value upward.
     */
    private static final int DRUGTEST_MIN_TIME = 10;
    private ImageView iv_injection;
    private View.OnClickListener injectionOclick;
    /**
     * Accepts a tap only once progress has reached DRUGTEST_MIN_TIME, then passes whole seconds
     * since sampling began; for example a start at 1,000,000 ms and a tap at 1,045,500 ms give
     * 45,500 ms, which integer division turns into 45.
     */
    View.OnClickListener getInjectionOclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drugTestRealTime >= DRUGTEST_MIN_TIME) {
                drugTestInjectionTime = System.currentTimeMillis();
                DetectManager.getInstance().setStartDrugTest(true);
                DetectManager.getInstance().setDrugTestInjectTime((int) ((drugTestInjectionTime - drugTestStartTime) / 1000));
                KLog.d("drugTestInjectionTime", ((drugTestInjectionTime - drugTestStartTime) / 1000));
                iv_injection.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 显示样式：药检模式只有一个...
     */
    private void upDateDrugTestShowStyle() {
        // Looks for the show-style entry whose name equals the localized rhythm-one string and
        // whose value equals the drug-test rhythm format; both must match. Each match is applied
        // to MainEcgManager and the drawing reset; when none matches, nothing changes.
        List<PopItemBean> ecgshowStyleList = mainDataBean.getEcgShowStyleList();
        for (int i = 0; i < ecgshowStyleList.size(); i++) {
            if (ecgshowStyleList.get(i).getName().equals(getString(R.string.setting_text_ecg_setting_rhythm_one))
                    && ecgshowStyleList.get(i).getValue().equals(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST.getValue())) {
                layoutSelectTextView.setText(ecgshowStyleList.get(i).getName());//版面显示样式
                MainEcgManager.getInstance().updateMainEcgShowStyle(mainDataBean.getEcgShowStyleList().get(i).getEnumType());
                MainEcgManager.getInstance().clearManualPrintTabCount();
                MainEcgManager.getInstance().resetDrawEcg();
            }
        }
    }

    /**
     * Runs on the main thread for each JNI message event and deletes the local DICOM folder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJNiDicomServerEvent(JniMessageEventBean bean) {
        bean.getJniPatientInfoBean();
        SdLocal.deleteDicomFolder(getContext());
    }

    /**
     * 冻结波形，跳转到冻结界面
     */
    private void freeze() {
        // Guards run in this order: quick repeat click, emergency-use mode, 12-lead extension,
        // drug-test mode, a running sampling task, and less than 10 seconds of buffered data. Any
        // of them stops the freeze, the first five with their own prompts.
        if (checkIfQuickClick()) return;
        if (MainEcgManager.getInstance().checkEmergencyUseMode((BaseSimpleActivity) getActivity())) return;
        if (MainEcgManager.getInstance().checkIs12LeadExtend(getContext())) return;
        if (MainEcgManager.getInstance().checkIsDrugTestFreeze(getContext())) return;
        if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) return;
        if (!DetectManager.getInstance().checkDetectDataMax10Second()) {//数据不足10秒
            ToastUtil.showToast(getContext(), R.string.main_text_data_not_enought_10s);
            return;
        }
        EcgSettingBean ecgSettingBean = MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean();
        PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        SystemSettingBean systemSettingBean = MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean();
        // Starts a fresh lead-off count: while start_acquisition_flag is true, notify increments
        // these per-lead counters and total_frequency on each lead-off update.
        Const.start_acquisition_flag = true;
        Const.R_lead = 0;
        Const.N_lead = 0;
        Const.L_lead = 0;
        Const.F_lead = 0;
        Const.V1_lead = 0;
        Const.V2_lead = 0;
        Const.V3_lead = 0;
        Const.V4_lead = 0;
        Const.V5_lead = 0;
        Const.V6_lead = 0;
        Const.V7_lead = 0;
        Const.V8_lead = 0;
        Const.V9_lead = 0;
        Const.V3R_lead = 0;
        Const.V4R_lead = 0;
        Const.V5R_lead = 0;
        Const.total_frequency = 0;
        // A logging failure, including a missing current patient, is swallowed so the jump still
        // takes place.
        try {
            Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("准备跳转到冻结界面  患者id是:%s", patientInfoBean.getPatientNumber()));
        } catch (Exception e) {

        }
        if (getActivity() != null) {
            // The freeze page is started on the UI thread with the current patient, the ECG
            // settings' filters, the system AC filter type, the manager's gain array, -1 as the
            // database id and the moment of freezing as the check time.
            getActivity().runOnUiThread(() -> new PreviewManager.IntentBuilder()
                    .previewPageEnum(PreviewPageEnum.PAGE_FREEZE)
                    .patientInfo(patientInfoBean)
                    .readConfigFromEcgSetting(ecgSettingBean)
                    .previewDataDbId(-1)
                    .checkTimeStamp(System.currentTimeMillis())
                    .useGainArray(MainEcgManager.getInstance().getGainArray())
                    .setLeadFilterTypeAds(ecgSettingBean.getFilterBaseline())
                    .setLeadFilterTypeEmg(ecgSettingBean.getFilterEmg())
                    .setLeadFilterTypeLowpass(ecgSettingBean.getFilterLowpass())
                    .setLeadFilterTypeAc(systemSettingBean.getLeadFilterTypeAc())
                    .setLeadFilterTypeAcOpenState(ecgSettingBean.getFilterAc())
                    .startActivity(getActivity()));
        }
    }

    /**
     * 十六进制字符串转换为UTF-8字符串
     */
    public static String convertUTF8ToString(String hexString) {
        // Null or empty input returns null. Every two hex digits become one byte and the bytes are
        // decoded as UTF-8; for example "4869" gives bytes 0x48 and 0x69, which decode to "Hi".
        // With an odd length the last digit is dropped, and a non-hex pair throws
        // NumberFormatException. If UTF-8 is reported as unsupported, the upper-cased input is
        // returned.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        String upperHex = hexString.toUpperCase();
        try {
            int length = upperHex.length() / 2;
            byte[] bytes = new byte[length];
            int count = 0;
            for (int i = 0; i < length; i++) {
                int start = i * 2;
                bytes[i] = (byte) Integer.parseInt(upperHex.substring(start, start + 2), 16);
                count++;
            }
            return new String(bytes, 0, count, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return upperHex;
        }
    }

    /**
     * 切换屏幕方向
     */
    View.OnClickListener switchScreenLayoutClickListener = new View.OnClickListener() {
        // Toggles between portrait and landscape, but not while a sampling task runs.
        @Override
        public void onClick(View v) {
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) return;
            ScreenUtil.setRequestedOrientation(getActivity());//切换屏幕，竖屏、横屏
        }
    };

    /**
     * 退出演示模式
     */
    View.OnClickListener quitModeLayoutClickListener = new View.OnClickListener() {
        // Acts only in demo mode and not during sampling. The backed-up configuration is restored
        // first (when one exists) and the urgent flag re-synced, then the demo mode is set to
        // closed on the now-current configuration and written, so the close is stored on top of
        // the restored values; finally the button is hidden and the menus reset.
        @Override
        public void onClick(View v) {
            if (SettingManager.getInstance().isDemoMode()) {
                if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) return;
                //恢复备份的保存参数
                ConfigBean configBean = SettingManager.getConfigBeanInSharedPreferences(getActivity());
                if (null != configBean) {
                    SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), configBean);
                    initData();
                    ObserverManager.getInstance().notify("notify_sync_appointment_urgent_status", null, SettingManager.getAddBusyModeInSharedPreferences(getActivity()));
                }
                //关闭演示模式
                ConfigBean configBean_tmp = SettingManager.getInstance().getConfigBeanTemp();
                configBean_tmp.getSystemSettingBean().setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE);
                SettingManager.getInstance().newWriteConfig(getContext(), configBean_tmp);
                updateQuitModeLayout();
                resetSettingDefaultValueUI();
            }
        }
    };
    /**
     * 是否显示加急模式
     */
    View.OnClickListener addBusyLayoutClickListener = new View.OnClickListener() {
        // Tapping the urgent badge switches urgent mode off unless sampling is running; the
        // command menu list is rebuilt because it offers either the enable or the cancel entry.
        @Override
        public void onClick(View v) {
            if (DetectManager.getInstance().isSampleTaskIng()) return;
            //关闭紧急模式
            MainEcgManager.getInstance().setAddBusyMode(false);
            updateAddBusyUI(false);
            //更新右侧菜单
            mainDataBean.setMenuList(MainEcgManager.getInstance().updateMenuList());
        }
    };

    /**
     * 工作模式
     */
    View.OnClickListener workModeLayoutClickListener = new View.OnClickListener() {
        // Filters the work-mode list before showing it: with Glasgow analysis the trigger-sampling
        // mode is removed, outside local diagnostic mode the 12+ mode is removed, and without 12
        // leads the extension mode is removed. Entries are matched by their localized names.
        ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();

        @Override
        public void onClick(final View v) {//工作模式
            if (checkIfQuickClick()) return;
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext()))
                return;//采集模式设置不可用

            // The menu cell stays selected while its pop-up is open; the dismiss listener clears
            // it.
            v.setSelected(true);
            ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
            if (configBean.getSystemSettingBean().isUseGlasgow()) {
                for (int i = 0; i < mainDataBean.getWorkModeList().size(); i++) {
                    if (getResources().getString(R.string.setting_text_ecg_setting_work_mode_triger_sample).equals(mainDataBean.getWorkModeList().get(i).getName())) {
                        mainDataBean.getWorkModeList().remove(i);
                    }
                }
            }
            if (!Setting.CARDIOT) {
                // Outside local diagnostic mode the 12+ entry is taken out of the list.
                if (configBean.getSystemSettingBean().getDiagnosticMode() != SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {//不是本地模式过滤12+
                    for (int i = 0; i < mainDataBean.getWorkModeList().size(); i++) {
                        if (getResources().getString(R.string.setting_text_ecg_setting_work_mode_12_lead_add).equals(mainDataBean.getWorkModeList().get(i).getName())) {
                            mainDataBean.getWorkModeList().remove(i);
                        }
                    }
                }
            }
            filiter12LeadExtend();
            List<PopItemBean> workModeList = mainDataBean.getWorkModeList();
            // The pop-up marks the current work-mode index as selected.
            Utils.showPopMenu(getActivity(), v, Gravity.TOP, mainDataBean.getWorkModeList(), mainDataBean.getWorkModeIndex(), new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    workModeTextView.setText(mainDataBean.getWorkModeList().get(position).getName());//工作模式
                    // The new index is stored before updateMainWorkMode and the later
                    // updateBottomMenu, which pushes this copy to MainEcgManager and reads it
                    // back.
                    mainDataBean.setWorkModeIndex(position);
                    int enumType = mainDataBean.getWorkModeList().get(position).getEnumType();
                    KLog.d("onItemClick", enumType);
                    MainEcgManager.getInstance().updateMainWorkMode(enumType);
                    // Work-mode enum types 2 and 7 get gain type 3, as in updateDragInfo.
                    if (enumType == 2 || enumType == 7) {
                        MainEcgManager.getInstance().updateMainGain(3);
                    }
                    // Choosing drug test shows the progress rows at 0 and switches to the
                    // drug-test rhythm layout; any other mode hides the rows.
                    if (enumType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST.ordinal()) {//药检模式...
                        ll_rv_drugtest.setVisibility(View.VISIBLE);
                        updateDrugTestAdapterData(0);
                        upDateDrugTestShowStyle();
                    } else {
                        ll_rv_drugtest.setVisibility(View.GONE);
                    }
                    // DrugTestManager is told about every selection, not only drug test, and the
                    // print tab count and drawing start over for the new mode.
                    DrugTestManager.getInstance().setWorkModeType(enumType);
                    updateBottomMenu();
                    MainEcgManager.getInstance().clearManualPrintTabCount();
                    MainEcgManager.getInstance().resetDrawEcg();
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    v.setSelected(false);
                }
            });
        }
    };

    /**
     * 低通滤波
     */
    View.OnClickListener filterLowPassLayoutClickListener = new View.OnClickListener() {
        // Stores the chosen low-pass index and sends its enum type to MainEcgManager; blocked
        // during quick repeat clicks and while sampling.
        @Override
        public void onClick(final View v) {//低通滤波
            if (checkIfQuickClick()) return;
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) return;

            v.setSelected(true);
            Utils.showPopMenu(getActivity(), v, Gravity.TOP, mainDataBean.getLowpassList(), mainDataBean.getLowpassIndex(), new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    filterLowPassTextView.setText(mainDataBean.getLowpassList().get(position).getName());
                    mainDataBean.setLowpassIndex(position);
                    MainEcgManager.getInstance().updateMainFilterLowpass(mainDataBean.getLowpassList().get(position).getEnumType());
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    v.setSelected(false);
                }
            });
        }
    };

    /**
     * 版面选择
     */
    View.OnClickListener layoutSelectLayoutClickListener = new View.OnClickListener() {
        // A layout change alters how leads are arranged, so the manual print tab count and the
        // waveform drawing start over after MainEcgManager receives the new style.
        @Override
        public void onClick(final View v) {//版面选择
            if (checkIfQuickClick()) return;
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) return;
            v.setSelected(true);
            Utils.showPopMenu(getActivity(), v, Gravity.TOP, mainDataBean.getEcgShowStyleList(), mainDataBean.getEcgShowStyleIndex(), new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    layoutSelectTextView.setText(mainDataBean.getEcgShowStyleList().get(position).getName());
                    mainDataBean.setEcgShowStyleIndex(position);
                    MainEcgManager.getInstance().updateMainEcgShowStyle(mainDataBean.getEcgShowStyleList().get(position).getEnumType());
                    MainEcgManager.getInstance().clearManualPrintTabCount();
                    MainEcgManager.getInstance().resetDrawEcg();
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    v.setSelected(false);
                }
            });
        }
    };

    /**
     * 导联选择
     */

    View.OnClickListener leadSelectLayoutClickListener = new View.OnClickListener() {
        // Sends the chosen lead enum type to MainEcgManager, then reloads the bottom menu from the
        // manager and restarts the drawing.
        @Override
        public void onClick(final View v) {
            if (checkIfQuickClick()) return;
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) return;
            v.setSelected(true);
            Utils.showPopMenu(getActivity(), v, Gravity.TOP, mainDataBean.getLeadList(), mainDataBean.getLeadIndex(), new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    leadSelectTextView.setText(mainDataBean.getLeadList().get(position).getName());
                    mainDataBean.setLeadIndex(position);
                    MainEcgManager.getInstance().updateMainEcgLead(mainDataBean.getLeadList().get(position).getEnumType());
                    updateBottomMenu();
                    MainEcgManager.getInstance().resetDrawEcg();
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    v.setSelected(false);
                }
            });
        }
    };

    /**
     * 开始，停止
     */
    View.OnClickListener sampleLayoutClickListener = new View.OnClickListener() {
        // A tag of Integer 1 means sampling is running, so the tap stops it with the save flag
        // set. Otherwise, in 12-lead extension mode the extension must be chosen first and that
        // dialog starts sampling; any other mode starts straight away.
        @Override
        public void onClick(View v) {
            if (checkIfQuickClick()) return;
            Object tag = sampleLayout.getTag();
            boolean isSampling = tag instanceof Integer && (Integer) tag == 1;
            if (isSampling) {
                stopSampleTask(true);//停止采集
                return;
            }
            if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                show12LeadSelectedDialog();//先选择扩展导联
            } else {
                startSampleTask();
            }
        }
    };


    /**
     * 冻结波形
     */
    View.OnClickListener freezeLayoutClickListener = new View.OnClickListener() {
        // RR-analysis mode only shows a toast. In other modes Const.btn_freeze is set before
        // freeze() runs its guards.
        @Override
        public void onClick(View v) {//冻结波形
            if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                ToastUtil.showToast(getContext(), R.string.app_RR_analysis);
            } else {
                Const.btn_freeze = true;
                freeze();//获取冻结波形
            }
        }
    };

    /**
     * 档案
     */
    View.OnClickListener historyDataLayoutClickListener = new View.OnClickListener() {
        // Opens the patient page in add mode with record id -1, after the quick-click,
        // emergency-mode and sampling guards; Const.appointment_cliudimpl is set true before the
        // page starts.
        @Override
        public void onClick(View v) {//打开病人信息管理
            if (checkIfQuickClick()) return;
            if (MainEcgManager.getInstance().checkEmergencyUseMode((BaseSimpleActivity) getActivity()))
                return;
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) return;
            Bundle bundle = new Bundle();
            bundle.putInt("patientInfoPageFromEnum", PatientInfoPageFromEnum.TYPE_ARCHIVES_ADD.ordinal());
            bundle.putInt("recordId", -1);//默认新增
            Const.appointment_cliudimpl = true;
            CommonActivity.startCommonActivity(getActivity(), PageEnum.PATIENT, bundle);
        }
    };

    /**
     * 灵敏度选择
     */
    View.OnClickListener sensitivityLayoutClickListener = new View.OnClickListener() {
        // The highlighted row comes from getSelectSSitIndex, but a pick stores the item's enum
        // type rather than its position; the list is captured once so the tapped position maps
        // into the same list that was shown.
        @Override
        public void onClick(final View v) {//灵敏度选择
            if (checkIfQuickClick()) return;
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) return;

            v.setSelected(true);
            final List<PopItemBean> lists = mainDataBean.getSensitivityList();
            int selectSSitIndex = mainDataBean.getSelectSSitIndex();
            Utils.showPopMenu(getActivity(), v, Gravity.TOP, lists, selectSSitIndex, new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopItemBean popItemBean = lists.get(position);
                    int enumType = popItemBean.getEnumType();
                    PopUtil.getInstance().dismissPopWindow();
                    sensitivityTextView.setText(popItemBean.getName());
                    mainDataBean.setSensitivityEnumType(enumType);
                    MainEcgManager.getInstance().updateMainGain(enumType);
                    MainEcgManager.getInstance().resetDrawEcg();
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    v.setSelected(false);
                }
            });
        }
    };

    /**
     * 速度
     */
    View.OnClickListener speedLayoutClickListener = new View.OnClickListener() {
        // Stores the speed index and sends its enum type to MainEcgManager; the drawing is not
        // reset here.
        @Override
        public void onClick(final View v) {//速度选择
            if (checkIfQuickClick()) return;
            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) return;

            v.setSelected(true);
            Utils.showPopMenu(getActivity(), v, Gravity.TOP, mainDataBean.getSpeedList(), mainDataBean.getSpeedIndex(), new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    speedTextView.setText(mainDataBean.getSpeedList().get(position).getName());
                    mainDataBean.setSpeedIndex(position);
                    MainEcgManager.getInstance().updateMainSpeed(mainDataBean.getSpeedList().get(position).getEnumType());
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    v.setSelected(false);
                }
            });
        }
    };

    /**
     * 菜单
     */
    View.OnClickListener menuLayoutClickListener = new View.OnClickListener() {
        // The command menu opens with no row highlighted (-1). Quick repeat taps are ignored per
        // item; scale marks and lead switching need a thermal printer, copy and settings are
        // refused during sampling, and the urgent entries toggle urgent mode and rebuild this
        // menu.
        @Override
        public void onClick(final View v) {//菜单
            v.setSelected(true);
            Utils.showPopMenu(getActivity(), v, Gravity.TOP, mainDataBean.getMenuList(), -1, new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (checkIfQuickClick()) return;//快速点击不处理
                    MainMenuEnum enumType = MainMenuEnum.values()[mainDataBean.getMenuList().get(position).getEnumType()];
                    switch (enumType) {
                        case MENU_SCALE: //击打刻度
                            // Any non-thermal printer gets the not-supported toast and no scale
                            // mark; a scale flag is handed to PrintManager only while a manual
                            // print task exists.
                            boolean isThermal = SettingManager.getInstance().isThermalPrintMode();//不是热敏的话 直接提示
                            if (!isThermal) {
                                ToastUtil.showToast(getContext(), R.string.print_device_not_support);
                                return;
                            }
                            MainEcgManager.getInstance().addScaleBean();
                            PrintTask task = PrintManager.getInstance().getPrintTaskManual();
                            if (isThermal && task != null) {
                                PrintManager.getInstance().setClickMakeScale(true);
                            }
                            break;
                        case MENU_LEAD_SWITCH://导联切换
                            boolean isThermal1 = SettingManager.getInstance().isThermalPrintMode();
                            if (!isThermal1) {
                                ToastUtil.showToast(getContext(), R.string.print_device_not_support);
                                return;
                            }
                            BaseEcgPreviewTemplate baseEcgPreviewTemplate = drawEcgRealView.getBaseEcgPreviewTemplate();
                            // Single-column templates with 9, 12, 15 or 18 leads already show
                            // every lead, so lead switching is refused for them.
                            final boolean isSoSwitchScreenWave = baseEcgPreviewTemplate instanceof EcgPreviewTemplate9lead9X1
                                    || baseEcgPreviewTemplate instanceof EcgPreviewTemplate12Lead12X1
                                    || baseEcgPreviewTemplate instanceof EcgPreviewTemplate15lead15X1
                                    || baseEcgPreviewTemplate instanceof EcgPreviewTemplate18lead18X1;
                            if (isSoSwitchScreenWave) return;//不允许导联切换
                            MainEcgManager.getInstance().clickSwitchPrint();
                            MainEcgManager.getInstance().resetDrawEcg();
                            PrintTask task1 = PrintManager.getInstance().getPrintTaskManual();
                            if (isThermal1 && task1 != null) {
                                PrintManager.getInstance().printThermalSwitch();
                            }
                            break;
                        case MENU_COPY:
                            // Copy reprints the last stored case; a record without an ECG data
                            // path, or no record at all, only shows the empty-data toast.
                            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext()))
                                return;
                            PopUtil.getInstance().dismissPopWindow();
                            final PatientCaseBean patientCaseBean = PatientCaseDaoLocal.getLastItem();
                            if (null != patientCaseBean) {
                                if (TextUtils.isEmpty(patientCaseBean.getEcgDataPath())) {
                                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.main_text_copy_data_empty);
                                    return;
                                }
                                Const.copy_flag = true;
                                copyClick(patientCaseBean);
                            } else {
                                ToastUtil.showToast(BaseApplication.getInstance(), R.string.main_text_copy_data_empty);
                            }
                            break;
                        case MENU_SETTING:
                            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext()))
                                return;
                            PopUtil.getInstance().dismissPopWindow();
                            // Emergency-use mode is checked after the pop-up closes; when it
                            // applies the settings page is not opened.
                            boolean isEmergencyMode = MainEcgManager.getInstance().checkEmergencyUseMode((BaseSimpleActivity) getActivity());
                            if (isEmergencyMode) return;//紧急使用模式不可用 任何修改

                            CommonActivity.startCommonActivity(getActivity(), PageEnum.SETTING, null);
                            break;
                        case MENU_ADD_BUSY://加急模式
                            //紧急
                            MainEcgManager.getInstance().setAddBusyMode(true);
                            // Urgent mode is written to MainEcgManager, the badge shown, and the
                            // menu list rebuilt so the next opening offers the cancel entry.
                            updateAddBusyUI(true);
                            mainDataBean.setMenuList(MainEcgManager.getInstance().updateMenuList());
                            PopUtil.getInstance().dismissPopWindow();
                            break;
                        case MENU_ADD_BUSY_CANCEL://取消加急模式
                            //关闭加急
                            MainEcgManager.getInstance().setAddBusyMode(false);
                            updateAddBusyUI(false);
                            mainDataBean.setMenuList(MainEcgManager.getInstance().updateMenuList());
                            PopUtil.getInstance().dismissPopWindow();
                            break;
                        default:
                            break;
                    }
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    v.setSelected(false);
                }
            }, true);
        }
    };


    /**
     * 打印状态回调
     */
    PrintCallback printCallback = new PrintCallback() {
        // Print progress for the copy feature: begin changes the loading dialog title, and finish,
        // failure and cancel all go through printListUpdate. getString throws while the fragment
        // is detached, and such failures are swallowed.
        @Override
        public void printBegin(Object obj) {
            try {
                String result = String.format(getString(R.string.preview_text_send_print_task_ing));
                updatePrintMessage(result);
            } catch (Exception e) {
            }
        }

        @Override
        public void printFinish(Object o) {
            try {
                String result = String.format(getString(R.string.preview_text_send_print_task_success));
                printListUpdate(result);
            } catch (Exception e) {
            }
        }

        @Override
        public void printException(Object o) {
            try {
                String result = String.format(getString(R.string.preview_text_send_print_task_fail));
                printListUpdate(result);
            } catch (Exception e) {
            }
        }

        @Override
        public void printCancel(Object o) {
            try {
                String result = String.format(getString(R.string.preview_text_send_print_task_cancel));
                printListUpdate(result);
            } catch (Exception e) {
            }
        }
    };


    /**
     * 观察者消息回调
     *
     * @param key       消息类型
     * @param object    附加对象
     * @param valueFlag 数据
     */
    @Override
    public void notify(String key, Object object, Object valueFlag) {
        // Dispatches on the observer key; each key listed in initObserverManager has a branch
        // here, and a key that matches no branch is ignored.
        if (key.equals("notify_main_bottom_menu_filter")) {
            updateBottomMenu();
            updateACfilter();
        } else if (key.equals("notify_main_bottom_menu")) {
            // A plain menu refresh re-reads the labels without touching the AC filter caption.
            updateBottomMenu();
        } else if (key.equals("notify_main_language_change")) {
            updateUI();
        } else if (key.equals("notify_remote_diagnosis_report")) {
            // A new remote diagnosis report updates the unread badge and closes
            // RemoteDiagnosisManager's dialog.
            showHideStorageTip();
            RemoteDiagnosisManager.getInstance().closeDialog();
        } else if (key.equals("notify_main_cancel_realtime_sample_task")) {
            KLog.d("Rowan","222");
            // A cancel request stops real-time sampling with the save flag set, which also cancels
            // manual printing.
            stopSampleTask(true);//停止实时采集任务
        } else if (key.equals("notify_sync_appointment_urgent_status")) {
            // valueFlag must be a Boolean here; null would fail on unboxing.
            boolean isUrgent = (boolean) valueFlag;
            MainEcgManager.getInstance().setAddBusyMode(isUrgent);
            updateAddBusyUI(isUrgent);
            //更新右侧菜单
            mainDataBean.setMenuList(MainEcgManager.getInstance().updateMenuList());//更新右侧菜单
        } else if (key.equals("printer_stop_printing_status")) {//底部导航栏打印
            // Acts only while Const.isPrintState is set, and clears it first; print pages 1 to 3
            // re-send this key asynchronously, which does nothing more here because the flag is
            // already cleared, while any other page, such as 0 set by startSampleTask, stops
            // sampling.
            if (Const.isPrintState) {
                Const.isPrintState = false;
                if (checkIfQuickClick2()) return;//如果是快速点击  返回
                if (PrintManager.getInstance().getCurrentPrintPage() == 1) {
                    ObserverManager.getInstance().notifyAsync("printer_stop_printing_status", null, null);//停止
                } else if (PrintManager.getInstance().getCurrentPrintPage() == 2) {
                    ObserverManager.getInstance().notifyAsync("printer_stop_printing_status", null, null);//停止
                } else if (PrintManager.getInstance().getCurrentPrintPage() == 3) {
                    ObserverManager.getInstance().notifyAsync("printer_stop_printing_status", null, null);//停止
                } else {
                    KLog.d("Rowan","stopSampleTask");
                    stopSampleTask(true);//停止实时采集任务
                }
            }
        } else if (key.equals("Notify_homepage_exited_demomode")) {
            KLog.d("NOTIFY_HOMEPAGE_EXITED_DEMOMODE");
            // The demo mode is set to normal before the click is simulated; the quit handler then
            // runs its body only if SettingManager.isDemoMode() still reports demo mode.
            SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_NORMALE);
            quitModeLayout.callOnClick();
        } else if (key.equals("notify_main_lead_off_state_update")) {
            // Counts lead-off reports only while start_acquisition_flag is set. The list size
            // picks the electrode map: 4, 7, 10, 13 or 16 entries; indexes 2 and 3 are not counted
            // in any map. For 13 entries, indexes 10 to 12 depend on the lead type. Example: 10
            // entries with 0 and 5 true add one to L_lead and V2_lead.
            if (Const.start_acquisition_flag) {
                List<Boolean> showId = (List<Boolean>) valueFlag;
                for (int i = 0; i < showId.size(); i++) {
                    if (showId.size() == 4) {
                        if (showId.get(i)) {
                            switch (i) {
                                case 0:
                                    Const.L_lead++;
                                    break;
                                case 1:
                                    Const.F_lead++;
                                    break;
                            }
                        }
                    } else if (showId.size() == 7) {
                        if (showId.get(i)) {
                            switch (i) {
                                case 0:
                                    Const.L_lead++;
                                    break;
                                case 1:
                                    Const.F_lead++;
                                    break;
                                case 4:
                                    Const.V1_lead++;
                                    break;
                                case 5:
                                    Const.V3_lead++;
                                    break;
                                case 6:
                                    Const.V5_lead++;
                                    break;
                            }
                        }
                    } else if (showId.size() == 10) {
                        if (showId.get(i)) {
                            switch (i) {
                                case 0:
                                    Const.L_lead++;
                                    break;
                                case 1:
                                    Const.F_lead++;
                                    break;
                                case 4:
                                    Const.V1_lead++;
                                    break;
                                case 5:
                                    Const.V2_lead++;
                                    break;
                                case 6:
                                    Const.V3_lead++;
                                    break;
                                case 7:
                                    Const.V4_lead++;
                                    break;
                                case 8:
                                    Const.V5_lead++;
                                    break;
                                case 9:
                                    Const.V6_lead++;
                                    break;
                            }
                        }
                    } else if (showId.size() == 13) {
                        if (showId.get(i)) {
                            switch (i) {
                                case 0:
                                    Const.L_lead++;
                                    break;
                                case 1:
                                    Const.F_lead++;
                                    break;
                                case 4:
                                    Const.V1_lead++;
                                    break;
                                case 5:
                                    Const.V2_lead++;
                                    break;
                                case 6:
                                    Const.V3_lead++;
                                    break;
                                case 7:
                                    Const.V4_lead++;
                                    break;
                                case 8:
                                    Const.V5_lead++;
                                    break;
                                case 9:
                                    Const.V6_lead++;
                                    break;
                                case 10:
                                    if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT) {
                                        Const.V3R_lead++;
                                    } else if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER) {
                                        Const.V7_lead++;
                                    } else if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_CHILD) {
                                        Const.V7_lead++;
                                    }
                                    break;
                                case 11:
                                    if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT) {
                                        Const.V4R_lead++;
                                    } else if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER) {
                                        Const.V8_lead++;
                                    } else if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_CHILD) {
                                        Const.V3R_lead++;
                                    }
                                    break;
                                case 12:
                                    if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT) {
                                        Const.V5R_lead++;
                                    } else if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER) {
                                        Const.V9_lead++;
                                    } else if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_CHILD) {
                                        Const.V4R_lead++;
                                    }
                                    break;
                            }
                        }
                    } else if (showId.size() == 16) {
                        if (showId.get(i)) {
                            switch (i) {
                                case 0:
                                    Const.L_lead++;
                                    break;
                                case 1:
                                    Const.F_lead++;
                                    break;
                                case 4:
                                    Const.V1_lead++;
                                    break;
                                case 5:
                                    Const.V2_lead++;
                                    break;
                                case 6:
                                    Const.V3_lead++;
                                    break;
                                case 7:
                                    Const.V4_lead++;
                                    break;
                                case 8:
                                    Const.V5_lead++;
                                    break;
                                case 9:
                                    Const.V6_lead++;
                                    break;
                                case 10:
                                    Const.V7_lead++;
                                    break;
                                case 11:
                                    Const.V8_lead++;
                                    break;
                                case 12:
                                    Const.V9_lead++;
                                    break;
                                case 13:
                                    Const.V3R_lead++;
                                    break;
                                case 14:
                                    Const.V4R_lead++;
                                    break;
                                case 15:
                                    Const.V5R_lead++;
                                    break;
                            }
                        }
                    }
                }
                // total_frequency grows once per update, whether or not any lead was off and even
                // for list sizes with no map.
                Const.total_frequency++;
            }

        } else if (key.equals("notify_setting_ai_state_update")) {
            // Switching the AI state without a login opens the login dialog and forces local
            // diagnosis in both configuration copies, then writes SettingManager's copy to
            // storage.
            if (!LoginManager.getInstance().checkLogin()) {
                UserLoginDialog userLoginDialog = new UserLoginDialog(getActivity());
                userLoginDialog.show();
                SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
                MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
                SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), SettingManager.getInstance().getConfigBeanTemp());
            }
        } else if (key.equals("notify_demo_status_changed")) {
            // Only a switch into demo mode is handled: the RR entry is reconciled, drawing
            // restarted and the exit-demo button shown.
            boolean isDemoMode = (Boolean) valueFlag;
            if (isDemoMode) {
                updateDragInfo();
                MainEcgManager.getInstance().resetDrawEcg();
                updateQuitModeLayout();
            }
        } else if (key.equals("patient_dicom_data")) {
            ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.not_support_text));
        } else if (key.equals("notify_bluetooth_scan_gun_data")) {
            //采集中不处理
            if (DetectManager.getInstance().isSampleTaskIng()) return;
            //打印过程中不处理
            if (PrintManager.getInstance().isPrintIng()) return;
            // Bluetooth scan-gun data is applied only when the object is the string "data" and the
            // page is not paused; sampling or printing in progress drops it earlier.
            if (object.equals("data") && !isPause) {
                MainEcgManager.getInstance().updateMainScanContentAndPatientInfo(getContext(), (String) valueFlag);
            }
        } else if (key.equals("patient_scp_data")) {
            ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.not_support_text));
        }
    }

    /**
     * The urgent badge is visible exactly while urgent mode is on.
     */
    private void updateAddBusyUI(boolean currentSelect) {
        View busyLayout = mView.findViewById(R.id.addBusyLayout);
        busyLayout.setVisibility(currentSelect ? View.VISIBLE : View.GONE);
    }

    private void updateACfilter() {
        // The caption text is posted to BaseApplication.commonHandler as "caption:filter name",
        // but visibility is set immediately: shown only when the ECG setting's AC filter is open.
        TextView acFilterTextView = (TextView) mView.findViewById(R.id.acFilterTextView);
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                String acFilter = MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLeadFilterTypeAc().getName();
                String showResult = String.format("%s:%s", getResources().getString(R.string.main_text_filter_ac), acFilter);
                KLog.d("updateACfilter", showResult);
                acFilterTextView.setText(showResult);
            }
        });
        if (MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getFilterAc() == EcgSettingConfigEnum.LeadFilterType.FILTER_AC_OPEN)
            acFilterTextView.setVisibility(View.VISIBLE);
        else acFilterTextView.setVisibility(View.GONE);
    }

    /**
     * 接收扫描枪数据
     *
     * @param scanCode
     */
    @Override
    public void onScanSuccess(String scanCode) {
        // Empty scan codes are ignored; non-empty ones update MainEcgManager's scan content and
        // patient.
        if (!TextUtils.isEmpty(scanCode)) {
            KLog.d(String.format("扫描枪内容:%s", scanCode));
            MainEcgManager.getInstance().updateMainScanContentAndPatientInfo(getContext(), scanCode);
        }
    }



    /**
     * 按钮采集事件
     */

    final void startSampleTask() {
        // Resets the record duration, the lead-off counters and the print page, decides the
        // quick-print flag, then starts DetectManager's sampling task. All callbacks post their
        // work to handler so views are updated on its thread.
        Const.recordDuration = 0;

        try {
            // Logging reads the top bar's patient; a failure, including a missing patient, is
            // swallowed.
            PatientInfoBean topbarPatient = appTopbarFragment.getPatientInfoBean();
            Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("用户点击了采集  患者id是:%s", topbarPatient.getPatientNumber()));
        } catch (Exception e) {

        }

        Const.start_acquisition_flag = true;
        // Print page 0 means the stop-printing notification stops sampling instead of re-sending
        // the key.
        PrintManager.getInstance().setCurrentPrintPage(0);
        Const.R_lead = 0;
        Const.N_lead = 0;
        Const.L_lead = 0;
        Const.F_lead = 0;
        Const.V1_lead = 0;
        Const.V2_lead = 0;
        Const.V3_lead = 0;
        Const.V4_lead = 0;
        Const.V5_lead = 0;
        Const.V6_lead = 0;
        Const.V7_lead = 0;
        Const.V8_lead = 0;
        Const.V9_lead = 0;
        Const.V3R_lead = 0;
        Const.V4R_lead = 0;
        Const.V5R_lead = 0;
        Const.total_frequency = 0;
        //判斷是否为实时采集快速打印
        ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
        // Quick-print-only needs all four conditions: preview on, real-time mode, print preview
        // off and fast record mode; for example real-time with preview and fast mode but print
        // preview on stores false under IS_ONLY_QUICK_PRINT_MODE.
        boolean isFastMode = configBean.getRecordSettingBean().getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_FAST;
        boolean isPreview = configBean.getEcgSettingBean().isPreview();//是否预览
        boolean isPrintPreview = configBean.getRecordSettingBean().isPrintPreview();
        boolean isRealTimeMode = configBean.getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME;
        if (isPreview && isRealTimeMode && !isPrintPreview && isFastMode) {//仅快速打印模式
            MMKV.defaultMMKV().encode("IS_ONLY_QUICK_PRINT_MODE", true);
        } else {
            MMKV.defaultMMKV().encode("IS_ONLY_QUICK_PRINT_MODE", false);
        }

        // The patient handed to DetectManager comes from MainEcgManager, not from the top bar used
        // for logging above.
        PatientInfoBean patientInfoBean = MainEcgManager.getInstance().getPatientInfoBeanTemp();
        KLog.i("MyTag", "sampleStart->id:" + patientInfoBean.getPatientNumber(), "name:" + patientInfoBean.getArchivesName(), patientInfoBean.getUploadId());
        float[] gainArray = MainEcgManager.getInstance().getGainArray();

        ConfigBean configBean_temp = MainEcgManager.getInstance().getConfigBeanTemp();
        // Drug test always samples with 12 leads, so MainEcgManager's configuration is switched
        // before the data bean is built from it.
        if (configBean_temp.getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            configBean_temp.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
        }
        // The ECG data array is null here; only the gain array and configuration seed the bean
        // that DetectManager fills.
        final EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean((short[][]) null, gainArray, configBean_temp);
        DetectManager.getInstance().startSampleTask(getContext(), configBean_temp, patientInfoBean, ecgDataInfoBean, new CallBackCommon() {

            // Marks the button as sampling (tag 1, stop caption at medium size), shows the status
            // line and records the start time used for the injection offset.
            @Override
            public void callBackBegin(final Object obj) {
                super.callBackBegin(obj);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sampleLayout.setTag(1);//设置
                        sampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_medium));
                        sampleTextView.setText(R.string.main_text_stop);//停止
                        sampleTipTextView.setVisibility(View.VISIBLE);
                        drugTestStartTime = System.currentTimeMillis();
                    }
                });
            }

            // Receives a status string and branches on it: device serial missing, empty patient
            // field, extension continue prompt, upload failure, or a general status that may
            // toggle the preview jump.
            @Override
            public void callBackProgress(final Object obj) {
                super.callBackProgress(obj);
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        final String text = (String) obj;
                        //不是触发采集模式 或者已开始采集
                        boolean isTrigerSampleMode = MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER;

                        // A cycle-sampling message clears the upload id and sets the record id to
                        // -1 so the next cycle is stored as a new record, except in trigger mode
                        // before acquisition has started; that is, it runs when the mode is not
                        // trigger or start_acquisition_flag is true.
                        if (getString(R.string.main_text_cycle_sample_ing).equals(text) && !(isTrigerSampleMode && !Const.start_acquisition_flag)) {//循环采集状态
                            patientInfoBean.setUploadId("");//修改成空的
                            patientInfoBean.setId(-1L);
                            //更新病人信息

                            ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);
                        }

                        if (text.equals(getString(R.string.setting_text_system_set_device_sn))) {
                            ToastUtil.showToast(getContext(), R.string.setting_text_system_set_device_sn);
                        } else if (text.contains(getString(R.string.usercenter_text_patientinfo_unable_empty))) {
                            ToastUtil.showToast(getContext(), text);
                        } else if (text.equals(getString(R.string.continue_str))) {
                            ConfigBean configBean_temp = SettingManager.getInstance().getConfigBeanTemp();
                            // The drawing switches to the extension chosen in
                            // show12LeadSelectedDialog, and the tip dialog explains where to place
                            // it; confirming shows the continue caption, hides the status line and
                            // sets isLead12SampleIng.
                            MainEcgManager.getInstance().resetDrawEcgByLeadExtend(leadExtendEnum);
                            DialogManager.getSingletonInstance().show12LeadExtendTipsDialog(getActivity(), new CustomDialog.OnBindView() {
                                @Override
                                public void onBind(CustomDialog dialog, View v) {
                                    Button bt_12leadextend_confirm = v.findViewById(R.id.bt_12leadextend_confirm);
                                    TextView tv_leadextend_content = v.findViewById(R.id.tv_l2lead_extend_content);
                                    tv_leadextend_content.setText(Lead12ExtendUtils.getLeadExtendTipStr(getContext(), leadExtendEnum));
                                    bt_12leadextend_confirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            sampleTextView.setText(getResources().getString(R.string.continue_str));
                                            sampleTipTextView.setVisibility(View.GONE);
                                            isLead12SampleIng = true;
                                            dialog.doDismiss();
                                        }
                                    });
                                }
                            });
                        } else if (text.equals(getString(R.string.main_text_upload_fail)) && SettingManager.getInstance().isNetDiagnosisMode()) {
                            // The retry dialog appears only in network diagnosis mode and only
                            // when upload tips are enabled.
                            if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().isUpLoadTips()) {
                                showUpLoadAgainDialog();
                            }
                        } else {
                            sampleTipTextView.setText(text);
                            ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
                            boolean isPreview = configBean.getEcgSettingBean().isPreview();//是否预览
                            EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = configBean.getEcgSettingBean().getLeadWorkModeType();
                            boolean isPreviewMode = false;
                            // Real-time, pre-sampling and RR analysis are the modes that may jump
                            // to preview after saving.
                            switch (leadWorkModeType) {
                                case WORK_MODE_SAMPLE_REALTIME:
                                case WORK_MODE_SAMPLE_PRE:
                                case WORK_MODE_RR://RR间期分析
                                    isPreviewMode = true;
                                    break;
                            }
                            // A save success with preview on in one of those modes disables the
                            // jump on this page, and a save failure re-enables it.
                            if (getString(R.string.main_text_save_success).equals(text) && isPreview && isPreviewMode) {//显示预览
                                MainEcgManager.getInstance().setJumpPreview(false);
                            } else if (getString(R.string.main_text_save_fail).equals(text)) {
                                MainEcgManager.getInstance().setJumpPreview(true);
                            }
                        }
                    }
                });

            }

            // Hides the loading dialog and stops the task. In manual mode the stop keeps the
            // patient and cancels manual printing; in other modes the current patient is replaced,
            // the top bar notified and the menus reset. Drug-test timing is cleared and urgent
            // mode switched off in every case.
            @Override
            public void callBackEnd(Object obj) {
                super.callBackEnd(obj);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();

                        boolean isManualSampleMode = MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_MANUAL;
                        boolean isRepeatStopType = false;
                        if (isManualSampleMode) isRepeatStopType = true;
                        stopSampleTask(isRepeatStopType);//停止实时采集任务
                        // 非手动模式需要重设患者信息
                        if (!isRepeatStopType) {
                            PatientInfoManager.getInstance().setPatientInfoBeanCurrent(new PatientInfoBean());
                            // With cumulative ID generation the next serial patient becomes
                            // current; otherwise the new patient's number and HIS flag are cleared
                            // and it is saved as the archive entry.
                            if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType() == PatientSettingConfigEnum.IdMakeType.ID_SUMMATION) {
                                PatientInfoBean patientInfoBean = PatientInfoManager.getArchivesSerialNumberAuto();//生成累加档案ID
                                PatientInfoManager.getInstance().setPatientInfoBeanCurrent(patientInfoBean);
                            } else {
                                PatientInfoBean currentPatient = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
                                currentPatient.setPatientNumber("");
                                currentPatient.setHis(false);
                                PatientInfoManager.writeConfigArchives(BaseApplication.getInstance(), currentPatient);
                            }
                            ObserverManager.getInstance().notify("notify_main_archives_update", null, PatientInfoManager.getInstance().getPatientInfoBeanCurrent());
                            //恢复默认设置的值
                            try {
                                // A failure while resetting the menus is logged and does not stop
                                // the cleanup that follows.
                                resetSettingDefaultValueUI();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        drugTestStartTime = 0;
                        updateDrugTestAdapterData(0);
                        //采集结束后关闭加急模式
                        if (MainEcgManager.getInstance().isAddBusyMode()) {
                            MainEcgManager.getInstance().setAddBusyMode(false);
                            updateAddBusyUI(false);
                            mainDataBean.setMenuList(MainEcgManager.getInstance().updateMenuList());
                        }
                    }
                });
            }

            // On failure the current patient is replaced as at the end of a run, sampling is
            // stopped with the save flag set, and the top bar is notified of the patient that is
            // current afterwards.
            @Override
            public void callBackFail(Object obj) {
                super.callBackFail(obj);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PatientInfoManager.getInstance().setPatientInfoBeanCurrent(new PatientInfoBean());
                        if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType() == PatientSettingConfigEnum.IdMakeType.ID_SUMMATION) {
                            PatientInfoManager.getArchivesSerialNumberAuto();//生成累加档案ID
                        } else {
                            PatientInfoBean currentPatient = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
                            currentPatient.setPatientNumber("");
                            currentPatient.setHis(false);
                            PatientInfoManager.writeConfigArchives(BaseApplication.getInstance(), currentPatient);
                        }
                        stopSampleTask(true);//停止实时采集任务
                        ObserverManager.getInstance().notify("notify_main_archives_update", null, PatientInfoManager.getInstance().getPatientInfoBeanCurrent());
                    }
                });
            }
        });
    }

    /**
     * Progress dialog of the upload flow; startUpLoadDataAgain, startUploadData and loadDataList
     * all dismiss it, so it must be assigned before they run.
     */
    private AlertDialog upLoadingProgressDialog;
    private AlertDialog upLoadSuccessDialog;
    /**
     * Also dismissed in onPause so it does not outlive the page.
     */
    private AlertDialog uploadFailedDialog;//上传失败

    /**
     * The cancel button closes the dialog, and it also closes itself 2.5 s after being shown.
     */
    private void showUpLoadAgainDialog() {
        uploadFailedDialog = DialogSystemUtil.alertCustomViewSmall(getActivity(), null, R.string.main_text_upload_fail, null, R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadFailedDialog.dismiss();
            }
        }, 0, null);
        uploadFailedDialog.show();//上传失败
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (uploadFailedDialog != null) {
                    uploadFailedDialog.dismiss();
                }
            }
        }, 2500);
    }

    /**
     * 再一次发送请求
     */
    private void startUpLoadDataAgain(PatientCaseBean patientCaseBean) {
        // Sorts a single case record for re-upload: work modes ECG event, HRV and Frank go to the
        // not-supported list, any state other than upload success goes to the send list. For
        // example, an un-uploaded real-time record is sent, an uploaded HRV record gets the
        // not-supported toast, and an uploaded real-time record gets the already-uploaded toast.
        List<PatientCaseBean> sendCaseBeanList = new ArrayList<>();
        List<PatientCaseBean> noSendCaseBeanList = new ArrayList<>();
        // 不支持上传的工作模式
        if (patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_ECG_EVENT || patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV || patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_FRANK) {
            noSendCaseBeanList.add(patientCaseBean);
        }

        if (patientCaseBean.getUploadStateEnum() != UploadStateEnum.UPLOAD_SUCCESS) {
            sendCaseBeanList.add(patientCaseBean);
        }

        int sendActive = sendCaseBeanList.size();

        if ((sendActive == 0) && (noSendCaseBeanList.size() == 0)) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.preview_text_send_data_isuploaded);
            upLoadingProgressDialog.dismiss();
        } else if (sendCaseBeanList.size() == 0 && (noSendCaseBeanList.size() == 0)) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_upload_empty);
            upLoadingProgressDialog.dismiss();
        } else if (sendCaseBeanList.size() == 0 && (noSendCaseBeanList.size() > 0)) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.usercenter_tip_not_support_upload);
            upLoadingProgressDialog.dismiss();
        } else {
            startUploadData(sendCaseBeanList);
        }
    }

    /**
     * Refuses in demo mode, without a device id, or with nothing to send. Otherwise a background
     * thread picks the server address from either the system or the communication settings,
     * depending on the AI server, and posts a JSON request; a reply starts the upload of the list
     * 1.5 s later.
     */
    private void startUploadData(final List<PatientCaseBean> uploadDataList) {

        if (SettingManager.getInstance().isDemoMode()) {
            ToastUtil.showToast(getContext(), R.string.demo_demo_not_allow_update);
            upLoadingProgressDialog.dismiss();
            return;
        }
        //未进行序列号设置
        if (TextUtils.isEmpty(AppManager.getDeviceUniqueId(getContext()))) {
            ToastUtil.showToast(getContext(), R.string.setting_text_system_set_device_sn);
            upLoadingProgressDialog.dismiss();
            return;
        }

        final int totalNum = uploadDataList.size();
        if (totalNum == 0) {
            ToastUtil.showToast(getContext(), R.string.usercenter_text_case_manage_no_upload_data);
            upLoadingProgressDialog.dismiss();
            return;
        }
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {

                //如果为CARDIOT 那么上传服务器由另一个来指定
                final boolean isCardiot = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer() == CommunSettingEnum.AiServer.CARDIOT;
                //上传到服务器
                String serverIP = null;
                String serverPort = null;
                if (isCardiot) {
                    //获取域名和端口 CARDIOT
                    serverIP = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerIP();
                    serverPort = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerPort();
                } else {
                    serverIP = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerIP();
                    serverPort = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerPort();
                }
                String url = SettingUtil.getTestServerUrl(serverIP, serverPort, isCardiot);
                KLog.d("Rowan", url);
                JSONObject requestBean = new JSONObject();
                try {
                    // The body holds a type from SettingUtil plus fixed version fields; only the
                    // status code of the reply is used, its body is ignored.
                    requestBean.put("type", SettingUtil.getCheckUpgradeType(isCardiot));
                    requestBean.put("versionCode", 1);
                    requestBean.put("versionName", "0.0.0.1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OkHttpNetUtils.get().postJson(getContext(), url, requestBean.toString(), new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadDataList(uploadDataList, totalNum);
                            }
                        }, 1500);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // Status 602 is treated like success except with the AI server that
                        // carries its own address, where it counts as a network failure.
                        if (statusCode == 602 && !isCardiot) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadDataList(uploadDataList, totalNum);
                                }
                            }, 1500);
                        } else {//网络异常
                            try {
                                ToastUtil.showToast(getContext(), R.string.app_tip_network_bad);
                                upLoadingProgressDialog.dismiss();
                            } catch (Exception e) {
                                KLog.e(e.getLocalizedMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands the records to RemoteDiagnosisManager. Success dismisses the progress dialog, shows a
     * toast and a success dialog that closes itself after 1 s; failure dismisses the progress
     * dialog and opens the retry notice.
     */
    private void loadDataList(List<PatientCaseBean> uploadDataList, int totalNum) {
        RemoteDiagnosisManager.getInstance().upploadDataList(getContext(), uploadDataList, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object obj) {
                super.callBackSuccess(obj);
                upLoadingProgressDialog.dismiss();
                ToastUtils.showShort(getString(R.string.main_text_upload_success));
                upLoadSuccessDialog = DialogSystemUtil.alertTipSmall(getActivity(), null, getString(R.string.main_text_upload_success), 0, null, 0, null);
                upLoadSuccessDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        upLoadSuccessDialog.dismiss();
                    }
                }, 1000);
            }

            @Override
            public void callBackFail(Object obj) {
                super.callBackFail(obj);
                upLoadingProgressDialog.dismiss();
                showUpLoadAgainDialog();
            }
        });
    }


    /**
     * Static, so it is shared by every instance; set in onPause and cleared in onResume, it blocks
     * Bluetooth scan-gun data while the page is hidden.
     */
    public static boolean isPause;

    /**
     * 停止采集任务
     */
    final void stopSampleTask(boolean isSaveManualDataFlag) {
        // DetectManager reports whether a task was actually stopped; only then is the button
        // reset. With the save flag set, manual printing is cancelled as well. The view reset is
        // posted to BaseApplication.commonHandler and also clears drug-test progress, the
        // extension flag and sets Const.stopprint.
        boolean stopped = DetectManager.getInstance().stopSampleTask(isSaveManualDataFlag);
        KLog.d(String.format("stopSampleTask flag=%s", String.valueOf(stopped)));
        if (stopped) {//点击停止采集
            if (isSaveManualDataFlag) {
                PrintManager.getInstance().printManualCancel(MainEcgManager.getInstance().getConfigBeanTemp(), null, null);//取消打印
            }
            //更新开始组件为 开始
            BaseApplication.commonHandler.post(new Runnable() {
                @Override
                public void run() {
                    sampleLayout.setTag(0);
                    sampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_big));
                    sampleTextView.setText(R.string.main_text_begin);//开始
                    sampleTipTextView.setVisibility(View.GONE);
                    updateDrugTestAdapterData(0);
                    iv_injection.setVisibility(View.GONE);
                    drugTestRealTime = 0;
                    isLead12SampleIng = false;
                    Const.stopprint = true;
                }
            });


        }
    }


    /**
     * 退出演示模式选项是否显示
     */
    private void updateQuitModeLayout() {
        // Any demo mode other than closed, the normal mode included, keeps the exit-demo button
        // visible.
        View quitModeLayout = mView.findViewById(R.id.quitModeLayout);
        boolean isDemoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode() != SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE;
        if (isDemoMode) {
            quitModeLayout.setVisibility(View.VISIBLE);
        } else {
            quitModeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 打印最后一条记录
     */
    private void copyClick(final PatientCaseBean patientCaseBean) {
        // Shows a loading dialog whose cancel action stops manual printing through printCallback,
        // and prints the record on a background thread.
        if (null == patientCaseBean || TextUtils.isEmpty(patientCaseBean.getEcgDataPath())) return;
        showLoadingDialog(R.string.main_text_print_ing, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigBean configBean = MainEcgManager.getInstance().getConfigBeanTemp();
                PrintManager.getInstance().printManualCancel(configBean, printCallback, printCallback);
            }
        });

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                printListItem(patientCaseBean);
            }
        });
    }

    /**
     * 打印数据
     */
    private void printListItem(PatientCaseBean patientCaseBean) {
        // Works on the configuration returned by SerializableUtils.copy, so the speed change below
        // is applied to that object rather than to SettingManager's instance.
        ConfigBean configBean = SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        // A plain thermal printer prints at 25 speed; the Bluetooth thermal type keeps the
        // configured speed.
        if (configBean.getRecordSettingBean().getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.THERMAL) {
            ecgSettingBean.setLeadSpeedType(EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25);
        }
        String ecgDataPath = patientCaseBean.getEcgDataPath();
        EcgSettingConfigEnum.LeadType leadType = patientCaseBean.getCheckCaseLeadType();
        EcgSettingConfigEnum.LeadWorkModeType checkCaseWorkMode = patientCaseBean.getCheckCaseWorkMode();
        EcgSettingConfigEnum.LeadShowStyleType leadShowStyleType = patientCaseBean.getLeadShowStyle();
        String drugTestPoints = patientCaseBean.getDrugTestPoints();
        final MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
        // The stored waveform is read from the record's data path, then given the current speed,
        // gain type and a gain array rebuilt from that gain type.
        EcgDataInfoBean reportEcgDataInfoBean = PrintPreviewManager.getReportEcgDataArray(getContext(), ecgDataPath, checkCaseWorkMode);
        float[] gainArray = MainEcgManager.initGain(ecgSettingBean.getLeadGainType());
        reportEcgDataInfoBean.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
        reportEcgDataInfoBean.setLeadGainType(ecgSettingBean.getLeadGainType());
        reportEcgDataInfoBean.setGainArray(gainArray);
        // The print configuration combines the record's lead type, work mode, show style,
        // drug-test points and rhythm leads with the current speed and gain and the record's
        // filter settings.
        ConfigBean configBean_temp = PrintPreviewManager.updateConfigBean(configBean, leadType, checkCaseWorkMode, leadShowStyleType, drugTestPoints, patientCaseBean.getLeadRhythm1(), patientCaseBean.getLeadRhythm2(), patientCaseBean.getLeadRhythm3(),
                ecgSettingBean.getLeadSpeedType(), ecgSettingBean.getLeadGainType(), reportEcgDataInfoBean.getFilterEmg(),
                reportEcgDataInfoBean.getFilterLowpass(), reportEcgDataInfoBean.getFilterAds(), reportEcgDataInfoBean.getFilterAc(), reportEcgDataInfoBean.getFilterAc());
        // printCallback serves as both callback arguments, so begin, finish, failure and cancel
        // all reach the loading dialog and printListUpdate.
        PrintManager.getInstance().printAll(getContext(),
                configBean_temp,
                reportEcgDataInfoBean, //不使用原始数据 使用最新设置
                null,
                printCallback,
                patientCaseBean,
                macureResultBean,
                patientCaseBean.getCheckTime(),
                printCallback,
                false,
                true,
                0, patientCaseBean.getEcgDataResultPath());
    }

    /**
     * Posted to BaseApplication.commonHandler; if no loading dialog or title view exists, the
     * exception is only logged.
     */
    public void updatePrintMessage(final String message) {
        BaseApplication.commonHandler.post(new Runnable() {
            public void run() {
                try {
                    ((TextView) (getLoadingDialog().getWindow().getDecorView().findViewById(R.id.loadTitleTextView))).setText(message);
                } catch (Exception e) {
                    KLog.e(Log.getStackTraceString(e));
                }

            }
        });
    }


    /**
     * Keeps the final print message visible for one second by sleeping on the calling thread, then
     * hides the loading dialog and shows the result as an alert on the UI thread, provided the
     * fragment still has an activity.
     */
    private void printListUpdate(final String result) {
        updatePrintMessage(result);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();//隐藏Dialog
                    DialogSystemUtil.alertTipSimple(getActivity(), result);
                }
            });
        }
    }

    /**
     * The badge is visible for any count above 0 and hidden at 0.
     */
    private void showHideStorageTip() {
        int unReadCount = PatientCaseDaoLocal.checkUnReadCount();
        ImageView storageTipImageView = (ImageView) mView.findViewById(R.id.storageTipImageView);
        if (unReadCount > 0) {//未读的个数。 0 隐藏 >0的时候 显示
            storageTipImageView.setVisibility(View.VISIBLE);//显示
        } else {
            storageTipImageView.setVisibility(View.GONE);
        }
    }


    /**
     * 还原UI状态
     */
    final void resetSettingDefaultValueUI() {
        // Restores MainEcgManager's working copy from SettingManager's settings after a run: work
        // mode, EMG and low-pass filters, layout, speed and gain. The RR and drug-test cases are
        // detected from the selected menu entry's name, and drug test keeps its own rhythm layout.
        boolean isRRMode = mainDataBean.getWorkModeList().get(mainDataBean.getWorkModeIndex()).getName().equals(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR.getName());
        boolean isDrugTest = mainDataBean.getWorkModeList().get(mainDataBean.getWorkModeIndex()).getName().equals(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST.getName());
        ConfigBean config = SettingManager.getInstance().getConfigBeanTemp();//备份的配置文件
        ConfigBean configBean_temp = MainEcgManager.getInstance().getConfigBeanTemp();//临时配置文件
        MainEcgManager.getInstance().setMainDataBean(mainDataBean);//重新赋值
        configBean_temp.getEcgSettingBean().setLeadWorkModeType(config.getEcgSettingBean().getLeadWorkModeType());
        configBean_temp.getEcgSettingBean().setFilterEmg(config.getEcgSettingBean().getFilterEmg());
        configBean_temp.getEcgSettingBean().setFilterLowpass(config.getEcgSettingBean().getFilterLowpass());
        if (!isDrugTest) {
            configBean_temp.getEcgSettingBean().setLeadShowStyleType(config.getEcgSettingBean().getLeadShowStyleType());
        } else
            configBean_temp.getEcgSettingBean().setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST);
        configBean_temp.getEcgSettingBean().setLeadSpeedType(config.getEcgSettingBean().getLeadSpeedType());
        // The gain is sent as the ordinal of the configured gain type.
        MainEcgManager.getInstance().updateMainGain(config.getEcgSettingBean().getLeadGainType().ordinal());
        updateDragInfo();
        // updateDragInfo already refreshes the menu when RR is the selection, so the refresh is
        // skipped then.
        if (!isRRMode) {
            updateBottomMenu();
        }
        MainEcgManager.getInstance().resetDrawEcg();
    }


    //方法 getImageFromAssetsFile（）  读取指定目录下图片
    public Bitmap getImageFromAssetsFile(String fileName) {
        // Returns null when the asset cannot be opened, or whatever BitmapFactory.decodeStream
        // returns, which is null for data it cannot decode.
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Takes the 12-lead extension entry, matched by its localized name, out of the local work-mode
     * list whenever the lead type is not 12-lead; the next reload from MainEcgManager brings a
     * fresh list.
     */
    public void filiter12LeadExtend() {
        // 导联类型不是12导联时  过滤掉12导联扩展
        if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType() != EcgSettingConfigEnum.LeadType.LEAD_12) {
            for (int i = 0; i < mainDataBean.getWorkModeList().size(); i++) {
                if (getResources().getString(R.string.setting_text_ecg_setting_work_mode_12_lead_add).equals(mainDataBean.getWorkModeList().get(i).getName())) {
                    mainDataBean.getWorkModeList().remove(i);
                }
            }
        }
    }

    /**
     * Extension chosen in the dialog; it is written before startSampleTask so the continue prompt
     * in the progress callback can redraw and describe it.
     */
    LeadExtendEnum leadExtendEnum;

    /**
     * Lists every extension from LEAD_EXTEND_15_RIGHT_CHEST to LEAD_EXTEND_ENUM_18 by ordinal,
     * both ends included. A tap indexes LeadExtendEnum.values() with the item's type, which comes
     * from getValue(), so each such value must equal its constant's ordinal.
     */
    final void show12LeadSelectedDialog() {
        DialogManager.getSingletonInstance().show12LeadExtendDialog(getContext(), new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                RecyclerView rv_12leadextend = (RecyclerView) v.findViewById(R.id.rv_12lead_extend);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rv_12leadextend.setLayoutManager(layoutManager);
                List<Lead12ExtendSelectBean> lead12ExtendSelectBeanList = new ArrayList<>();
                for (int i = LeadExtendEnum.LEAD_EXTEND_15_RIGHT_CHEST.ordinal(); i <= LeadExtendEnum.LEAD_EXTEND_ENUM_18.ordinal(); i++) {
                    // This loop variable shadows the field; the field changes only when an item is
                    // tapped.
                    LeadExtendEnum leadExtendEnum = LeadExtendEnum.values()[i];
                    String itemName = getResources().getString(leadExtendEnum.getValueStr());
                    lead12ExtendSelectBeanList.add(new Lead12ExtendSelectBean(leadExtendEnum.getValue(), itemName));
                }
                Main12LeadExtendSelectedAdapter main12LeadExtendSelectedAdapter = new Main12LeadExtendSelectedAdapter(R.layout.item_12leadextend, lead12ExtendSelectBeanList);
                main12LeadExtendSelectedAdapter.setNewData(lead12ExtendSelectBeanList);
                main12LeadExtendSelectedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        leadExtendEnum = LeadExtendEnum.values()[lead12ExtendSelectBeanList.get(position).getType()];
                        KLog.d("main12LeadExtendSelectedAdapter", leadExtendEnum.getValueStr());
                        // Sampling starts before the dialog is dismissed, with leadExtendEnum
                        // already set for the progress callback.
                        startSampleTask();
                        dialog.doDismiss();
                    }
                });
                rv_12leadextend.setAdapter(main12LeadExtendSelectedAdapter);
            }
        });
    }

}
