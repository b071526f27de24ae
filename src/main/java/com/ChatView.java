/*
 * A small floating button, added straight to the WindowManager, that opens and closes a
 * LargeWaveDialog showing the wave with a measuring box. The constructor inflates the layout and
 * derives an edge inset from screen density. It sizes the window from Const.appSystemScreen,
 * attaches the view, hides it and docks it at the right edge. show and hide then only toggle
 * visibility. Each finger release flips between showing the dialog and dismissing it; the dialog
 * is created on first use and reused. destory must be called to close the dialog and detach the
 * view, which is attached only once, in the constructor.
 */
package com;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.main.R;
import com.main.utils.Const;

public class ChatView extends RelativeLayout {
	private static final int LEFT = 0; // 贴齐左边
	private static final int RIGHT = 1; // 贴齐右边
	private static final int TOP = 3; // 贴齐上边
	private static final int BUTTOM = 4; // 贴齐底边
	/**
	 * Shared by all instances; this class only ever sets it to true, when a release closes the
	 * dialog.
	 */
	public static boolean cancelflag;
	private WindowManager.LayoutParams wmParams;
	private WindowManager wm;
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	/**
	 * Not a density but a pixel inset from dpi(), subtracted from the screen size when docking to
	 * the right or bottom edge.
	 */
	private int dpi;
	private int screenWidth;
	private int screenHeight;
	private Activity mactivity;
	private LargeWaveDialog mlargeDialog;
	/**
	 * True while the dialog is open from the last release; each ACTION_UP flips it.
	 */
	private boolean isScroll;
	private int ecgWidth;
	private int ecgHeight;
	// 波形的横向/纵向缩放系数
	private float mXscale;
	private float mYscale;

	@SuppressWarnings("deprecation")
	public ChatView(Activity act, float xScale, float yScale, int ecgWidth,
			int ecgHeight) {
		super(act);
		LayoutInflater.from(act).inflate(R.layout.view_chat, this);
		this.setBackgroundResource(R.drawable.preview_icon_macure_2);
		wm = (WindowManager) act.getSystemService(act.WINDOW_SERVICE);
		// 获取屏幕每英寸的像素
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dpi = dpi(metrics.densityDpi);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// 设置LayoutParams(全局变量）相关参数
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// 设置x、y初始值，相对于gravity

		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 不抢焦

		// Only value 1 of Const.appSystemScreen changes the button. It gives 39x39 at y 79 and
		// scales the wave factors by 1.325; every other value gives 30x30 at y 60 and unscaled
		// factors.
		switch (Const.appSystemScreen) {
		case 1:
			wmParams.width = 39;
			wmParams.height = 39;
			wmParams.y = 79;
			this.mXscale = (float) (xScale * 1.325);
			this.mYscale = (float) (yScale * 1.325);
			break;
		default:
			wmParams.width = 30;
			wmParams.height = 30;
			wmParams.y = 60;
			this.mXscale = xScale;
			this.mYscale = yScale;
			break;
		}

		// The view has to be attached before hide() and updateViewPosition(RIGHT), because
		// updateViewLayout needs a view the WindowManager already holds.
		wm.addView(this, wmParams);
		hide();
		this.mactivity = act;
		this.ecgWidth = ecgWidth;
		this.ecgHeight = ecgHeight;

		// On a 1280 px wide screen at 240 dpi this sets x to 1280 - 72 = 1208.
		updateViewPosition(RIGHT);
	}

	public void show() {
		if (isShown())
			return;
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * The dialog is closed before the view is removed; removeViewImmediate detaches at once, and
	 * the instance cannot be shown again afterwards.
	 */
	public void destory() {
		hide();
		if (mlargeDialog != null) {
			mlargeDialog.hide();
			mlargeDialog.dismiss();
		}
		wm.removeViewImmediate(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
			// The first release, or any release after a close, shows the dialog; the next release
			// closes it.
			if (!isScroll) {
				if (mlargeDialog == null) {
					mlargeDialog = new LargeWaveDialog(mactivity, 1, mXscale,
							mYscale, ecgWidth, ecgHeight);
					mlargeDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
					mlargeDialog.setCanceledOnTouchOutside(false);
					mlargeDialog.show();
				} else {
					mlargeDialog.setCanceledOnTouchOutside(false);
					mlargeDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
					mlargeDialog.show();
				}
				isScroll = true;
			} else if (mlargeDialog != null) {
				// The dialog object is kept, so the next open goes through the else branch and
				// reuses it with its current measuring box.
				mlargeDialog.dismiss();
				mlargeDialog.cancel();
				isScroll = false;
				ChatView.cancelflag = true;
			}
			mTouchStartX = mTouchStartY = 0;
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			Log.d("Tag", "onWindowFocusChanged:true");
		} else {
			Log.d("Tag", "onWindowFocusChanged:false");
		}
	}

	/**
	 * 自动移动到左右两边
	 */
	private void autoView() {
		// 获取位置坐标
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		// The view goes left when its left edge lies left of screen centre minus half its width;
		// on a 1280 px screen with a 30 px button the threshold is 625.
		if (location[0] < screenWidth / 2 - this.getWidth() / 2) {
			updateViewPosition(LEFT);
		} else {
			updateViewPosition(RIGHT);
		}
	}

	/**
	 * 让View贴齐指定的边
	 */
	private void updateViewPosition(int edge) {
		// LEFT and RIGHT change only x, TOP and BUTTOM only y; any other value leaves both
		// unchanged but still re-lays out the window.
		switch (edge) {
		case LEFT:
			wmParams.x = 0;
			break;
		case RIGHT:
			wmParams.x = screenWidth - dpi;
			break;
		case TOP:
			wmParams.y = 0;
			break;
		case BUTTOM:
			wmParams.y = screenHeight - dpi;
			break;
		}
		wm.updateViewLayout(this, wmParams);
	}

	/**
	 * 更新View的坐标
	 * 
	 */
	private void updateViewPosition() {
		wmParams.x = (int) (x - mTouchStartX);
		// The window is lifted by a twenty-fifth of the screen height, 32 px on an 800 px screen.
		wmParams.y = (int) (y - mTouchStartY - screenHeight / 25);
		wm.updateViewLayout(this, wmParams);
	}

	public void setmXscale(float mXscale) {
		this.mXscale = mXscale;
	}

	public float getmXscale() {
		return mXscale;
	}

	public void setmYscale(float mYscale) {
		this.mYscale = mYscale;
	}

	public float getmYscale() {
		return mYscale;
	}

	/**
	 * Get the real pixels for devices.
	 */
	private int dpi(int dpi) {
		// The first four buckets give three tenths of the bucket's upper density, for example 160
		// dpi gives 48; anything above 320 gets 108.
		if (dpi <= 120) {
			dpi = 36;
		} else if (dpi <= 160) {
			dpi = 48;
		} else if (dpi <= 240) {
			dpi = 72;
		} else if (dpi <= 320) {
			dpi = 96;
		} else {
			dpi = 108;
		}
		return dpi;
	}
}
