/*
 * Gives the NlsBleEventObserver callbacks shown here empty bodies, so a listener can extend this
 * class and override only the events it needs.
 */
package com.elmeno.ble;

import android.support.annotation.NonNull;

import com.elmeno.ble.annotation.BluetoothState;
import com.elmeno.ble.entity.NlsDeviceConfigInfo;
import com.elmeno.ble.entity.NlsFirmwareVersionInfo;

public class NlsBleDefaultEventObserver extends NlsBleEventObserver { 
	
	/**
	 * Scan results arrive as a string and are ignored by default.
	 */
	@Override
    public void onScanDataReceived(@NonNull String data) {}

	/**
	 * connectionState takes the values allowed by the BluetoothState annotation.
	 */
	@Override
	public void onBluetoothStateChanged(@BluetoothState int connectionState) {

	}

	@Override
	public void onBatteryLevelRead(@NonNull NlsResult<Integer> result) {

	}

	@Override
	public void onDeviceConfigReceived(@NonNull NlsResult<NlsDeviceConfigInfo> result) {

	}

	@Override
	public void onFirmwareVersionReceived(@NonNull NlsResult<NlsFirmwareVersionInfo> result) {

	}

	/**
	 * Receives both the new and the previous bond state for the device.
	 */
	@Override
	public void onBondStateChanged(@NonNull NlsBleDevice bleDevice, int bondState, int previousBondState) {

	}

	@Override
	public void onConnectionStateChanged(@NonNull NlsBleDevice connectedGatt) {

	}
}
