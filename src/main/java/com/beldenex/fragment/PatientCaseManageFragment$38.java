package com.beldenex.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.lib.common.util.log.KLog;
import com.main.R;

/**
 * Shows the upload summary after failures and offers to upload again.
 */
class PatientCaseManageFragment$38 implements Runnable {
    final PatientCaseManageFragment   fragment;

    final int totalNum; int succeedNum; int failedNum; int progress;

    PatientCaseManageFragment$38(PatientCaseManageFragment patientCaseManageFragment, int progress1, int num, int succeed, int failed) {
        fragment = patientCaseManageFragment;
        progress = progress1;
        totalNum = num;
        this.succeedNum = succeed;
        this.failedNum = failed;
    }

    public void run() {
        KLog.d(String.format("上传失败进度:%d%%", new Object[]{Integer.valueOf(progress)}));
        // The string resource takes three integers in order: total, succeeded, failed.
        String format = String.format(fragment.getString(R.string.usercenter_upload_succeed_failed_count_message),
                new Object[]{Integer.valueOf(totalNum),Integer.valueOf(succeedNum),Integer.valueOf(failedNum)});
        fragment.updateProgressMessage(format);
        fragment.dialogCancelButton.setVisibility(View.VISIBLE);
        fragment.dialogOkButton.setVisibility(View.VISIBLE);
        fragment.dialogOkButton.setText(R.string.storage_re_upload);
        // Retry closes this dialog and clicks the upload button again, starting a new upload.
        fragment.dialogOkButton.setOnClickListener(v -> {

            fragment.removeProgressView();
            fragment.alertDialog.dismiss();
            //重新上传
            ((LinearLayout)(fragment.mView.findViewById(R.id.btn_upload))).performClick();
        });
    }
}
