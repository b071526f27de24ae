/*
 * Uploads exported case files to an SFTP server through JSch and records each case's FTP upload
 * state. startUploadDataByFtpNet builds the export files and reads the server settings, then logs
 * in, calls uploadList and logs out. uploadList calls upload for each file, and the export folder
 * is deleted whatever the outcome. login stores the session and channel in fields that upload and
 * logout then use, so login must succeed before any upload. The file, case and folder lists are
 * matched by index.
 */
package com.main.utils.ftp;

import android.util.Log;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.main.utils.SdLocal;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * 功能：SFTP 上传病例文件（地址里带 sftp 时使用）
 */
public class SFTPUtil {
    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private Session session;
    private ChannelSftp sftp;

    public SFTPUtil(String serverIP, int port, String username, String password) {
        this.host = FTPUtil.getHost(serverIP);
        this.port = port;
        this.username = username;
        this.password = password;
    }

    /**
     * Opens the session and the sftp channel. The listener is told the outcome.
     */
    public boolean login(ConnectListener connectListener, boolean isTest) {
        try {
            JSch jsch = new JSch();
            // The server's host key is kept in the app's known_hosts at the first connection; a later
            // connection is refused when the server shows another key ("no" adds a new host, "yes"
            // refuses a changed key: JSch has no accept-new).
            File knownHosts = new File(BaseApplication.getInstance().getFilesDir(), "known_hosts");
            // Makes an empty file when none exists, so setKnownHosts always has a file to read; an
            // existing file is left as it is.
            knownHosts.createNewFile();
            jsch.setKnownHosts(knownHosts.getPath());
            session = jsch.getSession(username, host, port);
            session.setPassword(password);
            Properties config = new Properties();
            // Entries for a port other than 22 are stored under the bracketed form, so host h on
            // port 2222 is looked up as "[h]:2222".
            String knownHost = port == 22 ? host : "[" + host + "]:" + port;
            config.put("StrictHostKeyChecking", jsch.getHostKeyRepository().getHostKey(knownHost, null).length > 0 ? "yes" : "no");
            session.setConfig(config);
            // Both connect calls take FTP_TIME_OUT as a timeout in milliseconds.
            session.connect(ConstValue.FTP_TIME_OUT);
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(ConstValue.FTP_TIME_OUT);
            connectListener.connectListener(true, "");
            return true;
        } catch (JSchException | IOException e) {
            KLog.e(Log.getStackTraceString(e));
            // The listener gets the exception's message, which can be null.
            connectListener.connectListener(false, e.getMessage());
            return false;
        }
    }

    public void logout() {
        // The channel is closed before its session, and either field may still be null after a
        // failed login.
        if (sftp != null) {
            sftp.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * Uploads each file into the folder at the same index (made when missing), marks its case's
     * FTP state and tells the listener; a null file is a failed case.
     */
    public void uploadList(List<File> fileList, List<PatientCaseBean> patientCaseBeanList, List<String> folderList, UpDataListener upDataListener) {
        // fileList sets the count, so the case and folder lists must be at least as long or get
        // throws.
        for (int i = 0; i < fileList.size(); i++) {
            PatientCaseBean patientCaseBean = patientCaseBeanList.get(i);
            // A null file skips upload because of the short-circuit.
            boolean succeed = fileList.get(i) != null && upload(fileList.get(i), folderList.get(i));
            PatientCaseDaoLocal.updateUploadFtpStateById(patientCaseBean,
                    succeed ? UploadStateEnum.UPLOAD_SUCCESS : UploadStateEnum.UPLOAD_FAIL);
            if (succeed) {
                upDataListener.UpSuccessDataListener(patientCaseBean);
            } else {
                upDataListener.UpFailDataListener(patientCaseBean);
            }
        }
        // Called once after the loop, even for an empty list.
        upDataListener.UpFlashDataListener();
    }

    private boolean upload(File file, String folder) {
        try {
            // Starting at the root makes each folder absolute, not relative to the previous
            // upload's folder; "a/b" ends in /a/b.
            sftp.cd("/");
            for (String name : folder.split("/")) {
                // Leading, trailing or doubled slashes give empty segments, which are skipped.
                if (name.isEmpty()) {
                    continue;
                }
                try {
                    sftp.cd(name);
                } catch (SftpException e) {
                    sftp.mkdir(name);
                    sftp.cd(name);
                }
            }
            // The file keeps its local name inside the current remote folder.
            sftp.put(file.getPath(), file.getName());
            return true;
        } catch (SftpException e) {
            KLog.e(Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * 自动上传：用设置里的 SFTP 服务器，文件放在 rootPath 下
     */
    public static void startUploadDataByFtpNet(List<PatientCaseBean> dataList, String rootPath) {
        CommunSettingBean communSettingBean = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        PatientCaseUpFtpBase patientCaseUpFtpBase = FtpManager.makeExportFiles(dataList);
        List<PatientCaseBean> patientCaseBeanList = patientCaseUpFtpBase.getPatientCaseBeanList();
        List<File> fileList = patientCaseUpFtpBase.getFileList();
        // A port that is not a number throws NumberFormatException, which is not caught here.
        SFTPUtil sftpUtil = new SFTPUtil(communSettingBean.getFtpServerIP(), Integer.parseInt(communSettingBean.getFtpServerPort()),
                communSettingBean.getFtpUserName(), communSettingBean.getFtpPassword());
        if (!sftpUtil.login((type, message) -> KLog.d("sftp", message), false)) {
            // When login fails, every case is marked failed and no upload listener is called.
            for (PatientCaseBean patientCaseBean : patientCaseBeanList) {
                PatientCaseDaoLocal.updateUploadFtpStateById(patientCaseBean, UploadStateEnum.UPLOAD_FAIL);
            }
        } else {
            sftpUtil.uploadList(fileList, patientCaseBeanList, FTPUtil.getRootFolderList(fileList, rootPath), FTPUtil.AUTO_UPLOAD_LISTENER);
            sftpUtil.logout();
        }
        SdLocal.deleteExportFolder(BaseApplication.getInstance());
    }
}
