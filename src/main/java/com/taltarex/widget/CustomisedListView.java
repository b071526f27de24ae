/*
 * A ListView that measures itself tall enough to lay out every row at once instead of limiting its
 * height to the space offered.
 */
package com.taltarex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CustomisedListView extends ListView {
    public CustomisedListView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public CustomisedListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public CustomisedListView(Context context) { super(context); }
    @Override  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is a size
        // that fits. With AT_MOST this effectively unbounded limit, ListView measures its children
        // and reports their full summed height.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
