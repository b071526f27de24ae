package com.beldenex.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration that leaves the given space (px) around each item of a list or grid.
 */
public class RecyclerSpace extends RecyclerView.ItemDecoration {

    private final int space;

    public RecyclerSpace(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every side gets the space, so neighbours end up 2×space apart while the outer edges get
        // 1×space. For example, 8 px gives 16 px between items.
        outRect.set(space, space, space, space);
    }
}
