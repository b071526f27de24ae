/*
 * Shows each PopItemBean's name as a row in a RecyclerView list. Tapping a row's delete icon
 * removes that row from the adapter at once. A background thread then drops the same name from the
 * historical users in the temporary config bean and writes that config back out.
 */
package com.login.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.utils.ThreadManager;
import com.main.R;
import com.main.entity.PopItemBean;
import com.taltarex.manager.SettingManager;

public class UserListAdapter extends BaseAdapter<PopItemBean, UserListAdapter.LeadViewHolder> {

    public UserListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onBindLayout() {
        return R.layout.app_menu_pop_userlist_item;
    }

    @Override
    protected LeadViewHolder onCreateHolder(View view) {
        return new LeadViewHolder(view);
    }

    @Override
    protected void onBindData(LeadViewHolder holder, final PopItemBean item, final int positon) {
        holder.titleTextView.setText(item.getName());
        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed on the UI thread before the config work is queued, so the
                // list updates without waiting for the write.
                UserListAdapter.this.remove(positon);
                ThreadManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The stored entry is matched by the item's name, not by its list
                        // position.
                        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getHistoricalUsers().remove(item.getName());
                        SettingManager.getInstance().newWriteConfig(BaseApplication.getInstance(), SettingManager.getInstance().getConfigBeanTemp());
                    }
                });
            }
        });
    }

    /**
     * Holds the row's views, looked up once when the holder is created, so binding only sets text
     * and a listener.
     */
    static class LeadViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        ImageView deleteImageView;
        RelativeLayout mainItemLayout;


        LeadViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            deleteImageView = itemView.findViewById(R.id.deleteImageView);
            mainItemLayout = itemView.findViewById(R.id.mainItemLayout);
        }
    }
}
