package com.zalreren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Shows a rendered ECG picture (the preview page's waves, the main page's test picture); each new
 * picture replaces the one shown.
 */
public class ECGImageView extends AppCompatImageView {

    public ECGImageView(Context context) {
        super(context);
    }

    public ECGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run on the main thread, as it changes the view directly. The view keeps the bitmap it
     * is given, so the caller must not recycle it while it is shown.
     */
    public void refrshView(Bitmap bitmap) {
        setImageBitmap(bitmap);
        invalidate();
    }
}
