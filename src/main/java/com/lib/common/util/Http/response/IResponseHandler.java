/*
 * Callbacks for request failure, with a return code, and for progress.
 */
package com.lib.common.util.Http.response;

public interface IResponseHandler {

	void onFailure(int retCode,String error_msg);
	void onProgress(long progress, long total);
}
