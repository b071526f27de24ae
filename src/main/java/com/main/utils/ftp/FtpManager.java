/*
 * Builds export files from stored ECG patient cases and sends them to a remote server, using SFTP
 * when the configured server address contains "sftp" and plain FTP otherwise. makeExportFiles
 * parses each case's data, adjusts one shared settings object for that case, and calls exportFiles
 * for the primary format and an optional second format. exportFiles fills two index-aligned lists,
 * one of files and one of the case that produced each file. UpToFtp maps every file to a remote
 * folder (date-based or one manual path), connects, uploads, pauses, then deletes the local export
 * folder. A connection test, a network check and an automatic-upload entry point sit beside this
 * flow.
 */
package com.main.utils.ftp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.Lead12ExtendUtils;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.SerializableUtils;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.zalreren.manager.PrintPreviewManager;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.FtpConfigBen;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Ftp管理类
 **/

public class FtpManager {

    /**
     * 上传过程的消息（连接结果）与结束通知
     */
    public interface ICardLoadFileIpc {
        /**
         * In the adapter overload of UpToFtp, arg1 is 1 for a successful connection and 0
         * otherwise, arg2 is always 0 and title is always empty.
         */
        void updateMsg(int arg1, int arg2, String title, String msg);

        void updateProgress(int arg1);

        /**
         * In this class it is called once, by the adapter overload, after the upload overload
         * returns; that includes the early returns for an empty address or a failed login.
         */
        void OnEndWork();

        void onException(Exception e);
    }

    /**
     * 病例上传成功
     */
    public interface FtpMsgCallBack {
        /**
         * Receives each case that the uploader passes to UpSuccessDataListener.
         */
        void success(PatientCaseBean patientCaseBean);
    }

    /**
     * 上传ftp服务器：连接消息交给 ICardLoadFileIpc，上传成功的病例交给 FtpMsgCallBack，结束时通知 OnEndWork
     */
    public static void UpToFtp(String serverIP, int port, String username, String password, ICardLoadFileIpc cardLoadFileIpc,
                               List<PatientCaseBean> patientCaseBeans, FtpMsgCallBack ftpMsgCallBack) {
        // Adapts the callback-style caller to the listener-based overload: the boolean connect
        // result becomes 1 or 0, upload failures and flush events are ignored, and only successes
        // reach ftpMsgCallBack.
        UpToFtp(serverIP, port, username, password, (type, message) -> cardLoadFileIpc.updateMsg(type ? 1 : 0, 0, "", message),
                patientCaseBeans, new UpDataListener() {
                    @Override
                    public void UpSuccessDataListener(PatientCaseBean patientCaseBean) {
                        ftpMsgCallBack.success(patientCaseBean);
                    }

                    @Override
                    public void UpFailDataListener(PatientCaseBean patientCaseBean) {
                    }

                    @Override
                    public void UpFlashDataListener() {
                    }
                });
        // Runs whether the upload succeeded or returned early, but not if the call above throws.
        cardLoadFileIpc.OnEndWork();
    }

