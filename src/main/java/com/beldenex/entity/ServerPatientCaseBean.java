/*
 * Holds one ECG test record: patient identity, the IDs and names of who tested, checked out,
 * diagnosed and downloaded it, analysis results, transfer, charge, print and urgency flags, order
 * numbers and barcode data. All of these are plain get/set fields. The class flattens the record
 * into an Android Parcel so it can be passed between components. writeToParcel emits every field
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * exactly that order. Adding, removing or reordering a field must be done identically in both
 * places, or each later value lands in the wrong field.
 */
package com.beldenex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerPatientCaseBean implements Parcelable, Cloneable {

    /**
     * Boxed Long, so the ID can be null for a record that has none yet; this is the only field
     * parceled with writeValue rather than a typed write, which keeps that null through the round
     * trip.
     */
    private Long id;
    private String userId;
    private String userBarCode;
    /**
     * These display-name strings sit beside the ID-style fields testedBy, diagnosedBy, checkoutdBy
     * and downloadBy further down; each is set on its own, and nothing in this class keeps a name
     * consistent with its ID.
     */
    private String testedByName;
    private String diagnosedByName;
    private String checkoutdByName;
    private String downloadByName;

    /**
     * Name strings kept separately from officeId, deviceId and instituteId; setting one does not
     * change the other.
     */
    private String officeName;
    private String deviceName;
    private String instituteName;

    private String ecgTestId;
    private String taskId;
    private String patientId;
    private String officeId;
    private String deviceId;
    /**
     * Primitive int, so an unset value reads as 0 and cannot be told apart from a real 0, unlike
     * the nullable id.
     */
    private int testNo;
    private String pid;
    private String patientName;
    private String age;
    /**
     * Stored as a numeric code; the meaning of each value is not defined in this class, and an
     * unset value is 0.
     */
    private int gender;
    private String fname;
    private String lname;
    /**
     * Times here and in the other *Time fields are kept as text exactly as supplied; no parsing,
     * format check or time-zone handling happens in this class.
     */
    private String testTime;
    private String testedBy;
    private String testDevice;
    /**
     * Integer state code with no range check; any int is accepted and parceled unchanged.
     */
    private int status;
    private String checkoutdBy;
    private String checkoutTime;
    private String diagnosedBy;
    private String diagnoseTime;
    private String interpretations;
    private String analysisContent;
    private String analysisTime;
    private String downloadBy;
    private String downloadTime;
    private String cancelReason;
    /**
     * The numeric level and its text description are separate fields, so a caller that changes one
     * must update the other itself.
     */
    private int diagnoseCodeLevel;
    private String diagnoseCodeLevelDesc;
    private int sort;
    private String instituteId;
    private String transferInstituteId;
    /**
     * isTransfer and isCharged are int flags rather than booleans, so values other than 0 and 1
     * are stored and passed on unchanged.
     */
    private int isTransfer;
    private int isCharged;
    private String doctorAdviceId;

    /**
     * Marking a record deleted only sets this int; the object keeps all its other data and is
     * still parceled in full.
     */
    private int isDeleted;
    //HL7报文字段
    private String hl7XmlContent;
    //病患来源科室
    private String patientOffice;
    //病患所在病理
    private String patientCWH;
    //佩戴卡号
    private String wearNumber;
    //是否是急诊消息
    private int isUrgent;
    //打印状态  0是未打印  1是打印
    private int isPrinted;

    /**
     * Kept apart from barcodeType and barcodeValue declared further down; the three are
     * independent fields.
     */
    private String barcodeId;
    //功能类型 1为监护,2为门诊
    private int functionType;
    //是否为根医嘱 0为非根医嘱
    private int isRoot;
    //父心电检测Id
    private String parentECGTestId;
    //创建时间
    private String createdTime;
    //分析次数
    private int analysisCount;

    //自动分析模式 1开启 0关闭
    private int analysisMode;
    //本次心电检测项目
    private String testItems;
    //已经做过的检测项目
    private String haveTestItems;
    /**
     * Free-form code string; nothing here checks it against patientOffice or any list of values.
     */
    private String patientFromCode;
    //出生日期
    private String dob;
    /**
     * Separate from ecgTestId and taskId; the class does not relate or validate these identifiers
     * against each other.
     */
    private String ecgExecuteId;

    //门诊号，ad号，病案号，检查号，医嘱号等等的报文类型
    private String nTestNo;
    /**
     * Accessors for this group keep the lowercase n right after get/set, as in getnAdNo and
     * setnAdNo, so callers must use that exact spelling.
     */
    private String nAdNo;
    private String nOutpatientNo;
    private String nCaseNo;
    private String nExaminationNo;
    private String nDoctorAdviceNo;
    private String nRegistrationCardNo;
    private String nBedNo;

    /**
     * These three fields are the last ones written to and read from the Parcel, so new fields can
     * be appended after them as long as both sequences grow together.
     */
    private String barcodeType;
    private String barcodeValue;
    private String checkNo;


    /**
     * Each accessor in this class only returns or replaces the stored value, with no null check,
     * trimming or validation.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserBarCode() {
        return userBarCode;
    }

    public void setUserBarCode(String userBarCode) {
        this.userBarCode = userBarCode;
    }

    public String getTestedByName() {
        return testedByName;
    }

    public void setTestedByName(String testedByName) {
        this.testedByName = testedByName;
    }

    public String getDiagnosedByName() {
        return diagnosedByName;
    }

    public void setDiagnosedByName(String diagnosedByName) {
        this.diagnosedByName = diagnosedByName;
    }

    public String getCheckoutdByName() {
        return checkoutdByName;
    }

    public void setCheckoutdByName(String checkoutdByName) {
        this.checkoutdByName = checkoutdByName;
    }

    public String getDownloadByName() {
        return downloadByName;
    }

    public void setDownloadByName(String downloadByName) {
        this.downloadByName = downloadByName;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public void setInstituteName(String instituteName) {
        this.instituteName = instituteName;
    }

    public String getEcgTestId() {
        return ecgTestId;
    }

    public void setEcgTestId(String ecgTestId) {
        this.ecgTestId = ecgTestId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getTestNo() {
        return testNo;
    }

    public void setTestNo(int testNo) {
        this.testNo = testNo;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getTestedBy() {
        return testedBy;
    }

    public void setTestedBy(String testedBy) {
        this.testedBy = testedBy;
    }

    public String getTestDevice() {
        return testDevice;
    }

    public void setTestDevice(String testDevice) {
        this.testDevice = testDevice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCheckoutdBy() {
        return checkoutdBy;
    }

    public void setCheckoutdBy(String checkoutdBy) {
        this.checkoutdBy = checkoutdBy;
    }

    public String getCheckoutTime() {
        return checkoutTime;
    }

    public void setCheckoutTime(String checkoutTime) {
        this.checkoutTime = checkoutTime;
    }

    public String getDiagnosedBy() {
        return diagnosedBy;
    }

    public void setDiagnosedBy(String diagnosedBy) {
        this.diagnosedBy = diagnosedBy;
    }

    public String getDiagnoseTime() {
        return diagnoseTime;
    }

    public void setDiagnoseTime(String diagnoseTime) {
        this.diagnoseTime = diagnoseTime;
    }

    public String getInterpretations() {
        return interpretations;
    }

    public void setInterpretations(String interpretations) {
        this.interpretations = interpretations;
    }

    public String getAnalysisContent() {
        return analysisContent;
    }

    public void setAnalysisContent(String analysisContent) {
        this.analysisContent = analysisContent;
    }

    public String getAnalysisTime() {
        return analysisTime;
    }

    public void setAnalysisTime(String analysisTime) {
        this.analysisTime = analysisTime;
    }

    public String getDownloadBy() {
        return downloadBy;
    }

    public void setDownloadBy(String downloadBy) {
        this.downloadBy = downloadBy;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public int getDiagnoseCodeLevel() {
        return diagnoseCodeLevel;
    }

    public void setDiagnoseCodeLevel(int diagnoseCodeLevel) {
        this.diagnoseCodeLevel = diagnoseCodeLevel;
    }

    public String getDiagnoseCodeLevelDesc() {
        return diagnoseCodeLevelDesc;
    }

    public void setDiagnoseCodeLevelDesc(String diagnoseCodeLevelDesc) {
        this.diagnoseCodeLevelDesc = diagnoseCodeLevelDesc;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public String getTransferInstituteId() {
        return transferInstituteId;
    }

    public void setTransferInstituteId(String transferInstituteId) {
        this.transferInstituteId = transferInstituteId;
    }

    public int getIsTransfer() {
        return isTransfer;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }

    public int getIsCharged() {
        return isCharged;
    }

    public void setIsCharged(int isCharged) {
        this.isCharged = isCharged;
    }

    public String getDoctorAdviceId() {
        return doctorAdviceId;
    }

    public void setDoctorAdviceId(String doctorAdviceId) {
        this.doctorAdviceId = doctorAdviceId;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getHl7XmlContent() {
        return hl7XmlContent;
    }

    public void setHl7XmlContent(String hl7XmlContent) {
        this.hl7XmlContent = hl7XmlContent;
    }

    public String getPatientOffice() {
        return patientOffice;
    }

    public void setPatientOffice(String patientOffice) {
        this.patientOffice = patientOffice;
    }

    public String getPatientCWH() {
        return patientCWH;
    }

    public void setPatientCWH(String patientCWH) {
        this.patientCWH = patientCWH;
    }

    public String getWearNumber() {
        return wearNumber;
    }

    public void setWearNumber(String wearNumber) {
        this.wearNumber = wearNumber;
    }

    public int getIsUrgent() {
        return isUrgent;
    }

    public void setIsUrgent(int isUrgent) {
        this.isUrgent = isUrgent;
    }

    public int getIsPrinted() {
        return isPrinted;
    }

    public void setIsPrinted(int isPrinted) {
        this.isPrinted = isPrinted;
    }

    public String getBarcodeId() {
        return barcodeId;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public int getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(int isRoot) {
        this.isRoot = isRoot;
    }

    public String getParentECGTestId() {
        return parentECGTestId;
    }

    public void setParentECGTestId(String parentECGTestId) {
        this.parentECGTestId = parentECGTestId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getAnalysisCount() {
        return analysisCount;
    }

    public void setAnalysisCount(int analysisCount) {
        this.analysisCount = analysisCount;
    }

    public int getAnalysisMode() {
        return analysisMode;
    }

    public void setAnalysisMode(int analysisMode) {
        this.analysisMode = analysisMode;
    }

    public String getTestItems() {
        return testItems;
    }

    public void setTestItems(String testItems) {
        this.testItems = testItems;
    }

    public String getHaveTestItems() {
        return haveTestItems;
    }

    public void setHaveTestItems(String haveTestItems) {
        this.haveTestItems = haveTestItems;
    }

    public String getPatientFromCode() {
        return patientFromCode;
    }

    public void setPatientFromCode(String patientFromCode) {
        this.patientFromCode = patientFromCode;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getEcgExecuteId() {
        return ecgExecuteId;
    }

    public void setEcgExecuteId(String ecgExecuteId) {
        this.ecgExecuteId = ecgExecuteId;
    }

    public String getnTestNo() {
        return nTestNo;
    }

    public void setnTestNo(String nTestNo) {
        this.nTestNo = nTestNo;
    }

    public String getnAdNo() {
        return nAdNo;
    }

    public void setnAdNo(String nAdNo) {
        this.nAdNo = nAdNo;
    }

    public String getnOutpatientNo() {
        return nOutpatientNo;
    }

    public void setnOutpatientNo(String nOutpatientNo) {
        this.nOutpatientNo = nOutpatientNo;
    }

    public String getnCaseNo() {
        return nCaseNo;
    }

    public void setnCaseNo(String nCaseNo) {
        this.nCaseNo = nCaseNo;
    }

    public String getnExaminationNo() {
        return nExaminationNo;
    }

    public void setnExaminationNo(String nExaminationNo) {
        this.nExaminationNo = nExaminationNo;
    }

    public String getnDoctorAdviceNo() {
        return nDoctorAdviceNo;
    }

    public void setnDoctorAdviceNo(String nDoctorAdviceNo) {
        this.nDoctorAdviceNo = nDoctorAdviceNo;
    }

    public String getnRegistrationCardNo() {
        return nRegistrationCardNo;
    }

    public void setnRegistrationCardNo(String nRegistrationCardNo) {
        this.nRegistrationCardNo = nRegistrationCardNo;
    }

    public String getnBedNo() {
        return nBedNo;
    }

    public void setnBedNo(String nBedNo) {
        this.nBedNo = nBedNo;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getBarcodeValue() {
        return barcodeValue;
    }

    public void setBarcodeValue(String barcodeValue) {
        this.barcodeValue = barcodeValue;
    }

    public String getCheckNo() {
        return checkNo;
    }

    public void setCheckNo(String checkNo) {
        this.checkNo = checkNo;
    }

    /**
     * Returns 0 because writeToParcel writes only strings, ints and one boxed Long, and no file
     * descriptors that would need the CONTENTS_FILE_DESCRIPTOR bit.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag before the value, so a null id is written as a null marker
        // and readValue at the matching point restores null instead of failing.
        dest.writeValue(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.userBarCode);
        dest.writeString(this.testedByName);
        dest.writeString(this.diagnosedByName);
        dest.writeString(this.checkoutdByName);
        dest.writeString(this.downloadByName);
        dest.writeString(this.officeName);
        dest.writeString(this.deviceName);
        dest.writeString(this.instituteName);
        dest.writeString(this.ecgTestId);
        dest.writeString(this.taskId);
        dest.writeString(this.patientId);
        dest.writeString(this.officeId);
        dest.writeString(this.deviceId);
        // The first int field; ints and strings are interleaved, so the reader must call readInt
        // at exactly this position or the following strings are decoded from the wrong bytes.
        dest.writeInt(this.testNo);
        dest.writeString(this.pid);
        dest.writeString(this.patientName);
        dest.writeString(this.age);
        dest.writeInt(this.gender);
        dest.writeString(this.fname);
        dest.writeString(this.lname);
        dest.writeString(this.testTime);
        dest.writeString(this.testedBy);
        dest.writeString(this.testDevice);
        dest.writeInt(this.status);
        dest.writeString(this.checkoutdBy);
        dest.writeString(this.checkoutTime);
        dest.writeString(this.diagnosedBy);
        dest.writeString(this.diagnoseTime);
        dest.writeString(this.interpretations);
        dest.writeString(this.analysisContent);
        dest.writeString(this.analysisTime);
        dest.writeString(this.downloadBy);
        dest.writeString(this.downloadTime);
        dest.writeString(this.cancelReason);
        // diagnoseCodeLevel is an int between two strings; swapping it with diagnoseCodeLevelDesc
        // here without changing the reader would misread both.
        dest.writeInt(this.diagnoseCodeLevel);
        dest.writeString(this.diagnoseCodeLevelDesc);
        dest.writeInt(this.sort);
        dest.writeString(this.instituteId);
        dest.writeString(this.transferInstituteId);
        dest.writeInt(this.isTransfer);
        dest.writeInt(this.isCharged);
        dest.writeString(this.doctorAdviceId);
        // From here on, flags such as isDeleted, isUrgent, isPrinted, isRoot and the counters are
        // written as raw ints in the same slots the constructor reads.
        dest.writeInt(this.isDeleted);
        dest.writeString(this.hl7XmlContent);
        dest.writeString(this.patientOffice);
        dest.writeString(this.patientCWH);
        dest.writeString(this.wearNumber);
        dest.writeInt(this.isUrgent);
        dest.writeInt(this.isPrinted);
        dest.writeString(this.barcodeId);
        dest.writeInt(this.functionType);
        dest.writeInt(this.isRoot);
        dest.writeString(this.parentECGTestId);
        dest.writeString(this.createdTime);
        dest.writeInt(this.analysisCount);
        dest.writeInt(this.analysisMode);
        dest.writeString(this.testItems);
        dest.writeString(this.haveTestItems);
        dest.writeString(this.patientFromCode);
        dest.writeString(this.dob);
        dest.writeString(this.ecgExecuteId);
        dest.writeString(this.nTestNo);
        dest.writeString(this.nAdNo);
        dest.writeString(this.nOutpatientNo);
        dest.writeString(this.nCaseNo);
        dest.writeString(this.nExaminationNo);
        dest.writeString(this.nDoctorAdviceNo);
        dest.writeString(this.nRegistrationCardNo);
        dest.writeString(this.nBedNo);

        // The three barcode and check fields close the sequence and mirror the last three reads in
        // the Parcel constructor.
        dest.writeString(this.barcodeType);
        dest.writeString(this.barcodeValue);
        dest.writeString(this.checkNo);
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one is needed for plain creation; it leaves every reference null and every int 0.
     */
    public ServerPatientCaseBean() {
    }

    /**
     * Rebuilds the record by consuming the Parcel strictly in the order writeToParcel produced it,
     * one read per field, with no field skipped and none read twice.
     */
    protected ServerPatientCaseBean(Parcel in) {
        // readValue returns Object, so the result is cast back to Long; a null marker written for
        // a null id comes back as null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.userId = in.readString();
        this.userBarCode = in.readString();
        this.testedByName = in.readString();
        this.diagnosedByName = in.readString();
        this.checkoutdByName = in.readString();
        this.downloadByName = in.readString();
        this.officeName = in.readString();
        this.deviceName = in.readString();
        this.instituteName = in.readString();
        this.ecgTestId = in.readString();
        this.taskId = in.readString();
        this.patientId = in.readString();
        this.officeId = in.readString();
        this.deviceId = in.readString();
        // Mirrors writeInt(testNo): with userId through deviceId read as strings first, this is
        // the sixteenth value read and must stay an int read.
        this.testNo = in.readInt();
        this.pid = in.readString();
        this.patientName = in.readString();
        this.age = in.readString();
        this.gender = in.readInt();
        this.fname = in.readString();
        this.lname = in.readString();
        this.testTime = in.readString();
        this.testedBy = in.readString();
        this.testDevice = in.readString();
        this.status = in.readInt();
        this.checkoutdBy = in.readString();
        this.checkoutTime = in.readString();
        this.diagnosedBy = in.readString();
        this.diagnoseTime = in.readString();
        this.interpretations = in.readString();
        this.analysisContent = in.readString();
        this.analysisTime = in.readString();
        this.downloadBy = in.readString();
        this.downloadTime = in.readString();
        this.cancelReason = in.readString();
        this.diagnoseCodeLevel = in.readInt();
        this.diagnoseCodeLevelDesc = in.readString();
        this.sort = in.readInt();
        this.instituteId = in.readString();
        this.transferInstituteId = in.readString();
        this.isTransfer = in.readInt();
        this.isCharged = in.readInt();
        this.doctorAdviceId = in.readString();
        // isDeleted is read as an int between doctorAdviceId and hl7XmlContent, matching its
        // position in writeToParcel.
        this.isDeleted = in.readInt();
        this.hl7XmlContent = in.readString();
        this.patientOffice = in.readString();
        this.patientCWH = in.readString();
        this.wearNumber = in.readString();
        this.isUrgent = in.readInt();
        this.isPrinted = in.readInt();
        this.barcodeId = in.readString();
        this.functionType = in.readInt();
        this.isRoot = in.readInt();
        this.parentECGTestId = in.readString();
        this.createdTime = in.readString();
        this.analysisCount = in.readInt();
        this.analysisMode = in.readInt();
        this.testItems = in.readString();
        this.haveTestItems = in.readString();
        this.patientFromCode = in.readString();
        this.dob = in.readString();
        this.ecgExecuteId = in.readString();
        this.nTestNo = in.readString();
        this.nAdNo = in.readString();
        this.nOutpatientNo = in.readString();
        this.nCaseNo = in.readString();
        this.nExaminationNo = in.readString();
        this.nDoctorAdviceNo = in.readString();
        this.nRegistrationCardNo = in.readString();
        this.nBedNo = in.readString();

        // Final three reads; if a field is added to writeToParcel after checkNo, a matching read
        // must be added after this one.
        this.barcodeType = in.readString();
        this.barcodeValue = in.readString();
        this.checkNo = in.readString();
    }

    /**
     * Android's Parcel looks up this public static final field named CREATOR to rebuild instances,
     * so both the name and the modifiers must stay as they are.
     */
    public static final Creator<ServerPatientCaseBean> CREATOR = new Creator<ServerPatientCaseBean>() {
        @Override
        public ServerPatientCaseBean createFromParcel(Parcel source) {
            // Delegates all field reading to the protected constructor, so the read order is kept
            // in one place.
            return new ServerPatientCaseBean(source);
        }

        @Override
        public ServerPatientCaseBean[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the Parcel
            // machinery fills it when unpacking arrays of this type.
            return new ServerPatientCaseBean[size];
        }
    };
}
