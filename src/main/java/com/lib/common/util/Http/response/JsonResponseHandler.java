/*
 * Handler whose success callback gets the return code and the response as a JSONObject. Progress
 * updates are ignored unless overridden.
 */
package com.lib.common.util.Http.response;

import org.json.JSONObject;

public abstract class JsonResponseHandler implements IResponseHandler{
	public abstract void onSuccess(int retCode,JSONObject response);
	/**
	 * 如果不需要update进度条，此处可以不写
	 *
	 * @param bytesWritten
	 * @param totalSize
	 */
	@Override
	public void onProgress(long bytesWritten, long totalSize) { }
}
