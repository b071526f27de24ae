package com.zalreren.fragment;

import android.os.Message;

import com.blankj.utilcode.util.ToastUtils;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.utils.EcgDataResultUpdateUtils;
import com.dallatec.entity.MacureResultBean;
import com.lib.common.utils.CallBackCommon;
import com.main.R;

import java.util.HashMap;

/**
 * Callback that settles the fragment's measurement result for a case, then asks the fragment's
 * handler to redraw with message 2.
 */
class PreviewFragment$10 extends CallBackCommon {
    final PatientCaseBean patientCaseBean;
    final PreviewFragment fragment;

    PreviewFragment$10(PreviewFragment fragment, PatientCaseBean patientCaseBean) {
        this.fragment = fragment;
        this.patientCaseBean = patientCaseBean;
    }

    public void callBackSuccess(Object obj) {
        super.callBackSuccess(obj);
        // A null payload is allowed: the fragment's existing macureResultBean is kept and still
        // passed on below.
        HashMap map = (HashMap)obj;
        if(map != null) {
            MacureResultBean resultBean = (MacureResultBean) map.get("MACURERESULTBEAN");
            if(resultBean != null) {
                this.fragment.macureResultBean = resultBean;
            }
        }

        // Runs on every success, including when the map held no result, so nurse account info is
        // always attached before the redraw.
        MacureResultBean updatedBean = EcgDataResultUpdateUtils.getInstance().initNurseAccoutInfo(this.patientCaseBean, this.fragment.macureResultBean);
        this.fragment.macureResultBean = updatedBean;
        // A null case or one already diagnosed locks editing; otherwise canEditable keeps whatever
        // value it had.
        if(this.patientCaseBean == null || this.patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
            this.fragment.canEditable = false;
        }

        Message message = new Message();
        message.what = 2;
        this.fragment.weakHandler.sendMessage(message);
    }

    /**
     * The toast appears only for a non-null failure payload; the result is refreshed and message 2
     * sent either way, so the screen still redraws.
     */
    public void callBackFail(Object obj) {
        if(obj != null) {
            ToastUtils.showShort(this.fragment.getString(R.string.app_tip_network_bad));
        }

        MacureResultBean updatedBean = EcgDataResultUpdateUtils.getInstance().initNurseAccoutInfo(this.patientCaseBean, this.fragment.macureResultBean);
        this.fragment.macureResultBean = updatedBean;
        Message message = new Message();
        message.what = 2;
        this.fragment.weakHandler.sendMessage(message);
    }
}
