/*
 * Builds the top bar shown under the system status bar and picks which parts appear from the page
 * kind passed in its arguments. The main ECG page shows a scan button, a patient summary, the
 * heart rate with a beating icon, the lead signal state and a tip line that a main-looper handler
 * refreshes every second. Preview pages show the patient summary and a check time, and other pages
 * show only a back arrow and a title. Patient data arrives through ObserverManager notifications,
 * a scan-page result, scan-gun input, a HIS lookup or the setters. Most of these paths end by
 * redrawing the summary through updateArchivesInfo. The view is inflated and wired once in
 * onCreate, so the arguments and any custom back listener must be set before the fragment is
 * created.
 */
package com.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldenex.adapter.PatientSearchAdapter;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.PatientCaseManageTabEnum;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.PatientManager;
import com.beldenex.widget.ListViewAlertDialog;
import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.entity.dictionary.LeadSignalEnum;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ScanGunKeyEventHelper;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.entity.dictionary.MainTipEnum;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.manager.ExceptionTipManager;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.widget.LeadOffDialog;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.SampleSettingBean;
import com.taltarex.entity.TimeEvent;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.util.DoubleClickUtils;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 抬头view(状态栏view下面的view)
 */
public class AppTopbarFragment extends BaseSimpleFragment implements Observer, ScanGunKeyEventHelper.OnScanSuccessListener  {

    /**
     * Request code for the scan page; onActivityResult acts only when the returned code matches
     * this and the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_SCAN = 100;
    /**
     * Read in onCreate before init runs, because updateArchivesInfo uses both colors: the normal
     * color for patient text and the hint color for the "edit patient info" placeholder.
     */
    private int color_text_normal;
    private int color_text_hit;
    private TextView tipTextView;
    private ImageView leadSignalStateImageView;
    /**
     * Decoded from an ordinal in the arguments. It decides which parts are visible, which
     * observers are added, whether the tip timer and heart animation run, and how the back and
     * archive clicks behave.
     */
    private TopbarFromPageEnum topbarFromPageEnum;
    /**
     * Current patient shown in the summary. Notifications, scans, HIS results and the setter
     * replace it, and most methods here dereference it directly, so it must be non-null before
     * updateArchivesInfo runs.
     */
    private PatientInfoBean patientInfoBean;
    private PatientCaseBean patientCaseBean;
    /**
     * Overwritten in init by Bundle.getInt, which returns 0 rather than this -1 when the key is
     * absent.
     */
    private int patientCaseId = -1;
    /**
     * Passed on to jumpPatient and saveInfo, and stamped onto any patient built from a scan-gun
     * code.
     */
    private String uploadId;
    private ImageView heartRateImageView;
    private TextView rateTextView;
    /**
     * Read only once, in init, so setting it has an effect only if done before onCreate.
     */
    private View.OnClickListener otherBackClickListener;

    /**
     * On the settings page, closing is blocked until the temporary sample settings pass three
     * checks. Every other page finishes the hosting activity straight away.
     */
    View.OnClickListener backLayoutOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Keyed by the view id, so a repeated tap on the same view within the guard window is
            // ignored.
            if (DoubleClickUtils.isFastDoubleClick(v.getId())) {
                return;
            }

