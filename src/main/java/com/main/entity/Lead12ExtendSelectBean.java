package com.main.entity;

/**
 * One extended-lead choice of the 12-lead extension dialog: the LeadExtendEnum value and its name.
 */
public class Lead12ExtendSelectBean {
    /**
     * The LeadExtendEnum value as an int, not the enum itself.
     */
    private int type;
    private String name;

    public Lead12ExtendSelectBean(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
