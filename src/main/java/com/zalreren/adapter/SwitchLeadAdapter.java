/*
 * Binds PopItemBean entries to grid items from a pop-up menu layout, showing each item's name as
 * the title. The shared BaseAdapter base class asks this class for the layout, builds a
 * LeadViewHolder per row view and then passes each item with its position to onBindData.
 */
package com.zalreren.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.common.adapter.BaseAdapter;
import com.main.R;
import com.main.entity.PopItemBean;

public class SwitchLeadAdapter extends BaseAdapter<PopItemBean, SwitchLeadAdapter.LeadViewHolder> {

    public SwitchLeadAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onBindLayout() {
        return R.layout.app_menu_pop_grid_item;
    }

    @Override
    protected LeadViewHolder onCreateHolder(View view) {
        LeadViewHolder holder = new LeadViewHolder(view);

        return holder;
    }

    @Override
    protected void onBindData(LeadViewHolder holder, PopItemBean item, int pos) {

        // Only the title is set here; the icon and the layout found by the holder are left as
        // inflated.
        holder.titleTextView.setText(item.getName());
    }

    static class LeadViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;

        ImageView iconImageView;

        LinearLayout mainItemLayout;

        /**
         * Each view is looked up once when the holder is built, so later binds touch only the
         * cached fields.
         */
        LeadViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);


            iconImageView = itemView.findViewById(R.id.iconImageView);

            mainItemLayout = itemView.findViewById(R.id.mainItemLayout);
        }
    }
}
