/*
 * Draws the measuring box laid over the ECG wave. It paints a thin white rectangle on the bounds,
 * thick corner brackets, a label with the interval and heart rate from the box width, and a
 * voltage label from its height. The two scale factors map pixels to milliseconds and millivolts.
 * MeasureImageView sets the bounds from its rectangle before each draw and uses getBorderLength as
 * the size of its corner grab zones.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;

import com.main.R;

import java.math.BigDecimal;

/**
 * 测量框图形，用于观察测量
 * 
 */
class FloatDrawable extends Drawable {
	private final int mMinSize = 18; // 最小字体
	private final int mMaxSize = 50; // 最大字体
	private final float mLineSize1 = 1; // 外线边界
	private final float mLineSize2 = 4.6f; // 内线边界
	private float mXScale;
	private float mYScale;
	/**
	 * Length of each corner bracket arm, and half the side of each corner hit zone in
	 * MeasureImageView.
	 */
	private float mOffset = 28;
	private Paint mLinePaint = new Paint();
	private Paint mLinePaint2 = new Paint();
	private Context mContext;

	FloatDrawable(Context mContext, float xScale, float yScale) {
		this.mContext = mContext;
		this.mXScale = xScale;
		this.mYScale = yScale;
		initPaint();
	}

	private void initPaint() {
		mLinePaint.setStrokeWidth(mLineSize1);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(mContext.getResources().getColor(R.color.white));

		mLinePaint2.setStrokeWidth(mLineSize2);
		mLinePaint2.setStyle(Paint.Style.STROKE);
		mLinePaint2.setAntiAlias(true);
		mLinePaint2.setColor(mContext.getResources().getColor(R.color.white));
	}

	float getBorderLength() {
		return mOffset;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {

		int left = getBounds().left;
		int top = getBounds().top;
		int right = getBounds().right;
		int bottom = getBounds().bottom;
		int width = getBounds().right - getBounds().left;
		int height = getBounds().bottom - getBounds().top;
		// 1中画一个白色空欠矩形
		canvas.drawRect(new Rect(left, top, right, bottom), mLinePaint);
		// 2中画出左上角的角落
		// 上
		canvas.drawLine(left - mLineSize1, top, left + mOffset, top, mLinePaint2);
		// 左
		canvas.drawLine(left, top - mLineSize1, left, top + mOffset, mLinePaint2);
		// 3中画出右上角的角落
		// 上
		canvas.drawLine(right - mOffset, top, right + mLineSize1, top, mLinePaint2);
		// 右
		canvas.drawLine(right, top - mLineSize1, right, top + mOffset, mLinePaint2);
		// 4中根据边框线，画出左下角
		// 左
		canvas.drawLine(left, bottom + mLineSize1, left, bottom - mOffset, mLinePaint2);
		// 下
		canvas.drawLine(left - mLineSize1, bottom, left + mOffset, bottom, mLinePaint2);
		// 5中画出右下角的框角
		// 下
		canvas.drawLine(right - mOffset, bottom, right + mLineSize1, bottom, mLinePaint2);
		// 右
		canvas.drawLine(right, bottom + mLineSize1, right, bottom - mOffset, mLinePaint2);
		// xScale is read as pixels per millisecond: width 200 and xScale 0.25 give 0.8 s, so T
		// 800ms and HR 75. A zero width gives an infinite rate, which casts to Integer.MAX_VALUE
		// and shows dashes.
		float time = (width) / (mXScale * 1000);
		int heartRate = (int) (60 / time);
		String strTime;

		// Rates above 300, that is intervals shorter than 200 ms, are shown as dashes.
		if (heartRate > 300) {
			strTime = "T: " + (int) formatFloat(time * 1000) + "ms  HR:--bpm";
		} else {
			strTime = "T: " + (int) formatFloat(time * 1000) + "ms  HR:" + heartRate + "bpm";
		}

		TextPaint textPaint = new TextPaint();

		// A 100 px wide box gives 10, which is raised to 18.
		int textSize = width / 10;
		if (textSize < mMinSize) {
			textSize = mMinSize;
		} else if (textSize > mMaxSize) {
			textSize = mMaxSize;
		}
		textPaint.setTextSize(textSize);
		textPaint.setColor(-1);

		int tVSize = textSize;
		// The label sits one text size above the box; if that is off the top it moves below the
		// box, and if it then passes 1000 minus 800 plus the bar heights it is drawn inside, above
		// the bottom edge. With a 48 px navigation bar and 24 px status bar the limit is 128, so a
		// box ending at 120 with 18 px text draws at 102 instead of 138.
		int textV = top - tVSize;
		if (textV < 0) {
			textV = bottom + tVSize;
			int identifierNavBar = mContext.getResources().getIdentifier("navigation_bar_height", "dimen",
					"android");
			int mDistance = 800;
			if (identifierNavBar > 0) {
				mDistance = 800 + mContext.getResources().getDimensionPixelSize(identifierNavBar);
			}
			int identifierStatus = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (identifierStatus > 0) {
				mDistance = mDistance + mContext.getResources().getDimensionPixelSize(identifierStatus);
			}
			if (textV > 1000 - mDistance) {
				textV = bottom - tVSize;
			}
		}
		// 画出时间和心率值
		canvas.drawText(strTime, left, textV, textPaint);
		// Voltage text size is height/8 clamped the same way; the voltage is the pixel height
		// times a fixed factor divided by yScale, rounded to three decimals.
		tVSize = height / 8;
		if (tVSize < mMinSize) {
			tVSize = mMinSize;
		} else if (tVSize > mMaxSize) {
			tVSize = mMaxSize;
		}
		textPaint.setTextSize(tVSize);
		// 格式化数据
		String strV = "V: " + formatFloat((float) (height * 1.0485760498046874 / mYScale)) + "mV";
		float mLeftAdd;
		int mLeftTV = 1;
		float textRight = right + textPaint.measureText(strV);
		// 超出屏幕右边界时，把电压值画到左侧
		if (textRight > 1000) {
			// If the left side would also go past 0, the label is drawn just inside the box's left
			// edge instead.
			mLeftAdd = left - textPaint.measureText(strV);
			if (mLeftAdd < 0) {
				mLeftAdd = left + mLeftTV;
			}
		} else {
			mLeftAdd = right + mLeftTV;
		}
		// 画出电压，值
		canvas.drawText(strV, mLeftAdd, top + height / 2, textPaint);

	}

	// 保留3位
	private float formatFloat(float f) {
		// BigDecimal takes the float's exact binary value and HALF_DOWN rounds it to three
		// decimals; the T label then truncates to whole milliseconds.
		BigDecimal mBigDecimal = new BigDecimal(f);
		return mBigDecimal.setScale(3, BigDecimal.ROUND_HALF_DOWN).floatValue();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setBounds(@NonNull Rect bounds) {
		super.setBounds(new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom));
	}
}
