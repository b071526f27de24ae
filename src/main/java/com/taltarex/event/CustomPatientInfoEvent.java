/*
 * Holds one custom-info JSON string, which is set at construction and can be replaced through its
 * setter, with no parsing or checks.
 */
package com.taltarex.event;

public class CustomPatientInfoEvent {
    private  String customInfoJson;

    public String getCustomInfoJson() {
        return customInfoJson;
    }

    public void setCustomInfoJson(String customInfoJson) {
        this.customInfoJson = customInfoJson;
    }
    public CustomPatientInfoEvent(String customInfoJson) {
        this.customInfoJson = customInfoJson;
    }
}
