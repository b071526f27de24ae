/*
 * A dialog whose only content is a MeasureImageView built in the constructor with the wave scales.
 * onCreate pins the window near the top and sizes it: 1280x600 for a big screen or appSystemScreen
 * 1, and 1024x400 otherwise. onStart makes it cancellable.
 */
package com;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.main.utils.Const;

public class LargeWaveDialog extends Dialog {
	private Context mContext;
	private MeasureImageView mMeasureImageView;
	private int ecgImageW;
	private int ecgImageH;

	public LargeWaveDialog(@NonNull Context context, int themeResId, float xScale, float yScale, int ecgWidth,
			int ecgHeight) {
		super(context, themeResId);
		init(context, xScale, yScale, ecgWidth, ecgHeight);
	}

	private void init(Context context, float xScale, float yScale, int ecgWidth, int ecgHeight) {
		this.mContext = context;
		this.ecgImageW = ecgWidth;
		this.ecgImageH = ecgHeight;
		// Built before onCreate so setContentView has it; since ChatView reuses the dialog, the
		// same view and its box position last across shows.
		mMeasureImageView = new MeasureImageView(mContext, this, xScale, yScale);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mMeasureImageView);
		// 设置dialog样式
		Window window = this.getWindow();
		if (window != null) {
			WindowManager.LayoutParams windowParams = window.getAttributes();
			windowParams.gravity = Gravity.TOP;

			windowParams.x = 0;
			windowParams.y = 50;

			if (Const.BIG_SCRREN) {
				windowParams.width = 1280;
				windowParams.height = 600;
			} else {
				windowParams.width = 1024;
				windowParams.height = 400;
				if (Const.appSystemScreen == 1) {
					windowParams.width = 1280;
					windowParams.height = 600;
					windowParams.y = 66;
				}
			}
			Log.d("lin-bo Tomas", "DialogonCreate" + windowParams.width + ":" + windowParams.height);
			window.setAttributes(windowParams);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// show() runs onStart, so this overrides the setCanceledOnTouchOutside(false) that
		// ChatView applies just before show().
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}
}
