/*
 * Holds system-wide settings as a mutable bean that can cross Android components as a Parcel and
 * is marked Serializable; these cover display, sound, date and time, network, export, email, QR
 * scanning and remembered logins. writeToParcel and the protected Parcel constructor walk the
 * fields in the same order. Enums go in as ordinals with -1 for null, booleans as single bytes,
 * Strings and ints as themselves, two lists as typed lists, and the login map through the private
 * writeUsers and readUsers helpers. CREATOR is the entry point that turns a parcel back into a
 * bean via that constructor. A change to the stream layout on one side must be mirrored on the
 * other, or every later field reads the wrong bytes.
 */
package com.taltarex.backentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSampleDataFrequency;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.QrScanType;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.AutoLockScreenMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DateFormatMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DemoMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DiagnosticMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.LanguageMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.LocalUpLoadMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.QtcFormula;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.TimeFormatMode;
import com.login.newentity.LoginInfoBean;
import com.taltarex.entity.PatientQcNewSettingBean;
import com.taltarex.entity.PatientQrCodeSettingBean;

import java.io.Serializable;
import java.util.List;
import java.util.HashMap;

/**
 * @Description 系统设置
 */
public class SystemSettingBean implements Parcelable, Serializable {
    /**
     * Each enum field here may be null; null is parcelled as -1 and read back as null.
     */
    private LanguageMode languageMode;//语言
    private DemoMode demoMode;//演示模式
    private DiagnosticMode diagnosticMode;//诊断模式
    /**
     * Each boolean field is parcelled as one byte, 1 for true and 0 for false, and any nonzero
     * byte reads back as true.
     */
    private boolean useGlasgow;//格拉斯哥分析
    /**
     * IP and port are both Strings; nothing in this class parses or validates them, and null
     * passes through the parcel as null.
     */
    private String cardioTServerIP;//数据中心IP地址
    private String cardioTServerPort;//数据中心端口
    /**
     * Kept as raw ints with no range check; 0 until set.
     */
    private int brightness;//屏幕亮度
    private int volume;//音量
    private boolean keyTone;//按键提示音
    private boolean QRSSyncTone;//QRS同步提示音
    private boolean lowBatteryTone;//低电提示音
    private boolean leadOffTone;//脱落提示音
    private boolean printOverTone;//输出完毕提示音
    /**
     * These three flags are parcelled right after printOverTone, in this order.
     */
    private boolean openDiagnosisCompletedAudio;
    private boolean openDataUploadedAudio;
    private boolean openaiAnalysisCompletedAudio;
    private AutoLockScreenMode autoLockScreenMode;//自动锁屏
    private DateFormatMode dateFormatMode;//日期格式
    private TimeFormatMode timeFormatMode;//时间格式
    private boolean autoDate;//自动日期时间
    /**
     * Holds a LeadFilterType, the same enum EcgSettingBean uses for its filters, parcelled by its
     * ordinal like the rest.
     */
    private LeadFilterType leadFilterTypeAc;//工频滤波
    private boolean printOn;//联网打印
    private String systemTechnician;//技师
    private LeadSampleDataFrequency leadSampleDataFrequency;//心电数据分包频率
    /**
     * Parcelled through writeUsers and readUsers as a count plus name and bean pairs, so every
     * value must be a LoginInfoBean that writeParcelable can write.
     */
    private HashMap<String, LoginInfoBean> historicalUsers;//历史登录用户
    /**
     * mFormat, mFormat1 and sendEmailImgFormat share CommunSettingEnum.Format, each parcelled as
     * its own ordinal, so the same constant gives the same number in all three.
     */
    private CommunSettingEnum.Format mFormat;//数据导出格式
    private CommunSettingEnum.Format mFormat1;//第二导出格式
    private LocalUpLoadMode localUpLoadMode;//PC导出协议
    private CommunSettingEnum.Format sendEmailImgFormat;//邮件附件格式
    /**
     * The email fields are Strings kept and parcelled exactly as set, null included; nothing here
     * checks their form.
     */
    private String sendEmail;
    private String sendEmailPassword;
    private String receiveEmail;
    private boolean autoSendEmail;
    /**
     * organizationName and instituteName are two separate Strings, each written and read at its
     * own position.
     */
    private String organizationName;//机构名称
    private String instituteName;
    private QtcFormula qtcFormulaName;//QTc计算公式
    /**
     * Both lists may be null; a null list is written as length -1 and reads back as null, while an
     * empty list reads back as an empty ArrayList.
     */
    private List<PatientQrCodeSettingBean> patientQrCodeSettings;//条码位置
    private List<PatientQcNewSettingBean> patientQcNewSettingBeans;//分隔条码顺序
    private QrScanType qrScanType;//扫码格式
    private String codeSampleContent;//条码样例
    private String manCode;//条码中的男性代码
    private String womanCode;//条码中的女性代码
    /**
     * Plain Strings parcelled as the last three values, in this order.
     */
    private String qrManCodeType2;
    private String qrWomanCodeType2;
    private String qrSeparatorType2;//分隔符

