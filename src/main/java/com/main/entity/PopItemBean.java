package com.main.entity;

/**
 * One entry of a pop-up list or menu: the text shown, the value it stands for, the ordinal of the
 * enum constant it came from and, for menus, an icon (0 means none). Office entries carry the
 * office id instead.
 */
public class PopItemBean {
    private String name;
    private Object value;
    /**
     * Stays 0 when the two-argument or office constructor is used, which is also the ordinal of an
     * enum's first constant, so the two cannot be told apart.
     */
    private int enumType;
    /**
     * 0 means no icon and is the default when no icon is given.
     */
    private int iconResId;
    private String officeId;
    private String officeName;

    public PopItemBean(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public PopItemBean(String name, Object value, int enumType) {
        this(name, value);
        this.enumType = enumType;
    }

    public PopItemBean(String name, Object value, int enumType, int iconResId) {
        this(name, value, enumType);
        this.iconResId = iconResId;
    }

    /**
     * Office entries leave enumType and iconResId at 0.
     */
    public PopItemBean(String name, Object value, String officeId, String officeName) {
        this(name, value);
        this.officeId = officeId;
        this.officeName = officeName;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public int getEnumType() {
        return enumType;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getOfficeName() {
        return officeName;
    }
}
