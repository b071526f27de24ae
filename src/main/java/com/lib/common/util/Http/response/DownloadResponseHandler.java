package com.lib.common.util.Http.response;

import java.io.File;

/**
 * Callbacks for a file download. onProgress may fire repeatedly, onFinish receives the saved file
 * and onFailure a message.
 */
public abstract class DownloadResponseHandler {
	/**
	 * 当成功获得数据的时候回调
	 *
	 * @param file
	 *            保存到本地的文件
	 */
	public abstract void onFinish(File file);

	/**
	 * 加载中会不间断回调
	 *
	 * @param progress
	 *            已经获取到的进度
	 * @param total
	 *            文件总大小
	 */
	public abstract void onProgress(long progress, long total);

	/**
	 * 当信息获取失败时回调
	 *
	 * @param error_msg 失败信息
	 */
	public abstract void onFailure(String error_msg);
}
