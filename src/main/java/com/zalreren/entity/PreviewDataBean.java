/*
 * Carries the state of the preview's bottom menu as three option lists, each with the index of its
 * selected entry. The setters store the list reference as given and the getters return that same
 * reference, so a list and its index are changed separately. Nothing here checks that an index
 * lies inside its list.
 */
package com.zalreren.entity;

import com.main.entity.PopItemBean;

import java.util.List;

/**
 * The option lists of the preview pages' bottom menu (display format, sensitivity, speed) and the
 * position of the selected entry in each list.
 */
public class PreviewDataBean {

    /**
     * Display formats offered; ecgShowStyleIndex points into it.
     */
    private List<PopItemBean> ecgShowStyleList;
    /**
     * Sensitivity options; sensitivityIndex points into it.
     */
    private List<PopItemBean> sensitivityList;
    /**
     * Speed options; speedIndex points into it.
     */
    private List<PopItemBean> speedList;
    /**
     * Each index is 0 until it is set, which selects the first entry of a non-empty list.
     */
    private int ecgShowStyleIndex;
    private int sensitivityIndex;
    private int speedIndex;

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

    public int getEcgShowStyleIndex() {
        return ecgShowStyleIndex;
    }

    public void setEcgShowStyleIndex(int index) {
        this.ecgShowStyleIndex = index;
    }

    public int getSensitivityIndex() {
        return sensitivityIndex;
    }

    public void setSensitivityIndex(int index) {
        this.sensitivityIndex = index;
    }

    public int getSpeedIndex() {
        return speedIndex;
    }

    public void setSpeedIndex(int index) {
        this.speedIndex = index;
    }
}