    /**
     * Android finds this field by name; createFromParcel delegates to the protected constructor.
     */
    public static final Creator<SystemSettingBean> CREATOR = new Creator<SystemSettingBean>() {
        @Override
        public SystemSettingBean createFromParcel(Parcel in) {
            return new SystemSettingBean(in);
        }

        @Override
        public SystemSettingBean[] newArray(int size) {
            return new SystemSettingBean[size];
        }
    };

    public SystemSettingBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected SystemSettingBean(Parcel in) {
        int tmpLanguageMode = in.readInt();
        // The ordinal indexes values(), so it only maps back to the same constant while the enum
        // keeps its declaration order; for example ordinal 1 reads as LanguageMode.values()[1],
        // and a value past the last constant throws ArrayIndexOutOfBoundsException.
        languageMode = tmpLanguageMode == -1 ? null : LanguageMode.values()[tmpLanguageMode];
        int tmpDemoMode = in.readInt();
        demoMode = tmpDemoMode == -1 ? null : DemoMode.values()[tmpDemoMode];
        int tmpDiagnosticMode = in.readInt();
        diagnosticMode = tmpDiagnosticMode == -1 ? null : DiagnosticMode.values()[tmpDiagnosticMode];
        useGlasgow = in.readByte() != 0;
        // readString returns null where writeString wrote null, so both server values may come
        // back null.
        cardioTServerIP = in.readString();
        cardioTServerPort = in.readString();
        // Raw ints, not ordinals, so -1 would be an ordinary value here.
        brightness = in.readInt();
        volume = in.readInt();
        // Eight flag bytes follow in a fixed order, keyTone through openaiAnalysisCompletedAudio,
        // matching writeToParcel one for one.
        keyTone = in.readByte() != 0;
        QRSSyncTone = in.readByte() != 0;
        lowBatteryTone = in.readByte() != 0;
        leadOffTone = in.readByte() != 0;
        printOverTone = in.readByte() != 0;
        openDiagnosisCompletedAudio = in.readByte() != 0;
        openDataUploadedAudio = in.readByte() != 0;
        openaiAnalysisCompletedAudio = in.readByte() != 0;
        int tmpAutoLockScreenMode = in.readInt();
        autoLockScreenMode = tmpAutoLockScreenMode == -1 ? null : AutoLockScreenMode.values()[tmpAutoLockScreenMode];
        int tmpDateFormatMode = in.readInt();
        dateFormatMode = tmpDateFormatMode == -1 ? null : DateFormatMode.values()[tmpDateFormatMode];
        int tmpTimeFormatMode = in.readInt();
        timeFormatMode = tmpTimeFormatMode == -1 ? null : TimeFormatMode.values()[tmpTimeFormatMode];
        // autoDate sits between the time format and the AC filter ordinal, so its byte must stay
        // in that spot on both sides.
        autoDate = in.readByte() != 0;
        int tmpLeadFilterTypeAc = in.readInt();
        leadFilterTypeAc = tmpLeadFilterTypeAc == -1 ? null : LeadFilterType.values()[tmpLeadFilterTypeAc];
        printOn = in.readByte() != 0;
        systemTechnician = in.readString();
        int tmpLeadSampleDataFrequency = in.readInt();
        leadSampleDataFrequency = tmpLeadSampleDataFrequency == -1 ? null : LeadSampleDataFrequency.values()[tmpLeadSampleDataFrequency];
        // The user map sits between leadSampleDataFrequency and mFormat; readUsers consumes the
        // count and exactly that many name and bean pairs, leaving the parcel positioned at
        // mFormat.
        historicalUsers = readUsers(in);
        int tmpMFormat = in.readInt();
        // All three Format fields index the same values() array.
        mFormat = tmpMFormat == -1 ? null : CommunSettingEnum.Format.values()[tmpMFormat];
        int tmpMFormat1 = in.readInt();
        mFormat1 = tmpMFormat1 == -1 ? null : CommunSettingEnum.Format.values()[tmpMFormat1];
        int tmpLocalUpLoadMode = in.readInt();
        localUpLoadMode = tmpLocalUpLoadMode == -1 ? null : LocalUpLoadMode.values()[tmpLocalUpLoadMode];
        int tmpSendEmailImgFormat = in.readInt();
        sendEmailImgFormat = tmpSendEmailImgFormat == -1 ? null : CommunSettingEnum.Format.values()[tmpSendEmailImgFormat];
        // The three email Strings are read in the order sendEmail, sendEmailPassword,
        // receiveEmail, then the auto-send flag byte.
        sendEmail = in.readString();
        sendEmailPassword = in.readString();
        receiveEmail = in.readString();
        autoSendEmail = in.readByte() != 0;
        organizationName = in.readString();
        instituteName = in.readString();
        int tmpQtcFormulaName = in.readInt();
        qtcFormulaName = tmpQtcFormulaName == -1 ? null : QtcFormula.values()[tmpQtcFormulaName];
        // The two lists are read with their own CREATORs in write order; swapping them would feed
        // one list's bytes to the other element type.
        patientQrCodeSettings = in.createTypedArrayList(PatientQrCodeSettingBean.CREATOR);
        patientQcNewSettingBeans = in.createTypedArrayList(PatientQcNewSettingBean.CREATOR);
        int tmpQrScanType = in.readInt();
        qrScanType = tmpQrScanType == -1 ? null : QrScanType.values()[tmpQrScanType];
        // These six Strings close the stream in the same order writeToParcel ends with.
        codeSampleContent = in.readString();
        manCode = in.readString();
        womanCode = in.readString();
        qrManCodeType2 = in.readString();
        qrWomanCodeType2 = in.readString();
        qrSeparatorType2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each enum becomes its ordinal, or -1 when null, which is what the constructor tests
        // before indexing values().
        dest.writeInt(languageMode == null ? -1 : languageMode.ordinal());
        dest.writeInt(demoMode == null ? -1 : demoMode.ordinal());
        dest.writeInt(diagnosticMode == null ? -1 : diagnosticMode.ordinal());
        dest.writeByte((byte) (useGlasgow ? 1 : 0));
        dest.writeString(cardioTServerIP);
        dest.writeString(cardioTServerPort);
        dest.writeInt(brightness);
        dest.writeInt(volume);
        dest.writeByte((byte) (keyTone ? 1 : 0));
        dest.writeByte((byte) (QRSSyncTone ? 1 : 0));
        dest.writeByte((byte) (lowBatteryTone ? 1 : 0));
        dest.writeByte((byte) (leadOffTone ? 1 : 0));
        dest.writeByte((byte) (printOverTone ? 1 : 0));
        dest.writeByte((byte) (openDiagnosisCompletedAudio ? 1 : 0));
        dest.writeByte((byte) (openDataUploadedAudio ? 1 : 0));
        dest.writeByte((byte) (openaiAnalysisCompletedAudio ? 1 : 0));
        dest.writeInt(autoLockScreenMode == null ? -1 : autoLockScreenMode.ordinal());
        dest.writeInt(dateFormatMode == null ? -1 : dateFormatMode.ordinal());
        dest.writeInt(timeFormatMode == null ? -1 : timeFormatMode.ordinal());
        dest.writeByte((byte) (autoDate ? 1 : 0));
        dest.writeInt(leadFilterTypeAc == null ? -1 : leadFilterTypeAc.ordinal());
        dest.writeByte((byte) (printOn ? 1 : 0));
        dest.writeString(systemTechnician);
        dest.writeInt(leadSampleDataFrequency == null ? -1 : leadSampleDataFrequency.ordinal());
        // Passes flags through so each LoginInfoBean is written with the same flags as this bean.
        writeUsers(dest, historicalUsers, flags);
        dest.writeInt(mFormat == null ? -1 : mFormat.ordinal());
        dest.writeInt(mFormat1 == null ? -1 : mFormat1.ordinal());
        dest.writeInt(localUpLoadMode == null ? -1 : localUpLoadMode.ordinal());
        dest.writeInt(sendEmailImgFormat == null ? -1 : sendEmailImgFormat.ordinal());
        dest.writeString(sendEmail);
        dest.writeString(sendEmailPassword);
        dest.writeString(receiveEmail);
        dest.writeByte((byte) (autoSendEmail ? 1 : 0));
        dest.writeString(organizationName);
        dest.writeString(instituteName);
        dest.writeInt(qtcFormulaName == null ? -1 : qtcFormulaName.ordinal());
        dest.writeTypedList(patientQrCodeSettings);
        dest.writeTypedList(patientQcNewSettingBeans);
        dest.writeInt(qrScanType == null ? -1 : qrScanType.ordinal());
        dest.writeString(codeSampleContent);
        dest.writeString(manCode);
        dest.writeString(womanCode);
        dest.writeString(qrManCodeType2);
        dest.writeString(qrWomanCodeType2);
        dest.writeString(qrSeparatorType2);
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The users are written as their count, then name and parcel of each; null reads back as an
     * empty map.
     */
    private static void writeUsers(Parcel dest, HashMap<String, LoginInfoBean> users, int flags) {
        // A null map writes the same count 0 as an empty one, which is why the reader cannot tell
        // the two apart.
        if (users == null) {
            dest.writeInt(0);
            return;
        }
        // Example: a map of two users writes 2, then the first name and bean, then the second;
        // which comes first follows HashMap key order, which does not matter since readUsers
        // rebuilds a map.
        dest.writeInt(users.size());
        for (String name : users.keySet()) {
            dest.writeString(name);
            // writeParcelable records the bean's class name ahead of its data, which
            // readParcelable needs a class loader to resolve; a null bean is written as null and
            // reads back as null.
            dest.writeParcelable(users.get(name), flags);
        }
    }

    /**
     * Returns a new HashMap in every case, never null; it reads the count, then that many name and
     * bean pairs.
     */
    private static HashMap<String, LoginInfoBean> readUsers(Parcel in) {
        HashMap<String, LoginInfoBean> users = new HashMap<>();
        // A count of 0 skips the loop and leaves the map empty.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String name = in.readString();
            // The cast relies on writeUsers having put a LoginInfoBean at this spot; a repeated
            // name would replace the earlier entry, though names drawn from one map's keys are
            // distinct.
            users.put(name, (LoginInfoBean) in.readParcelable(LoginInfoBean.class.getClassLoader()));
        }
        return users;
    }

