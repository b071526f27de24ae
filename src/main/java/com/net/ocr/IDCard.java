/*
 * Mutable holder for the text fields read off an ID card plus two path fields. Every field is a
 * String with a plain getter and setter, and none of them check, trim or convert what they are
 * given. Empty values and the "wrong" marker therefore pass straight through to whoever reads the
 * object.
 */
package com.net.ocr;

/**
 * What the OCR read from the front of a Chinese ID card; a field it could not read is empty or
 * holds "wrong".
 */
public class IDCard {

    private String cardImageType;
    private String name;
    private String sex;
    private String folk;
    /** As printed on the card, e.g. "1990年01月15日". */
    private String birthDate;
    private String idNum;
    private String address;
    private String issue;
    private String validDate;
    private String allCardImagePath;
    private String cardHeadPath;

    public String getCardImageType() {
        return cardImageType;
    }

    public void setCardImageType(String cardImageType) {
        this.cardImageType = cardImageType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFolk() {
        return folk;
    }

    public void setFolk(String folk) {
        this.folk = folk;
    }

    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Stored as given. Nothing here parses it into a date, so a caller that needs one must parse
     * the 年月日 form itself.
     */
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getIdNum() {
        return idNum;
    }

    /**
     * No check of length or check digit happens here. An unreadable number arrives as empty or
     * "wrong", like any other field.
     */
    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getAllCardImagePath() {
        return allCardImagePath;
    }

    public void setAllCardImagePath(String allCardImagePath) {
        this.allCardImagePath = allCardImagePath;
    }

    public String getCardHeadPath() {
        return cardHeadPath;
    }

    public void setCardHeadPath(String cardHeadPath) {
        this.cardHeadPath = cardHeadPath;
    }
}
