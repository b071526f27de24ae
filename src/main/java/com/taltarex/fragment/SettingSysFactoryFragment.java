/*
 * Factory-maintenance settings screen that inflates its layout, installs a titled topbar, then
 * restores two pairs of mutually exclusive toggles from storage: the file-naming rule from MMKV
 * key FILENAME_TYPE and the lead count from AppConfig key config_lead. Three rows open confirm
 * dialogs for factory reset, log export and system upgrade. Log export gathers files and hands
 * them to EcgDataManager on a ThreadManager worker. Progress comes back through ExportCallBack,
 * which drives this fragment's loading dialog via updateExportMessage and hideLoadingDialog.
 */
package com.taltarex.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.main.utils.UsbOtgMananger;
import com.taltarex.entity.dictionary.AppTypeEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 厂商维护
 */
public class SettingSysFactoryFragment extends BaseSimpleFragment {

	private RelativeLayout btn_restore_factory_setting;// 恢复出厂设置
	private RelativeLayout btn_export_log;// 导出日志
	private RelativeLayout btn_factory_upgrade;// 厂商升级
	private TextView btn_origin_file_name;
	private TextView btn_new_file_name;
	private TextView btn_check_12lead;
	private TextView btn_check_18lead;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated with a null parent. initView must run before initData, because
		// initData uses the views that initView looks up.
		mView = View.inflate(getContext(), R.layout.setting_sys_factory_fragment, null);
		initView(mView);
		initData();
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View view){
		btn_restore_factory_setting = view.findViewById(R.id.btn_restore_factory_setting);
		btn_export_log = view.findViewById(R.id.btn_export_log);
		btn_factory_upgrade = view.findViewById(R.id.btn_factory_upgrade);
		btn_origin_file_name = view.findViewById(R.id.btn_check_origin_file_name);
		btn_new_file_name = view.findViewById(R.id.btn_check_new_file_name);
		btn_check_12lead = view.findViewById(R.id.btn_check_12lead);
		btn_check_18lead = view.findViewById(R.id.btn_check_18lead);


		// topbar
		AppTopbarFragment appTopbarFragment = new AppTopbarFragment();
		Bundle bundle = new Bundle();
		// The topbar receives its page kind as the enum's ordinal and its title as an already
		// resolved string.
		bundle.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_OTHER.ordinal());
		bundle.putString("pageTitle", getString(R.string.setting_text_system_factory_maintenance));
		appTopbarFragment.setArguments(bundle);
		replaceFragment(R.id.topbarLayout, appTopbarFragment);

		// The listener fields are set by field initializers during construction, so they are
		// already non-null when this runs.
		btn_restore_factory_setting.setOnClickListener(onRestoreFactorySettingListener);
		btn_export_log.setOnClickListener(onExprotLogListener);
		btn_factory_upgrade.setOnClickListener(onFactoryUpgradeListener);
		btn_origin_file_name.setOnClickListener(onBtnOriginFileNameListener);
		btn_new_file_name.setOnClickListener(onBtnNewFileNameListener);
		btn_check_12lead.setOnClickListener(onLead12ClickListener);
		btn_check_18lead.setOnClickListener(onLead18ClickListener);



	}

	private void initData(){
		// 文件命名规则：0 对应原始规则文件夹名，1 对应新的文件夹名
		int nameType =  MMKV.defaultMMKV().getInt("FILENAME_TYPE",0);
		switch (nameType){
			case  0:
				btn_origin_file_name.setSelected(true);
				btn_new_file_name.setSelected(false);
				break;
			case 1:
				btn_new_file_name.setSelected(true);
				btn_origin_file_name.setSelected(false);
				break;
			// Any other stored value leaves both naming buttons in their layout's default state.
			default:
		}

		// The stored int is compared against raw 0 and 1, and the key is read twice. An absent key
		// falls back to SUPPORT_LEAD_12's ordinal, and other values leave both lead buttons
		// untouched.
		if(AppConfig.getConfigInt(getContext(), "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 0){
			btn_check_12lead.setSelected(true);
			btn_check_18lead.setSelected(false);
		} else if(AppConfig.getConfigInt(getContext(), "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 1){
			btn_check_18lead.setSelected(true);
			btn_check_12lead.setSelected(false);
		}


	}





	/**
	 * 更新导出信息
	 * @param message
	 */
	public void updateExportMessage(final String message) {
		// The text change is posted to the shared handler. Any failure, such as a null loading
		// dialog or a missing loadTitleTextView, is caught and logged instead of thrown.
		BaseApplication.commonHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					TextView loadTitleTextView = (TextView) getLoadingDialog()
							.getWindow().getDecorView()
							.findViewById(R.id.loadTitleTextView);
					loadTitleTextView.setText(message);
				}
				catch (Exception e)
				{
					KLog.e(Log.getStackTraceString(e));
				}
			}
		});
	}
	/**
	 * Built once at construction with this fragment, so every export reuses the same callback
	 * object.
	 */
	CallBackCommon exportCallBackCommon = new ExportCallBack(this);

	private void exportLog(){

		// The export list is the MonitorInfo temp path plus every entry directly inside the system
		// screenshots folder, when that folder exists as a directory.
		String logPath = SdLocal.getTempDatPath(getContext(), "MonitorInfo");
		SdLocal.getExportDataTxtPath(getContext(), "printlog_log");
		List<File> list = new ArrayList<>();
		list.add(new File(logPath));

		File file = new File(com.main.utils.SdLocal.getSystemScreenshotsFolder(getActivity()));
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (File fileItem : files) {
				list.add(fileItem);
			}
		}

		// File collection happens on the calling thread; only the device check and the export run
		// on the worker.
		ThreadManager.execute(() -> {
			// 仅在有 USB 存储设备时导出
			if(UsbOtgMananger.getInstance().getStorageDeviceList() != null){
				EcgDataManager.getInstance().exportFileByUsb(getContext(), list, null, exportCallBackCommon);
			}

		});
	}
	/**
	 * 恢复出厂设置的listener
	 */
	private View.OnClickListener onRestoreFactorySettingListener = new RestoreFactorySettingListener(this);
	/**
	 * 导出日志
	 */
	private View.OnClickListener onExprotLogListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, R.string.setting_text_system_if_export_log,
					R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
						@Override
						public void onClick(View view) {

						}
					}, R.string.app_ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							exportLog();
						}
					});
		}
	};
	private View.OnClickListener onFactoryUpgradeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogSystemUtil.alertTip(getActivity(), R.string.app_tip, R.string.setting_text_system_if_factory_upgrade,
					R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
						@Override
						public void onClick(View view) {

						}
					}, R.string.app_ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Runs only after the user confirms; the cancel handler is empty.
							SettingManager.getInstance().installSystem();
						}
					});
		}
	};

	private View.OnClickListener onLead12ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The change applies only when this button is unselected, so repeat taps do not
			// rewrite the config. The static Const.appTypeEnum and the persisted ordinal are
			// updated together.
			if (!btn_check_12lead.isSelected()) {
				btn_check_12lead.setSelected(true);
				btn_check_18lead.setSelected(false);
				Const.appTypeEnum =AppTypeEnum.SUPPORT_LEAD_12;
				AppConfig.setConfig(getContext(), "config_lead", Const.appTypeEnum.ordinal());
				// Also sets the lead type on SettingManager's temporary config bean.
				SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
			}
		}
	};

	private View.OnClickListener onLead18ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Same guard as the 12-lead handler, updating Const.appTypeEnum and the persisted
			// ordinal.
			if (!btn_check_18lead.isSelected()) {
				btn_check_18lead.setSelected(true);
				btn_check_12lead.setSelected(false);
				Const.appTypeEnum = AppTypeEnum.SUPPORT_LEAD_18;
				AppConfig.setConfig(getContext(), "config_lead", Const.appTypeEnum.ordinal());
			}
		}
	};


	/**
	 * btn_origin_file_name的listener
	 */
	private View.OnClickListener onBtnOriginFileNameListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Writes 0, the value initData maps to the original naming button.
			MMKV.defaultMMKV().encode("FILENAME_TYPE", 0);
			btn_origin_file_name.setSelected(true);
			btn_new_file_name.setSelected(false);
		}
	};
	/**
	 * btn_new_file_name的listener
	 */
	private View.OnClickListener onBtnNewFileNameListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Writes 1, matching initData's case for the new naming rule.
			MMKV.defaultMMKV().encode("FILENAME_TYPE", 1);
			btn_origin_file_name.setSelected(false);
			btn_new_file_name.setSelected(true);
		}
	};

}
