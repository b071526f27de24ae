package com.beldenex.entity;

import java.util.List;

/**
 * One page of the diagnosis platform's case list (filled by Gson).
 */
public class ServerPatientCaseBeanList {

    /**
     * This is null when the key is missing. itemCount is the total over all pages, not this page's
     * size.
     */
    private List<ServerPatientCaseBean> resultList;//本页病例
    private int itemCount;//总条数

    public List<ServerPatientCaseBean> getResultList() {
        return resultList;
    }

    public int getItemCount() {
        return itemCount;
    }
}
