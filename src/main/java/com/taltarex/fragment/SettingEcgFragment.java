/*
 * Binds a settings screen for ECG acquisition to one EcgSettingBean obtained from SettingManager's
 * temporary configuration. initDefaultValue copies the bean's values into text buttons, paired
 * selectable buttons, switch images, two heart-rate fields and a work-mode grid. initData builds
 * the option lists that the popup menus show. Every click, popup choice or text change then writes
 * straight back into that bean. Two kinds of value go to MMKV instead: the display style
 * remembered for each lead type, and the reversal-detection flag. The first load is deferred until
 * the view exists and the fragment is visible to the user. Observer notifications for restoring
 * settings rebind every widget to the bean that is current at that moment.
 */
package com.taltarex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldenex.adapter.MutiChoiceAdapter;
import com.beldenex.entity.ChoiceBean;
import com.common.fragment.BaseSimpleFragment;
import com.lib.common.BaseApplication;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.EcgWorkModeBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadElectrodeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadRhythmType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.util.List;

/**
 * The fragment implements Observer so that ObserverManager can call notify when settings are
 * restored. It is registered from initView and removed again in onDestroy.
 */
public class SettingEcgFragment extends BaseSimpleFragment implements Observer {


    /**
     * Holds whatever getConfigBeanTemp().getEcgSettingBean() returned on the most recent
     * initDefaultValue call. Every listener below mutates this object in place and never replaces
     * it. It is reassigned only on load and on a restore notification, so a listener that fires
     * after a restore writes into the newly fetched bean.
     */
    private EcgSettingBean mEcgSettingBean;

    //--------- 导联类型---------
    private List<PopItemBean> mLeadTypeList;
    /**
     * Shows the current lead type's name. The lead-type listener compares this text with the
     * chosen item's name to decide whether anything changed.
     */
    private TextView btn_select_leadType;   //弹出导联类型
    /**
     * Shows the display style's name. Its option list depends on the lead type and is rebuilt
     * whenever the lead type changes.
     */
    private TextView btn_select_leadFormat; // style
    /**
     * The options depend on the bean's lead type. The list is set in initData and replaced by the
     * lead-type listener, so the format popup matches the lead type chosen last.
     */
    private List<PopItemBean> mLeadFormatList;


    //-------- 导联定义
    /**
     * 电极类型
     */
    private TextView btn_check_leadName_iec;
    /**
     * IEC and AHA behave as a radio pair through their selected state. The click handlers select
     * one button and clear the other.
     */
    private TextView btn_check_leadName_aha;
    /**
     * 导联次序
     */
    private TextView btn_check_leadOrder_standard;
    /**
     * Standard and Cabrera form a second radio pair. Changing between them also changes how the
     * rhythm lead names are shown.
     */
    private TextView btn_check_leadOrder_cabrera;

    /**
     * 导联节律
     */
    private TextView btn_check_rhythmType_one;
    /**
     * One and three rhythm leads form a radio pair that is stored as the bean's LeadRhythmType.
     */
    private TextView btn_check_rhythmType_three;

    /**
     * The three rhythm buttons show getVariableValue(leadModeType) of their lead. The rhythm
     * listeners compare against this displayed text to reject a lead that is already used in
     * another slot.
     */
    private TextView btn_select_rhythm1;
    private TextView btn_select_rhythm2;
    private TextView btn_select_rhythm3;
    /**
     * Depends on both the lead type and the lead order mode. It is rebuilt in initData, after a
     * lead-type change and after either lead-order click.
     */
    private List<PopItemBean> mLeadRhythmNameList;

    //-------- 滤波
    private TextView btn_select_filter_baseline;
    private TextView btn_select_filter_Emg;
    private TextView btn_select_filter_lowpass;
    /**
     * Its selected state mirrors the AC filter: selected means FILTER_AC_OPEN and unselected means
     * FILTER_AC_CLOSE.
     */
    private ImageView switch_filter_commun;

    /**
     * Options for the three filter popups. Each item's enum type indexes LeadFilterType.values().
     */
    private List<PopItemBean> mFilterBaseLineList;
    private List<PopItemBean> mFilterEmgList;
    private List<PopItemBean> mFilterLowPassList;

    //-------- 显示
    private TextView btn_select_display_paperSpeed;
    private TextView btn_select_display_gain;
    /**
     * Options for the paper-speed and gain popups. Their items index LeadSpeedType and
     * LeadGainType respectively.
     */
    private List<PopItemBean> mDisplayPaperSpeedList;
    private List<PopItemBean> mDisplayGainList;

    //-------- 报警心率
    private EditText et_heartrate_slow;
    /**
     * Slow and fast heart-rate thresholds. Each field's watcher checks the new value against the
     * bean's other threshold before storing it.
     */
    private EditText et_heartrate_fast;