    public LanguageMode getLanguageMode() {
        return languageMode;
    }

    public void setLanguageMode(LanguageMode languageMode) {
        this.languageMode = languageMode;
    }

    public DemoMode getDemoMode() {
        return demoMode;
    }

    public void setDemoMode(DemoMode demoMode) {
        this.demoMode = demoMode;
    }

    public DiagnosticMode getDiagnosticMode() {
        return diagnosticMode;
    }

    public void setDiagnosticMode(DiagnosticMode diagnosticMode) {
        this.diagnosticMode = diagnosticMode;
    }

    public boolean isUseGlasgow() {
        return useGlasgow;
    }

    public void setUseGlasgow(boolean useGlasgow) {
        this.useGlasgow = useGlasgow;
    }

    /**
     * Returns the stored String, possibly null.
     */
    public String getCardioTServerIP() {
        return cardioTServerIP;
    }

    public void setCardioTServerIP(String cardioTServerIP) {
        this.cardioTServerIP = cardioTServerIP;
    }

    public String getCardioTServerPort() {
        return cardioTServerPort;
    }

    public void setCardioTServerPort(String cardioTServerPort) {
        this.cardioTServerPort = cardioTServerPort;
    }

    /**
     * Returns the raw value as set or unparcelled; 0 if never set.
     */
    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    /**
     * Returns the raw value; no scaling happens here.
     */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isKeyTone() {
        return keyTone;
    }

