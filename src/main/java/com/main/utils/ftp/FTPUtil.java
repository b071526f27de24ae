/*
 * Uploads exported patient case files to an FTP server with Apache Commons Net. getFTPClient
 * connects, logs in and sets passive binary mode. uploadFileList then walks parallel lists of
 * files, cases and folders. For each file it stores the file, records the case's FTP state and
 * tells the listener, and at the end it closes the connection. startUploadDataByFtpNet chains
 * these from the saved communication settings and then deletes the export folder. getHost,
 * getRootFolderList and the silent listener are shared with the SFTP uploader.
 */
package com.main.utils.ftp;

import android.util.Log;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.main.utils.SdLocal;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.entity.FtpConfigBen;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 功能：FTP 上传病例文件
 */
public class FTPUtil {

    /**
     * The automatic upload has nobody to tell: the case states in the database show the result.
     */
    static final UpDataListener AUTO_UPLOAD_LISTENER = new UpDataListener() {
        @Override
        public void UpSuccessDataListener(PatientCaseBean patientCaseBean) {
        }

        @Override
        public void UpFailDataListener(PatientCaseBean patientCaseBean) {
        }

        @Override
        public void UpFlashDataListener() {
        }
    };

    /**
     * The host of an address as the FTP setting holds it ("127.0.0.1", "ftp://127.0.0.1/dir").
     */
    static String getHost(String serverIP) {
        String host = serverIP.trim().replaceFirst("^[a-zA-Z]*://", "");
        int end = host.indexOf('/');
        return end < 0 ? host : host.substring(0, end);
    }

