/*
 * Static helpers for ending the app and for reading the package's version data, a configured
 * device id, and this device's IPv4 and MAC address. Each reader catches failures and returns 0 or
 * an empty string instead of throwing.
 */
package com.common.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.lib.common.config.AppConfig;
import com.lib.common.manager.ActivityManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 应用管理：退出应用、版本信息、设备唯一编号、本机IP和MAC地址
 */
public class AppManager
{
	/**
	 * 退出应用：结束所有Activity并结束进程
	 */
	public static void AppExit(Context context)
	{
		try
		{
			ActivityManager.getInstance().finishAllActivity();
			// Activities are finished first, then the process is killed; any exception is only
			// printed.
			Process.killProcess(Process.myPid());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static PackageInfo getPackageInfo(Context context) throws Exception
	{
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/**
	 * 当前APP的VersionCode，读取失败时返回0
	 */
	public static int getAppVersionCode(Context context)
	{
		try
		{
			return getPackageInfo(context).versionCode;
		} catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 当前APP的VersionName，读取失败时返回""
	 */
	public static String getAppVersionName(Context context)
	{
		try
		{
			String versionName = getPackageInfo(context).versionName;
			// versionName can be null in the package info, so it is turned into an empty string.
			return versionName == null ? "" : versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 设备唯一编号（扫码设置的设备ID），未设置时返回""
	 */
	public static String getDeviceUniqueId(Context context)
	{
		return AppConfig.getConfigString(context, "appConfigSystemDeviceID", "");
	}

	/**
	 * 本机IPv4地址（以太网或WIFI），没有网络时返回""
	 */
	public static String getDeviceIpAddress(Context context)
	{
		try
		{
			// Takes the first IPv4 of the first up, non-loopback interface in system order, so
			// which of Ethernet or Wi-Fi wins is not fixed; a null interface list throws here and
			// ends as an empty string.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (!networkInterface.isUp() || networkInterface.isLoopback())
				{
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
				{
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
					{
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 本机MAC地址（先有线eth0，再无线wlan0），如"00:1A:2B:3C:4D:5E"，读取失败时返回""
	 */
	public static String getMacAddress()
	{
		for (String name : new String[]{"eth0", "wlan0"})
		{
			try
			{
				NetworkInterface networkInterface = NetworkInterface.getByName(name);
				byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
				if (mac == null || mac.length == 0)
				{
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++)
				{
					if (i != 0)
					{
						sb.append(':');
					}
					// Masking turns a signed byte such as -1 into 255, printed as FF.
					sb.append(String.format("%02X", mac[i] & 0xFF));
				}
				return sb.toString();
			} catch (Exception e)
			{
				// A failure on eth0 is printed, and the loop moves on to wlan0.
				e.printStackTrace();
			}
		}
		return "";
	}
}
