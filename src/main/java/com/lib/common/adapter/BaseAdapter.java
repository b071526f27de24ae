/*
 * Keeps the rows in one list that onBindViewHolder reads by position. Each mutator changes that
 * list and then calls notifyDataSetChanged, so the RecyclerView rebinds every row rather than
 * animating a single change. A row is inflated from onBindLayout into the parent without
 * attaching, wrapped by onCreateHolder, and bound by onBindData after the row click listener is
 * set.
 */
package com.lib.common.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器基类：子类给出条目布局、ViewHolder和数据绑定，点击条目回调{@link OnItemClickListener}
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    /**
     * Starts empty. getDataList returns this same list, so changes made through it show only after
     * one of the notifying methods runs.
     */
    protected List<T> mList = new ArrayList<>();
    private OnItemClickListener<T> mItemClickListener;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    @LayoutRes
    protected abstract int onBindLayout();

    protected abstract VH onCreateHolder(View view);

    protected abstract void onBindData(VH holder, T item, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(onBindLayout(), parent, false);
        return onCreateHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The click reports the item and position captured at bind time; the mutators'
        // notifyDataSetChanged calls rebind rows, which captures fresh values.
        final T item = mList.get(position);
        final int pos = position;
        // Set before onBindData, so a subclass that sets its own row listener replaces this one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setItemClickListener also takes effect on
                // rows that are already bound; while it is null, clicks do nothing.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(item, pos);
                }
            }
        });
        onBindData(holder, item, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 用list替换全部数据
     */
    public void refresh(List<T> list) {
        // refresh(null) leaves the adapter empty.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // With the default ArrayList, a position outside 0..size-1 throws
        // IndexOutOfBoundsException before any notify.
        mList.remove(position);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes only the first element equal to item; when nothing matches, the list is
        // unchanged but every row is still rebound.
        mList.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return mList;
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }
}
