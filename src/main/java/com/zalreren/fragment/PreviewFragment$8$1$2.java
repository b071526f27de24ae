package com.zalreren.fragment;

import com.lib.common.utils.DialogSystemUtil;
import com.main.R;

/**
 * Shows the upload-failure text with the list of missing required fields; posted through the
 * fragment's handler.
 */
class PreviewFragment$8$1$2 implements Runnable {
    final PreviewFragment$8$1 this$2;
    final String val$warnMessageStr;
    
    PreviewFragment$8$1$2(final PreviewFragment$8$1 outer, final String warnMessageStr) {
        this.this$2 = outer;
        this.val$warnMessageStr = warnMessageStr;
    }
    
    @Override
    public void run() {
        this.this$2.this$1.this$0.idNullDialog = DialogSystemUtil.alertCustomView(this.this$2.this$1.this$0.getActivity(), this.val$warnMessageStr, 0, R.string.app_ok, null);
    }
}
