/*
 * onCreateView inflates onBindLayout without attaching it to the container, keeps the view in
 * mView and calls initView. onViewCreated then calls initData, so data loading runs only after the
 * views have been found. getToolbarTitle must be implemented but is not called here.
 */
package com.lib.common.mvvm;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：子类给出布局{@link #onBindLayout()}，在{@link #initView(View)}中查找控件，
 * 在{@link #initData()}中加载数据
 */
public abstract class BaseFragment extends Fragment {

    protected View mView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(onBindLayout(), container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @LayoutRes
    public abstract int onBindLayout();

    public abstract void initView(View view);

    public abstract void initData();

    public abstract String getToolbarTitle();

    /**
     * 关闭所在的Activity
     */
    public void finishActivity() {
        // getActivity is null while the fragment is detached, and the call then does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
