/*
 * Click handler for the factory-reset row. It asks for confirmation in a two-button alert and
 * calls SettingManager.restoreFactorySetting only when OK is pressed; the cancel handler does
 * nothing.
 */
package com.taltarex.fragment;

import android.view.View;

import com.lib.common.utils.DialogSystemUtil;
import com.main.R;
import com.taltarex.manager.SettingManager;

class RestoreFactorySettingListener implements View.OnClickListener {
	final SettingSysFactoryFragment fragment;

	RestoreFactorySettingListener(SettingSysFactoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		DialogSystemUtil.alertTip(fragment.getActivity(), R.string.app_tip, R.string.setting_text_sys_other_if_restore_factory_setting,
				R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				}, R.string.app_ok, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// getActivity is read when OK is pressed, not when the dialog was opened.
						SettingManager.getInstance().restoreFactorySetting(fragment.getActivity());
					}
				});
	}
}
