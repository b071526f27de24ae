/*
 * Builds an editable patient information form from the patient settings, fills it from a
 * PatientInfoBean, and saves the edited values back through PatientInfoManager. onCreateView first
 * runs initView, whose inflateViews creates one widget per required field and per enabled optional
 * field and records it in mMustValueMaps or mConfigValueMaps. It then runs initData, which loads
 * the bean from the arguments and pushes its values into those widgets through initDefultValue.
 * Every later step works through the two maps: setPatientInfoToBean and savePatientInfo read the
 * widgets back, and ID card OCR, barcode scans and notify events write into them. Observer events
 * arrive only between onResume and onPause, while the fragment is registered.
 */
package com.beldenex.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.util.ImageUtil;
import com.beldenex.entity.AppointmentBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.beldenex.manager.AppointmentManager;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.widget.OnValueChangedListener;
import com.beldenex.widget.PatientInfoItemInputOpera;
import com.beldenex.widget.PatientInfoItemInputUnit;
import com.beldenex.widget.PatientInfoItemSelectCheckProject;
import com.beldenex.widget.PatientInfoItemSelectOpera;
import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.BaseSimpleFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.SerializableUtils;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.lib.common.utils.WeakHandler;
import com.main.R;
import com.net.ocr.IDCard;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.util.UnitConversionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 患者信息页面
 */
@Deprecated
public class PatientInfoFragment extends BaseSimpleFragment implements Observer {

    /**
     * Request code for the barcode scan page started from notify; onActivityResult uses it to send
     * the scanned text to the patient ID field.
     */
    private static final int REQUEST_CODE_SCAN = 101;
    /**
     * Request code for the ID card OCR camera started by startScarnIdNumber; results under this
     * code go to recognizeNew.
     */
    public static final int  REQUEST_CODE_CAMERA = 102;


    /**
     * 是否已经显示过
     */
    public boolean hadShow;
    /**
     * Host activity, cast in onCreateView before initView runs because inflateViews builds most
     * field widgets with it as their context. A host that is not a BaseSimpleActivity throws
     * ClassCastException at that cast.
     */
    private BaseSimpleActivity mActivity;
    /**
     * Where the page was opened from, rebuilt from an ordinal in the arguments and passed
     * unchanged to PatientInfoManager.saveInfo.
     */
    private PatientInfoPageFromEnum patientInfoPageFromEnum;
    /**
     * The working bean. initDefultValue copies it into the widgets, and ifPatientInfoChanged and
     * savePatientInfo write widget values back into it. onActivityResult and the appointment
     * download replace it with a new instance.
     */
    private PatientInfoBean patientInfoBean;
    /**
     * First set to a copy of the loaded bean in initData, then overwritten one second after each
     * initDefultValue with the widgets' own values, so it holds the form as shown rather than the
     * bean as loaded.
     */
    private PatientInfoBean patientInfoBeanTemp;//仅用于判断本页面有没有改过数据
    /**
     * Read from the arguments and passed to saveInfo; not otherwise interpreted in this class.
     */
    private int recordId;
    /**
     * Read from the arguments; used as the appointment key for getAppointmentDetail and passed on
     * to saveInfo.
     */
    private String uploadId;

    /**
     * Widgets for the required fields, keyed by their config bean. Filled once in inflateViews;
     * the form reads and writes these fields only through this map.
     */
    private Map<PatientInfoConfigMustBean, OnValueChangedListener> mMustValueMaps;
    /**
     * Widgets for the optional fields, keyed by field type, so each type has at most one widget.
     * inflateViews adds only types whose config bean has isValue() true.
     */
    private Map<PatientSettingConfigEnum.PatientInfoConfigType, OnValueChangedListener> mConfigValueMaps;

    //扫描身份证掉起百度时，过滤掉监听生日改变的回调
    private boolean scanIdFlag = false;
    //是否可以编辑起搏状态
    private boolean ifCanEditPaceState=true;

    /**
     * Sets hadShow the first time the fragment becomes visible. Nothing in this class clears it
     * again, so it records whether the page has ever been shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //首次可见时标记为已显示
        if (isVisibleToUser && !hadShow) {
            hadShow = true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters. mActivity must be set before initView, whose widgets use it. initView
     * must fill the widget maps before initData, whose initDefultValue writes the bean's values
     * into the widgets in those maps.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.patient_info_fragment, null);
        mActivity = (BaseSimpleActivity) getActivity();
        initView(mView);
        initData();
        return mView;
    }

    /**
     * Wires the three buttons, creates the two widget maps and lays the field widgets out in two
     * equal-width columns inside layout_content.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initView(View view) {
        //content内容
        LinearLayout llContent = view.findViewById(R.id.layout_content);
        //操作按钮
        View btnReset = view.findViewById(R.id.btn_info_reset);
        View btnSave = view.findViewById(R.id.btn_info_ok);
        View btnCancel = view.findViewById(R.id.btn_info_cancel);
        btnReset.setOnClickListener(resetOnClickListener);
        btnSave.setOnClickListener(saveOnClickListener);
        btnCancel.setOnClickListener(cancelOnClickListener);

        // The maps are created here, not at declaration, so inflateViews, called a few lines
        // below, always fills fresh maps.
        mMustValueMaps = new HashMap<>();
        mConfigValueMaps = new HashMap<>();
        //left
        LinearLayout llLeft = new LinearLayout(mActivity);
        // Zero width with weight 1 makes this column share the row's width equally with the other
        // one; the same params object is given to both columns.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        llLeft.setOrientation(LinearLayout.VERTICAL);
        layoutParams.weight = 1;
        llLeft.setLayoutParams(layoutParams);
        //right
        LinearLayout llRight = new LinearLayout(mActivity);
        llRight.setOrientation(LinearLayout.VERTICAL);
        llRight.setLayoutParams(layoutParams);
        List<View> viewsList = inflateViews();
        int size = viewsList.size();
        // findLine is the last index that goes into the left column, so the left column gets the
        // extra view when the count is odd. With 7 views findLine is 3: the left column holds
        // indices 0–3 and the right 4–6. With 6 views findLine is 2, giving three and three.
        int findLine = (size % 2) == 0 ? (size / 2 - 1) : (size / 2);
        for (int i = 0; i < viewsList.size(); i++) {
            if (i <= findLine) {
                llLeft.addView(viewsList.get(i));
            } else {
                llRight.addView(viewsList.get(i));
            }
        }
        llContent.addView(llLeft);
        llContent.addView(llRight);

        //点击空白处，关闭软件盘
        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty space in the content closes the soft keyboard.
                Util.closeSoftInput(PatientInfoFragment.this.getActivity());
            }
        });

        View scrollView = view.findViewById(R.id.contentScrollView);
        // Any touch on the scroll view closes the soft keyboard. Returning false leaves the event
        // unconsumed, so scrolling still works.
        scrollView.setOnTouchListener((v, event) -> {
            Util.closeSoftInput(PatientInfoFragment.this.getActivity());
            return false;
        });
    }

    /**
     * Requires arguments, because getArguments() is dereferenced directly. Restores the entry
     * source, the record and upload ids and the bean, creating a fresh bean when none was passed,
     * then shows its values in the widgets built by initView.
     */
    public void initData() {
        Bundle bundle = getArguments();
        int index = bundle.getInt("patientInfoPageFromEnum");
        // The stored int is an ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        patientInfoPageFromEnum = PatientInfoPageFromEnum.values()[index];
        recordId = bundle.getInt("recordId");
        uploadId = bundle.getString("uploadId");
        patientInfoBean = bundle.getParcelable("patientInfoBean");
        // A new patient. Unless the settings say IDs are typed in, the new bean gets a generated
        // number from PatientInfoManager.getDefaultSerialNumber, which initDefultValue then shows
        // in the PATIENT_ID widget.
        if (patientInfoBean == null) {
            patientInfoBean = new PatientInfoBean();
            String patientId = PatientInfoManager.getInstance().getPatientInfoBeanCurrent().getPatientNumber();
            if (SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType() != PatientSettingConfigEnum.IdMakeType.ID_INPUT) {
                //如果不是输入的id，就设置对应规则的id
                patientInfoBean.setPatientNumber(PatientInfoManager.getDefaultSerialNumber());
            }
        }
        // Fills the widgets, which already exist because onCreateView ran initView first.
        initDefultValue();
        // Baseline for change detection, taken once the widgets are filled. The delayed task
        // scheduled in initDefultValue replaces it one second later with values read back from the
        // widgets.
        patientInfoBeanTemp = SerializableUtils.copy(patientInfoBean);
    }

