package com.beldenex.entity;

/**
 * <p>Title: 数据字典条目</p>
 * One row of the PatientDictionary table: an entry of a patient-info list (department, doctor,
 * ...) chosen by dictionaryType. selected is a screen state only and is not stored.
 */
public class DictionaryBean {

    private int Id;//自增id
    private long createTime;//创建时间
    private String userID;//创建人
    private int dictionaryType;//字典类型
    private String content;//内容
    /**
     * Screen state only, never stored with the row: a bean built fresh starts false until the list
     * screen marks it.
     */
    private boolean selected;//是否选中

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

    public int getDictionaryType() {
        return dictionaryType;
    }

    public void setDictionaryType(int dictionaryType) {
        this.dictionaryType = dictionaryType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
