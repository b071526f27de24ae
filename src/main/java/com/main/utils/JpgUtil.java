/*
 * Stacks a list of bitmaps vertically into one bitmap and writes it as a JPEG at the given
 * quality. saveJpg opens the output file before merging, so an empty or null list still leaves a
 * file behind; the exception is only logged.
 */
package com.main.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.lib.common.util.log.KLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class JpgUtil {

	public static void saveJpg(String filePath, List<Bitmap> list, int quality) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			Bitmap bitmap = mergeBitmap(list);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			if (!bitmap.isRecycled()) {
				// Recycles the merged result, which for a one-item list is the caller's own
				// bitmap.
				bitmap.recycle();
			}
			fos.flush();
		} catch (Exception e) {
			KLog.e(Log.getStackTraceString(e));
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					KLog.e(Log.getStackTraceString(e));
				}
			}
		}
	}

	//合并bitmap
	private static Bitmap mergeBitmap(List<Bitmap> list) {
		Bitmap firstBitmap = null;
		int len = 1;
		if (list != null && list.size() > 1 ) {
			firstBitmap = list.get(0);
			while (len < list.size()) {
				// Each pass makes a canvas as tall as both parts and as wide as the appended
				// bitmap: heights 100, 200 and 50 give 350, with the last bitmap's width.
				Bitmap lastBitmap = Bitmap.createBitmap(list.get(len).getWidth(), firstBitmap.getHeight() + list.get(len).getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canVas = new Canvas(lastBitmap);
				canVas.drawBitmap(firstBitmap, 0, 0, null);
				canVas.drawBitmap(list.get(len), 0, firstBitmap.getHeight(), null);
				// Frees the previous result, so the caller's first bitmap is recycled on the first
				// pass.
				firstBitmap.recycle();
				len++;
				firstBitmap = lastBitmap;
			}
		} else if (list != null) {
			// A single-item list is returned as is; an empty list throws here.
			firstBitmap = list.get(0);
		}
		return firstBitmap;
	}
}
