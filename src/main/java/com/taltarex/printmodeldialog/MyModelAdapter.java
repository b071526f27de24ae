/*
 * Shows a list of strings in rows and narrows it by a case-insensitive substring filter. getView
 * draws each row from the list field. publishResults swaps that field for the filtered result,
 * tells the FilterListener and then refreshes the view. The filter keeps the list reference it was
 * built with, so every new query searches that full list rather than the narrowed one.
 */
package com.taltarex.printmodeldialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.main.R;

import java.util.ArrayList;
import java.util.List;

public class MyModelAdapter extends BaseAdapter implements Filterable{
    /**
     * Replaced in place by publishResults, so getCount, getItem and getView always read the
     * current filtered view.
     */
    private List<String> list = new ArrayList<>();
    private Context context;
    private MyFilter filter = null;
    private FilterListener listener = null;

    public MyModelAdapter(List<String> list, Context context, FilterListener listener) {
        this.list= list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row index, so ids shift whenever filtering changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: the ViewHolder is stored as a tag on first inflation so later calls
        // skip findViewById.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_printmodel_toast_tip, null);
            ViewHolder hodler = new ViewHolder();
            hodler.tv_ss = (TextView) convertView.findViewById(R.id.messageTextView);
            convertView.setTag(hodler);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tv_ss.setText(list.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv_ss;
    }

    @Override
    public Filter getFilter() {
        // Built lazily on first call and captures the list as it is then, which becomes the fixed
        // search source for all later queries.
        if(filter == null) {
            filter = new MyFilter(list);
        }
        return filter;
    }

    class MyFilter extends Filter {

        private List<String> original = new ArrayList<>();

        public MyFilter(List<String> list) {
            this.original = list;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the full captured list.
            if (TextUtils.isEmpty(charSequence)) {
                results.values = original;
                results.count = original.size();
            }else {
                List<String> mSortList = new ArrayList<>();
                for (String value : original) {
                    // Both sides are trimmed and lowercased before the substring test, so the
                    // query " AB" matches "xabz".
                    if (value.trim().toLowerCase().contains(charSequence.toString().trim().toLowerCase())) {
                        mSortList.add(value);
                    }
                }
                results.values = mSortList;
                //子步骤2，一定要同步这个实时变化的结果
                results.count = mSortList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Unchecked cast: performFiltering only ever stores a List of String in values.
            list = (List<String>) results.values;
            if(listener != null){
                // The listener sees the new list before the rows are redrawn.
                listener.getFilterData(list);
            }
            notifyDataSetChanged();
        }
    }
}
