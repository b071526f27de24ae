/*
 * Runs DICOM network jobs through the native dicomserver library and turns stored ECG cases into
 * export files for them. startGetWorkList and startUpLoadDicomFile each set their own busy flag,
 * make one blocking native call and clear the flag; while that flag is already set they return 1
 * without calling native code. startUpLoadDicomFile first runs flieToDicom, which parses each
 * case's data file, adjusts a copied configuration for its leads and layout, and exports it. The
 * native store call runs only if at least one case was exported, and it receives connection and
 * work parameters, not the file list. The callback_ methods turn integer status codes into
 * JniMessageEventBean posts on the default EventBus.
 */
package com.Valrofen.OmniEcg.jni;

import android.text.TextUtils;

import com.Valrofen.OmniEcg.jni.eventBean.JniMessageEventBean;
import com.Valrofen.OmniEcg.jni.eventBean.JniPatientInfoBean;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.utils.Lead12ExtendUtils;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.SerializableUtils;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.utils.SdLocal;
import com.main.utils.ftp.PatientCaseUpFtpBase;
import com.zalreren.manager.PrintPreviewManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The single shared instance holds both busy flags, so callers see the same flag state only when
 * they go through getInstance.
 */
public class JniDicomNetWork {
    static {
        // The library is loaded once, when the class is initialised, before any native method
        // below can be called.
        System.loadLibrary("dicomserver");
    }

    //用来判断当前是否正在发送心电数据
    private boolean isStoreFileWorking = false;
    //用来判断当前是否正在同步Worklist
    private boolean isWorkListWorking = false;


    /**
     * Assigned only inside getInstance when still null, so after the first call it is never
     * replaced.
     */
    private static JniDicomNetWork instance;

    private JniDicomNetWork() {
    }

    public static JniDicomNetWork getInstance() {
        if (instance == null) {
            instance = new JniDicomNetWork();
        }
        return instance;
    }

    /**
     * Reports only the store-file flag; the worklist flag is read through isWorkListWorking.
     */
    public boolean isWorking() {
        return isStoreFileWorking;
    }

    /**
     * Sets the flag that startUpLoadDicomFile checks; while it is true, startUpLoadDicomFile
     * returns 1 without exporting or sending anything.
     */
    public void setWorking(boolean working) {
        isStoreFileWorking = working;
    }

    public boolean isWorkListWorking() {
        return isWorkListWorking;
    }

    /**
     * Sets the flag that startGetWorkList checks; while it is true, startGetWorkList returns 1
     * without calling newTestWorkList.
     */
    public void setWorkListWorking(boolean workListWorking) {
        isWorkListWorking = workListWorking;
    }

    /**
     * @param ip
     * @param port
     * @param remoteTitle 服务器名字
     * @param localTitle  本机名字
     * @param workName
     * @param workAdd
     * @param iCharType
     * @param charset
     * @return 正在同步时返回1,否则返回同步结果
     */
    public int startGetWorkList(final String ip, final String port, final String remoteTitle, final String localTitle, final String workName, final String workAdd, final String iCharType, final String charset) {
        // 1 is returned unchanged when the flag is already set; otherwise the native result
        // replaces it.
        int iNetStatus = 1;
        if (!isWorkListWorking) {
            // Raised before the blocking native call, so a call that arrives during the sync takes
            // the busy path instead of starting another one.
            isWorkListWorking = true;
            //正常测试同步worklist
            iNetStatus = newTestWorkList(ip, port, remoteTitle, localTitle, workName, workAdd, iCharType, charset);
            // Cleared only after the native call returns, so the flag covers the whole sync.
            isWorkListWorking = false;
        }
        return iNetStatus;
    }

