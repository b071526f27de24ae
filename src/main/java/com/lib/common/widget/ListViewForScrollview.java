/*
 * A list view for use inside a scrolling parent, sized to the full height of all its rows instead
 * of the height its parent offers.
 */
package com.lib.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForScrollview extends ListView {

    public ListViewForScrollview(Context context){
        super(context);
    }

    public  ListViewForScrollview(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public ListViewForScrollview(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }

    //这个函数的作用是重新计算listview的高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST with the largest size a MeasureSpec can
        // encode (its top two bits hold the mode). The list therefore reports the height of every
        // row, and the outer container does the scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec,expandSpec);

    }
}
