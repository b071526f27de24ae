package com.beldenex.fragment;

import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ToastUtil;
import com.main.utils.ftp.ConnectListener;

/**
 * Reacts to the FTP connection attempt; the callback may arrive off the main thread, so all UI
 * work is posted to the activity's UI thread.
 */
class PatientCaseManageFragment$14 implements ConnectListener {
    final PatientCaseManageFragment   fragment;

    PatientCaseManageFragment$14(PatientCaseManageFragment patientCaseManageFragment) {
        fragment = patientCaseManageFragment;
    }

    // com.main.utils.ftp.ConnectListener
    public void connectListener(final boolean isConnect, final String ftpMsg) {
        // On failure the server message is shown and the list refreshes; with no attached activity
        // nothing is shown.
        if (!isConnect) {
            KLog.d("zhyyyy", "isconnect", Boolean.valueOf(isConnect));
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(() -> {
                    ToastUtil.showToast(BaseApplication.getInstance(), ftpMsg);
                    fragment.hideLoadingDialog();
                    fragment.mRefreshLayout.autoRefresh();
                });
            }
        } else {
            if (fragment.getActivity() != null) {
                // On success the progress view replaces the loading dialog.
                fragment.getActivity().runOnUiThread(() -> {
                    //显示上传进度
                    fragment.showProgressFtpUpload();
                    fragment.hideLoadingDialog();
                });
            }

        }
    }
}
