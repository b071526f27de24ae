/*
 * Shows one patient's record as an editable form for a case. It builds the rows from the
 * patient-info settings, fills them from a PatientInfoBean and writes the edited values back on
 * save. onCreate runs initView, whose inflateViews creates one widget per configured item and
 * registers it in mMustValueMaps (required items, a HashMap) or mConfigValueList (all other rows);
 * initData then loads the record and posts initDefaultValue one second later, and that fill posts
 * setPatientInfoToBean to refresh the snapshot used for change checks. Values also arrive from QR
 * and scan-gun scans, camera OCR of an ID card, a card reader polled every two seconds, HIS
 * searches and ObserverManager notifications, and every one of them writes through
 * OnValueChangedListener.setValue. savePatientInfo validates the widgets, copies them into
 * mPatientInfoBean, and then either stores the case locally through AppointmentDaoLocal or sends
 * it through PatientInfoManager.saveInfo before finishing the activity.
 */
package com.beldenex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.util.ImageUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.beldenex.adapter.PatientSearchAdapter;
import com.beldenex.entity.ConfigCotentBean;
import com.beldenex.entity.NewAgeBean;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.beldenex.entity.event.MessageEvent;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.AppointmentDaoLocal;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.CustomTimerUtils;
import com.beldenex.utils.GeneralUtils;
import com.beldenex.widget.CustomLinearLayout;
import com.beldenex.widget.DrawableButton;
import com.beldenex.widget.ListViewAlertDialog;
import com.beldenex.widget.OnValueChangedListener;
import com.beldenex.widget.PatientCaseInfoUrgent;
import com.beldenex.widget.PatientInfoAdvanceProject;
import com.beldenex.widget.PatientInfoItemIDInputOpera;
import com.beldenex.widget.PatientInfoItemInputOpera;
import com.beldenex.widget.PatientInfoItemInputUnit;
import com.beldenex.widget.PatientInfoItemLibSelectOpera;
import com.beldenex.widget.PatientInfoItemSelectCheckProject;
import com.beldenex.widget.PatientInfoItemSelectOpera;
import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.util.DateUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ScanGunKeyEventHelper;
import com.lib.common.utils.SerializableUtils;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.lib.common.utils.WeakHandler;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.net.ocr.IDCard;
import com.brilavex.JniCommonInterface;
import com.taltarex.entity.CustomInfoBean;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.AgeUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.PatientInfoConfigMustType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.PatientInfoConfigType;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;
import com.util.Date2Util;
import com.util.IDCardValidate;
import com.util.UnitConversionUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 案例信息
 */
public class PatientCaseInfoActivity extends BaseSimpleActivity implements Observer, ScanGunKeyEventHelper.OnScanSuccessListener {

    /**
     * Request code for the barcode scan page started from notify_patient_info_scan_patient_id;
     * onActivityResult matches it to copy the scanned text into the patient-ID row and parse it as
     * a record code.
     */
    private static final int REQUEST_CODE_SCAN = 101;
    /**
     * Request code for the OCR camera started by startScarnIdNumber; a RESULT_OK reply carrying it
     * is parsed by recognizeNew into an IDCard.
     */
    public static final int REQUEST_CODE_CAMERA = 102;
    /**
     * Message what-value that recognizeNew sends to mHandler, whose callback passes the IDCard in
     * msg.obj to handleIdCardResult.
     */
    private static final int MSG_ID_RESULT = 20;
    /**
     * Polling period of the card-reader timer in milliseconds: 2 * 1000 = 2000, so IdFindCard runs
     * every two seconds after the 100 ms start delay set in readidcard.
     */
    private static final int TIMER_QUERY_RESULT_READ_CARD = 2 * 1000;

    /**
     * recordId and uploadId come from the launch bundle and are passed unchanged to
     * PatientInfoManager.saveInfo; in net mode a non-empty uploadId also lets a changed urgent
     * flag be sent on its own through RemoteDiagnosisManager.changeUrgent.
     */
    private int recordId;
    private String uploadId;
    /**
     * Urgent state read back from lay_urgent at the end of each initDefaultValue; ifUrgentChange
     * compares the widget against it to decide whether leaving the page needs a prompt.
     */
    private boolean urgent;

    /**
     * Working record: widgets are filled from it and saved into it, and searches, scans and
     * notify_main_archives_update may replace it with another instance at any time, so code must
     * not hold on to an old reference.
     */
    private PatientInfoBean mPatientInfoBean;
    /**
     * Deep copy of the record taken in initData and, one second after each fill, overwritten with
     * the widget values; ifPatientInfoChanged and isisQBQChanged compare the working record
     * against it.
     */
    private PatientInfoBean patientInfoBeanTemp;
    /**
     * Urgent-flag widget; inflateViews creates it and places it above the pacemaker row when that
     * row is configured, otherwise initData creates a detached instance so urgent reads and writes
     * during fill and save still have a target.
     */
    private PatientCaseInfoUrgent lay_urgent;
    CustomLinearLayout layout_content;
    private DrawableButton buttonReset;

    /**
     * 待读取身份证
     */
    private boolean scanIdFlag = false;
    /**
     * Both flags start true and are replaced by the launch bundle in initData; ifCanEditInfoState
     * set to false on a freeze page makes the form intercept all touches.
     */
    private boolean ifCanEditPaceState = true;
    private boolean ifCanEditInfoState = true;
    /**
     * 通信句柄
     */
    public long Handle;
    private PatientCaseBean patientCaseBean;
    /**
     * Unique-code type this page works with, copied from the MainEcgManager config in initData and
     * replaced by notify_update_patientcase; it decides which bean field the patient-ID row shows,
     * which number row is locked, and savePatientInfo copies it back into both config beans.
     */
    PatientSettingConfigEnum.UniqueCodeType temporaryUniqueCodeType;

    private PatientInfoPageFromEnum patientInfoPageFromEnum;
    private TextView tv_isHis;
    private TextView tv_isDicom;
    /**
     * Widgets for the non-required rows in display order, each tagged with its config type and,
     * for custom rows, the custom label that fill and save use as the JSON key.
     */
    private List<ConfigCotentBean> mConfigValueList;
    /**
     * Required-item widgets keyed by their must-list config bean; since this is a HashMap, every
     * loop over it in fill, save, reset and the card handlers runs in hash order, not in the
     * configured order.
     */
    private Map<PatientInfoConfigMustBean, OnValueChangedListener> mMustValueMaps;
    /**
     * Required flag of the ID-number item in the must list; inflateViews records it and copies it
     * onto the ID-number row, and savePatientInfo refuses an empty ID number only when it is set.
     */
    boolean isSelectIdNumber = false;
    /**
     * True after a search whose single result was adopted; savePatientInfo then does not overwrite
     * the record's check number from the patient-ID row when the check number is the unique code.
     */
    private boolean isHisSearch;
    //一个固定的Dialog
    AlertDialog dialog;
    PatientSearchAdapter mPatientSearchAdapter;
    ListViewAlertDialog mListViewAlertDialog;
    /**
     * Number rows cached by initDefaultValue on its first pass so their edit state can be toggled
     * on every refill; each field is assigned only once because the widgets are created once in
     * inflateViews.
     */
    PatientInfoItemInputUnit InPatientNo;
    PatientInfoItemInputUnit PhysicalNumber;
    PatientInfoItemInputUnit OutPatientNo;
    PatientInfoItemInputUnit CheckNo;
    PatientInfoItemInputUnit RegisterNo;
    PatientInfoItemInputUnit MedicalRecordNo;

