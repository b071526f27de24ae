package com.zalreren.fragment;

import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;

/**
 * Lock result: editing is allowed only when the lock succeeds; both outcomes send message 0 to
 * refresh.
 */
class PreviewFragment$41 extends CallBackCommon {
    final PreviewFragment fragment;

    PreviewFragment$41(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public void callBackSuccess(Object obj) {
        KLog.i("MyTag", "上锁成功" + obj);
        this.fragment.canEditable = true;
        this.fragment.weakHandler.sendEmptyMessage(0);
    }

    public void callBackFail(Object obj) {
        KLog.i("MyTag", "上锁失败" + obj);
        this.fragment.canEditable = false;
        this.fragment.weakHandler.sendEmptyMessage(0);
    }
}
