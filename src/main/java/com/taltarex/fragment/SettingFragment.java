/*
 * Applies the settings screen: a top bar plus six settings pages in a ViewPager, switched by six
 * tab buttons, and on teardown commits the edits made in those pages. onCreateView runs initView
 * and then initData, which builds the pages, wires the buttons and page listener, and highlights
 * the current tab. onDestroyView calls closePage, which compares the MainEcgManager config with
 * the edited SettingManager config. It then persists the edited config, the FTP settings and the
 * required-field flags, updates the current patient archive and sends ObserverManager
 * notifications. Static Const flags (isSettingFragment, isRecordSetting, languageChange) carry
 * state to other screens.
 */
package com.taltarex.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.common.adapter.FragmentAdapter;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.dallatec.manager.DetectManager;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.ObserverManager;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.FtpConfigBen;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：设置主页面
 */
public class SettingFragment extends BaseSimpleFragment {

    /**
     * Holds the six settings pages; with an offscreen limit of 5, every page stays alive from any
     * position.
     */
    private ViewPager mViewPager;
    /**
     * Tab buttons, each bound to a fixed page index in the order the fragments are added in
     * initData: 0 ECG, 1 patient, 2 sample, 3 report, 4 communication, 5 system.
     */
    private TextView btn_ecgSetting, btn_patientInfo, btn_sampleSetting, btn_reportSetting,
            btn_communSetting, btn_sysSetting;
    private FragmentAdapter mSettingFragmentAdapter;
    /**
     * Page order in this list is the index contract used by the buttons, the page listener and
     * initSelected.
     */
    private List<BaseSimpleFragment> mFragments;
    /**
     * Index of the shown page, updated in onPageSelected; being an instance field it survives
     * onDestroyView, so a recreated view reopens the last page instead of page 0.
     */
    private int mCurFragmentIndex = 0;
    /**
     * Button currently marked selected, kept so the page listener can clear it before initSelected
     * marks the new one.
     */
    private TextView mOldBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.setting_fragment, null);
        // initView must run first, because initData dereferences mViewPager and every button field
        // it fills.
        initView(mView);
        initData();
        return mView;
    }

    @Override
    public void onDestroyView() {
        // closePage runs before super.onDestroyView, while the fragment is still attached, so the
        // getContext and getActivity calls inside it have a host; the edits are applied each time
        // this view is torn down.
        closePage();//设置关闭布局
        super.onDestroyView();
    }

    public void initView(View view) {
        btn_ecgSetting = view.findViewById(R.id.btn_ecgSetting);
        btn_patientInfo = view.findViewById(R.id.btn_patientInfo);
        btn_sampleSetting = view.findViewById(R.id.btn_sampleSetting);
        btn_reportSetting = view.findViewById(R.id.btn_reportSetting);
        btn_communSetting = view.findViewById(R.id.btn_communSetting);
        btn_sysSetting = view.findViewById(R.id.btn_sysSetting);
        mViewPager = view.findViewById(R.id.viewPager_content);
        // A limit of 5 with six pages means no page is ever destroyed while swiping, so each page
        // keeps its unsaved edits until closePage.
        mViewPager.setOffscreenPageLimit(5);//设置缓存界面
    }

    public void initData() {
        // Marks the settings screen as open; closePage clears it.
        Const.isSettingFragment = true;
        //顶部栏
        PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        AppTopbarFragment appTopbarFragment = new AppTopbarFragment();
        Bundle args = new Bundle();
        // The page enum is passed as its ordinal, so the receiving top bar must decode it against
        // the same enum declaration order.
        args.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_SETTING.ordinal());
        args.putParcelable("patientInfoBean", patientInfoBean);
        args.putString("pageTitle", getString(R.string.setting_text));
        args.putBoolean("isScanG", false);
        appTopbarFragment.setArguments(args);
        replaceFragment(R.id.topbarLayout, appTopbarFragment);
        Bundle bundle = new Bundle();
        mFragments = new ArrayList<>();
        SettingEcgFragment mEcgFragment = new SettingEcgFragment();
        mFragments.add(mEcgFragment);
        SettingPatientFragment   mPatientFragment = new SettingPatientFragment();
        mFragments.add(mPatientFragment);
        SettingDetectFragment mDetectFragment = new SettingDetectFragment();
        mFragments.add(mDetectFragment);
        SettingReportFragment mReportFragment = new SettingReportFragment();
        mFragments.add(mReportFragment);
        SettingCommFragment mCommFragment = new SettingCommFragment();
        mFragments.add(mCommFragment);
        SettingSystemFragment mSysFragment = new SettingSystemFragment();
        mFragments.add(mSysFragment);
        // Child fragment manager is used so the pages are nested in this fragment and go away with
        // it.
        mSettingFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(mSettingFragmentAdapter);
        // Each button sets Const.isRecordSetting and jumps without animation. Only the report
        // button sets the flag to false, and closePage sets it back to true.
        btn_ecgSetting.setOnClickListener(view -> {
            Const.isRecordSetting = true;
            mViewPager.setCurrentItem(0, false);
        });
        btn_patientInfo.setOnClickListener(view -> {
            Const.isRecordSetting = true;
            mViewPager.setCurrentItem(1, false);
        });
        btn_sampleSetting.setOnClickListener(view -> {
            Const.isRecordSetting = true;
            mViewPager.setCurrentItem(2, false);
        });
        btn_reportSetting.setOnClickListener(view -> {
            // The only tab that clears isRecordSetting; switching to any other tab sets it true
            // again.
            Const.isRecordSetting = false;
            mViewPager.setCurrentItem(3, false);
        });
        btn_communSetting.setOnClickListener(view -> {
            Const.isRecordSetting = true;
            mViewPager.setCurrentItem(4, false);
        });
        btn_sysSetting.setOnClickListener(view -> {
            Const.isRecordSetting = true;
            mViewPager.setCurrentItem(5, false);
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Fires for both button clicks and swipes, so highlight tracking lives here rather
                // than in the click handlers.
                mCurFragmentIndex = i;
                if (mOldBtn != null) {
                    mOldBtn.setSelected(false);
                }
                initSelected();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // initSelected is called directly as well, because moving to the page the pager already
        // shows may not fire onPageSelected, and the first tab would then stay unhighlighted.
        mViewPager.setCurrentItem(mCurFragmentIndex, false);
        initSelected();
    }

    /**
     * Maps mCurFragmentIndex to its button, marks it selected and remembers it in mOldBtn; it does
     * not clear other buttons, so callers clear mOldBtn first. An index outside 0 to 5 changes
     * nothing.
     */
    private void initSelected() {
        if (mCurFragmentIndex == 0) {
            mOldBtn = btn_ecgSetting;
            btn_ecgSetting.setSelected(true);
        } else if (mCurFragmentIndex == 1) {
            mOldBtn = btn_patientInfo;
            btn_patientInfo.setSelected(true);
        } else if (mCurFragmentIndex == 2) {
            mOldBtn = btn_sampleSetting;
            btn_sampleSetting.setSelected(true);
        } else if (mCurFragmentIndex == 3) {
            mOldBtn = btn_reportSetting;
            btn_reportSetting.setSelected(true);
        } else if (mCurFragmentIndex == 4) {
            mOldBtn = btn_communSetting;
            btn_communSetting.setSelected(true);
        } else if (mCurFragmentIndex == 5) {
            mOldBtn = btn_sysSetting;
            btn_sysSetting.setSelected(true);
        }
    }

    /**
     * 功 能：设置关闭刷新UI
     */
    private void closePage() {

        // Resets isRecordSetting to its default true no matter which tab was last shown.
        Const.isRecordSetting = true;
        Const.isSettingFragment = false;
        // configBean holds the previous values and configBeanSettting the edited ones; every
        // change test below compares the two, and configBeanSettting is what gets saved.
        ConfigBean configBean = MainEcgManager.getInstance().getConfigBeanTemp();
        ConfigBean configBeanSettting = SettingManager.getInstance().getConfigBeanTemp();
        KLog.d("closePage", configBean.getEcgSettingBean().getLeadWorkModeType(),
                configBean.getEcgSettingBean().getLeadShowStyleType(),
                configBeanSettting.getEcgSettingBean().getLeadWorkModeType(),
                configBean.getEcgSettingBean().getLeadShowStyleType());

        // The test is on the lead work mode type, but the value copied into the previous config is
        // the lead mode type.
        if (configBean.getEcgSettingBean().getLeadWorkModeType() != configBeanSettting.getEcgSettingBean().getLeadWorkModeType()) {
            configBean.getEcgSettingBean().setLeadModeType(configBeanSettting.getEcgSettingBean().getLeadModeType());
        }
        //校验是否有身份证数据校验，没有就自动补全
        if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList().size()<7){
            PatientInfoConfigMustBean bean= new PatientInfoConfigMustBean(MMKV.defaultMMKV().decodeBool( "local_required_save_id_number",true), PatientSettingConfigEnum.PatientInfoConfigMustType.ID_NUMBER);
            SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList().add(bean);
        }
        // The list order must stay patient id, last name, first name, sex, age, birthdate, ID
        // number. The ID-number key must match the one read above exactly.
        MMKV.defaultMMKV().encode("Local_required_save_patient_id", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList().get(0).isValue());//必填对象保存本地
        MMKV.defaultMMKV().encode("Local_required_save_last_name", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList().get(1).isValue());
        MMKV.defaultMMKV().encode("Local_required_save_first_name", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList().get(2).isValue());
        MMKV.defaultMMKV().encode("Local_required_save_sex", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList().get(3).isValue());
        MMKV.defaultMMKV().encode("Local_required_save_age", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList().get(4).isValue());
        MMKV.defaultMMKV().encode("Local_required_save_birthdate", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList().get(5).isValue());
        MMKV.defaultMMKV().encode("local_required_save_id_number", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList().get(6).isValue());

        //AI诊断状态更新
        if (!Const.switching_mode_locat && !Const.switching_mode_net){//既离线也在线
            if (configBeanSettting.getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE){

            }
        }else if (Const.switching_mode_locat && !Const.switching_mode_net){//离线
            if (configBean.getSystemSettingBean().getDiagnosticMode() != configBeanSettting.getSystemSettingBean().getDiagnosticMode()) {
                if (configBeanSettting.getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                }
            }
        }else if (!Const.switching_mode_locat && Const.switching_mode_net){//在线
            if (configBean.getSystemSettingBean().getDiagnosticMode() != configBeanSettting.getSystemSettingBean().getDiagnosticMode()) {
                if (configBeanSettting.getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {//选择在线诊断模式，马上要更新AI诊断状态
                    ObserverManager.getInstance().notifyAsync("notify_setting_ai_state_update", null, null);
                }
            }
        }else {//既在线又离线定
            if (configBean.getSystemSettingBean().getDiagnosticMode() != configBeanSettting.getSystemSettingBean().getDiagnosticMode()) {
                if (configBeanSettting.getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {//选择在线诊断模式，马上要更新AI诊断状态
                    ObserverManager.getInstance().notifyAsync("notify_setting_ai_state_update", null, null);
                }
            }else {
                if (configBeanSettting.getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {//选择在线诊断模式，马上要更新AI诊断状态
                    ObserverManager.getInstance().notifyAsync("notify_setting_ai_state_update", null, null);
                }
            }
        }

        //演示模式
        if (configBeanSettting.getSystemSettingBean().getDemoMode() != configBean.getSystemSettingBean().getDemoMode()){
            KLog.d("演示模式变更");
            DetectManager.getInstance().updateDemoWaveData(configBeanSettting.getSystemSettingBean().getDemoMode());
        }

        if (configBeanSettting.getSystemSettingBean().getDemoMode() == SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE) {
            //关闭演示模式
        }else if (configBean.getSystemSettingBean().getDemoMode() == SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE){
            //打开演示模式
        }

        //语言
        if (configBeanSettting.getSystemSettingBean().getLanguageMode() != configBean.getSystemSettingBean().getLanguageMode()) {//语言发生变化
            Const.languageChange = true;
        }

        // The locale is applied on every close, changed or not; the cast needs getValue of the
        // language mode to return a String, or it throws ClassCastException.
        String voiceCode = (String) configBeanSettting.getSystemSettingBean().getLanguageMode().getValue();
        KLog.d("mo-ke 语言变更", voiceCode);
        LanguageSettingUtil.setDefaultLanguage(getContext(),voiceCode);

        //基线漂移滤波变化
        if(configBeanSettting.getEcgSettingBean().getFilterBaseline() != configBean.getEcgSettingBean().getFilterBaseline()){
            KLog.d("基线漂移滤波变更");
        }

        //保存配置信息
        SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), configBeanSettting);
        //保存FTP配置信息
        AppConfig.setConfig(getContext(), "config_setting_ftp", FtpConfigBen.getInstance().toJSON().toString());

        //获取打印字段列表
        SettingManager.getInstance().getPrintFieldsSettingList();

        //更新档案ID编号
        if (configBean.getPatientInfoSettingBean().getIdMakeType()== PatientSettingConfigEnum.IdMakeType.ID_INPUT &&
                configBeanSettting.getPatientInfoSettingBean().getIdMakeType() ==PatientSettingConfigEnum.IdMakeType.ID_SUMMATION){
            //手动输入改自动累加
            PatientInfoBean patientInfoBean = PatientInfoManager.getArchivesSerialNumberAuto();
            // Input to auto-summation: starts from a newly numbered archive, converts its height
            // and weight unit, sets the blood-pressure unit field, clears the upload id, sets id
            // to -1, writes the archive and broadcasts it.
            PatientInfoBean archiveBean =  SettingManager.getInstance().UpdatePatientInfohwUnit(patientInfoBean, configBeanSettting.getPatientInfoSettingBean().getHeightWeightUnit()); //修改当前档案单位
            archiveBean.setBpUnit(configBeanSettting.getPatientInfoSettingBean().getBloodPressureUnit());
            archiveBean.setUploadId("");//重置上传编号
            // The three archive branches are exclusive. A unit change made together with a switch
            // of ID make type goes only through the first two, which set the blood-pressure unit
            // field without calling UpdatePatientInfoBloodUnit.
            archiveBean.setId(-1L);
            PatientInfoManager.writeConfigArchives(BaseApplication.getInstance(),archiveBean);//保存档案
            ObserverManager.getInstance().notify("notify_main_archives_update", null, archiveBean);//发布更新档案广播
        }else if (configBean.getPatientInfoSettingBean().getIdMakeType()== PatientSettingConfigEnum.IdMakeType.ID_SUMMATION &&
                configBeanSettting.getPatientInfoSettingBean().getIdMakeType() ==PatientSettingConfigEnum.IdMakeType.ID_INPUT ){
            //自动累加改输入，重置档案编号
            PatientInfoBean   patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
            // Auto-summation to input: the current archive loses its number and its his flag, is
            // marked as manual input, and is then converted, saved and broadcast as in the first
            // branch.
            patientInfoBean.setPatientNumber("");
            patientInfoBean.setHis(false);
            patientInfoBean.setUploadId("");//重置上传编号
            patientInfoBean.setId(-1L);
            patientInfoBean.setIdMakeType(PatientSettingConfigEnum.IdMakeType.ID_INPUT);//设置类型为手输
            PatientInfoBean archiveBean =  SettingManager.getInstance().UpdatePatientInfohwUnit(patientInfoBean, configBeanSettting.getPatientInfoSettingBean().getHeightWeightUnit()); //修改当前档案单位
            archiveBean.setBpUnit(configBeanSettting.getPatientInfoSettingBean().getBloodPressureUnit());
            PatientInfoManager.writeConfigArchives(BaseApplication.getInstance(),archiveBean);//保存档案
            ObserverManager.getInstance().notify("notify_main_archives_update", null, archiveBean);//发布更新档案广播
        }else if (configBean.getPatientInfoSettingBean().getHeightWeightUnit() != configBeanSettting.getPatientInfoSettingBean().getHeightWeightUnit() ||
                configBean.getPatientInfoSettingBean().getBloodPressureUnit() != configBeanSettting.getPatientInfoSettingBean().getBloodPressureUnit()){
            //更新当前档案的单位
            PatientInfoBean   patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
            // Units only: converts the current archive for both the height-weight unit and the
            // blood-pressure unit, then broadcasts it. This branch does not call
            // writeConfigArchives.
            PatientInfoBean archiveBean =  SettingManager.getInstance().UpdatePatientInfohwUnit(patientInfoBean, configBeanSettting.getPatientInfoSettingBean().getHeightWeightUnit()); //修改当前档案单位
            archiveBean = SettingManager.getInstance().UpdatePatientInfoBloodUnit(archiveBean,configBeanSettting.getPatientInfoSettingBean().getBloodPressureUnit());
            archiveBean.setBpUnit(configBeanSettting.getPatientInfoSettingBean().getBloodPressureUnit());
            ObserverManager.getInstance().notify("notify_main_archives_update", null, archiveBean);//发布更新档案广播
        }else{
            //身高，体重，血压值单位都没有变化，不做处理
        }

        //唯一编码类型变化
        if(configBean.getPatientInfoSettingBean().getUniqueCodeType() != configBeanSettting.getPatientInfoSettingBean().getUniqueCodeType()){
            // When the unique code type changes, the current archive's patientNumber is replaced
            // by the field matching the new type; for example, UNIQUE_CODE_CASE_NO copies
            // getMedicalRecordNo. A type not listed leaves the number as it was.
            PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
            PatientSettingConfigEnum.UniqueCodeType uniqueCodeType = configBeanSettting.getPatientInfoSettingBean().getUniqueCodeType();
            // The upload id and id are reset before the number changes, the same as in the archive
            // branches above.
            patientInfoBean.setUploadId("");//重置上传编号
            patientInfoBean.setId(-1L);
            if(uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO){//住院编号
                patientInfoBean.setPatientNumber(patientInfoBean.getInPatientNo());
            }else if(uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO){//门诊编号
                patientInfoBean.setPatientNumber(patientInfoBean.getOutPatientNo());
            }else if(uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO){//病例编号
                patientInfoBean.setPatientNumber(patientInfoBean.getMedicalRecordNo());
            }else if(uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO){//体检编号
                patientInfoBean.setPatientNumber(patientInfoBean.getPhysicalNumber());
            }else if(uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO){//登记编号
                patientInfoBean.setPatientNumber(patientInfoBean.getRegisterNo());
            }else if(uniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO){//检查编号
                patientInfoBean.setPatientNumber(patientInfoBean.getCheckNo());
            }

            // Broadcast only; this block does not write the archive.
            ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);//发布更新档案广播
        }

        //CardioT服务器地址变化则退出登录
        if (!configBeanSettting.getSystemSettingBean().getCardioTServerIP().equals(configBean.getSystemSettingBean().getCardioTServerIP()) ||
                !configBeanSettting.getSystemSettingBean().getCardioTServerPort().equals(configBean.getSystemSettingBean().getCardioTServerPort())) {
            // IP and port are compared as strings with equals; a difference in either one logs the
            // user out.
            KLog.d( "服务器地址变更");
            LoginManager.getInstance().loginOut(getActivity(), false);//退出登录
        }

        //云服务器地址变化则退出登录
        boolean aiServerChange = configBeanSettting.getCommunSettingBean().getAiServer() !=
                configBean.getCommunSettingBean().getAiServer();

        // This reads as: (AI server changed or diagnostic mode changed) and the edited mode is
        // NET_MODE. For example, with the AI server unchanged and the mode changed from LOCAL_MODE
        // to NET_MODE: when checkNetLogin is false the user is logged out, otherwise only the
        // bottom-menu update is sent.
        if (!(!aiServerChange && configBeanSettting.getSystemSettingBean().getDiagnosticMode() ==
                configBean.getSystemSettingBean().getDiagnosticMode()) &&
                configBeanSettting.getSystemSettingBean().getDiagnosticMode()
                        == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
            KLog.d( "诊断模式变更,当前设置是云诊断模式");
            // When not logged in to the network service, logout is the only action; the
            // bottom-menu update is skipped.
            if (!LoginManager.getInstance().checkNetLogin()) {
                LoginManager.getInstance().loginOut(getActivity(), false);//退出登录
            }else{
                //更新列表
                ObserverManager.getInstance().notifyAsync("notify_main_bottom_menu_filter", null, null);//发布更新主页底部菜单广播
                // When logged in, the menu update goes out first, and a changed AI server still
                // forces a logout afterwards.
                if (aiServerChange){
                    LoginManager.getInstance().loginOut(getActivity(), false);//退出登录
                }

            }
        } else {
            // In every other case only the bottom-menu filter update is sent.
            ObserverManager.getInstance().notifyAsync("notify_main_bottom_menu_filter", null, null);//发布更新主页底部菜单广播
        }
    }

}
