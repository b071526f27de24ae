/*
 * Pairs a group name with its list of diagnosis items; the setter and getter pass the list
 * reference through unchanged, so edits made through either one are seen by both.
 */
package com.dallatec.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the diagnosis glossary: its name and its terms.
 */
public class MinnesotaCodeBean implements Serializable {
    private String groupName;
    private List<MinnesotaCodeItemBean> dataList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<MinnesotaCodeItemBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<MinnesotaCodeItemBean> dataList) {
        this.dataList = dataList;
    }
}
