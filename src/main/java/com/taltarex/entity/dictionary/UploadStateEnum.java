/*
 * Upload lifecycle states for a file, from preparation through pending, in progress, success,
 * failure or stop.
 */
package com.taltarex.entity.dictionary;

public enum UploadStateEnum {
    /**
     * 文件准备状态
     */
    UPLOAD_NONE,

    /**
     * 正在等待导出
     */
    UPLOAD_PENDING,

    /**
     * 文件正在上传中
     */
    UPLOAD_ING,

    /**
     * 上传成功
     */
    UPLOAD_SUCCESS,

    /**
     * 上传失败
     */
    UPLOAD_FAIL,

    /**
     * 终止上传
     */
    UPLOAD_STOPPED
}
