/*
 * Shows DictionaryBean entries as a multi-select list where each tap flips the tapped bean's
 * selected flag and redraws that row. The selection lives only in the beans themselves, with no
 * position field, so getSelectedBean rebuilds the result by scanning the whole list each time.
 */
package com.beldenex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldenex.entity.DictionaryBean;
import com.lib.common.adapter.BaseAdapter;
import com.main.R;

import java.util.ArrayList;
import java.util.List;

public class PatientInfoLibSelectAdapter extends BaseAdapter<DictionaryBean, PatientInfoLibSelectAdapter.LibViewHolder> {

    public PatientInfoLibSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onBindLayout() {
        return R.layout.patient_info_lib_item;
    }

    @Override
    protected LibViewHolder onCreateHolder(View view) {
        return new LibViewHolder(view);
    }

    @Override
    protected void onBindData(LibViewHolder holder, DictionaryBean dictionaryBean, int positon) {
        holder.tv_item_lib.setText(dictionaryBean.getContent());
        holder.itemView.setSelected(dictionaryBean.isSelected());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the bean from mList by the bound position rather than through the captured
                // dictionaryBean, then inverts its flag.
                if(mList.get(positon).isSelected()){
                    mList.get(positon).setSelected(false);
                }else{
                    mList.get(positon).setSelected(true);
                }
                notifyItemChanged(positon);
            }
        });
    }

    /**
     * Puts the item on top of the list.
     */
    public void addFirst(DictionaryBean item) {
        // Inserting at index 0 shifts every existing item down by one, so the whole list is
        // redrawn.
        mList.add(0, item);
        notifyDataSetChanged();
    }

    static class LibViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_lib;

        public LibViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_item_lib = itemView.findViewById(R.id.tv_item_lib);
        }
    }

    /**
     * Returns a new list of the selected beans in list order; it is empty, never null, when
     * nothing is selected.
     */
    public List<DictionaryBean> getSelectedBean() {
        List<DictionaryBean> list = new ArrayList<>();
        for(DictionaryBean bean :mList){
            if(bean.isSelected()){
                list.add(bean);
            }
        }
        return list;
    }

}
