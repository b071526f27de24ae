package com.zalreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallatec.entity.MinnesotaCodeItemBean;
import com.main.R;

import java.util.List;

/**
 * Flat list of the glossary terms that matched a search. The list is held by reference: the
 * caller refills it and the rows follow.
 */
public class GlossaryListDataAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<MinnesotaCodeItemBean> arrayList;

    public GlossaryListDataAdapter(Context context, List<MinnesotaCodeItemBean> arrayList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are never asked for one.
        return null != arrayList ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever the caller refills the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.playback_activity_listitem_child, parent, false);
            // Search results cannot be deleted here, only in the custom group of the tree.
            convertView.findViewById(R.id.deleteImageView).setVisibility(View.GONE);
        }
        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        // Set on every call, since a reused row still shows the title of its previous item.
        titleTextView.setText(arrayList.get(position).getTitle());
        return convertView;
    }
}
