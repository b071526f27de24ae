/*
 * Splits fragment view setup into fixed template steps. The root layout from
 * getRootViewLayoutResId is inflated and stored in mView. Then onInitViews, onRootViewCreated and
 * onInitData run in that order, from onCreateView, onViewCreated and onActivityCreated. Subclasses
 * supply the layout and the two init hooks, and look up children through findViewById.
 */
package com.common.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 【重要】
 * 避免使用{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}，
 * 优先使用{@link #onInitViews(Bundle)};
 * 优先使用{@link #onInitData(Bundle)};
 * 如有必要使用{@link #onRootViewCreated(Bundle)};
 */
public abstract class BaseAbsFragment extends BaseSimpleFragment
{
	@Nullable
	@Override public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// attachToRoot is false because the framework attaches the returned view. mView is set
		// before onInitViews so that findViewById already works inside it.
		mView = inflater.inflate(getRootViewLayoutResId(), container, false);
		onInitViews(savedInstanceState);
		return mView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		onRootViewCreated(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		onInitData(savedInstanceState);
	}

	/**
	 * 不推荐
	 * 子实现 ViewCreated 后回调
	 *
	 * @param savedInstanceState
	 */
	public void onRootViewCreated(@Nullable Bundle savedInstanceState)
	{
	}

	/**
	 * 获取根节点{@link #mView}的布局ResID
	 */
	@LayoutRes
	public abstract int getRootViewLayoutResId();

	/**
	 * 初始化试图
	 *
	 * @param savedInstanceState
	 */
	public abstract void onInitViews(@Nullable Bundle savedInstanceState);

	/**
	 * 初始化数据
	 *
	 * @param savedInstanceState
	 */
	public abstract void onInitData(@Nullable Bundle savedInstanceState);

	/**
	 * 查找子View
	 *
	 * @param id 子View的ID
	 * @param <T>
	 */
	@SuppressWarnings("unchecked")
	public final <T extends View> T findViewById(@IdRes int id)
	{
		// Falls back to getView() when mView is unset and returns null before any view exists. A
		// wrong T surfaces as a ClassCastException at the caller's assignment.
		if (mView == null) mView = getView();
		if (mView != null) return (T) mView.findViewById(id);
		return null;
	}

}
