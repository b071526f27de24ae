package com.dallatec.task;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.main.R;
import com.main.utils.ftp.ConnectListener;

    /**
     * Reports an FTP connection failure to the user, but only when isTcp is set. A successful
     * connection does nothing.
     */
    class BaseSampleTask$7 implements ConnectListener {
        final /*synthetic*/ BaseSampleTask this$0;
        final /*synthetic*/ boolean val$isTcp;

        BaseSampleTask$7(BaseSampleTask baseSampleTask, boolean z) {
            this.this$0 = baseSampleTask;
            this.val$isTcp = z;
        }

        @Override // com.main.utils.ftp.ConnectListener
        public void connectListener(boolean enableState, String msg) {
            if (!enableState && this.val$isTcp) {
                ToastUtils.showShort("FTP" + StringUtils.getString(R.string.storage_tip_upload_fail));
            }
        }
    }
