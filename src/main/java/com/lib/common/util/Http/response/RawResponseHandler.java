/*
 * Handler whose success callback gets the return code and the raw response string. Progress is
 * ignored by default.
 */
package com.lib.common.util.Http.response;

public abstract class RawResponseHandler implements IResponseHandler{
    public abstract void onSuccess(int retCode,String response);
	/**
	 * 如果不需要update进度条，此处可以不写
	 *
	 * @param bytesWritten
	 * @param totalSize
	 */
	@Override
	public void onProgress(long bytesWritten, long totalSize) { }
}
