package com.beldenex.entity;

import java.util.List;

/**
 * One page of the card-IoT platform's case list (filled by Gson).
 */
public class ServerCardIotPatientCaseList {

    /**
     * This is null when the key is missing. totalSize counts every page, not only this one.
     */
    private List<ServerCardIotPatientCase> content;//本页病例
    private int totalSize;//总条数
    private int totalPages;//总页数

    public List<ServerCardIotPatientCase> getContent() {
        return content;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
