package com.beldenex.entity;

import java.util.List;

/**
 * <p>Title: 预约列表一页数据</p>
 * allCaseList holds every appointment loaded, beans2 the ones shown (appointments whose case
 * already has ECG data may be left out of it).
 */
public class BookEntity {

    private int currentPage;//当前页
    private int pageSize;//每页条数
    private int totalPages;//总页数
    private List<PatientCaseBean> allCaseList;//所有预约病例
    private List<PatientCaseBean> beans2;//显示的预约病例

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Nothing in this class sets totalPages, so a bean filled only through its setters reports 0
     * pages.
     */
    public int getTotalPages() {
        return totalPages;
    }

    public List<PatientCaseBean> getAllCaseList() {
        return allCaseList;
    }

    public void setAllCaseList(List<PatientCaseBean> allCaseList) {
        this.allCaseList = allCaseList;
    }

    /**
     * Subset of allCaseList that is shown; its size can be smaller than the number of appointments
     * loaded.
     */
    public List<PatientCaseBean> getBeans2() {
        return beans2;
    }

    public void setBeans2(List<PatientCaseBean> beans2) {
        this.beans2 = beans2;
    }
}
