/*
 * Holds the system settings of the earlier format: device modes, the cardioT server address and
 * port, screen and sound settings, date and time formats, the AC filter, known login users, QR
 * code settings and two code strings. These are rebuilt from a Parcel and read through getters.
 * writeToParcel and the Parcel constructor walk the same 27 fields in the same order, with enums
 * as ordinals (-1 for null), flags as bytes, lists through their CREATORs and the user map through
 * writeUsers and readUsers. Because a Parcel holds no field names, adding, removing or moving a
 * field on one side misreads every field after it.
 */
package com.taltarex.entity;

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
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.TimeFormatMode;
import com.login.entity.LoginInfoBean;

import java.util.List;
import java.util.HashMap;

/**
 * @Description 系统设置 (earlier version).
 * Settings kept by the earlier app version (Parcel under "appConfigMenuBean"); read once and
 * converted into com.taltarex.backentity.
 */
public class SystemSettingBean implements Parcelable {
    /**
     * Each enum's ordinal is part of the stored data: a stored value past the end of values()
     * throws ArrayIndexOutOfBoundsException while reading, and a reordered enum silently maps to
     * another constant.
     */
    private DemoMode demoMode;
    private DiagnosticMode diagnosticMode;
    private boolean useGlasgow;
    private String cardioTServerIP;
    private String cardioTServerPort;
    /**
     * brightness and volume are plain ints with no range check when written or read.
     */
    private int brightness;
    private int volume;
    private boolean keyTone;
    private boolean QRSSyncTone;
    private boolean lowBatteryTone;
    private boolean leadOffTone;
    private boolean printOverTone;
    private AutoLockScreenMode autoLockScreenMode;
    private DateFormatMode dateFormatMode;
    private TimeFormatMode timeFormatMode;
    private LeadFilterType leadFilterTypeAc;
    private boolean printOn;
    private String systemTechnician;
    private LeadSampleDataFrequency leadSampleDataFrequency;
    /**
     * Never null after reading from a Parcel: readUsers always returns a map, empty when none or
     * null was written.
     */
    private HashMap<String, LoginInfoBean> historicalUsers;
    private CommunSettingEnum.Format mFormat;
    private String organizationName;
    /**
     * A list written as null reads back as null, because writeTypedList marks it with -1 and
     * createTypedArrayList returns null for that.
     */
    private List<PatientQrCodeSettingBean> patientQrCodeSettings;
    private List<PatientQcNewSettingBean> patientQcNewSettingBeans;
    private QrScanType qrScanType;
    private String manCode;
    private String womanCode;