    /**
     * 从网络获取预约的患者详情
     */
    private void getOrderPatientInfoDetail() {
        // Progress dialog whose cancel action cancels network requests for this fragment's context
        // through OkHttpNetUtils.
        AlertDialog dialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.usercenter_text_download_order_detail, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OkHttpNetUtils.get().cancel(PatientInfoFragment.this.getContext());
            }
        });
        // Loads the appointment for uploadId. On success the appointment's archive bean becomes
        // the working bean, a copy of it becomes the new baseline, and the widgets are refilled.
        // On failure the error's text is shown as a toast.
        AppointmentManager.getInstance().init(getContext()).getAppointmentDetail(uploadId, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object result) {
                AppointmentBean appointmentBean = (AppointmentBean) result;
                patientInfoBean = appointmentBean.getArchivesBean();
                patientInfoBeanTemp = SerializableUtils.copy(patientInfoBean);
                initDefultValue();
                dialog.dismiss();
            }

            @Override
            public void callBackFail(Object error) {
                dialog.dismiss();
                ToastUtil.showToast(PatientInfoFragment.this.getContext(), error.toString());
            }
        });
    }

    /**
     * 填充本页面填写患者信息的组件
     *
     * @return
     */
    private List<View> inflateViews() {
        // Builds the widgets for all fields, required ones first and then enabled optional ones,
        // and registers each in one of the two maps. The returned order is the display order that
        // initView splits across the columns.
        List<View> viewsList = new ArrayList<>();
        List<PatientInfoConfigBean> patientInfoConfigBeanList = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigBeanList();
        List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList();
        // A missing list in the settings is treated as empty, so the matching loop below adds
        // nothing.
        if (patientInfoConfigBeanList == null) {
            patientInfoConfigBeanList = new ArrayList<>();
        }
        if (patientInfoConfigMustBeanList == null) {
            patientInfoConfigMustBeanList = new ArrayList<>();
        }

        // Each required field of a listed type gets a widget whatever its isValue flag;
        // savePatientInfo checks that flag only to decide whether an empty value blocks saving.
        // Must types without a case here get no widget.
        for (PatientInfoConfigMustBean bean : patientInfoConfigMustBeanList) {
            switch (bean.getPatientInfoConfigMustType()) {
                case LAST_NAME:
                case FIRST_NAME:
                case AGE:
                    // Required-field widgets are built with the must bean and a null config bean;
                    // the optional-field widgets below are built the other way round.
                    PatientInfoItemInputUnit patientInfoItemInput = new PatientInfoItemInputUnit(mActivity, bean, null);
                    viewsList.add(patientInfoItemInput);
                    mMustValueMaps.put(bean, patientInfoItemInput);
                    break;
                case SEX:
                case BIRTHDATE:
                    PatientInfoItemSelectOpera patientInfoItemSelect = new PatientInfoItemSelectOpera(mActivity, bean, null, true);
                    viewsList.add(patientInfoItemSelect);
                    mMustValueMaps.put(bean, patientInfoItemSelect);
                    break;
                case PATIENT_ID:
                    PatientInfoItemInputOpera patientInfoItemInputOpera = new PatientInfoItemInputOpera(mActivity, bean, null, null);
                    viewsList.add(patientInfoItemInputOpera);
                    mMustValueMaps.put(bean, patientInfoItemInputOpera);
                    break;
            }
        }

        PatientInfoItemInputUnit middleNameUnit = null;
        for (PatientInfoConfigBean bean : patientInfoConfigBeanList) {
            // Optional fields whose isValue() is false are skipped, so they have no widget and are
            // never shown, filled or saved.
            if (bean.isValue()) {
                switch (bean.getPatientInfoConfigType()) {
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
                        // These plain text and number-with-unit fields share one widget type. The
                        // MIDDLE_NAME widget is remembered so it can be moved after the loop.
                        PatientInfoItemInputUnit patientInfoItemInput1 = new PatientInfoItemInputUnit(mActivity, null, bean);
                        viewsList.add(patientInfoItemInput1);
                        mConfigValueMaps.put(bean.getPatientInfoConfigType(), patientInfoItemInput1);
                        if (bean.getPatientInfoConfigType()==PatientSettingConfigEnum.PatientInfoConfigType.MIDDLE_NAME){
                            middleNameUnit = patientInfoItemInput1;
                        }
                        break;
                    case ID_NUMBER:
                        PatientInfoItemInputOpera patientInfoItemInputOpera = new PatientInfoItemInputOpera(mActivity, null, bean, null);
                        viewsList.add(patientInfoItemInputOpera);
                        mConfigValueMaps.put(bean.getPatientInfoConfigType(), patientInfoItemInputOpera);
                        break;
                    case INSPECT_ITEM:
                        PatientInfoItemSelectCheckProject patientInfoItemSelectCheckProject = new PatientInfoItemSelectCheckProject(getContext(), null, bean);
                        viewsList.add(patientInfoItemSelectCheckProject);
                        // Keyed by the constant INSPECT_ITEM, which in this branch equals the
                        // bean's own type.
                        mConfigValueMaps.put(PatientSettingConfigEnum.PatientInfoConfigType.INSPECT_ITEM, patientInfoItemSelectCheckProject);
                        break;
                    case CHECK_DEPARTMENT:
                    case APPLY_DEPARTMENT:
                    case MEDICAL_HISTORY:
                    case PATIENT_FROM:
                    case CHECK_DOCTOR:
                    case APPLY_DOCTOR:
                    case MEDICATION:
                    case RACE:
                    case PACEMAKER:
                        // Every type in this group is editable except PACEMAKER, which follows
                        // ifCanEditPaceState; that field starts true and is not assigned anywhere
                        // else in this class.
                        boolean canEdit = !(bean.getPatientInfoConfigType()== PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER) || ifCanEditPaceState;
                        PatientInfoItemSelectOpera patientInfoItemSelectOpera = new PatientInfoItemSelectOpera(mActivity, null, bean,canEdit);
                        viewsList.add(patientInfoItemSelectOpera);
                        mConfigValueMaps.put(bean.getPatientInfoConfigType(), patientInfoItemSelectOpera);
                        break;
                    default:
                        // Any enabled optional type without a case above stops the form from being
                        // built. A new config type therefore needs a branch here and matching
                        // cases in initDefultValue, setPatientInfoToBean and savePatientInfo.
                        throw new IllegalStateException("Unexpected value: " + bean.getPatientInfoConfigType());
                }
            }
        }
        // Moves the middle name widget to position 2, right after the first two widgets. List.add
        // at index 2 needs at least two other views left in the list, or it throws
        // IndexOutOfBoundsException.
        if (middleNameUnit!=null){
            viewsList.remove(middleNameUnit);
            viewsList.add(2,middleNameUnit);
        }
        return viewsList;
    }

    @Override
    public void onResume() {
        // Subscribes to five observer keys on every resume. ObserverManager calls notify with the
        // key, so these events reach this fragment only while it is resumed and registered.
        super.onResume();
        //监听身份证扫描事件，
        ObserverManager.getInstance().addObserver("notify_patient_info_scan_idcard", this);
        ObserverManager.getInstance().addObserver("notify_patient_info_scan_patient_id", this);
        //监听年龄改变，如果是该参数，自动设置为岁
        ObserverManager.getInstance().addObserver("notify_patient_info_age_changed", this);
        //监听生日改变，如果是该参数，修改年龄生日兼容项
        ObserverManager.getInstance().addObserver("notify_patient_info_birthday_changed", this);
        //监听身高体重的选项整体修改
        ObserverManager.getInstance().addObserver("notify_patient_info_unit_change", this);
    }

    @Override
    public void onPause() {
        // Unsubscribes the keys registered in onResume when the page leaves the foreground.
        super.onPause();
        //监听身份证扫描事件，结束监听
        ObserverManager.getInstance().removeObserver("notify_patient_info_scan_idcard", this);
        ObserverManager.getInstance().removeObserver("notify_patient_info_scan_patient_id", this);
        ObserverManager.getInstance().removeObserver("notify_patient_info_age_changed");
        ObserverManager.getInstance().removeObserver("notify_patient_info_birthday_changed");
        ObserverManager.getInstance().removeObserver("notify_patient_info_unit_change");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this observer from every key when the fragment is destroyed.
        ObserverManager.getInstance().removeObserver(this);
    }

    /**
     * 患者信息有没有修改
     */
    public boolean ifPatientInfoChanged() {
        // Writes the current widget values into patientInfoBean first, so calling this also
        // updates the working bean. Returns false for a null bean, for a form whose six basic
        // fields are all empty strings, or when the bean equals the baseline; otherwise returns
        // true.
        setPatientInfoToBean(this.patientInfoBean);
        if (patientInfoBean == null) {
            return false;
        }
        if ("".equals(patientInfoBean.getPatientId()) && "".equals(patientInfoBean.getFirstName()) && "".equals(patientInfoBean.getLastName())
                && "".equals(patientInfoBean.getSex()) && "".equals(patientInfoBean.getAge()) && "".equals(patientInfoBean.getBirthdate())) {
            return false;
        }
        // Both sides hold widget values in the same raw form, because the baseline was also filled
        // by setPatientInfoToBean. The comparison relies on PatientInfoBean.equals.
        if (patientInfoBean.equals(patientInfoBeanTemp)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 处理id card
     *
     * @param idCard
     */
    private void handleIdCardResult(IDCard idCard) {
        // Writes an OCR-read ID card into the form, and while scanIdFlag is true notify ignores
        // birthday-changed events. A card whose name, sex, number or birth date is empty or
        // contains the text wrong writes nothing. Otherwise the widgets are set from the card, and
        // an exception partway through stops the writing. Both failure paths end with the same
        // error toast; a success shows nothing.
        scanIdFlag = true;
        boolean bScanOk = true;
        boolean bBirthdateOk = true;
        if (TextUtils.isEmpty(idCard.getName()) || TextUtils.isEmpty(idCard.getSex()) || TextUtils.isEmpty(idCard.getIdNum())
                || TextUtils.isEmpty(idCard.getBirthDate()) || idCard.getName().contains("wrong") || idCard.getSex().contains("wrong")
                || idCard.getIdNum().contains("wrong") || idCard.getBirthDate().contains("wrong")) {
            //存在信息为空或者识别到wrong，信息不对
            bScanOk = false;
        } else {
            try {
                String idCardBirthdate = idCard.getBirthDate();
                int nAges = 0;
                if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(idCardBirthdate)) {
                    Date date = DateUtil.dateFromString(idCardBirthdate, "yyyy年MM月dd日");
                    nAges = (int) ((System.currentTimeMillis() - date.getTime()) / (1000 * 3600 * 24) / 365);
                }
                String name = idCard.getName();
                String sex = idCard.getSex();
                String age = String.valueOf(nAges);
                String idNum = idCard.getIdNum();
                // Characters 6 to 13 of the ID number are read as yyyyMMdd and rewritten as
                // yyyy-MM-dd: positions 6–9 give the year, 10–11 the month and 12–13 the day. A
                // number shorter than 14 characters throws here; the catch below turns that into a
                // failed scan.
                String birthday = idNum.substring(6, 14);
                if (!TextUtils.isEmpty(birthday)) {
                    birthday = String.format("%s-%s-%s", idNum.substring(6, 10), idNum.substring(10, 12), idNum.substring(12, 14));
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The age is the current year minus the birth year, less one when this year's
                // birthday (month and day) has not been reached yet.
                int birthMonthDay = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10));
                // Month and day are packed as month × 100 + day, so one integer comparison orders
                // them. A birthday of 15 August is 815 and a current date of 10 March is 310;
                // since 310 < 815, a year difference of 34 gives an age of 33.
                int nowMonthDay = (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                age = String.valueOf((calendar.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4))) - (nowMonthDay < birthMonthDay ? 1 : 0));
                // The OCR sex text becomes a Sex ordinal: 男 maps to MAN, 女 to WOMAN, and anything
                // else to OTHER.
                int sexType = 0;
                if ("男".equals(sex)) {
                    sexType = PatientSettingConfigEnum.Sex.MAN.ordinal();
                } else if ("女".equals(sex)) {
                    sexType = PatientSettingConfigEnum.Sex.WOMAN.ordinal();
                } else {
                    sexType = PatientSettingConfigEnum.Sex.OTHER.ordinal();
                }
                for (PatientInfoConfigMustBean bean : mMustValueMaps.keySet()) {
                    OnValueChangedListener value = mMustValueMaps.get(bean);
                    if (value == null) {
                        continue;
                    }
                    switch (bean.getPatientInfoConfigMustType()) {
                        case LAST_NAME:
                            // A name of at least two characters is split after its first
                            // character: that character becomes the last name and the rest the
                            // first name, so a three-character name gives one and two characters.
                            // Shorter names leave both fields empty.
                            String lastName = (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(name) && name.length() >= 2) ? name.substring(0, 1) : "";
                            value.setValue(lastName, -1);
                            break;
                        case FIRST_NAME:
                            String firstName = (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(name) && name.length() >= 2) ? name.substring(1) : "";
                            value.setValue(firstName, -1);
                            break;
                        case AGE:
                            Date birthdayDate = DateUtil.dateFromString(birthday, "yyyy-MM-dd");
                            long millis = System.currentTimeMillis() - birthdayDate.getTime();

                            PatientSettingConfigEnum.AgeUnit ageUnit = PatientSettingConfigEnum.AgeUnit.YEAR;
                            // The age follows the unit the AGE widget currently shows. MONTH
                            // divides the elapsed days by 30, so 400 days gives 13. DAY uses the
                            // day count, and any other unit keeps the year age computed above.
                            if (value.getUnit() == (PatientSettingConfigEnum.AgeUnit.MONTH.ordinal())) {
                                //月
                                age = String.valueOf(millis / 1000 / 3600 / 24 / 30);
                                ageUnit = PatientSettingConfigEnum.AgeUnit.MONTH;
                            } else if (value.getUnit() == (PatientSettingConfigEnum.AgeUnit.DAY.ordinal())) {
                                //天
                                age = String.valueOf(millis / 1000 / 3600 / 24);
                                ageUnit = PatientSettingConfigEnum.AgeUnit.DAY;
                            }
                            // The bean's age unit is set to the unit the number above was computed
                            // in, and that unit is what the widget receives.
                            patientInfoBean.setAgeUnit(ageUnit);
                            value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(age) ? age : "", patientInfoBean.getAgeUnit().ordinal());
                            break;
                        case SEX:
                            value.setValue(sexType, -1);
                            break;
                        case BIRTHDATE:
                            String birthdayStr = !com.alibaba.android.arouter.utils.TextUtils.isEmpty(birthday) ? birthday : "";
                            // The yyyy-MM-dd birthday is parsed with that same pattern. It is
                            // then formatted in the date format chosen in the system settings.
                            Date date1 = DateUtil.dateFromString(birthdayStr, "yyyy-MM-dd");
                            // The widget shows dates in the format chosen in the system settings,
                            // the same format setPatientInfoToBean and savePatientInfo parse back
                            // into yyyyMMdd.
                            String dateFormat = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode().getValue();
                            date1 = DateUtil.dateFromString(birthdayStr, "yyyy-MM-dd");
                            value.setValue(DateUtil.stringFromDate(date1, dateFormat), -1);
                            break;
                    }
                }
                // Of the optional fields, only ID_NUMBER is taken from the card, and the full
                // number is written.
                for (PatientSettingConfigEnum.PatientInfoConfigType key : mConfigValueMaps.keySet()) {
                    OnValueChangedListener value = mConfigValueMaps.get(key);
                    if (value == null) {
                        continue;
                    }
                    switch (key) {
                        case ID_NUMBER:
                            idNum = !com.alibaba.android.arouter.utils.TextUtils.isEmpty(idNum) ? idNum : "";
                            value.setValue(idNum, -1);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure at any step of the parsing or writing ends up here; widgets set before
                // the failure keep their new values.
                bBirthdateOk = false;
            }
        }
        if (bScanOk && bBirthdateOk) {
            //暂不做提示
        } else {
            ToastUtil.showToast(getContext(), R.string.usercenter_tip_id_scan_error_msg);
        }
        // Cleared on both paths, so birthday-changed events are handled again after the scan.
        scanIdFlag = false;
    }

    /**
     * Receives the card parsed by recognizeNew and passes MSG_ID_RESULT messages to
     * handleIdCardResult. The same handler also runs the delayed baseline capture scheduled in
     * initDefultValue.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_ID_RESULT) {
                IDCard idCard = (IDCard) msg.obj;
                handleIdCardResult(idCard);
            }
            return false;
        }
    });
    /**
     * Message code shared by recognizeNew and the handler above.
     */
    private static final int MSG_ID_RESULT = 20;

    /**
     * 将患者信息填充到各个输入控件
     */
    private void initDefultValue() {
        // Pushes patientInfoBean into every widget, converting stored values to the units and date
        // format each widget shows, then schedules the baseline capture. Does nothing when the
        // bean is null.
        if (patientInfoBean == null) {
            return;
        }

        KLog.i("MyTag", "height:" + patientInfoBean.getHeight(), "weight:" + patientInfoBean.getWeight(), patientInfoBean.getFirstName(), patientInfoBean.getLastName());
        //1、有值填写值，如果没有，自己写默认值
        for (PatientInfoConfigMustBean bean : mMustValueMaps.keySet()) {
            OnValueChangedListener value = mMustValueMaps.get(bean);
            if (value == null) {
                return;
            }
            switch (bean.getPatientInfoConfigMustType()) {
                case SEX:
                    value.setValue(patientInfoBean.getSex(), -1);
                    break;
                case AGE:
                    // A missing age unit is passed as ordinal 0, the first AgeUnit constant.
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getAge()) ? patientInfoBean.getAge() : "", patientInfoBean.getAgeUnit() == null ? 0 : patientInfoBean.getAgeUnit().ordinal());
                    break;
                case BIRTHDATE:
                    // Birthdates are stored as yyyyMMdd and converted to the display format from
                    // the system settings. An empty birthdate is passed on as an empty string.
                    String birthdate = !com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getBirthdate()) ? patientInfoBean.getBirthdate() : "";
                    if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(birthdate)) {
                        Date date = DateUtil.parseTime(birthdate, DateUtil.FormatType.yyyyMMdd);
                        String dateFormat = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode().getValue();
                        birthdate = DateUtil.stringFromDate(date, dateFormat);
                    }
                    value.setValue(birthdate, -1);
                    break;
                case FIRST_NAME:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getFirstName()) ? patientInfoBean.getFirstName() : "", -1);
                    break;
                case LAST_NAME:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getLastName()) ? patientInfoBean.getLastName() : "", -1);
                    break;
                case PATIENT_ID:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getPatientNumber()) ? patientInfoBean.getPatientNumber() : "", -1);
                    break;
            }
        }

        for (PatientSettingConfigEnum.PatientInfoConfigType key : mConfigValueMaps.keySet()) {
            OnValueChangedListener value = mConfigValueMaps.get(key);
            if (value == null) {
                return;
            }
            switch (key) {
                case HEIGHT:
                    // Height is stored in centimetres next to the bean's height-weight unit. With
                    // no unit on the bean, the raw value is shown in the unit from the patient
                    // settings; with UNIT_CM_KG it is shown in cm; otherwise it is converted to
                    // whole inches for display.
                    PatientSettingConfigEnum.HeightWeightUnit heightWeightUnit = patientInfoBean.getHwUnit();
                    if (heightWeightUnit == null) {
                        value.setValue(patientInfoBean.getHeight(), SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getHeightWeightUnit().ordinal());
                    } else if (heightWeightUnit == PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG) {
                        value.setValue(patientInfoBean.getHeight(), PatientSettingConfigEnum.HeightUnit.CM.ordinal());
                    } else {
                        if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getHeight())) {
                            // A stored height that is not a whole number makes Integer.parseInt
                            // throw NumberFormatException. An empty height is shown as it is, with
                            // the INCH unit.
                            int heightInch = UnitConversionUtil.cm2inch(Integer.parseInt(patientInfoBean.getHeight()));
                            value.setValue(String.valueOf(heightInch), PatientSettingConfigEnum.HeightUnit.INCH.ordinal());
                        } else {
                            value.setValue(patientInfoBean.getHeight(), PatientSettingConfigEnum.HeightUnit.INCH.ordinal());
                        }
                    }
                    break;
                case WEIGHT:
                    // Weight follows the same rules as height: kilograms are stored, and pounds
                    // are shown when the bean's unit is not UNIT_CM_KG.
                    PatientSettingConfigEnum.HeightWeightUnit weightUnit = patientInfoBean.getHwUnit();
                    if (weightUnit == null) {
                        value.setValue(patientInfoBean.getWeight(), SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getHeightWeightUnit().ordinal());
                    } else if (weightUnit == PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG) {
                        value.setValue(patientInfoBean.getWeight(), PatientSettingConfigEnum.WeightUnit.KG.ordinal());
                    } else {
                        if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getWeight())) {
                            int weightLb = UnitConversionUtil.kg2lb(Integer.parseInt(patientInfoBean.getWeight()));
                            value.setValue(String.valueOf(weightLb), PatientSettingConfigEnum.WeightUnit.LB.ordinal());
                        } else {
                            value.setValue(patientInfoBean.getWeight(), PatientSettingConfigEnum.WeightUnit.LB.ordinal());
                        }
                    }
                    break;
                case BED_NUMBER:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getBedNo()) ? patientInfoBean.getBedNo() : "", -1);
                    break;
                case MIDDLE_NAME:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getMiddleName()) ? patientInfoBean.getMiddleName() : "", -1);
                    break;
                case BLOOD_PRESSURE:
                    // Blood pressure is stored in mmHg as systolic/diastolic. For a bean in kPa
                    // each part is converted: two parts keep the slash between them, one part gets
                    // a trailing slash, and three or more parts show an empty string.
                    PatientSettingConfigEnum.BloodPressureUnit bloodPressureUnit = patientInfoBean.getBpUnit();
                    if (bloodPressureUnit == null) {
                        value.setValue(patientInfoBean.getBloodPressure(), SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getBloodPressureUnit().ordinal());
                    } else if (bloodPressureUnit == PatientSettingConfigEnum.BloodPressureUnit.UNIT_MMHG) {
                        value.setValue(patientInfoBean.getBloodPressure(), PatientSettingConfigEnum.BloodPressureUnit.UNIT_MMHG.ordinal());
                    } else {
                        if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getBloodPressure())) {
                            String bp = patientInfoBean.getBloodPressure();
                            String[] bpValues = bp.split("/");
                            //数组长度为2或1，大于两个默认不进行任何处理
                            String kPaStr = "";
                            if (bpValues.length == 2) {
                                kPaStr = UnitConversionUtil.mmHg2kPa(bpValues[0]) + "/" + UnitConversionUtil.mmHg2kPa(bpValues[1]);
                            } else if (bpValues.length == 1) {
                                kPaStr = UnitConversionUtil.mmHg2kPa(bpValues[0]) + "/";
                            }
                            value.setValue(kPaStr, PatientSettingConfigEnum.BloodPressureUnit.UNIT_KPA.ordinal());
                        } else {
                            value.setValue(patientInfoBean.getBloodPressure(), PatientSettingConfigEnum.BloodPressureUnit.UNIT_KPA.ordinal());
                        }
                    }
                    break;
                case HOSPITAL_NUMBER:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getInPatientNo()) ? patientInfoBean.getInPatientNo() : "", -1);
                    break;
                case PHYSICAL_NUMBER:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getPhysicalNumber()) ? patientInfoBean.getPhysicalNumber() : "", -1);
                    break;
                case OUT_PATIENT_NUMBER:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getOutPatientNo()) ? patientInfoBean.getOutPatientNo() : "", -1);
                    break;
                case CHECK_NO:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getCheckNo()) ? patientInfoBean.getCheckNo() : "", -1);
                    break;
                case MEDICAL_RECORD_NO:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getMedicalRecordNo()) ? patientInfoBean.getMedicalRecordNo() : "", -1);
                    break;
                case REGISTER_NO:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getRegisterNo()) ? patientInfoBean.getRegisterNo() : "", -1);
                    break;
                case CHECK_DOCTOR:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getCheckTechnician()) ? patientInfoBean.getCheckTechnician() : "", -1);
                    break;
                case APPLY_DOCTOR:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getApplyDoctor()) ? patientInfoBean.getApplyDoctor() : "", -1);
                    break;
                case APPLY_DEPARTMENT:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getApplyDepartment()) ? patientInfoBean.getApplyDepartment() : "", -1);
                    break;
                case CHECK_DEPARTMENT:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getCheckDepartment()) ? patientInfoBean.getCheckDepartment() : "", -1);
                    break;
                case ID_NUMBER:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getIdNumber()) ? patientInfoBean.getIdNumber() : "", -1);
                    break;
                case MEDICATION:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getNowUseMedicine()) ? patientInfoBean.getNowUseMedicine() : "", -1);
                    break;
                case RACE:
                    value.setValue(patientInfoBean.getRace(), -1);
                    break;
                case PATIENT_FROM:
                    value.setValue(patientInfoBean.getPatientFrom(), -1);
                    break;
                case MEDICAL_HISTORY:
                    value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(patientInfoBean.getHistoryDescribed()) ? patientInfoBean.getHistoryDescribed() : "", -1);
                    break;
                case PACEMAKER:
                    value.setValue(patientInfoBean.isPacemaker(), -1);
                    break;
                case INSPECT_ITEM:
                    // The inspect-item widget takes a three-element array: the lead type ordinal,
                    // the work mode ordinal and free text, with an empty string for a missing
                    // enum. setPatientInfoToBean and savePatientInfo parse the same layout back.
                    String[] inspectItem = new String[3];
                    inspectItem[0] = patientInfoBean.getCheckLeadType() != null ? String.valueOf(patientInfoBean.getCheckLeadType().ordinal()) : "";
                    inspectItem[1] = patientInfoBean.getCheckWorkMode() != null ? String.valueOf(patientInfoBean.getCheckWorkMode().ordinal()) : "";
                    inspectItem[2] = patientInfoBean.getOtherContent();
                    value.setValue(inspectItem, -1);
                    break;
            }
        }
        //1秒后将控件当前的值写入patientInfoBeanTemp
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // One second after filling, the widgets' values are read back into the baseline,
                // so later change checks compare like with like. If the fragment has been detached
                // by then, setPatientInfoToBean returns without reading.
                setPatientInfoToBean(patientInfoBeanTemp);
            }
        }, 1000);

    }

    /**
     * 跳转识别身份证页面
     */
    public void startScarnIdNumber() {
        // Opens the OCR camera for the front side of an ID card and passes a file path for the
        // captured image. The recognition result comes back through onActivityResult under
        // REQUEST_CODE_CAMERA.
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("outputFilePath",
                ImageUtil.getSaveFile(getContext()).getAbsolutePath());
        intent.putExtra("nativeEnable",
        true);
        intent.putExtra("nativeEnableManual",
        true);

        intent.putExtra("contentType", "IDCardFront");

        startActivityForResultAnim(intent, REQUEST_CODE_CAMERA, 0, 0);
    }


    /**
     * Only RESULT_OK results are handled; a cancelled camera or scan page leaves the form
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                recognizeNew(data);
            } else if (requestCode == REQUEST_CODE_SCAN && data != null) {
                // The scan page's result is read through ZXing's IntentIntegrator, whose contents
                // are the scanned text.
                String patientId = IntentIntegrator.parseActivityResult(resultCode, data).getContents();
                if (!TextUtils.isEmpty(patientId)) {
                    // Strips the listed ASCII and full-width punctuation marks and spaces from the
                    // scanned text before it is used as a patient ID.
                    patientId = patientId.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]", "");
                }
                for (PatientInfoConfigMustBean bean : mMustValueMaps.keySet()) {
                    OnValueChangedListener value = mMustValueMaps.get(bean);
                    if (value == null) {
                        continue;
                    }
                    switch (bean.getPatientInfoConfigMustType()) {
                        case PATIENT_ID:
                            value.setValue(patientId, -1);
                            break;
                    }
                }
                // Marks the scanned ID as entered rather than generated. PatientInfoManager then
                // builds a bean from the scanned content and the current bean; that bean replaces
                // the working bean, and initDefultValue refills every widget from it, including
                // PATIENT_ID.
                patientInfoBean.setIdMakeType(PatientSettingConfigEnum.IdMakeType.ID_INPUT);
                patientInfoBean = PatientInfoManager.getInstance().newResoluteCodeContent(patientId, patientInfoBean);
                initDefultValue();
            }
        }
    }

    /**
     * Copies the OCR JSON into an IDCard and hands it to handleIdCardResult through mHandler.
     * optString yields an empty string for an absent key. After a JSON error the card is still
     * sent with whatever fields were set, and handleIdCardResult reports the empty ones as a
     * failed scan.
     */
    private void recognizeNew(Intent data) {
        //OCR识别结果(json)
        String ocrResult = data.getStringExtra("OCRResult");
        KLog.d(String.format("idcard info:%s", ocrResult));
        IDCard card = new IDCard();
        try {
            JSONObject jObject;
            jObject = new JSONObject(ocrResult);
            card.setCardImageType(jObject.optString("type"));
            card.setName(jObject.optString("name"));
            card.setSex(jObject.optString("sex"));
            card.setFolk(jObject.optString("folk"));
            card.setBirthDate(jObject.optString("birt"));
            card.setIdNum(jObject.optString("num"));

            card.setAddress(jObject.optString("addr"));
            card.setIssue(jObject.optString("issue"));
            card.setValidDate(jObject.optString("valid"));
            card.setAllCardImagePath(jObject.optString("imgPath"));
            card.setCardHeadPath(jObject.optString("headPath"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = MSG_ID_RESULT;
        msg.obj = card;
        mHandler.sendMessage(msg);
    }

    /**
     * Copies the widgets' values into infoBean as shown, without the unit conversion that
     * savePatientInfo applies. It serves change detection for both the working bean and the
     * baseline. Returns at once for a null bean, or when the fragment has no activity, for example
     * when the delayed baseline capture runs after detach.
     */
    private void setPatientInfoToBean(PatientInfoBean infoBean) {
        if (infoBean != null) {
            if (getActivity() == null) {
                return;
            }
        } else {
            return;
        }
        //1、有值填写值，如果没有，自己写默认值
        for (PatientInfoConfigMustBean bean : mMustValueMaps.keySet()) {
            OnValueChangedListener value = mMustValueMaps.get(bean);
            if (value == null) {
                return;
            }
            switch (bean.getPatientInfoConfigMustType()) {
                case SEX:
                    infoBean.setSex(value.getValue() != null ? String.valueOf(value.getValue()) : "");
                    break;
                case AGE:
                    infoBean.setAge(value.getValue() != null ? (String) value.getValue() : "");
                    // An AGE widget that reports unit -1 leaves the bean's age unit unchanged. Any
                    // other unit is used as an AgeUnit ordinal, with negative values clamped to 0.
                    if (value.getUnit() != -1) {
                        infoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.values()[Math.max(value.getUnit(), 0)]);
                    }
                    break;
                case BIRTHDATE:
                    // Converts the displayed date back to yyyyMMdd, the form initDefultValue
                    // parses, so a round trip through the form keeps the stored format.
                    String birthdate = value.getValue() != null ? (String) value.getValue() : "";
                    if (!"".equals(birthdate)) {
                        //将显示格式的日期转换为yyyyMMdd格式
                        String dateFormat = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode().getValue();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(DateUtil.dateFromString(birthdate, dateFormat));
                        birthdate = DateUtil.formatDate(calendar.getTime(), DateUtil.FormatType.yyyyMMdd);
                    }
                    infoBean.setBirthdate(birthdate);
                    break;
                case FIRST_NAME:
                    infoBean.setFirstName(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case LAST_NAME:
                    infoBean.setLastName(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case PATIENT_ID:
                    infoBean.setPatientNumber(value.getValue() != null ? (String) value.getValue() : "");
                    break;
            }
        }

        for (PatientSettingConfigEnum.PatientInfoConfigType key : mConfigValueMaps.keySet()) {
            OnValueChangedListener value = mConfigValueMaps.get(key);
            if (value == null) {
                return;
            }
            switch (key) {
                case HEIGHT:
                    infoBean.setHeight(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case WEIGHT:
                    infoBean.setWeight(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case BED_NUMBER:
                    infoBean.setBedNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case MIDDLE_NAME:
                    infoBean.setMiddleName(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case BLOOD_PRESSURE:
                    infoBean.setBloodPressure(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case HOSPITAL_NUMBER:
                    infoBean.setInPatientNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case PHYSICAL_NUMBER:
                    infoBean.setPhysicalNumber(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case OUT_PATIENT_NUMBER:
                    infoBean.setOutPatientNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case CHECK_NO:
                    infoBean.setCheckNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case MEDICAL_RECORD_NO:
                    infoBean.setMedicalRecordNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case REGISTER_NO:
                    infoBean.setRegisterNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case CHECK_DOCTOR:
                    infoBean.setCheckTechnician(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case APPLY_DOCTOR:
                    infoBean.setApplyDoctor(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case APPLY_DEPARTMENT:
                    infoBean.setApplyDepartment(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case CHECK_DEPARTMENT:
                    infoBean.setCheckDepartment(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case ID_NUMBER:
                    infoBean.setIdNumber(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case MEDICATION:
                    infoBean.setNowUseMedicine(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case RACE:
                    // RACE holds an int index; a null widget value is stored as -1.
                    infoBean.setRace(value.getValue() != null ? (int) value.getValue() : -1);
                    break;
                case PATIENT_FROM:
                    infoBean.setPatientFrom(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case MEDICAL_HISTORY:
                    infoBean.setHistoryDescribed(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case PACEMAKER:
                    infoBean.setPacemaker((Boolean) value.getValue());
                    break;
                case INSPECT_ITEM:
                    // The three array elements are parsed back into LeadType and LeadWorkModeType
                    // by ordinal. An empty string gives null, and empty free text is stored as an
                    // empty string.
                    String[] inspectItem = (String[]) value.getValue();
                    infoBean.setCheckLeadType(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(inspectItem[0]) ? EcgSettingConfigEnum.LeadType.values()[Integer.parseInt(inspectItem[0])] : null);
                    infoBean.setCheckWorkMode(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(inspectItem[1]) ? EcgSettingConfigEnum.LeadWorkModeType.values()[Integer.parseInt(inspectItem[1])] : null);
                    infoBean.setOtherContent(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(inspectItem[2]) ? inspectItem[2] : "");
                    break;
            }
        }
    }

    /**
     * 保存患者信息，存入项目
     */

    public void savePatientInfo() {
        // Checks the required fields and copies every widget into patientInfoBean, converting
        // height, weight and blood pressure to the stored units, then saves through
        // PatientInfoManager. An empty required field, or a blood pressure whose second value
        // exceeds the first, returns early with an alert; fields handled before that point are
        // already written to the bean.
        if (patientInfoBean == null) {
            patientInfoBean = new PatientInfoBean();
        }
        //1、判断所有的必须值时候有值
        for (PatientInfoConfigMustBean bean : mMustValueMaps.keySet()) {
            OnValueChangedListener value = mMustValueMaps.get(bean);
            if (value == null) {
                DialogSystemUtil.alertTipSimple(getActivity(), SettingManager.getInstance().getUniCodeString() + getString(R.string.usercenter_text_patientinfo_unable_empty));
                return;
            } else {
                // A required field blocks saving when its bean has isValue() true and its widget
                // value is null or an empty string. Non-string values, such as the sex selection,
                // are checked only for null.
                if (value.getValue() == null && bean.isValue()) {
                    //必须项不能为空....
                    DialogSystemUtil.alertTipSimple(getActivity(), SettingManager.getInstance().getUniCodeString() + getString(R.string.usercenter_text_patientinfo_unable_empty));
                    return;
                } else if (((value.getValue() instanceof String) && com.alibaba.android.arouter.utils.TextUtils.isEmpty(value.getValue().toString())) && bean.isValue()) {
                    //必须为空....
                    DialogSystemUtil.alertTipSimple(getActivity(), SettingManager.getInstance().getUniCodeString() + getString(R.string.usercenter_text_patientinfo_unable_empty));
                    return;
                }
            }
            switch (bean.getPatientInfoConfigMustType()) {
                case SEX:
                    patientInfoBean.setSex(value.getValue() != null ? String.valueOf(value.getValue()) : "");
                    break;
                case AGE:
                    patientInfoBean.setAge(value.getValue() != null ? (String) value.getValue() : "");
                    // Unlike in setPatientInfoToBean, the age unit is always written here, and a
                    // widget unit of -1 is clamped to ordinal 0.
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.values()[Math.max(value.getUnit(), 0)]);
                    break;
                case BIRTHDATE:
                    String birthdate = value.getValue() != null ? (String) value.getValue() : "";
                    if (!"".equals(birthdate)) {
                        //将显示格式的日期转换为yyyyMMdd格式
                        String dateFormat = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode().getValue();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(DateUtil.dateFromString(birthdate, dateFormat));
                        birthdate = DateUtil.formatDate(calendar.getTime(), DateUtil.FormatType.yyyyMMdd);
                    }
                    patientInfoBean.setBirthdate(birthdate);
                    break;
                case FIRST_NAME:
                    patientInfoBean.setFirstName(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case LAST_NAME:
                    patientInfoBean.setLastName(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case PATIENT_ID:
                    patientInfoBean.setPatientNumber(value.getValue() != null ? (String) value.getValue() : "");
                    break;
            }
        }

        for (PatientSettingConfigEnum.PatientInfoConfigType key : mConfigValueMaps.keySet()) {
            OnValueChangedListener value = mConfigValueMaps.get(key);
            if (value == null) {
                return;
            }
            switch (key) {
                case HEIGHT:
                    // The widget's unit is read as a HeightUnit ordinal. Centimetres are stored as
                    // entered, and inches are converted to whole centimetres with inch2cm. Height
                    // and weight both write the shared hwUnit; the unit-change handling in notify
                    // keeps the two widgets on matching unit systems.
                    if (PatientSettingConfigEnum.HeightUnit.values()[value.getUnit()] == PatientSettingConfigEnum.HeightUnit.CM) {
                        patientInfoBean.setHeight(value.getValue() != null ? (String) value.getValue() : "");
                        patientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG);
                    } else {
                        if (com.alibaba.android.arouter.utils.TextUtils.isEmpty((String) value.getValue())) {
                            patientInfoBean.setHeight("");
                        } else {
                            // Integer.parseInt accepts only whole numbers here; any other text
                            // throws NumberFormatException out of this method.
                            int heightCm = UnitConversionUtil.inch2cm(Integer.parseInt((String) value.getValue()));
                            patientInfoBean.setHeight(String.valueOf(heightCm));
                        }
                        patientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_INCH_LB);
                    }
                    break;
                case WEIGHT:
                    // Same as height: kilograms are stored as entered, and pounds are converted
                    // with lb2kg.
                    if (PatientSettingConfigEnum.WeightUnit.values()[value.getUnit()] == PatientSettingConfigEnum.WeightUnit.KG) {
                        patientInfoBean.setWeight(value.getValue() != null ? (String) value.getValue() : "");
                        patientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG);
                    } else {
                        if (com.alibaba.android.arouter.utils.TextUtils.isEmpty((String) value.getValue())) {
                            patientInfoBean.setWeight("");
                        } else {
                            int weightKg = UnitConversionUtil.lb2kg(Integer.parseInt((String) value.getValue()));
                            patientInfoBean.setWeight(String.valueOf(weightKg));
                        }
                        patientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_INCH_LB);
                    }
                    break;
                case BED_NUMBER:
                    patientInfoBean.setBedNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case MIDDLE_NAME:
                    patientInfoBean.setMiddleName(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case BLOOD_PRESSURE:
                    // The value is split on slashes. 120/80 gives two parts and passes the check
                    // below; 80/120 fails because 120 > 80; a lone slash gives no parts and is
                    // stored as an empty string. The bean's unit is set from the widget before the
                    // check runs.
                    String bp = (String) value.getValue();
                    String[] bpValues = bp.split("/");
                    PatientSettingConfigEnum.BloodPressureUnit bpUnit = PatientSettingConfigEnum.BloodPressureUnit.values()[value.getUnit()];
                    patientInfoBean.setBpUnit(bpUnit);

                    if (bpValues.length == 2) {
                        int lastValue = Integer.parseInt(bpValues[1]);
                        if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(bpValues[0]) && lastValue > Integer.parseInt(bpValues[0])) {
                            //血压第一个有值并且第二个值比第一个大，提示错误
                            DialogSystemUtil.alertTipSimple(getActivity(), R.string.usercenter_text_patientinfo_bp_error);
                            return;
                        }
                    }
                    // Only a two-part kPa value is converted to mmHg; a one-part value is stored
                    // as typed.
                    if (bpUnit == PatientSettingConfigEnum.BloodPressureUnit.UNIT_KPA && bpValues.length == 2) {
                        bp = UnitConversionUtil.kPa2mmHg(bpValues[0]) + "/" + UnitConversionUtil.kPa2mmHg(bpValues[1]);
                    }
                    if (bpValues.length == 0) {
                        patientInfoBean.setBloodPressure("");
                    } else {
                        patientInfoBean.setBloodPressure(bp);
                    }
                    break;
                case HOSPITAL_NUMBER:
                    patientInfoBean.setInPatientNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case PHYSICAL_NUMBER:
                    patientInfoBean.setPhysicalNumber(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case OUT_PATIENT_NUMBER:
                    patientInfoBean.setOutPatientNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case CHECK_NO:
                    patientInfoBean.setCheckNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case MEDICAL_RECORD_NO:
                    patientInfoBean.setMedicalRecordNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case REGISTER_NO:
                    patientInfoBean.setRegisterNo(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case CHECK_DOCTOR:
                    patientInfoBean.setCheckTechnician(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case APPLY_DOCTOR:
                    patientInfoBean.setApplyDoctor(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case APPLY_DEPARTMENT:
                    patientInfoBean.setApplyDepartment(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case CHECK_DEPARTMENT:
                    patientInfoBean.setCheckDepartment(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case ID_NUMBER:
                    patientInfoBean.setIdNumber(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case MEDICATION:
                    patientInfoBean.setNowUseMedicine(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case RACE:
                    patientInfoBean.setRace(value.getValue() != null ? (int) value.getValue() : -1);
                    break;
                case PATIENT_FROM:
                    patientInfoBean.setPatientFrom(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case MEDICAL_HISTORY:
                    patientInfoBean.setHistoryDescribed(value.getValue() != null ? (String) value.getValue() : "");
                    break;
                case PACEMAKER:
                    patientInfoBean.setPacemaker((Boolean) value.getValue());
                    break;
                case INSPECT_ITEM:
                    String[] inspectItem = (String[]) value.getValue();
                    patientInfoBean.setCheckLeadType(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(inspectItem[0]) ? EcgSettingConfigEnum.LeadType.values()[Integer.parseInt(inspectItem[0])] : null);
                    patientInfoBean.setCheckWorkMode(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(inspectItem[1]) ? EcgSettingConfigEnum.LeadWorkModeType.values()[Integer.parseInt(inspectItem[1])] : null);
                    patientInfoBean.setOtherContent(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(inspectItem[2]) ? inspectItem[2] : "");
                    break;
            }
        }

        //存一下其他的信息
        patientInfoBean.setArchivesName(PatientInfoManager.formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName()));
        // A bean that already carries an ID source keeps it; onActivityResult sets ID_INPUT for
        // scanned IDs.
        if (patientInfoBean.getIdMakeType() == null) {//未设置id生成方式时，使用设置中的方式
            patientInfoBean.setIdMakeType(SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType());
        }
        AlertDialog dialog = DialogSystemUtil.showProgressDialog(getActivity(), R.string.main_text_save_ing, null);
        // The save runs under a progress dialog. On success the host activity finishes if the
        // fragment is still attached. On failure an alert shows the two message strings joined by
        // a newline, and the page stays open.
        PatientInfoManager.getInstance().saveInfo(mActivity, patientInfoPageFromEnum, recordId, patientInfoBean, uploadId, false, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object result) {
                dialog.dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void callBackFail(Object error) {
                dialog.dismiss();
                String errorMsg = String.format(Locale.getDefault(), "%s\n%s", getString(R.string.main_text_save_fail), getString(R.string.diagnostic_status));
                DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, errorMsg, 0, null, R.string.app_ok, (view) -> {
                });
            }
        });
    }

    /**
     * 重置患者信息
     */
    View.OnClickListener resetOnClickListener = new View.OnClickListener() {
        // Calls clear on every widget in both maps. It does not touch patientInfoBean or the
        // baseline, so values reach the bean only on save or on a change check.
        @Override
        public void onClick(View v) {
            for (PatientInfoConfigMustBean bean : mMustValueMaps.keySet()) {
                OnValueChangedListener value = mMustValueMaps.get(bean);
                if (value == null) {
                    return;
                }
                value.clear();
            }

            for (PatientSettingConfigEnum.PatientInfoConfigType key : mConfigValueMaps.keySet()) {
                OnValueChangedListener value = mConfigValueMaps.get(key);
                if (value == null) {
                    return;
                }
                value.clear();
            }
        }
    };

    /**
     * 保存患者信息，存入项目
     */
    View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        // Runs the full check-and-save path.
        @Override
        public void onClick(View v) {
            savePatientInfo();
        }
    };

    /**
     * 取消保存
     */
    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        // Finishes the activity without saving or checking for changes.
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /**
     * Handles the five keys registered in onResume; for the age, birthday and unit events, extra
     * carries the new value.
     */
    @Override
    public void notify(String key, Object data, Object extra) {
        if ("notify_patient_info_scan_idcard".equals(key)) {
            //监听身份证扫描，掉起识别
            startScarnIdNumber();
        } else if ("notify_patient_info_scan_patient_id".equals(key)) {
            // A device with no camera gets a toast instead of the scan page.
            if (Camera.getNumberOfCameras() == 0) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_scan_camera_not_found);
                return;
            }
            //启动扫码界面
            CommonActivity.startCommonActivityForResult(this, PageEnum.SCAN, null, REQUEST_CODE_SCAN);
        } else if ("notify_patient_info_age_changed".equals(key)) {
            //监听到年龄改变，设置成岁
            for (PatientInfoConfigMustBean bean : mMustValueMaps.keySet()) {
                OnValueChangedListener value = mMustValueMaps.get(bean);
                // The age event sets the AGE widget to the value in extra with the YEAR unit.
                if (bean.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.AGE && value != null) {
                    //修改年龄单位
                    value.setValue(extra, PatientSettingConfigEnum.AgeUnit.YEAR.ordinal());
                }
            }
        } else if ("notify_patient_info_birthday_changed".equals(key)) {
            // Birthday events are ignored while handleIdCardResult is filling the form. Otherwise
            // extra becomes the BIRTHDATE widget's value.
            if (scanIdFlag) {
                return;
            }
            //监听到生日改变，设置值
            for (PatientInfoConfigMustBean bean : mMustValueMaps.keySet()) {
                OnValueChangedListener value = mMustValueMaps.get(bean);
                if (bean.getPatientInfoConfigMustType() == PatientSettingConfigEnum.PatientInfoConfigMustType.BIRTHDATE && value != null) {
                    //设置生日值
                    value.setValue(extra, -1);
                }
            }
        } else if ("notify_patient_info_unit_change".equals(key)) {
            //监听身高 体重 整体单位改变事件
            if (extra instanceof PatientSettingConfigEnum.HeightUnit) {
                // Height and weight units switch together. A new HeightUnit converts the WEIGHT
                // widget to the matching unit: CM gives kilograms via lb2kg, and INCH gives pounds
                // via kg2lb. An empty weight keeps its empty text under the new unit, and values
                // are parsed as whole numbers.
                OnValueChangedListener value = mConfigValueMaps.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT);
                if ((PatientSettingConfigEnum.HeightUnit) extra == PatientSettingConfigEnum.HeightUnit.CM) {
                    if (value != null) {
                        String weightStr = (String) value.getValue();
                        value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(weightStr) ? "" + UnitConversionUtil.lb2kg(Integer.valueOf(weightStr)) : weightStr, PatientSettingConfigEnum.WeightUnit.KG.ordinal());
                    }
                } else if ((PatientSettingConfigEnum.HeightUnit) extra == PatientSettingConfigEnum.HeightUnit.INCH) {
                    if (value != null) {
                        String weightStr = (String) value.getValue();
                        value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(weightStr) ? "" + UnitConversionUtil.kg2lb(Integer.valueOf(weightStr)) : weightStr, PatientSettingConfigEnum.WeightUnit.LB.ordinal());
                    }
                }

            } else if (extra instanceof PatientSettingConfigEnum.WeightUnit) {
                // The mirror case: a new WeightUnit converts the HEIGHT widget, with KG giving
                // centimetres via inch2cm and LB giving inches via cm2inch.
                OnValueChangedListener value = mConfigValueMaps.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT);
                if ((PatientSettingConfigEnum.WeightUnit) extra == PatientSettingConfigEnum.WeightUnit.KG) {
                    if (value != null) {
                        String height = (String) value.getValue();
                        value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(height) ? "" + UnitConversionUtil.inch2cm(Integer.valueOf(height)) : height, PatientSettingConfigEnum.HeightUnit.CM.ordinal());
                    }
                } else if ((PatientSettingConfigEnum.WeightUnit) extra == PatientSettingConfigEnum.WeightUnit.LB) {
                    if (value != null) {
                        String height = (String) value.getValue();
                        value.setValue(!com.alibaba.android.arouter.utils.TextUtils.isEmpty(height) ? "" + UnitConversionUtil.cm2inch(Integer.valueOf(height)) : height, PatientSettingConfigEnum.HeightUnit.INCH.ordinal());
                    }
                }
            }
        }
    }

    /**
     * Returns no title.
     */
    public String getToolbarTitle() {
        return null;
    }


}
