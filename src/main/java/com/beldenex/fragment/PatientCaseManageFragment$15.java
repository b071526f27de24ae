package com.beldenex.fragment;

import android.support.v4.app.FragmentActivity;

import com.beldenex.entity.PatientCaseBean;
import com.main.utils.ftp.UpDataListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts upload results for one batch of totalNum cases and turns them into a percentage for the
 * progress dialog.
 */
class PatientCaseManageFragment$15 implements UpDataListener {
    final PatientCaseManageFragment   fragment;

    final int totalNum;
    AtomicInteger     succeedNum;
    AtomicInteger     failedNum;
    AtomicInteger     patientCaseId;

    PatientCaseManageFragment$15(PatientCaseManageFragment patientCaseManageFragment,int num) {
        fragment = patientCaseManageFragment;
        totalNum = num;
        succeedNum = new AtomicInteger(0);
        failedNum = new AtomicInteger(0);
        patientCaseId = new AtomicInteger(0);
    }

    /**
     * Repeated callbacks with the same case id as the last callback are counted once; the id is
     * stored after the check, so only consecutive repeats are merged.
     */
    public void UpSuccessDataListener(PatientCaseBean patientCase) {
        //同一病例连续回调只统计一次
        if(patientCaseId.get() != patientCase.getId()){
            succeedNum.incrementAndGet();
            // Example: 3 succeeded of 8 gives 3 * 100 / 8 = 37.5, truncated to 37. A totalNum of 0
            // makes the float division infinite and the cast yields Integer.MAX_VALUE.
            final int progress = (int) (succeedNum.get() * 100.0f / totalNum);
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(() -> {
                    // The fragment may be detached by the time the UI thread runs this.
                    if (fragment.isAdded()) {
                        fragment.uploadSuccess(progress, totalNum, succeedNum.get(), failedNum.get());
                    }
                });
            }

        }
        patientCaseId.set(patientCase.getId());
    }


    /**
     * Failures share the same last-id check as successes, so a failure right after a success for
     * the same case is not counted.
     */
    public void UpFailDataListener(PatientCaseBean patientCase) {
        if(patientCaseId.get() != patientCase.getId()){
            failedNum.incrementAndGet();
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // Progress reflects successes only, so failed cases keep it below 100.
                int progress1 = (int) (succeedNum.get() * 100.0f / totalNum);

                fragment.uploadFail(progress1,"",totalNum, succeedNum.get(),failedNum.get());
            });

        }
        patientCaseId.set(patientCase.getId());
    }


    @Override
    public void UpFlashDataListener() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        //刷新UI
        activity.runOnUiThread(() -> {
            fragment.mRefreshLayout.autoRefresh();

        });
    }
}
