/*
 * Holds one row of the diagnosis list: its item type, title, unit, the AiResultBean whose values
 * it shows, optional plain text and two flags. getItemType feeds BaseMultiItemQuickAdapter's
 * choice of layout, and the adapter's text watchers set the empty-text flag as the user clears or
 * fills a field. The constructors differ in which fields they set, and any field a constructor
 * skips keeps its Java default of null or false.
 */
package com.zalreren.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dallatec.entity.AiResultBean;

public class DiagnosisBean implements MultiItemEntity {
    /**
     * Types 1 to 9 are the row kinds that DiagnosisAdapter registers layouts for and handles in
     * convert.
     */
    public static final int HR_TYPE = 1;
    public static final int P_TYPE = 2;
    public static final int PR_TYPE = 3;
    public static final int QRS_TYPE = 4;

    public static final int QT_QTC_TYPE = 5;
    public static final int P_QRS_T_TYPE = 6;
    public static final int RV5_SV1_TYPE = 7;
    public static final int RV5PLUS_SV1_TYPE = 8;
    public static final int RV6_SV2_TYPE = 9;

    /**
     * The RR_ constants use 10 to 27, so they never collide with the row types 1 to 9.
     */
    public static final int RR_HEARTRATE = 12;//心率  次/分
    public static final int RR_TIME = 10;//测试时间
    public static final int RR_MEAN_INTERVAL = 13;
    public static final int RR_TOTAL_BLOGS = 11;
    public static final int RR_SDNN = 17;//标准差
    public static final int RR_MAX_MIN = 16;//最小间期/最大间期
    public static final int RR_MIN_INTERVAL = 15;//最小间期
    public static final int RR_MAX_INTERVAL = 14;//最大间期
    public static final int RR_RMSSD = 18;//均方根
    public static final int RR_TOTAL_POWER = 19;//综合谱
    public static final int RR_VLF = 20;//超低频
    public static final int RR_LF = 21;//低频
    public static final int RR_LFNORM = 22;//低频nu
    public static final int RR_HF = 23;//高频
    public static final int RR_HF_NORM = 24;//高频nu
    public static final int RR_LF_HF = 25;//L/H
    public static final int RR_NN50 = 26;//nn50
    public static final int RR_PNN50 = 27;//nn50%


    private int itemType;
    private String title;
    private String Unit;
    /**
     * Source of the values shown in the row; it may be null, and the adapter substitutes a blank
     * result in that case.
     */
    private AiResultBean aiResultBean;
    private String textPlain;
    /**
     * True while the row's field is empty; the adapter updates it on every text change, and for
     * two- or three-field rows it reflects the field edited last.
     */
    private boolean isEmptyText;

    /**
     * Set only by the first constructor and setEditAble; the other constructors leave it false.
     */
    private boolean editAble;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public AiResultBean getAiResultBean() {
        return aiResultBean;
    }

    public void setAiResultBean(AiResultBean aiResultBean) {
        this.aiResultBean = aiResultBean;
    }

    /**
     * The only constructor that sets editAble; textPlain stays null.
     */
    public DiagnosisBean(String title, String unit, AiResultBean aiResultBean, boolean isEmptyText, int itemType, boolean editAble) {
        this.title = title;
        Unit = unit;
        this.aiResultBean = aiResultBean;
        this.editAble = editAble;
        this.isEmptyText = isEmptyText;
        this.itemType = itemType;
    }

    /**
     * Sets textPlain but leaves isEmptyText and editAble false.
     */
    public DiagnosisBean(String title, String unit, AiResultBean aiResultBean, String textPlain, int itemType) {
        this.title = title;
        Unit = unit;
        this.aiResultBean = aiResultBean;
        this.textPlain = textPlain;
        this.itemType = itemType;
    }

    public String getTextPlain() {
        return textPlain;
    }

    public void setTextPlain(String textPlain) {
        this.textPlain = textPlain;
    }

    public boolean isEmptyText() {
        return isEmptyText;
    }

    /**
     * Like the previous constructor, but it also sets isEmptyText; editAble stays false.
     */
    public DiagnosisBean(String title, String unit, AiResultBean aiResultBean, String textPlain, boolean isEmptyText, int itemType) {
        this.title = title;
        Unit = unit;
        this.aiResultBean = aiResultBean;
        this.textPlain = textPlain;
        this.isEmptyText = isEmptyText;
        this.itemType = itemType;
    }

    public void setEmptyText(boolean emptyText) {
        isEmptyText = emptyText;
    }

    /**
     * Only the item type is set; title, unit and result stay null until their setters are called.
     */
    public DiagnosisBean(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Must return one of the type constants registered in the adapter for a row to get a layout.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public boolean isEditAble() {
        return editAble;
    }

    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
    }
}
