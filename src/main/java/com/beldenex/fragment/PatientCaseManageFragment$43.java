package com.beldenex.fragment;

import android.view.View;

import com.main.R;

/**
 * Switches the progress dialog to its finished state with only the cancel button visible.
 */
class PatientCaseManageFragment$43 implements Runnable {
    final PatientCaseManageFragment   fragment;

    PatientCaseManageFragment$43(PatientCaseManageFragment patientCaseManageFragment) {
        fragment = patientCaseManageFragment;
    }

    public void run() {
        fragment.dialogCancelButton.setVisibility(View.VISIBLE);
        fragment.dialogOkButton.setVisibility(View.GONE);
        // The OK button is hidden, so its text and listener apply only if another step makes it
        // visible again.
        fragment.dialogOkButton.setText(R.string.storage_re_download);
        fragment.dialogOkButton.setOnClickListener(v -> {
                    fragment.removeProgressView();
                    fragment.alertDialog.dismiss();

                }
        );
    }
}