    public void setKeyTone(boolean keyTone) {
        this.keyTone = keyTone;
    }

    public boolean isQRSSyncTone() {
        return QRSSyncTone;
    }

    public void setQRSSyncTone(boolean QRSSyncTone) {
        this.QRSSyncTone = QRSSyncTone;
    }

    public boolean isLowBatteryTone() {
        return lowBatteryTone;
    }

    public void setLowBatteryTone(boolean lowBatteryTone) {
        this.lowBatteryTone = lowBatteryTone;
    }

    public boolean isLeadOffTone() {
        return leadOffTone;
    }

    public void setLeadOffTone(boolean leadOffTone) {
        this.leadOffTone = leadOffTone;
    }

    public boolean isPrintOverTone() {
        return printOverTone;
    }

    public void setPrintOverTone(boolean printOverTone) {
        this.printOverTone = printOverTone;
    }

    public boolean isOpenDiagnosisCompletedAudio() {
        return openDiagnosisCompletedAudio;
    }

    public void setOpenDiagnosisCompletedAudio(boolean openDiagnosisCompletedAudio) {
        this.openDiagnosisCompletedAudio = openDiagnosisCompletedAudio;
    }

    public boolean isOpenDataUploadedAudio() {
        return openDataUploadedAudio;
    }

    public void setOpenDataUploadedAudio(boolean openDataUploadedAudio) {
        this.openDataUploadedAudio = openDataUploadedAudio;
    }

