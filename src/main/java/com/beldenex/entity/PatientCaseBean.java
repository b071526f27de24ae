/*
 * Carries one ECG examination record: the patient info, lead and work-mode settings, upload and
 * diagnosis states, data file paths, critical-value and report text, and a list of manually marked
 * report sections. It is Android Parcelable, so writeToParcel and the Parcel constructor must list
 * the same fields in the same order, and each enum is sent as its ordinal or as -1 for null.
 * Report sections enter through addReportSection, which caps the list at five and rejects a
 * repeated start position. setReportSectionString feeds parsed JSON through it, and
 * getReportSectionArray turns the list back into the same JSON shape. Two helpers check on disk
 * whether the raw data file and the AI result file exist.
 */
package com.beldenex.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.main.entity.dictionary.LeadExtendEnum;
import com.taltarex.entity.dictionary.CommunSettingEnum.AiServer;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DemoMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DiagnosticMode;
import com.taltarex.entity.dictionary.UploadStateEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientCaseBean implements Parcelable {

    /**
     * Starts at -1 and keeps that value until setId is called; it is carried through the parcel
     * like the other fields.
     */
    private int Id = -1;//自增id
    /**
     * Neither selection flag is written to the parcel, so an instance rebuilt from CREATOR always
     * has both set to false.
     */
    private boolean selected;//是否选中 从数据库查出的数据为默认false，在界面进行选中
    private boolean singleSelected;//是否单选 仅主界面和查找重传界面使用
    private PatientInfoBean archivesBean;//患者信息
    private long checkTime;//检测时间 这个时间是检测开始的时间戳，每次测量换导联 模式则重新设置时间戳
    private LeadType checkCaseLeadType;//检测方式 导联
    private LeadWorkModeType checkCaseWorkMode;//工作模式 静息，用药
    private LeadShowStyleType leadShowStyle;// 导联显示个数 三推一导联和六通道导联
    private UploadStateEnum uploadStateEnum;//上传状态 未上传或已上传
    private DiagnosticStateEnum diagnosticStateEnum;//诊断状态 未诊断 诊断成功 诊断失败
    private String officeId;// 送检科室Id
    private LeadExtendEnum leadExtendEnum;//扩展导联
    private String Uuid;//UUID 根据该字段命名文件
    private String userID;//创建人的用户登录ID
    private String uploadId;//唯一标识 服务器返回的id
    private String ecgDataPath;//数据文件路径 测量完成后会生成一个.xml数据文件
    private String ecgDataResultPath;//Ai分析返回的数据文件路径
    private boolean unReadStateReportRemote;//未读
    private DiagnosticMode diagnosticMode;//诊断方式 本地诊断和远程诊断
    private boolean isUrgent;//是否是急诊
    private String drugTestPoints;//用v6的做药物试验 打点的数据。 X轴：N-N时长（N值上限1600，下限400）
    private LeadNameType leadRhythm1;//睡眠时三推一上下节律的导联选择 第一个通道的导联
    private LeadNameType leadRhythm2;//睡眠时三推一上下节律的导联选择 第二个通道的导联
    private LeadNameType leadRhythm3;//睡眠时三推一上下节律的导联选择 第三个通道的导联
    private DemoMode demoMode;//演示模式 正常演示 慢速演示 快速演示
    private String instituteId;// 机构Id
    private AiServer aiServer;//AI服务列表 线上服务，线下服务，省平台 ai服务
    private long createTime;//患者生成时间 打印和设置界面使用
    String userSign;//签名 打印时使用
    String criticalLevel;//危急值结果
    String criticalLevelText; //危急值结果文本
    String criticalValueDesc;//危急值说明
    String diagnoseContent;//报告诊断内容
    /**
     * Stays null until addReportSection or setReportSectionList assigns it; only addReportSection
     * applies the five-entry limit and the unique start position, while the setter stores whatever
     * list it is given.
     */
    List<ReportSection> reportSectionList;// 手动分段数据
    private UploadStateEnum ftp_UploadStateEnum;//ftp上传状态
    private UploadStateEnum dicom_uploadstateEnum;//dicom上传状态
    private String drugTestHeartJson;
    private int injectionPos;

    public UploadStateEnum getFtp_UploadStateEnum() {
        return ftp_UploadStateEnum;
    }

    public void setFtp_UploadStateEnum(UploadStateEnum ftp_UploadStateEnum) {
        this.ftp_UploadStateEnum = ftp_UploadStateEnum;
    }

    public UploadStateEnum getDicom_uploadstateEnum() {
        return dicom_uploadstateEnum;
    }

    public void setDicom_uploadstateEnum(UploadStateEnum dicom_uploadstateEnum) {
        this.dicom_uploadstateEnum = dicom_uploadstateEnum;
    }

    public PatientCaseBean() {
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel writes them;
     * Parcel carries no field names, so moving or adding a read on one side without the other
     * shifts every later value onto the wrong field.
     */
    protected PatientCaseBean(Parcel in) {
        archivesBean = in.readParcelable(PatientInfoBean.class.getClassLoader());
        checkTime = in.readLong();
        int tmpCheckCaseLeadType = in.readInt();
        // An int of -1 stands for null; any other value indexes values(), so a written ordinal of
        // 2 gives the third constant. Sender and receiver must therefore share the same constant
        // order, and an ordinal outside the array throws ArrayIndexOutOfBoundsException.
        checkCaseLeadType = tmpCheckCaseLeadType == -1 ? null : LeadType.values()[tmpCheckCaseLeadType];
        int tmpCheckCaseWorkMode = in.readInt();
        checkCaseWorkMode = tmpCheckCaseWorkMode == -1 ? null : LeadWorkModeType.values()[tmpCheckCaseWorkMode];
        int tmpLeadShowStyle = in.readInt();
        leadShowStyle = tmpLeadShowStyle == -1 ? null : LeadShowStyleType.values()[tmpLeadShowStyle];
        int tmpUploadStateEnum = in.readInt();
        uploadStateEnum = tmpUploadStateEnum == -1 ? null : UploadStateEnum.values()[tmpUploadStateEnum];
        int tmpDiagnosticStateEnum = in.readInt();
        diagnosticStateEnum = tmpDiagnosticStateEnum == -1 ? null : DiagnosticStateEnum.values()[tmpDiagnosticStateEnum];
        // Id is read here, after the five enum ints, because writeToParcel writes it at that same
        // point.
        Id = in.readInt();
        Uuid = in.readString();
        userID = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        unReadStateReportRemote = in.readByte() != 0;
        uploadId = in.readString();
        ecgDataPath = in.readString();
        ecgDataResultPath = in.readString();
        int tmpDiagnosticMode = in.readInt();
        diagnosticMode = tmpDiagnosticMode == -1 ? null : DiagnosticMode.values()[tmpDiagnosticMode];
        isUrgent = in.readByte() != 0;
        drugTestPoints = in.readString();
        int tmpLeadRhythm1 = in.readInt();
        leadRhythm1 = tmpLeadRhythm1 == -1 ? null : LeadNameType.values()[tmpLeadRhythm1];
        int tmpLeadRhythm2 = in.readInt();
        leadRhythm2 = tmpLeadRhythm2 == -1 ? null : LeadNameType.values()[tmpLeadRhythm2];
        int tmpLeadRhythm3 = in.readInt();
        leadRhythm3 = tmpLeadRhythm3 == -1 ? null : LeadNameType.values()[tmpLeadRhythm3];
        int tmpDemoMode = in.readInt();
        demoMode = tmpDemoMode == -1 ? null : DemoMode.values()[tmpDemoMode];
        instituteId = in.readString();
        int tmpAiServer = in.readInt();
        aiServer = tmpAiServer == -1 ? null : AiServer.values()[tmpAiServer];
        createTime = in.readLong();
        userSign = in.readString();
        criticalLevel = in.readString();
        criticalLevelText = in.readString();
        criticalValueDesc = in.readString();
        diagnoseContent = in.readString();
        // The ReportSection class loader lets Parcel find each entry's CREATOR; a list written as
        // null comes back as null, not as an empty list.
        reportSectionList = in.readArrayList(ReportSection.class.getClassLoader());
        // These last reads mirror the final writes in writeToParcel one for one; adding a field at
        // the end of both methods keeps every earlier position unchanged.
        int ordinal = in.readInt();
        leadExtendEnum = ordinal == -1 ? null : LeadExtendEnum.values()[ordinal];
        int ftp_UploadState = in.readInt();
        ftp_UploadStateEnum = ftp_UploadState == -1 ? null : UploadStateEnum.values()[ftp_UploadState];
        officeId = in.readString();
        int dicom_uploadstate = in.readInt();
        dicom_uploadstateEnum = dicom_uploadstate == -1 ? null : UploadStateEnum.values()[dicom_uploadstate];
        drugTestHeartJson = in.readString();
        injectionPos = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes archivesBean first through its own Parcelable, passing flags on; the constructor
        // reads it back first with PatientInfoBean's class loader.
        dest.writeParcelable(archivesBean, flags);
        dest.writeLong(checkTime);
        // Each enum is written as its ordinal, or -1 when null, which the constructor maps back
        // through values().
        dest.writeInt(checkCaseLeadType == null ? -1 : checkCaseLeadType.ordinal());
        dest.writeInt(checkCaseWorkMode == null ? -1 : checkCaseWorkMode.ordinal());
        dest.writeInt(leadShowStyle == null ? -1 : leadShowStyle.ordinal());
        dest.writeInt(uploadStateEnum == null ? -1 : uploadStateEnum.ordinal());
        dest.writeInt(diagnosticStateEnum == null ? -1 : diagnosticStateEnum.ordinal());
        dest.writeInt(Id);
        dest.writeString(Uuid);
        dest.writeString(userID);
        dest.writeByte((byte) (unReadStateReportRemote ? 1 : 0));
        dest.writeString(uploadId);
        dest.writeString(ecgDataPath);
        dest.writeString(ecgDataResultPath);
        dest.writeInt(diagnosticMode == null ? -1 : diagnosticMode.ordinal());
        dest.writeByte((byte) (isUrgent ? 1 : 0));
        dest.writeString(drugTestPoints);
        dest.writeInt(leadRhythm1 == null ? -1 : leadRhythm1.ordinal());
        dest.writeInt(leadRhythm2 == null ? -1 : leadRhythm2.ordinal());
        dest.writeInt(leadRhythm3 == null ? -1 : leadRhythm3.ordinal());
        dest.writeInt(demoMode == null ? -1 : demoMode.ordinal());
        dest.writeString(instituteId);
        dest.writeInt(aiServer == null ? -1 : aiServer.ordinal());
        dest.writeLong(createTime);
        dest.writeString(userSign);
        dest.writeString(criticalLevel);
        dest.writeString(criticalLevelText);
        dest.writeString(criticalValueDesc);
        dest.writeString(diagnoseContent);
        // writeList sends each ReportSection through its own writeToParcel; a null list is written
        // as null.
        dest.writeList(reportSectionList);
        dest.writeInt(leadExtendEnum == null ? -1 : leadExtendEnum.ordinal());
        dest.writeInt(ftp_UploadStateEnum == null ? -1 : ftp_UploadStateEnum.ordinal());
        dest.writeString(officeId);
        dest.writeInt(dicom_uploadstateEnum == null ? -1 : dicom_uploadstateEnum.ordinal());
        dest.writeString(drugTestHeartJson);
        dest.writeInt(injectionPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the protected constructor, and
     * newArray for typed arrays of this class.
     */
    public static final Creator<PatientCaseBean> CREATOR = new Creator<PatientCaseBean>() {
        @Override
        public PatientCaseBean createFromParcel(Parcel in) {
            return new PatientCaseBean(in);
        }

        @Override
        public PatientCaseBean[] newArray(int size) {
            return new PatientCaseBean[size];
        }
    };

    public String getDrugTestHeartJson() {
        return drugTestHeartJson;
    }

    public void setDrugTestHeartJson(String drugTestHeartJson) {
        this.drugTestHeartJson = drugTestHeartJson;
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

    public LeadType getCheckCaseLeadType() {
        return checkCaseLeadType;
    }

    public void setCheckCaseLeadType(LeadType checkCaseLeadType) {
        this.checkCaseLeadType = checkCaseLeadType;
    }

    public LeadWorkModeType getCheckCaseWorkMode() {
        return checkCaseWorkMode;
    }

    public void setCheckCaseWorkMode(LeadWorkModeType checkCaseWorkMode) {
        this.checkCaseWorkMode = checkCaseWorkMode;
    }

    public LeadShowStyleType getLeadShowStyle() {
        return leadShowStyle;
    }

    public void setLeadShowStyle(LeadShowStyleType leadShowStyle) {
        this.leadShowStyle = leadShowStyle;
    }

    public UploadStateEnum getUploadStateEnum() {
        return uploadStateEnum;
    }

    public void setUploadStateEnum(UploadStateEnum uploadStateEnum) {
        this.uploadStateEnum = uploadStateEnum;
    }

    public DiagnosticStateEnum getDiagnosticStateEnum() {
        return diagnosticStateEnum;
    }

    public void setDiagnosticStateEnum(DiagnosticStateEnum diagnosticStateEnum) {
        this.diagnosticStateEnum = diagnosticStateEnum;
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

    public boolean isUnReadStateReportRemote() {
        return unReadStateReportRemote;
    }

    public void setUnReadStateReportRemote(boolean unReadStateReportRemote) {
        this.unReadStateReportRemote = unReadStateReportRemote;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getEcgDataPath() {
        return ecgDataPath;
    }

    public void setEcgDataPath(String ecgDataPath) {
        this.ecgDataPath = ecgDataPath;
    }

    public String getEcgDataResultPath() {
        return ecgDataResultPath;
    }

    public void setEcgDataResultPath(String ecgDataResultPath) {
        this.ecgDataResultPath = ecgDataResultPath;
    }

    public DiagnosticMode getDiagnosticMode() {
        return diagnosticMode;
    }

    public void setDiagnosticMode(DiagnosticMode diagnosticMode) {
        this.diagnosticMode = diagnosticMode;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    public void setUrgent(boolean urgent) {
        isUrgent = urgent;
    }

    public String getDrugTestPoints() {
        return drugTestPoints;
    }

    public void setDrugTestPoints(String drugTestPoints) {
        this.drugTestPoints = drugTestPoints;
    }

    public LeadNameType getLeadRhythm1() {
        return leadRhythm1;
    }

    public void setLeadRhythm1(LeadNameType leadRhythm1) {
        this.leadRhythm1 = leadRhythm1;
    }

    public LeadNameType getLeadRhythm2() {
        return leadRhythm2;
    }

    public void setLeadRhythm2(LeadNameType leadRhythm2) {
        this.leadRhythm2 = leadRhythm2;
    }

    public LeadNameType getLeadRhythm3() {
        return leadRhythm3;
    }

    public void setLeadRhythm3(LeadNameType leadRhythm3) {
        this.leadRhythm3 = leadRhythm3;
    }

    public DemoMode getDemoMode() {
        return demoMode;
    }

    public void setDemoMode(DemoMode demoMode) {
        this.demoMode = demoMode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSingleSelected() {
        return singleSelected;
    }

    public void setSingleSelected(boolean singleSelected) {
        this.singleSelected = singleSelected;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public AiServer getAiServer() {
        return aiServer;
    }

    public void setAiServer(AiServer aiServer) {
        this.aiServer = aiServer;
    }

    /**
     * 判断数据文件路径文件是否存在
     */
    public boolean isEcgDataFileExist() {
        // Returns false at once for a null or empty path; otherwise it returns true only when the
        // path exists and is a regular file, so a directory at that path gives false.
        if (TextUtils.isEmpty(ecgDataPath)) return false;
        File file = new File(ecgDataPath);
        try {
            return file.exists() && file.isFile();
        } catch (SecurityException e) {
            // A SecurityException from a denied file check is printed and treated as absent,
            // giving false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断ai返回的结果数据文件路径文件是否存在
     */
    public boolean isEcgDataResultFileExist() {
        // Same check as isEcgDataFileExist, but on ecgDataResultPath: an empty path, a missing
        // path, a directory or a denied check all give false.
        if (TextUtils.isEmpty(ecgDataResultPath)) return false;
        File file = new File(ecgDataResultPath);
        try {
            return file.exists() && file.isFile();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getCriticalLevel() {
        return criticalLevel;
    }

    public void setCriticalLevel(String criticalLevel) {
        this.criticalLevel = criticalLevel;
    }

    public String getCriticalLevelText() {
        return criticalLevelText;
    }

    public void setCriticalLevelText(String criticalLevelText) {
        this.criticalLevelText = criticalLevelText;
    }

    public String getCriticalValueDesc() {
        return criticalValueDesc;
    }

    public void setCriticalValueDesc(String criticalValueDesc) {
        this.criticalValueDesc = criticalValueDesc;
    }

    public String getDiagnoseContent() {
        return diagnoseContent;
    }

    public void setDiagnoseContent(String diagnoseContent) {
        this.diagnoseContent = diagnoseContent;
    }

    public List<ReportSection> getReportSectionList() {
        return reportSectionList;
    }

    public void setReportSectionList(List<ReportSection> reportSectionList) {
        this.reportSectionList = reportSectionList;
    }

    public LeadExtendEnum getLeadExtendEnum() {
        return leadExtendEnum;
    }

    public void setLeadExtendEnum(LeadExtendEnum leadExtendEnum) {
        this.leadExtendEnum = leadExtendEnum;
    }

    /**
     * Creates the list on first use, then adds the section only when fewer than five are held and
     * no held section shares its start position, since equals compares pos alone; returns whether
     * it was added.
     */
    public boolean addReportSection(ReportSection section) {
        if (reportSectionList == null) {
            reportSectionList = new ArrayList<>();
        }
        // Example: with sections at pos 100 and 400, adding one at pos 400 of any length returns
        // false, and adding a sixth distinct section to a full list of five also returns false.
        if (reportSectionList.size() < 5 && !reportSectionList.contains(section)) {
            reportSectionList.add(section);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the first held section with the same pos, whatever its length or time; does nothing
     * when the list is null or has no match.
     */
    public void deleteReportSection(ReportSection section) {
        if (reportSectionList != null) {
            reportSectionList.remove(section);
        }
    }

    public int getInjectionPos() {
        return injectionPos;
    }

    public void setInjectionPos(int injectionPos) {
        this.injectionPos = injectionPos;
    }

    /**
     * Parses a JSON array of objects with pos, length and time, and appends each through
     * addReportSection. Existing sections are kept, and repeated positions and entries beyond five
     * are dropped without notice. A null or empty string changes nothing.
     */
    public void setReportSectionString(String json) {
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ReportSection section = new ReportSection();
                    // getInt and getString throw JSONException on a missing or non-convertible
                    // key; the catch below then ends the loop and leaves the sections already
                    // added in place.
                    section.setPos(jsonObject.getInt("pos"));
                    section.setLength(jsonObject.getInt("length"));
                    section.setTime(jsonObject.getString("time"));
                    addReportSection(section);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the JSON array that setReportSectionString reads, one object per section with pos,
     * length and time.
     */
    public JSONArray getReportSectionArray() {
        if (reportSectionList == null || reportSectionList.size() <= 0) {
            // Returns null, not an empty array, when there are no sections, so callers must check
            // for null.
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            // Keeps list order, so a round trip through setReportSectionString restores the same
            // sequence for up to five sections with unique positions.
            for (int i = 0; i < reportSectionList.size(); i++) {
                ReportSection reportSection = reportSectionList.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pos", reportSection.getPos());
                jsonObject.put("length", reportSection.getLength());
                jsonObject.put("time", reportSection.getTime());
                jsonArray.put(jsonObject);
            }
            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a put throws JSONException; the error is printed and null is
        // returned.
        return null;
    }

    /**
     * One manually marked report segment, made of a start position, a length and a time string,
     * parceled field by field and compared by start position only.
     */
    public static class ReportSection implements Parcelable {
        /**
         * 段开始位置
         */
        private int pos;
        /**
         * 段长度
         */
        private int length;
        /**
         * 时间
         */
        private String time;

        /**
         * Leaves pos and length at 0 and time null until set; setReportSectionString fills all
         * three.
         */
        public ReportSection() {

        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as pos, length, time; the Parcel constructor below reads the same three in
            // the same order.
            dest.writeInt(this.pos);
            dest.writeInt(this.length);
            dest.writeString(this.time);
        }

        protected ReportSection(Parcel in) {
            this.pos = in.readInt();
            this.length = in.readInt();
            this.time = in.readString();
        }

        public static final Creator<ReportSection> CREATOR = new Creator<ReportSection>() {
            @Override
            public ReportSection createFromParcel(Parcel source) {
                return new ReportSection(source);
            }

            @Override
            public ReportSection[] newArray(int size) {
                return new ReportSection[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            // Two sections are equal when their pos matches, ignoring length and time; this is
            // what makes addReportSection reject a repeated start position and lets
            // deleteReportSection match by position.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ReportSection section = (ReportSection) o;
            return pos == section.pos;
        }

        @Override
        public int hashCode() {
            // Hashes pos alone to stay consistent with equals, so in hash-based collections
            // sections group by position.
            return Objects.hash(pos);
        }
    }
}
