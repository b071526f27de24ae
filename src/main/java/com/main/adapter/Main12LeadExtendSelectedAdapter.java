/*
 * Shows each lead option as a button labelled with its name. The button is registered as a
 * child-click view, so taps reach the host's item-child click listener instead of the row click.
 */
package com.main.adapter;

import android.support.annotation.Nullable;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.main.R;
import com.main.entity.Lead12ExtendSelectBean;

import java.util.List;

/**
 * 12导设置面板 导联选择
 */

public class Main12LeadExtendSelectedAdapter extends BaseQuickAdapter <Lead12ExtendSelectBean,BaseViewHolder>{

    public Main12LeadExtendSelectedAdapter(int layoutResId, @Nullable List<Lead12ExtendSelectBean> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, Lead12ExtendSelectBean item) {
        Button button =helper.getView(R.id.bt_12leadextend);
        button.setText(item.getName());
        // Without this registration, taps on the button would not reach the adapter's child-click
        // callback.
        helper.addOnClickListener(R.id.bt_12leadextend);
    }
}
