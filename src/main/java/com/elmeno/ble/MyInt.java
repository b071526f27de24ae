package com.elmeno.ble;

/**
 * An int the native upgrade file reader (com.newland.core.Native) writes its results into: it
 * sets the field "value".
 */
public class MyInt {
    /**
     * Native code looks this field up by name, so renaming it breaks the upgrade file reader.
     */
    private int value;

    public MyInt(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
