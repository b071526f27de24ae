/*
 * Moves single files to and from an FTP server with Apache Commons Net. Each method opens its own
 * FTPClient, logs in, checks the last reply code, and then works relative to a working directory.
 * The finally blocks disconnect on every path; a successful transfer also logs out first.
 */
package com.main.utils;

import android.util.Log;

import com.lib.common.util.log.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {

	//ftp上传文件，不是断点传输
	public static boolean uploadFile(String ftpHost, int ftpPort, String ftpUser
			, String ftpPwd, String basePath, String uploadPath, String fileName, InputStream inputStream) {
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(ftpHost, ftpPort);
			ftp.login(ftpUser, ftpPwd);
			ftp.enterLocalPassiveMode();
			// This reads the reply to login, the last command that returned a reply code, so bad
			// credentials end here with false.
			int replyCode = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(replyCode)) {
				ftp.disconnect();
				return false;
			}
			
			// Tries the full target first and only walks the segments when it is missing: basePath
			// "/data" with uploadPath "/a/b" tries "/data/a/b", then "/data/a" and "/data/a/b",
			// creating each missing level.
			if (!ftp.changeWorkingDirectory(basePath + uploadPath)) {
				String[] paths = uploadPath.split("/");
				String temp = basePath;
				for (String path : paths) {
					// Skips the empty segments produced by leading, trailing or doubled slashes.
					if (path == null || "".equals(path)) continue;
					String tmpPath = temp + "/" + path;
					if (!ftp.changeWorkingDirectory(tmpPath)) {
						if (!ftp.makeDirectory(tmpPath)) {
							return false;
						} else
							ftp.changeWorkingDirectory(tmpPath);
					}
					temp = tmpPath;
				}
			}
			
			// Binary mode keeps the bytes unchanged; storeFile then writes fileName into the
			// directory entered last.
			ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			if (!ftp.storeFile(fileName, inputStream)) {
				return false;
			}
			inputStream.close();
			ftp.logout();
		} catch (IOException e) {
			KLog.e(Log.getStackTraceString(e));
			return false;
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException e) {
					KLog.e(Log.getStackTraceString(e));
				}
			}
		}
		return true;
	}

	//根据路径下载uri文件到指定目录
	public static boolean downloadFile(String ftpHost, int ftpPort, String ftpUser, String ftpPwd, String ftpPath, String fileName, String localPath) {
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(ftpHost, ftpPort);
			ftp.login(ftpUser, ftpPwd);
			// Unlike uploadFile, this method does not switch to passive mode before the transfer.
			int replyCode = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(replyCode)) {
				ftp.disconnect();
				return false;
			}
			
			if (!ftp.changeWorkingDirectory(ftpPath)) {
				return false;
			}
			// Matches by exact name within ftpPath, and the file is saved under the same name
			// inside localPath.
			FTPFile[] files = ftp.listFiles();
			boolean found = false;
			for (FTPFile file : files) {
				if (file.getName().equals(fileName)) {
					found = true;
					// The local file is created before the transfer, so it is removed again if
					// retrieveFile fails.
					File localFile = new File(localPath + "/" + file.getName());
					OutputStream os = new FileOutputStream(localFile);
					boolean retrieved = ftp.retrieveFile(file.getName(), os);
					os.close();
					if (!retrieved) {
						localFile.delete();
						return false;
					}
				}
			}
			// No match means false, with no local file created.
			if (!found) {
				return false;
			}
			ftp.logout();
		} catch (IOException e) {
			KLog.e(Log.getStackTraceString(e));
			return false;
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException e) {
					KLog.e(Log.getStackTraceString(e));
				}
			}
		}
		return true;
	}
}