    /**
     * Every row view built by inflateViews, in order; initView splits it between the left and
     * right columns.
     */
    List<View> mViewList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_case_info);
        // initView must come first: inflateViews fills mMustValueMaps and mConfigValueList, which
        // initData's delayed fill and every later handler walk.
        initView();
        // initData reads the bundle stored under the key "data", so the activity must be started
        // with that bundle.
        initData(getIntent().getBundleExtra("data"));
        // Requests USB permission and opens the reader device before the first onResume starts
        // polling it.
        connectBrilavex();
        // The form swallows touches when the case is diagnosed or transferred, the record came
        // from HIS, or the page is a freeze page without info-edit rights; && binds tighter than
        // ||, so ifCanEditInfoState matters only on freeze pages. initDefaultValue repeats this
        // test after each fill because the record may have changed.
        DiagnosticStateEnum diagnosticState = patientCaseBean == null ? null : patientCaseBean.getDiagnosticStateEnum();
        layout_content.setmIsIntercept(diagnosticState == DiagnosticStateEnum.DIAGNOSTIC_YES
                || diagnosticState == DiagnosticStateEnum.TRANSFERRED || mPatientInfoBean.isHis() || patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_FREEZE && !ifCanEditInfoState);
    }

    /**
     * Builds the two-column form from inflateViews and hides the soft keyboard on taps in the form
     * container or touches on the scroll view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        layout_content = findViewById(R.id.layout_content);
        findViewById(R.id.btn_back).setOnClickListener(onBackClickListener);
        buttonReset = findViewById(R.id.btn_info_reset);
        buttonReset.setOnClickListener(resetOnClickListener);
        findViewById(R.id.btn_info_ok).setOnClickListener(saveOnClickListener);
        findViewById(R.id.btn_info_cancel).setOnClickListener(cancelOnClickListener);
        findViewById(R.id.btn_read_id_card).setOnClickListener(readIdOnClickListener);
        tv_isHis = findViewById(R.id.tv_isHis);
        tv_isDicom = findViewById(R.id.tv_isDicom);
        // The HIS tag starts hidden and only initDefaultValue shows it; the DICOM tag's final
        // visibility is also decided there.
        tv_isDicom.setText(getString(R.string.dicom_data_text));
        tv_isHis.setVisibility(View.GONE);
        // Created before inflateViews runs, because it registers every widget into these two
        // collections.
        mMustValueMaps = new HashMap<>();
        mConfigValueList = new ArrayList<>();
        // Both columns share one LayoutParams with width 0 and weight 1, so they split the
        // available width equally.
        LinearLayout llLeft = new LinearLayout(this);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        llLeft.setOrientation(LinearLayout.VERTICAL);
        mLayoutParams.weight = 1;
        llLeft.setLayoutParams(mLayoutParams);
        LinearLayout llRight = new LinearLayout(this);
        llRight.setOrientation(LinearLayout.VERTICAL);
        llRight.setLayoutParams(mLayoutParams);
        mViewList = inflateViews();
        // Rows whose index is at most middle go left, so the left column takes the extra rows:
        // size 10 gives middle 6, putting 7 rows left and 3 right; size 9 gives middle 4 + 2 = 6,
        // putting 7 left and 2 right.
        int size = mViewList.size();
        int middle;
        if (size % 2 == 0) {
            middle = size / 2 + 1;
        } else {
            middle = size / 2 + 2;
        }
        for (int i = 0; i < size; i++) {
            if (i <= middle) {
                llLeft.addView(mViewList.get(i));
            } else {
                llRight.addView(mViewList.get(i));
            }
        }

        // The container receives both columns; setmIsIntercept on it later locks every row at
        // once.
        layout_content.addView(llLeft);
        layout_content.addView(llRight);
        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.closeSoftInput(PatientCaseInfoActivity.this);
            }
        });

        final Activity activity = this;
        // Returning false lets the scroll view keep handling the touch; the listener only hides
        // the keyboard on the way through.
        findViewById(R.id.contentScrollView).setOnTouchListener((v, event) -> {
            Util.closeSoftInput(activity);
            return false;
        });
    }

    public void initData(Bundle data) {
        // The progress dialog stays up until the delayed fill below has run and dismisses it.
        AlertDialog dialog = DialogSystemUtil.showProgressDialog(this, null);
        // The page source is passed as an ordinal; Bundle.getInt yields 0 for a missing key, which
        // selects the first PatientInfoPageFromEnum constant.
        patientInfoPageFromEnum = PatientInfoPageFromEnum.values()[data.getInt("patientInfoPageFromEnum")];
        // Starts from the configured unique-code type; notifications may change it for this page
        // only, and savePatientInfo copies it back into the config beans.
        temporaryUniqueCodeType = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();
        recordId = data.getInt("recordId");
        uploadId = data.getString("uploadId");
        mPatientInfoBean = data.getParcelable("patientInfoBean");
        ifCanEditPaceState = data.getBoolean("ifCanEditPaceState");
        ifCanEditInfoState = data.getBoolean("ifCanEditInfoState");
        patientCaseBean = data.getParcelable("patientCaseBean");
        mPatientInfoBean = data.getParcelable("patientInfoBean");
        // A bundle without a record gets PatientInfoManager's default record, so the code below
        // can assume a non-null bean.
        if (mPatientInfoBean == null) {
            mPatientInfoBean = PatientInfoManager.generateDefaultPatientInfo();
        }
        //网络模式下性别为空时，按必填配置处理
        if (mPatientInfoBean.getSex() != null && mPatientInfoBean.getSex().equals("") && SettingManager.getInstance().isNetDiagnosisMode()) {
            // Reached only for an empty, non-null sex in net mode: a required SEX item clears the
            // sex to null so the widget starts unset, and an optional one stores the OTHER ordinal
            // as text.
            List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList();
            if (patientInfoConfigMustBeanList != null && patientInfoConfigMustBeanList.size() != 0) {
                for (int i = 0; i < patientInfoConfigMustBeanList.size(); i++) {
                    if (patientInfoConfigMustBeanList.get(i).getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.SEX) {
                        if (patientInfoConfigMustBeanList.get(i).isValue()) {
                            mPatientInfoBean.setSex(null);
                        } else {
                            //性别
                            mPatientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.OTHER.ordinal()));
                        }
                    }
                }
            }

        }
        //推检默认医护信息填充
        if (patientCaseBean == null && LoginManager.getInstance().checkNetLogin()) {
            // For a new case with a network login, the login's office name and user name prefill
            // the applying department and doctor; the check department prefers the office saved by
            // savePatientInfo through saveSelectedCheckOffice and falls back to the login office.
            LoginInfoBean mLoginInfoBean = LoginManager.getInstance().getLoginInfoBean();
            //申请科室
            mPatientInfoBean.setApplyDepartment(mLoginInfoBean.getOfficeName());
            //申请医生
            mPatientInfoBean.setApplyDoctor(mLoginInfoBean.getUserName());
            //检查科室
            LoginInfoBean.Office office = PatientInfoManager.getInstance().getSelectCheckOffice();
            if (office == null) {
                mPatientInfoBean.setCheckDepartmentId(mLoginInfoBean.getOfficeId());
                mPatientInfoBean.setCheckDepartment(mLoginInfoBean.getOfficeName());
            } else {
                mPatientInfoBean.setCheckDepartmentId(office.getOfficeId());
                mPatientInfoBean.setCheckDepartment(office.getOfficeName());
            }
        }
        //紧急状态
        if (lay_urgent == null) {
            // Only when inflateViews did not already create the widget for the pacemaker row; the
            // fill and save code call lay_urgent without null checks.
            lay_urgent = new PatientCaseInfoUrgent(this);
        }
        //患者来源为空时，使用上次保存的来源
        if (mPatientInfoBean.getPatientFrom() == null) {
            // A missing patient source uses the code remembered under PATIENT_FROM_CODE, which
            // savePatientInfo rewrites on every save that has a source; when nothing is stored
            // yet, the value of the second PatientSource constant is stored and used.
            String patientFromCode = MMKV.defaultMMKV().getString("PATIENT_FROM_CODE", "");
            if (TextUtils.isEmpty(patientFromCode)) {
                MMKV.defaultMMKV().encode("PATIENT_FROM_CODE", PatientSettingConfigEnum.PatientSource.values()[1].getValue());
                mPatientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.values()[1].getValue());
            } else {
                mPatientInfoBean.setPatientFrom(patientFromCode);
            }
        }
        // Passes the record with the configured height/weight unit to SettingManager and keeps the
        // record it returns.
        mPatientInfoBean = SettingManager.getInstance().UpdatePatientInfohwUnit(mPatientInfoBean, SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getHeightWeightUnit());
        // The fill waits one second on mHandler; until it runs the widgets still hold their
        // initial values, so a back press or save before then reads those.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs with the HIS and DICOM flags of the record as loaded; later refills pass
                // their own flags.
                initDefaultValue(mPatientInfoBean.isHis(), mPatientInfoBean.isDicom());
                dialog.dismiss();
            }
        }, 1000);
        // Snapshot taken before the delayed fill; initDefaultValue refreshes it from the widgets
        // afterwards so an untouched form compares equal to it.
        patientInfoBeanTemp = SerializableUtils.copy(mPatientInfoBean);
    }

    /**
     * Builds the custom (CUSTOM_01) rows for local mode by merging the labels in the record's ten
     * custom JSON slots with the label list cached in MMKV under SETTING_CUSTOM_PATIENT_INFO; it
     * returns the given rows without custom rows plus one custom row per checked label.
     */
    private List<PatientInfoConfigBean> updatePatientInfoList(List<PatientInfoConfigBean> patientInfoConfigBeanList) {
        // Reads the case and record straight from the launch bundle because it runs inside
        // initView, before initData sets the fields; it also assigns mPatientInfoBean, which
        // initData replaces again.
        PatientCaseBean patientCaseBean = getIntent().getBundleExtra("data").getParcelable("patientCaseBean");
        mPatientInfoBean = getIntent().getBundleExtra("data").getParcelable("patientInfoBean");
        if (mPatientInfoBean == null) {
            mPatientInfoBean = PatientInfoManager.generateDefaultPatientInfo();
        }
        String customPatientInfo0 = mPatientInfoBean.getCustomPatientInfo0();
        String customPatientInfo1 = mPatientInfoBean.getCustomPatientInfo1();
        String customPatientInfo2 = mPatientInfoBean.getCustomPatientInfo2();
        String customPatientInfo3 = mPatientInfoBean.getCustomPatientInfo3();
        String customPatientInfo4 = mPatientInfoBean.getCustomPatientInfo4();
        String customPatientInfo5 = mPatientInfoBean.getCustomPatientInfo5();
        String customPatientInfo6 = mPatientInfoBean.getCustomPatientInfo6();
        String customPatientInfo7 = mPatientInfoBean.getCustomPatientInfo7();
        String customPatientInfo8 = mPatientInfoBean.getCustomPatientInfo8();
        String customPatientInfo9 = mPatientInfoBean.getCustomPatientInfo9();
        // Each non-empty slot is expected to be a JSON object whose keys are custom labels and
        // whose values are the entered text; null and empty slots are left out.
        List<String> customPatientInfoList = new ArrayList<>();
        if (customPatientInfo0 != null && !TextUtils.isEmpty(customPatientInfo0)) {
            customPatientInfoList.add(customPatientInfo0);
        }
        if (customPatientInfo1 != null && !TextUtils.isEmpty(customPatientInfo1)) {
            customPatientInfoList.add(customPatientInfo1);
        }
        if (customPatientInfo2 != null && !TextUtils.isEmpty(customPatientInfo2)) {
            customPatientInfoList.add(customPatientInfo2);
        }
        if (customPatientInfo3 != null && !TextUtils.isEmpty(customPatientInfo3)) {
            customPatientInfoList.add(customPatientInfo3);
        }
        if (customPatientInfo4 != null && !TextUtils.isEmpty(customPatientInfo4)) {
            customPatientInfoList.add(customPatientInfo4);
        }
        if (customPatientInfo5 != null && !TextUtils.isEmpty(customPatientInfo5)) {
            customPatientInfoList.add(customPatientInfo5);
        }
        if (customPatientInfo6 != null && !TextUtils.isEmpty(customPatientInfo6)) {
            customPatientInfoList.add(customPatientInfo6);
        }
        if (customPatientInfo7 != null && !TextUtils.isEmpty(customPatientInfo7)) {
            customPatientInfoList.add(customPatientInfo7);
        }
        if (customPatientInfo8 != null && !TextUtils.isEmpty(customPatientInfo8)) {
            customPatientInfoList.add(customPatientInfo8);
        }
        if (customPatientInfo9 != null && !TextUtils.isEmpty(customPatientInfo9)) {
            customPatientInfoList.add(customPatientInfo9);
        }

        List<CustomInfoBean> customInfoBeanList = new ArrayList<>();
        if (customPatientInfoList.size() != 0) {
            for (int i = 0; i < customPatientInfoList.size(); i++) {
                String s = customPatientInfoList.get(i);
                // Parse failures are swallowed and leave myMap null, so a malformed slot
                // contributes no labels instead of stopping the page.
                Type listType = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                HashMap<String, Object> myMap = null;
                try {
                    myMap = new Gson().fromJson(s, listType);
                } catch (Exception e) {
                }


                if (myMap != null) {
                    Set<String> keySets = myMap.keySet();
                    for (String key : keySets) {
                        // A label with non-empty text starts checked and marked as having a value;
                        // a label with empty text starts unchecked and without a value.
                        CustomInfoBean customInfoBean = new CustomInfoBean(PatientSettingConfigEnum.PatientInfoConfigType.CUSTOM_01, 0, key);
                        customInfoBean.setChecked(true);
                        if (!TextUtils.isEmpty((CharSequence) myMap.get(key))) {
                            customInfoBean.setHasValue(true);
                        } else {
                            customInfoBean.setHasValue(false);
                            customInfoBean.setChecked(false);
                        }
                        customInfoBeanList.add(customInfoBean);
                    }
                }
            }
        }


        List<PatientInfoConfigBean> patientInfoConfigBeans = new ArrayList<>();
        //先去除自定义条目
        for (int j = 0; j < patientInfoConfigBeanList.size(); j++) {
            // Keeps every non-custom row in its configured order; custom rows are rebuilt from the
            // record and the cache below.
            if (patientInfoConfigBeanList.get(j).getPatientInfoConfigType() != PatientInfoConfigType.CUSTOM_01 || patientInfoConfigBeanList.get(j).getPatientInfoConfigType() == null) {
                patientInfoConfigBeans.add(patientInfoConfigBeanList.get(j));
            }
        }
        List<PatientInfoConfigBean> patientInfoConfigBeanListTemp = new ArrayList<>(patientInfoConfigBeans);
        //已有案例且没有自定义值
        if (customPatientInfoList.size() == 0 && patientCaseBean != null) {
            return patientInfoConfigBeanListTemp;
        }
        // The cache holds a JSON list of CustomInfoBean; an empty stored string parses to null
        // here, and every use below checks for a null or empty cache.
        String homeJson = MMKV.defaultMMKV().getString("SETTING_CUSTOM_PATIENT_INFO", "");
        List<CustomInfoBean> customInfoBeanListCash = new Gson().fromJson(homeJson, new TypeToken<List<CustomInfoBean>>() {
        }.getType());
        //复制缓存中的自定义项
        List<CustomInfoBean> customInfoBeanListTempList = null;
        if (customInfoBeanListCash != null && customInfoBeanListCash.size() != 0) {
            customInfoBeanListTempList = new ArrayList<>(customInfoBeanListCash);
        }
        boolean ifCustomChanged = false;
        // When the record has no labels, or its labels match the cache in order by config type and
        // content, the cache list is used as is and ifCustomChanged stays false.
        if (customInfoBeanList.size() == 0 || areListsEqual(customInfoBeanList, customInfoBeanListTempList)) {

        } else {
            //判断当前是否是本案例的自定义值
            customInfoBeanListTempList = new ArrayList<>();
            for (int i = 0; i < customInfoBeanList.size(); i++) {
                if (!customInfoBeanList.get(i).isHasValue() && !isAlreadyExist(customInfoBeanListCash, customInfoBeanList.get(i))) {

                } else {
                    customInfoBeanListTempList.add(customInfoBeanList.get(i));
                }
            }
            ifCustomChanged = true;
        }
        //转移旧的结构中已有的Checked状态
        if (customInfoBeanListCash != null && customInfoBeanListCash.size() != 0) {
            // Checked flags are copied from cache entries with the same content, so a label
            // switched off in the cache stays off here; in the example Ward takes the cache's
            // checked flag.
            for (int i = 0; i < customInfoBeanListCash.size(); i++) {
                for (int j = 0; j < customInfoBeanListTempList.size(); j++) {
                    if (customInfoBeanListCash.get(i).getContent().equals(customInfoBeanListTempList.get(j).getContent())) {
                        customInfoBeanListTempList.get(j).setChecked(customInfoBeanListCash.get(i).isChecked());
                    }
                }
            }
        }

        //有使用自定义的
        if (customInfoBeanListTempList != null && customInfoBeanListTempList.size() != 0) {
            for (int i = 0; i < customInfoBeanListTempList.size(); i++) {
                if (customInfoBeanListTempList.get(i).isChecked()) {
                    PatientInfoConfigBean configBean;
                    // The first constructor flag is always true; the second is true for an
                    // unchanged list, and for a changed list only when the cache holds the same
                    // label checked, and false when there is no cache.
                    if (ifCustomChanged) {
                        if (customInfoBeanListCash == null || customInfoBeanListCash.size() == 0) {
                            configBean = new PatientInfoConfigBean(true, false, PatientInfoConfigType.CUSTOM_01, customInfoBeanListTempList.get(i).getContent());
                        } else {
                            boolean ifOldhave = false;
                            configBean = null;
                            for (int j = 0; j < customInfoBeanListCash.size(); j++) {
                                if (customInfoBeanListCash.get(j).getContent().equals(customInfoBeanListTempList.get(i).getContent()) && customInfoBeanListCash.get(j).isChecked()) {
                                    ifOldhave = true;
                                    configBean = new PatientInfoConfigBean(true, true, PatientInfoConfigType.CUSTOM_01, customInfoBeanListTempList.get(i).getContent());
                                }
                            }
                            if (!ifOldhave) {
                                configBean = new PatientInfoConfigBean(true, false, PatientInfoConfigType.CUSTOM_01, customInfoBeanListTempList.get(i).getContent());
                            }

                        }
                    } else {
                        configBean = new PatientInfoConfigBean(true, true, PatientInfoConfigType.CUSTOM_01, customInfoBeanListTempList.get(i).getContent());
                    }
                    KLog.d("updatePatientInfoList", patientInfoConfigBeanListTemp.size());
                    patientInfoConfigBeanListTemp.add(configBean);
                }
            }
        }


        return patientInfoConfigBeanListTemp;
    }

    /**
     * Tells whether a label's content is in the cached list; a null cache counts as containing
     * every label, so without a cache no empty label is dropped.
     */
    private boolean isAlreadyExist(List<CustomInfoBean> customInfoBeanListCash, CustomInfoBean customInfoBean) {
        if (customInfoBeanListCash == null) {
            return true;
        }
        for (CustomInfoBean infoBean : customInfoBeanListCash) {
            if (infoBean.getContent().equals(customInfoBean.getContent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order-sensitive comparison by config type and content only, ignoring checked and value
     * flags; a null cached list against a non-null first list counts as unequal.
     */
    private boolean areListsEqual(List<CustomInfoBean> customInfoBeanList, List<CustomInfoBean> cachedList) {
        if (customInfoBeanList != null && cachedList == null) {
            return false;
        }
        // 首先比较列表的大小
        if (customInfoBeanList.size() != cachedList.size()) {
            return false;
        }

        // 逐个比较元素
        for (int i = 0; i < customInfoBeanList.size(); i++) {
            CustomInfoBean bean1 = customInfoBeanList.get(i);
            CustomInfoBean bean2 = cachedList.get(i);

            // 比较每个元素的 configType 和 content
            if (bean1.getConfigType() != bean2.getConfigType() || !bean1.getContent().equals(bean2.getContent())) {
                return false;
            }
        }
        // 如果所有元素都相同，则返回 true
        return true;
    }

    /**
     * 初始化布局列表
     */
    @NonNull
    private List<View> inflateViews() {
        // Builds the row widgets: required items first in must-list order, then configured rows,
        // with advance project, pacemaker and inspect item moved to the end and custom rows taken
        // from updatePatientInfoList outside net mode. Each widget is registered in mMustValueMaps
        // or mConfigValueList, the collections that fill, save and reset walk.
        List<View> list = new ArrayList<>();
        //加入配置
        List<PatientInfoConfigBean> noAddConfigList = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigBeanList();
        List<PatientInfoConfigBean> TempConfigList = new ArrayList<>(noAddConfigList);
        List<PatientInfoConfigBean> addPatientInfoConfigBeans = new ArrayList<>();
        //先去除需放到末尾的条目和自定义条目
        for (int j = 0; j < noAddConfigList.size(); j++) {
            PatientInfoConfigType type = noAddConfigList.get(j).getPatientInfoConfigType();
            // These three types are held back and appended after every other row; CUSTOM_01 is
            // only dropped, because custom rows are rebuilt from the record and cache.
            if (type == PatientInfoConfigType.ADVANCE_PROJECT || type == PatientInfoConfigType.PACEMAKER || type == PatientInfoConfigType.INSPECT_ITEM || type == PatientInfoConfigType.CUSTOM_01) {
                if (type == PatientInfoConfigType.CUSTOM_01) {
                    TempConfigList.remove(noAddConfigList.get(j));
                    continue;
                }
                TempConfigList.remove(noAddConfigList.get(j));
                addPatientInfoConfigBeans.add(noAddConfigList.get(j));
            }
        }

        List<PatientInfoConfigBean> configList = new ArrayList<>(TempConfigList);

        // Net mode gets no custom rows at all, since updatePatientInfoList runs only outside it.
        if (!SettingManager.getInstance().isNetDiagnosisMode()) {
            configList = updatePatientInfoList(configList);
        }
        // Held-back rows come after the custom rows, so advance project, pacemaker and inspect
        // item always close the list.
        configList.addAll(addPatientInfoConfigBeans);
        //先必填项
        List<PatientInfoConfigMustBean> patientInfoConfigMustBeans = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList();

        if (configList == null) {
            configList = new ArrayList<>();
        }
        if (patientInfoConfigMustBeans == null) {
            patientInfoConfigMustBeans = new ArrayList<>();
        }
        for (PatientInfoConfigMustBean configBean : patientInfoConfigMustBeans) {
            switch (configBean.getPatientInfoConfigMustType()) {
                case PATIENT_ID:
                    // The patient-ID widget reports its lookups to IDsearchListener.
                    PatientInfoItemIDInputOpera patientInfoItemIDInputOpera = new PatientInfoItemIDInputOpera(this, configBean, null, IDsearchListener);
                    list.add(patientInfoItemIDInputOpera);
                    mMustValueMaps.put(configBean, patientInfoItemIDInputOpera);
                    break;
                case AGE:
                case FIRST_NAME:
                    //简体中文下不显示名
                    if (LanguageSettingUtil.getInstance(this).isChineseSimple() && configBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.FIRST_NAME) {
                        break;
                    }
                case LAST_NAME:
                    PatientInfoItemInputUnit patientInfoItemInputUnit = new PatientInfoItemInputUnit(this, configBean, null);
                    list.add(patientInfoItemInputUnit);
                    mMustValueMaps.put(configBean, patientInfoItemInputUnit);
                    break;
                case SEX:
                case BIRTHDATE:
                    // The birthday flag in SettingManager is set whenever a sex or birthdate
                    // widget is built, before the widget is constructed.
                    SettingManager.getInstance().setChangeBirthDay(true);
                    PatientInfoItemSelectOpera patientInfoItemSelectOpera = new PatientInfoItemSelectOpera(this, configBean, null, true);
                    list.add(patientInfoItemSelectOpera);
                    mMustValueMaps.put(configBean, patientInfoItemSelectOpera);
                    break;
                case ID_NUMBER:
                    // ID_NUMBER gets no widget among the required items; only its required flag is
                    // kept for the ID-number row built below.
                    isSelectIdNumber = configBean.isValue();
                    break;
                default:
                    break;
            }

        }
        Iterator<PatientInfoConfigBean> configIterator = configList.iterator();
        View middleNameUnit = null;
        while (configIterator.hasNext()) {
            PatientInfoConfigBean configBean = configIterator.next();
            boolean canEdit = configBean.isEditAble();
            // The ID-number row is built whatever its own visibility flag, which is overwritten
            // with the required flag from the must list; it reports searches to searchListener.
            if (configBean.getPatientInfoConfigType() == PatientInfoConfigType.ID_NUMBER) {
                configBean.setValue(isSelectIdNumber);
                PatientInfoItemInputOpera patientInfoItemInputOpera = new PatientInfoItemInputOpera(this, null, configBean, searchListener);
                list.add(patientInfoItemInputOpera);
                mConfigValueList.add(new ConfigCotentBean(configBean.getPatientInfoConfigType(), patientInfoItemInputOpera, ""));
                continue;
            }
            if (configBean.getPatientInfoConfigType() == PatientInfoConfigType.CUSTOM_01) {
                // Custom rows are forced visible because updatePatientInfoList only turned checked
                // labels into rows.
                configBean.setValue(true);
            }
            if (configBean.isValue()) {
                switch (configBean.getPatientInfoConfigType()) {
                    case HEIGHT:
                    case WEIGHT:
                    case BED_NUMBER:
                    case MIDDLE_NAME:
                    case BLOOD_PRESSURE:
                    case HOSPITAL_NUMBER:
                    case PHYSICAL_NUMBER:
                    case OUT_PATIENT_NUMBER:
                    case CHECK_NO:
                    case MEDICAL_RECORD_NO:
                    case REGISTER_NO:
                        // These rows are plain input units; after creation, the row whose type
                        // name equals the configured unique-code type gets setEditText instead of
                        // the widget's default state.
                        PatientInfoItemInputUnit patientInfoItemInputUnit = new PatientInfoItemInputUnit(this, null, configBean);
                        list.add(patientInfoItemInputUnit);
                        mConfigValueList.add(new ConfigCotentBean(configBean.getPatientInfoConfigType(), patientInfoItemInputUnit, ""));

                        if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getName().equals(configBean.getPatientInfoConfigType().getName())) {
                            patientInfoItemInputUnit.setEditText();
                        }
                        //中间名稍后移到第三位
                        if (configBean.getPatientInfoConfigType() == PatientInfoConfigType.MIDDLE_NAME) {
                            middleNameUnit = patientInfoItemInputUnit;
                        }
                        break;
                    case RACE:
                    case APPLY_DOCTOR:
                    case CHECK_DOCTOR:
                    case CHECK_DEPARTMENT:
                    case APPLY_DEPARTMENT:
                    case PATIENT_FROM:
                    case PACEMAKER:
                        boolean canEditable = true;

                        // The urgent widget is inserted just before the pacemaker row and replaces
                        // any instance created earlier.
                        if (configBean.getPatientInfoConfigType() == PatientInfoConfigType.PACEMAKER) {
                            //是否起搏器
                            lay_urgent = new PatientCaseInfoUrgent(this);
                            list.add(lay_urgent);
                            if (!ifCanEditPaceState) {
                                canEditable = false;
                            }
                        }

                        PatientInfoItemSelectOpera patientInfoItemSelectOpera2 = new PatientInfoItemSelectOpera(this, null, configBean, canEditable);
                        list.add(patientInfoItemSelectOpera2);
                        mConfigValueList.add(new ConfigCotentBean(configBean.getPatientInfoConfigType(), patientInfoItemSelectOpera2, ""));
                        break;
                    case MEDICATION:
                    case MEDICAL_HISTORY:
                        // Medication and medical history use the library-select widget, which is
                        // created editable.
                        PatientInfoItemLibSelectOpera patientInfoItemLibSelectOpera = new PatientInfoItemLibSelectOpera(this, null, configBean, true);
                        list.add(patientInfoItemLibSelectOpera);
                        mConfigValueList.add(new ConfigCotentBean(configBean.getPatientInfoConfigType(), patientInfoItemLibSelectOpera, ""));
                        break;
                    case ADVANCE_PROJECT:
                        // Advance-project rows are only created in net mode; outside it the config
                        // item produces no row.
                        if (SettingManager.getInstance().isNetDiagnosisMode()) {
                            PatientInfoAdvanceProject patientInfoAdvanceProject = new PatientInfoAdvanceProject(this, null, configBean);
                            list.add(patientInfoAdvanceProject);
                            mConfigValueList.add(new ConfigCotentBean(PatientInfoConfigType.ADVANCE_PROJECT, patientInfoAdvanceProject, ""));
                        }
                        break;
                    case CUSTOM_01:
                        PatientInfoItemInputUnit patientInfoItemInputUnit3 = new PatientInfoItemInputUnit(this, null, configBean);
                        list.add(patientInfoItemInputUnit3);

                        // Custom rows carry their label as content; fill and save look that label
                        // up as the JSON key in the record's custom slots.
                        mConfigValueList.add(new ConfigCotentBean(configBean.getPatientInfoConfigType(), patientInfoItemInputUnit3, configBean.getContentValue()));
                        // Rows whose config is editable get setEditEnabled; others get setEditText
                        // followed by setEditNotEnable.
                        if (canEdit) {
                            patientInfoItemInputUnit3.setEditEnabled();
                        } else {
                            patientInfoItemInputUnit3.setEditText();
                            patientInfoItemInputUnit3.setEditNotEnable();
                        }
                        if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getName().equals(configBean.getPatientInfoConfigType().getName())) {
                            patientInfoItemInputUnit3.setEditText();
                        }
                        break;
                    case EMAIL:
                        PatientInfoItemInputUnit patientEmail = new PatientInfoItemInputUnit(this, null, configBean);
                        list.add(patientEmail);
                        mConfigValueList.add(new ConfigCotentBean(PatientInfoConfigType.EMAIL, patientEmail, ""));
                        if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getName().equals(configBean.getPatientInfoConfigType().getName())) {
                            patientEmail.setEditText();
                        }
                        break;
                    case INSPECT_ITEM:
                        PatientInfoItemSelectCheckProject patientInfoItemSelectCheckProject = new PatientInfoItemSelectCheckProject(this, null, configBean);
                        list.add(patientInfoItemSelectCheckProject);
                        mConfigValueList.add(new ConfigCotentBean(PatientInfoConfigType.INSPECT_ITEM, patientInfoItemSelectCheckProject, ""));
                        break;
                    default:
                        // A config type without a branch here throws, so a new type must be
                        // handled before it can be enabled in settings.
                        throw new IllegalStateException("Unexpected value: " + configBean.getPatientInfoConfigType());
                }

            }
        }
        // The middle-name row is moved to index 2; in simplified Chinese it is then removed from
        // the layout, but it stays in mConfigValueList, so fill and save still process its value.
        if (middleNameUnit != null) {
            list.remove(middleNameUnit);
            list.add(2, middleNameUnit);
            if (LanguageSettingUtil.getInstance(this).isChineseSimple()) {
                list.remove(2);
            }
        }

        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every registration made here is undone in onPause, so notifications and scan-gun input
        // reach the page only while it is in the foreground.
        ScanGunKeyEventHelper.getInstance().init(this);
        // 注册为观察者
        ObserverManager.getInstance().addObserver("notify_patient_info_scan_idcard", this);
        ObserverManager.getInstance().addObserver("notify_patient_info_scan_patient_id", this);
        ObserverManager.getInstance().addObserver("notify_patient_info_age_changed", this);
        ObserverManager.getInstance().addObserver("notify_patient_info_birthday_changed", this);
        ObserverManager.getInstance().addObserver("notify_patient_info_unit_change", this);
        ObserverManager.getInstance().addObserver("notify_brilavex_connect", this);
        ObserverManager.getInstance().addObserver("notify_patient_info_patient_unique_id_change", this);
        ObserverManager.getInstance().addObserver("notify_id_number_edit_focus_loss", this);
        ObserverManager.getInstance().addObserver("notify_bluetooth_scan_gun_data", this);
        ObserverManager.getInstance().addObserver("notify_update_patientcase", this);
        ObserverManager.getInstance().addObserver("notify_main_archives_update", this);
        // Starts the heartbeat query and then the card polling that onPause stops.
        RemoteDiagnosisManager.getInstance().startQueryHeartbeatStatus(getBaseContext());

        readidcard();
    }


    @Override
    public void onPause() {
        super.onPause();
        ScanGunKeyEventHelper.getInstance().destroy();
        // 反注册为观察者
        ObserverManager.getInstance().removeObserver("notify_patient_info_scan_idcard", this);
        ObserverManager.getInstance().removeObserver("notify_patient_info_scan_patient_id", this);
        ObserverManager.getInstance().removeObserver("notify_patient_info_age_changed");
        ObserverManager.getInstance().removeObserver("notify_patient_info_birthday_changed");
        ObserverManager.getInstance().removeObserver("notify_patient_info_unit_change");
        ObserverManager.getInstance().removeObserver("notify_brilavex_connect");
        ObserverManager.getInstance().removeObserver("notify_patient_info_patient_unique_id_change");
        ObserverManager.getInstance().removeObserver("notify_id_number_edit_focus_loss", this);
        ObserverManager.getInstance().removeObserver("notify_bluetooth_scan_gun_data", this);
        ObserverManager.getInstance().removeObserver("notify_update_patientcase", this);
        ObserverManager.getInstance().removeObserver("notify_main_archives_update", this);

        // shutdown blocks new runs; awaitTermination with zero wait returns at once, and the
        // shutdownNow in finally interrupts any read in progress. Nulling the field lets
        // readidcard create a fresh timer on the next onResume.
        if (queryResultTimer != null) {
            try {
                queryResultTimer.shutdown();
                if (!queryResultTimer.awaitTermination(0, TimeUnit.MILLISECONDS)) {
                    queryResultTimer.shutdownNow();
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } finally {
                queryResultTimer.shutdownNow();
                queryResultTimer = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every registration of this observer, then closes the reader device opened in
        // connectBrilavex.
        ObserverManager.getInstance().removeObserver(this);
        JniCommonInterface.CloseDevice();
    }

    public String getToolbarTitle() {
        return null;
    }

    /**
     * 重置
     */
    View.OnClickListener resetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clears every required widget except the patient ID when the configured id-making
            // type is ID_SUMMATION, then clears every other row. A null widget returns from the
            // handler and leaves the remaining rows as they were.
            for (PatientInfoConfigMustBean key : mMustValueMaps.keySet()) {
                OnValueChangedListener valueChangedListener = mMustValueMaps.get(key);
                if (valueChangedListener == null) {
                    return;
                }
                if (valueChangedListener == null) {
                    return;
                }
                switch (key.getPatientInfoConfigMustType()) {
                    case PATIENT_ID:
                        // For other id-making types the patient ID is cleared here and, by falling
                        // through, cleared once more after the switch.
                        if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType() != PatientSettingConfigEnum.IdMakeType.ID_SUMMATION) {
                            valueChangedListener.clear();
                        } else {
                            continue;
                        }
                    default:
                        break;
                }
                valueChangedListener.clear();
            }
            for (ConfigCotentBean bean : mConfigValueList) {
                OnValueChangedListener valueChangedListener = bean.getOnValueChangedListener();
                if (valueChangedListener == null) {
                    return;
                }
                valueChangedListener.clear();
            }
        }
    };

    /**
     * 保存
     */
    View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 双击拦截 10秒
            if (checkIfQuickClick(10 * 1000)) {
                return;
            }
            //案例报告已生成，点击保存可直接关闭当前页面
            if (patientCaseBean != null && patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
                finish();
            } else {
                // Everything else goes through validation and one of the save paths in
                // savePatientInfo.
                savePatientInfo();

            }
        }
    };

    /**
     * 取消
     */
    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 读取身份证信息
     */
    View.OnClickListener readIdOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 处理身份证识别结果
     *
     * @param idCardResult
     */
    private void handleIdCardResult(IDCard idCardResult) {
        // Held true for the whole handling so notify ignores notify_patient_info_birthday_changed
        // while the card fields are being written.
        scanIdFlag = true;
        boolean isError = false;
        // An empty value, or one containing "wrong", in any of name, sex, ID number or birth date
        // marks the scan as failed, and only the error toast is shown.
        if (TextUtils.isEmpty(idCardResult.getName()) || TextUtils.isEmpty(idCardResult.getSex()) || TextUtils.isEmpty(idCardResult.getIdNum()) || TextUtils.isEmpty(idCardResult.getBirthDate()) ||
                idCardResult.getName().contains("wrong") || idCardResult.getSex().contains("wrong") || idCardResult.getIdNum().contains("wrong") || idCardResult.getBirthDate().contains("wrong")
        ) {
            isError = true;
        }
        if (!isError) {
            try {
                // First estimate uses 365-day years. For example, 10,000 days gives 27. This value
                // is overwritten below by the full years from the birthday in the ID number.
                int age = 0;
                String birthDateStr = idCardResult.getBirthDate();
                if (!TextUtils.isEmpty(birthDateStr)) {
                    Date birthDate = DateUtil.dateFromString(birthDateStr, "yyyy年MM月dd日");
                    long nowDate = System.currentTimeMillis();
                    long age1 = (nowDate - birthDate.getTime()) / 1000 / 3600 / 24 / 365;
                    age = (int) age1;
                }

                String name = idCardResult.getName();
                String sexStr = idCardResult.getSex();
                String ageStr = String.valueOf(age);

                String idNumber = idCardResult.getIdNum();
                //通过身份证号可以获取下面信息
                birthDateStr = idNumber.substring(6, 14);

                //根据身份证号获取生日
                if (!TextUtils.isEmpty(birthDateStr)) {
                    birthDateStr = String.format("%s-%s-%s", idNumber.substring(6, 10), idNumber.substring(10, 12), idNumber.substring(12, 14));
                }
                // Full years from the birthday, so someone whose birthday falls later this year
                // is not counted one year older yet.
                int age2 = Date2Util.getAge(DateUtil.dateFromString(birthDateStr, "yyyy-MM-dd"));
                ageStr = String.valueOf(age2);

                // The card's two sex texts map to the MAN and WOMAN ordinals and any other text to
                // OTHER; the widget receives the ordinal.
                int sex = 2;
                if ("男".equals(sexStr)) {
                    sex = PatientSettingConfigEnum.Sex.MAN.ordinal();
                } else if ("女".equals(sexStr)) {
                    sex = PatientSettingConfigEnum.Sex.WOMAN.ordinal();
                } else {
                    sex = PatientSettingConfigEnum.Sex.OTHER.ordinal();
                }
                // Pushes the card values into whichever required widgets exist; the patient-ID
                // widget is left as it is.
                Iterator<PatientInfoConfigMustBean> configIterator = mMustValueMaps.keySet().iterator();
                while (configIterator.hasNext()) {
                    PatientInfoConfigMustBean configBean = configIterator.next();
                    OnValueChangedListener onValueChangedListener = mMustValueMaps.get(configBean);
                    if (onValueChangedListener != null) {
                        switch (configBean.getPatientInfoConfigMustType()) {
                            case PATIENT_ID:
                                break;
                            case SEX:
                                onValueChangedListener.setValue(sex, -1);
                                break;
                            case AGE:
                                Date birthdate = DateUtil.dateFromString(birthDateStr, "yyyy-MM-dd");

                                long agetemp = System.currentTimeMillis() - birthdate.getTime();
                                // Month and day ages use 30-day months and whole days; for
                                // example, 95 days gives 3 months. The unit stored is the one the
                                // age was computed in.
                                mPatientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
                                if (onValueChangedListener.getUnit() == PatientSettingConfigEnum.AgeUnit.MONTH.ordinal()) {
                                    long age1 = agetemp / 1000 / 3600 / 24 / 30;
                                    ageStr = String.valueOf(age1);
                                    mPatientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.MONTH);
                                } else if (onValueChangedListener.getUnit() == PatientSettingConfigEnum.AgeUnit.DAY.ordinal()) {
                                    long age1 = agetemp / 1000 / 3600 / 24;
                                    ageStr = String.valueOf(age1);
                                    mPatientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.DAY);
                                }
                                onValueChangedListener.setValue(!TextUtils.isEmpty(ageStr) ? ageStr : "", mPatientInfoBean.getAgeUnit().ordinal());
                                break;
                            case BIRTHDATE:
                                //返回时间处理
                                if (!TextUtils.isEmpty(birthDateStr)) {

                                } else {
                                    birthDateStr = "";
                                }
                                // An empty birth-date string is still passed to dateFromString;
                                // when that yields null the raw string is shown instead of a
                                // formatted date.
                                Date birthdate2 = DateUtil.dateFromString(birthDateStr, "yyyy-MM-dd");
                                SystemSettingConfigEnum.DateFormatMode dateFormatModeValue = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode();
                                String dateFormatMode = dateFormatModeValue.getValue();
                                // Shown in the configured date format, which the save parses.
                                onValueChangedListener.setValue(birthdate2 != null ? DateUtil.stringFromDate(birthdate2, dateFormatMode) : birthDateStr, -1);
                                break;
                            case FIRST_NAME:
                                String firstName;
                                // Names shorter than 2 characters leave both name rows empty. The
                                // first-name row gets the name without its first character and the
                                // last-name row the whole name, since substring(0) returns it
                                // unchanged; for a three-character name ABC that is BC and ABC.
                                if (!TextUtils.isEmpty(name) && name.length() >= 2) {
                                    firstName = name.substring(1);
                                } else {
                                    firstName = "";
                                }

                                onValueChangedListener.setValue(firstName, -1);
                                break;
                            case LAST_NAME:
                                String lastName;
                                if (!TextUtils.isEmpty(name) && name.length() >= 2) {
                                    lastName = name.substring(0);
                                } else {
                                    lastName = "";
                                }
                                onValueChangedListener.setValue(lastName, -1);
                                break;
                            case ID_NUMBER:
                                break;
                            default:
                                break;
                        }

                    }
                }
                // The ID number goes to the ID-number row, which lives in the config list rather
                // than among the required widgets.
                for (ConfigCotentBean key : mConfigValueList) {
                    OnValueChangedListener valueChangedListener = key.getOnValueChangedListener();
                    PatientInfoConfigType type = key.getType();
                    if (valueChangedListener != null && type == PatientInfoConfigType.ID_NUMBER) {
                        valueChangedListener.setValue(!TextUtils.isEmpty(idNumber) ? idNumber : "", -1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }
        }

        if (isError) {
            ToastUtil.showToast(PatientCaseInfoActivity.this, R.string.usercenter_tip_id_scan_error_msg);
        }
        scanIdFlag = false;

    }

    //挨个设置病人信息
    private void initDefaultValue(boolean isHis, boolean isDicom) {

        // Fills every widget from mPatientInfoBean and sets lock and edit states; isHis drives the
        // HIS tag, the name source and whether an empty unique number overwrites the ID row, and
        // isDicom the DICOM tag. It runs after initData's delay and again whenever a search, scan
        // or notification replaces the record.
        if (mPatientInfoBean == null) {
            return;
        }
        // The HIS tag is only ever shown here; a later non-HIS refill does not hide it again.
        if (isHis) {
            tv_isHis.setVisibility(View.VISIBLE);
        }
        if (isDicom) {
            tv_isDicom.setVisibility(View.VISIBLE);
        } else {
            tv_isDicom.setVisibility(View.GONE);
        }
        // 已诊断/已转移/his/冻结 不可编辑
        DiagnosticStateEnum diagnosticState = patientCaseBean == null ? null : patientCaseBean.getDiagnosticStateEnum();
        layout_content.setmIsIntercept(diagnosticState == DiagnosticStateEnum.DIAGNOSTIC_YES
                || diagnosticState == DiagnosticStateEnum.TRANSFERRED || mPatientInfoBean.isHis() || patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_FREEZE && !ifCanEditInfoState);
        // True when the page is locked; reset is then dimmed and disabled.
        boolean isLocked = diagnosticState == DiagnosticStateEnum.DIAGNOSTIC_YES
                || diagnosticState == DiagnosticStateEnum.TRANSFERRED || mPatientInfoBean.isHis() || patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_FREEZE && !ifCanEditInfoState;

        // A locked page gets a dimmed, unclickable reset button; an unlocked refill leaves the
        // button in whatever state it already has.
        if (isLocked) {
            buttonReset.setAlpha(0.5f);
            buttonReset.setClickable(!isLocked);
        }
        EcgSettingConfigEnum.QrScanType qrScanType = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getQrScanType();
        //语种
        SystemSettingConfigEnum.LanguageMode languageModeValue = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();
        Iterator<PatientInfoConfigMustBean> configIterator = mMustValueMaps.keySet().iterator();
        PatientInfoBean tempPatient = mPatientInfoBean;
        while (configIterator.hasNext()) {//必填项
            PatientInfoConfigMustBean configBean = configIterator.next();
            OnValueChangedListener onValueChangedListener = mMustValueMaps.get(configBean);
            // A null widget returns from the whole fill, leaving later rows, the urgent state and
            // the snapshot refresh undone.
            if (onValueChangedListener == null) {
                return;
            }
            switch (configBean.getPatientInfoConfigMustType()) {
                case PATIENT_ID:
                    // The ID row shows the record field that matches the page's unique-code type;
                    // for every type except UNIQUE_CODE_ID an empty value on a HIS record leaves
                    // the row unchanged, so a HIS result lacking that number keeps what was typed.
                    String patientNumber = "";
                    if (temporaryUniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_ID) {
                        patientNumber = tempPatient.getPatientNumber();
                        onValueChangedListener.setValue(!TextUtils.isEmpty(patientNumber) ? patientNumber : "", -1);
                    } else if (temporaryUniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
                        patientNumber = tempPatient.getInPatientNo();
                        if (!isHis || !TextUtils.isEmpty(patientNumber)) {
                            onValueChangedListener.setValue(!TextUtils.isEmpty(patientNumber) ? patientNumber : "", -1);
                        }
                    } else if (temporaryUniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
                        patientNumber = tempPatient.getOutPatientNo();
                        if (!isHis || !TextUtils.isEmpty(patientNumber)) {
                            onValueChangedListener.setValue(!TextUtils.isEmpty(patientNumber) ? patientNumber : "", -1);
                        }
                    } else if (temporaryUniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
                        patientNumber = tempPatient.getMedicalRecordNo();
                        if (!isHis || !TextUtils.isEmpty(patientNumber)) {
                            onValueChangedListener.setValue(!TextUtils.isEmpty(patientNumber) ? patientNumber : "", -1);
                        }
                    } else if (temporaryUniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
                        patientNumber = tempPatient.getPhysicalNumber();
                        if (!isHis || !TextUtils.isEmpty(patientNumber)) {
                            onValueChangedListener.setValue(!TextUtils.isEmpty(patientNumber) ? patientNumber : "", -1);
                        }
                    } else if (temporaryUniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
                        patientNumber = tempPatient.getRegisterNo();
                        if (!isHis || !TextUtils.isEmpty(patientNumber)) {
                            onValueChangedListener.setValue(!TextUtils.isEmpty(patientNumber) ? patientNumber : "", -1);
                        }
                    } else if (temporaryUniqueCodeType == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
                        patientNumber = tempPatient.getCheckNo();
                        if (!isHis || !TextUtils.isEmpty(patientNumber)) {
                            onValueChangedListener.setValue(!TextUtils.isEmpty(patientNumber) ? patientNumber : "", -1);
                        }
                    }
                    //编辑状态处理
                    PatientInfoItemIDInputOpera unit = (PatientInfoItemIDInputOpera) onValueChangedListener;
                    boolean isLocalNoupdate = GeneralUtils.isLocalNoupdate(mPatientInfoBean);
                    if (isLocalNoupdate) {
                        unit.setEditText();
                    } else {
                        unit.setEditEnabled();
                    }
                    break;
                case SEX:
                    onValueChangedListener.setValue(mPatientInfoBean.getSex(), -1);
                    PatientInfoItemSelectOpera patientSex = (PatientInfoItemSelectOpera) onValueChangedListener;
                    break;
                case AGE:
                    // A record without an age unit is shown with unit ordinal 0.
                    onValueChangedListener.setValue(!TextUtils.isEmpty(mPatientInfoBean.getAge()) ? mPatientInfoBean.getAge() : "", mPatientInfoBean.getAgeUnit() == null ? 0 : mPatientInfoBean.getAgeUnit().ordinal());
                    PatientInfoItemInputUnit patientInfoItemInputUnit1 = (PatientInfoItemInputUnit) onValueChangedListener;
                    break;
                case BIRTHDATE:
                    //返回时间处理
                    String birthDateStr = "";
                    if (!TextUtils.isEmpty(tempPatient.getBirthdate())) {
                        birthDateStr = tempPatient.getBirthdate();
                    } else {
                        birthDateStr = "";
                    }
                    // Stored birthdays are yyyyMMdd and are shown in the configured display
                    // format, the same format savePatientInfo and setPatientInfoToBean parse back.
                    if (!"".equals(birthDateStr)) {
                        SystemSettingConfigEnum.DateFormatMode dateFormatModeValue = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode();
                        String dateFormatMode = dateFormatModeValue.getValue();
                        birthDateStr = DateUtil.stringFromDateNotTimeZone(DateUtil.parseTime(birthDateStr, DateUtil.FormatType.yyyyMMdd), dateFormatMode);
                    }
                    onValueChangedListener.setValue(birthDateStr, -1);
                    PatientInfoItemSelectOpera bos = (PatientInfoItemSelectOpera) onValueChangedListener;
                    break;
                case FIRST_NAME:
                    PatientInfoItemInputUnit patientInfoItemInputUnit2 = (PatientInfoItemInputUnit) onValueChangedListener;
                    // Both language branches set the same first name.
                    if (LanguageSettingUtil.isChineseMode(languageModeValue.getValue().toString())) {
                        onValueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getFirstName()) ? tempPatient.getFirstName() : "", -1);
                    } else {
                        onValueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getFirstName()) ? tempPatient.getFirstName() : "", -1);

                    }
                    break;
                case LAST_NAME:
                    // HIS records show the archive name in the name row; other records show the
                    // last name and fall back to the archive name when it is empty.
                    if (isHis) {
                        onValueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getArchivesName()) ? tempPatient.getArchivesName() : "", -1);
                    } else {
                        if (!TextUtils.isEmpty(tempPatient.getLastName())) {
                            onValueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getLastName()) ? tempPatient.getLastName() : "", -1);
                        } else {
                            onValueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getArchivesName()) ? tempPatient.getArchivesName() : "", -1);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
        for (ConfigCotentBean key : mConfigValueList) {
            OnValueChangedListener valueChangedListener = key.getOnValueChangedListener();
            PatientInfoConfigType type = key.getType();
            String content = key.getContentStr();
            // As for required items, a null widget ends the fill early.
            if (valueChangedListener == null) {
                return;
            }

            switch (type) {
                case RACE:
                    //族裔
                    valueChangedListener.setValue(mPatientInfoBean.getRace(), -1);
                    break;
                case BED_NUMBER:
                    //床号
                    PatientInfoItemInputUnit bedNumberUnit = (PatientInfoItemInputUnit) valueChangedListener;
                    // The bed number is locked by GeneralUtils.isLocalNoupdate alone, before its
                    // value is set.
                    if (GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        bedNumberUnit.setEditText();
                    } else {
                        bedNumberUnit.setEditEnabled();
                    }
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getBedNo()) ? tempPatient.getBedNo() : "", -1);
                    break;
                case MIDDLE_NAME:
                    //中间名
                    valueChangedListener.setValue(!TextUtils.isEmpty(mPatientInfoBean.getMiddleName()) ? mPatientInfoBean.getMiddleName() : "", -1);
                    break;
                case HOSPITAL_NUMBER:
                    //住院号
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getInPatientNo()) ? tempPatient.getInPatientNo() : "", -1);
                    // Each number row is editable only when it is not the page's unique-code
                    // field, which the ID row already shows, and GeneralUtils.isLocalNoupdate is
                    // false for the record; the same rule repeats for the other number rows below.
                    if (InPatientNo == null) {
                        InPatientNo = (PatientInfoItemInputUnit) valueChangedListener;
                    }
                    if (!temporaryUniqueCodeType.getName().equals(type.getName()) && !GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        InPatientNo.setEditEnabled();
                    } else {
                        InPatientNo.setEditText();
                    }
                    break;
                case PHYSICAL_NUMBER:
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getPhysicalNumber()) ? tempPatient.getPhysicalNumber() : "", -1);
                    if (PhysicalNumber == null) {
                        PhysicalNumber = (PatientInfoItemInputUnit) valueChangedListener;
                    }
                    if (!temporaryUniqueCodeType.getName().equals(type.getName()) && !GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        PhysicalNumber.setEditEnabled();
                    } else {
                        PhysicalNumber.setEditText();
                    }
                    break;
                case OUT_PATIENT_NUMBER:
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getOutPatientNo()) ? tempPatient.getOutPatientNo() : "", -1);
                    if (OutPatientNo == null) {
                        OutPatientNo = (PatientInfoItemInputUnit) valueChangedListener;
                    }
                    if (!temporaryUniqueCodeType.getName().equals(type.getName()) && !GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        OutPatientNo.setEditEnabled();
                    } else {
                        OutPatientNo.setEditText();
                    }
                    break;
                case CHECK_NO:
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getCheckNo()) ? tempPatient.getCheckNo() : "", -1);
                    if (CheckNo == null) {
                        CheckNo = (PatientInfoItemInputUnit) valueChangedListener;
                    }
                    if (!temporaryUniqueCodeType.getName().equals(type.getName()) && !GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        CheckNo.setEditEnabled();
                    } else {
                        CheckNo.setEditText();
                    }
                    break;
                case MEDICAL_RECORD_NO:
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getMedicalRecordNo()) ? tempPatient.getMedicalRecordNo() : "", -1);
                    if (MedicalRecordNo == null) {
                        MedicalRecordNo = (PatientInfoItemInputUnit) valueChangedListener;
                    }
                    if (!temporaryUniqueCodeType.getName().equals(type.getName()) && !GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        MedicalRecordNo.setEditEnabled();
                    } else {
                        MedicalRecordNo.setEditText();
                    }
                    break;
                case REGISTER_NO:
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getRegisterNo()) ? tempPatient.getRegisterNo() : "", -1);
                    if (RegisterNo == null) {
                        RegisterNo = (PatientInfoItemInputUnit) valueChangedListener;
                    }
                    if (!temporaryUniqueCodeType.getName().equals(type.getName()) && !GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        RegisterNo.setEditEnabled();
                    } else {
                        RegisterNo.setEditText();
                    }
                    break;
                case MEDICATION:
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getNowUseMedicine()) ? tempPatient.getNowUseMedicine() : "", -1);
                    break;
                case MEDICAL_HISTORY:
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getHistoryDescribed()) ? tempPatient.getHistoryDescribed() : "", -1);
                    break;
                case APPLY_DOCTOR:
                    //申请医生
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getApplyDoctor()) ? tempPatient.getApplyDoctor() : "", -1);
                    break;
                case APPLY_DEPARTMENT:
                    //申请科室
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getApplyDepartment()) ? tempPatient.getApplyDepartment() : "", -1);
                    break;
                case CHECK_DOCTOR:
                    // Check doctor, check department, patient source and inspect item are locked
                    // by GeneralUtils.isLocalNoupdate alone, with no unique-code exception.
                    PatientInfoItemSelectOpera checkDoctor = (PatientInfoItemSelectOpera) valueChangedListener;
                    if (GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        checkDoctor.setEditText();
                    } else {
                        checkDoctor.setEditEnabled();
                    }
                    valueChangedListener.setValue(!TextUtils.isEmpty(mPatientInfoBean.getCheckTechnician()) ? mPatientInfoBean.getCheckTechnician() : "", -1);
                    break;
                case CHECK_DEPARTMENT:
                    PatientInfoItemSelectOpera patientInfoItemSelectOpera = (PatientInfoItemSelectOpera) valueChangedListener;
                    if (GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        patientInfoItemSelectOpera.setEditText();
                    } else {
                        patientInfoItemSelectOpera.setEditEnabled();
                    }
                    //检查科室
                    valueChangedListener.setValue(!TextUtils.isEmpty(mPatientInfoBean.getCheckDepartment()) ? mPatientInfoBean.getCheckDepartment() : "", -1);
                    break;


                case INSPECT_ITEM:
                    // Index 0 holds the RR or drug-test code when that work mode is set, otherwise
                    // the lead-type ordinal or an empty string; index 1 holds the work-mode
                    // ordinal or empty; index 2 the free text.
                    String[] values = new String[3];
                    EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = mPatientInfoBean.getCheckWorkMode();
                    if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                        values[0] = String.valueOf(PatientInfoItemSelectCheckProject.TYPE_RR);
                    } else if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                        values[0] = String.valueOf(PatientInfoItemSelectCheckProject.TYPE_DrugTrial);
                    } else if (mPatientInfoBean.getCheckLeadType() != null) {
                        values[0] = String.valueOf(mPatientInfoBean.getCheckLeadType().ordinal());
                    } else {
                        values[0] = "";
                    }
                    if (mPatientInfoBean.getCheckWorkMode() != null) {
                        values[1] = String.valueOf(mPatientInfoBean.getCheckWorkMode().ordinal());
                    } else {
                        values[1] = "";
                    }
                    values[2] = mPatientInfoBean.getOtherContent();
                    valueChangedListener.setValue(values, -1);
                    PatientInfoItemSelectCheckProject patientInfoItemSelectCheckProject = (PatientInfoItemSelectCheckProject) valueChangedListener;
                    boolean isLocalNoupdate = GeneralUtils.isLocalNoupdate(mPatientInfoBean);
                    if (isLocalNoupdate) {
                        patientInfoItemSelectCheckProject.setEditText();
                    } else {
                        patientInfoItemSelectCheckProject.setEditEnabled();
                    }
                    break;
                case ADVANCE_PROJECT:
                    // The advance-project row receives the list object stored on the record.
                    valueChangedListener.setValue(mPatientInfoBean.getAdvancedProjectList(), -1);
                    break;
                case CUSTOM_01:
                    String homeJson = MMKV.defaultMMKV().getString("SETTING_CUSTOM_PATIENT_INFO", "");
                    List<CustomInfoBean> customInfoBeanList = new Gson().fromJson(homeJson, new TypeToken<List<CustomInfoBean>>() {
                    }.getType());
                    // 创建一个Map
                    Map<String, String> myMap1 = new HashMap<>();
                    if (valueChangedListener.getValue() != null) {
                        myMap1.put(content, (String) valueChangedListener.getValue());
                        // 将Map转换为JSON字符串
                        new Gson().toJson(myMap1);
                    }
                    //将新旧两个结构对比
                    String customPatientInfo0 = mPatientInfoBean.getCustomPatientInfo0();
                    String customPatientInfo1 = mPatientInfoBean.getCustomPatientInfo1();
                    String customPatientInfo2 = mPatientInfoBean.getCustomPatientInfo2();
                    String customPatientInfo3 = mPatientInfoBean.getCustomPatientInfo3();
                    String customPatientInfo4 = mPatientInfoBean.getCustomPatientInfo4();
                    String customPatientInfo5 = mPatientInfoBean.getCustomPatientInfo5();
                    String customPatientInfo6 = mPatientInfoBean.getCustomPatientInfo6();
                    String customPatientInfo7 = mPatientInfoBean.getCustomPatientInfo7();
                    String customPatientInfo8 = mPatientInfoBean.getCustomPatientInfo8();
                    String customPatientInfo9 = mPatientInfoBean.getCustomPatientInfo9();
                    List<String> customPatientInfoList = new ArrayList<>();
                    customPatientInfoList.add(customPatientInfo0);
                    customPatientInfoList.add(customPatientInfo1);
                    customPatientInfoList.add(customPatientInfo2);
                    customPatientInfoList.add(customPatientInfo3);
                    customPatientInfoList.add(customPatientInfo4);
                    customPatientInfoList.add(customPatientInfo5);
                    customPatientInfoList.add(customPatientInfo6);
                    customPatientInfoList.add(customPatientInfo7);
                    customPatientInfoList.add(customPatientInfo8);
                    customPatientInfoList.add(customPatientInfo9);
                    // Scans the ten custom slots of the record and shows the value stored under
                    // this row's label; if several slots hold the label, the last one scanned
                    // wins.
                    for (String jsonString : customPatientInfoList) {
                        // Only null slots are skipped here; a slot whose JSON does not parse is
                        // passed over through the null map below.
                        if (jsonString == null && TextUtils.isEmpty(jsonString)) {
                            continue;
                        }
                        // 定义Map的类型
                        Type listType = new TypeToken<HashMap<String, Object>>() {
                        }.getType();
                        HashMap<String, Object> myMap = null;
                        try {
                            myMap = new Gson().fromJson(jsonString, listType);
                        } catch (Exception e) {
                        }

                        if (myMap != null) {
                            Set<String> keySets = myMap.keySet();
                            for (String key1 : keySets) {
                                String content1 = (String) myMap.get(key1);
                                if (key1.equals(content)) {
                                    //设置对应位置的自定义条目
                                    valueChangedListener.setValue(content1, -1);
                                }
                            }
                        }

                    }
                    break;

                case EMAIL:
                    valueChangedListener.setValue(mPatientInfoBean.getEmailInfo(), -1);
                    break;
                case PATIENT_FROM:
                    PatientInfoItemSelectOpera patientFromItem = (PatientInfoItemSelectOpera) valueChangedListener;
                    if (GeneralUtils.isLocalNoupdate(mPatientInfoBean)) {
                        patientFromItem.setEditText();
                    } else {
                        patientFromItem.setEditEnabled();
                    }
                    // The stored source code is shown as its PatientSource display name.
                    valueChangedListener.setValue(PatientSettingConfigEnum.PatientSource.getName(mPatientInfoBean.getPatientFrom()), -1);
                    break;
                case PACEMAKER:
                    //是否起搏器
                    valueChangedListener.setValue(mPatientInfoBean.isPacemaker(), -1);
                    break;
                case ID_NUMBER:
                    // The ID number is shown as stored, or empty when missing.
                    valueChangedListener.setValue(!TextUtils.isEmpty(tempPatient.getIdNumber()) ? tempPatient.getIdNumber() : "", -1);
                    break;
                case HEIGHT:
                    // A record without a unit uses the configured unit: the value is first set
                    // with that unit's ordinal and then set again below with the CM or INCH
                    // ordinal.
                    PatientSettingConfigEnum.HeightWeightUnit heightWeightUnit = mPatientInfoBean.getHwUnit();
                    if (heightWeightUnit == null) {
                        heightWeightUnit = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getHeightWeightUnit();
                        valueChangedListener.setValue(mPatientInfoBean.getHeight(), SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getHeightWeightUnit().ordinal());
                    }

                    if (heightWeightUnit != null) {

                        if (heightWeightUnit == PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG) {
                            valueChangedListener.setValue(mPatientInfoBean.getHeight(), PatientSettingConfigEnum.HeightUnit.CM.ordinal());
                        } else {
                            //取整数处理
                            if (!TextUtils.isEmpty(mPatientInfoBean.getHeight())) {
                                int height = Integer.parseInt(mPatientInfoBean.getHeight());
                                String newHeight = String.valueOf(height);
                                valueChangedListener.setValue(newHeight, PatientSettingConfigEnum.HeightUnit.INCH.ordinal());
                            } else {
                                valueChangedListener.setValue(mPatientInfoBean.getHeight(), PatientSettingConfigEnum.HeightUnit.INCH.ordinal());
                            }
                        }
                    }

                    break;
                case WEIGHT:
                    PatientSettingConfigEnum.HeightWeightUnit heightWeightUnit1 = mPatientInfoBean.getHwUnit();
                    if (heightWeightUnit1 == null) {
                        heightWeightUnit1 = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getHeightWeightUnit();
                        valueChangedListener.setValue(mPatientInfoBean.getWeight(), SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getHeightWeightUnit().ordinal());
                    }
                    if (heightWeightUnit1 != null) {
                        if (heightWeightUnit1 == PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG) {
                            valueChangedListener.setValue(mPatientInfoBean.getWeight(), PatientSettingConfigEnum.WeightUnit.KG.ordinal());
                        } else {
                            if (!TextUtils.isEmpty(mPatientInfoBean.getWeight())) {
                                int weight = Integer.parseInt(mPatientInfoBean.getWeight());
                                String newWeight = String.valueOf(weight);
                                valueChangedListener.setValue(newWeight, PatientSettingConfigEnum.WeightUnit.LB.ordinal());
                            } else {
                                valueChangedListener.setValue(mPatientInfoBean.getWeight(), PatientSettingConfigEnum.WeightUnit.LB.ordinal());
                            }
                        }
                    }

                    break;
                case BLOOD_PRESSURE:
                    // Blood pressure follows the same pattern as height and weight, ending with
                    // the mmHg or kPa ordinal.
                    PatientSettingConfigEnum.BloodPressureUnit bloodPressureUnit = mPatientInfoBean.getBpUnit();
                    if (bloodPressureUnit == null) {
                        bloodPressureUnit = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getBloodPressureUnit();
                        valueChangedListener.setValue(mPatientInfoBean.getBloodPressure(), SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getBloodPressureUnit().ordinal());
                    }
                    if (bloodPressureUnit != null) {
                        if (bloodPressureUnit == PatientSettingConfigEnum.BloodPressureUnit.UNIT_MMHG) {
                            valueChangedListener.setValue(mPatientInfoBean.getBloodPressure(), PatientSettingConfigEnum.BloodPressureUnit.UNIT_MMHG.ordinal());
                        } else {
                            valueChangedListener.setValue(mPatientInfoBean.getBloodPressure(), PatientSettingConfigEnum.BloodPressureUnit.UNIT_KPA.ordinal());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Existing cases keep their own urgent flag; new ones start from MainEcgManager's add-busy
        // mode. The result is stored in urgent as the reference for ifUrgentChange.
        if (patientCaseBean != null) {
            lay_urgent.setIsUrgent(patientCaseBean.isUrgent());
        } else {
            lay_urgent.setIsUrgent(MainEcgManager.getInstance().getAddBusyMode());
        }
        urgent = lay_urgent.isUrgent();
        // A diagnosed case's urgent flag becomes read-only.
        if (patientCaseBean != null && patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
            lay_urgent.setCanEditable(false);
        }
        // After another second the widget values are copied into the snapshot, so later change
        // checks compare against what the form shows rather than the raw record.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPatientInfoToBean(patientInfoBeanTemp);
            }
        }, 1000);
    }

    public boolean isisQBQChanged() {

        // True when the pacemaker flag differs from the snapshot; false when either record is
        // missing. Both save paths use it to send patient_case_param_change.
        if (mPatientInfoBean != null && patientInfoBeanTemp != null) {
            return mPatientInfoBean.isPacemaker() == patientInfoBeanTemp.isPacemaker() ? false : true;
        } else {
            return false;
        }
    }

    /**
     * 保存个体信息
     */
    public void savePatientInfo() {
        // Validates and copies widget values into mPatientInfoBean, then takes one path: local
        // store for local or offline cases, notify-only for freeze pages, or
        // PatientInfoManager.saveInfo. A failed check shows a dialog and returns before anything
        // is stored, though the record may already hold some of the new values.
        SystemSettingConfigEnum.LanguageMode languageModeValue = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();
        if (mPatientInfoBean == null) {
            // Never null after initData, which always sets a record; a fresh bean is the guard for
            // any other caller.
            mPatientInfoBean = new PatientInfoBean();
        }
        Iterator<PatientInfoConfigMustBean> configIterator = mMustValueMaps.keySet().iterator();
        while (configIterator.hasNext()) {
            PatientInfoConfigMustBean configBean = configIterator.next();
            OnValueChangedListener onValueChangedListener = mMustValueMaps.get(configBean);
            // A filled required widget writes the page's unique-code type into SettingManager's
            // and MainEcgManager's config beans whenever the compared values differ, so the
            // PATIENT_ID case below reads the page's type.
            if (onValueChangedListener != null && onValueChangedListener.getValue() != null && !onValueChangedListener.getValue().equals("")) {
                if (!temporaryUniqueCodeType.getName().equals(MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType())) {
                    SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().setUniqueCodeType(temporaryUniqueCodeType);
                    MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().setUniqueCodeType(temporaryUniqueCodeType);
                }
            } else {

                // An empty required item is named in the alert by its config name, the patient ID
                // by the unique-code type name, and in simplified Chinese the last name by the
                // name string; setLastClickTime(0) lifts the 10 s click guard so the user can
                // correct and save again.
                String configName = configBean.getPatientInfoConfigMustType().getName();
                String s = PatientInfoConfigMustType.PATIENT_ID.getName();
                if (configName.equals(s)) {
                    configName = temporaryUniqueCodeType.getName();
                }

                if (configBean.isValue()) {
                    setLastClickTime(0);
                    DialogSystemUtil.alertTipSimple(this, (LanguageSettingUtil.getInstance(this).isChineseSimple() && configBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.LAST_NAME ? getString(R.string.usercenter_text_patientinfo_name) : configName) + getString(R.string.usercenter_text_patientinfo_unable_empty));
                    return;
                }

                SettingManager.getInstance().isNetDiagnosisMode();
            }
            if ((onValueChangedListener.getValue() instanceof String && TextUtils.isEmpty(onValueChangedListener.getValue().toString())) && configBean.isValue()) {
                if (configBean.getPatientInfoConfigMustType() != PatientInfoConfigMustType.PATIENT_ID) {
                    if (LanguageSettingUtil.getInstance(this).isChineseSimple() && configBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.LAST_NAME) {
                        DialogSystemUtil.alertTipSimple(this, getString(R.string.usercenter_text_patientinfo_name) + getString(R.string.usercenter_text_patientinfo_unable_empty));
                        return;
                    } else {
                        DialogSystemUtil.alertTipSimple(this, configBean.getPatientInfoConfigMustType().getName() + getString(R.string.usercenter_text_patientinfo_unable_empty));
                        return;
                    }
                } else {
                    if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType() == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_ID) {
                        DialogSystemUtil.alertTipSimple(this, configBean.getPatientInfoConfigMustType().getName() + getString(R.string.usercenter_text_patientinfo_unable_empty));
                        return;
                    } else if (TextUtils.isEmpty(mPatientInfoBean.getPatientNumber())) {
                        return;
                    }
                }

            }
            switch (configBean.getPatientInfoConfigMustType()) {
                case PATIENT_ID:
                    String tempPatientID = mPatientInfoBean.getPatientNumber();
                    // The patient-ID value goes to the record field of the configured unique-code
                    // type; a check number that came from a single HIS result is kept rather than
                    // overwritten.
                    PatientSettingConfigEnum.UniqueCodeType uniqueCodeTypeTemp = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();
                    if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
                        mPatientInfoBean.setInPatientNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
                        mPatientInfoBean.setOutPatientNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
                        mPatientInfoBean.setMedicalRecordNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
                        mPatientInfoBean.setPhysicalNumber(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
                        mPatientInfoBean.setRegisterNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
                        if (!isHisSearch) {
                            mPatientInfoBean.setCheckNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                        }
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_ID) {
                        mPatientInfoBean.setPatientNumber(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    }

                    //原ID为空时，用当前值填充
                    if (tempPatientID == null || TextUtils.isEmpty(tempPatientID)) {
                        mPatientInfoBean.setPatientNumber(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    }
                    break;
                case FIRST_NAME:
                    // In Chinese mode the name also goes to the archive name; with both first and
                    // last name present, whichever the HashMap visits last decides it.
                    if (LanguageSettingUtil.isChineseMode(languageModeValue.getValue().toString())) {
                        mPatientInfoBean.setArchivesName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                        mPatientInfoBean.setFirstName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else {
                        mPatientInfoBean.setFirstName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    }

                    break;
                case LAST_NAME:
                    if (LanguageSettingUtil.isChineseMode(languageModeValue.getValue().toString())) {
                        mPatientInfoBean.setArchivesName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                        mPatientInfoBean.setLastName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else {
                        mPatientInfoBean.setLastName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    }
                    break;
                case SEX:
                    mPatientInfoBean.setSex(onValueChangedListener.getValue() != null ? String.valueOf(onValueChangedListener.getValue()) : "");
                    break;
                case AGE:
                    // The age is parsed as int, checked by CustomTimerUtils.tipsForOverAge, and a
                    // negative unit is treated as 0; a non-empty tip blocks the save and lifts the
                    // click guard.
                    if (onValueChangedListener.getValue() != null && !TextUtils.isEmpty(onValueChangedListener.getValue().toString())) {
                        int ageValue = Integer.parseInt(onValueChangedListener.getValue().toString());
                        int unit = Math.max(onValueChangedListener.getUnit(), 0);
                        //超出预设年龄判断 超过年龄，无法保存，提示
                        String tips = CustomTimerUtils.tipsForOverAge(ageValue, unit, getBaseContext());
                        if (!TextUtils.isEmpty(tips)) {
                            setLastClickTime(0);
                            DialogSystemUtil.alertTipSimple(this, tips);
                            return;
                        }
                        // Unit 1 values of 12 or more become unit 0 by integer division: 30
                        // becomes 2, dropping the remaining 6.
                        if (unit == 1 && ageValue >= 12) {
                            ageValue = ageValue / 12;
                            unit = 0;
                        }
                        mPatientInfoBean.setAge(ageValue + "");
                        mPatientInfoBean.setAgeUnit(AgeUnit.values()[unit]);
                    }
                    break;
                case BIRTHDATE:
                    // The birthday is parsed in the configured display format and stored as
                    // yyyyMMdd; a parse failure stores an empty string and the save continues.
                    String birthDateStr = onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "";
                    if ("".equals(birthDateStr)) {

                    } else {
                        try {
                            //字符串转换为Date
                            SystemSettingConfigEnum.DateFormatMode dateFormatModeValue = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode();
                            String dateFormatMode = dateFormatModeValue.getValue();
                            Date date = DateUtil.dateFromString(birthDateStr, dateFormatMode);

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            birthDateStr = DateUtil.formatDate(calendar.getTime(), DateUtil.FormatType.yyyyMMdd);
                        } catch (Exception e) {
                            birthDateStr = "";
                        }
                    }
                    mPatientInfoBean.setBirthdate(birthDateStr);
                    break;

                default:
                    break;
            }
        }

        for (ConfigCotentBean key : mConfigValueList) {
            // The configured unique-code type is read for every row; it was updated from the
            // page's type during the required-item pass.
            PatientSettingConfigEnum.UniqueCodeType uniqueCodeTypeTemp = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();
            OnValueChangedListener valueChangedListener = key.getOnValueChangedListener();
            PatientSettingConfigEnum.PatientInfoConfigType type = key.getType();
            String content = key.getContentStr();
            if (valueChangedListener == null) {
                return;
            }
            switch (type) {
                case RACE:
                    // The race selection is cast to int; no selection stores -1.
                    mPatientInfoBean.setRace(valueChangedListener.getValue() != null ? (int) valueChangedListener.getValue() : -1);
                    break;
                case BED_NUMBER:
                    mPatientInfoBean.setBedNo(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    break;
                case MIDDLE_NAME:
                    mPatientInfoBean.setMiddleName(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    break;
                case HOSPITAL_NUMBER:
                    // Each number row is skipped when its field is the unique code, because the
                    // PATIENT_ID case already wrote that field from the ID row.
                    if (uniqueCodeTypeTemp != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
                        mPatientInfoBean.setInPatientNo(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    }
                    break;
                case PHYSICAL_NUMBER:
                    if (uniqueCodeTypeTemp != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
                        mPatientInfoBean.setPhysicalNumber(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    }
                    break;
                case OUT_PATIENT_NUMBER:
                    if (uniqueCodeTypeTemp != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
                        mPatientInfoBean.setOutPatientNo(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    }
                    break;
                case CHECK_NO:
                    if (uniqueCodeTypeTemp != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
                        mPatientInfoBean.setCheckNo(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    }
                    break;
                case MEDICAL_RECORD_NO:
                    if (uniqueCodeTypeTemp != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
                        mPatientInfoBean.setMedicalRecordNo(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    }
                    break;
                case REGISTER_NO:
                    if (uniqueCodeTypeTemp != PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
                        mPatientInfoBean.setRegisterNo(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    }
                    break;
                case MEDICATION:
                    mPatientInfoBean.setNowUseMedicine(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    break;
                case MEDICAL_HISTORY:
                    mPatientInfoBean.setHistoryDescribed(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    break;
                case APPLY_DOCTOR:
                    mPatientInfoBean.setApplyDoctor(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    break;
                case APPLY_DEPARTMENT:
                    mPatientInfoBean.setApplyDepartment(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    break;
                case CHECK_DOCTOR:
                    mPatientInfoBean.setCheckTechnician(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    break;
                case CHECK_DEPARTMENT:
                    // Only a selected item changes the department; it is also saved as the
                    // selected check office, which initData reads for the next new case.
                    PatientInfoItemSelectOpera patientInfoItemSelectOpera = (PatientInfoItemSelectOpera) valueChangedListener;
                    PopItemBean popItemBean = patientInfoItemSelectOpera.getSelectItemBean();
                    if (popItemBean != null) {
                        LoginInfoBean.Office office = new LoginInfoBean.Office();
                        office.setOfficeId(String.valueOf(popItemBean.getValue()));
                        office.setOfficeName(popItemBean.getName());

                        mPatientInfoBean.setCheckDepartmentId(office.getOfficeId());
                        mPatientInfoBean.setCheckDepartment(office.getOfficeName());

                        //同步检查科室到用户信息
                        PatientInfoManager.getInstance().saveSelectedCheckOffice(getApplication(), office);
                    }
                    break;
                case PATIENT_FROM:
                    mPatientInfoBean.setPatientFrom(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    break;
                case PACEMAKER:
                    //是否起搏器
                    mPatientInfoBean.setPacemaker((Boolean) valueChangedListener.getValue());
                    break;
                case HEIGHT:
                    // The widget's unit ordinal picks CM/KG or INCH/LB; height and weight both set
                    // the record's single unit, so the row saved later decides it.
                    if (PatientSettingConfigEnum.HeightUnit.values()[valueChangedListener.getUnit()] == PatientSettingConfigEnum.HeightUnit.CM) {
                        mPatientInfoBean.setHeight(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                        mPatientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG);
                    } else {
                        if (TextUtils.isEmpty((String) valueChangedListener.getValue())) {
                            mPatientInfoBean.setHeight("");
                        } else {
                            mPatientInfoBean.setHeight(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                        }

                        mPatientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_INCH_LB);
                    }
                    break;
                case WEIGHT:
                    if (PatientSettingConfigEnum.WeightUnit.values()[valueChangedListener.getUnit()] == PatientSettingConfigEnum.WeightUnit.KG) {
                        mPatientInfoBean.setWeight(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                        mPatientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG);
                    } else {
                        if (TextUtils.isEmpty((String) valueChangedListener.getValue())) {
                            mPatientInfoBean.setWeight("");
                        } else {
                            mPatientInfoBean.setWeight(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                        }
                        mPatientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_INCH_LB);
                    }
                    break;
                case BLOOD_PRESSURE:
                    String bloodPressure = (String) valueChangedListener.getValue();
                    // The value is split on '/': 120/80 passes and is stored, 80/120 shows the
                    // order error and returns without storing, and '/' alone splits to no parts
                    // and is stored as empty.
                    String[] bloodPressureValueArr = bloodPressure.split("/");
                    PatientSettingConfigEnum.BloodPressureUnit bloodPressureUnit = PatientSettingConfigEnum.BloodPressureUnit.values()[valueChangedListener.getUnit()];
                    mPatientInfoBean.setBpUnit(bloodPressureUnit);
                    boolean error = false;
                    if (bloodPressureValueArr.length == 2) {
                        int minBloodPressure = Integer.parseInt(bloodPressureValueArr[1]);
                        if (!TextUtils.isEmpty(bloodPressureValueArr[0]) && minBloodPressure > Integer.parseInt(bloodPressureValueArr[0])) {
                            DialogSystemUtil.alertTipSimple(this, R.string.usercenter_text_patientinfo_bp_error);
                            error = true;
                        }

                    }
                    if (error) {
                        return;
                    }
                    if (bloodPressureValueArr.length == 0) {
                        mPatientInfoBean.setBloodPressure("");
                    } else {
                        mPatientInfoBean.setBloodPressure(bloodPressure);
                    }
                    break;

                case INSPECT_ITEM:
                    // Index 0 holds a work-mode code or lead-type ordinal; when it is empty, index
                    // 3 can still select RR or drug test; index 2 is the free text and is always
                    // stored.
                    String[] values = (String[]) valueChangedListener.getValue();
                    //兼容旧数据结构
                    if (!TextUtils.isEmpty(values[0])) {
                        int leadType = Integer.parseInt(values[0]);
                        if (leadType == PatientInfoItemSelectCheckProject.TYPE_RR) {
                            mPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR);
                            mPatientInfoBean.setCheckLeadType(null);
                        } else if (leadType == PatientInfoItemSelectCheckProject.TYPE_DrugTrial) {
                            mPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST);
                            mPatientInfoBean.setCheckLeadType(null);
                        } else {
                            mPatientInfoBean.setCheckLeadType(!TextUtils.isEmpty(values[0]) ? EcgSettingConfigEnum.LeadType.values()[Integer.parseInt(values[0])] : null);

                            mPatientInfoBean.setCheckWorkMode(null);
                        }

                    } else if (!TextUtils.isEmpty(values[3])) {

                        int leadType = Integer.parseInt(values[3]);
                        if (leadType == PatientInfoItemSelectCheckProject.TYPE_RR) {
                            mPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR);
                            mPatientInfoBean.setCheckLeadType(null);
                        } else if (leadType == PatientInfoItemSelectCheckProject.TYPE_DrugTrial) {
                            mPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST);
                            mPatientInfoBean.setCheckLeadType(null);
                        }
                    }
                    mPatientInfoBean.setOtherContent(!TextUtils.isEmpty(values[2]) ? values[2] : "");
                    break;
                case ADVANCE_PROJECT:
                    List advancedProjectList = (List) valueChangedListener.getValue();
                    mPatientInfoBean.setAdvancedProjectList((List) valueChangedListener.getValue());
                    break;
                case EMAIL:
                    // The e-mail text is stored as the widget returns it, including null.
                    mPatientInfoBean.setEmailInfo((String) valueChangedListener.getValue());
                    break;
                case ID_NUMBER:
                    String configBeanValue = (String) valueChangedListener.getValue();
                    // An empty ID number fails only when the must list marks it required; in
                    // simplified Chinese a non-empty number must come back unchanged from
                    // IDCardValidate.validate_effective.
                    if (isSelectIdNumber && TextUtils.isEmpty(configBeanValue)) {
                        DialogSystemUtil.alertTipSimple(this, getString(R.string.usercenter_text_patientinfo_idcard_empty));
                        return;
                    } else if (LanguageSettingUtil.isSimpleChineseMode(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode().getValue().toString())) {
                        if (!TextUtils.isEmpty(configBeanValue) && !IDCardValidate.validate_effective(configBeanValue).equals(configBeanValue)) {
                            DialogSystemUtil.alertTipSimple(this, getString(R.string.usercenter_text_patientinfo_idcard_err));
                            return;
                        }
                    }
                    mPatientInfoBean.setIdNumber(valueChangedListener.getValue() != null ? (String) valueChangedListener.getValue() : "");
                    break;
                case CUSTOM_01:
                    String homeJson = MMKV.defaultMMKV().getString("SETTING_CUSTOM_PATIENT_INFO", "");
                    List<CustomInfoBean> customInfoBeanList = new Gson().fromJson(homeJson, new TypeToken<List<CustomInfoBean>>() {
                    }.getType());
                    // 创建一个Map
                    Map<String, String> myMap1 = new HashMap<>();
                    // The row value is saved as a one-key JSON object {label: value}; a null value
                    // writes an empty string into the slot.
                    String dataJson = "";
                    if (valueChangedListener.getValue() != null) {
                        myMap1.put(content, (String) valueChangedListener.getValue());
                        // 将Map转换为JSON字符串
                        dataJson = new Gson().toJson(myMap1);
                    }
                    String json = dataJson;
                    //将新旧两个结构对比
                    String customPatientInfo0 = mPatientInfoBean.getCustomPatientInfo0();
                    String customPatientInfo1 = mPatientInfoBean.getCustomPatientInfo1();
                    String customPatientInfo2 = mPatientInfoBean.getCustomPatientInfo2();
                    String customPatientInfo3 = mPatientInfoBean.getCustomPatientInfo3();
                    String customPatientInfo4 = mPatientInfoBean.getCustomPatientInfo4();
                    String customPatientInfo5 = mPatientInfoBean.getCustomPatientInfo5();
                    String customPatientInfo6 = mPatientInfoBean.getCustomPatientInfo6();
                    String customPatientInfo7 = mPatientInfoBean.getCustomPatientInfo7();
                    String customPatientInfo8 = mPatientInfoBean.getCustomPatientInfo8();
                    String customPatientInfo9 = mPatientInfoBean.getCustomPatientInfo9();
                    List<String> customPatientInfoList = new ArrayList<>();
                    customPatientInfoList.add(customPatientInfo0);
                    customPatientInfoList.add(customPatientInfo1);
                    customPatientInfoList.add(customPatientInfo2);
                    customPatientInfoList.add(customPatientInfo3);
                    customPatientInfoList.add(customPatientInfo4);
                    customPatientInfoList.add(customPatientInfo5);
                    customPatientInfoList.add(customPatientInfo6);
                    customPatientInfoList.add(customPatientInfo7);
                    customPatientInfoList.add(customPatientInfo8);
                    customPatientInfoList.add(customPatientInfo9);
                    boolean ifitemCustomChanged = false;
                    // First pass: every slot whose JSON contains this row's label is overwritten
                    // with the new object.
                    for (int i = 0; i < customPatientInfoList.size(); i++) {

                        if ((customPatientInfoList.get(i) == null) && TextUtils.isEmpty(customPatientInfoList.get(i))) {
                            continue;
                        }

                        // 定义Map的类型
                        Type listType = new TypeToken<HashMap<String, Object>>() {
                        }.getType();
                        HashMap<String, Object> myMap = null;
                        try {
                            myMap = new Gson().fromJson(customPatientInfoList.get(i), listType);
                        } catch (Exception e) {
                        }

                        if (myMap != null) {
                            Set<String> keySets = myMap.keySet();
                            for (String key1 : keySets) {
                                if (key1.equals(content)) {
                                    //设置对应位置的自定义条目
                                    switch (i) {
                                        case 0:
                                            mPatientInfoBean.setCustomPatientInfo0(json);
                                            break;
                                        case 1:
                                            mPatientInfoBean.setCustomPatientInfo1(json);
                                            break;
                                        case 2:
                                            mPatientInfoBean.setCustomPatientInfo2(json);
                                            break;
                                        case 3:
                                            mPatientInfoBean.setCustomPatientInfo3(json);
                                            break;
                                        case 4:
                                            mPatientInfoBean.setCustomPatientInfo4(json);
                                            break;
                                        case 5:
                                            mPatientInfoBean.setCustomPatientInfo5(json);
                                            break;
                                        case 6:
                                            mPatientInfoBean.setCustomPatientInfo6(json);
                                            break;
                                        case 7:
                                            mPatientInfoBean.setCustomPatientInfo7(json);
                                            break;
                                        case 8:
                                            mPatientInfoBean.setCustomPatientInfo8(json);
                                            break;
                                        case 9:
                                            mPatientInfoBean.setCustomPatientInfo9(json);
                                            break;

                                    }
                                    ifitemCustomChanged = true;
                                }
                            }
                        }

                    }
                    //没有写入，就写入第一个空位
                    if (!ifitemCustomChanged) {
                        for (int i = 0; i < customPatientInfoList.size(); i++) {
                            if (((customPatientInfoList.get(i) == null) || TextUtils.isEmpty(customPatientInfoList.get(i))) && !ifitemCustomChanged) {
                                //设置对应位置的自定义条目
                                switch (i) {
                                    case 0:
                                        mPatientInfoBean.setCustomPatientInfo0(json);
                                        break;
                                    case 1:
                                        mPatientInfoBean.setCustomPatientInfo1(json);
                                        break;
                                    case 2:
                                        mPatientInfoBean.setCustomPatientInfo2(json);
                                        break;
                                    case 3:
                                        mPatientInfoBean.setCustomPatientInfo3(json);
                                        break;
                                    case 4:
                                        mPatientInfoBean.setCustomPatientInfo4(json);
                                        break;
                                    case 5:
                                        mPatientInfoBean.setCustomPatientInfo5(json);
                                        break;
                                    case 6:
                                        mPatientInfoBean.setCustomPatientInfo6(json);
                                        break;
                                    case 7:
                                        mPatientInfoBean.setCustomPatientInfo7(json);
                                        break;
                                    case 8:
                                        mPatientInfoBean.setCustomPatientInfo8(json);
                                        break;
                                    case 9:
                                        mPatientInfoBean.setCustomPatientInfo9(json);
                                        break;

                                }
                                ifitemCustomChanged = true;
                            }
                        }
                    }


                    break;
                default:
                    break;
            }
        }

        // isAgeOrSexChanged returns true, so ifChange is true and the sticky refresh event is
        // posted on every successful save.
        boolean ifChange = isAgeOrSexChanged();

        // Remembers the source for initData's default on the next record without one.
        if (!TextUtils.isEmpty(mPatientInfoBean.getPatientFrom())) {
            MMKV.defaultMMKV().encode("PATIENT_FROM_CODE", mPatientInfoBean.getPatientFrom());
        }

        //满足以下任一条件时，直接保存至本地
        if ((SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE
                && patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ORDERLIST_MODIFY)
                || (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) && (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode() != SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE)
                || (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) && LoginManager.getInstance().isOfflineLogin() &&
                (patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ORDERLIST_MODIFY || patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_PATIENT_CASE_MODIFY)
                || (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) && "-1".equals(mPatientInfoBean.getUploadId())) {

            //语种
            if (!LanguageSettingUtil.isChineseMode(languageModeValue.getValue().toString())) {
                // This local path runs for local mode editing from the order list, net mode with
                // demo mode not DEMOMODE_CLOSE, net-mode offline logins editing from the order
                // list or case page, and net-mode records whose upload id is -1; && binds tighter
                // than ||, so each line is one alternative. Outside Chinese mode the archive name
                // is built from first, middle and last names.
                mPatientInfoBean.setArchivesName(PatientInfoManager.formatPatientName(mPatientInfoBean.getFirstName(), mPatientInfoBean.getMiddleName(), mPatientInfoBean.getLastName()));
            }
            if (patientCaseBean == null) {
                // A new case is created as a local-mode case waiting to be checked, with 12-lead
                // and real-time sampling filled in when unset; insertItem's flag is false for this
                // new case and true for an update.
                PatientCaseBean patientCaseBeanTemp = new PatientCaseBean();
                patientCaseBeanTemp.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
                patientCaseBeanTemp.setCreateTime(System.currentTimeMillis());
                patientCaseBeanTemp.setDiagnosticStateEnum(DiagnosticStateEnum.TO_CHECK);
                patientCaseBeanTemp.setUrgent(lay_urgent.isUrgent());
                //导联模式为空时默认12导联，工作模式为空时默认实时采集
                if (mPatientInfoBean.getCheckLeadType() == null) {
                    mPatientInfoBean.setCheckLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
                }
                if (mPatientInfoBean.getCheckWorkMode() == null) {
                    mPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
                }
                patientCaseBeanTemp.setArchivesBean(mPatientInfoBean);
                patientCaseBeanTemp.setDemoMode(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode());
                AppointmentDaoLocal.insertItem(patientCaseBeanTemp, false);
            } else {
                patientCaseBean.setUrgent(lay_urgent.isUrgent());
                patientCaseBean.setArchivesBean(mPatientInfoBean);
                AppointmentDaoLocal.insertItem(patientCaseBean, true);
            }
            //姓名和年龄、性别变化 刷新心电图界面
            if (ifChange) {
                // Posted sticky so a screen that registers later still receives the patient-number
                // event.
                EventBus.getDefault().postSticky(new MessageEvent(mPatientInfoBean.getPatientNumber()));
            }
            ObserverManager.getInstance().notifyAsync("notify_appointment_add",
                    null, null);
            ObserverManager.getInstance().notifyAsync("notify_patient_case_management_list_refresh", null, null);

            // Order-list pages and other pages listen to different archive-update keys; this one
            // is sent synchronously.
            String tip = patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ORDERLIST_MODIFY ? "notify_appointment_archives_update" : "notify_preview_archives_update";
            ObserverManager.getInstance().notify(tip, null, mPatientInfoBean);
            if (isisQBQChanged() && patientCaseBean != null) {
                ObserverManager.getInstance().notifyAsync("patient_case_param_change",
                        null, patientCaseBean);
            }
            //同步诊断页面的数据
            if (patientCaseBean != null) {
                // Also writes the case to the case store so the diagnosis page sees the edited
                // record.
                PatientCaseDaoLocal.updatePatientInfo(patientCaseBean);
            }
            finish();
            return;
        }
        // Reached only when the local path did not apply.
        if (patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ARCHIVES_INFO_CURRENT) {
            // 档案页面保存而不是个人信息修改保存，同步案例紧急状态
            ObserverManager.getInstance().notify("notify_sync_appointment_urgent_status", null, lay_urgent.isUrgent());
        }

        // Freeze pages only hand the edited record to their listener and close; nothing is stored
        // here.
        if (patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_FREEZE) {
            ObserverManager.getInstance().notify("notify_patient_info_change_freeze", null, mPatientInfoBean);
            finish();
            return;
        }
        // In net mode with an upload id, a changed urgent flag is sent on its own, and its success
        // refreshes the list matching the page source; the record save below does not wait for it.
        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE
                && !TextUtils.isEmpty(uploadId) && ifUrgentChange()) {
            PatientCaseBean patientCaseBeanTemp = new PatientCaseBean();
            patientCaseBeanTemp.setUploadId(uploadId);
            patientCaseBeanTemp.setUrgent(lay_urgent.isUrgent());
            RemoteDiagnosisManager.getInstance().changeUrgent(this, patientCaseBeanTemp, new CallBackCommon() {
                @Override
                public void callBackSuccess(Object response) {
                    if (patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ORDERLIST_MODIFY) {
                        ObserverManager.getInstance().notifyAsync("notify_appointment_add",
                                null, null);
                    } else {
                        ObserverManager.getInstance().notifyAsync("notify_patient_case_management_list_refresh", null, null);
                    }
                }

            });
        }


        //语种
        if (!LanguageSettingUtil.isChineseMode(languageModeValue.getValue().toString())) {
            mPatientInfoBean.setArchivesName(PatientInfoManager.formatPatientName(mPatientInfoBean.getFirstName(), mPatientInfoBean.getMiddleName(), mPatientInfoBean.getLastName()));
        }

        // id_make_type为空时，保存为默认值
        if (mPatientInfoBean.getIdMakeType() == null) {
            // A record without an id-making type gets the configured default.
            mPatientInfoBean.setIdMakeType(SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType());
        }

        AlertDialog dialog = DialogSystemUtil.showProgressDialog(this, R.string.main_text_save_ing, null);
        // Existing cases are updated locally before the remote save starts, so the local copy is
        // written even if that save fails.
        if (patientCaseBean != null) {
            patientCaseBean.setUrgent(lay_urgent.isUrgent());
            patientCaseBean.setArchivesBean(mPatientInfoBean);
            AppointmentDaoLocal.insertItem(patientCaseBean, true);
        }
        // On success the page closes after the refresh notifications; on failure the dialog shows
        // the save-failed and server-failure texts and the page stays open with its edits.
        PatientInfoManager.getInstance().saveInfo(this, patientInfoPageFromEnum, recordId, mPatientInfoBean, uploadId, lay_urgent.isUrgent(), new CallBackCommon() {
            @Override
            public void callBackSuccess(Object response) {
                dialog.dismiss();
                KLog.d("han-mo callBackSuccess", mPatientInfoBean.toString());
                //姓名和年龄、性别变化 刷新心电图界面
                if (ifChange) {
                    EventBus.getDefault().postSticky(new MessageEvent(mPatientInfoBean.getPatientNumber()));
                }
                //起搏器起搏状态变化状态
                if (isisQBQChanged()) {
                    ObserverManager.getInstance().notifyAsync("patient_case_param_change",
                            null, patientCaseBean);
                }
                finish();
            }

            @Override
            public void callBackFail(Object response) {
                dialog.dismiss();
                String msg = String.format(Locale.getDefault(), "%s\n%s", getString(R.string.main_text_save_fail), getString(R.string.server_failure));
                DialogSystemUtil.alertTip(PatientCaseInfoActivity.this, R.string.app_tip, msg, 0, null, R.string.app_ok, v -> {

                });
            }
        });
    }

    /**
     * 年龄和性别是否改变
     *
     * @return
     */
    public boolean isAgeOrSexChanged() {
        // Always true, so callers post the refresh event on every save.
        return true;
    }

    @Override
    public void notify(String key, Object args, Object o) {
        // Dispatches the ObserverManager notifications registered in onResume; args and o are
        // whatever the sender passed with the key.
        KLog.d("notify", key);
        switch (key) {
            case "notify_patient_info_scan_idcard":
                // With no camera a toast is shown instead of opening the OCR camera or the scan
                // page.
                if (Camera.getNumberOfCameras() == 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_scan_camera_not_found);
                    return;
                }
                startScarnIdNumber();
                break;
            case "notify_patient_info_scan_patient_id":
                if (Camera.getNumberOfCameras() == 0) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_scan_camera_not_found);
                    return;
                }
                CommonActivity.startCommonActivityForResult(this, PageEnum.SCAN, null, REQUEST_CODE_SCAN);
                break;
            case "notify_patient_info_age_changed":
                // Sets the AGE widget: a String payload, such as the formatted birthday sent by
                // the ID-number and card handlers, goes in with the year unit; a NewAgeBean
                // carries its own unit, YEAR when null.
                for (PatientInfoConfigMustBean key1 : mMustValueMaps.keySet()) {
                    OnValueChangedListener valueChangedListener = mMustValueMaps.get(key1);
                    if (key1.getPatientInfoConfigMustType() == PatientInfoConfigMustType.AGE && valueChangedListener != null) {
                        if (o instanceof String) {
                            valueChangedListener.setValue(o, AgeUnit.YEAR.ordinal());
                        } else {
                            NewAgeBean ageBean = (NewAgeBean) o;
                            if (ageBean.getAgeUnit() == null) {
                                ageBean.setAgeUnit(AgeUnit.YEAR);
                            }
                            switch (ageBean.getAgeUnit()) {
                                case YEAR:
                                    valueChangedListener.setValue(ageBean.getAgeValue(), AgeUnit.YEAR.ordinal());

                                    break;
                                case MONTH:
                                    valueChangedListener.setValue(ageBean.getAgeValue(), AgeUnit.MONTH.ordinal());
                                    break;
                                case DAY:
                                    valueChangedListener.setValue(ageBean.getAgeValue(), AgeUnit.DAY.ordinal());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            case "notify_patient_info_birthday_changed":
                KLog.d("NOTIFY_PATIENT_INFO_BIRTHDAY_CHANGED");
                // Ignored while handleIdCardResult is writing card values; otherwise the payload
                // goes into the birthdate widget.
                if (scanIdFlag)
                    return;
                for (PatientInfoConfigMustBean key1 : mMustValueMaps.keySet()) {
                    OnValueChangedListener valueChangedListener = mMustValueMaps.get(key1);
                    if (key1.getPatientInfoConfigMustType() == PatientInfoConfigMustType.BIRTHDATE && valueChangedListener != null) {
                        valueChangedListener.setValue(o, -1);
                    }
                }
                break;
            case "notify_patient_info_unit_change":
                // 身高单位变化，同步体重单位
                if (o instanceof PatientSettingConfigEnum.HeightUnit) {
                    // A height-unit change converts the weight row to the matching unit and a
                    // weight-unit change converts the height row, keeping both in one unit system;
                    // values are parsed as Integer, and empty values only get the new unit.
                    OnValueChangedListener valueChangedListener = GeneralUtils.getListener(mConfigValueList, PatientInfoConfigType.WEIGHT);
                    if (o == PatientSettingConfigEnum.HeightUnit.CM) {
                        if (valueChangedListener != null) {
                            String weightValue = (String) valueChangedListener.getValue();
                            valueChangedListener.setValue(!TextUtils.isEmpty(weightValue) ? UnitConversionUtil.lb2kg(Integer.valueOf(weightValue)) + "" : weightValue, PatientSettingConfigEnum.WeightUnit.KG.ordinal());
                        }
                    } else if (o == PatientSettingConfigEnum.HeightUnit.INCH) {
                        if (valueChangedListener != null) {
                            String weightValue = (String) valueChangedListener.getValue();
                            valueChangedListener.setValue(!TextUtils.isEmpty(weightValue) ? UnitConversionUtil.kg2lb(Integer.valueOf(weightValue)) + "" : weightValue, PatientSettingConfigEnum.WeightUnit.LB.ordinal());
                        }
                    }
                    // 体重单位变化，同步身高单位
                } else if (o instanceof PatientSettingConfigEnum.WeightUnit) {
                    OnValueChangedListener valueChangedListener = GeneralUtils.getListener(mConfigValueList, PatientInfoConfigType.HEIGHT);
                    if (o == PatientSettingConfigEnum.WeightUnit.KG) {
                        if (valueChangedListener != null) {
                            String heightValue = (String) valueChangedListener.getValue();
                            valueChangedListener.setValue(!TextUtils.isEmpty(heightValue) ? UnitConversionUtil.inch2cm(Integer.valueOf(heightValue)) + "" : heightValue, PatientSettingConfigEnum.HeightUnit.CM.ordinal());
                        }
                    } else if (o == PatientSettingConfigEnum.WeightUnit.LB) {
                        if (valueChangedListener != null) {
                            String heightValue = (String) valueChangedListener.getValue();
                            valueChangedListener.setValue(!TextUtils.isEmpty(heightValue) ? UnitConversionUtil.cm2inch(Integer.valueOf(heightValue)) + "" : heightValue, PatientSettingConfigEnum.HeightUnit.INCH.ordinal());
                        }
                    }
                }
                break;

            case "notify_brilavex_connect":
                // 建立连接
                connectBrilavex();
                break;

            case "notify_patient_info_patient_unique_id_change":
                // Finds the number row whose type name equals the page's unique-code type and sets
                // it to the payload; with no such row nothing changes.
                OnValueChangedListener valueChangedListener = null;
                if (temporaryUniqueCodeType.getName().equals(PatientInfoConfigType.HOSPITAL_NUMBER.getName())) {
                    valueChangedListener = GeneralUtils.getListener(mConfigValueList, PatientInfoConfigType.HOSPITAL_NUMBER);
                } else if (temporaryUniqueCodeType.getName().equals(PatientInfoConfigType.OUT_PATIENT_NUMBER.getName())) {
                    valueChangedListener = GeneralUtils.getListener(mConfigValueList, PatientInfoConfigType.OUT_PATIENT_NUMBER);
                } else if (temporaryUniqueCodeType.getName().equals(PatientInfoConfigType.PHYSICAL_NUMBER.getName())) {
                    valueChangedListener = GeneralUtils.getListener(mConfigValueList, PatientInfoConfigType.PHYSICAL_NUMBER);
                } else if (temporaryUniqueCodeType.getName().equals(PatientInfoConfigType.CHECK_NO.getName())) {
                    valueChangedListener = GeneralUtils.getListener(mConfigValueList, PatientInfoConfigType.CHECK_NO);
                } else if (temporaryUniqueCodeType.getName().equals(PatientInfoConfigType.MEDICAL_RECORD_NO.getName())) {
                    valueChangedListener = GeneralUtils.getListener(mConfigValueList, PatientInfoConfigType.MEDICAL_RECORD_NO);
                } else if (temporaryUniqueCodeType.getName().equals(PatientInfoConfigType.REGISTER_NO.getName())) {
                    valueChangedListener = GeneralUtils.getListener(mConfigValueList, PatientInfoConfigType.REGISTER_NO);
                }
                if (valueChangedListener != null) {
                    valueChangedListener.setValue(o, -1);
                }
                break;
            case "notify_id_number_edit_focus_loss":
                if (o instanceof String) {
                    String idNumber = (String) o;
                    // 检查合法性
                    if (IDCardValidate.validate_effective(idNumber).equals(idNumber) && idNumber.length() == 18) {
                        Iterator<PatientInfoConfigMustBean> configIterator = mMustValueMaps.keySet().iterator();
                        while (configIterator.hasNext()) {
                            PatientInfoConfigMustBean configBean = configIterator.next();
                            String birthDateStr;
                            if (configBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.BIRTHDATE) {
                                OnValueChangedListener onValueChangedListener = mMustValueMaps.get(configBean);
                                birthDateStr = idNumber.substring(6, 14);
                                try {
                                    // 获取格式类型
                                    SystemSettingConfigEnum.DateFormatMode dateFormatModeValue = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode();
                                    String dateFormatMode = dateFormatModeValue.getValue();
                                    birthDateStr = DateUtil.stringFromDate(DateUtil.dateFromString(birthDateStr, "yyyyMMdd"), dateFormatMode);
                                    onValueChangedListener.setValue(birthDateStr, -1);
                                    // 自动推算年龄
                                    SettingManager.getInstance().setChangeBirthDay(true);
                                    ObserverManager.getInstance().notify("notify_patient_info_age_changed", null, birthDateStr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }

                }
                break;
            case "notify_bluetooth_scan_gun_data":
                // Scan-gun text is handled only when args equals "data".
                if (args.equals("data")) {
                    doScanResult((String) o);
                }
                break;
            case "notify_update_patientcase":
                // args carries the new unique-code type; the widgets are refilled so the ID row
                // shows the matching field, with the DICOM tag hidden.
                temporaryUniqueCodeType = (PatientSettingConfigEnum.UniqueCodeType) args;
                initDefaultValue(mPatientInfoBean.isHis(), false);
                break;
            case "notify_main_archives_update":
                // Replaces the working record without refilling the widgets, so the form keeps
                // showing the old values until the next fill.
                mPatientInfoBean = (PatientInfoBean) o;
                break;
            default:
                break;
        }
    }

    public boolean ifPatientInfoChanged() {
        //取出当前状态，做个比较
        PatientInfoBean tempPatientInfoBean = mPatientInfoBean;
        setPatientInfoToBean(tempPatientInfoBean);
        if (tempPatientInfoBean.getCheckWorkMode() == null) {
            tempPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
            patientInfoBeanTemp.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        }
        if (tempPatientInfoBean == null) {
            return false;
        }
        KLog.d("ifPatientInfoChanged", tempPatientInfoBean.toString(), patientInfoBeanTemp.toString());
        return !tempPatientInfoBean.equals(patientInfoBeanTemp);
    }

    public boolean ifUrgentChange() {
        // True when the urgent widget differs from its state at the last fill.
        return lay_urgent.isUrgent() != urgent;
    }

    public boolean ifUniqueIdentification() {
        // True when the page's unique-code type differs from the MainEcgManager config, which
        // happens after notify_update_patientcase until a save copies it back.
        KLog.d("Robin", temporaryUniqueCodeType.getName(), MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getName());
        return !temporaryUniqueCodeType.getName().equals(MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getName());
    }

    /**
     * 返回按钮
     */
    View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //存在修改则提示
            if (ifPatientInfoChanged() || ifUrgentChange() || ifUniqueIdentification()) {
                DialogSystemUtil.alertTip(PatientCaseInfoActivity.this, R.string.app_tip, R.string.usercenter_text_patientinfo_exit_change, R.string.usercenter_text_patientinfo_cancel,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, R.string.app_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                savePatientInfo();
                            }
                        });
            } else {
                finish();
            }
        }
    };

    /**
     * Handler for work that must run on the thread that built the activity: the OCR result
     * message, the one-second delayed fills and the card-reader results posted from the polling
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private final WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_ID_RESULT) {
                handleIdCardResult((IDCard) msg.obj);

            }
            return false;
        }
    });

    public void startScarnIdNumber() {
        // Opens the OCR camera for the front of an ID card, passing the output path, the
        // native-recognition flags and a screen-type extra chosen from Const.appSystemScreen; the
        // result returns to onActivityResult with REQUEST_CODE_CAMERA.
        Intent intent = new Intent(this, CameraActivity.class);
        //要求OCR-SDK生成的图片存在该路径
        intent.putExtra("outputFilePath",
                ImageUtil.getSaveFile(this).getAbsolutePath());
        //使用原生拍照去识别身份证
        intent.putExtra("nativeEnable",
                true);
        //设置之后CameraActivity中不再自动初始化和释放模型
        intent.putExtra("nativeEnableManual",
                true);
        intent.putExtra("contentType", "IDCardFront");
        if (Const.appSystemScreen == 1) {
            KLog.d("han-mo 新屏");
            intent.putExtra("key_7in_new_screen", "value_7in_new_screen");
        } else {
            KLog.d("han-mo 旧屏");
            intent.putExtra("key_7in_new_screen", "value_7in_no_new_screen");
        }
        startActivityForResultAnim(intent, REQUEST_CODE_CAMERA, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored. A scan result sets the patient-ID row, starts a HIS lookup
        // by the page's unique-code type outside local mode, and then parses the same text as a
        // record code in doScanResult.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                recognizeNew(data);
            } else if (requestCode == REQUEST_CODE_SCAN) {
                if (data != null) {
                    String str = IntentIntegrator.parseActivityResult(resultCode, data).getContents();
                    KLog.d("onActivityResult", requestCode, resultCode, str);
                    for (PatientInfoConfigMustBean key1 : mMustValueMaps.keySet()) {
                        OnValueChangedListener onValueChangedListener = mMustValueMaps.get(key1);
                        if (onValueChangedListener != null && key1.getPatientInfoConfigMustType() == PatientInfoConfigMustType.PATIENT_ID) {
                            onValueChangedListener.setValue(str, -1);
                            PatientInfoItemIDInputOpera unit = (PatientInfoItemIDInputOpera) onValueChangedListener;
                            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() != SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                                unit.getHisMedical(temporaryUniqueCodeType);
                            }
                        }
                    }
                    doScanResult(str);
                }
            }
        }
    }

    private void doScanResult(String str) {
        // Parses scanned text into a record: new-style QR codes are merged into the current
        // record, while other codes start from a fresh bean, so values absent from the code are
        // dropped. The result is marked non-HIS and refilled into the widgets.
        KLog.d("doScanResult", str);
        mPatientInfoBean.setIdMakeType(PatientSettingConfigEnum.IdMakeType.ID_INPUT);
        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getQrScanType() == EcgSettingConfigEnum.QrScanType.NEW_QR) {
            mPatientInfoBean = PatientInfoManager.getInstance().resoloteCodeContentByNewQr(str, mPatientInfoBean, temporaryUniqueCodeType);
        } else {
            mPatientInfoBean = new PatientInfoBean();
            mPatientInfoBean = PatientInfoManager.getInstance().resoluteCodeContent(str, mPatientInfoBean, temporaryUniqueCodeType);
        }

        mPatientInfoBean.setHis(false);
        initDefaultValue(false, false);
    }

    private void recognizeNew(Intent data) {
        // optString returns an empty string for missing keys, which handleIdCardResult treats as a
        // failed scan; a JSON error leaves the card partly filled and the message is still sent.
        String result = data.getStringExtra("OCRResult");
        KLog.d(String.format("idcard info:%s", result));
        IDCard idCard = new IDCard();
        try {
            JSONObject rootJsonObject = new JSONObject(result);
            idCard.setCardImageType(rootJsonObject.optString("type"));
            idCard.setName(rootJsonObject.optString("name"));
            idCard.setSex(rootJsonObject.optString("sex"));
            idCard.setFolk(rootJsonObject.optString("folk"));
            idCard.setBirthDate(rootJsonObject.optString("birt"));
            idCard.setIdNum(rootJsonObject.optString("num"));
            idCard.setAddress(rootJsonObject.optString("addr"));
            idCard.setIssue(rootJsonObject.optString("issue"));
            idCard.setValidDate(rootJsonObject.optString("valid"));
            idCard.setAllCardImagePath(rootJsonObject.optString("imgPath"));
            idCard.setCardHeadPath(rootJsonObject.optString("headPath"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The card goes through mHandler so handleIdCardResult runs on the handler's thread
        // instead of inside the result callback.
        Message msg = new Message();
        msg.what = MSG_ID_RESULT;
        msg.obj = idCard;
        mHandler.sendMessage(msg);
    }

    private void setPatientInfoToBean(PatientInfoBean mPatientInfoBean) {
        //语种
        SystemSettingConfigEnum.LanguageMode languageModeValue = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();
        // Copies widget values into the given record without validation; it feeds the change
        // snapshot and ifPatientInfoChanged. The parameter hides the field, so mPatientInfoBean
        // here means the passed record.
        if (mPatientInfoBean == null) {
            return;
        }
        Iterator<PatientInfoConfigMustBean> configIterator = mMustValueMaps.keySet().iterator();
        while (configIterator.hasNext()) {
            PatientInfoConfigMustBean configBean = configIterator.next();
            OnValueChangedListener onValueChangedListener = mMustValueMaps.get(configBean);
            if (onValueChangedListener == null) {
                return;
            }
            switch (configBean.getPatientInfoConfigMustType()) {
                case PATIENT_ID:
                    // Unlike savePatientInfo, the ID goes to the field of the page's unique-code
                    // type rather than the configured one.
                    PatientSettingConfigEnum.UniqueCodeType uniqueCodeTypeTemp = temporaryUniqueCodeType;
                    if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_ID) {
                        mPatientInfoBean.setPatientNumber(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
                        mPatientInfoBean.setInPatientNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
                        mPatientInfoBean.setOutPatientNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
                        mPatientInfoBean.setMedicalRecordNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
                        mPatientInfoBean.setPhysicalNumber(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
                        mPatientInfoBean.setRegisterNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    } else if (uniqueCodeTypeTemp == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
                        mPatientInfoBean.setCheckNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    }
                    // A record with no patient number also takes the ID row's value as its number.
                    if (TextUtils.isEmpty(mPatientInfoBean.getPatientNumber())) {
                        mPatientInfoBean.setPatientNumber(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    }
                    break;
                case FIRST_NAME:
                    if (LanguageSettingUtil.isChineseMode(languageModeValue.getValue().toString())) {
                        // In Chinese mode with old-style QR the first-name row feeds the archive
                        // name; with new-style QR it feeds the first name.
                        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getQrScanType() != EcgSettingConfigEnum.QrScanType.NEW_QR) {
                            mPatientInfoBean.setArchivesName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                        } else {
                            mPatientInfoBean.setFirstName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");

                        }
                    } else {
                        mPatientInfoBean.setFirstName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    }
                    break;
                case LAST_NAME:
                    if (LanguageSettingUtil.isChineseMode(languageModeValue.getValue().toString())) {
                        mPatientInfoBean.setArchivesName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");

                    } else {
                        mPatientInfoBean.setLastName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    }
                    break;
                case SEX:
                    // The sex is stored as the text form of whatever the widget returns, so an
                    // ordinal becomes its digits.
                    mPatientInfoBean.setSex(onValueChangedListener.getValue() != null ? String.valueOf(onValueChangedListener.getValue()) : "");
                    break;
                case BIRTHDATE:
                    String birthDateStr = "";
                    if (onValueChangedListener.getValue() != null) {
                        birthDateStr = (String) onValueChangedListener.getValue();
                    } else {
                        birthDateStr = "";
                    }
                    // The birthday is converted from the display format to yyyyMMdd, as in
                    // savePatientInfo; a parse failure stores an empty string.
                    if ("".equals(birthDateStr)) {

                    } else {
                        try {
                            //字符串转换为Date
                            SystemSettingConfigEnum.DateFormatMode dateFormatModeValue = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode();
                            String dateFormatMode = dateFormatModeValue.getValue();
                            Date date = DateUtil.dateFromString(birthDateStr, dateFormatMode);

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            birthDateStr = DateUtil.formatDate(calendar.getTime(), DateUtil.FormatType.yyyyMMdd);
                        } catch (Exception e) {
                            birthDateStr = "";
                        }
                    }
                    mPatientInfoBean.setBirthdate(birthDateStr);
                    break;

                default:
                    break;


            }
        }

        for (ConfigCotentBean key1 : mConfigValueList) {
            OnValueChangedListener onValueChangedListener = key1.getOnValueChangedListener();
            if (onValueChangedListener == null) {
                return;
            }
            PatientInfoConfigType type = key1.getType();
            switch (type) {
                case ID_NUMBER:
                    mPatientInfoBean.setIdNumber(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;
                case MEDICATION:
                    mPatientInfoBean.setNowUseMedicine(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;
                case MEDICAL_HISTORY:
                    mPatientInfoBean.setHistoryDescribed(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case RACE:
                    // The race selection is cast to int; no selection stores -1.
                    mPatientInfoBean.setRace(onValueChangedListener.getValue() != null ? (int) onValueChangedListener.getValue() : -1);
                    break;

                case APPLY_DOCTOR:
                    mPatientInfoBean.setApplyDoctor(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case CHECK_DOCTOR:
                    mPatientInfoBean.setCheckTechnician(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case PATIENT_FROM:
                    mPatientInfoBean.setPatientFrom(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case APPLY_DEPARTMENT:
                    mPatientInfoBean.setApplyDepartment(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;
                case CHECK_DEPARTMENT:
                    mPatientInfoBean.setCheckDepartment(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case PACEMAKER:
                    // A null pacemaker value counts as false.
                    mPatientInfoBean.setPacemaker(onValueChangedListener.getValue() == null ? false : (boolean) onValueChangedListener.getValue());
                    break;
                case OUT_PATIENT_NUMBER:
                    mPatientInfoBean.setOutPatientNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case HOSPITAL_NUMBER:
                    mPatientInfoBean.setInPatientNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;
                case PHYSICAL_NUMBER:
                    mPatientInfoBean.setPhysicalNumber(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;
                case BED_NUMBER:
                    mPatientInfoBean.setBedNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case CHECK_NO:
                    mPatientInfoBean.setCheckNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;
                case MEDICAL_RECORD_NO:
                    mPatientInfoBean.setMedicalRecordNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;
                case REGISTER_NO:
                    mPatientInfoBean.setRegisterNo(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;
                case MIDDLE_NAME:
                    mPatientInfoBean.setMiddleName(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case HEIGHT:
                    mPatientInfoBean.setHeight(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case WEIGHT:
                    mPatientInfoBean.setWeight(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;

                case BLOOD_PRESSURE:
                    mPatientInfoBean.setBloodPressure(onValueChangedListener.getValue() != null ? (String) onValueChangedListener.getValue() : "");
                    break;
                // The inspect item widget returns a String[] in which index 0 is a lead-type
                // ordinal or the work-mode code 100/101, and index 2 is free text.
                case INSPECT_ITEM:
                    //导联和工作模式写入当前页面的档案
                    String[] values = (String[]) onValueChangedListener.getValue();
                    if (!TextUtils.isEmpty(values[0])) {
                        int leadType = Integer.parseInt(values[0]);
                        if (leadType == PatientInfoItemSelectCheckProject.TYPE_RR) {
                            this.mPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR);
                            this.mPatientInfoBean.setCheckLeadType(null);
                        } else if (leadType == PatientInfoItemSelectCheckProject.TYPE_DrugTrial) {
                            this.mPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST);
                            this.mPatientInfoBean.setCheckLeadType(null);
                        } else {
                            this.mPatientInfoBean.setCheckLeadType(!TextUtils.isEmpty(values[0]) ? EcgSettingConfigEnum.LeadType.values()[Integer.parseInt(values[0])] : null);

                            this.mPatientInfoBean.setCheckWorkMode(null);
                        }

                    } else if (!TextUtils.isEmpty(values[3])) {
                        int leadType = Integer.parseInt(values[3]);
                        if (leadType == PatientInfoItemSelectCheckProject.TYPE_RR) {
                            this.mPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR);
                            this.mPatientInfoBean.setCheckLeadType(null);
                        } else if (leadType == PatientInfoItemSelectCheckProject.TYPE_DrugTrial) {
                            this.mPatientInfoBean.setCheckWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST);
                            this.mPatientInfoBean.setCheckLeadType(null);
                        }
                    }
                    // The free text is written to the passed record, while lead type and work mode
                    // above go to the activity's own record through this.
                    mPatientInfoBean.setOtherContent(!TextUtils.isEmpty(values[2]) ? values[2] : "");
                    break;
                default:
                    break;

            }
        }

    }

    // 建立连接
    public void connectBrilavex() {
        // Parses the vendor and product id strings as hexadecimal for the USB permission request
        // and opens the device by the two strings joined; a non-zero permission result returns
        // without opening.
        long rc;
        String vid = "0400";//厂商ID
        String pid = "C35A";//产品ID

        int usbvid = Integer.parseInt(vid, 16);
        int usbpid = Integer.parseInt(pid, 16);
        rc = JniCommonInterface.GetUsbPermission(this, usbvid, usbpid);
        if (rc != 0) {
            return;
        }
        // The opened handle is kept in Handle.
        Handle = JniCommonInterface.OpenDevice("USB", vid + pid, "");
    }

    // 读取社保卡
    public void btn_readSocial() {
        // Reads a card into a 2048-byte buffer; a non-zero result shows the code with the
        // GBK-decoded error text and stops. On success the GBK text is split on ':' into at most
        // 14 fields and field 6 is shown in a toast.
        long rc;
        byte[] szBaseInfo = new byte[2048];
        byte[] szErrMsg = new byte[1024];
        rc = JniCommonInterface.SsseReadCard(3, szBaseInfo, szErrMsg);
        if (rc != 0) {
            try {
                String str = "读取社保卡失败，错误代码：" + rc + " " + new String(szErrMsg, "GBK");
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return;
        }
        Toast.makeText(this, "读取社保卡成功", Toast.LENGTH_SHORT).show();

        try {
            String cardText = new String(szBaseInfo, "GBK").trim();
            String[] cardFields = cardText.split(":", 14);
            Toast.makeText(this, cardFields[6], Toast.LENGTH_SHORT).show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    // 自动读卡定时器
    private ScheduledExecutorService queryResultTimer = null;

    // 搜寻卡片并读取身份证信息
    private void readidcard() {
        // Creates the one-thread polling timer only when none exists; the first run is after 100
        // ms and later runs every TIMER_QUERY_RESULT_READ_CARD ms, reading the card whenever
        // IdFindCard returns 0.
        if (this.queryResultTimer == null) {
            this.queryResultTimer = new ScheduledThreadPoolExecutor(1);
            this.queryResultTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    long rc = 0;
                    rc = JniCommonInterface.IdFindCard();
                    // 如果找到卡片，进行一次尝试读取二代证
                    if (rc == 0) {
                        btn_SDTreadcard();
                    }
                }
            }, 100, TIMER_QUERY_RESULT_READ_CARD, TimeUnit.MILLISECONDS);
        }
    }

    // 读取相关身份证信息
    public void btn_SDTreadcard() {
        // Runs on the polling thread. A failed read posts a toast with the result code, so a card
        // that keeps failing shows one toast per poll.
        long rc = 0;
        byte[] byPhotoMsg = new byte[40 * 1024];
        rc = JniCommonInterface.SdtReadCard((byte) 16, (byte) 01, byPhotoMsg, 0x00);
        if (rc != 0) {
            final String failedText = getString(R.string.usercenter_text_patientinfo_failed_to_read_card) + ":" + rc;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PatientCaseInfoActivity.this, failedText, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // The card is read on the polling thread; its fields are filled on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The buffer is decoded as GBK and split on ':' into at most 16 fields: field
                    // 1 fills the name row, 3 the sex, 7 the birthday and 9 the ID-number row. A
                    // missing field or bad date is caught and logged, and rows already set keep
                    // their new values.
                    String cardText = new String(byPhotoMsg, "GBK").trim();
                    String[] cardFields = cardText.split(":", 16);
                    // 设置患者姓名
                    Iterator<PatientInfoConfigMustBean> configIterator = mMustValueMaps.keySet().iterator();
                    while (configIterator.hasNext()) {
                        PatientInfoConfigMustBean configBean = configIterator.next();
                        String birthDateStr;
                        String name;
                        String sex;
                        OnValueChangedListener onValueChangedListener = mMustValueMaps.get(configBean);
                        if (configBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.PATIENT_ID && onValueChangedListener != null) {

                        } else if (configBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.LAST_NAME && onValueChangedListener != null) {
                            // The name goes only to the last-name row; first-name rows are not
                            // touched by the card reader.
                            name = cardFields[1];
                            onValueChangedListener.setValue(name, -1);
                        } else if (configBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.SEX && onValueChangedListener != null) {
                            sex = cardFields[3];
                            // The same mapping as for OCR: the two sex texts give MAN and WOMAN,
                            // anything else OTHER.
                            int gender = 0;
                            if ("男".equals(sex)) {
                                gender = PatientSettingConfigEnum.Sex.MAN.ordinal();
                            } else if ("女".equals(sex)) {
                                gender = PatientSettingConfigEnum.Sex.WOMAN.ordinal();
                            } else {
                                gender = PatientSettingConfigEnum.Sex.OTHER.ordinal();
                            }
                            onValueChangedListener.setValue(gender, -1);
                        } else if (configBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.BIRTHDATE && onValueChangedListener != null) {
                            birthDateStr = cardFields[7];

                            // The first eight characters are read as year, month and day, so
                            // 19900315 becomes 1990-03-15 and then the configured display format;
                            // the age notification is sent before the birthday row itself is set.
                            int year = Integer.parseInt(birthDateStr.substring(0, 4));
                            int month = Integer.parseInt(birthDateStr.substring(4, 6));
                            int day = Integer.parseInt(birthDateStr.substring(6, 8));
                            birthDateStr = String.format(Locale.CHINA, "%d-%02d-%02d", year, month, day);
                            SystemSettingConfigEnum.DateFormatMode dateFormatModeValue = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode();
                            String dateFormatMode = dateFormatModeValue.getValue();
                            birthDateStr = DateUtil.stringFromDate(DateUtil.dateFromString(birthDateStr, "yyyy-MM-dd"), dateFormatMode);
                            ObserverManager.getInstance().notify("notify_patient_info_age_changed", null, birthDateStr);
                            onValueChangedListener.setValue(birthDateStr, -1);
                        }
                    }
                    for (ConfigCotentBean key : mConfigValueList) {
                        OnValueChangedListener onValueChangedListener = key.getOnValueChangedListener();
                        PatientInfoConfigType type = key.getType();
                        if (onValueChangedListener != null && type == PatientInfoConfigType.ID_NUMBER) {
                            onValueChangedListener.setValue(cardFields[9], -1);
                            PatientInfoItemInputOpera unit = (PatientInfoItemInputOpera) onValueChangedListener;
                            // In net mode the ID-number row also starts its HIS lookup.
                            if (SettingManager.getInstance().isNetDiagnosisMode()) {
                                unit.getHisMedical();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onScanSuccess(String str) {
        // Scan-gun input: empty text is ignored; otherwise it takes the same steps as a camera
        // scan result.
        if (!TextUtils.isEmpty(str)) {
            for (PatientInfoConfigMustBean key1 : mMustValueMaps.keySet()) {
                OnValueChangedListener onValueChangedListener = mMustValueMaps.get(key1);
                if (onValueChangedListener != null && key1.getPatientInfoConfigMustType() == PatientInfoConfigMustType.PATIENT_ID) {
                    onValueChangedListener.setValue(str, -1);
                    PatientInfoItemIDInputOpera unit = (PatientInfoItemIDInputOpera) onValueChangedListener;
                    if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() != SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                        unit.getHisMedical(temporaryUniqueCodeType);
                    }
                }
            }
            doScanResult(str);
        }
    }

    /**
     * 证件号查询
     */
    PatientInfoItemInputOpera.SearchListener searchListener = new PatientInfoItemInputOpera.SearchListener() {
        @Override
        public void searchSatrtListener() {
            // Shows the shared progress dialog once; a search that finds it already showing adds
            // nothing.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            if (dialog != null) {
                dialog.show();
            } else {
                dialog = DialogSystemUtil.showProgressDialog(PatientCaseInfoActivity.this, R.string.app_lode_ing, null);
            }
        }

        @Override
        public void searchSuccessListener(List<PatientInfoBean> list) {
            // A single result replaces the record and is marked HIS unless the page's unique-code
            // type value equals "00210009"; several results mark the current record using the
            // configured type instead and open a list; none marks it non-HIS.
            if (list != null && list.size() == 1) {
                if (list.get(0) != null) {
                    isHisSearch = true;
                    mPatientInfoBean = list.get(0);
                    if (!temporaryUniqueCodeType.getValue().equals("00210009")) {
                        mPatientInfoBean.setHis(true);
                        initDefaultValue(true, false);
                    } else {
                        mPatientInfoBean.setHis(false);
                        initDefaultValue(false, false);
                    }
                }
            } else if (list != null && list.size() > 0) {
                isHisSearch = false;
                if (!SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue().equals("00210009")) {
                    mPatientInfoBean.setHis(true);
                } else {
                    mPatientInfoBean.setHis(false);
                }
                if (mPatientSearchAdapter == null) {
                    mPatientSearchAdapter = new PatientSearchAdapter(PatientCaseInfoActivity.this);
                    mPatientSearchAdapter.setItemClickListener(PatientSearchOnItemClickListener);
                }
                // Sorting also refreshes the adapter, so the list opens with the newest
                // application first.
                comparePatientCaseBeanList(list);
                mPatientSearchAdapter.refresh(list);
                mListViewAlertDialog = new ListViewAlertDialog(PatientCaseInfoActivity.this, mPatientSearchAdapter);
                mListViewAlertDialog.show();
            } else {
                isHisSearch = false;
                mPatientInfoBean.setHis(false);
                ToastUtil.showToast(PatientCaseInfoActivity.this, getString(R.string.usercenter_text_patientinfo_seach_null));
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        //按申请时间倒序排列
        private void comparePatientCaseBeanList(List<PatientInfoBean> list) {
            // Later apply times sort first. Unparsable times count as time 0 and show the raw text
            // in a toast; when either time is empty, or both are equal, the comparator returns -1.
            Collections.sort(list, new Comparator<PatientInfoBean>() {
                @Override
                public int compare(PatientInfoBean o1, PatientInfoBean o2) {
                    if (!TextUtils.isEmpty(o1.getApplyTime()) && !TextUtils.isEmpty(o2.getApplyTime())) {
                        String applyTime1 = o1.getApplyTime();
                        String applyTime2 = o2.getApplyTime();
                        Date date1 = DateUtil.parseTime(applyTime1, "yyyy-MM-dd'T'HH:mm:ss");
                        Date date2 = DateUtil.parseTime(applyTime2, "yyyy-MM-dd'T'HH:mm:ss");
                        if (date1 == null) {
                            date1 = new Date(0L);
                            ToastUtils.showLong(applyTime1);
                        }
                        if (date2 == null) {
                            date2 = new Date(0L);
                            ToastUtils.showLong(applyTime2);
                        }
                        if (date1 != null && date2 != null) {
                            if (date1.before(date2)) {
                                return 1;
                            }
                            return -1;
                        }
                        return -1;
                    }
                    return -1;
                }
            });
            mPatientSearchAdapter.refresh(list);
        }

        @Override
        public void searchFailListener() {
            // A failed search marks the record non-HIS; the server-failure toast appears only in
            // net mode.
            if (dialog != null) {
                dialog.dismiss();
            }
            isHisSearch = false;
            mPatientInfoBean.setHis(false);
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                ToastUtil.showToast(PatientCaseInfoActivity.this, getString(R.string.server_failure));
            }
        }
    };

    /**
     * 唯一识别码查询
     */
    PatientInfoItemIDInputOpera.SearchListener IDsearchListener = new PatientInfoItemIDInputOpera.SearchListener() {
        @Override
        public void searchSatrtListener() {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            if (dialog != null) {
                dialog.show();
            } else {
                dialog = DialogSystemUtil.showProgressDialog(PatientCaseInfoActivity.this, R.string.app_lode_ing, null);
            }
        }

        @Override
        public void searchSuccessListener(List<PatientInfoBean> list) {
            // Same as the ID-number search, except that a single result also hides the keyboard
            // and several results always mark the record non-HIS.
            if (list != null && list.size() == 1) {
                if (list.get(0) != null) {
                    isHisSearch = true;
                    mPatientInfoBean = list.get(0);
                    if (!temporaryUniqueCodeType.getValue().equals("00210009")) {
                        mPatientInfoBean.setHis(true);
                        initDefaultValue(true, false);
                    } else {
                        mPatientInfoBean.setHis(false);
                        initDefaultValue(false, false);
                    }
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(layout_content.getWindowToken(), 0);
                }
            } else if (list != null && list.size() > 0) {
                isHisSearch = false;
                mPatientInfoBean.setHis(false);
                if (mPatientSearchAdapter == null) {
                    mPatientSearchAdapter = new PatientSearchAdapter(PatientCaseInfoActivity.this);
                    mPatientSearchAdapter.setItemClickListener(PatientSearchOnItemClickListener);
                }
                comparePatientCaseBeanList(list);
                mPatientSearchAdapter.refresh(list);
                mListViewAlertDialog = new ListViewAlertDialog(PatientCaseInfoActivity.this, mPatientSearchAdapter);
                mListViewAlertDialog.show();
            } else {
                isHisSearch = false;
                mPatientInfoBean.setHis(false);
                ToastUtil.showToast(PatientCaseInfoActivity.this, getString(R.string.usercenter_text_patientinfo_seach_null));
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        //按申请时间倒序排列
        private void comparePatientCaseBeanList(List<PatientInfoBean> list) {
            // Same ordering as the comparator in the ID-number search listener.
            Collections.sort(list, new Comparator<PatientInfoBean>() {
                @Override
                public int compare(PatientInfoBean o1, PatientInfoBean o2) {
                    if (!TextUtils.isEmpty(o1.getApplyTime()) && !TextUtils.isEmpty(o2.getApplyTime())) {
                        String applyTime1 = o1.getApplyTime();
                        String applyTime2 = o2.getApplyTime();
                        Date date1 = DateUtil.parseTime(applyTime1, "yyyy-MM-dd'T'HH:mm:ss");
                        Date date2 = DateUtil.parseTime(applyTime2, "yyyy-MM-dd'T'HH:mm:ss");
                        if (date1 == null) {
                            date1 = new Date(0L);
                            ToastUtils.showLong(applyTime1);
                        }
                        if (date2 == null) {
                            date2 = new Date(0L);
                            ToastUtils.showLong(applyTime2);
                        }
                        if (date1 != null && date2 != null) {
                            if (date1.before(date2)) {
                                return 1;
                            }
                            return -1;
                        }
                        return -1;
                    }
                    return -1;
                }
            });
            mPatientSearchAdapter.refresh(list);
        }

        @Override
        public void searchFailListener() {
            if (dialog != null) {
                dialog.dismiss();
            }
            isHisSearch = false;
            mPatientInfoBean.setHis(false);
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                ToastUtil.showToast(PatientCaseInfoActivity.this, getString(R.string.server_failure));
            }
        }
    };

    /**
     * 查询结果列表点击
     */
    BaseAdapter.OnItemClickListener PatientSearchOnItemClickListener = new BaseAdapter.OnItemClickListener<PatientInfoBean>() {
        @Override
        public void onItemClick(PatientInfoBean bean, int position) {
            // Adopts the chosen record and refills the widgets; the HIS mark depends on the
            // configured unique-code type rather than the page's, and the keyboard is hidden
            // afterwards.
            if (mListViewAlertDialog != null) {
                mListViewAlertDialog.dismiss();
            }
            mPatientInfoBean = bean;
            if (bean != null) {
                if (!SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue().equals("00210009")) {
                    mPatientInfoBean.setHis(true);
                    initDefaultValue(true, false);
                } else {
                    mPatientInfoBean.setHis(false);
                    initDefaultValue(false, false);
                }
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(layout_content.getWindowToken(), 0);
            }
        }
    };


}
