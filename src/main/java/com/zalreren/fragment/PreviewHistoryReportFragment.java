/*
 * Supplies a fragment whose layout is inflated once in onCreate and handed back by each
 * onCreateView call, so the same view object is reused whenever the fragment's view is rebuilt.
 */
package com.zalreren.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.fragment.BaseSimpleFragment;
import com.main.R;

public class PreviewHistoryReportFragment extends BaseSimpleFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.preview_history_report_fragment, null, false);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A reused view may still sit in the container it had last time; removeAllViewsInLayout
        // clears every child of that parent, not only mView.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (null != parent) {
            parent.removeAllViewsInLayout();
        }
        return mView;
    }

    private void init(){

    }

}
