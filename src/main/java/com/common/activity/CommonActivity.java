/*
 * Hosts many pages in one activity. The static starters pack a PageEnum and an optional Bundle
 * into the intent; onCreate reads them back, maps the enum to a fragment class name, builds that
 * fragment by reflection with the Bundle as its arguments and puts it in the content layout. The
 * mapping uses class-name strings, so moving or renaming a fragment class is not caught at compile
 * time and fails only when that page opens.
 */
package com.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.common.entity.dictionary.PageEnum;
import com.main.R;

/**
 * 通用页面：按{@link PageEnum}打开对应的Fragment，调用者的Bundle作为该Fragment的arguments（null仍为null）
 */
public class CommonActivity extends BaseSimpleActivity
{
	private static final String KEY_PAGE_ENUM = "pageEnum";
	private static final String KEY_PAGE_BUNDLE = "data";

	public static void startCommonActivity(Context context, PageEnum pageEnum, Bundle bundle)
	{
		Intent intent = getCommonIntent(context, pageEnum, bundle);
		// A context that is not an activity (such as the application) can only start it in a new
		// task.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 结果回到activity的onActivityResult
	 */
	public static void startCommonActivityForResult(Activity activity, PageEnum pageEnum, Bundle bundle, int requestCode)
	{
		// Built with the activity itself as context, so no new-task flag is needed.
		activity.startActivityForResult(getCommonIntent(activity, pageEnum, bundle), requestCode);
	}

	/**
	 * 结果回到fragment的onActivityResult
	 */
	public static void startCommonActivityForResult(Fragment fragment, PageEnum pageEnum, Bundle bundle, int requestCode)
	{
		// The fragment must be attached, since its context builds the intent.
		fragment.startActivityForResult(getCommonIntent(fragment.getContext(), pageEnum, bundle), requestCode);
	}

	private static Intent getCommonIntent(Context context, PageEnum pageEnum, Bundle bundle)
	{
		Intent intent = new Intent(context, CommonActivity.class);
		// The enum travels as a Serializable extra and is cast back in onCreate.
		intent.putExtra(KEY_PAGE_ENUM, pageEnum);
		intent.putExtra(KEY_PAGE_BUNDLE, bundle);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity);

		PageEnum pageEnum = (PageEnum) getIntent().getSerializableExtra(KEY_PAGE_ENUM);
		Bundle bundle = getIntent().getBundleExtra(KEY_PAGE_BUNDLE);
		// Runs on every onCreate, including after recreation, so a fresh fragment with the
		// original Bundle replaces any restored one.
		Fragment fragment = Fragment.instantiate(this, getPageFragmentClassName(pageEnum), bundle);
		replaceFragment(fragment, R.id.commonContentLayout);
	}

	/**
	 * 每个页面对应的Fragment类名
	 */
	static String getPageFragmentClassName(PageEnum pageEnum)
	{
		// A null pageEnum makes this switch throw NullPointerException before the default case is
		// reached.
		switch (pageEnum)
		{
			case TEST:
				return "com.test.fragment.TestFragment";
			case LOGIN:
				return "com.login.fragment.LoginFragment";
			// Both values open the same settings fragment.
			case LOGIN_SERVER_SETTING:
			case SERVER_SETTING:
				return "com.login.fragment.LoginServerSettingFragment";
			case PATIENT:
				return "com.beldenex.fragment.PatientFragment";
			case SETTING:
				return "com.taltarex.fragment.SettingFragment";
			case PREVIEW:
				return "com.zalreren.fragment.PreviewFragment";
			case PRINT_PREVIEW:
				return "com.zalreren.fragment.PrintPreviewFragment";
			case HELP:
				return "com.cytetor.fragment.HelpFragment";
			case SCAN:
				return "com.ixletra.fragment.ScanFragment";
			case WIFI:
				return "com.taltarex.fragment.SettingWlanFragment";
			case ETHERNET:
				return "com.taltarex.fragment.SettingEthernetFragment";
			case MY_DEVICE:
				return "com.taltarex.fragment.SettingMyDeviceFragment";
			case ACCOUNT_MANAGE:
				return "com.taltarex.fragment.SettingAccountManageFragment";
			case SYSTEM_DEFEND:
				return "com.taltarex.fragment.SettingSysDefendFragment";
			case CHANGE_PASSWORD:
				return "com.taltarex.fragment.SettingChangePwdFragment";
			case NET_SETTING:
				return "com.taltarex.fragment.SettingCommFragment";
			case FACTORY_SETTING:
				return "com.taltarex.fragment.SettingSysFactoryFragment";
			case PATIENT_CASE_HISTORY:
				return "com.beldenex.fragment.PatientCaseHistoryFragment";
			case BLUETOOTH_SETTING:
				return "com.taltarex.fragment.SettingBuletoothFragment";
			case DICOMSERVERTEST:
				return "com.test.fragment.DicomServerTestFragment";
			default:
				// Any enum value not listed here ends in this exception, so each new page needs
				// its own case.
				throw new IllegalArgumentException("No page for " + pageEnum);
		}
	}
}
