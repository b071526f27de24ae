/*
 * Backs a ViewPager with a fixed list of fragments, one page per entry in list order.
 */
package com.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器，每页一个Fragment
 */
public class FragmentAdapter extends FragmentPagerAdapter
{
	private final List<? extends Fragment> mFragments;

	public FragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments)
	{
		super(fm);
		// Keeps the caller's list itself, so later changes to it change the pages.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		return mFragments.get(position);
	}

	@Override
	public int getCount()
	{
		return mFragments.size();
	}
}
