/*
 * Lets the user drag and resize a measuring box over the wave inside LargeWaveDialog.
 * mDrawableFloat holds the box; on the first draw configureBounds centres a 100x100 box, and every
 * draw copies it into the FloatDrawable, which paints it. On ACTION_DOWN getTouch classifies the
 * point as a corner zone, inside or outside. Moves then shift the whole box or the grabbed corner
 * by the pointer delta, and a release pushes the box back inside the view with checkBounds. Moves
 * are ignored while more than one pointer is down.
 */
package com;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * 该图可拖动显示测量时间，
 * 
 */
public class MeasureImageView extends View {
	protected Context mContext;
	protected FloatDrawable mFloatDrawable;
	private Dialog mDialog;

	private final int STATUS_SINGLE = 1;
	private final int STATUS_MULTI_START = 2;
	private final int STATUS_MULTI_TOUCHING = 3;
	/**
	 * Set to MULTI_START by the first event with several pointers and to MULTI_TOUCHING by the
	 * next; any single-pointer event resets it to SINGLE.
	 */
	private int mTouchStatus = STATUS_SINGLE;

	private int mRectangleWidth;
	private int mRectangleHeight;
	private final int EDGE_LT = 1;
	private final int EDGE_RT = 2;
	private final int EDGE_LB = 3;
	private final int EDGE_RB = 4;
	private final int EDGE_MOVE_IN = 5;
	private final int EDGE_MOVE_OUT = 6;
	private final int EDGE_NONE = 7;
	public int mCurrentEdge = EDGE_NONE;
	private float mPreX = 0;
	private float mPreY = 0;
	protected Rect mDrawableFloat = new Rect();
	protected boolean isFirst = true;
	private boolean isTouchInSquare = true;

	public MeasureImageView(Context context, LargeWaveDialog dialog, float xScale, float yScale) {
		super(context);
		this.init(context, dialog, xScale, yScale);
	}

	private void init(Context context, Dialog dialog, float xScale, float yScale) {
		this.mContext = context;
		this.mDialog = dialog;
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 使用软件绘制
		// Both sides of the initial box come from these strings, so it starts as a 100 px square.
		String[] mWareH = {"100", "100"};
		mRectangleWidth = Integer.parseInt(mWareH[0]);
		mRectangleHeight = Integer.parseInt(mWareH[1]);
		mFloatDrawable = new FloatDrawable(mContext, xScale, yScale);
		isFirst = true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 多点触摸//分多点处理
		if (event.getPointerCount() > 1) {
			if (mTouchStatus == STATUS_SINGLE) {
				mTouchStatus = STATUS_MULTI_START;
			} else if (mTouchStatus == STATUS_MULTI_START) {
				mTouchStatus = STATUS_MULTI_TOUCHING;
			}
		} else {
			// Returning to one pointer re-anchors the previous point, so the next move does not
			// jump by the distance the fingers travelled.
			if (mTouchStatus == STATUS_MULTI_START || mTouchStatus == STATUS_MULTI_TOUCHING) {
				mPreX = event.getX();
				mPreY = event.getY();
			}

			mTouchStatus = STATUS_SINGLE;
		}
		// getAction keeps the pointer index bits, so ACTION_POINTER_UP matches only when the
		// pointer with index 0 lifts.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPreX = event.getX();
			mPreY = event.getY();
			mCurrentEdge = getTouch((int) mPreX, (int) mPreY);
			isTouchInSquare = mCurrentEdge == EDGE_MOVE_IN;

			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchStatus == STATUS_MULTI_TOUCHING) {
				return true;
			}
			if (mTouchStatus != STATUS_SINGLE) {
				return true;
			}
			float currentX = event.getX();
			float currentY = event.getY();
			int offsetX = (int) (currentX - mPreX);
			int offsetY = (int) (currentY - mPreY);
			mPreX = currentX;
			mPreY = currentY;
			// Deltas are truncated to whole pixels; a zero delta skips the redraw.
			if (offsetX == 0 && offsetY == 0) {
				return true;
			}
			switch (mCurrentEdge) {
			case EDGE_MOVE_IN:
				if (isTouchInSquare)
					mDrawableFloat.offset(offsetX, offsetY);
				break;
			// Corner drags move only the two edges meeting at that corner, leaving the opposite
			// corner fixed.
			case EDGE_LT:
				mDrawableFloat.set(mDrawableFloat.left + offsetX, mDrawableFloat.top + offsetY, mDrawableFloat.right,
						mDrawableFloat.bottom);
				break;
			case EDGE_RT:
				mDrawableFloat.set(mDrawableFloat.left, mDrawableFloat.top + offsetY, mDrawableFloat.right + offsetX,
						mDrawableFloat.bottom);
				break;
			case EDGE_LB:
				mDrawableFloat.set(mDrawableFloat.left + offsetX, mDrawableFloat.top, mDrawableFloat.right,
						mDrawableFloat.bottom + offsetY);
				break;
			case EDGE_RB:
				mDrawableFloat.set(mDrawableFloat.left, mDrawableFloat.top, mDrawableFloat.right + offsetX,
						mDrawableFloat.bottom + offsetY);

				break;
			// A touch that began outside the box becomes EDGE_NONE on its first move, so the rest
			// of the gesture moves nothing, though its release then runs checkBounds.
			case EDGE_MOVE_OUT:
				mCurrentEdge = EDGE_NONE;
				break;
			default:
				break;
			}
			// sort swaps crossed edges: with left 100 and right 150, dragging the left-top corner
			// 80 px right gives left 180, stored as left 150 and right 180.
			mDrawableFloat.sort();

			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (mCurrentEdge == EDGE_MOVE_OUT) {
				return true;
			}
			checkBounds();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mCurrentEdge = EDGE_NONE;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 判断触摸点落在哪个角、框内还是框外
	 */
	public int getTouch(int x, int y) {
		// Corner zones are squares 56 px wide centred on each corner, tested LT, RT, LB, RB, so on
		// a box spanning 100 to 130 the point x 115 falls in both LT and RT and gets LT. Other
		// points are EDGE_MOVE_IN inside the bounds and EDGE_MOVE_OUT elsewhere, as is every point
		// when there is no drawable.
		if (mFloatDrawable != null) {

			float offset = mFloatDrawable.getBorderLength();
			int left = mFloatDrawable.getBounds().left;
			int top = mFloatDrawable.getBounds().top;
			int right = mFloatDrawable.getBounds().right;
			int bottom = mFloatDrawable.getBounds().bottom;

			int mLeftAdd = (int) (left + offset);
			int mLeftMiss = (int) (left - offset);
			int mTopAdd = (int) (top + offset);
			int mTopMiss = (int) (top - offset);
			int mRightAdd = (int) (right + offset);
			int mRightMiss = (int) (right - offset);
			int mBottomAdd = (int) (bottom + offset);
			int mBottomMiss = (int) (bottom - offset);
			// the first Rect
			if (mLeftMiss <= x && x < mLeftAdd && mTopMiss <= y && y < mTopAdd) {
				return EDGE_LT;
			}
			// the second Rect
			if (mRightMiss <= x && x < mRightAdd && mTopMiss <= y && y < mTopAdd) {
				return EDGE_RT;
			}
			// the thirdth Rect
			if (mLeftMiss <= x && x < mLeftAdd && mBottomMiss <= y && y < mBottomAdd) {
				return EDGE_LB;
			}
			// the fourth Rect
			if (mRightMiss <= x && x < mRightAdd && mBottomMiss <= y && y < mBottomAdd) {
				return EDGE_RB;
			}

			if (mFloatDrawable.getBounds().contains(x, y)) {
				return EDGE_MOVE_IN;
			}
		}
		return EDGE_MOVE_OUT;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		configureBounds();
		canvas.save();
		if (mFloatDrawable != null) {
			mFloatDrawable.draw(canvas);
		}
	}

