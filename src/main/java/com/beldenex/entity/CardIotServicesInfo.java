/*
 * Holds two string values, a services version and a current time, with plain getters and setters
 * and no conversion or checks.
 */
package com.beldenex.entity;

public class CardIotServicesInfo {
    private String SERVICES_VERSION;
    private String CURRENT_TIME;

    public String getSERVICES_VERSION() {
        return SERVICES_VERSION;
    }

    public void setSERVICES_VERSION(String SERVICES_VERSION) {
        this.SERVICES_VERSION = SERVICES_VERSION;
    }

    public String getCURRENT_TIME() {
        return CURRENT_TIME;
    }

    public void setCURRENT_TIME(String CURRENT_TIME) {
        this.CURRENT_TIME = CURRENT_TIME;
    }
}
