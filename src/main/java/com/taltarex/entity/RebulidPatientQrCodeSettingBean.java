package com.taltarex.entity;

import java.util.HashMap;

/**
 * @Description 新格式二维码的内容 (JSON): the required and the other patient fields, each keyed by
 * its SimplePatientQRcodeEnum code.
 */
public class RebulidPatientQrCodeSettingBean {
    /**
     * No setter or constructor assigns these, so each map stays null unless filled from the JSON.
     */
    private HashMap<Integer, String> mustData;
    private HashMap<Integer, String> configData;

    public HashMap<Integer, String> getMustData() {
        return mustData;
    }

    public HashMap<Integer, String> getConfigData() {
        return configData;
    }
}
