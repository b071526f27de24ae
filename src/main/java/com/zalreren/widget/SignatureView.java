/*
 * Keeps the signature in a white bitmap the size of the view. The stroke under the finger lives in
 * a path that is drawn over that bitmap and is burned into it when the finger lifts. The empty and
 * added flags say whether anything is drawn and whether this drawing was already kept. The
 * listener hears of each finished stroke and each clear.
 */
package com.zalreren.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signing pad: the finger draws black strokes on a white picture. A saved signature can be put on
 * the pad (scaled into it); added tells whether the current drawing was already kept in the
 * signature list.
 */
public class SignatureView extends View {

    /**
     * Called after each finished stroke and after a saved signature is loaded.
     */
    public interface OnSignedListener {
        void onSigned();

        void onClear();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Both stay null until the view first gets a size; any drawing on canvas is skipped until
     * then.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean empty = true;
    private boolean added;
    private OnSignedListener onSignedListener;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // On a resize the old picture is copied unscaled to the top-left corner of a new white
            // bitmap. A smaller view crops it and a larger one leaves a white margin.
            Bitmap old = bitmap;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            if (old != null) {
                canvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        // The path is drawn after the bitmap so the stroke in progress appears on top.
        c.drawPath(path, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // The stroke is burned into the bitmap before the path is reset. With no canvas
                // yet, the stroke is lost.
                if (canvas != null) {
                    canvas.drawPath(path, paint);
                }
                path.reset();
                setSigned();
                break;
            default:
                // Other actions, such as a cancel, are not consumed, and the path keeps its
                // points.
                return false;
        }
        invalidate();
        return true;
    }

    private void setSigned() {
        empty = false;
        // A new stroke makes the drawing differ from any kept copy.
        added = false;
        if (onSignedListener != null) {
            onSignedListener.onSigned();
        }
    }

    public void setOnSignedListener(OnSignedListener onSignedListener) {
        this.onSignedListener = onSignedListener;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    /**
     * A copy of the pad's picture; null while the pad has no size yet.
     */
    public Bitmap getSignatureBitmap() {
        // The copy is immutable, so later strokes don't change the returned picture.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Puts a saved signature on the cleared pad, scaled to the pad; it counts as already added.
     */
    public void setSignatureBitmap(Bitmap signature) {
        clear();
        if (signature == null || canvas == null) {
            return;
        }
        // A null source rectangle takes the whole signature and stretches it to fill the pad,
        // without keeping its aspect ratio.
        canvas.drawBitmap(signature, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        setSigned();
        // This must come after setSigned, because setSigned resets added to false.
        added = true;
        invalidate();
    }

    public void clear() {
        path.reset();
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);
        }
        empty = true;
        added = false;
        if (onSignedListener != null) {
            onSignedListener.onClear();
        }
        invalidate();
    }
}
