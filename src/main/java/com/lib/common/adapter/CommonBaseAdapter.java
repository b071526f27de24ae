/*
 * Adapts a list the caller passes in, keeping that same reference rather than a copy. getView
 * inflates a row only when no recycled view is offered. It then builds a ViewHolder that looks up
 * each id from bindView once and stores the holder as the view's tag. Recycled rows reuse that
 * holder before initData binds the item.
 */
package com.lib.common.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView适配器基类：子类给出条目布局、要查找的控件ID和数据绑定，控件在ViewHolder中只查找一次
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * May be null, in which case getCount reports 0.
     */
    protected List<T> mList;

    public CommonBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * 条目中要查找的控件ID
     */
    protected abstract int[] bindView();

    protected abstract void initData(ViewHolder holder, T bean, int position);

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions and change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutResId(), parent, false);
            holder = new ViewHolder(convertView);
            // The tag ties the holder to the row, so a recycled convertView skips inflation and
            // lookups; the cast in the else branch expects every convertView to come from this
            // adapter.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(holder, getItem(position), position);
        return convertView;
    }

    public class ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        ViewHolder(View itemView) {
            // bindView is called for each new holder. An id that is absent from the layout is
            // stored as null.
            for (int id : bindView()) {
                views.put(id, itemView.findViewById(id));
            }
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getViewById(int id) {
            // Unchecked: asking for the wrong view type fails with ClassCastException where the
            // caller assigns the result, and an id not listed by bindView gives null.
            return (V) views.get(id);
        }
    }
}
