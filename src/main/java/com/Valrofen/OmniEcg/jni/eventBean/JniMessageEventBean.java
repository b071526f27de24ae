/*
 * Carries either patient info, an upload result (file name plus success flag) or a download
 * success flag. Each constructor fills only its own subset, so fields it does not set keep their
 * defaults of null or false.
 */
package com.Valrofen.OmniEcg.jni.eventBean;

public class JniMessageEventBean {
	private JniPatientInfoBean jniPatientInfoBean;

	public JniMessageEventBean(JniPatientInfoBean jniPatientInfoBean){
		this.jniPatientInfoBean=jniPatientInfoBean;
	}
	public JniPatientInfoBean getJniPatientInfoBean() {
		return jniPatientInfoBean;
	}

	public void setJniPatientInfoBean(JniPatientInfoBean jniPatientInfoBean) {
		this.jniPatientInfoBean = jniPatientInfoBean;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isUpSuccessful() {
		return isUpSuccessful;
	}

	public void setUpSuccessful(boolean upSuccessful) {
		isUpSuccessful = upSuccessful;
	}

	private String fileName;
	private boolean isUpSuccessful;


	public boolean isDownloadSuccessful() {
		return isDownloadSuccessful;
	}

	public void setDownloadSuccessful(boolean downloadSuccessful) {
		isDownloadSuccessful = downloadSuccessful;
	}

	private boolean isDownloadSuccessful;

	public JniMessageEventBean(String fileName, boolean isUpSuccessful) {
		this.fileName = fileName;
		this.isUpSuccessful = isUpSuccessful;
	}

	/**
	 * Only the download flag is set here, so the file name and patient info stay null and the
	 * upload flag stays false.
	 */
	public JniMessageEventBean(boolean isDownloadSuccessful) {
		this.isDownloadSuccessful= isDownloadSuccessful;
	}
}
