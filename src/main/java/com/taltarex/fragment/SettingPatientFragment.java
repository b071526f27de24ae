/*
 * Builds the patient-info settings page: height/weight and blood-pressure unit toggles, the
 * patient ID generation mode, the unique-code type, and two six-column grids of check items for
 * required and optional patient fields. The root layout is inflated and registered with EventBus
 * in onCreateView, but the ViewStub content is inflated and bound only once the fragment both has
 * a view and is user-visible. initView then initData runs once per view through the isLoaded
 * guard. Most choices are written into the PatientInfoSettingBean taken from SettingManager's temp
 * config. The ID mode and the custom-field check states are also stored in MMKV straight away.
 * Restore-default and leave-demo-mode notifications from ObserverManager, and
 * CustomPatientInfoEvent from EventBus, reload the grids.
 */
package com.taltarex.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldenex.adapter.MutiChoiceAdapter;
import com.beldenex.entity.ChoiceBean;
import com.common.fragment.BaseSimpleFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.utils.Utils;
import com.taltarex.backentity.PatientInfoSettingBean;
import com.taltarex.entity.CustomInfoBean;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.BloodPressureUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.HeightWeightUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.IdMakeType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.UniqueCodeType;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.event.CustomPatientInfoEvent;
import com.taltarex.manager.SettingManager;
import com.taltarex.printmodeldialog.CustomInformationUtil;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.view.Gravity.BOTTOM;

/**
 * Implementing Observer lets ObserverManager call notify for the two keys registered in initView.
 */
public class SettingPatientFragment extends BaseSimpleFragment implements  Observer {
    /**
     * Bound from the inflated ViewStub in initView, so all of these stay null until lazyLoad has
     * run for the current view.
     */
    private TextView btn_check_id_auto, btn_check_id_input, btn_check_cm_kg, btn_check_inch_lb, btn_check_mmHg, btn_check_kPa, btn_select_uniqueCode, tv_select_UniqueCode;
    private Button btn_custom;
    private LinearLayout ll_patientIdSetting;