    /**
     * Parcelable requires this static CREATOR; createFromParcel hands the stream to the protected
     * constructor.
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

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected SystemSettingBean(Parcel in) {
        int tmpDemoMode = in.readInt();
        demoMode = tmpDemoMode == -1 ? null : DemoMode.values()[tmpDemoMode];
        int tmpDiagnosticMode = in.readInt();
        diagnosticMode = tmpDiagnosticMode == -1 ? null : DiagnosticMode.values()[tmpDiagnosticMode];
        useGlasgow = in.readByte() != 0;
        // readString returns null for a string written as null, so an unset address, port or name
        // stays null.
        cardioTServerIP = in.readString();
        cardioTServerPort = in.readString();
        brightness = in.readInt();
        volume = in.readInt();
        keyTone = in.readByte() != 0;
        // Any non-zero byte reads as true.
        QRSSyncTone = in.readByte() != 0;
        lowBatteryTone = in.readByte() != 0;
        leadOffTone = in.readByte() != 0;
        printOverTone = in.readByte() != 0;
        int tmpAutoLockScreenMode = in.readInt();
        autoLockScreenMode = tmpAutoLockScreenMode == -1 ? null : AutoLockScreenMode.values()[tmpAutoLockScreenMode];
        int tmpDateFormatMode = in.readInt();
        dateFormatMode = tmpDateFormatMode == -1 ? null : DateFormatMode.values()[tmpDateFormatMode];
        int tmpTimeFormatMode = in.readInt();
        timeFormatMode = tmpTimeFormatMode == -1 ? null : TimeFormatMode.values()[tmpTimeFormatMode];
        int tmpLeadFilterTypeAc = in.readInt();
        leadFilterTypeAc = tmpLeadFilterTypeAc == -1 ? null : LeadFilterType.values()[tmpLeadFilterTypeAc];
        printOn = in.readByte() != 0;
        systemTechnician = in.readString();
        int tmpLeadSampleDataFrequency = in.readInt();
        leadSampleDataFrequency = tmpLeadSampleDataFrequency == -1 ? null : LeadSampleDataFrequency.values()[tmpLeadSampleDataFrequency];
        // The user map sits between the sample frequency and the format, so readUsers must consume
        // exactly what writeUsers wrote, or every later field is misaligned.
        historicalUsers = readUsers(in);
        int tmpMFormat = in.readInt();
        mFormat = tmpMFormat == -1 ? null : CommunSettingEnum.Format.values()[tmpMFormat];
        organizationName = in.readString();
        // Each element is rebuilt by its own CREATOR; the QR settings list comes before the QC
        // list, and swapping them would hand each list's bytes to the other creator.
        patientQrCodeSettings = in.createTypedArrayList(PatientQrCodeSettingBean.CREATOR);
        patientQcNewSettingBeans = in.createTypedArrayList(PatientQcNewSettingBean.CREATOR);
        int tmpQrScanType = in.readInt();
        qrScanType = tmpQrScanType == -1 ? null : QrScanType.values()[tmpQrScanType];
        manCode = in.readString();
        // manCode and womanCode are the last two values, so a new field can follow them only if
        // writeToParcel appends it at the same place.
        womanCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        dest.writeInt(autoLockScreenMode == null ? -1 : autoLockScreenMode.ordinal());
        dest.writeInt(dateFormatMode == null ? -1 : dateFormatMode.ordinal());
        dest.writeInt(timeFormatMode == null ? -1 : timeFormatMode.ordinal());
        dest.writeInt(leadFilterTypeAc == null ? -1 : leadFilterTypeAc.ordinal());
        dest.writeByte((byte) (printOn ? 1 : 0));
        dest.writeString(systemTechnician);
        dest.writeInt(leadSampleDataFrequency == null ? -1 : leadSampleDataFrequency.ordinal());
        // flags are passed on so that each LoginInfoBean is written with the same flags as this
        // bean.
        writeUsers(dest, historicalUsers, flags);
        dest.writeInt(mFormat == null ? -1 : mFormat.ordinal());
        dest.writeString(organizationName);
        dest.writeTypedList(patientQrCodeSettings);
        dest.writeTypedList(patientQcNewSettingBeans);
        dest.writeInt(qrScanType == null ? -1 : qrScanType.ordinal());
        dest.writeString(manCode);
        dest.writeString(womanCode);
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads a count, then that many name and user pairs; a count of 0 gives an empty map. Each
     * user is rebuilt with LoginInfoBean's class loader so its CREATOR can be found. A repeated
     * name would keep the last user, though writeUsers, iterating a map, writes each name once.
     */
    private static HashMap<String, LoginInfoBean> readUsers(Parcel in) {
        HashMap<String, LoginInfoBean> users = new HashMap<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String name = in.readString();
            users.put(name, (LoginInfoBean) in.readParcelable(LoginInfoBean.class.getClassLoader()));
        }
        return users;
    }

    /**
     * Writes the count, then each name followed by its user; a null map is written as count 0, the
     * same as an empty one. The pair order follows HashMap iteration, which does not matter
     * because readUsers rebuilds a map.
     */
    private static void writeUsers(Parcel dest, HashMap<String, LoginInfoBean> users, int flags) {
        dest.writeInt(users == null ? 0 : users.size());
        if (users != null) {
            for (String name : users.keySet()) {
                dest.writeString(name);
                // writeParcelable writes the class name ahead of the user's fields, and
                // readParcelable uses that name to pick the creator.
                dest.writeParcelable(users.get(name), flags);
            }
        }
    }

    public DemoMode getDemoMode() {
        return demoMode;
    }

    public DiagnosticMode getDiagnosticMode() {
        return diagnosticMode;
    }

    public boolean isUseGlasgow() {
        return useGlasgow;
    }

    public String getCardioTServerIP() {
        return cardioTServerIP;
    }

    public String getCardioTServerPort() {
        return cardioTServerPort;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isKeyTone() {
        return keyTone;
    }

    public boolean isQRSSyncTone() {
        return QRSSyncTone;
    }

    public boolean isLowBatteryTone() {
        return lowBatteryTone;
    }

    public boolean isLeadOffTone() {
        return leadOffTone;
    }

    public boolean isPrintOverTone() {
        return printOverTone;
    }

    public AutoLockScreenMode getAutoLockScreenMode() {
        return autoLockScreenMode;
    }

    public DateFormatMode getDateFormatMode() {
        return dateFormatMode;
    }

    public TimeFormatMode getTimeFormatMode() {
        return timeFormatMode;
    }

    public LeadFilterType getLeadFilterTypeAc() {
        return leadFilterTypeAc;
    }

    public boolean isPrintOn() {
        return printOn;
    }

    public String getSystemTechnician() {
        return systemTechnician;
    }

    public LeadSampleDataFrequency getLeadSampleDataFrequency() {
        return leadSampleDataFrequency;
    }

    public HashMap<String, LoginInfoBean> getHistoricalUsers() {
        return historicalUsers;
    }

    public CommunSettingEnum.Format getmFormat() {
        return mFormat;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public List<PatientQrCodeSettingBean> getPatientQrCodeSettings() {
        return patientQrCodeSettings;
    }

    public List<PatientQcNewSettingBean> getPatientQcNewSettingBeans() {
        return patientQcNewSettingBeans;
    }

    public QrScanType getQrScanType() {
        return qrScanType;
    }

    public String getManCode() {
        return manCode;
    }

    public String getWomanCode() {
        return womanCode;
    }
}