    /**
     * 上传ftp服务器
     */
    public static void UpToFtp(String serverIP, int port, String username, String password, ConnectListener connectListener,
                               List<PatientCaseBean> patientCaseBeans, UpDataListener upDataListener) {

        // The protocol choice and the empty check below use the saved server address from the
        // settings, not the serverIP argument; serverIP is used only to open the connection.
        CommunSettingBean mCommunSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();


        // An empty saved address reports failure with a localized message and returns before any
        // file is built, so nothing needs deleting.
        if (TextUtils.isEmpty(mCommunSettingBean.getFtpServerIP())) {
            connectListener.connectListener(false, BaseApplication.getInstance().getString(R.string.setting_text_coumun_ftp_adress_err));
            return;
        }


        // Files are generated before connecting, which is why each failed-connection branch below
        // must delete the export folder.
        PatientCaseUpFtpBase patientCaseUpFtpBase = makeExportFiles(patientCaseBeans);

        List<PatientCaseBean> patientCaseBeanList = patientCaseUpFtpBase.getPatientCaseBeanList();
        List<File> fileList = patientCaseUpFtpBase.getFileList();
        // Stays index-aligned with fileList and patientCaseBeanList: a null file keeps a null
        // path, so the folder list built from it lines up with both.
        List<String> fileAbPathList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i) != null) {
                fileAbPathList.add(fileList.get(i).getPath());
            } else {
                fileAbPathList.add(null);
            }
        }

        //检测 地址中带sftp的
        if (mCommunSettingBean.getFtpServerIP().contains("sftp")) {
            SFTPUtil sftpUtil = new SFTPUtil(serverIP, port, username, password);
            // On login failure, every entry in the case list is marked UPLOAD_FAIL; a case that
            // produced several files appears several times and is marked once per entry.
            if (sftpUtil.login(connectListener, false) == false) {
                SdLocal.deleteExportFolder(BaseApplication.getInstance().getApplicationContext());
                for (int i = 0; i < patientCaseBeanList.size(); i++) {
                    PatientCaseDaoLocal.updateUploadFtpStateById(patientCaseBeanList.get(i), UploadStateEnum.UPLOAD_FAIL);
                }
                return;
            }
            // Remote folders come from the date-based rule when the path type is PATH_TYPE_AUTO,
            // and from the single manual path for every file otherwise.
            sftpUtil.uploadList(fileList, patientCaseBeanList, FtpConfigBen.getInstance().getPathType() == FtpConfigBen.PATH_TYPE_AUTO ? getFtpFileFolderPathList(fileAbPathList) : getFtpFileFolderManualPathList(fileAbPathList), upDataListener);
            sftpUtil.logout();
        }
        //上传ftp
        else {
            FTPUtil ftpUtil = new FTPUtil();
            FTPClient ftpClient = ftpUtil.getFTPClient(serverIP, port, username, password, false, connectListener);
            // A null client and a client that is not connected are both treated as a failed login,
            // with the same cleanup as the SFTP branch.
            if (ftpClient == null || !ftpClient.isConnected()) {
                SdLocal.deleteExportFolder(BaseApplication.getInstance().getApplicationContext());
                for (int i = 0; i < patientCaseBeanList.size(); i++) {
                    PatientCaseDaoLocal.updateUploadFtpStateById(patientCaseBeanList.get(i), UploadStateEnum.UPLOAD_FAIL);
                }
                return;
            }
            ftpUtil.uploadFileList(ftpClient, fileList, patientCaseBeanList, FtpConfigBen.getInstance().getPathType() == FtpConfigBen.PATH_TYPE_AUTO ? getFtpFileFolderPathList(fileAbPathList) : getFtpFileFolderManualPathList(fileAbPathList), upDataListener);
        }
        //sleep下
        try {
            // Blocks the calling thread for 5000 ms after the upload before the local export
            // folder is deleted; an interruption is only printed and deletion still follows.
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //删除本地导出临时文件
        SdLocal.deleteExportFolder(BaseApplication.getInstance().getApplicationContext());
    }


    /**
     * 自动提交
     */
    public static void startUploadDataByFtpNet(List<PatientCaseBean> dataList) {
        // Automatic upload is skipped entirely in net diagnosis mode.
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            return;
        }

        CommunSettingBean mCommunSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();

        // This and the network check below return silently: no listener exists here, so the caller
        // gets no failure message.
        if (TextUtils.isEmpty(mCommunSettingBean.getFtpServerIP())) {
            return;
        }
        if (!isNetworkConnected(BaseApplication.getInstance())) {
            return;
        }
        if (mCommunSettingBean.getFtpServerIP().contains("sftp")) {
            // Hands the case list and the FTP_PATH base folder to the protocol-specific uploader,
            // chosen by the same "sftp" substring rule as UpToFtp.
            SFTPUtil.startUploadDataByFtpNet(dataList, FTP_PATH);

        } else {
            FTPUtil.startUploadDataByFtpNet(dataList, FTP_PATH);
        }
    }


    /**
     * Returns true only when a context is given and the active network exists and reports
     * isAvailable(); a null context or no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 测试Ftp  Sftp
     *
     * @param serverIP
     * @param port
     * @param username
     * @param password
     * @param connectListener
     */
    public static void ftpTest(String serverIP, int port, String username, String password, ConnectListener connectListener) {

        // As in UpToFtp, the protocol is chosen from the saved address, while the given host, port
        // and credentials are used to connect.
        CommunSettingBean mCommunSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();


        // An empty saved address returns without calling connectListener, so the caller gets no
        // result.
        if (TextUtils.isEmpty(mCommunSettingBean.getFtpServerIP())) {
            return;
        }
        if (mCommunSettingBean.getFtpServerIP().contains("sftp")) {
            try {
                SFTPUtil sftpUtil = new SFTPUtil(serverIP, port, username, password);
                // The true flag marks this as a test login; any exception from connecting or
                // logging out is reported to the listener as a failure with the message "error".
                sftpUtil.login(connectListener, true);
                sftpUtil.logout();
            } catch (Exception e) {
                connectListener.connectListener(false, "error");
            }
        } else {
            FTPUtil ftpUtil = new FTPUtil();
            // getFTPClient reports the outcome through connectListener; the client is then closed,
            // and any exception from closing is only printed.
            FTPClient ftpClient = ftpUtil.getFTPClient(serverIP, port, username, password, true, connectListener);
            try {
                if (ftpClient != null) {
                    ftpClient.disconnect();
                    ftpClient.abort();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Base remote folder passed to the automatic uploaders; UpToFtp builds its folders without it.
     */
    public static final String FTP_PATH = "/SmartEcg";
    //ftp导出文件生成规则

    /**
     * ftp/sftp
     * /年/月/日/<文件名前缀>
     */
    public static List<String> getFtpFileFolderPathList(List<String> fileAbPathList) {
        // The date is read once per call, so every file in one batch gets the same folder.
        // Calendar months start at 0, hence the +1, and nothing is zero-padded: month index 2
        // gives "3" and day 5 gives "5".
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        List<String> childFolderList = new ArrayList<>();

        for (int i = 0; i < fileAbPathList.size(); i++) {
            if (fileAbPathList.get(i) != null) {
                String fileAbPath = fileAbPathList.get(i);
                // Keeps only the text after the last "/", e.g. "/sd/export/A_B_C.xml" gives
                // "A_B_C.xml".
                String fileName = fileAbPath.substring(fileAbPath.lastIndexOf("/") + 1);
                KLog.d("fileAbPath", fileName);
                // Tracing "A_B_C.xml": with SETTING_PDF_PREFIX_NAME empty the folder is
                // "/<year>/<month>/<day>/A"; with it set the folder ends in "B". The setting's
                // value only decides which segment is used.
                String[] mData = fileName.split("_");
                String patientName = MMKV.defaultMMKV().getString("SETTING_PDF_PREFIX_NAME", "");
                // A name with no "_" splits into one segment, so it falls to the fixed
                // NeoECG_Export folder.
                if (mData.length > 1) {
                    if (TextUtils.isEmpty(patientName)) {
                        childFolderList.add(new String(File.separator + year + File.separator + month + File.separator + day + File.separator + mData[0]));
                    } else {
                        childFolderList.add(new String(File.separator + year + File.separator + month + File.separator + day + File.separator + mData[1]));
                    }
                } else {
                    //文件名无下划线时归入 NeoECG_Export
                    String OutPutType = String.format("%s_%s", "NeoECG", "Export");
                    childFolderList.add(new String(File.separator + year + File.separator + month + File.separator + day + File.separator + OutPutType));
                }
            } else {
                // A null path yields a null folder, keeping the result the same length as the
                // input and aligned with it.
                childFolderList.add(null);
            }
        }

        return childFolderList;
    }


    /**
     * Changes the given config in place to 12 leads, the 12_6_2_1R layout and real-time sample
     * mode; in exportFiles this is the object shared by the whole batch, so the change is still
     * there when the next export uses it.
     */
    public static void init12LeadExtendCofigBean(ConfigBean cfg) {
        cfg.getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
        cfg.getEcgSettingBean().setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_6_2_1R);
        cfg.getEcgSettingBean().setLeadWorkModeType(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
    }

    /**
     * ftp/sftp
     * 每个文件都使用手动配置的路径
     */
    public static List<String> getFtpFileFolderManualPathList(List<String> fileAbPathList) {
        List<String> childFolderList = new ArrayList<>();
        // Backslashes become File.separator and a leading separator is added if missing:
        // "data\ecg" becomes "/data/ecg".
        String manualPath = FtpConfigBen.getInstance().getManualPath().replace("\\",File.separator);
        if(!manualPath.startsWith(File.separator)){
            manualPath = File.separator + manualPath;
        }


        // Adds one copy of the manual path per input entry, null entries included, so the list
        // matches the file list in length.
        for (int i = 0; i < fileAbPathList.size(); i++) {
            childFolderList.add(manualPath);
        }
        return childFolderList;
    }



    /**
     * 根据自动导出设置，生成需要的文件
     *
     * @param fileFormatType 文件格式
     * @param patientCaseBean      检测一个
     * @param cfgInfoBean    配置文件
     * @param exportFileList 导出文件列表
     */
    private synchronized static void exportFiles(int fileFormatType, final PatientCaseBean patientCaseBean, ConfigBean cfgInfoBean,
                                                 List<File> exportFileList, List<PatientCaseBean> exportCaseList, PatientInfoBean userInfoBean,
                                                 MacureResultBean mMacureResultBean,
                                                 EcgDataInfoBean lastFileDataBean,
                                                 EcgSettingConfigEnum.LeadWorkModeType workModeType, LeadExtendEnum leadExtendEnum) {

        // Used as the time value for every export of this case; extended 12-lead mode passes
        // checkTime + 1 for the modified data so the two exports of one case get different time
        // values.
        long checkTime = patientCaseBean.getCheckTime();
        // Format values 0 to 7 map to HL7, PDF, BMP, valroFen, SCP, DICOM, DAT and JPG; other
        // values add nothing.
        switch (fileFormatType) {
            case 0: //HL7
                KLog.d("xu-ye");
                // Extended 12-lead mode exports twice, once from the original data and once from
                // the modified data, both read from the case's data path, after forcing the
                // 12-lead settings.
                if (workModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                    EcgDataInfoBean mEcgDataInfoBean_origin = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                    init12LeadExtendCofigBean(cfgInfoBean);
                    File lastHL7File = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance(), false,
                            cfgInfoBean, userInfoBean, mMacureResultBean,
                            mEcgDataInfoBean_origin, checkTime, null, false);


                    EcgDataInfoBean mEcgDataInfoBean_modifyBean = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                    File lastHL7File_modify = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance(), false,
                            cfgInfoBean, userInfoBean, mMacureResultBean,
                            mEcgDataInfoBean_modifyBean, checkTime + 1, null, false);
                    // The case is added once for each file produced, so the two lists grow
                    // together.
                    if (lastHL7File_modify != null) {
                        exportFileList.add(lastHL7File_modify);
                        exportCaseList.add(patientCaseBean);
                    }


                    if (lastHL7File != null) {
                        exportFileList.add(lastHL7File);
                        exportCaseList.add(patientCaseBean);
                    }

                } else {
                    // Other modes export the data already parsed by makeExportFiles, with the
                    // config as updateConfigBean left it.
                    File lastHL7File = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance().getApplicationContext(), false,
                            cfgInfoBean, userInfoBean, mMacureResultBean, lastFileDataBean, checkTime, null, false);
                    if (lastHL7File != null) {
                        exportFileList.add(lastHL7File);
                        exportCaseList.add(patientCaseBean);
                    }

                    KLog.d("xu-ye",exportCaseList.size()+"  "+exportFileList.size());
                }

                break;
            case 1: //PDF
                // Lets Lead12ExtendUtils adjust the config and parsed data for the work mode and
                // lead extension before the PDF is drawn; the drug-test flag is true only in
                // WORK_MODE_DRUG_TEST.
                Lead12ExtendUtils.lead12ExtendLogic(workModeType, leadExtendEnum, cfgInfoBean, lastFileDataBean, patientCaseBean.getEcgDataPath());
                File lastPDFFile = EcgDataManager.getInstance().exportPdf(BaseApplication.getInstance().getApplicationContext(), false,
                        cfgInfoBean, patientCaseBean, mMacureResultBean, lastFileDataBean, checkTime, workModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST, patientCaseBean.getEcgDataResultPath(), false);
                if (lastPDFFile != null) {
                    exportFileList.add(lastPDFFile);
                    exportCaseList.add(patientCaseBean);
                }
                break;

            case 2: //BMP
                Lead12ExtendUtils.lead12ExtendLogic(workModeType, leadExtendEnum, cfgInfoBean, lastFileDataBean, patientCaseBean.getEcgDataPath());

                // Image export can return several files; each one gets its own case entry, so one
                // case may fill several rows.
                List<File> lastBMPlistFiles = EcgDataManager.getInstance().exportBmpSaveFile(BaseApplication.getInstance().getApplicationContext(), false,
                        cfgInfoBean, patientCaseBean, mMacureResultBean, lastFileDataBean, checkTime, patientCaseBean.getEcgDataResultPath());
                if (lastBMPlistFiles != null) {
                    for (int j = 0; j < lastBMPlistFiles.size(); j++) {
                        exportFileList.add(lastBMPlistFiles.get(j));
                        exportCaseList.add(patientCaseBean);
                    }
                }
                break;

            case 3://  valroFen
                // Extended mode adds the modified file before the original, each with its case.
                if (workModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                    EcgDataInfoBean mEcgDataInfoBean_origin = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                    init12LeadExtendCofigBean(cfgInfoBean);

                    File lastCW_File = EcgDataManager.getInstance().exportCareWellxml(BaseApplication.getInstance().getBaseContext(), false,
                            cfgInfoBean, patientCaseBean, mMacureResultBean, mEcgDataInfoBean_origin, checkTime);

                    EcgDataInfoBean mEcgDataInfoBean_modifyBean = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                    File lastCW_FileModifyBean = EcgDataManager.getInstance().exportCareWellxml(BaseApplication.getInstance().getBaseContext(), false,
                            cfgInfoBean, patientCaseBean, mMacureResultBean, mEcgDataInfoBean_modifyBean, checkTime + 1);

                    if (lastCW_FileModifyBean != null) {
                        exportFileList.add(lastCW_FileModifyBean);
                        exportCaseList.add(patientCaseBean);
                    }
                    if (lastCW_File != null) {
                        exportFileList.add(lastCW_File);
                        exportCaseList.add(patientCaseBean);
                    }

                } else {
                    File lastCW_File = EcgDataManager.getInstance().exportCareWellxml(BaseApplication.getInstance().getApplicationContext(), false,
                            cfgInfoBean, patientCaseBean, mMacureResultBean, lastFileDataBean, checkTime);
                    if (lastCW_File != null) {
                        exportFileList.add(lastCW_File);
                        exportCaseList.add(patientCaseBean);
                    }
                }


                break;
            case 4:// SCP

                // Same two-export pattern as HL7, with the modified file added before the
                // original.
                if (workModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                    EcgDataInfoBean mEcgDataInfoBean_origin = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                    init12LeadExtendCofigBean(cfgInfoBean);

                    File lastSCP_File = EcgDataManager.getInstance().exportScp(BaseApplication.getInstance().getBaseContext(), false,
                            cfgInfoBean, userInfoBean, mMacureResultBean, mEcgDataInfoBean_origin, checkTime);

                    EcgDataInfoBean mEcgDataInfoBean_modifyBean = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                    File lastSCP_FileModifyBean = EcgDataManager.getInstance().exportScp(BaseApplication.getInstance().getBaseContext(), false,
                            cfgInfoBean, userInfoBean, mMacureResultBean, mEcgDataInfoBean_modifyBean, checkTime + 1);

                    if (lastSCP_FileModifyBean != null) {
                        exportFileList.add(lastSCP_FileModifyBean);
                        exportCaseList.add(patientCaseBean);
                    }

                    if(lastSCP_File != null){
                        exportFileList.add(lastSCP_File);
                        exportCaseList.add(patientCaseBean);
                    }

                } else {
                    // Unlike the other formats, a failed SCP export still adds a row with a null
                    // file, so the case stays in the lists and UpToFtp carries it as a null path
                    // and null folder.
                    File lastSCP_File = EcgDataManager.getInstance().exportScp(BaseApplication.getInstance().getApplicationContext(), false,
                            cfgInfoBean, userInfoBean, mMacureResultBean, lastFileDataBean, checkTime);
                    if (lastSCP_File != null) {
                        exportFileList.add(lastSCP_File);
                        exportCaseList.add(patientCaseBean);
                    } else {
                        exportFileList.add(null);
                        exportCaseList.add(patientCaseBean);
                    }
                }
                break;
            case 5:// DICOM

                if (workModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                    EcgDataInfoBean mEcgDataInfoBean_origin = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                    init12LeadExtendCofigBean(cfgInfoBean);
                    // Same two-export pattern as HL7, with the modified file added before the
                    // original.
                    File lastDICOM_File = EcgDataManager.getInstance().exportDicom(BaseApplication.getInstance().getBaseContext(), false,
                            cfgInfoBean, userInfoBean, mMacureResultBean, mEcgDataInfoBean_origin, checkTime);


                    EcgDataInfoBean mEcgDataInfoBean_modifyBean = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
                    File lastDICOM_modify = EcgDataManager.getInstance().exportDicom(BaseApplication.getInstance().getBaseContext(), false,
                            cfgInfoBean, userInfoBean, mMacureResultBean, mEcgDataInfoBean_modifyBean, checkTime + 1);

                    if (lastDICOM_modify != null) {
                        exportFileList.add(lastDICOM_modify);
                        exportCaseList.add(patientCaseBean);
                    }

                    if(lastDICOM_File != null){
                        exportFileList.add(lastDICOM_File);
                        exportCaseList.add(patientCaseBean);
                    }

                } else {
                    File lastDICOM_File = EcgDataManager.getInstance().exportDicom(BaseApplication.getInstance().getApplicationContext(), false,
                            cfgInfoBean, userInfoBean, mMacureResultBean, lastFileDataBean, checkTime);
                    if (lastDICOM_File != null) {
                        exportFileList.add(lastDICOM_File);
                        exportCaseList.add(patientCaseBean);
                    } else {
                        // A failed DICOM export adds a null row only while Const.failnum is true;
                        // otherwise the case is left out of the lists.
                        if(Const.failnum){

                            exportFileList.add(null);
                            exportCaseList.add(patientCaseBean);
                            Const.failnum = true;
                        }
                    }
                }


                break;
            case 6: //DAT
                // Extended mode copies the original and modified data files to export paths named
                // from checkTime and checkTime + 1. Here the original is added before the modified
                // file, and each is added only if the copy exists.
                if (workModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                    Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());

                    String lastDatFile = SdLocal.getExportDataDatPath(BaseApplication.getInstance().getBaseContext(), EcgDataManager.getInstance().filePathConvert(checkTime, userInfoBean));
                    String lastDatModifyBean = SdLocal.getExportDataDatPath(BaseApplication.getInstance().getBaseContext(), EcgDataManager.getInstance().filePathConvert(1 + checkTime, userInfoBean));

                    FileUtil.copyFile(Lead12ExtendUtils.convertPath2Origins(patientCaseBean.getEcgDataPath()), lastDatFile);
                    FileUtil.copyFile(Lead12ExtendUtils.convertPath2Modify(patientCaseBean.getEcgDataPath()), lastDatModifyBean);
                    File datFile = new File(lastDatFile);
                    File datFileModifyBean = new File(lastDatModifyBean);
                    if (datFile.exists()) {
                        exportFileList.add(datFile);
                        exportCaseList.add(patientCaseBean);
                    }
                    if (datFileModifyBean.exists()) {
                        exportFileList.add(datFileModifyBean);
                        exportCaseList.add(patientCaseBean);
                    }

                } else {
                    // FILENAME_TYPE picks the export name: 0 (the default) uses filePathConvert, 1
                    // uses newFilePathConvert with the application context.
                    int fileNameType = MMKV.defaultMMKV().getInt("FILENAME_TYPE", 0);
                    String lastDatFile = "";
                    switch (fileNameType) {
                        case 0:
                            lastDatFile = SdLocal.getExportDataDatPath(BaseApplication.getInstance().getApplicationContext(), EcgDataManager.getInstance().filePathConvert(checkTime, userInfoBean));
                            break;
                        case 1:
                            lastDatFile = SdLocal.getExportDataDatPath(BaseApplication.getInstance().getApplicationContext(), EcgDataManager.getInstance().newFilePathConvert(BaseApplication.getInstance().getApplicationContext(), checkTime, userInfoBean));
                            break;
                    }
                    FileUtil.copyFile(patientCaseBean.getEcgDataPath(), lastDatFile);
                    File lastDatFileExit = new File(lastDatFile);
                    // Only a file that exists after the copy is listed, so a failed copy leaves no
                    // row for this case and format.
                    if (lastDatFileExit.exists()) {
                        exportFileList.add(lastDatFileExit);
                        exportCaseList.add(patientCaseBean);
                    }
                }
                break;
            case 7: //JPG
                // Same preparation as PDF; the drug-test flag again depends on
                // WORK_MODE_DRUG_TEST.
                Lead12ExtendUtils.lead12ExtendLogic(workModeType, leadExtendEnum, cfgInfoBean, lastFileDataBean, patientCaseBean.getEcgDataPath());
                File lastJPGFile = EcgDataManager.getInstance().exportJpg(BaseApplication.getInstance().getApplicationContext(), false,
                        cfgInfoBean, patientCaseBean, mMacureResultBean, lastFileDataBean, checkTime, workModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST, patientCaseBean.getEcgDataResultPath());
                if (lastJPGFile != null) {
                    exportFileList.add(lastJPGFile);
                    exportCaseList.add(patientCaseBean);
                }
                break;
        }

        KLog.d("xu-ye",exportCaseList.size()+"  "+exportFileList.size());

    }


    /**
     * 遍历返回PatientCaseBean对应的文件路径
     *
     * @param patientCaseBeans
     * @return
     */
    public static PatientCaseUpFtpBase makeExportFiles(List<PatientCaseBean> patientCaseBeans) {


        // Only the system settings (the primary and secondary export formats) are read from this
        // object; everything passed to the exports comes from the copy below.
        ConfigBean cfgInfoBeanTemp = SettingManager.getInstance().getConfigBeanTemp();
        CommunSettingBean communSettingBean = cfgInfoBeanTemp.getCommunSettingBean();
        SystemSettingBean mSystemSettingBean = cfgInfoBeanTemp.getSystemSettingBean();

        // Created empty and filled only after the loop.
        PatientCaseUpFtpBase mPatientCaseUpFtpBase = new PatientCaseUpFtpBase(new ArrayList<PatientCaseBean>(), new ArrayList<File>());

        // The exports receive the object returned by SerializableUtils.copy. One object serves
        // every case, so settings changed for one case, including by init12LeadExtendCofigBean,
        // remain when the next case starts, until updateConfigBean runs again.
        ConfigBean s_cfgInfoBean = SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
        // Speed and gain come from this object for every case, not from the case itself.
        EcgSettingBean mEcgSettingBean = s_cfgInfoBean.getEcgSettingBean();


        ArrayList<File> fileList_temp = new ArrayList<>();
        ArrayList<PatientCaseBean> caseList_temp = new ArrayList<>();

        // The two temporary lists grow together: exportFiles always adds a file and its case as a
        // pair, so index i in one matches index i in the other.
        for (int _i = 0; _i < patientCaseBeans.size(); _i++) {
            PatientCaseBean mPatientCaseBean = patientCaseBeans.get(_i);
            LeadExtendEnum leadExtendEnum = mPatientCaseBean.getLeadExtendEnum();

            // A case with an empty or missing data path is skipped without a row. UpToFtp never
            // sees it, so it is not marked as failed.
            if (!TextUtils.isEmpty(mPatientCaseBean.getEcgDataPath()) && new File(mPatientCaseBean.getEcgDataPath()).exists()) {
                PatientInfoBean tempPatientInfoBean = mPatientCaseBean.getArchivesBean();
                MacureResultBean mMacureResultBeanTemp = EcgDataManager.readConfigMacureResultBean(mPatientCaseBean.getEcgDataResultPath(), mPatientCaseBean);
                /***全局配置***/
                EcgDataInfoBean lastFileDataBeanTemp = EcgDataManager.parseEcgDataFile(BaseApplication.getInstance().getApplicationContext(), mPatientCaseBean.getEcgDataPath(), false);
                /***根据病例修改配置文件***/
                //病例报告模式
                EcgSettingConfigEnum.LeadWorkModeType itemSelectWorkModeType = mPatientCaseBean.getCheckCaseWorkMode();
                //波形样式
                EcgSettingConfigEnum.LeadShowStyleType itemSelectLeadShowStyle;
                // If the stored data's lead type matches the case's lead type, the case's own
                // layout is kept. Otherwise the default layout for the data's lead type is used
                // and the case's rhythm leads are reset to match the data.
                if (lastFileDataBeanTemp.getLeadType() == mPatientCaseBean.getCheckCaseLeadType()) {
                    itemSelectLeadShowStyle = mPatientCaseBean.getLeadShowStyle();
                } else {
                    itemSelectLeadShowStyle = SettingManager.getInstance().getDefaultLeadFormat(lastFileDataBeanTemp.getLeadType());
                    //转格式后 所有导联改为主导联
                    PatientCaseManager.getInstance().resetLeadRhythm(mPatientCaseBean, lastFileDataBeanTemp);
                }
                // Applies the case's mode, layout, drug test points, rhythm leads and the data
                // file's filter settings to the shared config before the first export.
                PrintPreviewManager.updateConfigBean(s_cfgInfoBean, lastFileDataBeanTemp.getLeadType(), itemSelectWorkModeType, itemSelectLeadShowStyle,
                        mPatientCaseBean.getDrugTestPoints(), mPatientCaseBean.getLeadRhythm1(), mPatientCaseBean.getLeadRhythm2(), mPatientCaseBean.getLeadRhythm3(),
                        mEcgSettingBean.getLeadSpeedType(), mEcgSettingBean.getLeadGainType(), lastFileDataBeanTemp.getFilterEmg(), lastFileDataBeanTemp.getFilterLowpass(), lastFileDataBeanTemp.getFilterAds(), lastFileDataBeanTemp.getFilterAcOpenState(), lastFileDataBeanTemp.getFilterAc());


                //备份原始数组
                short[][] ecgDataArr = lastFileDataBeanTemp.getEcgDataArray();
                //导出文件格式
                exportFiles(mSystemSettingBean.getmFormat().getValue(), mPatientCaseBean, s_cfgInfoBean, fileList_temp, caseList_temp, tempPatientInfoBean, mMacureResultBeanTemp, lastFileDataBeanTemp, itemSelectWorkModeType, leadExtendEnum);
                // A second format runs only when mFormat1 is set and its value is 0 or more.
                // Because the first export may replace the parsed data array, the array saved
                // before it is restored and the config is applied again. For example, PDF as the
                // primary format and HL7 as the second gives two rows for this case.
                if (mSystemSettingBean.getmFormat1() != null && mSystemSettingBean.getmFormat1().getValue() >= 0) {
                    lastFileDataBeanTemp.setEcgDataArray(ecgDataArr);
                    PrintPreviewManager.updateConfigBean(s_cfgInfoBean, lastFileDataBeanTemp.getLeadType(), itemSelectWorkModeType, itemSelectLeadShowStyle,
                            mPatientCaseBean.getDrugTestPoints(), mPatientCaseBean.getLeadRhythm1(), mPatientCaseBean.getLeadRhythm2(), mPatientCaseBean.getLeadRhythm3(),
                            mEcgSettingBean.getLeadSpeedType(), mEcgSettingBean.getLeadGainType(), lastFileDataBeanTemp.getFilterEmg(), lastFileDataBeanTemp.getFilterLowpass(), lastFileDataBeanTemp.getFilterAds(), lastFileDataBeanTemp.getFilterAcOpenState(), lastFileDataBeanTemp.getFilterAc());
                    exportFiles(mSystemSettingBean.getmFormat1().getValue(), mPatientCaseBean, s_cfgInfoBean, fileList_temp, caseList_temp, tempPatientInfoBean, mMacureResultBeanTemp, lastFileDataBeanTemp, itemSelectWorkModeType, leadExtendEnum);
                }

            }
        }


        // The result holds the rows from every case in input order, ready for UpToFtp to map to
        // paths and folders.
        mPatientCaseUpFtpBase.setFileList(fileList_temp);
        mPatientCaseUpFtpBase.setPatientCaseBeanList(caseList_temp);

        return mPatientCaseUpFtpBase;
    }
}
