package com.lib.common.utils;

/**
 * Common callback of long jobs (sampling, uploads, upgrades). A caller overrides only the steps
 * it needs; the others do nothing.
 */
public class CallBackCommon {

    /**
     * Empty bodies rather than abstract methods, so a caller overrides only the steps it needs.
     */
    public void callBackBegin(Object object) {
    }

    public void callBackProgress(Object object) {
    }

    public void callBackSuccess(Object object) {
    }

    public void callBackFail(Object object) {
    }

    public void callBackEnd(Object object) {
    }

    public void callBackCommon(Object object) {
    }
}