    /**
     * @param ip
     * @param port
     * @param remoteTitle
     * @param localTitle
     * @param workName
     * @param workAdd
     * @param iCharType
     * @param charset
     * @param patientCaseList
     * @return 1  正在上传中
     * 2  没有需要上传文件
     * 其他 发送结果
     */
    public int startUpLoadDicomFile(final String ip, final String port, final String remoteTitle, final String localTitle,
                                    String workName, String workAdd, String iCharType, String charset, final List<PatientCaseBean> patientCaseList) {
        // This default of 1 is the busy result, returned when an upload is already in progress.
        int iNetStatus = 1;
        if (!isStoreFileWorking) {
            // Raised before the export step as well as the send, so the flag also covers the time
            // spent writing the files.
            isStoreFileWorking = true;
            //首先格式化文件
            PatientCaseUpFtpBase patientCaseUpFtpBase = flieToDicom(patientCaseList);
            // Whether this list of exported cases is empty, not whether the file list is empty,
            // decides if the native store call runs.
            final List<PatientCaseBean> dicmoPatientCaseBeanList = patientCaseUpFtpBase.getPatientCaseBeanList();
            patientCaseUpFtpBase.getFileList();
            if (dicmoPatientCaseBeanList.size() > 0) {
                //正常测试发送文件
                iNetStatus = newTestStoreFile(ip, port, remoteTitle, localTitle, workName, workAdd, iCharType, charset);
            } else {
                // 2 means no case produced a list entry, for example when every case's ECG data
                // path is empty or names a missing file; no native call is made.
                iNetStatus = 2;
            }
            // Cleared after either outcome, so the next upload can run.
            isStoreFileWorking = false;
        }
        return iNetStatus;
    }

    /**
     * Takes only connection, title and work parameters; the files written by flieToDicom are not
     * passed in.
     */
    public native int newTestStoreFile(String ip, String port, String remoteTitle, String localTitle,
                                       String workName, String workAdd, String iCharType, String charset);

    public native int newTestWorkList(String ip, String port, String remoteTitle, String localTitle,
                                      String workName, String workAdd, String iCharType, String charset);

    public native int testStoreFile(String ip, String port, String remoteTitle, String localTitle,
                                    String workName);

    public native int testWorklist(String ip, String port, String remoteTitle, String localTitle,
                                   String workName);


    /**
     * Publishes one patient entry on the default EventBus as a JniPatientInfoBean; workName is
     * logged as the patient name and workAdd as the patient number.
     */
    public void callback_getDicomPatientInfo(String workName, String workAdd) {
        KLog.i("JNICallback", "patientNumber=" + workAdd + ";patientName=" + workName);
        JniPatientInfoBean jniPatientInfoBean = new JniPatientInfoBean(workName, workAdd);
        EventBus.getDefault().post(new JniMessageEventBean(jniPatientInfoBean));
    }

    /**
     * Only a status of exactly 1 counts as success; 0 or any other code posts false, together with
     * workAdd as the file identifier.
     */
    public void callback_upLoadDicomFile(String workAdd, int isSuccess) {
        KLog.i("JNICallback", "patientNumber=" + workAdd, isSuccess);
        //通知页面上传完成,文件名为workAdd,结果状态为isSuccess
        boolean status = isSuccess == 1;
        EventBus.getDefault().post(new JniMessageEventBean(workAdd, status));
    }


    /**
     * Posts an event that carries only the status; as in the upload callback, only 1 maps to true.
     */
    public void callback_downLoadWorkList(int isSuccess) {
        KLog.i("JNICallback", "isSuccess", isSuccess);
        boolean status = isSuccess == 1;
        EventBus.getDefault().post(new JniMessageEventBean(status));
    }

