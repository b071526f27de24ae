/*
 * Holds the state of several pop-up selectors, each as a list of PopItemBean options plus an int
 * for the current choice. Most choices are positions in their list. Sensitivity is stored instead
 * as a LeadGainType ordinal: getSensitivityEnum turns it into the enum, and getSelectSSitIndex
 * maps it back to a position in sensitivityList by matching getEnumType. No setter copies or
 * checks its input, so callers must keep each index within its list.
 */
package com.main.entity;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

import java.util.List;

public class MainDataBean {

    private List<PopItemBean> workModeList;
    private List<PopItemBean> lowpassList;
    private List<PopItemBean> ecgShowStyleList;
    private List<PopItemBean> sensitivityList;
    private List<PopItemBean> speedList;
    /**
     * Position in workModeList; the click listener reads the chosen option through
     * getWorkModeList().get(getWorkModeIndex()).
     */
    private int workModeIndex;
    private int lowpassIndex;
    private int ecgShowStyleIndex;
    /**
     * A LeadGainType ordinal, not a position in sensitivityList; the two differ whenever the list
     * leaves out or reorders enum values.
     */
    private int sensitivityEnumType;
    private int speedIndex;
    private List<PopItemBean> menuList; // 右键菜单列表
    private int menuIndex;
    private List<PopItemBean> leadList; // 单步菜单选导联
    private int leadIndex;

    public List<PopItemBean> getWorkModeList() {
        return workModeList;
    }

    public void setWorkModeList(List<PopItemBean> list) {
        this.workModeList = list;
    }

    public List<PopItemBean> getLowpassList() {
        return lowpassList;
    }

    public void setLowpassList(List<PopItemBean> list) {
        this.lowpassList = list;
    }

    public List<PopItemBean> getEcgShowStyleList() {
        return ecgShowStyleList;
    }

    public void setEcgShowStyleList(List<PopItemBean> list) {
        this.ecgShowStyleList = list;
    }

    public List<PopItemBean> getSensitivityList() {
        return sensitivityList;
    }

    public void setSensitivityList(List<PopItemBean> list) {
        this.sensitivityList = list;
    }

    public List<PopItemBean> getSpeedList() {
        return speedList;
    }

    public void setSpeedList(List<PopItemBean> list) {
        this.speedList = list;
    }

    public int getWorkModeIndex() {
        return workModeIndex;
    }

    public void setWorkModeIndex(int index) {
        this.workModeIndex = index;
    }

    public int getLowpassIndex() {
        return lowpassIndex;
    }

    public void setLowpassIndex(int index) {
        this.lowpassIndex = index;
    }

    public int getEcgShowStyleIndex() {
        return ecgShowStyleIndex;
    }

    public void setEcgShowStyleIndex(int index) {
        this.ecgShowStyleIndex = index;
    }

    public EcgSettingConfigEnum.LeadGainType getSensitivityEnum() {
        // 加一个安全判断
        EcgSettingConfigEnum.LeadGainType[] enumValues = EcgSettingConfigEnum.LeadGainType.values();
        // Values outside 0 to length-1 fall through to the fixed fallback. With -1, or a value
        // equal to values().length, the method returns the constant at ordinal 3 instead of
        // throwing.
        if (sensitivityEnumType >= 0 && sensitivityEnumType < enumValues.length) {
            return enumValues[sensitivityEnumType];
        }
        // 越界时返回默认值
        return enumValues[3];
    }


    /**
     * Linear search for the first option whose getEnumType equals sensitivityEnumType. For options
     * with types 1, 3 and 5 and a stored type of 3, it returns 1. A null list, an empty list or no
     * match gives -1, so callers must check the result before using it as an index.
     */
    public int getSelectSSitIndex(){
        // 不为空和为空有分别的按钮异常的处理
        if(sensitivityList!=null && !sensitivityList.isEmpty()){
            for(int i=0;i<sensitivityList.size();i++){
                if(sensitivityEnumType==sensitivityList.get(i).getEnumType()){
                    return i;
                }
            }
            return -1;
        }else{
            return -1;
        }
    }

    public void setSensitivityEnumType(int sensitivityEnumType) {
        this.sensitivityEnumType = sensitivityEnumType;
    }

    public int getSpeedIndex() {
        return speedIndex;
    }

    public void setSpeedIndex(int speedIndex) {
        this.speedIndex = speedIndex;
    }

    public List<PopItemBean> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<PopItemBean> list) {
        this.menuList = list;
    }

    public int getMenuIndex() {
        return menuIndex;
    }

    public void setMenuIndex(int index) {
        this.menuIndex = index;
    }

    public List<PopItemBean> getLeadList() {
        return leadList;
    }

    public void setLeadList(List<PopItemBean> list) {
        this.leadList = list;
    }

    public int getLeadIndex() {
        return leadIndex;
    }

    public void setLeadIndex(int index) {
        this.leadIndex = index;
    }
}