    public boolean isOpenaiAnalysisCompletedAudio() {
        return openaiAnalysisCompletedAudio;
    }

    public void setOpenaiAnalysisCompletedAudio(boolean openaiAnalysisCompletedAudio) {
        this.openaiAnalysisCompletedAudio = openaiAnalysisCompletedAudio;
    }

    public AutoLockScreenMode getAutoLockScreenMode() {
        return autoLockScreenMode;
    }

    public void setAutoLockScreenMode(AutoLockScreenMode autoLockScreenMode) {
        this.autoLockScreenMode = autoLockScreenMode;
    }

    public DateFormatMode getDateFormatMode() {
        return dateFormatMode;
    }

    public void setDateFormatMode(DateFormatMode dateFormatMode) {
        this.dateFormatMode = dateFormatMode;
    }

    public TimeFormatMode getTimeFormatMode() {
        return timeFormatMode;
    }

    public void setTimeFormatMode(TimeFormatMode timeFormatMode) {
        this.timeFormatMode = timeFormatMode;
    }

    /**
     * Returns the flag as set or read from the parcel; false if never set.
     */
    public boolean getAutoDate() {
        return autoDate;
    }

    public void setAutoDate(boolean autoDate) {
        this.autoDate = autoDate;
    }

    public LeadFilterType getLeadFilterTypeAc() {
        return leadFilterTypeAc;
    }

    public void setLeadFilterTypeAc(LeadFilterType leadFilterTypeAc) {
        this.leadFilterTypeAc = leadFilterTypeAc;
    }

    public boolean isPrintOn() {
        return printOn;
    }

    public void setPrintOn(boolean printOn) {
        this.printOn = printOn;
    }

    public String getSystemTechnician() {
        return systemTechnician;
    }

    public void setSystemTechnician(String systemTechnician) {
        this.systemTechnician = systemTechnician;
    }

    public LeadSampleDataFrequency getLeadSampleDataFrequency() {
        return leadSampleDataFrequency;
    }

    public void setLeadSampleDataFrequency(LeadSampleDataFrequency leadSampleDataFrequency) {
        this.leadSampleDataFrequency = leadSampleDataFrequency;
    }

    /**
     * Returns the stored map itself, not a copy; changes through it change this bean and what it
     * next parcels. After unparcelling it is never null.
     */
    public HashMap<String, LoginInfoBean> getHistoricalUsers() {
        return historicalUsers;
    }

    /**
     * Keeps the caller's map reference, and null is accepted.
     */
    public void setHistoricalUsers(HashMap<String, LoginInfoBean> historicalUsers) {
        this.historicalUsers = historicalUsers;
    }

