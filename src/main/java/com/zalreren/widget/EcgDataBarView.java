package com.zalreren.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overview of the whole recording under the preview: one lead drawn across the bar and a slider
 * over the part on screen. Dragging the slider reports the move as a share of the recording.
 */
public class EcgDataBarView extends View {

    public interface OnSliderMoveListener {
        /**
         * @param ratio share of the recording the slider moved (&gt; 0: towards the end)
         */
        void onSliderMove(float ratio);
    }

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sliderPaint = new Paint();
    private short[] ecgData;
    /**
     * Share of the recording on screen, and the share before the screen.
     */
    private float sliderLenRatio = 1f;
    private float sliderStartRatio;
    private float lastX;
    private OnSliderMoveListener onSliderMoveListener;

    public EcgDataBarView(Context context) {
        this(context, null);
    }

    public EcgDataBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.DKGRAY);
        wavePaint.setStrokeWidth(1f);
        sliderPaint.setColor(0x552196F3);
    }

    /**
     * @param sliderLen samples on screen
     * @param dataLen   samples of the recording
     */
    public void initSliderLen(float sliderLen, int dataLen) {
        // Slider width as a share of the bar, capped at 1 so a recording shorter than the screen
        // fills the bar; an empty recording also gives the full bar. E.g. 1000 of 5000 samples
        // gives 0.2.
        sliderLenRatio = dataLen <= 0 ? 1f : Math.min(1f, sliderLen / dataLen);
    }

    public void updateSlider(float ratio) {
        sliderStartRatio = ratio;
        postInvalidate();
    }

    public void setEcgData(short[] ecgData) {
        this.ecgData = ecgData;
    }

    public void reDraw() {
        postInvalidate();
    }

    public void setOnSliderMoveListener(OnSliderMoveListener onSliderMoveListener) {
        this.onSliderMoveListener = onSliderMoveListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (ecgData != null && ecgData.length > 0 && width > 0) {
            // one pixel column each: the lowest and highest sample that falls into it
            float middle = height / 2f;
            // A span of 4096 sample units fills the height, centred on zero, so sample 0 sits on
            // the middle line.
            float scale = height / 4096f;
            for (int x = 0; x < width; x++) {
                // The long keeps length * x from overflowing int. E.g. 5000 samples over 500 px
                // give column x the samples 10x to 10x+9.
                int from = (int) ((long) ecgData.length * x / width);
                // When the bar is wider than the recording, each column still takes at least one
                // sample.
                int to = Math.max(from + 1, (int) ((long) ecgData.length * (x + 1) / width));
                short min = Short.MAX_VALUE;
                short max = Short.MIN_VALUE;
                for (int i = from; i < to && i < ecgData.length; i++) {
                    min = (short) Math.min(min, ecgData[i]);
                    max = (short) Math.max(max, ecgData[i]);
                }
                // The +1 keeps a flat column (min == max) a one-pixel dash rather than nothing.
                canvas.drawLine(x, middle - max * scale, x, middle - min * scale + 1, wavePaint);
            }
        }
        float left = sliderStartRatio * width;
        canvas.drawRect(left, 0, left + sliderLenRatio * width, height, sliderPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (onSliderMoveListener != null && getWidth() > 0) {
                    // Reports only the finger's move since the last event, as a share of the bar
                    // width; the slider is redrawn only when the listener calls updateSlider back.
                    onSliderMoveListener.onSliderMove((event.getX() - lastX) / getWidth());
                }
                lastX = event.getX();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