    /**
     * 将病例转Dicom文件，并返回信息
     *
     * @param patientCaseBeans
     * @return
     */
    public static PatientCaseUpFtpBase flieToDicom(List<PatientCaseBean> patientCaseBeans) {
        // Filled in step with exportedCases: each branch adds the case there when it adds a file
        // here, except the paired extended 12-lead exports, which add the case twice whether or
        // not either file was produced.
        List<File> fileList = new ArrayList<>();
        List<PatientCaseBean> exportedCases = new ArrayList<>();
        ConfigBean ecgSysProperty = SettingManager.getInstance().getConfigBeanTemp();
        ecgSysProperty.getCommunSettingBean();
        ecgSysProperty.getSystemSettingBean();

        // Created with empty lists, which setFileList and setPatientCaseBeanList replace at the
        // end.
        PatientCaseUpFtpBase patientCaseUpFtpBase = new PatientCaseUpFtpBase(new ArrayList<>(), new ArrayList<>());
        ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
        // All per-case changes below go to the object returned by SerializableUtils.copy, not to
        // the object from getConfigBeanTemp.
        configBean = SerializableUtils.copy(configBean);
        // Taken once before the loop, so the speed and gain from this object are passed to
        // updateConfigBean for every case, even after configBean is reassigned.
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        // configBean carries over between iterations, so the lead settings left by one case's
        // updateConfigBean or init12LeadExtendCofigBean are the starting point for the next case.
        for (int i = 0; i < patientCaseBeans.size(); i++) {
            PatientCaseBean patientCaseBean = patientCaseBeans.get(i);
            LeadExtendEnum leadExtendEnum = patientCaseBean.getLeadExtendEnum();

            // Cases with an empty data path or a missing data file are skipped entirely and appear
            // in neither returned list.
            if (!TextUtils.isEmpty(patientCaseBean.getEcgDataPath()) && (new File(patientCaseBean.getEcgDataPath()).exists())) {
                PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
                // The measurement result is read from the separate result path, while the waveform
                // data comes from the data path parsed next.
                MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
                EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(BaseApplication.getInstance().getApplicationContext(), patientCaseBean.getEcgDataPath(), false);

                //TODO 拓展导联,用新的配置文件解析
                LeadWorkModeType leadWorkModeType = patientCaseBean.getCheckCaseWorkMode();
                LeadShowStyleType leadShowStyleType = null;
                // Keeps the case's saved layout only when the lead type in the data file matches
                // the lead type stored on the case.
                if (ecgDataInfoBean.getLeadType() == patientCaseBean.getCheckCaseLeadType()) {
                    leadShowStyleType = patientCaseBean.getLeadShowStyle();
                } else {
                    //如果当前的导联类型和模板中的导联类型不同,用导联类型的默认布局
                    leadShowStyleType = SettingManager.getInstance().getDefaultLeadFormat(ecgDataInfoBean.getLeadType());
                    // Also resets the case's rhythm leads against the parsed data; because this
                    // runs before getLeadRhythm1 to 3 are read below, the reset values are the
                    // ones passed to updateConfigBean.
                    PatientCaseManager.getInstance().resetLeadRhythm(patientCaseBean, ecgDataInfoBean);
                }

                // Merges the data file's lead type and filter settings with the case's work mode,
                // layout, drug-test points and rhythm leads; the reassignment keeps the returned
                // config for this export and for later cases.
                configBean = PrintPreviewManager.updateConfigBean(configBean, ecgDataInfoBean.getLeadType(), leadWorkModeType, leadShowStyleType, patientCaseBean.getDrugTestPoints(), patientCaseBean.getLeadRhythm1(), patientCaseBean.getLeadRhythm2(),
                        patientCaseBean.getLeadRhythm3(), ecgSettingBean.getLeadSpeedType(), ecgSettingBean.getLeadGainType(), ecgDataInfoBean.getFilterEmg(), ecgDataInfoBean.getFilterLowpass(), ecgDataInfoBean.getFilterAds(), ecgDataInfoBean.getFilterAcOpenState(), ecgDataInfoBean.getFilterAc());

                long checkTime = patientCaseBean.getCheckTime();
                // With exportType set to 5, the switch takes the DICOM case; the other cases
                // select the remaining export formats.
                int exportType = 5;

                switch (exportType) {
                    case 0:
                        // Extended 12-lead cases are exported twice, once from the origin data and
                        // once from the modified data, after the config is forced to plain 12-lead
                        // settings.
                        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            EcgDataInfoBean originEcgDataInfoBean = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            init12LeadExtendCofigBean(configBean);
                            File oriHl7File = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance(), false, configBean, patientInfoBean, macureResultBean, originEcgDataInfoBean, checkTime, null, false);

                            EcgDataInfoBean modifyEcgDataInfoBean = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                            // checkTime + 1 gives the modified export a check time one unit after
                            // the origin export's, for example 1000 and 1001, so the two outputs
                            // do not share a time.
                            File modifyHl7File = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance(), false, configBean, patientInfoBean, macureResultBean, modifyEcgDataInfoBean, checkTime + 1, null, false);
                            if (null != modifyHl7File) {
                                // The modified file enters fileList before the origin file, while
                                // exportedCases gets the case after each export even if that
                                // export returned null.
                                fileList.add(modifyHl7File);
                            }
                            exportedCases.add(patientCaseBean);

                            if (null != oriHl7File) {
                                fileList.add(oriHl7File);
                            }
                            exportedCases.add(patientCaseBean);
                        } else {
                            // A non-extended case produces one file, and the case is listed only
                            // if the export returned one.
                            File hl7File = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance().getApplicationContext(), false, configBean, patientInfoBean, macureResultBean, ecgDataInfoBean, checkTime, null, false);
                            if (null != hl7File) {
                                fileList.add(hl7File);
                                exportedCases.add(patientCaseBean);
                            }
                        }
                        break;
                    case 1://生成pdf文件
                        //TODO 拓展导联,打印pdf前的逻辑
                        Lead12ExtendUtils.lead12ExtendLogic(leadWorkModeType, leadExtendEnum, configBean, ecgDataInfoBean, patientCaseBean.getEcgDataPath());