            if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_SETTING) {
                SampleSettingBean sampleSettingBean = SettingManager.getInstance().getConfigBeanTemp().getSampleSettingBean();
                if (sampleSettingBean.getCycleSampleTime() == 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_detect_setting_cycle_time_empty);
                    return;
                }

                if (sampleSettingBean.getCycleSampleInterval() == 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_detect_setting_cycle_interval_empty);
                    return;
                }

                // Cycle time must be at least the interval. For example, a time of 10 with an
                // interval of 30 shows a toast and stays on the page, while 30 and 30 passes.
                if (sampleSettingBean.getCycleSampleTime() < sampleSettingBean.getCycleSampleInterval()) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_cycletime_less_cycleintevel2);
                    return;
                }
            }

            getActivity().finish();
        }
    };

    /**
     * Opens the scan page for a result, which comes back to onActivityResult. It is refused during
     * quick repeat taps, while a sampling task runs, and in emergency mode.
     */
    View.OnClickListener scanImageViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkIfQuickClick()) { //防止快速点击
                return;
            }

            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) {
                return; //采样任务中不允许操作
            }

            if (MainEcgManager.getInstance().checkEmergencyUseMode((BaseSimpleActivity) getActivity())) {
                return; //急救模式不允许操作
            }

            // Passing this fragment rather than the activity routes the result to this fragment's
            // onActivityResult.
            CommonActivity.startCommonActivityForResult(AppTopbarFragment.this, PageEnum.SCAN, null, REQUEST_CODE_SCAN);

        }
    };

    /**
     * Attached to the whole lead-state layout in init; it only opens the lead-off dialog and
     * applies no sampling or mode checks.
     */
    View.OnClickListener leadOffSeeImageViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkIfQuickClick()) { //防止快速点击
                return;
            }

            LeadOffDialog.newInstance().show((BaseSimpleActivity) AppTopbarFragment.this.getActivity());
        }
    };

    /**
     * Turns the current lead signal state into a text tip and shows it in a simple alert.
     */
    View.OnClickListener leadSignalStateImageViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkIfQuickClick()) { //防止快速点击
                return;
            }

            LeadSignalEnum leadSignalEnum = DetectManager.getInstance().getLeadSignalEnumCurrent();
            // No state measured yet, so no dialog is shown.
            if (leadSignalEnum == null) {
                return;
            }

            MainTipEnum mainTipEnum = null;
            // Only these four noise kinds map to an exception tip. Any other value, including
            // normal, falls to default and leaves mainTipEnum null.
            switch (leadSignalEnum) {
                case NOISE_50HZ60HZ:
                    mainTipEnum = MainTipEnum.LEAD_SIGNAL_AC_BAD;
                    break;

                case NOISE_BASELINE:
                    mainTipEnum = MainTipEnum.LEAD_SIGNAL_BASELINE_BAD;
                    break;

                case NOISE_EMG:
                    mainTipEnum = MainTipEnum.LEAD_SIGNAL_EMG_BAD;
                    break;

                case NOISE_LEADOFF:
                    mainTipEnum = MainTipEnum.LEAD_OFF;
                    break;

                default:
                    break;
            }


            String tip;
            if (mainTipEnum != null) {
                tip = ExceptionTipManager.getInstance().getTip(mainTipEnum);
            } else {
                // A null mainTipEnum falls back to the normal-signal name, so any unmapped state
                // reads as normal.
                tip = LeadSignalEnum.NOISE_NORMAL.getName();
            }
            DialogSystemUtil.alertTipSimple(getActivity(), tip);
        }
    };


    /**
     * Opens the patient info tab. The emergency-mode check applies only on the main ECG page,
     * while the sampling check applies everywhere.
     */
    View.OnClickListener archivesLayoutOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkIfQuickClick()) { //防止快速点击
                return;
            }

            if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) {
                return; //采样任务中不允许操作
            }

            if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_MAIN_ECG) { //主页面进行判断
                if (MainEcgManager.getInstance().checkEmergencyUseMode((BaseSimpleActivity) getActivity())) {
                    return; //急救模式不允许操作
                }
            }

            //查看档案页面
            PatientManager.getInstance().jumpPatient(getActivity(), PatientCaseManageTabEnum.TYPE_PATIENT_INFO, topbarFromPageEnum, patientInfoBean, patientCaseId, uploadId, patientCaseBean);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colors must be ready before init, because init can call updateArchivesInfo.
        color_text_normal = getContext().getColor(R.color.color_white);
        color_text_hit = getContext().getColor(R.color.color_light_gray);

        //生成mView
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.app_topbar_fragment, null, false);

        // Needs mView already inflated and the arguments already attached. A missing arguments
        // bundle would fail here.
        init();

        // Paired with the unregister in onDestroy; registering twice for the same subscriber makes
        // EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // mView outlives view recreation, so on a second onCreateView it may still sit in an old
        // parent. Detaching it first avoids the "child already has a parent" error. Note that
        // removeAllViewsInLayout clears every child of that parent, not only mView.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scan-gun listener is attached only while resumed and only when the global
        // setting-fragment flag is off; onPause mirrors the same condition.
        if (!Const.isSettingFragment) {
            ScanGunKeyEventHelper.getInstance().init(this);
        }

        //定时刷新提示信息
        if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_MAIN_ECG) {
            // Starts the self-repeating tip refresh, which onPause stops.
            timerTipChange(TIP_INFO_DELAY_TIME);
        }

        // Restamps the inherited last-click time on every resume.
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!Const.isSettingFragment) {
            ScanGunKeyEventHelper.getInstance().destroy();
        }

        if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_MAIN_ECG) {
            cancelTimerTipChange();
        }
        // Drops every pending handler message, including any tip refresh, so no view updates run
        // while paused.
        handlerCommon.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // Undoes the observer registration from init and the EventBus registration from onCreate.
        ObserverManager.getInstance().removeObserver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Delivered on the main thread; the event time replaces the last-click time used by the
     * quick-click guard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeChangeEvent(TimeEvent event) {
        setLastClickTime(event.getTime());
    }


    public PatientInfoBean getPatientInfoBean() {
        return patientInfoBean;
    }

    /**
     * Runs once from onCreate in this order: add the observers, embed the status bar fragment,
     * read the arguments, find the views, attach the listeners, then apply the page-specific
     * layout.
     */
    private void init() {

        ObserverManager.getInstance().addObserver("notify_main_archives_update", this);
        ObserverManager.getInstance().addObserver("notify_main_heart_rate_update", this);
        ObserverManager.getInstance().addObserver("notify_preview_archives_update", this);
        ObserverManager.getInstance().addObserver("notify_appointment_archives_update", this);

        //添加状态栏
        AppSystemStatusbarFragment appSystemStatusbarFragment = new AppSystemStatusbarFragment();
        replaceFragment(R.id.systemBarLayout, appSystemStatusbarFragment);

        Bundle bundle = getArguments();
        // Stored as an ordinal, so index 2 maps to values()[2]. A missing key yields 0 and
        // therefore the first enum constant.
        topbarFromPageEnum = TopbarFromPageEnum.values()[bundle.getInt("topbarFromPageEnum")];
        patientInfoBean = bundle.getParcelable("patientInfoBean");
        patientCaseId = bundle.getInt("patientCaseId");
        uploadId = bundle.getString("uploadId");
        String pageTitle = bundle.getString("pageTitle");

        //赋值
        rateTextView = mView.findViewById(R.id.rateTextView);
        heartRateImageView = mView.findViewById(R.id.heartRateImageView);
        LinearLayout rateLayout = mView.findViewById(R.id.rateLayout);
        leadSignalStateImageView = mView.findViewById(R.id.leadSignalStateImageView);
        tipTextView = mView.findViewById(R.id.tipTextView);
        View backLayout = mView.findViewById(R.id.backLayout);
        ImageView backImageView = mView.findViewById(R.id.backImageView);
        TextView titleTextView = mView.findViewById(R.id.titleTextView);
        ImageView scanImageView = mView.findViewById(R.id.scanImageView);
        LinearLayout archivesLayout = mView.findViewById(R.id.archivesLayout); //档案信息
        // Same id as rateLayout, so both variables point to one view.
        LinearLayout rateLayoutLL = mView.findViewById(R.id.rateLayout); //心率信息
        LinearLayout leadStateLayoutLL = mView.findViewById(R.id.leadStateLayout); //导联状态信息
        LinearLayout tipLayout = mView.findViewById(R.id.tipLayout); //提示信息


        //设置点击事件
        if (otherBackClickListener != null) {
            backLayout.setOnClickListener(otherBackClickListener);
        } else {
            backLayout.setOnClickListener(backLayoutOnClickListener);
        }
        scanImageView.setOnClickListener(scanImageViewOnClickListener);
        archivesLayout.setOnClickListener(archivesLayoutOnClickListener);
        leadStateLayoutLL.setOnClickListener(leadOffSeeImageViewOnClickListener);

        // Only the main page listens for lead-state updates; notify also checks the page kind
        // before applying them.
        if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_MAIN_ECG) { //主页面（需要扫码、档案信息和心率）
            ObserverManager.getInstance().addObserver("notify_main_lead_signal_state_update", this);


            scanImageView.setVisibility(View.VISIBLE);
            backImageView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            updateArchivesInfo();

        } else if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_PREVIEW_ECG || topbarFromPageEnum == TopbarFromPageEnum.PAGE_PREVIEW_ECG_FREEZE) { //预览页面（不需要扫码和心率，需要档案信息）
            scanImageView.setVisibility(View.GONE);
            backImageView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            leadStateLayoutLL.setVisibility(View.INVISIBLE);
            rateLayout.setVisibility(View.INVISIBLE);
            updateArchivesInfo();
            tipTextView.setText(EcgDataManager.getInstance().getPreviewFragmentCheckTimeStr());
            tipTextView.setTextColor(getResources().getColor(R.color.color_white));
        } else { //其他页面（不需要扫码、心率和档案信息）
            scanImageView.setVisibility(View.GONE);
            backImageView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(pageTitle);

            archivesLayout.setVisibility(View.INVISIBLE);
            rateLayoutLL.setVisibility(View.INVISIBLE);
            leadStateLayoutLL.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setOtherBackClickListener(View.OnClickListener otherBackClickListener) {
        this.otherBackClickListener = otherBackClickListener;
    }

    /**
     * 跳转到个人信息页面
     */
    public void toPatientInfo() {
        // Same checks and jump as the archive click, but without the quick-click guard, so callers
        // can trigger it directly.
        if (MainEcgManager.getInstance().checkIfSampleTaskIng(getContext())) {
            return; //采样任务中不允许操作
        }

        if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_MAIN_ECG) { //主页面进行判断
            if (MainEcgManager.getInstance().checkEmergencyUseMode((BaseSimpleActivity) getActivity())) {
                return; //急救模式不允许操作
            }
        }

        //查看档案页面
        PatientManager.getInstance().jumpPatient(getActivity(), PatientCaseManageTabEnum.TYPE_PATIENT_INFO, topbarFromPageEnum, patientInfoBean, patientCaseId, uploadId, patientCaseBean);
    }


    /**
     * 更新档案信息
     */
    public void updateArchivesInfo() {
        TextView infoTextView1 = mView.findViewById(R.id.infoTextView1);
        TextView infoTextView2 = mView.findViewById(R.id.infoTextView2);

        //编号性别年龄
        StringBuilder info = new StringBuilder();

        String patientNumber;
        // The configured unique-code type chooses which identifier counts as the patient number. A
        // null identifier becomes "", and an unlisted type falls back to the plain patient number.
        PatientSettingConfigEnum.UniqueCodeType uniqueCodeType = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();//唯一标识类型

        if (uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_ID) {
            patientNumber = patientInfoBean.getPatientNumber() == null ? "" : patientInfoBean.getPatientNumber();
        } else if (uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
            patientNumber = patientInfoBean.getInPatientNo() == null ? "" : patientInfoBean.getInPatientNo();
        } else if (uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
            patientNumber = patientInfoBean.getOutPatientNo() == null ? "" : patientInfoBean.getOutPatientNo();
        } else if (uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
            patientNumber = patientInfoBean.getMedicalRecordNo() == null ? "" : patientInfoBean.getMedicalRecordNo();
        } else if (uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
            patientNumber = patientInfoBean.getPhysicalNumber() == null ? "" : patientInfoBean.getPhysicalNumber();
        } else if (uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
            patientNumber = patientInfoBean.getRegisterNo() == null ? "" : patientInfoBean.getRegisterNo();
        } else if (uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
            patientNumber = patientInfoBean.getCheckNo() == null ? "" : patientInfoBean.getCheckNo();
        } else {
            patientNumber = patientInfoBean.getPatientNumber() == null ? "" : patientInfoBean.getPatientNumber();
        }

        //超过22个字符时截取
        if (patientNumber.length() > 22) {
            info.append(patientNumber.substring(0, 20)).append("...");
        } else {
            info.append(patientNumber);
        }

        info.append("\t ").append(PatientInfoManager.getInstance().getSex(patientInfoBean));
        info.append("\t ").append(PatientInfoManager.getInstance().getarchivesAge(patientInfoBean));

        //姓名
        String archivesName = patientInfoBean.getArchivesName();
        // Outside Chinese mode, the display name is composed from the first, middle and last names
        // and ignores the stored archive name.
        if (!LanguageSettingUtil.isChineseMode(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode().getValue().toString())) {
            //非中文模式
            archivesName = PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName());//英文名组合
        }

        // Text and color are reset first, so a later branch never inherits the hint color or an
        // old value.
        infoTextView1.setText(null);
        infoTextView2.setText(archivesName);
        infoTextView1.setTextColor(color_text_normal);
        if (TextUtils.isEmpty(archivesName) || TextUtils.isEmpty(archivesName.trim())) {
            infoTextView2.setVisibility(View.GONE);
            // The tab separators are whitespace, so when number, sex and age are all empty the
            // info "\t \t " trims to "" and the hint is shown instead.
            if (TextUtils.isEmpty(info.toString().trim())) {
                infoTextView1.setTextColor(color_text_hit);
                infoTextView1.setText(getString(R.string.hit_edit_patientInfo));
            } else {
                infoTextView1.setText(info.toString());
            }

        } else {
            infoTextView2.setVisibility(View.VISIBLE);
            infoTextView1.setText(info.toString());
        }
    }

    /**
     * 更新心率
     */
    public void updateRate(int rate) {
        //心率图标
        if (DetectManager.getInstance().isPacemakerRealTime()) {
            heartRateImageView.setImageResource(R.drawable.main_icon_rate_pacemaker);
        } else {
            heartRateImageView.setImageResource(R.drawable.main_icon_rate);
        }

        ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
        int tachycardiaValue = configBean.getEcgSettingBean().getTachycardiaValue(); //心率过速
        int bradycardiaValue = configBean.getEcgSettingBean().getBradycardiaValue(); //心率过缓;

        // Negative values show dashes. Exactly -1 turns red and raises the HEART_RATE_MAX tip; any
        // other negative value is white and clears that tip.
        if (rate < 0) { //无心率
            rateTextView.setText("－－");
            if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_MAIN_ECG) { //主页面
                clearHeartRateAnim();
            }

            if (-1 == rate) {
                rateTextView.setTextColor(getResources().getColor(R.color.color_red));
                ExceptionTipManager.getInstance().addTip(MainTipEnum.HEART_RATE_MAX);
            } else {
                rateTextView.setTextColor(getResources().getColor(R.color.color_white));
                ExceptionTipManager.getInstance().removeTip(MainTipEnum.HEART_RATE_MAX);
            }
            return;
        }

        rateTextView.setText(String.format("%d", rate));

        // The range is inclusive. With a bradycardia value of 50 and a tachycardia value of 100,
        // 45 and 101 show red while 50 and 100 stay white. With the same settings, 0 shows red.
        if (rate < bradycardiaValue || rate > tachycardiaValue) { //超出范围爆红
            rateTextView.setTextColor(getResources().getColor(R.color.color_red));
        } else {
            rateTextView.setTextColor(getResources().getColor(R.color.color_white));
        }

        if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_MAIN_ECG) { //主页面
            startHeartRateAnim(rate);
        }

        //移除异常提示
        ExceptionTipManager.getInstance().removeTip(MainTipEnum.HEART_RATE_MAX);
    }

    /**
     * 更新导联状态
     */
    public void updateLeadSignalState(LeadSignalEnum leadSignalEnum) {
        // Each lead state carries its own icon resource.
        int resId = leadSignalEnum.getIconResId();
        leadSignalStateImageView.setImageResource(resId);
    }

    private static final int MSG_TIP_INFO = 11;
    /**
     * One second between tip refreshes.
     */
    private static final int TIP_INFO_DELAY_TIME = 1 * 1000;

    /**
     * 定时更新提示信息
     */
    public void timerTipChange(int delayTime) {
        // Posts a single delayed message. updateTipInfo then posts the next one, which forms a
        // loop until cancelTimerTipChange or onPause removes it.
        handlerCommon.sendEmptyMessageDelayed(MSG_TIP_INFO, delayTime);
    }

    public void cancelTimerTipChange() {
        handlerCommon.removeMessages(MSG_TIP_INFO);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and can touch the views.
     */
    Handler handlerCommon = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_TIP_INFO) {
                updateTipInfo();
            }
        }
    };

    /**
     * 更新提示信息
     */
    private void updateTipInfo() {
        // Whatever the tip manager returns, including an empty string, replaces the tip text
        // before the next refresh is queued.
        String tipInfo = ExceptionTipManager.getInstance().getTip();
        if (TextUtils.isEmpty(tipInfo)) {

        }
        tipTextView.setText(tipInfo);

        timerTipChange(TIP_INFO_DELAY_TIME);
    }

    /**
     * 清除提示信息
     */
    public void clearTipInfo() {
        tipTextView.setText("");
    }

    /**
     * 心跳动画
     *
     * @param rate 心率值
     */
    private void startHeartRateAnim(int rate) {
        // Returning on 0 keeps the division below from dividing by zero.
        if (rate == 0) {
            return;
        }

        try {
            // One beat period in milliseconds. For example, 75 bpm gives 60000 / 75 = 800 ms per
            // pulse.
            long duration = 60000 / rate;

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.app_ecg_heart_rate);
            animation.setDuration(duration);
            heartRateImageView.startAnimation(animation);
        } catch (Exception e) {
            // A failure to load or start the animation is only logged, and the rate text stays as
            // already set.
            KLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 清除动画
     */
    private void clearHeartRateAnim() {
        heartRateImageView.clearAnimation();
    }

    public void setPatientInfoBean(PatientInfoBean patientInfoBean) {
        // Keeps any held case bean pointing at the same patient, then redraws the summary.
        this.patientInfoBean = patientInfoBean;
        if (this.patientCaseBean != null) {
            patientCaseBean.setArchivesBean(patientInfoBean);
        }
        updateArchivesInfo();
    }

    public void setPatientCaseBean(PatientCaseBean patientCaseBean) {
        this.patientCaseBean = patientCaseBean;
    }

    @Override
    public void notify(String msg, Object arg1, Object arg2) {
        // Read before the isAdded check, so the settings lookup runs even for a detached fragment.
        SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();

        // Skips notifications while detached, because the handlers below use resources and views.
        if (!isAdded()) {
            return;
        }

        // Only the main page applies this. A pending replacement case is cleared when the incoming
        // patient has no number or a different one. For example, current "A1" and incoming "A2"
        // clears it, while "A1" and "A1" keeps it.
        if (msg.equals("notify_main_archives_update")) { //档案信息更新
            if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_MAIN_ECG) { //主页面更新
                PatientInfoBean incomingPatientInfoBean = (PatientInfoBean) arg2;
                if (TextUtils.isEmpty(incomingPatientInfoBean.getPatientNumber())) { //无编号
                    PatientCaseManager.toReplaceCaseBen = null; //清空所有待替换病例信息
                } else { //有编号
                    if (!incomingPatientInfoBean.getPatientNumber().equals(patientInfoBean.getPatientNumber())) {
                        PatientCaseManager.toReplaceCaseBen = null; //清空所有待替换病例信息
                    }
                }
                patientInfoBean = incomingPatientInfoBean;
                updateArchivesInfo();

                // Shares the new patient with MainEcgManager after redrawing.
                MainEcgManager.getInstance().setPatientInfoBeanTemp(patientInfoBean);
            }
        } else if (msg.equals("notify_preview_archives_update")
                || msg.equals("notify_appointment_archives_update")) {
            PatientInfoBean incomingPatientInfoBean = (PatientInfoBean) arg2;
            String id = incomingPatientInfoBean.getPatientId();
            String patientId = patientInfoBean.getPatientId();
            // Matching is by patient id. Only when both ids are empty does it fall back to the
            // patient number, where TextUtils.equals treats two nulls as equal. A current id of ""
            // and an incoming id of "7" takes the id branch and is ignored.
            if (TextUtils.isEmpty(patientId) && TextUtils.isEmpty(id)) {
                String currentPatientNumber = patientInfoBean.getPatientNumber();
                String incomingPatientNumber = incomingPatientInfoBean.getPatientNumber();
                if (TextUtils.equals(incomingPatientNumber, currentPatientNumber)) {
                    patientInfoBean = incomingPatientInfoBean;
                    if (!LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {//非中文模式
                        patientInfoBean.setArchivesName(PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName()));//英文名组合
                    }
                    updateArchivesInfo();
                }
            } else {
                if (TextUtils.equals(patientId, id)) {
                    patientInfoBean = incomingPatientInfoBean;
                    if (!LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {//非中文模式
                        patientInfoBean.setArchivesName(PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName()));//英文名组合
                    }
                    updateArchivesInfo();
                }
            }

        } else if (msg.equals("notify_main_heart_rate_update")) { //心率更新
            // arg2 must be an Integer; its value, negative codes included, goes straight to
            // updateRate.
            updateRate((Integer) arg2);

        } else if (msg.equals("notify_main_lead_signal_state_update")) { //导连状态更新
            if (topbarFromPageEnum == TopbarFromPageEnum.PAGE_MAIN_ECG) {
                // arg2 carries the LeadSignalEnum ordinal.
                updateLeadSignalState(LeadSignalEnum.values()[(Integer) arg2]);
            }
        }
    }

    ListViewAlertDialog mListViewAlertDialog;
    /**
     * Created lazily on the first multi-result HIS reply and reused afterwards; each reply
     * refreshes its list.
     */
    PatientSearchAdapter mPatientSearchAdapter;

    //dialog
    AlertDialog dialog;

    /**
     * Handles the HIS reply. One non-null match is adopted, pushed to MainEcgManager, saved and
     * shown. Several matches open a pick list, and none shows a toast. Any exception is handled
     * like a failure.
     */
    CallBackCommon callBack = new CallBackCommon() {
        @Override
        public void callBackSuccess(Object object) {
            super.callBackSuccess(object);
            try {
                List<PatientInfoBean> patientInfoBeans = (List<PatientInfoBean>) object;
                if (patientInfoBeans != null && patientInfoBeans.size() == 1) { //有唯一数据
                    if (patientInfoBeans.get(0) != null) {
                        patientInfoBean = patientInfoBeans.get(0);
                        // The HIS flag is false when the configured unique-code type value equals
                        // this fixed code, and true otherwise.
                        if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue().equals("00210009")) {
                            patientInfoBean.setHis(false);

                        } else {
                            patientInfoBean.setHis(true);
                        }
                        MainEcgManager.getInstance().setPatientInfoBeanTemp(patientInfoBean);
                        savePatientInfo();
                        updateArchivesInfo();
                    }
                } else if (patientInfoBeans != null && patientInfoBeans.size() > 0) { //返回list
                    if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue().equals("00210009")) {
                        patientInfoBean.setHis(false);
                    } else {
                        patientInfoBean.setHis(true);
                    }
                    if (mPatientSearchAdapter == null) {
                        mPatientSearchAdapter = new PatientSearchAdapter(getContext());
                        mPatientSearchAdapter.setItemClickListener(PatientSearchOnItemClickListener);
                    }
                    mPatientSearchAdapter.refresh(patientInfoBeans);

                    mListViewAlertDialog = new ListViewAlertDialog(getActivity(), mPatientSearchAdapter);
                    mListViewAlertDialog.show();

                } else {
                    patientInfoBean.setHis(false);
                    ToastUtil.showToast(getContext(), getString(R.string.usercenter_text_patientinfo_seach_null));
                }
                // Reached after each branch, so the progress dialog closes whether one, many or no
                // matches came back.
                dialog.dismiss();
            } catch (Exception e) {
                dialog.dismiss();
                patientInfoBean.setHis(false);
                // The server-failure toast appears only in network diagnostic mode.
                if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                    ToastUtil.showToast(getContext(), getString(R.string.server_failure));
                }
            }
        }

        @Override
        public void callBackFail(Object object) {
            // Same handling as the exception branch: close the progress dialog, clear the HIS flag
            // and toast only in network mode.
            super.callBackFail(object);
            dialog.dismiss();
            patientInfoBean.setHis(false);
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                ToastUtil.showToast(getContext(), getString(R.string.server_failure));
            }
        }
    };


    //搜索结果列表的选择
    BaseAdapter.OnItemClickListener PatientSearchOnItemClickListener = new BaseAdapter.OnItemClickListener<PatientInfoBean>() {
        @Override
        public void onItemClick(PatientInfoBean item, int pos) {
            if (mListViewAlertDialog != null) {
                mListViewAlertDialog.dismiss();
            }
            patientInfoBean = item;
            if (item != null) {
                updateArchivesInfo();
                savePatientInfo();
                MainEcgManager.getInstance().setPatientInfoBeanTemp(patientInfoBean);

            }
        }
    };

    /**
     * 扫码返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("onActivityResult", requestCode, resultCode);
        // Only an OK result for the scan request code with non-null data is handled; anything else
        // is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            if (data != null) {
                // Uses ZXing's IntentIntegrator to read the scanned text from the returned intent.
                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                String content = result.getContents();

                KLog.d("onActivityResult", requestCode, resultCode, content);

                // MainEcgManager handles the scanned content and patient update; this method does
                // not touch patientInfoBean itself.
                MainEcgManager.getInstance().updateMainScanContentAndPatientInfo(getContext(), content);

                KLog.d("onActivityResult", SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode());
                // Outside local mode, HIS is queried with the patient number this fragment
                // currently holds.
                if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() != SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                    getHisMedical();
                }
            }
        }
    }

    /**
     * Sends the unique-code type value and the current patient number, with callBack receiving the
     * reply. It then toggles the progress dialog: a showing dialog is dismissed, an existing
     * hidden one is shown, and the first call creates one.
     */
    public void getHisMedical() {

        // 获取HIS中的患者信息
        RemoteDiagnosisManager.getInstance().getHisMedical(SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue(), patientInfoBean.getPatientNumber(), BaseApplication.getInstance().getApplicationContext(), callBack);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (dialog != null) {
            dialog.show();
        } else {
            dialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.app_lode_ing, null);
        }

    }


    /**
     * 扫码回调
     */
    @Override
    public void onScanSuccess(String content) {
        KLog.d("Robin", "appT扫码：" + content);

        // Empty scan-gun input is ignored.
        if (!TextUtils.isEmpty(content)) {
            // The QR scan type setting picks which parser fills the current patient from the code.
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getQrScanType() == EcgSettingConfigEnum.QrScanType.NEW_QR) {
                patientInfoBean = PatientInfoManager.getInstance().resoloteCodeContentByNewQr(content, patientInfoBean, null);
            } else {
                patientInfoBean = PatientInfoManager.getInstance().resoluteCodeContent(content, patientInfoBean, null);
            }
            patientInfoBean.setUploadId(uploadId);
            // If the parser found no number, the raw code becomes the number. For example, an
            // unparsed scan of "12345" gives patient number "12345".
            if (TextUtils.isEmpty(patientInfoBean.getPatientNumber())) {
                patientInfoBean.setPatientNumber(content);
            }
            // Order: save, redraw, share with MainEcgManager, then query HIS unless in local mode.
            savePatientInfo();
            updateArchivesInfo();
            MainEcgManager.getInstance().setPatientInfoBeanTemp(patientInfoBean);
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() != SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                getHisMedical();
            }
        }
    }

    public void savePatientInfo() {
        // Outside Chinese mode, the stored archive name is rebuilt from the first, middle and last
        // names before saving.
        if (!LanguageSettingUtil.isChineseMode(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode().getValue().toString())) {//非中文模式
            patientInfoBean.setArchivesName(PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName()));//英文名组合
        }
        // Fills in the ID-make type from settings only when the patient has none.
        if (patientInfoBean.getIdMakeType() == null) {
            patientInfoBean.setIdMakeType(SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType());
        }
        // This local dialog shadows the field of the same name, so the HIS progress dialog is
        // unaffected by the save.
        AlertDialog dialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.main_text_save_ing, null);
        // Saves as a new archive, with the case id and upload id held by this fragment.
        PatientInfoManager.getInstance().saveInfo(getContext(), PatientInfoPageFromEnum.TYPE_ARCHIVES_ADD, patientCaseId, patientInfoBean, uploadId, false, new CallBackCommon() {

            @Override
            public void callBackSuccess(Object object) {
                // Success only closes the progress dialog and logs the saved values.
                dialog.dismiss();
                KLog.d("Sam callBackSuccess", patientInfoBean.toString());
                KLog.d("initDefultValue2", patientInfoBean.getArchivesName(), patientInfoBean.getHeight(), patientInfoBean.getWeight(), patientInfoBean.getHwUnit());
            }

            @Override
            public void callBackFail(Object object) {
                dialog.dismiss();
                // The alert text joins the save-failed and server-failure messages on two lines.
                String tip = String.format(Locale.getDefault(), "%s\n%s", getString(R.string.main_text_save_fail), getString(R.string.server_failure));
                DialogSystemUtil.alertTip(AppTopbarFragment.this.getActivity(), R.string.app_tip, tip, 0, null, R.string.app_ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        });
    }


}
