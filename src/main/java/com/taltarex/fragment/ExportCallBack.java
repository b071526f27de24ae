/*
 * Relays export progress to SettingSysFactoryFragment's loading dialog. Each callback posts its
 * work to BaseApplication.commonHandler, so the dialog and toast calls run on that handler's
 * thread whichever thread reports. Begin shows the dialog, progress rewrites its title with a
 * percentage, and success or failure hides it and shows a toast.
 */
package com.taltarex.fragment;

import com.lib.common.BaseApplication;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ToastUtil;
import com.main.R;

import java.util.Locale;

class ExportCallBack extends CallBackCommon {
	final SettingSysFactoryFragment fragment;

	ExportCallBack(SettingSysFactoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void callBackBegin(Object obj) {
		BaseApplication.commonHandler.post(() -> fragment.showLoadingDialog(R.string.main_text_export_ing, view -> {

		}));
	}

	@Override
	public void callBackProgress(final Object obj) {
		BaseApplication.commonHandler.post(() -> {
			String temp = fragment.getString(R.string.main_text_export_ing);
			// obj must be an integral number for %d, or String.format throws; for example, 42
			// yields the export text followed by "42 %".
			temp = String.format(Locale.getDefault(), "%s %d %%", temp, obj);
			fragment.updateExportMessage(temp);
		});
	}

	@Override
	public void callBackSuccess(Object obj) {
		BaseApplication.commonHandler.post(() -> {
			fragment.hideLoadingDialog();
			ToastUtil.showToast(fragment.getContext(), R.string.usercenter_tip_export_success);
		});
	}
	@Override
	public void callBackFail(final Object obj) {
		BaseApplication.commonHandler.post(() -> {
			fragment.hideLoadingDialog();
			ToastUtil.showToast(fragment.getContext(), obj.toString());
		});
	}


}
