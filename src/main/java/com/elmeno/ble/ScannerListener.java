package com.elmeno.ble;

/**
 * The single callback for every scanner event. type is one of the ElmenoScanner constants, and
 * data may be null.
 */
public interface ScannerListener {

	public void onScannerAction(String type, String data);
	
}
