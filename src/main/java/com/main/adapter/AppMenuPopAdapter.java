/*
 * Fills a popup menu list from PopItemBean entries. The constructor flag chooses between a
 * centered and a default row layout. The row at selectedIndex is marked selected.
 */
package com.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.common.adapter.CommonBaseAdapter;
import com.main.R;
import com.main.entity.PopItemBean;

import java.util.List;

/**
 * 软件弹窗列表
 */
public class AppMenuPopAdapter extends CommonBaseAdapter<PopItemBean> {

  /**
   * Set only in the constructor, so in this class the highlighted row is fixed for the adapter's
   * life.
   */
  private int selectedIndex = 0;
  private boolean textAlign;//文字居中显示

  public AppMenuPopAdapter(Context context, List<PopItemBean> dateList,int selectedIndex,boolean textAlign) {
    super(context, dateList);
    this.selectedIndex =selectedIndex;
    this.textAlign =textAlign;
  }

  @Override
  protected int getLayoutResId() {
    if(textAlign){
      return R.layout.app_menu_pop_item2;//文字居中
    }else{
      return R.layout.app_menu_pop_item;//默认
    }
  }

  /**
   * These ids must cover every view that initData looks up through the holder.
   */
  @Override
  protected int[] bindView() {
    return new int[]{
        R.id.iconImageView,
        R.id.titleTextView,
        R.id.mainItemLayout,
    };
  }

  @Override
  protected void initData(CommonBaseAdapter<PopItemBean>.ViewHolder holder, PopItemBean bean, int i) {
    TextView nameTextView = holder.getViewById(R.id.titleTextView);
    ImageView iconImageView = holder.getViewById(R.id.iconImageView);
    LinearLayout mainItemLayout = holder.getViewById(R.id.mainItemLayout);

    // Icon id 0 means no icon, and GONE removes the icon's space from the row.
    if(bean.getIconResId()!=0){
      iconImageView.setVisibility(View.VISIBLE);
      iconImageView.setImageResource(bean.getIconResId());
    }else{
      iconImageView.setVisibility(View.GONE);
    }
    nameTextView.setText(bean.getName());
    // Both branches are needed because a reused row may still carry its previous selected state.
    if(i == selectedIndex){
      mainItemLayout.setSelected(true);
    }else{
      mainItemLayout.setSelected(false);
    }
  }
}
