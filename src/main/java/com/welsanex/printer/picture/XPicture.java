/*
 * Picture subclass whose one-argument draw forwards to the abstract draw with otherSideHack set to
 * true.
 */
package com.welsanex.printer.picture;

import android.graphics.Canvas;
import android.graphics.Picture;

public abstract class XPicture extends Picture {

	public abstract void draw(Canvas canvas, boolean otherSideHack);

	@Override
	public void draw(Canvas canvas) {
		draw(canvas, true);

	}

}
