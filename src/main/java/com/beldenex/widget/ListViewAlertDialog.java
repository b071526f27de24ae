/*
 * Alert dialog that shows a caller-supplied adapter in a vertical RecyclerView and sizes its
 * window relative to the activity's display.
 */
package com.beldenex.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.lib.common.adapter.BaseAdapter;
import com.main.R;

public class ListViewAlertDialog extends AlertDialog {
    private Activity activity;
    private BaseAdapter mAdapter;

    public ListViewAlertDialog(Activity context, BaseAdapter recyclerViewAdapter) {
        super(context, R.style.AppTheme_Dialog_Alert);
        this.activity = context;
        mAdapter = recyclerViewAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_listview_dialog);
        setCancelable(true);
        RecyclerView recyclerView = findViewById(R.id.rv);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setAdapter(mAdapter);
        WindowManager windowManager = activity.getWindowManager();
        // Display size is read in pixels from the activity's window manager.
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The window is set to 63% of display width and 53% of display height, truncated to int;
        // on a 1920 by 1080 display that gives 1209 by 572 pixels.
        lp.width = (int) (width * 0.63);
        lp.height = (int) (height * 0.53);
        this.getWindow().setAttributes(lp);
    }
}
