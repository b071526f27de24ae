/*
 * Loads a native library when the class is first used and exposes native calls that turn text into
 * barcode image data.
 */
package com.elmeno.badgeservice;

import android.graphics.Bitmap;

public class BadgeService {
	
	public static Bitmap bitmap = null;
	
	static {
		System.loadLibrary("libzint");
	}
	
	public static native void init();
	
	public static native BmpData generateDmCodeFromJNI(String content);
	
	public static native BmpData generateQRCodeFromJNI(String content);
	
	public static native BmpData generateCode128CodeFromJNI(String id);
}
