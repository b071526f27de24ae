package com.zalreren.fragment;

import com.beldenex.entity.PatientCaseBean;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.utils.ftp.UpDataListener;

/**
 * FTP upload listener; success and failure both set the static diagnostic flag and close the
 * loading dialog.
 */
class PreviewFragment$8$1$5 implements UpDataListener {
    final PreviewFragment$8$1 this$2;
    
    PreviewFragment$8$1$5(final PreviewFragment$8$1 outer) {
        this.this$2 = outer;
    }
    
    @Override
    public void UpSuccessDataListener(final PatientCaseBean patientCaseBean) {
        PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN = true;
        if (this.this$2.this$1.this$0.getActivity() != null) {
            this.this$2.this$1.this$0.getActivity().runOnUiThread(() -> ToastUtil.showToast(PreviewFragment$8$1$5.this.this$2.this$1.this$0.getActivity(), PreviewFragment$8$1$5.this.this$2.this$1.this$0.getString(R.string.main_text_upload_success)));
        }
        this.this$2.this$1.this$0.hideLoadingDialog();
    }
    
    @Override
    public void UpFailDataListener(final PatientCaseBean patientCaseBean) {
        PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN = true;
        if (this.this$2.this$1.this$0.getActivity() != null) {
            this.this$2.this$1.this$0.getActivity().runOnUiThread(() -> ToastUtil.showToast(PreviewFragment$8$1$5.this.this$2.this$1.this$0.getActivity(), PreviewFragment$8$1$5.this.this$2.this$1.this$0.getString(R.string.main_text_upload_fail)));
        }
        this.this$2.this$1.this$0.hideLoadingDialog();
    }
    
    /**
     * This callback only closes the loading dialog, with no message.
     */
    @Override
    public void UpFlashDataListener() {
        this.this$2.this$1.this$0.hideLoadingDialog();
    }
}
