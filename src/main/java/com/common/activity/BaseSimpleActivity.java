/*
 * Every activity built on this registers itself with ActivityManager for its whole life, and gets
 * helpers for fragment swaps, animated start and finish, and a tap throttle kept in lastClickTime.
 */
package com.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lib.common.manager.ActivityManager;

/**
 * 所有Activity的基类：创建时加入{@link ActivityManager}的栈，销毁时移出
 */
public class BaseSimpleActivity extends AppCompatActivity
{
	/**
	 * 上一次点击时间
	 */
	protected long lastClickTime;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 用fragment替换contentViewId中的内容
	 */
	public void replaceFragment(Fragment fragment, int contentViewId)
	{
		getSupportFragmentManager().beginTransaction().replace(contentViewId, fragment).commit();
	}

	/**
	 * 封装finish带anim
	 *
	 * @param enterAnim
	 * @param exitAnim
	 */
	public void finishAnim(int enterAnim, int exitAnim)
	{
		finish();
		// The transition override must follow the finish or start call for it to apply to that
		// change.
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * 封装startActivityForResultAnim
	 *
	 * @param intent Intent
	 * @param requestCode int
	 * @param enterAnim
	 * @param exitAnim
	 */
	public void startActivityForResultAnim(Intent intent, int requestCode, int enterAnim, int exitAnim)
	{
		if (intent == null)
		{
			// A null intent does nothing, with no animation either.
			return;
		}
		startActivityForResult(intent, requestCode);
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void setLastClickTime(long lastClickTime)
	{
		this.lastClickTime = lastClickTime;
	}

	//判断时间控制快速双击 timeInterval
	public boolean checkIfQuickClick(int timeInterval)
	{
		long currentClickTime = System.currentTimeMillis();
		long clickInterval = currentClickTime - lastClickTime;
		// Example: last accepted tap at 1000 ms, new tap at 1300, interval 500 gives 300, a quick
		// click; the time is not updated then, so the gap counts from the last accepted tap. With
		// lastClickTime at 0, the first tap always passes.
		if (clickInterval <= timeInterval)
		{
			return true;
		} else
		{
			lastClickTime = currentClickTime;
			return false;
		}
	}
}
