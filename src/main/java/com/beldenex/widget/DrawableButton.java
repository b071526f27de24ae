/*
 * Draws a left-icon button with icon and text centred as one block by shifting the canvas before
 * the normal drawing.
 */
package com.beldenex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose left drawable is drawn right beside its text, the two centred together.
 */
public class DrawableButton extends Button {

    public DrawableButton(Context context) {
        super(context);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + left.getBounds().width() + getCompoundDrawablePadding();
            canvas.save();
            // Example: width 200, text 60, icon 24 and gap 8 give a body of 92; the shift is 54
            // minus the left padding, so the icon starts 54 in.
            canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
            super.onDraw(canvas);
            canvas.restore();
            // Returning here skips the second, unshifted draw below.
            return;
        }
        super.onDraw(canvas);
    }
}
