/*
 * Shows DictionaryBean entries as a single-select list. Each bound row mirrors the bean's selected
 * flag, and a tap clears the previously selected bean, selects the tapped one and redraws both
 * rows. mSeledtedPos is the state shared by the click handler, getSelectedBean and
 * resetSelectdPos. It is learned during binding, so a selection preset on the beans only counts
 * once its row has been bound.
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

public class PatientInfoLibAdapter extends BaseAdapter<DictionaryBean, PatientInfoLibAdapter.LibViewHolder> {

    /**
     * Index into mList of the selected bean, or -1 when none; every reader checks for -1 before
     * indexing.
     */
    private int mSeledtedPos = -1;

    public PatientInfoLibAdapter(Context context) {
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
        if (dictionaryBean.isSelected()) {
            // Picks up a selection already set on the data, so the next tap can clear it.
            mSeledtedPos = positon;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with row 2 selected, tapping row 5 unselects bean 2 and redraws row 2,
                // then selects and redraws row 5.
                if (mSeledtedPos >= 0) {
                    mList.get(mSeledtedPos).setSelected(false);
                    notifyItemChanged(mSeledtedPos);
                }
                mSeledtedPos = positon;
                dictionaryBean.setSelected(true);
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

    public DictionaryBean getSelectedBean() {
        if (mSeledtedPos == -1) {
            return null;
        }
        return mList.get(mSeledtedPos);
    }

    public void resetSelectdPos(){
        // The size check skips the reset when the list is empty, leaving mSeledtedPos unchanged in
        // that case.
        if(mSeledtedPos !=-1 && mList.size()>0){
            mList.get(mSeledtedPos).setSelected(false);
            notifyItemChanged(mSeledtedPos);
            mSeledtedPos=-1;
        }
    }
}
