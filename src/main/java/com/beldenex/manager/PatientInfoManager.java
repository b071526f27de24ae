/*
 * Keeps one current patient record and the chosen examination office, turns scanned QR codes into
 * patient fields, and saves edited records either locally or through the remote service. The
 * current record lives in the singleton and is mirrored as an encoded parcel in app config.
 * writeConfigArchives updates both copies, readConfigArchives only reads storage, and the update
 * methods change the current record in place, so it must be set before they run. Three QR parsers
 * fill a bean the caller supplies: a JSON form keyed by field codes, a separator-split form mapped
 * by field index, and a fixed-position form cut by character ranges. Each parser is driven by
 * settings from SettingManager. The remaining helpers format names, ages and units for display and
 * attach input limits to EditText fields.
 */
package com.beldenex.manager;

import android.content.Context;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.blankj.utilcode.util.RegexUtils;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.beldenex.manager.localimpl.AppointmentDaoLocal;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.ChineseTextUtils;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.google.gson.Gson;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.util.DateUtil;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ParcelableUtil;
import com.lib.common.utils.Util;
import com.login.newentity.LoginInfoBean;
import com.main.manager.MainEcgManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.PatientInfoSettingBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.PatientQcNewSettingBean;
import com.taltarex.entity.PatientQrCodeSettingBean;
import com.taltarex.entity.RebulidPatientQrCodeSettingBean;
import com.taltarex.entity.SimplePatientQRcodeEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;
import com.util.UniCodeUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatientInfoManager {
    /**
     * Created lazily by getInstance. Every static helper that reads or writes the current record
     * goes through this one instance.
     */
    private static PatientInfoManager instance;

    /**
     * Null until writeConfigArchives or a setter runs. updateArchivesInfoByUniqueCodeType,
     * updateArchivesSerialNumber and the no-argument getArchivesSerialNumberAuto change this
     * object in place and use it without a null check, so it must be set before they are called.
     */
    private PatientInfoBean patientInfoBeanCurrent = null;//当前患者的档案信息
    private LoginInfoBean.Office selectCheckOffice = null;//当前选择的检查科室
    /**
     * Accepts an insertion only when every inserted character is a letter or a Chinese ideograph.
     * Returning null keeps the input as typed, and returning an empty string drops it.
     */
    private InputFilter inputFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 只允许输入字母与中文
            Pattern p = Pattern.compile("[a-zA-Z|\u4E00-\u9FA5]+");
            Matcher m = p.matcher(source.toString());
            // The whole inserted chunk is tested, so pasting text with one disallowed character
            // drops all of it. For a deletion the source is empty and the match fails, but the
            // returned empty string equals the replacement, so deleting still works.
            if (!m.matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Same rule as the letter filter, restricted to letters and digits. Typing "a1" passes, while
     * pasting "a-1" inserts nothing because one character fails.
     */
    private InputFilter numberLetterInputFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 只允许输入字母与数字
            Pattern p = Pattern.compile("[a-zA-Z|0-9]+");
            Matcher m = p.matcher(source.toString());
            if (!m.matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Static, so the value written through the instance method setReDetect is shared by every
     * caller. It starts as false.
     */
    private static boolean isReDetect;//默认非多次采样

    /**
     * Creates the instance on first call. That one instance holds the current record and the
     * selected office that all the static helpers share.
     */
    public static PatientInfoManager getInstance() {
        if (instance == null)
            instance = new PatientInfoManager();

        return instance;
    }

    private PatientInfoManager() {
    }


    private void init() {
    }

    private void destroy() {
    }


    /**
     * 唯一编码‘序列号’ 默认规则：'当前时间+00001'
     *
     * @return
     */
    public static String getDefaultSerialNumber() {
        // Produces 14 timestamp digits followed by the fixed suffix 00001, a 19-digit numeric
        // string. Two calls within the same second return the same value.
        Date date = new Date(System.currentTimeMillis());
        String serialNumber = String.format("%s00001", DateUtil.stringFromDate(date, "yyyyMMddHHmmss"));
        return serialNumber;
    }

    /**
     * Resets the stored record and the current record to defaults in one step, because
     * writeConfigArchives sets both.
     */
    public static void initDefaultValueArchivesAll(Context context) {
        writeConfigArchives(context, generateDefaultPatientInfo());
    }

    /**
     * Builds a blank record that uses empty strings rather than nulls, years as the age unit and
     * the HIS flag off. The patient number stays empty when IDs are typed by hand (ID_INPUT);
     * otherwise it takes the timestamp serial.
     */
    public static PatientInfoBean generateDefaultPatientInfo() {
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
        PatientSettingConfigEnum.IdMakeType idMakeType = null;
        if (configBean != null) {
            PatientInfoSettingBean patientInfoSettingBean = configBean.getPatientInfoSettingBean();
            if (patientInfoSettingBean != null)
                idMakeType = patientInfoSettingBean.getIdMakeType();
        }

        // A null idMakeType, from a missing config or settings bean, falls to the else branch and
        // gets the timestamp serial.
        if (idMakeType == PatientSettingConfigEnum.IdMakeType.ID_INPUT) {
            patientInfoBean.setPatientNumber("");
        } else {
            patientInfoBean.setPatientNumber(PatientInfoManager.getDefaultSerialNumber());
        }


        patientInfoBean.setOtherContent("");
        patientInfoBean.setBloodPressure("");

        patientInfoBean.setOutPatientNo("");

        patientInfoBean.setCheckTechnician("");
        patientInfoBean.setCheckDepartment("");
        patientInfoBean.setApplyDoctor("");
        patientInfoBean.setApplyDepartment("");
        patientInfoBean.setPhysicalNumber("");
        patientInfoBean.setInPatientNo("");
        patientInfoBean.setBedNo("");
        patientInfoBean.setIdNumber("");
        patientInfoBean.setHistoryDescribed("");
        patientInfoBean.setNowUseMedicine("");
        patientInfoBean.setWeight("");
        patientInfoBean.setHeight("");
        patientInfoBean.setBirthdate("");
        patientInfoBean.setAge("");

        patientInfoBean.setMiddleName("");
        patientInfoBean.setFirstName("");
        patientInfoBean.setLastName("");
        patientInfoBean.setArchivesName("");
        patientInfoBean.setSex("");



        // The ID mode and the height, weight and blood-pressure units are copied from the current
        // config into the record. Display helpers such as getArchivesHeight then read the unit
        // from the record itself.
        patientInfoBean.setIdMakeType(SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getIdMakeType());
        patientInfoBean.setHwUnit(SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getHeightWeightUnit());
        patientInfoBean.setBpUnit(SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getBloodPressureUnit());
        patientInfoBean.setMedicalRecordNo("");
        patientInfoBean.setRegisterNo("");
        patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
        patientInfoBean.setCheckNo("");
        patientInfoBean.setHis(false);
        return patientInfoBean;
    }

    /**
     * Writes the shared static flag, so the change is seen by all callers, not only this instance.
     */
    public void setReDetect(boolean isByReDetect) {
        PatientInfoManager.isReDetect = isByReDetect;
    }

    /**
     * 写入患者档案信息到sp
     *
     * @param context
     * @param archivesBean
     */
    public static boolean writeConfigArchives(Context context, PatientInfoBean archivesBean) {
        // Returns false without touching storage or the current record when the bean is null or
        // cannot be marshalled.
        if (archivesBean == null)
            return false;

        byte[] bytes = ParcelableUtil.marshall(archivesBean);
        if (bytes == null)
            return false;

        // The parcel bytes are encoded to text so they fit a string config entry.
        // readConfigArchives reverses this using the same key.
        String hexStr = EncodeBase64.encode(bytes);
        AppConfig.setConfig(context, "appConfigArchivesBean", hexStr);
        // The caller's object itself, not a copy, becomes the current record. Later edits to that
        // bean therefore show up in getPatientInfoBeanCurrent until the next write.
        getInstance().setPatientInfoBeanCurrent(archivesBean);
        return true;
    }

    /**
     * 读取患者档案信息
     *
     * @param context
     * @return
     */
    public static PatientInfoBean readConfigArchives(Context context) {
        // Reads the string that writeConfigArchives stored under the same key.
        String hexStr = AppConfig.getConfigString(context, "appConfigArchivesBean", "");
        byte[] bytes = EncodeBase64.decode(hexStr);
        // When decoding yields no bytes, a fresh default record is returned. Nothing is stored,
        // and the current record is not set here on either path.
        if (bytes == null)
            return generateDefaultPatientInfo();

        Parcel parcel = ParcelableUtil.unmarshall(bytes);
        // Rebuilds the bean through its Parcelable CREATOR, so the fields are read back in the
        // order marshall wrote them.
        PatientInfoBean patientInfoBean = PatientInfoBean.CREATOR.createFromParcel(parcel);
        return patientInfoBean;
    }

    /**
     * 更新患者档案唯一编码
     *
     * @param archivesUniqueCode
     * @return
     */
    public static PatientInfoBean updateArchivesInfoByUniqueCodeType(Context context, String archivesUniqueCode) {
        // Changes the current record in place, so that record must already exist. The change is
        // then persisted, and the same object is set as current again.
        PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        patientInfoBean.setPatientNumber(archivesUniqueCode);
        PatientInfoManager.writeConfigArchives(context, patientInfoBean);
        return patientInfoBean;
    }

    /**
     * 更新患者档案唯一编码
     * 本地编号、病历号、住院号等均相同
     *
     * @param sNum
     * @return
     */
    public static PatientInfoBean updateArchivesSerialNumber(Context context, String sNum) {
        PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        // SettingManager decides which number fields receive sNum. Whatever bean it returns is
        // persisted and becomes the current record.
        patientInfoBean = SettingManager.getInstance().setUniqueCodeTypeValueStr(patientInfoBean, sNum);
        PatientInfoManager.writeConfigArchives(context, patientInfoBean);
        return patientInfoBean;
    }


    /**
     * Parses JSON QR content into mustData and configData maps, keyed by integer field codes, and
     * copies non-empty values onto the given bean, which is also returned. All the work runs
     * inside one try. Bad JSON, a code with no matching enum (a null switch value throws), or a
     * non-numeric age or race stops the parse but keeps the fields already set. HashMap iteration
     * order is unspecified, so which fields were set before a failure can vary.
     */
    public PatientInfoBean newResoluteCodeContent(String qrCodeContent, PatientInfoBean patientInfoBean) {
        try {

            RebulidPatientQrCodeSettingBean rebulidPatientQrCodeSettingBean = new Gson().fromJson(qrCodeContent, RebulidPatientQrCodeSettingBean.class);

            HashMap<Integer, String> mustData = rebulidPatientQrCodeSettingBean.getMustData();
            HashMap<Integer, String> configData = rebulidPatientQrCodeSettingBean.getConfigData();
            // mustData holds the required fields. MIDDLE_NAME is ignored here and is taken only
            // from configData.
            if (mustData != null && mustData.entrySet().size() > 0) {
                Iterator iterator_must = mustData.entrySet().iterator();
                while (iterator_must.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator_must.next();
                    SimplePatientQRcodeEnum patientQRcodeEnum = SimplePatientQRcodeEnum.getQrEnum((Integer) entry.getKey());
                    switch (patientQRcodeEnum) {
                        case MIDDLE_NAME:
                            break;
                        case PATIENT_ID:
                            if (!TextUtils.isEmpty((String) entry.getValue())) {
                                patientInfoBean.setPatientId((String) entry.getValue());
                                // The scanned ID fills both patientId and patientNumber directly.
                                // The other two parsers send it through setUnicode instead.
                                patientInfoBean.setPatientNumber((String) entry.getValue());
                            }
                            break;
                        case LAST_NAME:

                            if (!TextUtils.isEmpty((String) entry.getValue())) {
                                patientInfoBean.setLastName((String) entry.getValue());
                            }
                            break;
                        case FIRST_NAME:
                            if (!TextUtils.isEmpty((String) entry.getValue())) {
                                patientInfoBean.setFirstName((String) entry.getValue());
                            }
                            break;
                        case SEX:
                            if (!TextUtils.isEmpty((String) entry.getValue())) {
                                String strSex = (String) entry.getValue();
                                if (!TextUtils.isEmpty(strSex)) {
                                    // Sex is matched exactly against the man and woman codes from
                                    // system settings, and any other non-empty value maps to
                                    // OTHER. The stored value is the enum ordinal as a string,
                                    // which getSex turns back into a name.
                                    if (strSex.equals(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getManCode())) {
                                        patientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.MAN.ordinal()));
                                    } else if (strSex.equals(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getWomanCode())) {
                                        patientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.WOMAN.ordinal()));
                                    } else {
                                        patientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.OTHER.ordinal()));
                                    }
                                }
                            }
                            break;
                        case AGE:

                            if (!TextUtils.isEmpty((String) entry.getValue())) {
                                // Parsing and re-formatting normalises the age, so "07" becomes
                                // "7". A non-numeric value throws and ends the whole parse.
                                patientInfoBean.setAge(String.valueOf(Integer.parseInt((String) entry.getValue())));
                                patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
                            }
                            break;
                        case BIRTHDATE:
                            if (!TextUtils.isEmpty((String) entry.getValue()))
                                patientInfoBean.setBirthdate((String) entry.getValue());
                            break;
                    }

                }
            }

            if (configData != null && configData.size() > 0) {
                Iterator iterator_Config = configData.entrySet().iterator();
                while (iterator_Config.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator_Config.next();
                    SimplePatientQRcodeEnum patientQRcodeEnum = SimplePatientQRcodeEnum.getQrEnum((Integer) entry.getKey());
                    KLog.d(patientQRcodeEnum.toString()+"有的");
                    String data = (String) entry.getValue();
                    switch (patientQRcodeEnum) {
                        case MIDDLE_NAME:
                            if (!TextUtils.isEmpty(data))
                                patientInfoBean.setMiddleName(data);
                            break;
                        case HEIGHT:
                            if (!TextUtils.isEmpty(data)) {
                                KLog.d("setHeight===" + data);
                                patientInfoBean.setHeight(data);
                            }
                            break;
                        case WEIGHT:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setWeight(data);
                            }
                            break;
                        case BLOOD_PRESSURE:
                            if (!TextUtils.isEmpty(data))
                                patientInfoBean.setBloodPressure(data);
                            break;

                        case RACE:
                            if (!TextUtils.isEmpty(data)) {
                                // Race is stored as an integer. Non-numeric text throws and ends
                                // the rest of the parse.
                                patientInfoBean.setRace(Integer.valueOf(data));
                            }
                            break;

                        case MEDICATION:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setNowUseMedicine(data);
                            }
                            break;

                        case MEDICAL_HISTORY:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setHistoryDescribed(data);
                            }
                            break;
                        case APPLY_DOCTOR:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setApplyDoctor(data);
                            }
                            break;
                        case CHECK_DOCTOR:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setCheckTechnician(data);
                            }
                            break;
                        case OUT_PATIENT_NUMBER:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setOutPatientNo(data);
                            }
                            break;
                        case HOSPITAL_NUMBER:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setInPatientNo(data);
                            }
                            break;
                        case PHYSICAL_NUMBER:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setPhysicalNumber(data);
                            }
                            break;
                        case BED_NUMBER:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setBedNo(data);
                            }
                            break;
                        case ID_NUMBER:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setIdNumber(data);
                            }
                            break;
                        case CHECK_NO:
                            if (!TextUtils.isEmpty(data)) {
                                patientInfoBean.setCheckNo(data);
                            }
                            break;
                        case PATIENT_FROM:
                            if (!TextUtils.isEmpty(data)) {
                                // Matching works both ways: the scanned text may contain the
                                // source name, or be a fragment of it. Sources are tried in the
                                // order inpatient, outpatient, test, so text matching several
                                // names takes the first. Text matching none leaves patientFrom
                                // unchanged. This parser stores the ordinal as a string, while the
                                // other two parsers store getValue().
                                if ((data.contains(PatientSettingConfigEnum.PatientSource.INPATIENT.getName())) ||
                                        PatientSettingConfigEnum.PatientSource.INPATIENT.getName().contains(data)) {
                                    patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.INPATIENT.ordinal() + "");
                                } else if ((data.contains(PatientSettingConfigEnum.PatientSource.OUTPATIENT.getName())) ||
                                        PatientSettingConfigEnum.PatientSource.OUTPATIENT.getName().contains(data)) {
                                    patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.OUTPATIENT.ordinal() + "");
                                } else if ((data.contains(PatientSettingConfigEnum.PatientSource.TEST.getName())) ||
                                        PatientSettingConfigEnum.PatientSource.TEST.getName().contains(data)) {
                                    patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.TEST.ordinal() + "");
                                }
                            }
                            break;
                        case APPLY_DEPARTMENT:
                            // Unlike the other fields, both departments are written even when the
                            // value is empty or null, which clears any earlier department.
                            patientInfoBean.setApplyDepartment(data);
                            break;
                        case CHECK_DEPARTMENT:
                            patientInfoBean.setCheckDepartment(data);
                            break;
                    }

                }
            }

        } catch (Exception e) {
            // Failures are only logged. The caller receives the bean with whatever was applied
            // before the exception.
            KLog.d("二维码解析异常" + e.getMessage());
        }

        return patientInfoBean;
    }


    /**
     * 按分隔符解析二维码内容
     * @param qrCodeContent 解码后的信息
     * @param patientInfoBean 患者信息
     * @param uniqueCodeType 唯一编码类型
     * @return
     */
    public PatientInfoBean resoloteCodeContentByNewQr(String qrCodeContent, PatientInfoBean patientInfoBean, PatientSettingConfigEnum.UniqueCodeType uniqueCodeType) {
        String qrCodeContentISO = null;
        String qrCodeContentShiftjis = null;

        boolean isISO = false;
        boolean isShiftjis = false;
        boolean isGBK = false;
        try {
            // Two reinterpretations of the scanned text are prepared by taking its bytes in one
            // charset and decoding them as GB2312. The UniCodeUtil checks below decide which one,
            // if either, is used.
            qrCodeContentISO = new String(qrCodeContent.getBytes("ISO-8859-1"), "GB2312");
            qrCodeContentShiftjis = new String(qrCodeContent.getBytes("Shift_JIS"), "GB2312");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        isISO = UniCodeUtil.checkISO(qrCodeContent);
        isShiftjis = UniCodeUtil.checkShiftjis(qrCodeContent);
        isGBK = UniCodeUtil.checkGBK(qrCodeContent);


        // The ISO check wins and takes the ISO-based text. Otherwise, text judged GBK, or not
        // judged Shift_JIS, is kept as scanned. Only text judged Shift_JIS but not GBK takes the
        // Shift_JIS-based text. The single | evaluates both sides, which changes nothing because
        // both are plain booleans.
        if (isISO == true) {
            qrCodeContent = qrCodeContentISO;
        } else if (isGBK | !isShiftjis) {

        } else {
            qrCodeContent = qrCodeContentShiftjis;
        }

        SystemSettingBean systemSettingBeanTemp = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean();

        String QrSeparatorType = systemSettingBeanTemp.getQrSeparatorType2();
        if (TextUtils.isEmpty(QrSeparatorType)) {
            QrSeparatorType = ";";
        }
        // The separator is passed to String.split as a regex; the setting page keeps regex
        // metacharacters such as "|" or "." out of it. An empty setting falls back to ";".
        String[] qrSeparators = qrCodeContent.split(QrSeparatorType);

        // String.split drops trailing empty strings. For example, "P01;Doe;;" yields three fields,
        // so a setting pointing at index 3 never matches.
        List<String> QrSeparatorsList = Arrays.asList(qrSeparators);

        // Each setting names one field type and a zero-based position in the split list.
        List<PatientQcNewSettingBean> patientQcNewSettingBeans = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQcNewSettingBeans();


        // Every field is checked against every setting, so one position may feed several settings
        // and a position with no setting is ignored. Example with separator ";" and settings
        // PATIENT_ID at 0, LAST_NAME at 1 and SEX at 2: "P01;Doe;M" sets the ID from "P01", the
        // last name "Doe", and the sex from "M".
        for (int i = 0; i < QrSeparatorsList.size(); i++) {
            for (int j = 0; j < patientQcNewSettingBeans.size(); j++) {


                // The try covers one field-setting pair. A bad value, such as a non-numeric age or
                // an unparsable birthdate, only skips that one assignment.
                try {
                    if (patientQcNewSettingBeans.get(j).getPatientInfoConfigMustType() != null) {
                        if (i == patientQcNewSettingBeans.get(j).getSerialNumber()) {
                            switch (patientQcNewSettingBeans.get(j).getPatientInfoConfigMustType()) {
                                case PATIENT_ID:
                                    // Chinese characters are filtered out of the ID first.
                                    // setUnicode then copies it to patientNumber and to the
                                    // configured unique-code field; isAddOne false lets a CHECK_NO
                                    // type receive it.
                                    String patientId = ChineseTextUtils.filterChinese(QrSeparatorsList.get(i));
                                    PatientInfoManager.getInstance().setUnicode(patientInfoBean, patientId, false, uniqueCodeType);
                                    break;
                                case LAST_NAME:
                                    // In Chinese mode the last name also becomes the archive name.
                                    // formatPatientName replaces it after the loop, and in Chinese
                                    // mode it returns the last name again.
                                    if (LanguageSettingUtil.isChineseMode(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode().getValue().toString())) {
                                        patientInfoBean.setLastName(QrSeparatorsList.get(i));
                                        patientInfoBean.setArchivesName(QrSeparatorsList.get(i));
                                    } else {
                                        patientInfoBean.setLastName(QrSeparatorsList.get(i));
                                    }
                                    break;
                                case FIRST_NAME:
                                    patientInfoBean.setFirstName(QrSeparatorsList.get(i));
                                    break;
                                case BIRTHDATE:
                                    String birthdate = QrSeparatorsList.get(i);
                                    // The field must be in yyyyMMdd form. It is re-emitted as
                                    // yyyy-MM-dd with zero padding, so month 3 becomes "03". Text
                                    // that cannot be parsed throws, and the birthdate is left
                                    // unchanged.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    Date date = sdf.parse(birthdate);

                                    Calendar birthdayDate = Calendar.getInstance();
                                    birthdayDate.setTime(date);

                                    String year = String.valueOf(birthdayDate.get(Calendar.YEAR));
                                    String month = String.valueOf(birthdayDate.get(Calendar.MONTH) + 1);
                                    String day = birthdayDate.get(Calendar.DAY_OF_MONTH) + "";

                                    patientInfoBean.setBirthdate(String.format(Locale.getDefault(), "%04d-%02d-%02d",
                                            TextUtils.isEmpty(year) ? 0 : Integer.parseInt(year),
                                            TextUtils.isEmpty(month) ? 0 : Integer.parseInt(month),
                                            TextUtils.isEmpty(day) ? 0 : Integer.parseInt(day)));
                                    KLog.d("mo-ran setBirthdate", birthdate + "   " + patientInfoBean.getBirthdate() + "  " + year + "  " + month + "  " + day);

                                    break;
                                case AGE:
                                    patientInfoBean.setAge(String.valueOf(Integer.parseInt(QrSeparatorsList.get(i))));
                                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
                                    break;
                                case SEX:

                                    // Empty man and woman codes in settings fall back to the
                                    // default codes below. A non-empty value equal to neither code
                                    // maps to OTHER, and an empty field leaves sex unchanged.
                                    String sex = QrSeparatorsList.get(i);
                                    String qrManCodeType2 = systemSettingBeanTemp.getQrManCodeType2();
                                    String qrWomanCodeType2 = systemSettingBeanTemp.getQrWomanCodeType2();

                                    if (TextUtils.isEmpty(qrManCodeType2))
                                        qrManCodeType2 = "男";

                                    if (TextUtils.isEmpty(qrWomanCodeType2))
                                        qrWomanCodeType2 = "女";

                                    if (!TextUtils.isEmpty(sex)) {
                                        if (sex.equals(qrManCodeType2)) {
                                            patientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.MAN.ordinal()));
                                        } else if (sex.equals(qrWomanCodeType2)) {
                                            patientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.WOMAN.ordinal()));
                                        } else {
                                            patientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.OTHER.ordinal()));
                                        }
                                    }
                                    break;
                                case ID_NUMBER:
                                    patientInfoBean.setIdNumber(String.valueOf(QrSeparatorsList.get(i)));
                                    break;

                            }
                        }
                    }

                    // A setting may carry a config type as well as a must type. Both switches are
                    // checked for the same position, so ID_NUMBER can be written by either.
                    if (patientQcNewSettingBeans.get(j).getPatientInfoConfigType() != null) {
                        if (i == patientQcNewSettingBeans.get(j).getSerialNumber()) {
                            switch (patientQcNewSettingBeans.get(j).getPatientInfoConfigType()) {

                                case HEIGHT:
                                    patientInfoBean.setHeight(QrSeparatorsList.get(i));
                                    break;
                                case WEIGHT:
                                    patientInfoBean.setWeight(QrSeparatorsList.get(i));
                                    break;
                                case ID_NUMBER:
                                    patientInfoBean.setIdNumber(QrSeparatorsList.get(i));
                                    break;


                                case BED_NUMBER:
                                    patientInfoBean.setBedNo(QrSeparatorsList.get(i));
                                    break;
                                case MEDICATION:
                                    patientInfoBean.setNowUseMedicine(QrSeparatorsList.get(i));
                                    break;
                                case APPLY_DOCTOR:
                                    patientInfoBean.setApplyDoctor(QrSeparatorsList.get(i));
                                    break;
                                case CHECK_DOCTOR:
                                    patientInfoBean.setCheckTechnician(QrSeparatorsList.get(i));
                                    break;
                                case PATIENT_FROM:
                                    // Same two-way matching as the JSON parser, with emergency
                                    // call as a fourth source. This parser stores getValue()
                                    // rather than the ordinal.
                                    if (!TextUtils.isEmpty(QrSeparatorsList.get(i))) {

                                        if ((QrSeparatorsList.get(i).contains(PatientSettingConfigEnum.PatientSource.INPATIENT.getName())) ||
                                                PatientSettingConfigEnum.PatientSource.INPATIENT.getName().contains(QrSeparatorsList.get(i))) {
                                            patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.INPATIENT.getValue());
                                        } else if ((QrSeparatorsList.get(i).contains(PatientSettingConfigEnum.PatientSource.OUTPATIENT.getName())) ||
                                                PatientSettingConfigEnum.PatientSource.OUTPATIENT.getName().contains(QrSeparatorsList.get(i))) {
                                            patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.OUTPATIENT.getValue());
                                        } else if ((QrSeparatorsList.get(i).contains(PatientSettingConfigEnum.PatientSource.TEST.getName())) ||
                                                PatientSettingConfigEnum.PatientSource.TEST.getName().contains(QrSeparatorsList.get(i))) {
                                            patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.TEST.getValue());
                                        } else if ((QrSeparatorsList.get(i).contains(PatientSettingConfigEnum.PatientSource.EMERGENCYCALL.getName())) ||
                                                PatientSettingConfigEnum.PatientSource.EMERGENCYCALL.getName().contains(QrSeparatorsList.get(i))) {
                                            patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.EMERGENCYCALL.getValue());
                                        }
                                    }
                                    break;

                                case BLOOD_PRESSURE:
                                    patientInfoBean.setBloodPressure(QrSeparatorsList.get(i));
                                    break;

                                case HOSPITAL_NUMBER:
                                    patientInfoBean.setInPatientNo(QrSeparatorsList.get(i));
                                    break;

                                case MEDICAL_HISTORY:
                                    patientInfoBean.setHistoryDescribed(QrSeparatorsList.get(i));
                                    break;
                                case PHYSICAL_NUMBER:
                                    patientInfoBean.setPhysicalNumber(QrSeparatorsList.get(i));
                                    break;

                                case APPLY_DEPARTMENT:
                                    patientInfoBean.setApplyDepartment(QrSeparatorsList.get(i));
                                    break;
                                case CHECK_DEPARTMENT:
                                    patientInfoBean.setCheckDepartment(QrSeparatorsList.get(i));
                                    break;
                                case OUT_PATIENT_NUMBER:
                                    patientInfoBean.setOutPatientNo(QrSeparatorsList.get(i));
                                    break;
                                case CHECK_NO:
                                    patientInfoBean.setCheckNo(QrSeparatorsList.get(i));
                                    break;
                                    case MEDICAL_RECORD_NO:
                                    patientInfoBean.setMedicalRecordNo(QrSeparatorsList.get(i));
                                        break;
                                    case REGISTER_NO:
                                    patientInfoBean.setRegisterNo(QrSeparatorsList.get(i));
                                        break;
                            }
                        }


                    }
                } catch (Exception exception) {
                    KLog.e(exception.getMessage());
                }
            }
        }
        //将姓、中间名，名称进行组装
        String archivesName = formatPatientName(patientInfoBean.getFirstName(), patientInfoBean.getMiddleName(), patientInfoBean.getLastName());
        // The archive name is rebuilt from the parsed first, middle and last names after all
        // fields are applied, overwriting any value set in the loop.
        patientInfoBean.setArchivesName(archivesName);
        return filterPatientNumberLength(patientInfoBean);
    }

    /**
     * Keeps at most the first 40 characters, so a 45-character number keeps characters 1 to 40.
     * Null, empty and shorter numbers pass through unchanged.
     */
    private PatientInfoBean filterPatientNumberLength(PatientInfoBean patientInfoBean) {
        if (!TextUtils.isEmpty(patientInfoBean.getPatientNumber()) && patientInfoBean.getPatientNumber().length() > 40) {
            patientInfoBean.setPatientNumber(patientInfoBean.getPatientNumber().substring(0, 40));
        }

        return patientInfoBean;
    }

    /**
     * Cuts fields from fixed character ranges given by each PatientQrCodeSetting. startPos and
     * endPos are 1-based inclusive positions held as strings and read by cutContent. Returns null
     * for a null bean; otherwise returns the same bean after all settings and the age step below.
     * Each setting has its own try, so one failing range skips only that field.
     */
    public PatientInfoBean resoluteCodeContent(String qrCodeContent, PatientInfoBean patientInfoBean, PatientSettingConfigEnum.UniqueCodeType uniqueCodeType) {
        if (patientInfoBean == null)
            return null;

        SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();

        String birthYear = null;
        String birthMonth = null;
        String birthDay = null;
        List<PatientQrCodeSettingBean> patientQrCodeSettingBeans = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getPatientQrCodeSettings();
        for (PatientQrCodeSettingBean qrCodeSettingBean : patientQrCodeSettingBeans) {
            try {
                if (qrCodeSettingBean.getPatientInfoConfigMustType() != null) {
                    String value;
                    switch (qrCodeSettingBean.getPatientInfoConfigMustType()) {
                        case PATIENT_ID:
                            // The cut ID goes through setUnicode, which writes patientNumber and
                            // the field matching the unique-code type.
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            PatientInfoManager.getInstance().setUnicode(patientInfoBean, value, false, uniqueCodeType);
                            break;
                        case LAST_NAME:

                            // In Chinese mode the last-name range also sets the archive name, and
                            // the first-name range sets only the archive name. Both write the same
                            // field, so whichever setting comes later in the list wins.
                            if (LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
                                patientInfoBean.setLastName(cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos()));
                                patientInfoBean.setArchivesName(cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos()));
                            } else
                                patientInfoBean.setLastName(cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos()));
                            break;
                        case FIRST_NAME:
                            if (LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
                                patientInfoBean.setArchivesName(cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos()));
                            } else
                                patientInfoBean.setFirstName(cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos()));
                            break;
                        case BIRTHDATE:
                            String bYear, bMonth, bDay;
                            // For a birthdate the positions are three comma-separated values in
                            // year, month, day order. Start "4,8,10" with end "7,9,11" reads
                            // characters 4-7, 8-9 and 10-11. Fewer than three values throws inside
                            // the inner try and skips the birthdate.
                            String[] startBirthdateStr = qrCodeSettingBean.getStartPos().split(",");
                            String[] endBirthdateStr = qrCodeSettingBean.getEndPos().split(",");

                            try {
                                bYear = cutContent(qrCodeContent, startBirthdateStr[0], endBirthdateStr[0]);
                                bMonth = cutContent(qrCodeContent, startBirthdateStr[1], endBirthdateStr[1]);
                                bDay = cutContent(qrCodeContent, startBirthdateStr[2], endBirthdateStr[2]);
                                // birthYear is recorded before the month and day are converted to
                                // numbers. If the month or day text is not a number, the age step
                                // below still runs, using the year alone.
                                birthYear = bYear;

                                String birthDate = String.format(Locale.getDefault(), "%04d-%02d-%02d",
                                        TextUtils.isEmpty(bYear) ? 0 : Integer.parseInt(bYear),
                                        TextUtils.isEmpty(bMonth) ? 0 : Integer.parseInt(bMonth),
                                        TextUtils.isEmpty(bDay) ? 0 : Integer.parseInt(bDay));
                                birthMonth = bMonth;
                                birthDay = bDay;

                                // An empty part becomes 0 in the formatted string, so a missing
                                // day gives a trailing "-00". When RegexUtils does not accept the
                                // result, the birthdate is set to null rather than kept.
                                if (!RegexUtils.isDate(birthDate)) {
                                    patientInfoBean.setBirthdate(null);
                                } else {
                                    KLog.d("mo-ran 生日", birthDate);
                                    patientInfoBean.setBirthdate(birthDate);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case AGE:
                            try {
                                // An age read here is overwritten by the age step below whenever a
                                // birth year was found.
                                patientInfoBean.setAge(String.valueOf(Integer.parseInt(cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos()))));
                                patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        case SEX:

                            // Same exact-code matching against the system man and woman codes as
                            // the JSON parser. An empty cut leaves sex unchanged.
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            if (!TextUtils.isEmpty(value)) {
                                if (value.equals(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getManCode())) {
                                    patientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.MAN.ordinal()));
                                } else if (value.equals(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getWomanCode())) {
                                    patientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.WOMAN.ordinal()));
                                } else {
                                    patientInfoBean.setSex(String.valueOf(PatientSettingConfigEnum.Sex.OTHER.ordinal()));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (qrCodeSettingBean.getPatientInfoConfigType() != null) {
                    String value;
                    switch (qrCodeSettingBean.getPatientInfoConfigType()) {
                        case BLOOD_PRESSURE:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setBloodPressure(value);
                            break;
                        case MEDICATION:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setNowUseMedicine(value);
                            break;
                        case MEDICAL_HISTORY:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setHistoryDescribed(value);
                            break;
                        case APPLY_DOCTOR:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setApplyDoctor(value);
                            break;
                        case CHECK_DOCTOR:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setCheckTechnician(value);
                            break;
                        case OUT_PATIENT_NUMBER:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setOutPatientNo(value);
                            break;
                        case HOSPITAL_NUMBER:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setInPatientNo(value);
                            break;
                        case PHYSICAL_NUMBER:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setPhysicalNumber(value);
                            break;
                        case BED_NUMBER:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setBedNo(value);
                            break;
                        case ID_NUMBER:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setIdNumber(value);
                            break;
                        case HEIGHT:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setHeight(value);
                            break;
                        case WEIGHT:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setWeight(value);
                            break;
                        case APPLY_DEPARTMENT:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setApplyDepartment(value);
                            break;
                        case CHECK_DEPARTMENT:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            patientInfoBean.setCheckDepartment(value);
                            break;
                        case PATIENT_FROM:
                            value = cutContent(qrCodeContent, qrCodeSettingBean.getStartPos(), qrCodeSettingBean.getEndPos());
                            if (!TextUtils.isEmpty(value)) {


                                // Same two-way name matching as the separator parser, covering
                                // four sources and storing getValue().
                                if ((value.contains(PatientSettingConfigEnum.PatientSource.INPATIENT.getName())) ||
                                        PatientSettingConfigEnum.PatientSource.INPATIENT.getName().contains(value)) {
                                    patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.INPATIENT.getValue());
                                } else if ((value.contains(PatientSettingConfigEnum.PatientSource.OUTPATIENT.getName())) ||
                                        PatientSettingConfigEnum.PatientSource.OUTPATIENT.getName().contains(value)) {
                                    patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.OUTPATIENT.getValue());
                                } else if ((value.contains(PatientSettingConfigEnum.PatientSource.TEST.getName())) ||
                                        PatientSettingConfigEnum.PatientSource.TEST.getName().contains(value)) {
                                    patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.TEST.getValue());
                                } else if ((value.contains(PatientSettingConfigEnum.PatientSource.EMERGENCYCALL.getName())) ||
                                        PatientSettingConfigEnum.PatientSource.EMERGENCYCALL.getName().contains(value)) {
                                    patientInfoBean.setPatientFrom(PatientSettingConfigEnum.PatientSource.EMERGENCYCALL.getValue());
                                }
                            }
                            break;
                    }
                }
            } catch (Exception ex) {
                // Only the current setting is abandoned; the loop continues with the next one.
                KLog.e(ex.getMessage());
            }
        }

        // Age is the calendar-year difference, reduced by one when the month and day are known
        // and the birthday has not yet occurred this year. This overwrites any AGE field parsed
        // in the loop, because it runs after all settings are applied.
        if (birthYear != null) {
            Calendar today = Calendar.getInstance();
            int curYear = today.get(Calendar.YEAR);

            try {
                int age = curYear - Integer.parseInt(birthYear);
                if (!TextUtils.isEmpty(birthMonth) && !TextUtils.isEmpty(birthDay)) {
                    int curMonth = today.get(Calendar.MONTH) + 1;
                    int curDay = today.get(Calendar.DAY_OF_MONTH);
                    int bm = Integer.parseInt(birthMonth);
                    int bd = Integer.parseInt(birthDay);
                    // For example, if the current year minus the birth year is 30 and the birth
                    // month is later than the current month, or the same month with a later day,
                    // the age becomes 29.
                    if (curMonth < bm || (curMonth == bm && curDay < bd))
                        age--;
                }

                patientInfoBean.setAge(String.valueOf(age));
                patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Applies the same 40-character cap on the patient number as the separator parser.
        patientInfoBean = filterPatientNumberLength(patientInfoBean);
        return patientInfoBean;
    }

    /**
     * Turns 1-based inclusive positions into a trimmed substring. With "ABCDEFG", start "2" and
     * end "4" give substring(1,4) = "BCD"; end "20" gives "BCDEFG"; start "9", or a start greater
     * than the end, gives "". Empty content or positions give "". Non-numeric positions throw
     * NumberFormatException, and start "0" reaches substring(-1), which throws; the callers' catch
     * blocks absorb both.
     */
    private String cutContent(String qrCodeContent, String start, String end) {
        if (TextUtils.isEmpty(qrCodeContent) || TextUtils.isEmpty(start) || TextUtils.isEmpty(end))
            return "";

        int startPos = Integer.parseInt(start);
        int endPos = Integer.parseInt(end);
        if (startPos > endPos || startPos > qrCodeContent.length())
            return "";

        if (endPos <= qrCodeContent.length()) {
            return qrCodeContent.substring(startPos - 1, endPos).trim();
        } else if (startPos <= qrCodeContent.length()) {
            return qrCodeContent.substring(startPos - 1).trim();
        } else {
            return "";
        }
    }

    /**
     * 自动生成档案信息唯一编码（序列号顺延）
     *
     * @return
     */
    public static String getArchivesSerialNumberAuto(PatientInfoBean patientInfoBean) {
        // Reads the counter stored in MMKV under this key. The method itself does not store the
        // new number.
        String key = "number_accumulation";
        MMKV kv = MMKV.defaultMMKV();
        String archivesSerialNumber = kv.decodeString(key, "");
        // With no stored value, the counter starts from the current timestamp plus 00000, so the
        // increment below yields the same 19-digit form as getDefaultSerialNumber.
        if (TextUtils.isEmpty(archivesSerialNumber)) {
            Date date = new Date(System.currentTimeMillis());
            archivesSerialNumber = String.format("%s00000", DateUtil.stringFromDate(date, "yyyyMMddHHmmss"));
        } else {
            Date date = new Date(System.currentTimeMillis());
            String currentDay = String.format("%s", DateUtil.stringFromDate(date, "yyyyMMdd"));
            // A stored value from an earlier day, judged by its first eight characters as
            // yyyyMMdd, is replaced by today's timestamp plus 00000, so counting restarts each
            // day. A value from the same day keeps counting.
            if (archivesSerialNumber.length() < 8 || !archivesSerialNumber.substring(0, 8).equals(currentDay)) {
                archivesSerialNumber = String.format("%s00000", DateUtil.stringFromDate(date, "yyyyMMddHHmmss"));
            }
        }

        // Values that are not integer strings are discarded and handled by the fallback branch.
        if (!ChineseTextUtils.isInteger(archivesSerialNumber))
            archivesSerialNumber = null;

        // The fallback is the timestamp serial, increased by one when it equals the record's
        // current number, so two records numbered within the same second still differ.
        if (TextUtils.isEmpty(archivesSerialNumber)) {//默认序列号，与当前编号相同时+1
            archivesSerialNumber = getDefaultSerialNumber();
            if (archivesSerialNumber.equals(patientInfoBean.getPatientNumber())) {
                Long archivesSerialNumberLong = Util.parseLong(archivesSerialNumber);
                archivesSerialNumberLong++;
                archivesSerialNumber = String.valueOf(archivesSerialNumberLong);
            }
        } else {//存在序列号时+1
            // Chinese characters are removed before parsing, then one is added, so "...00000"
            // becomes "...00001". A 19-digit value starting with 2 is about 2 × 10^18, within the
            // long range of about 9.2 × 10^18.
            String subContentStr = ChineseTextUtils.filterChinese(archivesSerialNumber);

            Long archivesSerialNumberLong = Util.parseLong(subContentStr);
            archivesSerialNumberLong += 1L;
            archivesSerialNumber = String.valueOf(archivesSerialNumberLong);
        }

        return archivesSerialNumber;
    }

    /**
     * 自动生成档案信息唯一编码（序列号顺延）
     *
     * @return
     */
    public static PatientInfoBean getArchivesSerialNumberAuto() {
        // Needs a current record. The record is marked as summation-numbered, given the next
        // serial, and persisted using the application context.
        PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        patientInfoBean.setIdMakeType(PatientSettingConfigEnum.IdMakeType.ID_SUMMATION);
        String archivesSerialNumber = getArchivesSerialNumberAuto(patientInfoBean);
        patientInfoBean.setPatientNumber(archivesSerialNumber);
        PatientInfoManager.writeConfigArchives(BaseApplication.getInstance(), patientInfoBean);

        return patientInfoBean;
    }

    /**
     * 保存患者信息至本地/服务器
     *
     * @param context
     * @param patientInfoPageFromEnum
     */
    public void saveInfo(Context context,
                         PatientInfoPageFromEnum patientInfoPageFromEnum,
                         int iCaseId,
                         PatientInfoBean patientInfoBean,
                         String uploadId,
                         boolean isBePerformed,
                         CallBackCommon callBackCommon) {
        // A null context or bean returns silently without calling the callback. On every other
        // path callBackCommon must be non-null, because it is called directly.
        if (context == null || patientInfoBean == null)
            return;

        // The current-archive and add pages edit the record held in config. Every other page edits
        // a stored case identified by iCaseId.
        if (patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ARCHIVES_INFO_CURRENT ||
                patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ARCHIVES_ADD) {
            String patientId = patientInfoBean.getPatientId();

            // Remote editing needs network diagnostic mode plus a non-empty patientId and
            // uploadId. Otherwise the record is only saved to config.
            boolean archivesUpLoad = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE;

            KLog.d("mo-ran 病例信息", patientId + "   " + patientInfoBean.getUploadId());

            //网络模式下有上传标志才编辑远端
            if (!TextUtils.isEmpty(patientId) && !TextUtils.isEmpty(patientInfoBean.getUploadId()) && archivesUpLoad) {
                PatientCaseBean patientCaseBean = new PatientCaseBean();
                patientCaseBean.setId(iCaseId);
                patientCaseBean.setArchivesBean(patientInfoBean);
                patientCaseBean.setUploadId(patientInfoBean.getUploadId());


                patientCaseBean.getArchivesBean();
                // The copy sent to the server is converted to centimetres and kilograms. The
                // notifications after success still carry the caller's bean in its own units.
                PatientInfoBean patientInfoBeanTemp = SettingManager.getInstance().UpdatePatientInfohwUnit(patientInfoBean, PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG);//默认高度与体重单位都为数据库的值
                patientCaseBean.setArchivesBean(patientInfoBeanTemp);


                RemoteDiagnosisManager.getInstance().updatePatientInfo(new CallBackCommon() {
                    @Override
                    public void callBackFail(Object obj) {
                        callBackCommon.callBackFail(obj);
                    }

                    @Override
                    public void callBackSuccess(Object obj) {

                        KLog.d("mo-ran 病例信息", obj);
                        // The local case is updated only after the server accepts the change. On
                        // failure nothing local changes, and the failure object is passed on to
                        // the caller.
                        PatientCaseDaoLocal.updatePatientInfo(patientCaseBean);
                        ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);
                        ObserverManager.getInstance().notify("notify_appointment_archives_update", null, patientInfoBean);
                        ObserverManager.getInstance().notify("notify_preview_archives_update", null, patientInfoBean);
                        callBackCommon.callBackSuccess(obj);
                    }
                }, patientCaseBean);

            } else {
                // On the local-only path the record is persisted and made current. Only the main
                // screen is notified, and success is reported with null.
                writeConfigArchives(context, patientInfoBean);
                ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);
                callBackCommon.callBackSuccess(null);
            }
        } else {
            // Runs unless this is an order-list edit with no uploadId. That case creates a new
            // order instead.
            if (patientInfoPageFromEnum != PatientInfoPageFromEnum.TYPE_ORDERLIST_MODIFY || !TextUtils.isEmpty(uploadId)) {
                // Order-list edits notify the appointment screen; all other pages notify the
                // preview screen.
                String observerName = patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ORDERLIST_MODIFY
                        ? "notify_appointment_archives_update" : "notify_preview_archives_update";

                PatientCaseBean patientCaseBean = new PatientCaseBean();
                patientCaseBean.setId(iCaseId);
                patientCaseBean.setArchivesBean(patientInfoBean);
                patientCaseBean.setUploadId(uploadId);

                SystemSettingConfigEnum.DiagnosticMode diagnosticMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode();
                if (diagnosticMode == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                    PatientCaseBean patientCaseBeanTemp = PatientCaseDaoLocal.getItem(String.valueOf(iCaseId));
                    // The edit goes remote only when the local case is missing or already uploaded
                    // successfully, and uploadId is present and not "-1". A case still waiting for
                    // upload is updated locally only.
                    if ((patientCaseBeanTemp == null || patientCaseBeanTemp.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS) && !TextUtils.isEmpty(uploadId) && !uploadId.equals("-1")) {

                        PatientInfoBean patientInfoBeanTemp = SettingManager.getInstance().UpdatePatientInfohwUnit(patientInfoBean, PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG);//默认高度与体重单位都为数据库的值
                        patientCaseBean.setArchivesBean(patientInfoBeanTemp);

                        PatientInfoBean finalPatientInfoBeanTemp = patientInfoBeanTemp;

                        RemoteDiagnosisManager.getInstance().updatePatientInfo(new CallBackCommon() {
                            @Override
                            public void callBackFail(Object obj) {
                                callBackCommon.callBackFail(obj);
                            }

                            @Override
                            public void callBackSuccess(Object obj) {

                                KLog.d("mo-ran 病例信息", obj);
                                PatientCaseDaoLocal.updatePatientInfo(patientCaseBean);
                                // Unlike the archive branch, this notification carries the
                                // converted cm/kg copy rather than the caller's bean.
                                ObserverManager.getInstance().notify(observerName, null, finalPatientInfoBeanTemp);
                                callBackCommon.callBackSuccess(obj);
                            }
                        }, patientCaseBean);
                    } else {
                        PatientCaseDaoLocal.updatePatientInfo(patientCaseBean);
                        ObserverManager.getInstance().notify(observerName, null, patientInfoBean);
                        callBackCommon.callBackSuccess(null);
                    }
                } else {
                    PatientCaseDaoLocal.updatePatientInfo(patientCaseBean);
                    ObserverManager.getInstance().notify(observerName, null, patientInfoBean);
                    callBackCommon.callBackSuccess(null);
                }

            } else {//预约修改且无上传标志时创建订单
                // Order creation sends the cm/kg copy, and isBePerformed is passed through
                // unchanged.
                PatientInfoBean patientInfoBeanTemp = SettingManager.getInstance().UpdatePatientInfohwUnit(patientInfoBean, PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG);//默认高度与体重单位都为数据库的值

                PatientInfoBean finalPatientInfoBeanTemp = patientInfoBeanTemp;
                RemoteDiagnosisManager.getInstance().createOrder(finalPatientInfoBeanTemp, isBePerformed, new CallBackCommon() {
                    @Override
                    public void callBackSuccess(Object obj) {
                        // A non-negative id marks a local appointment row, which is deleted once
                        // the server order exists. The list is then refreshed by an asynchronous
                        // notification.
                        if (finalPatientInfoBeanTemp.getId() >= 0L) {
                            AppointmentDaoLocal.deleteItemById(finalPatientInfoBeanTemp.getId());
                        }
                        ObserverManager.getInstance().notifyAsync("notify_appointment_add", null, null);

                        callBackCommon.callBackSuccess(obj);
                    }

                    @Override
                    public void callBackFail(Object obj) {
                        callBackCommon.callBackFail(obj);
                    }
                });
            }
        }
    }

    /**
     * Chinese mode returns only the last name, or "" when the last name is missing. Other modes
     * join the first name, middle name and last name in that order, with spacing between them.
     */
    public static String formatPatientName(String firstName, String middleName, String lastName) {
        StringBuilder strName = new StringBuilder();
        SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();

        if (LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
            if (TextUtils.isEmpty(lastName))
                return "";

            strName.append(lastName);
        } else {

            if (LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
                if (!TextUtils.isEmpty(lastName))
                    strName.append(lastName);
            } else {
                if (!TextUtils.isEmpty(firstName))
                    strName.append(firstName);
            }
                strName.append(" ");

            if (!TextUtils.isEmpty(middleName))
                strName.append(" ").append(middleName);

            if (LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
                if (!TextUtils.isEmpty(firstName))
                    strName.append(firstName);
            } else {
                if (!TextUtils.isEmpty(lastName))
                    strName.append(" ").append(lastName);
            }
        }

        return strName.toString();
    }

    /**
     * Uses the same ordering as the three-argument form, but the caller's separator is placed
     * before the middle and last names only when they are present. First "A", middle "", last "C"
     * with space " " gives "A C"; with middle "B" and space "," it gives "A,B,C". An empty first
     * name leaves a leading separator before the middle name.
     */
    public static String formatPatientName(String firstName, String middleName, String lastName, String space) {
        StringBuilder strName = new StringBuilder();
        SystemSettingConfigEnum.LanguageMode languageMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();

        if (LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
            if (TextUtils.isEmpty(lastName))
                return "";

            strName.append(lastName);
        } else {

            if (LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
                if (!TextUtils.isEmpty(lastName))
                    strName.append(lastName);
            } else {
                if (!TextUtils.isEmpty(firstName))
                    strName.append(firstName);
            }

            if (!TextUtils.isEmpty(middleName))
                strName.append(space).append(middleName);

            if (LanguageSettingUtil.isChineseMode(languageMode.getValue().toString())) {
                if (!TextUtils.isEmpty(firstName)) {
                    strName.append(space);
                    strName.append(firstName);
                }

            } else {
                if (!TextUtils.isEmpty(lastName)) {
                    strName.append(space);
                    strName.append(lastName);
                }
            }
        }

        return strName.toString();
    }

    public void getDictionaryBeans(int dictionaryBeans) {
    }

    /**
     * 获取性别
     *
     * @return
     */
    public String getSex(PatientInfoBean patientInfoBean) {
        // The QR parsers store sex as an enum ordinal string, and it is used here as an index into
        // Sex.values(). A non-numeric or out-of-range value throws; an empty value gives "".
        String strSex = !TextUtils.isEmpty(patientInfoBean.getSex()) ? PatientSettingConfigEnum.Sex.values()[Integer.parseInt(patientInfoBean.getSex())].getName() : "";
        return strSex;

    }

    /**
     * 获取档案身高
     *
     * @param patientInfoBean
     * @return
     */
    public String getArchivesHeight(PatientInfoBean patientInfoBean) {
        // A null height becomes empty, so the result is "" and no unit is added.
        String value = String.format("%s", patientInfoBean.getHeight() == null ? "" : patientInfoBean.getHeight());

        // Centimetres are used unless the record's unit is UNIT_INCH_LB. A null unit keeps
        // centimetres.
        String unit = PatientSettingConfigEnum.HeightUnit.CM.getName();
        if (patientInfoBean.getHwUnit() != null) {
            if (patientInfoBean.getHwUnit().equals(PatientSettingConfigEnum.HeightWeightUnit.UNIT_INCH_LB)) {

                unit = PatientSettingConfigEnum.HeightUnit.INCH.getName();
            }
        }

        return TextUtils.isEmpty(value) ? "" : value + unit;
    }

    /**
     * 获取档案体重
     *
     * @param patientInfoBean
     * @return
     */
    public String getArchivesWeight(PatientInfoBean patientInfoBean) {
        String value = String.format("%s", patientInfoBean.getWeight() == null ? "" : patientInfoBean.getWeight());

        // Kilograms are used unless the record's unit is UNIT_INCH_LB, which switches to pounds. A
        // null unit keeps kilograms.
        String unit = PatientSettingConfigEnum.WeightUnit.KG.getName();
        if (patientInfoBean.getHwUnit() != null) {
            if (patientInfoBean.getHwUnit().equals(PatientSettingConfigEnum.HeightWeightUnit.UNIT_INCH_LB))
                unit = PatientSettingConfigEnum.WeightUnit.LB.getName();
        }

        return TextUtils.isEmpty(value) ? "" : value + unit;
    }

    /**
     * 获取档案年龄
     *
     * @param patientInfoBean
     * @return
     */
    public String getarchivesAge(PatientInfoBean patientInfoBean) {
        String strAgeDesc = "";
        // Needs both a value and a unit. The unit's name is appended directly to the number, with
        // no separator.
        if (!TextUtils.isEmpty(patientInfoBean.getAge()) && patientInfoBean.getAgeUnit() != null) {
            PatientSettingConfigEnum.AgeUnit selectAgeBean = patientInfoBean.getAgeUnit();
            strAgeDesc = patientInfoBean.getAge() + selectAgeBean.getName();
        }

        return strAgeDesc;
    }

    /**
     * 获取档案年龄
     *
     * @param patientInfoBean
     * @return
     */
    public String getAge(PatientInfoBean patientInfoBean) {
        String strAgeDesc = "";
        if (!TextUtils.isEmpty(patientInfoBean.getAge()) && patientInfoBean.getAgeUnit() != null) {
            strAgeDesc = patientInfoBean.getAge();
        }

        // Returns the bare number without a unit and shows an age of "0" as "1". A missing unit
        // returns "".
        return strAgeDesc.equals("0") ? "1" : strAgeDesc;
    }

    //================================================患者信息对外接口区域==================================================

    //================================================存取提取信息================

    /**
     * 获取当前患者档案信息
     *
     * @return
     */
    public PatientInfoBean getPatientInfoBeanCurrent() {
        return this.patientInfoBeanCurrent;
    }

    public void setPatientInfoBeanCurrent(PatientInfoBean patientInfoBeanCurrent) {
        this.patientInfoBeanCurrent = patientInfoBeanCurrent;
    }

    /**
     * Sets the current record, then writeConfigArchives persists it and sets it again. If
     * marshalling fails, the record is current but not stored.
     */
    public void updatePatientInfoBeanCurrent(Context context, PatientInfoBean patientInfoBean) {
        setPatientInfoBeanCurrent(patientInfoBean);
        writeConfigArchives(context, patientInfoBean);
    }

    public void setEditTextInputChAndEn(EditText editText) {
        // Appends to the filters already on the field instead of replacing them, so existing
        // length or other filters keep working. Calling this again adds another copy.
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[newFilters.length - 1] = inputFilter;
        editText.setFilters(newFilters);
    }

    public void setEditTextInputNumberLetter(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[newFilters.length - 1] = numberLetterInputFilter;
        editText.setFilters(newFilters);
    }

    public void setEditTextInputLength(EditText editText, int num) {
        // Limits the field by GB2312 byte count, not by characters. ASCII letters count as one
        // byte and Chinese characters as two, so num 10 allows ten letters or five Chinese
        // characters.
        editText.addTextChangedListener(new TextWatcher() {
            // 操作前光标的位置
            int mCursor = 0;
            // 操作前输入框的内容
            String mBefore = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 如果输入的长度超出了设定的范围，只记录满足范围的内容
                if (s.toString().getBytes(Charset.forName("GB2312")).length <= num) {
                    // Records the last text that was within the limit, so an edit that goes over
                    // the limit can be undone.
                    mBefore = s.toString();
                    mCursor = start;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().getBytes(Charset.forName("GB2312")).length > num) {
                    // 如果输入的长度超过限定范围，恢复为之前的内容
                    editText.removeTextChangedListener(this);
                    // setText runs with this listener detached (removed just before and re-added
                    // after). Otherwise the reset would re-enter afterTextChanged.
                    editText.setText(mBefore);
                    // setSelection用的索引不能使用mCursor，只能用s.toString().length()来确定，
                    // 否则有些情况下会出现拷贝进来的文字是超出规定的所有文字时，就会出问题
                    if (TextUtils.isEmpty(mBefore)) {
                        // When nothing was recorded, as with a long paste into an empty field, the
                        // text is cut to its first num characters. This counts characters, not
                        // bytes.
                        if (s.toString().length() > num) {
                            editText.setText(s.toString().substring(0, num));
                        }
                    }
                    editText.addTextChangedListener(this);
                    // Moves the cursor to the end of the restored text. Changing the selection
                    // does not fire the watcher.
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        });
    }

    /**
     * 数字框最大输入限制
     */
    public void setRegion(EditText et, final int max, final int min) {

        // Caps the numeric value at max. Text above the limit is replaced with max; that rewrite
        // re-enters the watcher with a value equal to max, so it stops there.
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start > 1 means the edit began at index 2 or later, so one- and two-digit
                // entries are not checked here.
                if (start > 1) {
                    int temp = Integer.parseInt(s.toString());
                    if (temp > max) {
                        et.setText(String.valueOf(max));
                        et.setSelection(et.getText().length());
                    } else if (temp < min) {
                        String tempStr = String.valueOf(min);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-numeric text leaves temp at 0 and is not changed; only values above max are
                // replaced.
                if (!TextUtils.isEmpty(s.toString())) {
                    int temp = 0;
                    try {
                        temp = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (temp > max) {
                        et.setText(String.valueOf(max));
                        et.setSelection(et.getText().length());
                    }
                }
            }
        });
    }


    /**
     * The office is cached in memory and stored as an encoded parcel under
     * select_check_department. A null office stores an empty string.
     */
    public void saveSelectedCheckOffice(Context context, LoginInfoBean.Office office) {
        selectCheckOffice = office;
        if (selectCheckOffice != null) {
            AppConfig.setConfig(context, "select_check_department", EncodeBase64.encode(ParcelableUtil.marshall(selectCheckOffice)));
        } else {
            AppConfig.setConfig(context, "select_check_department", "");
        }
    }


    public LoginInfoBean.Office readCheckOffice(Context context) {
        String value = AppConfig.getConfigString(context, "select_check_department", "");
        byte[] bs = EncodeBase64.decode(value);
        // Missing or empty stored data clears the cache and returns null.
        if (bs == null || bs.length == 0) {
            selectCheckOffice = null;
            return null;
        }

        Parcel parcel = ParcelableUtil.unmarshall(bs);
        // A parcel that cannot be rebuilt also clears the cache and yields null rather than
        // throwing.
        try {
            selectCheckOffice = LoginInfoBean.Office.CREATOR.createFromParcel(parcel);
        } catch (Exception e) {
            selectCheckOffice = null;
        }
        return selectCheckOffice;
    }


    public LoginInfoBean.Office getSelectCheckOffice() {
        return selectCheckOffice;
    }

    public void setSelectCheckOffice(LoginInfoBean.Office selectCheckOffice) {
        this.selectCheckOffice = selectCheckOffice;
    }

    /**
     * 获取唯一编码
     *
     * @param patientInfoBean
     * @return
     */
    public String getUnicodeValue(PatientInfoBean patientInfoBean) {
        // Reads the unique-code type from MainEcgManager's config, the same source that setUnicode
        // falls back to.
        PatientSettingConfigEnum.UniqueCodeType unitype = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();
        // HIS records always use patientNumber, whatever type is configured.
        if (patientInfoBean.isHis()) {
            return patientInfoBean.getPatientNumber();
        }
        if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_ID) {
            return patientInfoBean.getPatientNumber();
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
            return patientInfoBean.getInPatientNo();
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
            return patientInfoBean.getOutPatientNo();
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
            return patientInfoBean.getMedicalRecordNo();
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
            return patientInfoBean.getPhysicalNumber();
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
            return patientInfoBean.getRegisterNo();
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
            return patientInfoBean.getCheckNo();
        }
        // Types not listed above fall back to patientNumber.
        return patientInfoBean.getPatientNumber();
    }

    /**
     * 设置唯一编码
     *
     * @param patientInfoBean
     * @param patientNumber
     * @param isAddOne        为true时不写入检查号
     */
    public void setUnicode(PatientInfoBean patientInfoBean, String patientNumber, boolean isAddOne, PatientSettingConfigEnum.UniqueCodeType unitype) {
        // patientNumber always receives the value, and the type decides which extra field mirrors
        // it, so getUnicodeValue reads the same value back. For UNIQUE_CODE_ID only patientNumber
        // is set.
        if (patientInfoBean == null)
            return;

        // A null number is stored as an empty string in patientNumber and in the mirrored field.
        if (patientNumber == null) {
            patientNumber = "";
        }
        patientInfoBean.setPatientNumber(patientNumber);
        // With no type given, the type configured in MainEcgManager's config decides the mirrored
        // field.
        if (unitype == null) {
            unitype = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();
        }
        if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
            patientInfoBean.setInPatientNo(patientNumber);
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO) {
            patientInfoBean.setOutPatientNo(patientNumber);
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO) {
            patientInfoBean.setMedicalRecordNo(patientNumber);
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO) {
            patientInfoBean.setPhysicalNumber(patientNumber);
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO) {
            patientInfoBean.setRegisterNo(patientNumber);
        } else if (unitype == PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO) {
            // With isAddOne true the check number is left unchanged. Both QR parsers pass false.
            if (!isAddOne)
                patientInfoBean.setCheckNo(patientNumber);
        }
    }
}
