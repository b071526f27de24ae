/*
 * Plain holder for one diagnosis term, used both in MinnesotaCodeBean groups and in
 * AiResultDiagnosisBean's diagnosis list, with no logic beyond its getters and setters. When
 * AiResultDiagnosisBean.makeJson serializes it through Gson, the field names become JSON keys, so
 * renaming a field changes the stored text. String fields appear in that output only when they are
 * non-null.
 */
package com.dallatec.entity;

import java.io.Serializable;

/**
 * One diagnosis term: its code, title, Minnesota code and the leads it involves. Custom terms
 * (DiagnosisCustomLocalDao) also carry their row id, level, creation time and user.
 */
public class MinnesotaCodeItemBean implements Serializable {
    /**
     * Defaults to 0 until set. Because id, createTime and aiAnalysis are primitives, they always
     * appear in the Gson output.
     */
    private int id;
    private String code;
    private String title;
    private String level;
    private String minnesotaCode;
    private String lead;
    private long createTime;
    /**
     * Stays null, and is left out of the Gson output, for terms that never get one set.
     */
    private String userId;
    private boolean aiAnalysis;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMinnesotaCode() {
        return minnesotaCode;
    }

    public void setMinnesotaCode(String minnesotaCode) {
        this.minnesotaCode = minnesotaCode;
    }

    public String getLead() {
        return lead;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isAiAnalysis() {
        return aiAnalysis;
    }

    public void setAiAnalysis(boolean aiAnalysis) {
        this.aiAnalysis = aiAnalysis;
    }
}
