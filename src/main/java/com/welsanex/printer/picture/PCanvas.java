/*
 * Canvas that draws into a given bitmap and passes its antialias flag on to XPicture drawings,
 * while any other picture draws itself normally.
 */
package com.welsanex.printer.picture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

public class PCanvas extends Canvas {

    Bitmap bmp;
    boolean antiAlias;

    public PCanvas(Bitmap bitmap) {
        // Antialiasing is off unless the two-argument constructor is used.
        this(bitmap, false);
    }

    public PCanvas(Bitmap bitmap, boolean antiAlias) {
        super(bitmap);
        this.antiAlias = antiAlias;
        bmp = bitmap;
    }

    @Override
    public void drawPicture(Picture picture) {
        // Only XPicture receives the antialias flag, and its draw replaces the default path
        // entirely.
        if (picture instanceof XPicture) {
            XPicture p = (XPicture) picture;
            p.draw(this, antiAlias);
            return;
        }

        picture.draw(this);
    }
}
