/*
 * Carries one appointment between Android components as a Parcelable: patient record, check time,
 * lead setup, upload and diagnostic state, ids, urgency and demo mode. writeToParcel and the
 * protected Parcel constructor must handle the fields in exactly the same order and with the same
 * types, because a Parcel has no field names; reordering one side misreads every later field.
 * Enums cross as their ordinal ints, with -1 standing for null, so adding or reordering constants
 * in those enums changes what parceled values mean. isSelected is never parceled, so a recreated
 * bean always starts unselected.
 */
package com.beldenex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;

public class AppointmentBean implements Parcelable {
    /**
     * Written with writeParcelable and read back with PatientInfoBean's class loader, so
     * PatientInfoBean must itself be Parcelable.
     */
    private PatientInfoBean archivesBean;
    private long checkTime;
    private EcgSettingConfigEnum.LeadType checkCaseLeadType;
    private EcgSettingConfigEnum.LeadWorkModeType checkCaseWorkMode;
    private UploadStateEnum uploadStateEnum;
    private int Id;
    private String Uuid;
    private String userID;
    private String uploadId;
    private boolean isUrgent;
    private SystemSettingConfigEnum.DemoMode demoMode;
    private DiagnosticStateEnum diagnosticStateEnum;
    private String patientId;
    /**
     * UI selection flag only; it is left out of the parcel.
     */
    private boolean isSelected;

    public AppointmentBean() {
    }

    public PatientInfoBean getArchivesBean() {
        return archivesBean;
    }

    public void setArchivesBean(PatientInfoBean archivesBean) {
        this.archivesBean = archivesBean;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public EcgSettingConfigEnum.LeadType getCheckCaseLeadType() {
        return checkCaseLeadType;
    }

    public void setCheckCaseLeadType(EcgSettingConfigEnum.LeadType checkCaseLeadType) {
        this.checkCaseLeadType = checkCaseLeadType;
    }

    public EcgSettingConfigEnum.LeadWorkModeType getCheckCaseWorkMode() {
        return checkCaseWorkMode;
    }

    public void setCheckCaseWorkMode(EcgSettingConfigEnum.LeadWorkModeType checkCaseWorkMode) {
        this.checkCaseWorkMode = checkCaseWorkMode;
    }

    public UploadStateEnum getUploadStateEnum() {
        return uploadStateEnum;
    }

    public void setUploadStateEnum(UploadStateEnum uploadStateEnum) {
        this.uploadStateEnum = uploadStateEnum;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getUuid() {
        return Uuid;
    }

    public void setUuid(String uuid) {
        Uuid = uuid;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    public void setUrgent(boolean urgent) {
        isUrgent = urgent;
    }

    public SystemSettingConfigEnum.DemoMode getDemoMode() {
        return demoMode;
    }

    public void setDemoMode(SystemSettingConfigEnum.DemoMode demoMode) {
        this.demoMode = demoMode;
    }

    public DiagnosticStateEnum getDiagnosticStateEnum() {
        return diagnosticStateEnum;
    }

    public void setDiagnosticStateEnum(DiagnosticStateEnum diagnosticStateEnum) {
        this.diagnosticStateEnum = diagnosticStateEnum;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format; keep it in step with the constructor
        // below.
        dest.writeParcelable(this.archivesBean, flags);
        dest.writeLong(this.checkTime);
        // Example: a null lead type is written as -1 and read back as null, while the constant at
        // ordinal 2 is written as 2 and rebuilt with values()[2].
        dest.writeInt(this.checkCaseLeadType == null ? -1 : this.checkCaseLeadType.ordinal());
        dest.writeInt(this.checkCaseWorkMode == null ? -1 : this.checkCaseWorkMode.ordinal());
        dest.writeInt(this.uploadStateEnum == null ? -1 : this.uploadStateEnum.ordinal());
        dest.writeInt(this.Id);
        dest.writeString(this.Uuid);
        dest.writeString(this.userID);
        dest.writeString(this.uploadId);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isUrgent ? (byte) 1 : (byte) 0);
        dest.writeInt(this.demoMode == null ? -1 : this.demoMode.ordinal());
        dest.writeInt(this.diagnosticStateEnum == null ? -1 : this.diagnosticStateEnum.ordinal());
        dest.writeString(this.patientId);
    }

    /**
     * Called by CREATOR; it reads the fields in the same order writeToParcel wrote them.
     */
    protected AppointmentBean(Parcel in) {
        this.archivesBean = in.readParcelable(PatientInfoBean.class.getClassLoader());
        this.checkTime = in.readLong();
        int tmpCheckCaseLeadType = in.readInt();
        // An ordinal beyond the enum's current constants would throw
        // ArrayIndexOutOfBoundsException here.
        this.checkCaseLeadType = tmpCheckCaseLeadType == -1 ? null : EcgSettingConfigEnum.LeadType.values()[tmpCheckCaseLeadType];
        int tmpCheckCaseWorkMode = in.readInt();
        this.checkCaseWorkMode = tmpCheckCaseWorkMode == -1 ? null : EcgSettingConfigEnum.LeadWorkModeType.values()[tmpCheckCaseWorkMode];
        int tmpUploadStateEnum = in.readInt();
        this.uploadStateEnum = tmpUploadStateEnum == -1 ? null : UploadStateEnum.values()[tmpUploadStateEnum];
        this.Id = in.readInt();
        this.Uuid = in.readString();
        this.userID = in.readString();
        this.uploadId = in.readString();
        // Any non-zero byte restores isUrgent as true.
        this.isUrgent = in.readByte() != 0;
        int tmpDemoMode = in.readInt();
        this.demoMode = tmpDemoMode == -1 ? null : SystemSettingConfigEnum.DemoMode.values()[tmpDemoMode];
        int tmpDiagnosticStateEnum = in.readInt();
        this.diagnosticStateEnum = tmpDiagnosticStateEnum == -1 ? null : DiagnosticStateEnum.values()[tmpDiagnosticStateEnum];
        this.patientId = in.readString();
    }

    /**
     * Required by the Parcelable contract so that Parcel readers can rebuild single
     * AppointmentBean instances and arrays of them.
     */
    public static final Creator<AppointmentBean> CREATOR = new Creator<AppointmentBean>() {
        @Override
        public AppointmentBean createFromParcel(Parcel source) {
            return new AppointmentBean(source);
        }

        @Override
        public AppointmentBean[] newArray(int size) {
            return new AppointmentBean[size];
        }
    };
}