                        //生成pdf文件
                        File file = EcgDataManager.getInstance().exportPdf(BaseApplication.getInstance().getApplicationContext(), false, configBean, patientCaseBean, macureResultBean, ecgDataInfoBean, checkTime, leadWorkModeType == LeadWorkModeType.WORK_MODE_DRUG_TEST, patientCaseBean.getEcgDataResultPath(), false);
                        // A null result leaves no file and no list entry for this case.
                        if (null != file) {
                            fileList.add(file);
                            exportedCases.add(patientCaseBean);
                        }
                        break;
                    case 2://生成bmp文件
                        //TODO 拓展导联,打印bmp前的逻辑
                        Lead12ExtendUtils.lead12ExtendLogic(leadWorkModeType, leadExtendEnum, configBean, ecgDataInfoBean, patientCaseBean.getEcgDataPath());

                        //生成bmp文件
                        List<File> bmpFiles = EcgDataManager.getInstance().exportBmpSaveFile(BaseApplication.getInstance().getApplicationContext(), false, configBean, patientCaseBean, macureResultBean, ecgDataInfoBean, checkTime, patientCaseBean.getEcgDataResultPath());
                        // Each bitmap adds its own entry for the case; for example, three images
                        // give three fileList entries and three entries for the same case.
                        if (null != bmpFiles) {
                            for (int j = 0; j < bmpFiles.size(); j++) {
                                fileList.add(bmpFiles.get(j));
                                exportedCases.add(patientCaseBean);
                            }
                        }
                        break;
                    case 3://生成careWell文件
                        // The same paired origin and modified export as the first case, written by
                        // exportCareWellxml.
                        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            EcgDataInfoBean originEcgDataInfoBean = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            init12LeadExtendCofigBean(configBean);
                            File oriValrofenXmlFile = EcgDataManager.getInstance().exportCareWellxml(BaseApplication.getInstance().getBaseContext(), false, configBean, patientCaseBean, macureResultBean, originEcgDataInfoBean, checkTime);

