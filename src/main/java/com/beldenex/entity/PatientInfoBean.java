/*
 * Patient record that screens hand to each other as a Parcelable. It lives as a flat set of
 * nullable strings, primitive ints and flags, nullable enums and a nullable enum list. The Parcel
 * layout is the id as a long, then 52 strings, race and leadoffstate as ints, five flag bytes, six
 * enum ordinals with -1 standing for null, and finally the list size (-1 for null) followed by one
 * ordinal per element. Because enums travel as ordinals, reordering the constants of AgeUnit,
 * HeightWeightUnit, BloodPressureUnit, IdMakeType, LeadType, LeadWorkModeType or AdvancedProject
 * changes what an earlier-written Parcel decodes to. hashCode uses eight of the fields that equals
 * compares.
 */
package com.beldenex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum.AdvancedProject;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.AgeUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.BloodPressureUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.HeightWeightUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.IdMakeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Patient record (患者档案). Passed as a Parcelable, stored in settings as a Base64 Parcel and
 * copied through serialization; equals compares every field so an edited copy can be told from
 * the original. The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
public class PatientInfoBean implements Parcelable, Serializable {

    /**
     * -1 means no database id.
     */
    private long id = -1;//数据库id
    /**
     * Every string field from here to customPatientInfo9 may be null; writeString and readString
     * carry null through the Parcel, and equals treats two nulls as equal.
     */
    private String uploadId;//服务器返回的患者id
    private String patientNumber;//患者编号
    private String patientId;//患者ID
    /**
     * lastName and firstName take part in hashCode, but middleName does not, so two beans that
     * differ only in middleName hash alike and are then told apart by equals.
     */
    private String lastName;//姓
    private String firstName;//名
    private String middleName;//中间名
    /**
     * archivesName is one of the eight hashCode fields, so changing it while the bean sits in a
     * hash-based collection moves its bucket.
     */
    private String archivesName;//姓名
    /**
     * Because sex is kept as the text of an ordinal rather than as the enum, it goes through the
     * Parcel with writeString, not through the -1/ordinal int scheme used for the enum fields
     * below.
     */
    private String sex;//性别 PatientSettingConfigEnum.Sex的序号
    private String age;//年龄
    private String birthdate;//出生日期
    private String height;//身高
    private String weight;//体重
    private String bloodPressure;//血压
    private String nowUseMedicine;//当前用药
    private String historyDescribed;//病史
    private String patientFrom;//患者来源
    private String idNumber;//身份证号
    private String bedNo;//床号
    private String outPatientNo;//门诊号
    private String inPatientNo;//住院号
    private String physicalNumber;//体检号
    private String applyDepartment;//申请科室
    private String applyDepartmentId;//申请科室id
    private String applyDoctor;//申请医生
    private String checkDepartment;//检查科室
    private String checkDepartmentId;//检查科室id
    private String checkTechnician;//检查技师
    private String checkNo;//检查号
    private String medicalRecordNo;//病历号
    private String registerNo;//登记号
    private String otherContent;//其他
    private String gainArray0;//增益
    private String gainArray1;//增益
    private String doctorAdviceNo;//医嘱号
    private String emailInfo;//邮箱
    private String applyTime;//申请时间
    private String appointmentId;//预约id
    private String taskId;//任务id
    private String assignee;//指派人
    private String instituteName;//机构名称
    private String uniqueId;//唯一id
    private String bindReportPatientID;//绑定报告的患者id
    private String customPatientInfo0;//自定义信息0
    private String customPatientInfo1;//自定义信息1
    private String customPatientInfo2;//自定义信息2
    private String customPatientInfo3;//自定义信息3
    private String customPatientInfo4;//自定义信息4
    private String customPatientInfo5;//自定义信息5
    private String customPatientInfo6;//自定义信息6
    private String customPatientInfo7;//自定义信息7
    private String customPatientInfo8;//自定义信息8
    private String customPatientInfo9;//自定义信息9
    /**
     * race is a plain int, so an unset bean has 0 here, not -1; the Parcel copies the raw value
     * with writeInt/readInt and does no range check.
     */
    private int race;//种族 PatientSettingConfigEnum.Race的序号
    /**
     * leadoffstate is copied through the Parcel and compared in equals as a raw int; this class
     * never reads its bits.
     */
    private int leadoffstate;//导联脱落状态
    /**
     * The five flags default to false and travel as one byte each, in the order his, dicom,
     * pacemaker, dataPacemaker, cannotEdit.
     */
    private boolean his;//是否来自HIS
    private boolean dicom;//是否来自DICOM工作列表
    private boolean pacemaker;//是否有起搏器
    private boolean dataPacemaker;//数据中是否有起搏信号
    private boolean cannotEdit;//是否不能编辑
    /**
     * The six enum fields may be null; writeToParcel writes null as -1, and the Parcel constructor
     * turns -1 back into null, so an unset unit survives a round trip.
     */
    private AgeUnit ageUnit;//年龄单位
    private HeightWeightUnit hwUnit;//身高体重单位
    private BloodPressureUnit bpUnit;//血压单位
    private IdMakeType idMakeType;//id生成方式
    private LeadType checkLeadType;//检查导联方式
    private LeadWorkModeType checkWorkMode;//检查工作模式
    /**
     * null and an empty list are kept apart in the Parcel (-1 against 0). This matters because
     * equals would call a null list and an empty list different.
     */
    private List<AdvancedProject> advancedProjectList;//高级项目

