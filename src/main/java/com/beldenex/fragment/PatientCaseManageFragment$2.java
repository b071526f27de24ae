package com.beldenex.fragment;

import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ToastUtil;
import com.main.R;

/**
 * Progress and result callbacks for an export to storage.
 */
class PatientCaseManageFragment$2 extends CallBackCommon {
    final PatientCaseManageFragment   fragment;

    PatientCaseManageFragment$2(PatientCaseManageFragment patientCaseManageFragment) {
        fragment = patientCaseManageFragment;
    }

    // com.lib.common.utils.CallBackCommon
    public void callBackProgress(Object info) {
        // info is formatted with %d, so it must be an integer type; any other type makes
        // String.format throw.
        String content = String.format("%s %d %%", new Object[]{fragment.getString(R.string.main_text_export_ing), info});
        fragment.updateExportMessage(content);
    }

    // com.lib.common.utils.CallBackCommon
    public void callBackSuccess(Object info) {
        fragment.mHandler.post(() -> {
            fragment.hideLoadingDialog();
            // The fragment may be detached, making the context null, so the toast is guarded and
            // its failure only logged.
            try {
                ToastUtil.showToast(fragment.getContext(), R.string.usercenter_tip_export_success);
            } catch (Exception e) {
                KLog.e(e.getLocalizedMessage());
            }
        });
    }

    // com.lib.common.utils.CallBackCommon
    public void callBackFail(Object info) {
        fragment.mHandler.post(() -> {
            fragment.hideLoadingDialog();
            // A failure without a message just closes the dialog without a toast.
            if (info != null) {
                try {
                    ToastUtil.showToast(fragment.getContext(), info.toString());
                } catch (Exception e) {
                    KLog.e(e.getLocalizedMessage());
                }
            }
        });
    }
}
