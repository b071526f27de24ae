/*
 * Holds a test identifier string and an integer function type, both mutable through plain
 * accessors; a new instance has a null id and a type of zero.
 */
package com.beldenex.entity;

public class PrintEcgType {
    private String advanceECGTestId;
    private int functionType;


    public String getAdvanceECGTestId() {
        return advanceECGTestId;
    }

    public void setAdvanceECGTestId(String advanceECGTestId) {
        this.advanceECGTestId = advanceECGTestId;
    }

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }
}
