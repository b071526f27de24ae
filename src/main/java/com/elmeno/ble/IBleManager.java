/*
 * Declares a Bluetooth device manager. It is initialised with a Context, turns Bluetooth on, scans
 * and connects, sends configuration, battery and firmware queries, and is released when done.
 * Registered observers receive its scan and connection events.
 */
package com.elmeno.ble;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public interface IBleManager { 
	
	void init(@NonNull Context context );
	
	boolean isBluetoothOpen();
	
	boolean openBluetooth();
	
	void startFineScanToConnect();
	
	void queryDeviceConfig();

	void queryBatteryLevel();

	void queryFirmwareVersion();

	void stopScan();

	Bitmap generateConnectCodeBitmap();

	/**
	 * 释放资源
	 */
	void release();
	
	/**
	 * 注册扫码和连接事件监听器
	 * @param observer 事件监听器
	 */
	void registerBleEventObserver(NlsBleEventObserver observer);

	/**
	 * 取消注册扫码和连接事件监听器
	 * @param observer 事件监听器
	 */
	void unregisterBleEventObserver(NlsBleEventObserver observer);
}
