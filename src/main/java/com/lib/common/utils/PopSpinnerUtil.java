package com.lib.common.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.main.entity.PopItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of choices under a view; a tap closes it and tells the listener the position.
 */
public class PopSpinnerUtil {

    /** Takes the tapped choice. */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Shows the names of items in numColumns columns below anchor.
     */
    public static void createBottomPop(Context context, View anchor, List<PopItemBean> items,
                                              int numColumns, final OnItemClickListener listener) {
        List<String> names = new ArrayList<>();
        for (PopItemBean item : items) {
            names.add(item.getName());
        }
        GridView gridView = new GridView(context);
        gridView.setNumColumns(numColumns);
        gridView.setBackgroundColor(0xffffffff);
        gridView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));

        final PopupWindow popupWindow = new PopupWindow(gridView, anchor.getWidth() > 0 ? anchor.getWidth()
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }
}
