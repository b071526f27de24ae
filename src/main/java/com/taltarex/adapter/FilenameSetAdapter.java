/*
 * Shows the filename parameters from SettingManager as a multi-choice list and keeps
 * selectParameters in step with each item's select flag. initSelect marks the items found in the
 * temporary config's saved selection. A click toggles one item and appends it to or removes it
 * from the list, and clearSelect unselects everything. Callers read the choice through
 * getSelectParameters and can register a listener that fires after each click.
 */
package com.taltarex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.common.adapter.BaseAdapter;
import com.main.R;
import com.taltarex.entity.FilenameParameterBean;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class FilenameSetAdapter extends BaseAdapter<FilenameParameterBean, FilenameSetAdapter.ChoiceViewHolder> {

    /**
     * Called after every toggle, once the item's flag and selectParameters have been updated.
     */
    public interface OnSelectChangeListener{
        void onSelectChange();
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

    /**
     * Selected items in the order they were chosen; getSelectParameters hands out this same list.
     */
    private List<FilenameParameterBean> selectParameters;
    private OnSelectChangeListener onSelectChangeListener;

    public FilenameSetAdapter(Context context) {
        super(context);
        // mList must be set before initSelect, which walks it.
        mList = SettingManager.getInstance().getFilenameParameterList();
        initSelect();
    }

    @Override
    protected int onBindLayout() {
        return R.layout.muti_simple_choice_item;
    }

    @Override
    protected ChoiceViewHolder onCreateHolder(View layoutView) {
        return new ChoiceViewHolder(layoutView);
    }

    @Override
    protected void onBindData(ChoiceViewHolder holder, final FilenameParameterBean item, int position) {
        holder.tv_content.setText(item.getName());
        if (item.isSelect()){
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_selected);
        }else{
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default);
        }
        // The flag flips first and the item is then added or removed, so flag and list agree; only
        // this row is redrawn.
        holder.itemView.setOnClickListener(view -> {
            item.setSelect(!item.isSelect());
            if (item.isSelect()){
                selectParameters.add(item);
            }else {
                selectParameters.remove(item);
            }
            if (onSelectChangeListener != null){
                onSelectChangeListener.onSelectChange();
            }
            notifyItemChanged(position);
        });
    }

    /**
     * 根据配置项，初始化界面选择状态
     */
    public void initSelect(){
        List<FilenameParameterBean> selectedFilenameParameterBeanList = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getSelectedFilenameParameterBeanList();
        selectParameters = new ArrayList<>();
        // Resets every flag first, so items missing from the saved selection show as unselected.
        for (FilenameParameterBean filenameParameterBean : mList) {
            filenameParameterBean.setSelect(false);
        }
        // A config in which no format was chosen yet holds no list.
        if (selectedFilenameParameterBeanList == null) selectedFilenameParameterBeanList = new ArrayList<>();
        // Items are matched with equals, so selectParameters follows the order of the saved list;
        // an mList item that matches no saved entry stays unselected.
        for (FilenameParameterBean selectedParameter : selectedFilenameParameterBeanList) {
            for (FilenameParameterBean filenameParameterBean : mList) {
                if (filenameParameterBean.equals(selectedParameter)){
                    filenameParameterBean.setSelect(true);
                    selectParameters.add(filenameParameterBean);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清空选择
     */
    public void clearSelect(){
        // Removes from the front until the list is empty, clearing each item's flag on the way.
        while (selectParameters.size()>0){
            selectParameters.get(0).setSelect(false);
            selectParameters.remove(0);
        }
        notifyDataSetChanged();
    }

    public List<FilenameParameterBean> getSelectParameters() {
        // Returns the live list, so later clicks change what the caller holds.
        return selectParameters;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener;
    }
}
