/*
 * Lists four extended-lead options. Each pairs an int code, 0 to 3 in declaration order, with a
 * string resource id read through getValueStr.
 */
package com.main.entity.dictionary;

import com.main.R;

public enum LeadExtendEnum {

    LEAD_EXTEND_15_RIGHT_CHEST(0, R.string.lead_15_right_chest),
    LEAD_EXTEND_ENUM_BACK(1, R.string.lead_15_back),
    LEAD_EXTEND_ENUM_CHILD(2, R.string.lead_15_child),
    LEAD_EXTEND_ENUM_18(3, R.string.lead_18_info),
    ;

    private int value;
    private int valueStrRes;


    public int getValue() {
        return value;
    }

    /**
     * Overwrites the code on the shared enum constant, so every user sees the change.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public int getValueStr() {
        return valueStrRes;
    }


    LeadExtendEnum(int value, int title) {
        this.value = value;
        this.valueStrRes = title;
    }
}
