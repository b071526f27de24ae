/*
 * Draws one circle per drug-test choice. The circle turns green once the test has started and the
 * elapsed time reaches that choice's threshold; otherwise it stays white.
 */
package com.main.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallatec.manager.DetectManager;
import com.main.R;
import com.main.entity.DrugTestChoiceBean;

import java.util.List;

/**
 * 工作主界面 药检列表
 */

public class MainDrugTestListAdapter extends BaseQuickAdapter <DrugTestChoiceBean,BaseViewHolder>{

    public MainDrugTestListAdapter(int layoutResId, @Nullable List<DrugTestChoiceBean> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, DrugTestChoiceBean item) {
        ImageView imageView = helper.getView(R.id.iv_item_drugtest);

        // Threshold is enum type plus inject time: with type 5 and inject time 10, a real time of
        // 15 shows green while the test is started, and 14 shows white.
        if(item.getRealTime() >= item.getChoiceBean().getEnumType()+ DetectManager.getInstance().getDrugTestInjectTime()&& DetectManager.getInstance().isStartDrugTest()){
            //显示绿色
            helper.setImageResource(R.id.iv_item_drugtest,R.drawable.drawable_circle_green);
        }else{
            //显示白色
             helper.setImageResource(R.id.iv_item_drugtest,R.drawable.drawable_circle_white);
        }
    }
}