    /**
     * Connects and logs in. The listener is told the outcome; a failure gives null.
     */
    public FTPClient getFTPClient(String serverIP, int port, String username, String password, boolean isTest, ConnectListener connectListener) {
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.setControlEncoding("UTF-8");
            // The timeout covers opening the connection.
            ftpClient.setConnectTimeout(ConstValue.FTP_TIME_OUT);
            ftpClient.connect(getHost(serverIP), port);
            // A negative greeting and a refused login both end here. The server's last reply text
            // goes to the listener after the client is disconnected.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
                    || !ftpClient.login(username, password)) {
                String reply = ftpClient.getReplyString();
                ftpClient.disconnect();
                connectListener.connectListener(false, reply);
                return null;
            }
            // Passive mode makes this side open the data connection, and binary type keeps the
            // file bytes unchanged.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            connectListener.connectListener(true, ftpClient.getReplyString());
            return ftpClient;
        } catch (IOException e) {
            // The listener hears every outcome, an exception included, so callers need only check
            // for a null client.
            KLog.e(Log.getStackTraceString(e));
            connectListener.connectListener(false, e.getMessage());
            return null;
        }
    }

    /**
     * Uploads each file into the folder at the same index (made when missing), marks its case's
     * FTP state and tells the listener; a null file is a failed case. Logs out at the end.
     */
    public void uploadFileList(FTPClient ftpClient, List<File> fileList, List<PatientCaseBean> patientCaseBeanList,
                               List<String> folderList, UpDataListener upDataListener) {
        // The three lists are read at the same index, so the case and folder lists must be at
        // least as long as the file list.
        for (int i = 0; i < fileList.size(); i++) {
            PatientCaseBean patientCaseBean = patientCaseBeanList.get(i);
            // For a null file the && skips the upload, so that case is marked failed without
            // contacting the server.
            boolean succeed = fileList.get(i) != null && uploadFile(ftpClient, fileList.get(i), folderList.get(i));
            PatientCaseDaoLocal.updateUploadFtpStateById(patientCaseBean,
                    succeed ? UploadStateEnum.UPLOAD_SUCCESS : UploadStateEnum.UPLOAD_FAIL);
            if (succeed) {
                upDataListener.UpSuccessDataListener(patientCaseBean);
            } else {
                upDataListener.UpFailDataListener(patientCaseBean);
            }
        }
        // Runs after every file, whatever its result. A logout or disconnect error is only logged
        // and does not stop the final callback.
        try {
            ftpClient.logout();
            ftpClient.disconnect();
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
        }
        // Comes once, after every per-case callback.
        upDataListener.UpFlashDataListener();
    }

    private boolean uploadFile(FTPClient ftpClient, File file, String folder) {
        try {
            // Every file starts from the server root, so its folder does not depend on where the
            // previous file was stored.
            ftpClient.changeWorkingDirectory("/");
            // Empty parts from leading, trailing or doubled slashes are skipped: /a//b/ enters a
            // and then b.
            for (String name : folder.split("/")) {
                if (name.isEmpty()) {
                    continue;
                }
                if (!ftpClient.changeWorkingDirectory(name)) {
                    // A missing folder is made and then entered. If either step fails, the file is
                    // not stored and counts as failed.
                    if (!ftpClient.makeDirectory(name) || !ftpClient.changeWorkingDirectory(name)) {
                        return false;
                    }
                }
            }
            // try-with-resources closes the local file whether storeFile returns or throws.
            try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
                // Stored under the local file's name in the folder just entered. A transfer the
                // server refuses comes back as false rather than as an exception.
                return ftpClient.storeFile(file.getName(), inputStream);
            }
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * 自动上传：用设置里的 FTP 服务器，文件放在 rootPath 下
     */
    public static void startUploadDataByFtpNet(List<PatientCaseBean> dataList, String rootPath) {
        // The settings are read at call time, so each run uses the current server, port and
        // account.
        CommunSettingBean communSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        // The export files are made before connecting. The export folder is deleted at the end on
        // both the success and the failure path.
        PatientCaseUpFtpBase patientCaseUpFtpBase = FtpManager.makeExportFiles(dataList);
        List<PatientCaseBean> patientCaseBeanList = patientCaseUpFtpBase.getPatientCaseBeanList();
        List<File> fileList = patientCaseUpFtpBase.getFileList();
        FTPUtil ftpUtil = new FTPUtil();
        // The port setting is a string and is parsed here. A non-numeric value throws before
        // anything is uploaded or marked.
        FTPClient ftpClient = ftpUtil.getFTPClient(communSettingBean.getFtpServerIP(), Integer.parseInt(communSettingBean.getFtpServerPort()),
                communSettingBean.getFtpUserName(), communSettingBean.getFtpPassword(), false, (type, message) -> KLog.d("ftp", message));
        // Without a connection every case is marked failed, and the listener is not called.
        if (ftpClient == null) {
            for (PatientCaseBean patientCaseBean : patientCaseBeanList) {
                PatientCaseDaoLocal.updateUploadFtpStateById(patientCaseBean, UploadStateEnum.UPLOAD_FAIL);
            }
        } else {
            ftpUtil.uploadFileList(ftpClient, fileList, patientCaseBeanList, getRootFolderList(fileList, rootPath), AUTO_UPLOAD_LISTENER);
        }
        SdLocal.deleteExportFolder(BaseApplication.getInstance());
    }

    /**
     * The folders of the files as the FTP path setting makes them, under rootPath.
     */
    static List<String> getRootFolderList(List<File> fileList, String rootPath) {
        List<String> fileAbPathList = new ArrayList<>();
        for (File file : fileList) {
            // A null file keeps its place as null, so the paths stay aligned with the case list.
            fileAbPathList.add(file == null ? null : file.getPath());
        }
        // The path type setting chooses between automatic and manual folder naming.
        List<String> folderList = FtpConfigBen.getInstance().getPathType() == FtpConfigBen.PATH_TYPE_AUTO
                ? FtpManager.getFtpFileFolderPathList(fileAbPathList) : FtpManager.getFtpFileFolderManualPathList(fileAbPathList);
        for (int i = 0; i < folderList.size(); i++) {
            // A null folder stays null. rootPath is joined by plain concatenation, so rootPath /up
            // and folder /a/b give /up/a/b.
            if (folderList.get(i) != null) {
                folderList.set(i, rootPath + folderList.get(i));
            }
        }
        return folderList;
    }
}
