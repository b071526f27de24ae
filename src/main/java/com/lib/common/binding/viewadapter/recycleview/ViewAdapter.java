/*
 * Data binding adapter that lets a layout give a RecyclerView a linear layout manager.
 */
package com.lib.common.binding.viewadapter.recycleview;

import android.databinding.BindingAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

public class ViewAdapter {
    @BindingAdapter(value = {"linearLayoutManager"})
    public static void setLinearLayoutManager(RecyclerView recyclerView, boolean isHorizontal) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(isHorizontal ? OrientationHelper.HORIZONTAL : OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }
}
