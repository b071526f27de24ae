/*
 * Lets an expandable list that sits inside a scrolling parent show every group and child row at
 * once. It does this by swapping the height constraint it receives for an unbounded one, so the
 * list never scrolls by itself.
 */
package com.lib.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpendListViewForScrollview extends ExpandableListView {

    public ExpendListViewForScrollview(Context context) {
        super(context);
    }

    public ExpendListViewForScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpendListViewForScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
        // bits carry the mode. With AT_MOST, the list measures itself at its full content height
        // and ignores whatever height the parent passed in.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
