package com.beldenex.fragment;

import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.utils.SdLocal;
import com.pelvidor.emailkit.EmailKit;

/**
 * Result of sending the export email; both outcomes are posted to the fragment handler, close the
 * dialog and report to the user.
 */
class PatientCaseManageFragment$19 implements EmailKit.GetSendCallback {
    final PatientCaseManageFragment   fragment;

    PatientCaseManageFragment$19(PatientCaseManageFragment patientcasemanagefragment) {
        fragment = patientcasemanagefragment;
    }

    /**
     * 邮件发送成功回调
     */
    @Override
    public void onSuccess() {
        fragment.mHandler.post(() -> {
            fragment.hideLoadingDialog();
            if (fragment.getContext() != null) {
                ToastUtil.showToast(fragment.getContext(), R.string.setting_text_email_already_send_tip);
            }
            // Exported files are deleted after sending unless in debug mode, where they are kept.
            if (!Setting.DEBUG) {
                SdLocal.deleteExportFolder(fragment.getContext());
            }
        });

    }

    /**
     * 邮件发送失败回调
     *
     * @param throwable 失败信息
     */
    @Override
    public void onFailure(String throwable) {
        KLog.d("xu-ye", "邮件发送失败" + throwable);
        fragment.mHandler.post(() -> {
            fragment.hideLoadingDialog();
            if (fragment.getContext() != null) {
                ToastUtil.showToast(fragment.getContext(), R.string.setting_text_email_send_fail_tip);
            }
            // The export folder is removed on failure as well, so a retry has to export again.
            if (!Setting.DEBUG) {
                SdLocal.deleteExportFolder(fragment.getContext());
            }
        });

    }
}
