/*
 * Holds a function-type string and a data string, set together by the constructor or individually.
 */
package com.beldenex.entity;

public class SmartEcgItemAddParam {

    private String functionType;

    private String data;

    /**
     * This accessor pair is named getFunction and setFunction, not after the functionType field it
     * reads.
     */
    public String getFunction() {
        return functionType;
    }

    public void setFunction(String functionType) {
        this.functionType = functionType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public SmartEcgItemAddParam(String functionType, String data) {
        this.functionType = functionType;
        this.data = data;
    }
}
