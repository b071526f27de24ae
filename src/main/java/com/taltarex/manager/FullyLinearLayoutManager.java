/*
 * Makes a RecyclerView's measured size match its content by measuring every adapter item itself.
 * onMeasure resets the shared height field, calls measureScrapChild for each position, and adds
 * each item's size to a running total along the layout axis. measureScrapChild writes the item's
 * width and height, margins included, into the reused mMeasuredDimension array. The cross-axis
 * size is taken from the first item, and an EXACTLY spec replaces the summed value. getHeight then
 * reports the height computed by the last onMeasure call.
 */
package com.taltarex.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * LinearLayoutManager that measures its items itself so the RecyclerView can wrap its content.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused output buffer, index 0 for width and index 1 for height, margins included; each
     * measureScrapChild call overwrites it, so it only ever holds the latest item.
     */
    private int[] mMeasuredDimension = new int[2];
    /**
     * Reset at the start of each onMeasure call before the item sizes are accumulated.
     */
    private int height;

    /**
     * Returns the value from the last onMeasure rather than the laid-out height, so it stays 0
     * until the first measure pass.
     */
    @Override
    public int getHeight() {
        return height;
    }

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation,
                                    boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        height = 0;
        // Example: vertical, with three items 40, 60 and 50 px tall including margins, gives
        // height 150, and width is the first item's width.
        for (int i = 0; i < getItemCount(); i++) {
            measureScrapChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    mMeasuredDimension);

            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                width = width + mMeasuredDimension[0];
                // The cross-axis size comes from position 0 only, so a wider later item does not
                // enlarge it.
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                height = height + mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }
        // Only EXACTLY replaces the sum; AT_MOST and UNSPECIFIED keep the summed size, even when
        // it is larger than widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        try {
            // measures the item at the given position
            View view = recycler.getViewForPosition(position);

            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                // Margins are added so the sum reflects the full space each item takes in the
                // list.
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin
                        + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin
                        + p.topMargin;
                // Hands the measured view back to the recycler so it can be reused by the real
                // layout pass.
                recycler.recycleView(view);
            }
        }catch (Exception e){
            // On any exception the array still holds the previous item's sizes, and onMeasure adds
            // those again for this position.
            e.printStackTrace();
        }finally {

        }
    }
}
