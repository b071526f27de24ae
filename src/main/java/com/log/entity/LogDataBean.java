/*
 * A mutable record for one row of the Log table, which LogDataManager fills when reading rows and
 * reads when inserting them.
 */
package com.log.entity;

import com.log.entity.dictionary.LogEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;

public class LogDataBean {

    /**
     * The row key. It is filled only when reading from the database, because inserts do not write
     * it.
     */
    private int Id;
    /**
     * When a bean is inserted, this is ignored and the insert time is written instead.
     */
    private long  createTime; //创建时间
    private String userID;//操作人ID
    /**
     * This is stored by its ordinal in the logType column.
     */
    private LogEnum logEnum;
    private String logContent;
    /**
     * This is stored by its ordinal in the uploadStatus column.
     */
    private UploadStateEnum uploadStateEnum;//上传状况

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public LogEnum getLogEnum() {
        return logEnum;
    }

    public void setLogEnum(LogEnum logEnum) {
        this.logEnum = logEnum;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public UploadStateEnum getUploadStateEnum() {
        return uploadStateEnum;
    }

    public void setUploadStateEnum(UploadStateEnum uploadStateEnum) {
        this.uploadStateEnum = uploadStateEnum;
    }
}
