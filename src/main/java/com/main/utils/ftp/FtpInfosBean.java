/*
 * Holds the login user id, password, server address, file path and transport mode for an FTP
 * transfer as plain mutable strings, with no validation.
 */
package com.main.utils.ftp;

public class FtpInfosBean {

	/**
	 * 存放ftp相关信息，对文件的描述信息
	 */
	private String ftpuserid,ftppwd,ftpip,filePath,transportMode;
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public FtpInfosBean() {
	}	

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Arguments follow field order: user id, password, address, path, mode.
	 */
	public FtpInfosBean(String ftpuserid, String ftppwd, String ftpip, String filePath,String transportMode) {
		this.ftpuserid = ftpuserid;
		this.ftppwd = ftppwd;
		this.ftpip = ftpip;
		this.filePath = filePath;
		this.transportMode = transportMode;
	}

	public String getFtpuserid() {
		return ftpuserid;
	}

	public void setFtpuserid(String ftpuserid) {
		this.ftpuserid = ftpuserid;
	}

	public String getFtppwd() {
		return ftppwd;
	}

	public void setFtppwd(String ftppwd) {
		this.ftppwd = ftppwd;
	}

	public String getFtpip() {
		return ftpip;
	}

	public void setFtpip(String ftpip) {
		this.ftpip = ftpip;
	}

	/**
	 * The bean places no limit on which mode strings are allowed.
	 */
	public String getTransportMode() {
		return transportMode;
	}

	public void setTransportMode(String transportMode) {
		this.transportMode = transportMode;
	}
}
