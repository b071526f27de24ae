package com.lib.common.util.Http.util;

import com.Http.util.RetCode;

/**
 * Reply of the diagnosis platform: retCode RetCode.Success is success, any other code names the
 * failure, reason its text.
 */
public class ResponseDataBean<T> {

	/**
	 * Starts at -1, the value kept when the reply carries no retCode.
	 */
	private int retCode = -1;
	private String reason;
	private String message;
	private T data;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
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

	/**
	 * Only retCode decides; reason and message are carried as they come.
	 */
	public boolean isSucceed() {
		return retCode == RetCode.Success;
	}
}