	// 首次绘制时把测量框居中放置
	protected void configureBounds() {
		// Runs from onDraw so the view size is known; the box keeps its 1:1 ratio when shrunk to
		// fit, and in a 1024x400 view it becomes (462,150)-(562,250).
		if (isFirst) {
			int mInitRectHeight = mRectangleHeight;
			int mInitRectWith = mRectangleWidth;
			if (mInitRectWith > getWidth()) {
				mInitRectWith = getWidth();
				mInitRectHeight = mInitRectWith * mRectangleHeight / mRectangleWidth;
			}
			if (mInitRectHeight > getHeight()) {
				mInitRectHeight = getHeight();
				mInitRectWith = mInitRectHeight * mRectangleWidth / mRectangleHeight;
			}
			int left = (getWidth() - mInitRectWith) / 2;
			int top = (getHeight() - mInitRectHeight) / 2;
			mDrawableFloat.set(left, top, left + mInitRectWith, top + mInitRectHeight);
			isFirst = false;
		}
		if (mFloatDrawable != null) {
			mFloatDrawable.setBounds(mDrawableFloat);
		}
	}

	/**
	 * Clamps against getLeft, getTop, getRight and getBottom, moving the box without resizing it;
	 * right and bottom overflow are checked last and so win. With getRight 1024 a box from 980 to
	 * 1080 moves to left 924, and the view redraws only when something changed.
	 */
	protected void checkBounds() {
		int newLeft = mDrawableFloat.left;
		int newTop = mDrawableFloat.top;
		boolean isChaned = false;
		if (mDrawableFloat.left < getLeft()) {
			newLeft = getLeft();
			isChaned = true;
		}
		if (mDrawableFloat.top < getTop()) {
			newTop = getTop();
			isChaned = true;
		}
		if (mDrawableFloat.right > getRight()) {
			newLeft = getRight() - mDrawableFloat.width();
			isChaned = true;
		}
		if (mDrawableFloat.bottom > getBottom()) {
			newTop = getBottom() - mDrawableFloat.height();
			isChaned = true;
		}
		mDrawableFloat.offsetTo(newLeft, newTop);
		if (isChaned) {

			invalidate();
		}
	}
}
