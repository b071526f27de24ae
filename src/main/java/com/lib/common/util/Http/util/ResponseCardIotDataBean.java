package com.lib.common.util.Http.util;

/**
 * Reply of the card IoT server: code 1 is success, REPETITION_UPLOAD that the server holds the
 * uploaded case already; message is the server's text, data the payload.
 */
public class ResponseCardIotDataBean<T> {

	private static final int SUCCESS = 1;
	private static final int REPETITION_UPLOAD = 2;

	/**
	 * Stays 0 when the reply has no code; 0 counts as neither success nor repetition.
	 */
	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public boolean isSucceed() {
		return code == SUCCESS;
	}

	public boolean isRepetitionUpload() {
		return code == REPETITION_UPLOAD;
	}
}