    public CommunSettingEnum.Format getmFormat() {
        return mFormat;
    }

    public void setmFormat(CommunSettingEnum.Format mFormat) {
        this.mFormat = mFormat;
    }

    public CommunSettingEnum.Format getmFormat1() {
        return mFormat1;
    }

    public void setmFormat1(CommunSettingEnum.Format mFormat1) {
        this.mFormat1 = mFormat1;
    }

    public LocalUpLoadMode getLocalUpLoadMode() {
        return localUpLoadMode;
    }

    public void setLocalUpLoadMode(LocalUpLoadMode localUpLoadMode) {
        this.localUpLoadMode = localUpLoadMode;
    }

    /**
     * Null unless set or unparcelled from a non-negative ordinal.
     */
    public CommunSettingEnum.Format getSendEmailImgFormat() {
        return sendEmailImgFormat;
    }

    public void setSendEmailImgFormat(CommunSettingEnum.Format sendEmailImgFormat) {
        this.sendEmailImgFormat = sendEmailImgFormat;
    }

    public String getSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(String sendEmail) {
        this.sendEmail = sendEmail;
    }

    public String getSendEmailPassword() {
        return sendEmailPassword;
    }

    public void setSendEmailPassword(String sendEmailPassword) {
        this.sendEmailPassword = sendEmailPassword;
    }

    public String getReceiveEmail() {
        return receiveEmail;
    }

    public void setReceiveEmail(String receiveEmail) {
        this.receiveEmail = receiveEmail;
    }

    public boolean isAutoSendEmail() {
        return autoSendEmail;
    }

    public void setAutoSendEmail(boolean autoSendEmail) {
        this.autoSendEmail = autoSendEmail;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public void setInstituteName(String instituteName) {
        this.instituteName = instituteName;
    }

    public QtcFormula getQtcFormulaName() {
        return qtcFormulaName;
    }

    public void setQtcFormulaName(QtcFormula qtcFormulaName) {
        this.qtcFormulaName = qtcFormulaName;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<PatientQrCodeSettingBean> getPatientQrCodeSettings() {
        return patientQrCodeSettings;
    }

    /**
     * Keeps the caller's list reference.
     */
    public void setPatientQrCodeSettings(List<PatientQrCodeSettingBean> patientQrCodeSettings) {
        this.patientQrCodeSettings = patientQrCodeSettings;
    }

    public List<PatientQcNewSettingBean> getPatientQcNewSettingBeans() {
        return patientQcNewSettingBeans;
    }

    /**
     * Keeps the caller's list reference; later edits to it show up here.
     */
    public void setPatientQcNewSettingBeans(List<PatientQcNewSettingBean> patientQcNewSettingBeans) {
        this.patientQcNewSettingBeans = patientQcNewSettingBeans;
    }

    public QrScanType getQrScanType() {
        return qrScanType;
    }

    public void setQrScanType(QrScanType qrScanType) {
        this.qrScanType = qrScanType;
    }

    public String getCodeSampleContent() {
        return codeSampleContent;
    }

    public String getManCode() {
        return manCode;
    }

    public void setManCode(String manCode) {
        this.manCode = manCode;
    }

    public String getWomanCode() {
        return womanCode;
    }

    public void setWomanCode(String womanCode) {
        this.womanCode = womanCode;
    }

    public String getQrManCodeType2() {
        return qrManCodeType2;
    }

    public void setQrManCodeType2(String qrManCodeType2) {
        this.qrManCodeType2 = qrManCodeType2;
    }

    public String getQrWomanCodeType2() {
        return qrWomanCodeType2;
    }

    public void setQrWomanCodeType2(String qrWomanCodeType2) {
        this.qrWomanCodeType2 = qrWomanCodeType2;
    }

    public String getQrSeparatorType2() {
        return qrSeparatorType2;
    }

    /**
     * Stored as given; qrSeparatorType2 is the final value in both writeToParcel and the
     * constructor, so any new field must be added after it on both sides.
     */
    public void setQrSeparatorType2(String qrSeparatorType2) {
        this.qrSeparatorType2 = qrSeparatorType2;
    }
}