    //--------- 其他设置
    private MutiChoiceAdapter mSampleModesAdapter;
    /**
     * Each switch's selected state is its on/off value. Reversal detection is read from and
     * written to MMKV instead of the bean.
     */
    private ImageView switch_autoUpload;
    private ImageView switch_uploadTips;
    private ImageView switch_autoSave;
    private ImageView switch_preview;
    private ImageView switch_reversaldet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view is inflated only once and cached in mView, so a later onCreateView returns the same
     * view tree with its bound values and listeners. isCreateView is set before onVisible so that
     * the lazy load can run at once if the visibility hint is already true.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = View.inflate(getContext(), R.layout.setting_ecg_fragment, null);
        }
        isCreateView = true;
        // Covers the order in which setUserVisibleHint(true) arrives before the view exists.
        // onVisible was skipped then, and it loads now.
        onVisible();
        return mView;
    }

    @Override
    public void onDestroyView() {
        // isCreateView is cleared so that onVisible will not load into a view that has been torn
        // down. The observers added in initView stay registered while the cached view is kept,
        // and are removed in onDestroy.
        super.onDestroyView();
        isCreateView = false;
    }

    /**
     * Removes the registrations made in initView, so ObserverManager stops calling notify on this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverManager.getInstance().removeObserver(this);
    }

    /**
     * Finds every widget in the given view, sets up the work-mode grid and the keyboard-closing
     * scroll listener, then binds the values and finally attaches the listeners. It runs from
     * lazyLoad, which may happen more than once (see onVisible). Each run registers the observers
     * again and calls the listener setters again.
     */
    private void initView(View view) {

        // Both keys lead to initDefaultValue and initData in notify, which refresh the view texts,
        // the popup option lists and the adapter contents.
        ObserverManager.getInstance().addObserver("notify_setting_restore_default", this);
        ObserverManager.getInstance().addObserver("notify_restore_the_settings_before_the_demo_mode", this);

        RecyclerView rv_sampleModes = (RecyclerView) view.findViewById(R.id.rv_sample_modes);
        btn_select_leadType = (TextView) view.findViewById(R.id.btn_select_leadType);
        btn_select_leadFormat = (TextView) view.findViewById(R.id.btn_select_leadFormat);

        btn_check_leadName_iec = (TextView) view.findViewById(R.id.btn_check_leadName_iec);
        btn_check_leadName_aha = (TextView) view.findViewById(R.id.btn_check_leadName_aha);
        btn_check_leadOrder_standard = (TextView) view.findViewById(R.id.btn_check_leadOrder_standard);
        btn_check_leadOrder_cabrera = (TextView) view.findViewById(R.id.btn_check_leadOrder_cabrera);
        btn_check_rhythmType_one = (TextView) view.findViewById(R.id.btn_check_rhythmType_one);
        btn_check_rhythmType_three = (TextView) view.findViewById(R.id.btn_check_rhythmType_three);

        btn_select_rhythm1 = (TextView) view.findViewById(R.id.btn_select_rhythm1);
        btn_select_rhythm2 = (TextView) view.findViewById(R.id.btn_select_rhythm2);
        btn_select_rhythm3 = (TextView) view.findViewById(R.id.btn_select_rhythm3);

        btn_select_filter_baseline = (TextView) view.findViewById(R.id.btn_select_filter_baseline);
        btn_select_filter_Emg = (TextView) view.findViewById(R.id.btn_select_filter_emg);
        btn_select_filter_lowpass = (TextView) view.findViewById(R.id.btn_select_filter_lowpass);
        switch_filter_commun = (ImageView) view.findViewById(R.id.btn_commun_switch);

        btn_select_display_paperSpeed = (TextView) view.findViewById(R.id.btn_select_display_paperSpeed);
        btn_select_display_gain = (TextView) view.findViewById(R.id.btn_select_display_gain);
        et_heartrate_slow = (EditText) view.findViewById(R.id.et_heartrate_slow);
        et_heartrate_fast = (EditText) view.findViewById(R.id.et_heartrate_fast);

        switch_autoUpload = (android.widget.ImageView) view.findViewById(R.id.switch_autoUpload);
        switch_uploadTips = (android.widget.ImageView) view.findViewById(R.id.switch_uploadTips);
        switch_autoSave = (android.widget.ImageView) view.findViewById(R.id.switch_autoSave);
        switch_preview = (android.widget.ImageView) view.findViewById(R.id.switch_preview);
        switch_reversaldet = (android.widget.ImageView) view.findViewById(R.id.switch_reversaldet);

        // Closes the soft keyboard when the user touches the scroll area, so the heart-rate fields
        // lose focus while scrolling. Returning false leaves the event to the ScrollView, so
        // scrolling still works.
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActivity() is null while the fragment is detached, and there is then no
                // window to close a keyboard in.
                if (null != getActivity()) {
                    Util.closeSoftInput(getActivity());
                }
                return false;
            }
        });

        // Three columns laid out vertically, so the work-mode choices wrap into rows of three.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mSampleModesAdapter = new MutiChoiceAdapter(getContext());

        rv_sampleModes.setLayoutManager(layoutManager);
        rv_sampleModes.setAdapter(mSampleModesAdapter);

        // Must run before initData. It assigns mEcgSettingBean, whose lead type and mode initData
        // reads to build the format and rhythm lists. Without it the first initData would
        // dereference a null bean.
        initDefaultValue(getActivity());

        // Listeners are attached after the values are bound. The setText calls on the heart-rate
        // fields during the first bind therefore do not reach the text watchers.
        initListener();

    }

    /**
     * Fills the work-mode adapter and every popup option list from SettingManager. The adapter is
     * forbidden from having no item checked. The value passed to setUnClickItem depends on the
     * build constant SUPPORT_THERMAL_PRINT.
     */
    private void initData() {
        SettingManager instance = SettingManager.getInstance();

        mSampleModesAdapter.refresh(instance.getChoiceWorkModeList());
        mSampleModesAdapter.setCanEmpty(false);
        if (Const.SUPPORT_THERMAL_PRINT) {
            mSampleModesAdapter.setUnClickItem(1);
        } else {
            mSampleModesAdapter.setUnClickItem(0);
        }
        mLeadTypeList = instance.getPopLeadTypeList();  // 导联类型
        // The format list is built for the bean's current lead type, so initData must follow any
        // rebinding of mEcgSettingBean.
        mLeadFormatList = instance.getLeadFormatList(mEcgSettingBean.getLeadType());  // style
        // Rhythm lead names depend on both the lead type and the lead order mode.
        mLeadRhythmNameList = instance.getLeadRhythmNameList(mEcgSettingBean.getLeadType(), mEcgSettingBean.getLeadModeType());
        mFilterBaseLineList = instance.getFilterBaseLineList();
        mFilterEmgList = instance.getFilterEmgList();
        mFilterLowPassList = instance.getFilterLowPassList();
        mDisplayPaperSpeedList = instance.getDisplaySpeedList();
        mDisplayGainList = instance.getDisplayGainList();

    }


    /**
     * Re-fetches the bean and pushes each value into its widget. The radio pairs are set only for
     * the enum values they recognise. If the bean holds any other value, both buttons of that pair
     * keep their previous selected state.
     */
    private void initDefaultValue(Context context) {
        mEcgSettingBean = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean();

        btn_select_leadType.setText(mEcgSettingBean.getLeadType().getName());
        // When the work mode's name equals the RR work-mode string, the format button shows
        // MainEcgManager's default style for the lead type instead of the stored style. Only the
        // text differs; the bean's stored style is left as it is.
        if (getString(R.string.setting_text_ecg_setting_work_mode_rr).equals(mEcgSettingBean.getLeadWorkModeType().getName())) {
            btn_select_leadFormat.setText(MainEcgManager.getLeadShowStyleTypeDefaultValue(mEcgSettingBean.getLeadType()).getName());
        } else {
            btn_select_leadFormat.setText(mEcgSettingBean.getLeadShowStyleType().getName());
        }

        if (mEcgSettingBean.getLeadElectrodeType() == LeadElectrodeType.TYPE_AHA) {
            btn_check_leadName_aha.setSelected(true);
            btn_check_leadName_iec.setSelected(false);
        } else if (mEcgSettingBean.getLeadElectrodeType() == LeadElectrodeType.TYPE_IEC) {
            btn_check_leadName_iec.setSelected(true);
            btn_check_leadName_aha.setSelected(false);
        }

        if (mEcgSettingBean.getLeadRhythmType() == LeadRhythmType.RHYTHM_ONE) {
            btn_check_rhythmType_one.setSelected(true);
            btn_check_rhythmType_three.setSelected(false);
        } else if (mEcgSettingBean.getLeadRhythmType() == LeadRhythmType.RHYTHM_THREE) {
            btn_check_rhythmType_one.setSelected(false);
            btn_check_rhythmType_three.setSelected(true);
        }

        if (mEcgSettingBean.getLeadModeType() == LeadModeType.LEADMODE_STANDARD) {
            btn_check_leadOrder_standard.setSelected(true);
            btn_check_leadOrder_cabrera.setSelected(false);
        } else if (mEcgSettingBean.getLeadModeType() == LeadModeType.LEADMODE_CABREREA) {
            btn_check_leadOrder_standard.setSelected(false);
            btn_check_leadOrder_cabrera.setSelected(true);
        }

        // The text depends on the lead order mode. The same lead can therefore read differently
        // under Standard and Cabrera, which is why the lead-order handlers rewrite these three
        // texts.
        btn_select_rhythm1.setText(mEcgSettingBean.getRhythmLead1().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
        btn_select_rhythm2.setText(mEcgSettingBean.getRhythmLead2().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
        btn_select_rhythm3.setText(mEcgSettingBean.getRhythmLead3().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());

        btn_select_filter_baseline.setText(mEcgSettingBean.getFilterBaseline().getName());
        btn_select_filter_Emg.setText(mEcgSettingBean.getFilterEmg().getName());
        btn_select_filter_lowpass.setText(mEcgSettingBean.getFilterLowpass().getName());
        // The switch is selected only for FILTER_AC_OPEN. Any other filter value shows it as off.
        switch_filter_commun.setSelected(mEcgSettingBean.getFilterAc() == LeadFilterType.FILTER_AC_OPEN);

        btn_select_display_paperSpeed.setText(mEcgSettingBean.getLeadSpeedType().getName());
        btn_select_display_gain.setText(mEcgSettingBean.getLeadGainType().getName());

        switch_autoSave.setSelected(mEcgSettingBean.isAutoSave());
        switch_autoUpload.setSelected(mEcgSettingBean.isAutoUpload());
        switch_uploadTips.setSelected(mEcgSettingBean.isUpLoadTips());
        switch_preview.setSelected(mEcgSettingBean.isPreview());

        // Read from MMKV with a default of false rather than from the bean. A restore notification
        // therefore re-reads the stored flag instead of resetting it.
        switch_reversaldet.setSelected(MMKV.defaultMMKV().getBoolean("setting_ecg_reversaldet", false));

        // On later calls, such as from notify, the watchers are already attached and these setText
        // calls run them. The fast field is set first, and its watcher compares the new value
        // against the bradycardia value of the bean that was just fetched.
        et_heartrate_fast.setText(String.valueOf(mEcgSettingBean.getTachycardiaValue()));
        et_heartrate_slow.setText(String.valueOf(mEcgSettingBean.getBradycardiaValue()));

    }

    /**
     * Attaches one handler per widget and the work-mode change listener. Every handler writes into
     * mEcgSettingBean, except the reversal-detection handler, which writes to MMKV.
     */
    private void initListener() {
        btn_select_leadType.setOnClickListener(onLeadTypeSelectedListener);
        btn_select_leadFormat.setOnClickListener(onLeadFormatSelectedListener);

        btn_check_leadName_aha.setOnClickListener(onLeadNameAHAClickListener);
        btn_check_leadName_iec.setOnClickListener(onLeadNameIECClickListener);
        btn_check_leadOrder_cabrera.setOnClickListener(onLeadOrderCabreraClickListener);
        btn_check_leadOrder_standard.setOnClickListener(onLeadOrderStandardClickListener);

        btn_select_display_gain.setOnClickListener(onDisPlayGainSelectedListener);
        btn_select_display_paperSpeed.setOnClickListener(onDisPlayPaperSpeedSelectedListener);
        btn_select_filter_lowpass.setOnClickListener(onFilterLowPassSelectedListener);
        btn_select_filter_Emg.setOnClickListener(onFilterEmgSelectedListener);
        btn_select_filter_baseline.setOnClickListener(onFilterBaselineSelectedListener);
        switch_filter_commun.setOnClickListener(onCommunFilterClickListener);

        btn_check_rhythmType_one.setOnClickListener(onRhythmTypeOneClickListener);
        btn_check_rhythmType_three.setOnClickListener(onRhythmTypeThreeClickListener);
        btn_select_rhythm1.setOnClickListener(onLeadRhythm1SelectedListener);
        btn_select_rhythm2.setOnClickListener(onLeadRhythm2SelectedListener);
        btn_select_rhythm3.setOnClickListener(onLeadRhythm3SelectedListener);

        switch_preview.setOnClickListener(onPrevewClickListener);
        switch_reversaldet.setOnClickListener(onReversalDetClickListener);
        switch_autoUpload.setOnClickListener(onAutoUploadClickListener);
        switch_uploadTips.setOnClickListener(onUploadTipsClickListener);

        et_heartrate_slow.addTextChangedListener(onHeartLowTextWatcher);
        et_heartrate_fast.addTextChangedListener(onHeartFastTextWatcher);

        mSampleModesAdapter.setOnSelectedChangeListener(onSampleModesChangedListener);

    }


    /**
     * Opens the lead-type popup. Choosing a different type does several things in order: it stores
     * the type, rebuilds the format and rhythm lists, restores or defaults the display style,
     * corrects the rhythm leads, and then adjusts the work mode.
     */
    private OnClickListener onLeadTypeSelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mLeadTypeList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopUtil.getInstance().dismissPopWindow();
                                PopItemBean item = mLeadTypeList.get(position);
                                int enumType = item.getEnumType();
                                // The item's enum type is used as an index into LeadType.values(),
                                // so SettingManager's list must carry ordinals. An index outside
                                // the array throws ArrayIndexOutOfBoundsException.
                                LeadType type = LeadType.values()[enumType];
                                // Matching is by displayed name, so choosing the type already
                                // shown does nothing at all.
                                if (!type.getName().equals(btn_select_leadType.getText().toString())) {
                                    btn_select_leadType.setText(type.getName());
                                    mEcgSettingBean.setLeadType(type);

                                    // Both lists are rebuilt at once, so the next format or rhythm
                                    // popup offers only the options valid for the new type.
                                    mLeadFormatList = SettingManager.getInstance().getLeadFormatList(type);
                                    mLeadRhythmNameList = SettingManager.getInstance().getLeadRhythmNameList(mEcgSettingBean.getLeadType(), mEcgSettingBean.getLeadModeType());

                                    //--- 更新style
                                    boolean isUseDefault = false;
                                    // Each lead type has its own MMKV key, written by the format
                                    // listener, that holds the style ordinal as a string. For
                                    // example, if LEAD_12 is picked and its key holds "3", the
                                    // style becomes LeadShowStyleType.values()[3]. An empty or
                                    // missing key falls back to the default style. Text that is
                                    // not numeric throws NumberFormatException from
                                    // Integer.valueOf.
                                    switch (type) {
                                        case LEAD_6: {
                                            String saveStyleName = MMKV.defaultMMKV().getString("LEAD_6_SHOW_STYLE", "");
                                            if (TextUtils.isEmpty(saveStyleName)) {
                                                isUseDefault = true;
                                            } else {
                                                LeadShowStyleType styleType = LeadShowStyleType.values()[Integer.valueOf(saveStyleName)];
                                                btn_select_leadFormat.setText(styleType.getName());
                                                mEcgSettingBean.setLeadShowStyleType(styleType);
                                            }
                                            break;
                                        }
                                        case LEAD_9: {
                                            String saveStyleName = MMKV.defaultMMKV().getString("LEAD_9_SHOW_STYLE", "");
                                            if (TextUtils.isEmpty(saveStyleName)) {
                                                isUseDefault = true;
                                            } else {
                                                LeadShowStyleType styleType = LeadShowStyleType.values()[Integer.valueOf(saveStyleName)];
                                                btn_select_leadFormat.setText(styleType.getName());
                                                mEcgSettingBean.setLeadShowStyleType(styleType);
                                            }
                                            break;
                                        }
                                        case LEAD_12: {
                                            String saveStyleName = MMKV.defaultMMKV().getString("LEAD_12_SHOW_STYLE", "");
                                            if (TextUtils.isEmpty(saveStyleName)) {
                                                isUseDefault = true;
                                            } else {
                                                LeadShowStyleType styleType = LeadShowStyleType.values()[Integer.valueOf(saveStyleName)];
                                                btn_select_leadFormat.setText(styleType.getName());
                                                mEcgSettingBean.setLeadShowStyleType(styleType);
                                            }
                                            break;
                                        }
                                        case LEAD_15_STANDARD_RIGHT: {
                                            // This key string must stay identical to the one
                                            // written for LEAD_15_STANDARD_RIGHT in
                                            // onLeadFormatSelectedListener, or the saved style is
                                            // never found.
                                            String saveStyleName = MMKV.defaultMMKV().getString("LEAD_15_STANDARD_RIGHT", "");
                                            if (TextUtils.isEmpty(saveStyleName)) {
                                                isUseDefault = true;
                                            } else {
                                                LeadShowStyleType styleType = LeadShowStyleType.values()[Integer.valueOf(saveStyleName)];
                                                btn_select_leadFormat.setText(styleType.getName());
                                                mEcgSettingBean.setLeadShowStyleType(styleType);
                                            }
                                            break;
                                        }
                                        case LEAD_15_STANDARD_AFTER: {
                                            String saveStyleName = MMKV.defaultMMKV().getString("LEAD_15_STANDARD_AFTER_SHOW_STYLE", "");
                                            if (TextUtils.isEmpty(saveStyleName)) {
                                                isUseDefault = true;
                                            } else {
                                                LeadShowStyleType styleType = LeadShowStyleType.values()[Integer.valueOf(saveStyleName)];
                                                btn_select_leadFormat.setText(styleType.getName());
                                                mEcgSettingBean.setLeadShowStyleType(styleType);
                                            }
                                            break;
                                        }
                                        case LEAD_15_CHILD: {
                                            String saveStyleName = MMKV.defaultMMKV().getString("LEAD_15_CHILD_SHOW_STYLE", "");
                                            if (TextUtils.isEmpty(saveStyleName)) {
                                                isUseDefault = true;
                                            } else {
                                                LeadShowStyleType styleType = LeadShowStyleType.values()[Integer.valueOf(saveStyleName)];
                                                btn_select_leadFormat.setText(styleType.getName());
                                                mEcgSettingBean.setLeadShowStyleType(styleType);
                                            }
                                            break;
                                        }
                                        case LEAD_18: {
                                            String saveStyleName = MMKV.defaultMMKV().getString("LEAD_18_SHOW_STYLE", "");
                                            if (TextUtils.isEmpty(saveStyleName)) {
                                                isUseDefault = true;
                                            } else {
                                                LeadShowStyleType styleType = LeadShowStyleType.values()[Integer.valueOf(saveStyleName)];
                                                btn_select_leadFormat.setText(styleType.getName());
                                                mEcgSettingBean.setLeadShowStyleType(styleType);
                                            }
                                            break;
                                        }
                                        // Lead types with no remembered-style key always get
                                        // SettingManager's default format.
                                        default:
                                            isUseDefault = true;
                                            break;
                                    }
                                    // Reached when no style was saved for this type or the type
                                    // has no key. The default is written both to the button and to
                                    // the bean.
                                    if (isUseDefault) {
                                        LeadShowStyleType showStyleType = SettingManager.getInstance().getDefaultLeadFormat(type);
                                        btn_select_leadFormat.setText(showStyleType.getName());
                                        mEcgSettingBean.setLeadShowStyleType(showStyleType);
                                    }

                                    // Runs after setLeadType, so the rhythm leads are checked
                                    // against the newly chosen type and their texts are refreshed.
                                    checkRhythm(type);

                                    // This write goes through SettingManager's temp config rather
                                    // than mEcgSettingBean.
                                    if ((mEcgSettingBean.getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) && (type != LeadType.LEAD_12)) {
                                        //工作模式为 LEAD12 扩展但导联类型改为非 LEAD12 时，工作模式改为实时采样
                                        SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
                                    }
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };

    /**
     * Opens the style popup for the current lead type. The chosen ordinal is stored under that
     * type's MMKV key even when it equals the current style, and the button and bean change only
     * if the name differs. The stored key is what the lead-type listener reads back when this type
     * is chosen again.
     */
    private OnClickListener onLeadFormatSelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mLeadFormatList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopUtil.getInstance().dismissPopWindow();
                                PopItemBean item = mLeadFormatList.get(position);
                                int enumType = item.getEnumType();
                                LeadShowStyleType type = LeadShowStyleType.values()[enumType];

                                LeadType leadType = mEcgSettingBean.getLeadType();
                                // The switch has no default case. For lead types outside these
                                // seven, the style is applied to the bean but never remembered in
                                // MMKV.
                                switch (leadType) {
                                    case LEAD_6: {
                                        MMKV.defaultMMKV().encode("LEAD_6_SHOW_STYLE", String.valueOf(enumType));
                                        break;
                                    }
                                    case LEAD_9: {
                                        MMKV.defaultMMKV().encode("LEAD_9_SHOW_STYLE", String.valueOf(enumType));
                                        break;
                                    }
                                    case LEAD_12: {
                                        MMKV.defaultMMKV().encode("LEAD_12_SHOW_STYLE", String.valueOf(enumType));
                                        break;
                                    }
                                    case LEAD_15_STANDARD_RIGHT: {
                                        MMKV.defaultMMKV().encode("LEAD_15_STANDARD_RIGHT", String.valueOf(enumType));
                                        break;
                                    }
                                    case LEAD_15_STANDARD_AFTER: {
                                        MMKV.defaultMMKV().encode("LEAD_15_STANDARD_AFTER_SHOW_STYLE", String.valueOf(enumType));
                                        break;
                                    }
                                    case LEAD_15_CHILD: {
                                        MMKV.defaultMMKV().encode("LEAD_15_CHILD_SHOW_STYLE", String.valueOf(enumType));
                                        break;
                                    }
                                    case LEAD_18: {
                                        MMKV.defaultMMKV().encode("LEAD_18_SHOW_STYLE", String.valueOf(enumType));
                                        break;
                                    }
                                }

                                if (!type.getName().equals(btn_select_leadFormat.getText().toString())) {
                                    btn_select_leadFormat.setText(type.getName());
                                    mEcgSettingBean.setLeadShowStyleType(type);
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };

    /**
     * Selecting IEC clears AHA. Clicking the button that is already selected changes nothing, so
     * the pair can never end up with both buttons cleared by a click.
     */
    private OnClickListener onLeadNameIECClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_leadName_iec.isSelected()) {
                btn_check_leadName_iec.setSelected(true);
                btn_check_leadName_aha.setSelected(false);
                mEcgSettingBean.setLeadElectrodeType(LeadElectrodeType.TYPE_IEC);
            }
        }
    };
    /**
     * The mirror of the IEC handler: it selects AHA, clears IEC and stores TYPE_AHA.
     */
    private OnClickListener onLeadNameAHAClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_leadName_aha.isSelected()) {
                btn_check_leadName_aha.setSelected(true);
                btn_check_leadName_iec.setSelected(false);
                mEcgSettingBean.setLeadElectrodeType(LeadElectrodeType.TYPE_AHA);
            }
        }
    };

    /**
     * Switching to Standard changes only the mode. The three rhythm leads stay the same enum
     * values, but their texts are recomputed for the new mode and the rhythm name list is rebuilt
     * so that popup names match the buttons.
     */
    private OnClickListener onLeadOrderStandardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_leadOrder_standard.isSelected()) {
                btn_check_leadOrder_standard.setSelected(true);
                btn_check_leadOrder_cabrera.setSelected(false);
                mEcgSettingBean.setLeadModeType(LeadModeType.LEADMODE_STANDARD);
                btn_select_rhythm1.setText(mEcgSettingBean.getRhythmLead1().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
                btn_select_rhythm2.setText(mEcgSettingBean.getRhythmLead2().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
                btn_select_rhythm3.setText(mEcgSettingBean.getRhythmLead3().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
                mLeadRhythmNameList = SettingManager.getInstance().getLeadRhythmNameList(mEcgSettingBean.getLeadType(), mEcgSettingBean.getLeadModeType());
            }
        }
    };
    /**
     * The same steps as the Standard handler, applied for LEADMODE_CABREREA.
     */
    private OnClickListener onLeadOrderCabreraClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_leadOrder_cabrera.isSelected()) {
                btn_check_leadOrder_cabrera.setSelected(true);
                btn_check_leadOrder_standard.setSelected(false);
                mEcgSettingBean.setLeadModeType(LeadModeType.LEADMODE_CABREREA);
                btn_select_rhythm1.setText(mEcgSettingBean.getRhythmLead1().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
                btn_select_rhythm2.setText(mEcgSettingBean.getRhythmLead2().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
                btn_select_rhythm3.setText(mEcgSettingBean.getRhythmLead3().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
                mLeadRhythmNameList = SettingManager.getInstance().getLeadRhythmNameList(mEcgSettingBean.getLeadType(), mEcgSettingBean.getLeadModeType());

            }
        }
    };

    /**
     * A radio pair over the rhythm count. The click stores RHYTHM_ONE and leaves the three rhythm
     * lead selections untouched.
     */
    private OnClickListener onRhythmTypeOneClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_rhythmType_one.isSelected()) {
                btn_check_rhythmType_one.setSelected(true);
                btn_check_rhythmType_three.setSelected(false);
                mEcgSettingBean.setLeadRhythmType(LeadRhythmType.RHYTHM_ONE);
            }
        }
    };
    /**
     * Stores RHYTHM_THREE and flips the pair's selected states.
     */
    private OnClickListener onRhythmTypeThreeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_rhythmType_three.isSelected()) {
                btn_check_rhythmType_three.setSelected(true);
                btn_check_rhythmType_one.setSelected(false);
                mEcgSettingBean.setLeadRhythmType(LeadRhythmType.RHYTHM_THREE);
            }
        }
    };

    /**
     * The rhythm slot 1 popup. The candidate's mode-dependent text is compared with slots 2 and 3.
     * On a match a toast is shown and the popup stays open for another choice, because dismissal
     * happens only in the else branch. For example, if slot 2 reads V1, picking V1 here is
     * refused.
     */
    private OnClickListener onLeadRhythm1SelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mLeadRhythmNameList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopItemBean item = mLeadRhythmNameList.get(position);
                                int enumType = item.getEnumType();
                                LeadNameType type = LeadNameType.values()[enumType];
                                String buttontext = type.getVariableValue(mEcgSettingBean.getLeadModeType()).toString();
                                if ((buttontext.equals(btn_select_rhythm2.getText().toString())) || (buttontext.equals(btn_select_rhythm3.getText().toString()))) {
                                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_ecg_setting_rh_repeat);
                                } else {
                                    if (!buttontext.equals(btn_select_rhythm1.getText().toString())) {
                                        btn_select_rhythm1.setText(buttontext);
                                        mEcgSettingBean.setRhythmLead1(type);
                                    }
                                    PopUtil.getInstance().dismissPopWindow();
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };
    /**
     * The rhythm slot 2 popup, checked against slots 1 and 3. A duplicate keeps the popup open.
     */
    private OnClickListener onLeadRhythm2SelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mLeadRhythmNameList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopItemBean item = mLeadRhythmNameList.get(position);
                                int enumType = item.getEnumType();
                                LeadNameType type = LeadNameType.values()[enumType];
                                String buttontext = type.getVariableValue(mEcgSettingBean.getLeadModeType()).toString();
                                if ((buttontext.equals(btn_select_rhythm1.getText().toString())) || (buttontext.equals(btn_select_rhythm3.getText().toString()))) {
                                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_ecg_setting_rh_repeat);
                                } else {
                                    if (!buttontext.equals(btn_select_rhythm2.getText().toString())) {
                                        btn_select_rhythm2.setText(buttontext);
                                        mEcgSettingBean.setRhythmLead2(type);
                                    }
                                    PopUtil.getInstance().dismissPopWindow();
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };
    /**
     * The rhythm slot 3 popup, checked against slots 1 and 2. The slot is updated only for a name
     * that is both unique and different from its own.
     */
    private OnClickListener onLeadRhythm3SelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mLeadRhythmNameList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopItemBean item = mLeadRhythmNameList.get(position);
                                int enumType = item.getEnumType();
                                LeadNameType type = LeadNameType.values()[enumType];
                                String buttontext = type.getVariableValue(mEcgSettingBean.getLeadModeType()).toString();
                                if ((buttontext.equals(btn_select_rhythm2.getText().toString())) || (buttontext.equals(btn_select_rhythm1.getText().toString()))) {
                                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_ecg_setting_rh_repeat);
                                } else {
                                    if (!buttontext.equals(btn_select_rhythm3.getText().toString())) {
                                        btn_select_rhythm3.setText(buttontext);
                                        mEcgSettingBean.setRhythmLead3(type);
                                    }
                                    PopUtil.getInstance().dismissPopWindow();
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };

    /**
     * The baseline filter popup. The item's enum type indexes LeadFilterType.values(), and the
     * bean changes only when the displayed name differs.
     */
    private OnClickListener onFilterBaselineSelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mFilterBaseLineList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopUtil.getInstance().dismissPopWindow();
                                PopItemBean item = mFilterBaseLineList.get(position);
                                int enumType = item.getEnumType();
                                LeadFilterType type = LeadFilterType.values()[enumType];
                                if (!type.getName().equals(btn_select_filter_baseline.getText().toString())) {
                                    btn_select_filter_baseline.setText(type.getName());
                                    mEcgSettingBean.setFilterBaseline(type);
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };
    /**
     * The EMG filter popup. It uses the same LeadFilterType indexing and the same name comparison
     * as the baseline filter.
     */
    private OnClickListener onFilterEmgSelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mFilterEmgList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopUtil.getInstance().dismissPopWindow();
                                PopItemBean item = mFilterEmgList.get(position);
                                int enumType = item.getEnumType();
                                LeadFilterType type = LeadFilterType.values()[enumType];
                                if (!type.getName().equals(btn_select_filter_Emg.getText().toString())) {
                                    btn_select_filter_Emg.setText(type.getName());
                                    mEcgSettingBean.setFilterEmg(type);
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };

    /**
     * The low-pass filter popup. It also maps into LeadFilterType by ordinal.
     */
    private OnClickListener onFilterLowPassSelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mFilterLowPassList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopUtil.getInstance().dismissPopWindow();
                                PopItemBean item = mFilterLowPassList.get(position);
                                int enumType = item.getEnumType();
                                LeadFilterType type = LeadFilterType.values()[enumType];
                                if (!type.getName().equals(btn_select_filter_lowpass.getText().toString())) {
                                    btn_select_filter_lowpass.setText(type.getName());
                                    mEcgSettingBean.setFilterLowpass(type);
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };

    /**
     * Toggles the switch image first and then derives the AC filter from the new state, so the
     * image and the bean stay in step.
     */
    private OnClickListener onCommunFilterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                mEcgSettingBean.setFilterAc(LeadFilterType.FILTER_AC_OPEN);
            } else {
                mEcgSettingBean.setFilterAc(LeadFilterType.FILTER_AC_CLOSE);
            }
        }
    };


    /**
     * The paper-speed popup, mapping the item's enum type into LeadSpeedType by ordinal.
     */
    private OnClickListener onDisPlayPaperSpeedSelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mDisplayPaperSpeedList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopUtil.getInstance().dismissPopWindow();
                                PopItemBean item = mDisplayPaperSpeedList.get(position);
                                int enumType = item.getEnumType();
                                LeadSpeedType type = LeadSpeedType.values()[enumType];
                                if (!type.getName().equals(btn_select_display_paperSpeed.getText().toString())) {
                                    btn_select_display_paperSpeed.setText(type.getName());
                                    mEcgSettingBean.setLeadSpeedType(type);
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };
    /**
     * The gain popup, mapping the item's enum type into LeadGainType by ordinal.
     */
    private OnClickListener onDisPlayGainSelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v,
                        Gravity.BOTTOM, mDisplayGainList, -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PopUtil.getInstance().dismissPopWindow();
                                PopItemBean item = mDisplayGainList.get(position);
                                int enumType = item.getEnumType();
                                LeadGainType type = LeadGainType.values()[enumType];
                                if (!type.getName().equals(btn_select_display_gain.getText().toString())) {
                                    btn_select_display_gain.setText(type.getName());
                                    mEcgSettingBean.setLeadGainType(type);
                                }
                            }
                        }, () -> {
                        });
            }
        }
    };

    /**
     * Validates the tachycardia field on every edit.
     */
    private TextWatcher onHeartFastTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Empty text is ignored, so the bean keeps its last value. When a positive bradycardia
        // value exists and the entry is below it, an error and a toast are shown and tachycardia
        // is set equal to bradycardia. The text itself is left unchanged. Each keystroke is
        // checked: with bradycardia 50, typing "120" fails at "1" and "12" and stores 120 only at
        // "120".
        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable.toString())) {
                int bradycardiaValue = mEcgSettingBean.getBradycardiaValue();
                if ((bradycardiaValue > 0) && (Integer.parseInt(editable.toString()) < bradycardiaValue)) {
                    et_heartrate_fast.setError(getString(R.string.setting_text_ecg_setting_hearterror));
                    mEcgSettingBean.setTachycardiaValue(mEcgSettingBean.getBradycardiaValue());
                    ToastUtil.showToast(getActivity(), getString(R.string.setting_text_ecg_setting_hearterror));
                } else {
                    mEcgSettingBean.setTachycardiaValue(Integer.parseInt(editable.toString()));
                }
            }
        }
    };

    /**
     * Validates the bradycardia field on every edit.
     */
    private TextWatcher onHeartLowTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // When a positive tachycardia value exists and the entry exceeds it, bradycardia is
        // clamped to that value and an error is shown. Example: with tachycardia 120, typing "130"
        // stores 1 and then 13, and at "130" it reports the error and stores 120.
        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable.toString())) {
                int fastValue = mEcgSettingBean.getTachycardiaValue();
                if ((fastValue > 0) && (Integer.parseInt(editable.toString()) > fastValue)) {
                    et_heartrate_slow.setError(getString(R.string.setting_text_ecg_setting_hearterror2));
                    mEcgSettingBean.setBradycardiaValue(mEcgSettingBean.getTachycardiaValue());
                    ToastUtil.showToast(getActivity(), getString(R.string.setting_text_ecg_setting_hearterror2));
                } else {
                    mEcgSettingBean.setBradycardiaValue(Integer.parseInt(editable.toString()));
                }
            }
        }
    };

    /**
     * Toggles the image and stores its new selected state as the upload-tips flag.
     */
    private OnClickListener onUploadTipsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mEcgSettingBean.setUpLoadTips(v.isSelected());
        }
    };
    /**
     * Toggles the image and stores its new selected state as the auto-upload flag.
     */
    private OnClickListener onAutoUploadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mEcgSettingBean.setAutoUpload(v.isSelected());
        }
    };
    /**
     * Toggles the view and stores its new selected state as the auto-save flag.
     */
    private OnClickListener onAutoSaveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mEcgSettingBean.setAutoSave(v.isSelected());
        }
    };
    /**
     * Toggles the image and stores its new selected state as the preview flag.
     */
    private OnClickListener onPrevewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mEcgSettingBean.setPreview(v.isSelected());
        }
    };

    /**
     * Persists at once to MMKV instead of the bean, so this flag takes effect independently of
     * whatever happens to the temporary configuration.
     */
    private OnClickListener onReversalDetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            MMKV.defaultMMKV().encode("setting_ecg_reversaldet", v.isSelected());
        }
    };

    /**
     * Mirrors a changed grid item into the bean. Each work-mode entry whose LeadWorkModeType
     * ordinal equals the item's enum type gets the checked state. Several matches are all updated,
     * and no match leaves the bean unchanged.
     */
    MutiChoiceAdapter.OnSelectedChangedListener onSampleModesChangedListener = new MutiChoiceAdapter.OnSelectedChangedListener() {
        @Override
        public void onSelectedChange(ChoiceBean choiceItem) {
            for (EcgWorkModeBean model : mEcgSettingBean.getWorkModeList()) {
                if (choiceItem.getEnumType() == model.getLeadWorkModeType().ordinal()) {
                    model.setValue(choiceItem.isChecked());
                }
            }
        }
    };

    /**
     * Keeps the rhythm leads within those valid for the lead type, based on their order in the
     * LeadNameType enum. LEAD_6 falls back to I, II and III. The other handled types fall back to
     * II, V1 and V5. Lead types with no case here are left unchanged. The button text is set from
     * the mode-based value.
     */
    private void checkRhythm(LeadType type) {
        // The reset is all or nothing: a single invalid lead replaces all three. Example for
        // LEAD_9: rhythm leads II, V3 and V6 include V6, which is at or after V6, so they become
        // II, V1 and V5.
        LeadNameType rhythm1 = mEcgSettingBean.getRhythmLead1();
        LeadNameType rhythm2 = mEcgSettingBean.getRhythmLead2();
        LeadNameType rhythm3 = mEcgSettingBean.getRhythmLead3();
        switch (type) {
            case LEAD_6:
                if (mEcgSettingBean.getRhythmLead1().ordinal() <= LeadNameType.aVF.ordinal() &&
                        mEcgSettingBean.getRhythmLead2().ordinal() <= LeadNameType.aVF.ordinal() &&
                        mEcgSettingBean.getRhythmLead3().ordinal() <= LeadNameType.aVF.ordinal()){
                    break;
                }
                mEcgSettingBean.setRhythmLead1(LeadNameType.I);
                mEcgSettingBean.setRhythmLead2(LeadNameType.II);
                mEcgSettingBean.setRhythmLead3(LeadNameType.III);
                break;
            case LEAD_9:
                // For LEAD_9, V2, V4 and every lead from V6 onward are rejected.
                if (rhythm1 == LeadNameType.V2 || rhythm1 == LeadNameType.V4 || rhythm1.ordinal() >= LeadNameType.V6.ordinal() ||
                        rhythm2 == LeadNameType.V2 || rhythm2 == LeadNameType.V4 || rhythm2.ordinal() >= LeadNameType.V6.ordinal() ||
                        rhythm3 == LeadNameType.V2 || rhythm3 == LeadNameType.V4 || rhythm3.ordinal() >= LeadNameType.V6.ordinal()) {
                    mEcgSettingBean.setRhythmLead1(LeadNameType.II);
                    mEcgSettingBean.setRhythmLead2(LeadNameType.V1);
                    mEcgSettingBean.setRhythmLead3(LeadNameType.V5);
                }
                break;
            case LEAD_12:
                // For LEAD_12, anything ordered after V6 is rejected.
                if (rhythm1.ordinal() > LeadNameType.V6.ordinal() || rhythm2.ordinal() > LeadNameType.V6.ordinal() || rhythm3.ordinal() > LeadNameType.V6.ordinal()) {
                    mEcgSettingBean.setRhythmLead1(LeadNameType.II);
                    mEcgSettingBean.setRhythmLead2(LeadNameType.V1);
                    mEcgSettingBean.setRhythmLead3(LeadNameType.V5);
                }
                break;
            case LEAD_15_STANDARD_RIGHT:
                if (rhythm1.ordinal() > LeadNameType.V5R.ordinal() || rhythm2.ordinal() > LeadNameType.V5R.ordinal() || rhythm3.ordinal() > LeadNameType.V5R.ordinal()) {
                    mEcgSettingBean.setRhythmLead1(LeadNameType.II);
                    mEcgSettingBean.setRhythmLead2(LeadNameType.V1);
                    mEcgSettingBean.setRhythmLead3(LeadNameType.V5);
                }
                break;
            case LEAD_15_STANDARD_AFTER:
                // For LEAD_15_STANDARD_AFTER, only the three named right-side leads are rejected.
                if (rhythm1 == LeadNameType.V3R || rhythm1 == LeadNameType.V4R || rhythm1 == LeadNameType.V5R ||
                        rhythm2 == LeadNameType.V3R || rhythm2 == LeadNameType.V4R || rhythm2 == LeadNameType.V5R ||
                        rhythm3 == LeadNameType.V3R || rhythm3 == LeadNameType.V4R || rhythm3 == LeadNameType.V5R) {
                    mEcgSettingBean.setRhythmLead1(LeadNameType.II);
                    mEcgSettingBean.setRhythmLead2(LeadNameType.V1);
                    mEcgSettingBean.setRhythmLead3(LeadNameType.V5);
                }
                break;
            case LEAD_15_CHILD:
                // For LEAD_15_CHILD, V5R, V8 and V9 are rejected.
                if (rhythm1 == LeadNameType.V5R || rhythm1 == LeadNameType.V8 || rhythm1 == LeadNameType.V9 ||
                        rhythm2 == LeadNameType.V5R || rhythm2 == LeadNameType.V8 || rhythm2 == LeadNameType.V9 ||
                        rhythm3 == LeadNameType.V5R || rhythm3 == LeadNameType.V8 || rhythm3 == LeadNameType.V9) {
                    mEcgSettingBean.setRhythmLead1(LeadNameType.II);
                    mEcgSettingBean.setRhythmLead2(LeadNameType.V1);
                    mEcgSettingBean.setRhythmLead3(LeadNameType.V5);
                }
                break;
        }
        // The texts are refreshed for every lead type, changed or not, so the buttons always show
        // the bean's leads in the current lead order mode.
        btn_select_rhythm1.setText(mEcgSettingBean.getRhythmLead1().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
        btn_select_rhythm2.setText(mEcgSettingBean.getRhythmLead2().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
        btn_select_rhythm3.setText(mEcgSettingBean.getRhythmLead3().getVariableValue(mEcgSettingBean.getLeadModeType()).toString());
    }

    private boolean isVisible = false;  // 当前fragment是否可见
    /**
     * Never cleared, so the first-load branch of onVisible runs at most once per fragment
     * instance.
     */
    private boolean isLoaded = false;   // 是否已执行过懒加载
    /**
     * Set in onCreateView and cleared in onDestroyView. It gates the first lazy load so that it
     * waits for a view to exist.
     */
    private boolean isCreateView = false;   // 当前view是否已创建

    /**
     * Can be called before onCreateView. onVisible then does not load, and the load happens later
     * from onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * The first branch performs the single initial load once the view exists and the hint is
     * visible. Otherwise the static flag SettingSystemFragment.updateGlasgow forces a full reload,
     * and it is cleared afterwards so that one setting of the flag causes one reload.
     */
    protected void onVisible() {
        if (!isLoaded && isCreateView && getUserVisibleHint()) {
            isLoaded = true;
            lazyLoad();
        } else {
            if (SettingSystemFragment.updateGlasgow) {
                lazyLoad();

                SettingSystemFragment.updateGlasgow = false;
            }
        }
    }

    protected void onInvisible() {
        isVisible = false;
    }

    /**
     * initView must come first: it binds mEcgSettingBean and creates the adapter that initData
     * fills.
     */
    private void lazyLoad() {
        initView(mView);
        initData();
    }

    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void notify(String key, Object parameter, Object info) {
        // Both notifications rebind the widgets to the restored bean and then rebuild the lists.
        if (key.equals("notify_setting_restore_default")) {
            // initDefaultValue re-fetches the bean first, so initData then builds the format and
            // rhythm lists from the restored lead type and mode.
            initDefaultValue(getActivity());
            initData();
        } else if (key.equals("notify_restore_the_settings_before_the_demo_mode")) {
            initDefaultValue(getActivity());
            initData();
        }
    }
}
