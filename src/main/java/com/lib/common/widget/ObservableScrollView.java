/*
 * A horizontal scroll view that reports scrolling to a single optional listener, sorted into three
 * cases. Reaching the left edge calls onScrollTop, reaching the right edge calls onScrollBottom,
 * and any other position calls onScrollChanged. Exactly one callback fires for each scroll change.
 */
package com.lib.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {

    //定义接口
    public interface ScrollViewListener {

        void onScrollChanged(int x, int y, int oldx, int oldy);
        void onScrollBottom();
        void onScrollTop();
    }

    private ScrollViewListener scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    //重写onScrollChanged方法，回调接口
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if(scrollViewListener!=null) {

            //子View的宽度-自身的宽度
            int maxScrollX =this.getChildAt(0).getMeasuredWidth()-this.getMeasuredWidth();
            if(this.getScrollX()==0){
                scrollViewListener.onScrollTop();
            }else if(this.getScrollX()==maxScrollX){
                scrollViewListener.onScrollBottom();
            }else{
                scrollViewListener.onScrollChanged(x, y, oldx, oldy);
            }
        }
    }
}