    /**
     * Leaves id at -1, every reference null, race and leadoffstate at 0 and all flags false;
     * writeToParcel accepts this state without any field being set.
     */
    public PatientInfoBean() {
    }

    /**
     * Must read exactly the types, in exactly the order, that writeToParcel writes. One field out
     * of step shifts every later read, so a string would be read where an int was written. A new
     * field needs the same position in both methods.
     */
    protected PatientInfoBean(Parcel in) {
        // id comes first as a long; a bean with no database id reads back as -1.
        id = in.readLong();
        // Reads the 52 strings in declaration order, from uploadId through customPatientInfo9,
        // each as written, null included.
        uploadId = in.readString();
        patientNumber = in.readString();
        patientId = in.readString();
        lastName = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        archivesName = in.readString();
        sex = in.readString();
        age = in.readString();
        birthdate = in.readString();
        height = in.readString();
        weight = in.readString();
        bloodPressure = in.readString();
        nowUseMedicine = in.readString();
        historyDescribed = in.readString();
        patientFrom = in.readString();
        idNumber = in.readString();
        bedNo = in.readString();
        outPatientNo = in.readString();
        inPatientNo = in.readString();
        physicalNumber = in.readString();
        applyDepartment = in.readString();
        applyDepartmentId = in.readString();
        applyDoctor = in.readString();
        checkDepartment = in.readString();
        checkDepartmentId = in.readString();
        checkTechnician = in.readString();
        checkNo = in.readString();
        medicalRecordNo = in.readString();
        registerNo = in.readString();
        otherContent = in.readString();
        gainArray0 = in.readString();
        gainArray1 = in.readString();
        doctorAdviceNo = in.readString();
        emailInfo = in.readString();
        applyTime = in.readString();
        appointmentId = in.readString();
        taskId = in.readString();
        assignee = in.readString();
        instituteName = in.readString();
        uniqueId = in.readString();
        bindReportPatientID = in.readString();
        customPatientInfo0 = in.readString();
        customPatientInfo1 = in.readString();
        customPatientInfo2 = in.readString();
        customPatientInfo3 = in.readString();
        customPatientInfo4 = in.readString();
        customPatientInfo5 = in.readString();
        customPatientInfo6 = in.readString();
        customPatientInfo7 = in.readString();
        customPatientInfo8 = in.readString();
        customPatientInfo9 = in.readString();
        // race and leadoffstate come right after the strings and are written as ints, in this
        // order.
        race = in.readInt();
        leadoffstate = in.readInt();
        // Each flag was written as 1 or 0; any nonzero byte is read as true.
        his = in.readByte() != 0;
        dicom = in.readByte() != 0;
        pacemaker = in.readByte() != 0;
        dataPacemaker = in.readByte() != 0;
        cannotEdit = in.readByte() != 0;
        // An enum slot holds -1 for null or the constant's ordinal. For example, a stored 2
        // becomes AgeUnit.values()[2], the third constant. An index outside values() throws
        // ArrayIndexOutOfBoundsException, so the enum must still have that many constants.
        int tmpAgeUnit = in.readInt();
        ageUnit = tmpAgeUnit == -1 ? null : AgeUnit.values()[tmpAgeUnit];
        // Same -1/ordinal decoding as ageUnit, applied in writeToParcel's order: hwUnit, bpUnit,
        // idMakeType, checkLeadType, checkWorkMode.
        int tmpHwUnit = in.readInt();
        hwUnit = tmpHwUnit == -1 ? null : HeightWeightUnit.values()[tmpHwUnit];
        int tmpBpUnit = in.readInt();
        bpUnit = tmpBpUnit == -1 ? null : BloodPressureUnit.values()[tmpBpUnit];
        int tmpIdMakeType = in.readInt();
        idMakeType = tmpIdMakeType == -1 ? null : IdMakeType.values()[tmpIdMakeType];
        int tmpCheckLeadType = in.readInt();
        checkLeadType = tmpCheckLeadType == -1 ? null : LeadType.values()[tmpCheckLeadType];
        int tmpCheckWorkMode = in.readInt();
        checkWorkMode = tmpCheckWorkMode == -1 ? null : LeadWorkModeType.values()[tmpCheckWorkMode];
        // size is -1 when the written list was null, so the list stays null. A size of 0 yields an
        // empty ArrayList, and n yields n ordinals to read. For example, a list of two projects
        // was written as 2, ordinal, ordinal.
        int size = in.readInt();
        if (size >= 0) {
            advancedProjectList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Each element is looked up by ordinal in AdvancedProject.values(), preserving the
                // written order, which List.equals depends on.
                advancedProjectList.add(AdvancedProject.values()[in.readInt()]);
            }
        }
    }

    /**
     * flags is not consulted; the layout written is the same whatever flags are passed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes first so the Parcel constructor can read it back before the strings.
        dest.writeLong(id);
        // writeString writes a null marker for null, which readString turns back into null, so
        // none of these fields needs its own null check.
        dest.writeString(uploadId);
        dest.writeString(patientNumber);
        dest.writeString(patientId);
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(archivesName);
        dest.writeString(sex);
        dest.writeString(age);
        dest.writeString(birthdate);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeString(bloodPressure);
        dest.writeString(nowUseMedicine);
        dest.writeString(historyDescribed);
        dest.writeString(patientFrom);
        dest.writeString(idNumber);
        dest.writeString(bedNo);
        dest.writeString(outPatientNo);
        dest.writeString(inPatientNo);
        dest.writeString(physicalNumber);
        dest.writeString(applyDepartment);
        dest.writeString(applyDepartmentId);
        dest.writeString(applyDoctor);
        dest.writeString(checkDepartment);
        dest.writeString(checkDepartmentId);
        dest.writeString(checkTechnician);
        dest.writeString(checkNo);
        dest.writeString(medicalRecordNo);
        dest.writeString(registerNo);
        dest.writeString(otherContent);
        dest.writeString(gainArray0);
        dest.writeString(gainArray1);
        dest.writeString(doctorAdviceNo);
        dest.writeString(emailInfo);
        dest.writeString(applyTime);
        dest.writeString(appointmentId);
        dest.writeString(taskId);
        dest.writeString(assignee);
        dest.writeString(instituteName);
        dest.writeString(uniqueId);
        dest.writeString(bindReportPatientID);
        dest.writeString(customPatientInfo0);
        dest.writeString(customPatientInfo1);
        dest.writeString(customPatientInfo2);
        dest.writeString(customPatientInfo3);
        dest.writeString(customPatientInfo4);
        dest.writeString(customPatientInfo5);
        dest.writeString(customPatientInfo6);
        dest.writeString(customPatientInfo7);
        dest.writeString(customPatientInfo8);
        dest.writeString(customPatientInfo9);
        // race and leadoffstate follow the last custom string, matching the reads in the
        // constructor.
        dest.writeInt(race);
        dest.writeInt(leadoffstate);
        // Each boolean goes out as a byte of 1 or 0, because the constructor reads five single
        // bytes here.
        dest.writeByte((byte) (his ? 1 : 0));
        dest.writeByte((byte) (dicom ? 1 : 0));
        dest.writeByte((byte) (pacemaker ? 1 : 0));
        dest.writeByte((byte) (dataPacemaker ? 1 : 0));
        dest.writeByte((byte) (cannotEdit ? 1 : 0));
        // -1 marks a null enum; ordinals start at 0, so the marker can never collide with a real
        // constant.
        dest.writeInt(ageUnit == null ? -1 : ageUnit.ordinal());
        dest.writeInt(hwUnit == null ? -1 : hwUnit.ordinal());
        dest.writeInt(bpUnit == null ? -1 : bpUnit.ordinal());
        dest.writeInt(idMakeType == null ? -1 : idMakeType.ordinal());
        dest.writeInt(checkLeadType == null ? -1 : checkLeadType.ordinal());
        dest.writeInt(checkWorkMode == null ? -1 : checkWorkMode.ordinal());
        // A null list writes only the -1 size and no elements, so the constructor leaves
        // advancedProjectList null.
        if (advancedProjectList == null) {
            dest.writeInt(-1);
        } else {
            // Writes the size and then one ordinal per element, in list order. Each element must
            // be non-null, since project.ordinal() is called on it.
            dest.writeInt(advancedProjectList.size());
            for (AdvancedProject project : advancedProjectList) {
                dest.writeInt(project.ordinal());
            }
        }
    }

    /**
     * Returns 0 because the Parcel holds only primitives and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds the bean from a Parcel through this public static field, which must be
     * named CREATOR; it simply delegates to the Parcel constructor.
     */
    public static final Creator<PatientInfoBean> CREATOR = new Creator<PatientInfoBean>() {
        @Override
        public PatientInfoBean createFromParcel(Parcel in) {
            return new PatientInfoBean(in);
        }

        @Override
        public PatientInfoBean[] newArray(int size) {
            return new PatientInfoBean[size];
        }
    };

    /**
     * Returns -1 until setId stores a database id.
     */
    public long getId() {
        return id;
    }

    /**
     * id is compared in equals and used in hashCode, so assigning a database id after insertion
     * makes the bean unequal to a copy taken before.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getPatientNumber() {
        return patientNumber;
    }

    public void setPatientNumber(String patientNumber) {
        this.patientNumber = patientNumber;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getArchivesName() {
        return archivesName;
    }

    public void setArchivesName(String archivesName) {
        this.archivesName = archivesName;
    }

    /**
     * The returned text is an ordinal of the sex enum, not a display string; callers parse it
     * themselves.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBloodPressure() {
        return bloodPressure;
    }

    public void setBloodPressure(String bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public String getNowUseMedicine() {
        return nowUseMedicine;
    }

    public void setNowUseMedicine(String nowUseMedicine) {
        this.nowUseMedicine = nowUseMedicine;
    }

    public String getHistoryDescribed() {
        return historyDescribed;
    }

    public void setHistoryDescribed(String historyDescribed) {
        this.historyDescribed = historyDescribed;
    }

    public String getPatientFrom() {
        return patientFrom;
    }

    public void setPatientFrom(String patientFrom) {
        this.patientFrom = patientFrom;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getOutPatientNo() {
        return outPatientNo;
    }

    public void setOutPatientNo(String outPatientNo) {
        this.outPatientNo = outPatientNo;
    }

    public String getInPatientNo() {
        return inPatientNo;
    }

    public void setInPatientNo(String inPatientNo) {
        this.inPatientNo = inPatientNo;
    }

    public String getPhysicalNumber() {
        return physicalNumber;
    }

    public void setPhysicalNumber(String physicalNumber) {
        this.physicalNumber = physicalNumber;
    }

    public String getApplyDepartment() {
        return applyDepartment;
    }

    public void setApplyDepartment(String applyDepartment) {
        this.applyDepartment = applyDepartment;
    }

    public String getApplyDepartmentId() {
        return applyDepartmentId;
    }

    public void setApplyDepartmentId(String applyDepartmentId) {
        this.applyDepartmentId = applyDepartmentId;
    }

    public String getApplyDoctor() {
        return applyDoctor;
    }

    public void setApplyDoctor(String applyDoctor) {
        this.applyDoctor = applyDoctor;
    }

    public String getCheckDepartment() {
        return checkDepartment;
    }

    public void setCheckDepartment(String checkDepartment) {
        this.checkDepartment = checkDepartment;
    }

    public String getCheckDepartmentId() {
        return checkDepartmentId;
    }

    public void setCheckDepartmentId(String checkDepartmentId) {
        this.checkDepartmentId = checkDepartmentId;
    }

    public String getCheckTechnician() {
        return checkTechnician;
    }

    public void setCheckTechnician(String checkTechnician) {
        this.checkTechnician = checkTechnician;
    }

    public String getCheckNo() {
        return checkNo;
    }

    public void setCheckNo(String checkNo) {
        this.checkNo = checkNo;
    }

    public String getMedicalRecordNo() {
        return medicalRecordNo;
    }

    public void setMedicalRecordNo(String medicalRecordNo) {
        this.medicalRecordNo = medicalRecordNo;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public String getOtherContent() {
        return otherContent;
    }

    public void setOtherContent(String otherContent) {
        this.otherContent = otherContent;
    }

    public String getGainArray0() {
        return gainArray0;
    }

    public void setGainArray0(String gainArray0) {
        this.gainArray0 = gainArray0;
    }

    public String getGainArray1() {
        return gainArray1;
    }

    public void setGainArray1(String gainArray1) {
        this.gainArray1 = gainArray1;
    }

    public String getDoctorAdviceNo() {
        return doctorAdviceNo;
    }

    public void setDoctorAdviceNo(String doctorAdviceNo) {
        this.doctorAdviceNo = doctorAdviceNo;
    }

    public String getEmailInfo() {
        return emailInfo;
    }

    public void setEmailInfo(String emailInfo) {
        this.emailInfo = emailInfo;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public void setInstituteName(String instituteName) {
        this.instituteName = instituteName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBindReportPatientID() {
        return bindReportPatientID;
    }

    public void setBindReportPatientID(String bindReportPatientID) {
        this.bindReportPatientID = bindReportPatientID;
    }

    public String getCustomPatientInfo0() {
        return customPatientInfo0;
    }

    public void setCustomPatientInfo0(String customPatientInfo0) {
        this.customPatientInfo0 = customPatientInfo0;
    }

    public String getCustomPatientInfo1() {
        return customPatientInfo1;
    }

    public void setCustomPatientInfo1(String customPatientInfo1) {
        this.customPatientInfo1 = customPatientInfo1;
    }

    public String getCustomPatientInfo2() {
        return customPatientInfo2;
    }

    public void setCustomPatientInfo2(String customPatientInfo2) {
        this.customPatientInfo2 = customPatientInfo2;
    }

    public String getCustomPatientInfo3() {
        return customPatientInfo3;
    }

    public void setCustomPatientInfo3(String customPatientInfo3) {
        this.customPatientInfo3 = customPatientInfo3;
    }

    public String getCustomPatientInfo4() {
        return customPatientInfo4;
    }

    public void setCustomPatientInfo4(String customPatientInfo4) {
        this.customPatientInfo4 = customPatientInfo4;
    }

    public String getCustomPatientInfo5() {
        return customPatientInfo5;
    }

    public void setCustomPatientInfo5(String customPatientInfo5) {
        this.customPatientInfo5 = customPatientInfo5;
    }

    public String getCustomPatientInfo6() {
        return customPatientInfo6;
    }

    public void setCustomPatientInfo6(String customPatientInfo6) {
        this.customPatientInfo6 = customPatientInfo6;
    }

    public String getCustomPatientInfo7() {
        return customPatientInfo7;
    }

    public void setCustomPatientInfo7(String customPatientInfo7) {
        this.customPatientInfo7 = customPatientInfo7;
    }

    public String getCustomPatientInfo8() {
        return customPatientInfo8;
    }

    public void setCustomPatientInfo8(String customPatientInfo8) {
        this.customPatientInfo8 = customPatientInfo8;
    }

    public String getCustomPatientInfo9() {
        return customPatientInfo9;
    }

    public void setCustomPatientInfo9(String customPatientInfo9) {
        this.customPatientInfo9 = customPatientInfo9;
    }

    /**
     * Returns the raw ordinal stored by setRace or read from a Parcel, without checking that it
     * names a race.
     */
    public int getRace() {
        return race;
    }

    public void setRace(int race) {
        this.race = race;
    }

    /**
     * Returns the stored int unchanged; this class attaches no meaning to its value.
     */
    public int getLeadoffstate() {
        return leadoffstate;
    }

    public void setLeadoffstate(int leadoffstate) {
        this.leadoffstate = leadoffstate;
    }

    public boolean isHis() {
        return his;
    }

    public void setHis(boolean his) {
        this.his = his;
    }

    public boolean isDicom() {
        return dicom;
    }

    public void setDicom(boolean dicom) {
        this.dicom = dicom;
    }

    public boolean isPacemaker() {
        return pacemaker;
    }

    public void setPacemaker(boolean pacemaker) {
        this.pacemaker = pacemaker;
    }

    public boolean isDataPacemaker() {
        return dataPacemaker;
    }

    public void setDataPacemaker(boolean dataPacemaker) {
        this.dataPacemaker = dataPacemaker;
    }

    public boolean isCannotEdit() {
        return cannotEdit;
    }

    public void setCannotEdit(boolean cannotEdit) {
        this.cannotEdit = cannotEdit;
    }

    /**
     * May return null, both on a fresh bean and after a round trip of a bean whose unit was never
     * set.
     */
    public AgeUnit getAgeUnit() {
        return ageUnit;
    }

    public void setAgeUnit(AgeUnit ageUnit) {
        this.ageUnit = ageUnit;
    }

    public HeightWeightUnit getHwUnit() {
        return hwUnit;
    }

    public void setHwUnit(HeightWeightUnit hwUnit) {
        this.hwUnit = hwUnit;
    }

    public BloodPressureUnit getBpUnit() {
        return bpUnit;
    }

    public void setBpUnit(BloodPressureUnit bpUnit) {
        this.bpUnit = bpUnit;
    }

    public IdMakeType getIdMakeType() {
        return idMakeType;
    }

    public void setIdMakeType(IdMakeType idMakeType) {
        this.idMakeType = idMakeType;
    }

    public LeadType getCheckLeadType() {
        return checkLeadType;
    }

    public void setCheckLeadType(LeadType checkLeadType) {
        this.checkLeadType = checkLeadType;
    }

    public LeadWorkModeType getCheckWorkMode() {
        return checkWorkMode;
    }

    public void setCheckWorkMode(LeadWorkModeType checkWorkMode) {
        this.checkWorkMode = checkWorkMode;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it alter this bean
     * and what equals compares.
     */
    public List<AdvancedProject> getAdvancedProjectList() {
        return advancedProjectList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through this bean;
     * passing null is allowed and is written as size -1.
     */
    public void setAdvancedProjectList(List<AdvancedProject> advancedProjectList) {
        this.advancedProjectList = advancedProjectList;
    }

    /**
     * Compares all 70 fields. Primitives are compared with == and references with Objects.equals,
     * so two nulls match and a null never matches a value. The list comparison is order-sensitive,
     * so [A, B] and [B, A] are unequal.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once, without any field being compared.
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance is never equal to a plain
        // PatientInfoBean, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        PatientInfoBean that = (PatientInfoBean) o;
        // id is compared first; a bean with id -1 never equals one that has a database id,
        // whatever the other fields hold.
        return id == that.id &&
                Objects.equals(uploadId, that.uploadId) &&
                Objects.equals(patientNumber, that.patientNumber) &&
                Objects.equals(patientId, that.patientId) &&
                Objects.equals(lastName, that.lastName) &&
                Objects.equals(firstName, that.firstName) &&
                Objects.equals(middleName, that.middleName) &&
                Objects.equals(archivesName, that.archivesName) &&
                Objects.equals(sex, that.sex) &&
                Objects.equals(age, that.age) &&
                Objects.equals(birthdate, that.birthdate) &&
                Objects.equals(height, that.height) &&
                Objects.equals(weight, that.weight) &&
                Objects.equals(bloodPressure, that.bloodPressure) &&
                Objects.equals(nowUseMedicine, that.nowUseMedicine) &&
                Objects.equals(historyDescribed, that.historyDescribed) &&
                Objects.equals(patientFrom, that.patientFrom) &&
                Objects.equals(idNumber, that.idNumber) &&
                Objects.equals(bedNo, that.bedNo) &&
                Objects.equals(outPatientNo, that.outPatientNo) &&
                Objects.equals(inPatientNo, that.inPatientNo) &&
                Objects.equals(physicalNumber, that.physicalNumber) &&
                Objects.equals(applyDepartment, that.applyDepartment) &&
                Objects.equals(applyDepartmentId, that.applyDepartmentId) &&
                Objects.equals(applyDoctor, that.applyDoctor) &&
                Objects.equals(checkDepartment, that.checkDepartment) &&
                Objects.equals(checkDepartmentId, that.checkDepartmentId) &&
                Objects.equals(checkTechnician, that.checkTechnician) &&
                Objects.equals(checkNo, that.checkNo) &&
                Objects.equals(medicalRecordNo, that.medicalRecordNo) &&
                Objects.equals(registerNo, that.registerNo) &&
                Objects.equals(otherContent, that.otherContent) &&
                Objects.equals(gainArray0, that.gainArray0) &&
                Objects.equals(gainArray1, that.gainArray1) &&
                Objects.equals(doctorAdviceNo, that.doctorAdviceNo) &&
                Objects.equals(emailInfo, that.emailInfo) &&
                Objects.equals(applyTime, that.applyTime) &&
                Objects.equals(appointmentId, that.appointmentId) &&
                Objects.equals(taskId, that.taskId) &&
                Objects.equals(assignee, that.assignee) &&
                Objects.equals(instituteName, that.instituteName) &&
                Objects.equals(uniqueId, that.uniqueId) &&
                Objects.equals(bindReportPatientID, that.bindReportPatientID) &&
                Objects.equals(customPatientInfo0, that.customPatientInfo0) &&
                Objects.equals(customPatientInfo1, that.customPatientInfo1) &&
                Objects.equals(customPatientInfo2, that.customPatientInfo2) &&
                Objects.equals(customPatientInfo3, that.customPatientInfo3) &&
                Objects.equals(customPatientInfo4, that.customPatientInfo4) &&
                Objects.equals(customPatientInfo5, that.customPatientInfo5) &&
                Objects.equals(customPatientInfo6, that.customPatientInfo6) &&
                Objects.equals(customPatientInfo7, that.customPatientInfo7) &&
                Objects.equals(customPatientInfo8, that.customPatientInfo8) &&
                Objects.equals(customPatientInfo9, that.customPatientInfo9) &&
                race == that.race &&
                leadoffstate == that.leadoffstate &&
                his == that.his &&
                dicom == that.dicom &&
                pacemaker == that.pacemaker &&
                dataPacemaker == that.dataPacemaker &&
                cannotEdit == that.cannotEdit &&
                Objects.equals(ageUnit, that.ageUnit) &&
                Objects.equals(hwUnit, that.hwUnit) &&
                Objects.equals(bpUnit, that.bpUnit) &&
                Objects.equals(idMakeType, that.idMakeType) &&
                Objects.equals(checkLeadType, that.checkLeadType) &&
                Objects.equals(checkWorkMode, that.checkWorkMode) &&
                Objects.equals(advancedProjectList, that.advancedProjectList);
    }

    /**
     * Consistent with equals: every field used here is also compared there, so equal beans always
     * produce the same hash.
     */
    @Override
    public int hashCode() {
        // Hashes only id, patientNumber, archivesName, lastName, firstName, sex, age and
        // birthdate. Two beans that differ only in other fields, such as bedNo, collide and are
        // then separated by equals. Changing any of these eight after the bean is put in a HashMap
        // or HashSet leaves it in the wrong bucket.
        return Objects.hash(id, patientNumber, archivesName, lastName, firstName, sex, age, birthdate);
    }
}
