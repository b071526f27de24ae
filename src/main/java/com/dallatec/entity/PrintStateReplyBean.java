/*
 * Holds one printer status reply as plain mutable fields: five boolean state flags, a print buffer
 * length, the ac and dc flags and a float batteryV. Nothing here parses or checks values. A caller
 * fills the fields through setters and reads them through getters, and toString renders every
 * field on one line.
 */
package com.dallatec.entity;

public class PrintStateReplyBean {

    /**
     * Every boolean flag starts false and printBufferLength starts at 0, so a bean no setter has
     * touched reports all states off and an empty buffer.
     */
    private boolean runState = false;
    //走纸状态
    private boolean paperState = false;
    //走纸器黑标状态
    private boolean blackLabelState = false;
    //仓体打开状态
    private boolean doorState = false;
    //打印头温度状态
    private boolean headTemperatureState = false;

    //打印缓存区的长度
    private int printBufferLength = 0;

    private boolean ac = false;

    private boolean dc = false;

    /**
     * Has no initializer, so it reads 0.0f until setBatteryV is called, and no range is checked.
     */
    private float batteryV;

    public int getPrintBufferLength() {
        return printBufferLength;
    }

    /**
     * Accepts any int, including negative values, since nothing here bounds it.
     */
    public void setPrintBufferLength(int printBufferLength) {
        this.printBufferLength = printBufferLength;
    }

    public boolean isRunState() {
        return runState;
    }

    public void setRunState(boolean runState) {
        this.runState = runState;
    }

    public boolean isPaperState() {
        return paperState;
    }

    public void setPaperState(boolean paperState) {
        this.paperState = paperState;
    }

    public boolean isBlackLabelState() {
        return blackLabelState;
    }

    public void setBlackLabelState(boolean blackLabelState) {
        this.blackLabelState = blackLabelState;
    }

    public boolean isDoorState() {
        return doorState;
    }

    public void setDoorState(boolean doorState) {
        this.doorState = doorState;
    }

    public boolean isHeadTemperatureState() {
        return headTemperatureState;
    }

    public void setHeadTemperatureState(boolean headTemperatureState) {
        this.headTemperatureState = headTemperatureState;
    }

    public boolean isAc() {
        return ac;
    }

    public void setAc(boolean ac) {
        this.ac = ac;
    }

    public boolean isDc() {
        return dc;
    }

    public void setDc(boolean dc) {
        this.dc = dc;
    }

    public float getBatteryV() {
        return batteryV;
    }

    public void setBatteryV(float batteryV) {
        this.batteryV = batteryV;
    }

    @Override
    public String toString() {
        // Lists all nine fields in declaration order, so a new field appears in this output only
        // if it is added here by hand.
        return "PrintStateReplyBean{" +
                "runState=" + runState +
                ", paperState=" + paperState +
                ", blackLabelState=" + blackLabelState +
                ", doorState=" + doorState +
                ", headTemperatureState=" + headTemperatureState +
                ", printBufferLength=" + printBufferLength +
                ", ac=" + ac +
                ", dc=" + dc +
                ", batteryV=" + batteryV +
                '}';
    }
}
