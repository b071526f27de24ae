/*
 * Value-holder contract with a unit code; prefix is an implicit constant.
 */
package com.beldenex.widget;

public interface OnValueChangedListener {
    String prefix = "  ";

    void clear();

    Object getValue();
    void setValue(Object newVal, Object oldVal);

    int getUnit();
}
