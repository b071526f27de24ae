package com.zalreren.fragment;

import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;

/**
 * Receives a task id and uses it to lock the case, preferring patientInfoBean over the frozen
 * case's archives.
 */
class PreviewFragment$40 extends CallBackCommon {
    final PreviewFragment fragment;

    PreviewFragment$40(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public void callBackSuccess(Object obj) {
        // obj must be non-null here and in the failure log below, or toString throws.
        KLog.i("MyTag", "获取taskId成功：" + obj.toString());
        if(this.fragment.patientInfoBean != null) {
            this.fragment.patientInfoBean.setTaskId(obj.toString());
            this.fragment.lockCase(this.fragment.patientInfoBean);
        } else if(this.fragment.freezePatientCaseBean != null) {
            this.fragment.freezePatientCaseBean.getArchivesBean().setTaskId(obj.toString());
            this.fragment.lockCase(this.fragment.freezePatientCaseBean.getArchivesBean());
        }
    }

    /**
     * Without a task id the case stays read-only; message 0 refreshes the UI.
     */
    public void callBackFail(Object obj) {
        KLog.i("MyTag", "获取taskId失败：" + obj.toString());
        this.fragment.canEditable = false;
        this.fragment.weakHandler.sendEmptyMessage(0);
    }
}
