/*
 * Shows ChoiceBean options as a single-choice list with a tick icon per row, in one of two modes
 * chosen by the clickable flag. In clickable mode a tap, or setSelectdPos from code, unchecks the
 * previous option, checks the new one and redraws both rows. In read-only mode the rows have no
 * click listener and use a different text colour and checked icon. mSeledtedPos is the state read
 * by getSelectedBean and resetSelectdPos, and it is set only by taps or setSelectdPos, never by
 * binding.
 */
package com.beldenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenex.entity.ChoiceBean;
import com.lib.common.adapter.BaseAdapter;
import com.main.R;

public class SingleChoiceAdapter extends BaseAdapter<ChoiceBean, SingleChoiceAdapter.ChoiceViewHolder> {
    /**
     * Index into mList of the checked option, or -1 for none.
     */
    private int mSeledtedPos = -1;
    private OnSelectedChangedListener onSelectedChangedListener;
    /**
     * Starts true; setClickable switches the mode and rebinds every row.
     */
    private boolean clickable = true;

    public SingleChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onBindLayout() {
        return R.layout.muti_simple_choice_item;
    }

    @Override
    protected ChoiceViewHolder onCreateHolder(View view) {
        return new ChoiceViewHolder(view);
    }

    @Override
    protected void onBindData(ChoiceViewHolder holder, ChoiceBean choiceBean, int positon) {
        holder.tv_content.setText(choiceBean.getContent());
        // Both branches set text colour, icon and listener, so a recycled row never keeps the
        // other mode's look or click handler.
        if (clickable) {
            holder.tv_content.setTextColor(Color.parseColor("#3a9cff"));
            if (choiceBean.isChecked()) {
                holder.check_choice.setImageResource(R.drawable.app_icon_simple_choice_selected);
            } else {
                holder.check_choice.setImageResource(R.drawable.app_icon_simple_choice_default);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SingleChoiceAdapter.this.mSeledtedPos != -1) {
                        SingleChoiceAdapter.this.mList.get(SingleChoiceAdapter.this.mSeledtedPos).setChecked(false);
                        notifyItemChanged(SingleChoiceAdapter.this.mSeledtedPos);
                    }
                    SingleChoiceAdapter.this.mSeledtedPos = positon;
                    choiceBean.setChecked(true);
                    notifyItemChanged(positon);
                    // Only taps notify the listener; setSelectdPos and resetSelectdPos change the
                    // choice without calling it.
                    if (onSelectedChangedListener != null) {
                        onSelectedChangedListener.onSelectedChange();
                    }
                }
            });
        } else {
            holder.tv_content.setTextColor(Color.parseColor("#797979"));
            if (choiceBean.isChecked()) {
                // In read-only mode a checked option uses the multi-choice selected icon, while
                // unchecked ones keep the simple default icon.
                holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_selected);
            } else {
                holder.check_choice.setImageResource(R.drawable.app_icon_simple_choice_default);
            }
            holder.itemView.setOnClickListener(null);
        }


    }

    static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_content;
        private ImageView check_choice;

        ChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            check_choice = itemView.findViewById(R.id.check_choice);
        }
    }

    public void setClickable(boolean isclickable) {
        clickable = isclickable;
        // A full rebind is needed because every row's colour, icon and listener depend on the
        // mode.
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing was chosen through a tap or setSelectdPos, even if a bean arrived
     * already checked, because binding never sets mSeledtedPos.
     */
    public ChoiceBean getSelectedBean() {
        if (mSeledtedPos == -1) {
            return null;
        }
        return mList.get(mSeledtedPos);
    }

    public void resetSelectdPos() {
        if (mSeledtedPos != -1 && mList.size() > 0) {
            mList.get(mSeledtedPos).setChecked(false);
            notifyItemChanged(mSeledtedPos);
            mSeledtedPos = -1;
        }
    }

    /**
     * Does nothing in read-only mode, and selectdPos must be a valid index of mList. Example: with
     * option 1 chosen, setSelectdPos(3) unchecks 1, checks 3 and redraws both rows.
     */
    public void setSelectdPos(int selectdPos) {
        if (clickable) {
            if (mSeledtedPos != -1 && mList.size() > 0) {
                mList.get(mSeledtedPos).setChecked(false);
                notifyItemChanged(mSeledtedPos);
            }
            mList.get(selectdPos).setChecked(true);
            notifyItemChanged(selectdPos);
            mSeledtedPos = selectdPos;
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangedListener listener) {
        this.onSelectedChangedListener = listener;
    }

    public interface OnSelectedChangedListener {
        void onSelectedChange();
    }
}
