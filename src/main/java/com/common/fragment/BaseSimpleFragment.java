/*
 * Base fragment that adds shared helpers on top of the support Fragment: transaction shortcuts on
 * the host activity's fragment manager, activity start and finish wrappers with transition
 * animations, a single loading dialog, and time-based double-click guards that share
 * lastClickTime. It registers itself with ObserverManager under the cancel-login key in onCreate
 * and removes itself in onDestroy. A notify with that key hides the loading dialog. Each onResume
 * clears the click time and starts the remote diagnosis heartbeat query.
 */
package com.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.main.R;

public class BaseSimpleFragment extends Fragment implements Observer
{
	protected AlertDialog loadingDialog;
	protected View mView;
	/**
	 * True from onPause until the next onResume; starts false.
	 */
	public boolean isFragmentPause = false;//判断Fragment是否暂停

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ObserverManager.getInstance().addObserver("notify_click_cancel_login", this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isFragmentPause = false;
		// Resetting to 0 means the first click after resuming is never treated as quick.
		setLastClickTime(0);
		RemoteDiagnosisManager.getInstance().startQueryHeartbeatStatus(getContext());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		isFragmentPause = true;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// The dialog is dismissed here so it does not outlive the fragment. The removeObserver key
		// must match the one added in onCreate.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		ObserverManager.getInstance().removeObserver("notify_click_cancel_login", this);
		super.onDestroy();
	}

	/**
	 * 关闭fragment
	 */
	public void finishFragment()
	{
		// A null activity or a commit after state is saved throws. Both are caught and only
		// logged.
		try
		{
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		} catch (Exception e)
		{
			KLog.e(Log.getStackTraceString(e));
		}
	}

	public void switchFragment(int contentViewId, Fragment fragment)
	{
		getActivity().getSupportFragmentManager().beginTransaction().replace(contentViewId, fragment)
				.commit();
	}

	public void replaceFragment(int contentViewId, Fragment fragment)
	{
		getActivity().getSupportFragmentManager().beginTransaction().replace(contentViewId, fragment)
				.commit();
	}

	public void addFragment(int contentViewId, Fragment fragment)
	{
		// Unlike the other transaction helpers this uses commitAllowingStateLoss, so it does not
		// throw once the activity state has been saved.
		getActivity().getSupportFragmentManager().beginTransaction().add(contentViewId, fragment)
				.show(fragment).commitAllowingStateLoss();
	}

	/**
	 * 封装startActivity
	 *
	 * @param intent Intent
	 * @param anim 是否使用进入动画
	 */
	public void startActivity(Intent intent, boolean anim)
	{
		startActivity(intent);
		if (anim)
		{
			getActivity().overridePendingTransition(R.anim.lib_push_left_right_in, 0);
		}
	}

	/**
	 * 封装startActivityAnim
	 *
	 * @param intent Intent
	 * @param enterAnim
	 * @param exitAnim
	 */
	public void startActivityAnim(Intent intent, int enterAnim, int exitAnim)
	{
		if (intent == null)
		{
			return;
		}
		startActivity(intent);
		getActivity().overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * 封装startActivityForResult
	 *
	 * @param intent Intent
	 * @param requestCode int
	 * @param anim 是否使用进入动画
	 */
	public void startActivityForResult(Intent intent, int requestCode, boolean anim)
	{
		startActivityForResult(intent, requestCode);
		if (anim)
		{
			getActivity().overridePendingTransition(R.anim.lib_push_left_right_in, 0);
		}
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
			return;
		}
		startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * 封装finish
	 *
	 * @param anim 是否使用退出动画
	 */
	public void finish(boolean anim)
	{
		getActivity().finish();
		if (anim)
		{
			getActivity().overridePendingTransition(0, R.anim.lib_push_left_right_out);
		}
	}

	/**
	 * 封装finish带anim
	 *
	 * @param enterAnim
	 * @param exitAnim
	 */
	public void finishAnim(int enterAnim, int exitAnim)
	{
		Activity activity = getActivity();
		// Unlike finish(boolean), this does nothing when the fragment has no activity.
		if (activity != null)
		{
			activity.finish();
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/**
	 * 上一次点击时间
	 */
	protected long lastClickTime;

	public long getLastClickTime()
	{
		return lastClickTime;
	}

	public void setLastClickTime(long lastClickTime)
	{
		this.lastClickTime = lastClickTime;
	}

	public void showLoadingDialog(final int loadTitleResId, final android.view.View.OnClickListener canCancelOnClickListener)
	{
		// Runs on the UI thread and creates the dialog only when none is held, so repeated calls
		// show a single dialog. Without an activity nothing happens.
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (loadingDialog == null)
					{
						loadingDialog = DialogSystemUtil.showProgressDialog(getActivity(), loadTitleResId, canCancelOnClickListener);
					}
				}
			});
	}

	public void hideLoadingDialog()
	{
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (loadingDialog != null)
					{
						loadingDialog.dismiss();
						// Clearing the field lets the next showLoadingDialog create a fresh
						// dialog.
						loadingDialog = null;
					}
				}
			});
	}

	//判断时间控制快速双击 1s
	public boolean checkIfQuickClick()
	{
		// A click within 1000 ms of the last accepted one returns true without updating
		// lastClickTime, so taps are measured from the last accepted click. Example: last is 5000
		// and now is 5800, giving 800, which counts as quick. At 6200 the gap is 1200, so the
		// click is accepted and stored.
		long currentClickTime = System.currentTimeMillis();
		long timeInterval = currentClickTime - lastClickTime;
		if (timeInterval <= 1000)
		{
			return true;
		} else
		{
			lastClickTime = currentClickTime;
			return false;
		}
	}

	//判断时间控制快速双击 2s
	public boolean checkIfQuickClick2()
	{
		long currentClickTime = System.currentTimeMillis();
		long timeInterval = currentClickTime - lastClickTime;
		if (timeInterval <= 2000)
		{
			return true;
		} else
		{
			lastClickTime = currentClickTime;
			return false;
		}
	}

	//判断时间控制快速双击 timeInterval
	public boolean checkIfQuickClick(int timeInterval)
	{
		// Same rule with a window in ms chosen by the caller. All three variants share
		// lastClickTime.
		long currentClickTime = System.currentTimeMillis();
		long clickInterval = currentClickTime - lastClickTime;
		if (clickInterval <= timeInterval)
		{
			return true;
		} else
		{
			lastClickTime = currentClickTime;
			return false;
		}
	}

	public AlertDialog getLoadingDialog()
	{
		return loadingDialog;
	}

	@Override
	public void notify(String message, Object paramObject, Object extraObject)
	{
		// Other messages are ignored.
		if (message.equals("notify_click_cancel_login"))
		{
			hideLoadingDialog();
		}
	}
}
