/*
 * Inflates the top-bar layout once in onCreate, without a parent, and hands that same view back
 * from every onCreateView call.
 */
package com.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.main.R;

/**
 * 空白Fragment，显示 app_topbar_fragment 布局
 */
public class EmptyFragment extends BaseSimpleFragment
{
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.app_topbar_fragment, null, false);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// If the cached view is still attached from an earlier creation, every view of that old
		// parent is removed so the view can be attached again.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null)
		{
			parent.removeAllViewsInLayout();
		}
		return mView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void init()
	{
	}
}
