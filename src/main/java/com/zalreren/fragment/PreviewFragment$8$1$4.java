package com.zalreren.fragment;

import com.lib.common.utils.ToastUtil;
import com.main.utils.ftp.ConnectListener;

/**
 * FTP connection listener; only a failed connect is acted on, showing its message and ending the
 * loading state.
 */
class PreviewFragment$8$1$4 implements ConnectListener {
    final PreviewFragment$8$1 this$2;
    
    PreviewFragment$8$1$4(final PreviewFragment$8$1 outer) {
        this.this$2 = outer;
    }
    
    @Override
    public void connectListener(final boolean b, final String s) {
        if (!b) {
            if (this.this$2.this$1.this$0.getActivity() != null) {
                this.this$2.this$1.this$0.getActivity().runOnUiThread(() -> ToastUtil.showToast(PreviewFragment$8$1$4.this.this$2.this$1.this$0.getActivity(), s));
            }
            this.this$2.this$1.this$0.hideLoadingDialog();
        }
    }
}
