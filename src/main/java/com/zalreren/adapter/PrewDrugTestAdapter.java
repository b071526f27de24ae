/*
 * Shows one row per drug-test entry, each with a checkbox that mirrors the entry's checkBoxStatus
 * flag. Each bind first restores the checkbox from the bean, then installs a listener. The
 * listener writes later taps back into the same bean and shows a short toast reading "true" or
 * "false". The bean therefore holds the state of record, and rebinding a row always reflects it.
 */
package com.zalreren.adapter;

import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lib.common.BaseApplication;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.zalreren.entity.PrewViewDrugTestBean;

import java.util.List;

public class PrewDrugTestAdapter extends BaseQuickAdapter<PrewViewDrugTestBean, BaseViewHolder> {
    public PrewDrugTestAdapter(int layoutResId, @Nullable List<PrewViewDrugTestBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PrewViewDrugTestBean item) {

        CheckBox checkBox = helper.getView(R.id.cb_item_drugtest);

        //Checkbox默认状态设置
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isCheckBoxStatus());

        // The previous item's listener is cleared above and this one is set after setChecked, so
        // restoring a recycled row's state does not write one item's state onto another.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Writing into the bean is what lets the state survive scrolling, because the next
                // bind restores the checkbox from this flag.
                item.setCheckBoxStatus(isChecked);

                // The toast text is simply the new checked state written as a string.
                String checkValue = "";
                if (isChecked){

                    checkValue = "true";
                }else {

                    checkValue = "false";
                }

                ToastUtil.showToast(BaseApplication.getInstance().getBaseContext(), checkValue);
            }
        });
    }
}
