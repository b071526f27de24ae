package com.zalreren.fragment;

import com.lib.common.BaseApplication;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ToastUtil;
import com.login.manager.LoginManager;
import com.main.R;

/**
 * Result of a login in emergency use mode: success turns that mode off; both paths close the
 * dialog on the main thread.
 */
class PreviewFragment$39 extends CallBackCommon {
    final PreviewFragment fragment;

    PreviewFragment$39(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public void callBackSuccess(Object obj) {
        // Set before the post, so the mode changes even if the UI update runs later.
        LoginManager.getInstance().setEmergencyUseMode(false);
        BaseApplication.commonHandler.post(new Runnable() {
            public void run() {
                fragment.hideLoadingDialog();
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_login_login_success);
            }
        });

    }

    public void callBackFail(Object obj) {
        BaseApplication.commonHandler.post(new Runnable() {
            public void run() {
                fragment.hideLoadingDialog();
                // The failure payload's toString is shown as the toast text; a null payload shows
                // no message.
                if(obj != null) {
                    ToastUtil.showToast(BaseApplication.getInstance(), obj.toString());
                }
            }
        });

    }
}
