package com.common.entity.dictionary;

// 页面类型( 从哪个页面来)
public enum PageEnum
{
	TEST,
	LOGIN, // 登录
	LOGIN_SERVER_SETTING, // 登录服务器配置界面
	PATIENT,
	SETTING,    //设置
	PREVIEW,   // 预览
	PRINT_PREVIEW,   // 打印预览
	HELP,      //帮助

	SCAN,      //扫描
	WIFI, // 无线wifi
	ETHERNET, // 以太网
	/**
	 * MY_DEVICE has no comment of its own; the trailing comment on this line belongs to
	 * ACCOUNT_MANAGE.
	 */
	MY_DEVICE, ACCOUNT_MANAGE, // 账户管理
	SYSTEM_DEFEND, // 系统防护
	SERVER_SETTING, // 服务器设置
	CHANGE_PASSWORD, // 修改密码page
	NET_SETTING,       //网络设置
	FACTORY_SETTING,  //恢复出厂设置
	PATIENT_CASE_HISTORY,       //病例历史
	BLUETOOTH_SETTING,//蓝牙设置
	DICOMSERVERTEST,//Dicom server test
}