    /**
     * Grid of required fields; its position 0 is locked against clicks in initData.
     */
    MutiChoiceAdapter mMustInputAdapter;
    private MutiChoiceAdapter mNormalInputAdapter;
    private boolean isVisible = false;
    /**
     * isLoaded stops the ViewStub from being inflated twice for one view. isCreateView is true
     * only between onCreateView and onDestroyView, so loading cannot start before a view exists.
     */
    private boolean isLoaded = false;
    private boolean isCreateView = false;
    /**
     * Taken from the temp config in initDefaultValue; the click and selection listeners write the
     * user's choices into it.
     */
    PatientInfoSettingBean mPatientInfoSettingBean;
    /**
     * Filled in initData; the popup shows these items, and the clicked index is read back from
     * this same list.
     */
    private List<PopItemBean> mUniqueCodeList;
    /**
     * Held in a field so the dialog's cancel lambda can dismiss it after it was created.
     */
    AlertDialog ageAndSexWarnDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Delivered on the main thread while the fragment is registered, which is between onCreateView
     * and onDestroyView. It rebuilds only the optional-field grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomPatientInfoEvent event) {
        KLog.d("onEvent", event.getCustomInfoJson().toString());
        refreshNorMalInputAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is built and registered only while mView is null. A repeated onCreateView for a
        // live view therefore neither re-inflates nor registers twice with EventBus, which rejects
        // a second registration of the same subscriber.
        if (mView == null) {

            mView = View.inflate(getContext(), R.layout.setting_patient_fragment, null);
            EventBus.getDefault().register(this);
            // Must be set before onVisible, because onVisible returns early while isCreateView is
            // false.
            isCreateView = true;
            onVisible();
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isLoaded is reset here, so if the view is recreated onVisible inflates the new ViewStub
        // and binds the views again.
        isLoaded = false;
        isCreateView = false;
        // Cleared so the next onCreateView inflates a fresh layout with an uninflated ViewStub.
        mView = null;
        // Pairs with the two addObserver calls in initView, so notify is not called against views
        // that are gone.
        ObserverManager.getInstance().removeObserver(this);
        // Registered again with the next view in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * In a pager this hint can arrive before onCreateView. onVisible then returns early, and
     * onCreateView starts the load once the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //可见的时候加载数据
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * 可见
     */
    protected void onVisible() {
        // Loading needs all three conditions: not loaded yet, view created, and visible. For
        // example, a hint of true before the view exists returns here, and the later call from
        // onCreateView performs the load.
        if (isLoaded || !isCreateView || !getUserVisibleHint()) {
            return;
        }
        // Set before lazyLoad so a re-entrant visibility change cannot start a second load.
        isLoaded = true;
        lazyLoad();
    }

    /**
     * 不可见
     */
    protected void onInvisible() {
        isVisible = false;
    }

    /**
     * 延迟加载
     */
    private void lazyLoad() {
        // Order matters: initView creates the two adapters that initData fills.
        initView(mView);
        initData();
    }


    /**
     * Called once per view through lazyLoad. Registering the observers here means notify can only
     * reach initData after the adapters exist.
     */
    public void initView(View view) {
        ObserverManager.getInstance().addObserver("notify_setting_restore_default", this); // 恢复默认设置
        ObserverManager.getInstance().addObserver("notify_restore_the_settings_before_the_demo_mode", this); // 离开demo模式

        ViewStub viewStub = view.findViewById(R.id.viewStub_setting_patient);
        // A ViewStub can be inflated only once, since it removes itself from its parent. The
        // isLoaded guard keeps this to one call per view.
        View childView = viewStub.inflate();


        btn_check_id_auto = (TextView) childView.findViewById(R.id.btn_check_id_auto); // id自动
        btn_check_id_input = (TextView) childView.findViewById(R.id.btn_check_id_input); // id输入
        btn_check_cm_kg = (TextView) childView.findViewById(R.id.btn_check_cm_kg); // cm/kg
        btn_check_inch_lb = (TextView) childView.findViewById(R.id.btn_check_inch_lb); // inch/lb
        btn_check_mmHg = (TextView) childView.findViewById(R.id.btn_check_mmHg); // mmhg
        btn_check_kPa = (TextView) childView.findViewById(R.id.btn_check_kPa); // kPa
        btn_select_uniqueCode = (TextView) childView.findViewById(R.id.btn_select_uniqueCode); // 选择唯一码
        tv_select_UniqueCode = (TextView) childView.findViewById(R.id.tv_select_uniqueCode); // 选择唯一码
        btn_custom = (Button) childView.findViewById(R.id.btn_custom);//自定义信息

        // The custom-information entry is hidden in net diagnosis mode and shown in every other
        // mode.
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            btn_custom.setVisibility(View.GONE);
        } else {
            btn_custom.setVisibility(View.VISIBLE);
        }

        ll_patientIdSetting = (LinearLayout) childView.findViewById(R.id.ll_patientid_setting);

        RecyclerView rv_patientSetting_mustInput = (RecyclerView) childView.findViewById(R.id.rv_patientSetting_mustInput); // 必填信息设置 rv
        RecyclerView rv_patientSetting_normalInput = (RecyclerView) childView.findViewById(R.id.rv_patientSetting_normalInput); // 普通信息设置 rv

        // Each RecyclerView gets its own manager because a LayoutManager can be attached to only
        // one RecyclerView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv_patientSetting_mustInput.setLayoutManager(gridLayoutManager);
        GridLayoutManager normalInputLayoutManager = new GridLayoutManager(getContext(), 6);
        normalInputLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv_patientSetting_normalInput.setLayoutManager(normalInputLayoutManager);

        mMustInputAdapter = new MutiChoiceAdapter(getActivity());
        mNormalInputAdapter = new MutiChoiceAdapter(getActivity());
        rv_patientSetting_mustInput.setAdapter(mMustInputAdapter);
        rv_patientSetting_normalInput.setAdapter(mNormalInputAdapter);

        // Selection state is set from the bean before listeners are attached, so this setup
        // triggers no listener.
        initDefaultValue();
        initListener();
    }

    /**
     * Rebuilds the required-field list with one entry per PatientInfoConfigMustType constant, in
     * declaration order. Each entry's value comes from a stored MMKV flag that defaults to true
     * when the key is absent. The list goes into the temp config, and then both grids and the
     * unique-code list are reloaded.
     */
    public void initData() {
        List<PatientInfoConfigMustBean> list = new ArrayList<>();
        for (PatientSettingConfigEnum.PatientInfoConfigMustType patientInfoConfigMustType : PatientSettingConfigEnum.PatientInfoConfigMustType.values()) {
            PatientInfoConfigMustBean configMustBean = null;
            if (patientInfoConfigMustType == PatientSettingConfigEnum.PatientInfoConfigMustType.PATIENT_ID) {
                configMustBean = new PatientInfoConfigMustBean(MMKV.defaultMMKV().decodeBool("Local_required_save_patient_id", true), patientInfoConfigMustType);
            } else if (patientInfoConfigMustType == PatientSettingConfigEnum.PatientInfoConfigMustType.LAST_NAME) {
                configMustBean = new PatientInfoConfigMustBean(MMKV.defaultMMKV().decodeBool("Local_required_save_last_name", true), patientInfoConfigMustType);
            } else if (patientInfoConfigMustType == PatientSettingConfigEnum.PatientInfoConfigMustType.FIRST_NAME) {
                configMustBean = new PatientInfoConfigMustBean(MMKV.defaultMMKV().decodeBool("Local_required_save_first_name", true), patientInfoConfigMustType);
            } else if (patientInfoConfigMustType == PatientSettingConfigEnum.PatientInfoConfigMustType.SEX) {
                configMustBean = new PatientInfoConfigMustBean(MMKV.defaultMMKV().decodeBool("Local_required_save_sex", true), patientInfoConfigMustType);
            } else if (patientInfoConfigMustType == PatientSettingConfigEnum.PatientInfoConfigMustType.AGE) {
                configMustBean = new PatientInfoConfigMustBean(MMKV.defaultMMKV().decodeBool("Local_required_save_age", true), patientInfoConfigMustType);
            } else if (patientInfoConfigMustType == PatientSettingConfigEnum.PatientInfoConfigMustType.BIRTHDATE) {
                configMustBean = new PatientInfoConfigMustBean(MMKV.defaultMMKV().decodeBool("Local_required_save_birthdate", true), patientInfoConfigMustType);
            } else if (patientInfoConfigMustType == PatientSettingConfigEnum.PatientInfoConfigMustType.ID_NUMBER) {
                configMustBean = new PatientInfoConfigMustBean(MMKV.defaultMMKV().decodeBool("local_required_save_id_number", true), patientInfoConfigMustType);
            }

            list.add(configMustBean);

        }

        // Replaces the temp config's required-field list with the freshly read beans.
        SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().setPatientInfoConfigMustBeanList(list);

        SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList();

        // The grid is refreshed from SettingManager's choice list, not directly from the list
        // built above.
        mMustInputAdapter.refresh(SettingManager.getInstance().getChoicePatientInfoMustInputList());
        mMustInputAdapter.setUnClickItem(0);

        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) { // Local mode
            mMustInputAdapter.setmUnClickPoss(new int[]{0}); // 不可点击操作
        } else {
            mMustInputAdapter.setmUnClickPoss(new int[]{0});    // 不可点击操作
        }

        List<ChoiceBean> normalInputList = SettingManager.getInstance().getChoicePatientInfoNormalInputList();
        // Under a Chinese locale the middle-name item is removed by matching its displayed text
        // against the string resource. The break stops after the first match, which also avoids
        // reading on past an index that shifted after the removal.
        if (isZh()) {
            for (int i = 0; i < normalInputList.size(); i++) {
                if (normalInputList.get(i).getContent().equals(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_midname))) {
                    normalInputList.remove(normalInputList.get(i));
                    break;
                }
            }
        }
        mNormalInputAdapter.refresh(normalInputList);
        // Reloaded on every initData, so a change in SettingManager's list shows up after a
        // restore or a unique-code change.
        mUniqueCodeList = SettingManager.getInstance().getUniqueCodeList();
    }

    /**
     * Same middle-name filtering as initData, applied to the optional grid only, for the
     * custom-info event.
     */
    private void refreshNorMalInputAdapter() {
        List<ChoiceBean> normalInputList = SettingManager.getInstance().getChoicePatientInfoNormalInputList();
        if (isZh()) {
            for (int i = 0; i < normalInputList.size(); i++) {
                if (normalInputList.get(i).getContent().equals(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_midname))) {
                    normalInputList.remove(normalInputList.get(i));
                    break;
                }
            }
        }
        mNormalInputAdapter.refresh(normalInputList);
    }

    /**
     * Uses the resource configuration's locale. The required-field listener instead decides
     * Chinese mode from the app's language setting, so the two checks can disagree.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("zh") || language.equals("zh_CN") || language.equals("zh_TW"))
            return true;
        else return false;
    }

    private void initDefaultValue() {

        // All later edits made on this page go through this bean reference.
        mPatientInfoSettingBean = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean();

        // The button text also serves as the current value: the popup compares the picked type's
        // name against it.
        btn_select_uniqueCode.setText(mPatientInfoSettingBean.getUniqueCodeType().getName());

        // 血压单位
        if (mPatientInfoSettingBean.getBloodPressureUnit() == BloodPressureUnit.UNIT_KPA) {
            btn_check_kPa.setSelected(true);
            btn_check_mmHg.setSelected(false);
        } else if (mPatientInfoSettingBean.getBloodPressureUnit() == BloodPressureUnit.UNIT_MMHG) {
            btn_check_mmHg.setSelected(true);
            btn_check_kPa.setSelected(false);
        }

        // 身高体重单位
        if (mPatientInfoSettingBean.getHeightWeightUnit() == HeightWeightUnit.UNIT_CM_KG) {
            btn_check_cm_kg.setSelected(true);
            btn_check_inch_lb.setSelected(false);
        } else if (mPatientInfoSettingBean.getHeightWeightUnit() == HeightWeightUnit.UNIT_INCH_LB) {
            btn_check_cm_kg.setSelected(false);
            btn_check_inch_lb.setSelected(true);
        }

        // id 生成方式
        if (mPatientInfoSettingBean.getIdMakeType() == IdMakeType.ID_SUMMATION) {
            btn_check_id_auto.setSelected(true);
            btn_check_id_input.setSelected(false);
        } else if (mPatientInfoSettingBean.getIdMakeType() == IdMakeType.ID_INPUT) {
            btn_check_id_auto.setSelected(false);
            btn_check_id_input.setSelected(true);
        }

        // The patient-ID options are shown only for the patient-ID unique code. INVISIBLE keeps
        // their layout space, so the rows below do not shift.
        if (mPatientInfoSettingBean.getUniqueCodeType() == UniqueCodeType.UNIQUE_CODE_ID) {
            tv_select_UniqueCode.setVisibility(View.VISIBLE);
            ll_patientIdSetting.setVisibility(View.VISIBLE);
        } else {
            tv_select_UniqueCode.setVisibility(View.INVISIBLE);
            ll_patientIdSetting.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Wires each toggle and both grids. It must run after initView has bound the views and created
     * the adapters.
     */
    private void initListener() {
        btn_check_inch_lb.setOnClickListener(onInchLbClickListener);
        btn_check_cm_kg.setOnClickListener(onCmKgClickListener);
        btn_check_mmHg.setOnClickListener(onMMHGClickListener);
        btn_check_kPa.setOnClickListener(onKpaClickListener);
        btn_select_uniqueCode.setOnClickListener(onUniqueCodeSelectedListener);
        btn_check_id_auto.setOnClickListener(onIdAutoClickListener);
        btn_check_id_input.setOnClickListener(onIdInputClickListener);
        mNormalInputAdapter.setOnSelectedChangeListener(onConfigSelectedChangedListener);
        mMustInputAdapter.setOnSelectedChangeListener(onMustSelectedChangedListener);
        btn_custom.setOnClickListener(onCustomClickListener);

    }


    /**
     * Opens the custom-information dialog for the current activity, with the printer-model string
     * resource as its argument.
     */
    private View.OnClickListener onCustomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CustomInformationUtil customInformationUtil = new CustomInformationUtil();
            customInformationUtil.CustomInformationSimple(getActivity(), R.string.app_printer_model);

        }
    };

    /**
     * With its partner below, this behaves like a two-option radio pair. Only the bean is updated;
     * nothing is written to MMKV here.
     */
    private View.OnClickListener onCmKgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击选中状态不变化
            if (!btn_check_cm_kg.isSelected()) {
                btn_check_cm_kg.setSelected(true);
                btn_check_inch_lb.setSelected(false);
                mPatientInfoSettingBean.setHeightWeightUnit(HeightWeightUnit.UNIT_CM_KG);
            }
        }
    };
    private View.OnClickListener onInchLbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击选中状态不变化
            if (!btn_check_inch_lb.isSelected()) {
                btn_check_inch_lb.setSelected(true);
                btn_check_cm_kg.setSelected(false);
                mPatientInfoSettingBean.setHeightWeightUnit(HeightWeightUnit.UNIT_INCH_LB);
            }
        }
    };

    /**
     * Blood-pressure unit pair, same pattern as height/weight: it writes only to the bean.
     */
    private View.OnClickListener onKpaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击选中状态不变化
            if (!btn_check_kPa.isSelected()) {
                btn_check_kPa.setSelected(true);
                btn_check_mmHg.setSelected(false);
                mPatientInfoSettingBean.setBloodPressureUnit(BloodPressureUnit.UNIT_KPA);
            }
        }
    };
    private View.OnClickListener onMMHGClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击选中状态不变化
            if (!btn_check_mmHg.isSelected()) {
                btn_check_mmHg.setSelected(true);
                btn_check_kPa.setSelected(false);
                mPatientInfoSettingBean.setBloodPressureUnit(BloodPressureUnit.UNIT_MMHG);
            }
        }
    };

    /**
     * Unlike the unit toggles, the ID-mode pair also persists its choice to MMKV immediately.
     */
    private View.OnClickListener onIdAutoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击选中状态不变化
            if (!btn_check_id_auto.isSelected()) {
                btn_check_id_auto.setSelected(true);
                btn_check_id_input.setSelected(false);
                // Stored as the enum ordinal, so reordering IdMakeType constants would change what
                // a saved value means.
                MMKV.defaultMMKV().encode("SETTING_IDMAKETYPE", IdMakeType.ID_SUMMATION.ordinal());
                mPatientInfoSettingBean.setIdMakeType(IdMakeType.ID_SUMMATION);
            }
        }
    };
    private View.OnClickListener onIdInputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击选中状态不变化
            if (!btn_check_id_input.isSelected()) {
                btn_check_id_input.setSelected(true);
                btn_check_id_auto.setSelected(false);
                MMKV.defaultMMKV().encode("SETTING_IDMAKETYPE", IdMakeType.ID_INPUT.ordinal());
                mPatientInfoSettingBean.setIdMakeType(IdMakeType.ID_INPUT);
            }
        }
    };

    /**
     * Opens a popup under the button, with the unique-code list and no preselected item (-1). The
     * empty lambda at the end is the dismiss callback.
     */
    private View.OnClickListener onUniqueCodeSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Guards against a click arriving after the fragment has detached, since the popup
            // needs an activity.
            if (getActivity() == null) return;
            Utils.showPopMenu(getActivity(), view, BOTTOM, mUniqueCodeList, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    PopUtil.getInstance().dismissPopWindow();
                    // enumType is used as an index into UniqueCodeType.values(), so each list
                    // item's enumType must equal a UniqueCodeType ordinal.
                    int enumType = mUniqueCodeList.get(i).getEnumType();
                    UniqueCodeType uniqueCodeType = UniqueCodeType.values()[enumType];
                    // Picking the type already shown skips the update. The visibility and ID-mode
                    // handling below still run.
                    if (!uniqueCodeType.getName().equals(btn_select_uniqueCode.getText().toString())) {

                        btn_select_uniqueCode.setText(uniqueCodeType.getName());
                        mPatientInfoSettingBean.setUniqueCodeType(uniqueCodeType);
                    }

                    // When the type is not the patient ID, the ID mode is forced to manual input
                    // in the bean and on the buttons. The SETTING_IDMAKETYPE key in MMKV is not
                    // updated here.
                    if (mPatientInfoSettingBean.getUniqueCodeType() == UniqueCodeType.UNIQUE_CODE_ID) {
                        tv_select_UniqueCode.setVisibility(View.VISIBLE);
                        ll_patientIdSetting.setVisibility(View.VISIBLE);
                    } else {
                        tv_select_UniqueCode.setVisibility(View.INVISIBLE);
                        ll_patientIdSetting.setVisibility(View.INVISIBLE);

                        // Any unique code other than the patient ID forces manual ID input, and
                        // the buttons show that selection state.
                        mPatientInfoSettingBean.setIdMakeType(IdMakeType.ID_INPUT);
                        btn_check_id_auto.setSelected(false);
                        btn_check_id_input.setSelected(true);
                    }
                    // Reloads both grids and re-reads the required-field flags from MMKV after any
                    // pick, including one that changed nothing.
                    initData();

                }
            }, () -> {
            });
        }
    };


    /**
     * Applies a required-field check change to the bean whose type ordinal equals the item's
     * enumType. When SEX or AGE is unchecked, the value is held back and the confirmation dialog
     * decides it.
     */
    MutiChoiceAdapter.OnSelectedChangedListener onMustSelectedChangedListener = new MutiChoiceAdapter.OnSelectedChangedListener() {
        @Override
        public void onSelectedChange(ChoiceBean choiceBean) {
            List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList = mPatientInfoSettingBean.getPatientInfoConfigMustBeanList();
            // Chinese mode here comes from the configured language setting, not from the device
            // locale used by isZh.
            String languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode().getValue().toString();
            boolean isChineseMode = LanguageSettingUtil.isChineseMode(languageMode);
            if (isChineseMode) {


                PatientInfoConfigMustBean patientInfoConfigMustBeanName = null;
                // The LAST_NAME bean is picked up during this same loop. It must therefore come
                // earlier in the list than FIRST_NAME, or it is still null when FIRST_NAME is
                // handled.
                for (PatientInfoConfigMustBean configMustBean : patientInfoConfigMustBeanList) {
                    if (configMustBean.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.LAST_NAME) {
                        patientInfoConfigMustBeanName = configMustBean;
                    }
                    if (choiceBean.getEnumType() == configMustBean.getPatientInfoConfigMustType().ordinal()) {
                        // Checking any field applies at once. Unchecking SEX or AGE shows the
                        // dialog instead. For example, unchecking AGE leaves its value true until
                        // OK is pressed.
                        if (choiceBean.getEnumType() != PatientSettingConfigEnum.PatientInfoConfigMustType.AGE.ordinal() && choiceBean.getEnumType() != PatientSettingConfigEnum.PatientInfoConfigMustType.SEX.ordinal()) {
                            configMustBean.setValue(choiceBean.isChecked());
                        } else {
                            if (choiceBean.isChecked()) {
                                configMustBean.setValue(choiceBean.isChecked());
                            } else {
                                showAgeAndSexTipsDialog(choiceBean);

                            }
                        }

                        // In Chinese mode FIRST_NAME and LAST_NAME stay linked: toggling first
                        // name sets last name to the same value.
                        if (choiceBean.getEnumType() == PatientSettingConfigEnum.PatientInfoConfigMustType.FIRST_NAME.ordinal()) {
                            patientInfoConfigMustBeanName.setValue(choiceBean.isChecked());
                        }
                    }
                }
            } else {
                // In other languages the same rules apply, except that PATIENT_ID changes are
                // ignored and the names are not linked.
                for (PatientInfoConfigMustBean configMustBean : patientInfoConfigMustBeanList) {
                    if (choiceBean.getEnumType() == configMustBean.getPatientInfoConfigMustType().ordinal()) {

                        //patientID
                        if (choiceBean.getEnumType() != PatientSettingConfigEnum.PatientInfoConfigMustType.PATIENT_ID.ordinal()) {
                            if (choiceBean.getEnumType() != PatientSettingConfigEnum.PatientInfoConfigMustType.AGE.ordinal() && choiceBean.getEnumType() != PatientSettingConfigEnum.PatientInfoConfigMustType.SEX.ordinal()) {
                                configMustBean.setValue(choiceBean.isChecked());
                            } else {
                                if (choiceBean.isChecked()) {
                                    configMustBean.setValue(choiceBean.isChecked());
                                } else {
                                    showAgeAndSexTipsDialog(choiceBean);
                                }
                            }

                        }
                    }
                }

            }

        }

        // On Cancel, the grid is refreshed from SettingManager's list, which restores the check
        // mark the user just removed. On OK, the unchecked value is written to the matching bean.
        private void showAgeAndSexTipsDialog(ChoiceBean choiceBean) {
            ageAndSexWarnDialog = DialogSystemUtil.alertCustomView(getActivity(), null, R.string.setting_age_sex_nulltip, null, R.string.usercenter_text_patientinfo_cancel, v -> {
                // Cancel
                mMustInputAdapter.refresh(SettingManager.getInstance().getChoicePatientInfoMustInputList());
                ageAndSexWarnDialog.dismiss();
            }, R.string.app_ok, v -> {
                for (PatientInfoConfigMustBean configMustBean : mPatientInfoSettingBean.getPatientInfoConfigMustBeanList()) {
                    if (choiceBean.getEnumType() == configMustBean.getPatientInfoConfigMustType().ordinal()) {
                        configMustBean.setValue(choiceBean.isChecked());
                    }
                }
            });
            ageAndSexWarnDialog.show();
        }
    };

    /**
     * Handles optional-field changes in two stores. Entries with enum type 24 are tracked in the
     * SETTING_CUSTOM_PATIENT_INFO JSON list in MMKV. All other types are tracked in the bean's
     * PatientInfoConfigBean list.
     */
    MutiChoiceAdapter.OnSelectedChangedListener onConfigSelectedChangedListener = new MutiChoiceAdapter.OnSelectedChangedListener() {
        @Override
        public void onSelectedChange(ChoiceBean choiceBean) {
            List<ChoiceBean> choiceBeanList = mNormalInputAdapter.getDataList();
            // The stored JSON is parsed with Gson into CustomInfoBean objects. Items are matched
            // by their display text, not by any id.
            String json = MMKV.defaultMMKV().getString("SETTING_CUSTOM_PATIENT_INFO", "");
            List<CustomInfoBean> bean = new Gson().fromJson(json, new TypeToken<List<CustomInfoBean>>() {
            }.getType());
            // The inner update does not depend on i. It repeats once for each grid entry with enum
            // type 24, and every repeat gives the same result as a single pass.
            for (int i = 0; i < choiceBeanList.size(); i++) {
                if (choiceBeanList.get(i).getEnumType() == 24) {
                    for (int k = 0; k < bean.size(); k++) {
                        if (bean.get(k).getContent().equals(choiceBean.getContent())) {
                            bean.get(k).setChecked(choiceBean.isChecked());
                        }
                    }
                }
            }
            // The JSON is written back after every change, even when no custom entry matched.
            MMKV.defaultMMKV().encode("SETTING_CUSTOM_PATIENT_INFO", new Gson().toJson(bean));
            // Type 24 is skipped because those entries have already been stored in the JSON list
            // above.
            for (PatientInfoConfigBean configBean : mPatientInfoSettingBean.getPatientInfoConfigBeanList()) {
                if (choiceBean.getEnumType() == configBean.getPatientInfoConfigType().ordinal()) {
                    if (choiceBean.getEnumType() != 24) {
                        configBean.setValue(choiceBean.isChecked());
                    }
                }
            }
        }
    };

    /**
     * Both registered keys reload the grids from the stored flags; any other key is ignored.
     */
    @Override
    public void notify(String key, Object oldValue, Object newValue) {
        if (key.equals("notify_setting_restore_default")) {
            initData();
        } else if (key.equals("notify_restore_the_settings_before_the_demo_mode")) {
            initData();
        }
    }

    /**
     * This page supplies no toolbar title.
     */
    public String getToolbarTitle() {
        return null;
    }
}