                            EcgDataInfoBean modifyEcgDataInfoBean = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                            File modifyValrofenXmlFile = EcgDataManager.getInstance().exportCareWellxml(BaseApplication.getInstance().getBaseContext(), false, configBean, patientCaseBean, macureResultBean, modifyEcgDataInfoBean, checkTime + 1);
                            if (null != modifyValrofenXmlFile) {
                                fileList.add(modifyValrofenXmlFile);
                            }
                            if (null != oriValrofenXmlFile) {
                                fileList.add(oriValrofenXmlFile);
                            }
                            // Both case entries are added after both files, whichever of the
                            // exports returned a file.
                            exportedCases.add(patientCaseBean);
                            exportedCases.add(patientCaseBean);
                        } else {
                            File careWellxmlFile = EcgDataManager.getInstance().exportCareWellxml(BaseApplication.getInstance().getApplicationContext(), false, configBean, patientCaseBean, macureResultBean, ecgDataInfoBean, checkTime);
                            if (null != careWellxmlFile) {
                                fileList.add(careWellxmlFile);
                                exportedCases.add(patientCaseBean);
                            }
                        }
                        break;
                    case 4://生成SCPFile文件
                        // Paired SCP export for extended 12-lead mode, with checkTime + 1 for the
                        // modified data.
                        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            EcgDataInfoBean originEcgDataInfoBean = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            init12LeadExtendCofigBean(configBean);
                            File oriScpFile = EcgDataManager.getInstance().exportScp(BaseApplication.getInstance().getBaseContext(), false, configBean, patientInfoBean, macureResultBean, originEcgDataInfoBean, checkTime);

                            EcgDataInfoBean modifyEcgDataInfoBean = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                            File modifyScpFile = EcgDataManager.getInstance().exportScp(BaseApplication.getInstance().getBaseContext(), false, configBean, patientInfoBean, macureResultBean, modifyEcgDataInfoBean, checkTime + 1);
                            if (null != modifyScpFile) {
                                fileList.add(modifyScpFile);
                            }
                            if (null != oriScpFile) {
                                fileList.add(oriScpFile);
                            }
                            exportedCases.add(patientCaseBean);
                            exportedCases.add(patientCaseBean);
                        } else {
                            File scpFile = EcgDataManager.getInstance().exportScp(BaseApplication.getInstance().getApplicationContext(), false, configBean, patientInfoBean, macureResultBean, ecgDataInfoBean, checkTime);
                            if (null != scpFile) {
                                fileList.add(scpFile);
                                exportedCases.add(patientCaseBean);
                            }
                        }
                        break;
                    case 5://生成DICOM文件
                        // Branch taken for extended 12-lead cases: init12LeadExtendCofigBean
                        // rewrites configBean in place, so both DICOM exports use LEAD_12 settings
                        // and the next case's updateConfigBean call receives the changed object.
                        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            EcgDataInfoBean originEcgDataInfoBean = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            init12LeadExtendCofigBean(configBean);
                            File oriDicomFile = EcgDataManager.getInstance().exportDicom(BaseApplication.getInstance().getBaseContext(), false, configBean, patientInfoBean, macureResultBean, originEcgDataInfoBean, checkTime);

                            EcgDataInfoBean modifyEcgDataInfoBean = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                            // The modified export uses checkTime + 1, for example 5000 for the
                            // origin file and 5001 for the modified one.
                            File modifyDicomFile = EcgDataManager.getInstance().exportDicom(BaseApplication.getInstance().getBaseContext(), false, configBean, patientInfoBean, macureResultBean, modifyEcgDataInfoBean, checkTime + 1);
                            if (null != modifyDicomFile) {
                                fileList.add(modifyDicomFile);
                            }
                            if (null != oriDicomFile) {
                                fileList.add(oriDicomFile);
                            }

                            // Two entries are added for the case even if one or both DICOM exports
                            // returned null, so fileList may then be shorter than exportedCases.
                            exportedCases.add(patientCaseBean);
                            exportedCases.add(patientCaseBean);
                        } else {
                            // An ordinary case gets one DICOM file from the parsed data and is
                            // listed once, only when the export returned a file.
                            File dicomFile = EcgDataManager.getInstance().exportDicom(BaseApplication.getInstance().getApplicationContext(), false, configBean, patientInfoBean, macureResultBean, ecgDataInfoBean, checkTime);
                            if (null != dicomFile) {
                                fileList.add(dicomFile);
                                exportedCases.add(patientCaseBean);
                            }
                        }
                        break;
                    case 6://生成 .dat文件
                        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                            // Destination names come from filePathConvert applied to the check
                            // time, so checkTime + 1 gives the modified copy a different name from
                            // the origin copy.
                            String oriDestPath = SdLocal.getExportDataDatPath(BaseApplication.getInstance().getBaseContext(), EcgDataManager.getInstance().filePathConvert(checkTime, patientInfoBean));
                            String modifyDestPath = SdLocal.getExportDataDatPath(BaseApplication.getInstance().getBaseContext(), EcgDataManager.getInstance().filePathConvert(checkTime + 1, patientInfoBean));

                            // The origin and modified source paths are derived from the case's
                            // data path, not taken from the parsed data.
                            String oriSrcPath = Lead12ExtendUtils.convertPath2Origins(patientCaseBean.getEcgDataPath());
                            String modifySrcPath = Lead12ExtendUtils.convertPath2Modify(patientCaseBean.getEcgDataPath());

                            FileUtil.copyFile(oriSrcPath, oriDestPath);
                            FileUtil.copyFile(modifySrcPath, modifyDestPath);

                            File oriDatFile = new File(oriDestPath);
                            File modifyDatFile = new File(modifyDestPath);
                            // Whether each copy exists after copying decides inclusion, so a copy
                            // that is missing is left out of both lists.
                            if (oriDatFile.exists()) {
                                fileList.add(oriDatFile);
                                exportedCases.add(patientCaseBean);
                            }

                            if (modifyDatFile.exists()) {
                                fileList.add(modifyDatFile);
                                exportedCases.add(patientCaseBean);
                            }
                        } else {
                            // FILENAME_TYPE in the default MMKV store picks the naming scheme: 0,
                            // which is also the default when the key is unset, uses
                            // filePathConvert; 1 uses newFilePathConvert; any other value leaves
                            // pathStr empty.
                            int fileNameType = MMKV.defaultMMKV().getInt("FILENAME_TYPE", 0);
                            String pathStr = "";
                            switch (fileNameType) {
                                case 0:
                                    pathStr = SdLocal.getExportDataDatPath(BaseApplication.getInstance().getApplicationContext(), EcgDataManager.getInstance().filePathConvert(checkTime, patientInfoBean));
                                    break;
                                case 1:
                                    pathStr = SdLocal.getExportDataDatPath(BaseApplication.getInstance().getApplicationContext(), EcgDataManager.getInstance().newFilePathConvert(BaseApplication.getInstance().getApplicationContext(),checkTime, patientInfoBean));
                                    break;
                                default:
                                    break;
                            }

                            // The raw data file is copied as it is, without using configBean or
                            // the parsed data.
                            FileUtil.copyFile(patientCaseBean.getEcgDataPath(), pathStr);
                            File datFile = new File(pathStr);

                            if (datFile.exists()) {
                                fileList.add(datFile);
                                exportedCases.add(patientCaseBean);
                            }
                        }
                        break;
                    case 7://生成jpg文件
                        //TODO 拓展导联,打印jpg前的逻辑
                        Lead12ExtendUtils.lead12ExtendLogic(leadWorkModeType, leadExtendEnum, configBean, ecgDataInfoBean, patientCaseBean.getEcgDataPath());

                        //生成jpg文件
                        File jpgFile = EcgDataManager.getInstance().exportJpg(BaseApplication.getInstance().getApplicationContext(), false, configBean, patientCaseBean, macureResultBean, ecgDataInfoBean, checkTime, leadWorkModeType == LeadWorkModeType.WORK_MODE_DRUG_TEST, patientCaseBean.getEcgDataResultPath());
                        // The JPG export gets the drug-test flag from the work mode, as the PDF
                        // case does, and the case is listed only if a file came back.
                        if (null != jpgFile) {
                            fileList.add(jpgFile);
                            exportedCases.add(patientCaseBean);
                        }
                        break;
                }
            }

        }
        // Both lists follow loop order; with no cases, or only skipped ones, the result holds two
        // empty lists.
        patientCaseUpFtpBase.setFileList(fileList);
        patientCaseUpFtpBase.setPatientCaseBeanList(exportedCases);
        return patientCaseUpFtpBase;

    }

    /**
     * 扩展导联时,将配置改为:
     * 1.LEAD_12
     * 2.FORMAT_12_6_2_1R
     * 3.WORK_MODE_SAMPLE_REALTIME 原始文件实时阅读
     *
     * @param configBean
     */
    public static void init12LeadExtendCofigBean(ConfigBean configBean) {
        // Changes the passed config in place and returns nothing; callers export with that same
        // object right after, and it stays changed for whatever uses it next.
        configBean.getEcgSettingBean().setLeadType(LeadType.LEAD_12);
        configBean.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_12_6_2_1R);
        configBean.getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
    }

}
