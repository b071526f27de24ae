/*
 * Supplies an expandable list with one group row per MinnesotaCodeBean and one child row per entry
 * in that bean's data list. Two maps held by the adapter drive the row indicators. selectMaps,
 * filled through selectGroup and keyed by group position, picks the open or closed icon of each
 * group row. searchMaps, filled through addSearchGroup and keyed by "group_child" strings, marks
 * child rows as selected. None of these setters calls notifyDataSetChanged, so a change appears
 * only once the list redraws. Only children of group 0 get a delete button, which removes the
 * entry from local storage and from the list.
 */
package com.zalreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatec.entity.MinnesotaCodeBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.main.R;
import com.zalreren.manager.DiagnosisCustomLocalDao;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class GlossaryDataAdapter extends BaseExpandableListAdapter {

    private LayoutInflater layoutInflater = null;
    private Context context = null;
    private LinkedList<MinnesotaCodeBean> arrayList = null;

    //选择了哪个Group
    private Map<Integer, Object> selectMaps = new HashMap<>();

    //选中哪个group的哪个子项
    private Map<String, Integer> searchMaps = new HashMap<>();

    public GlossaryDataAdapter(Context context, LinkedList<MinnesotaCodeBean> arrayList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);

        this.arrayList = arrayList;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups instead of throwing.
        return null != arrayList ? arrayList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false: an id no longer refers
        // to the same item after the list changes.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupView, ViewGroup parent) {

        //Group的复用UI
        GroupViewHolder groupViewHolder;
        // A new row is inflated and its views are looked up once; a recycled row gets its holder
        // back from the tag.
        if (null == groupView){
            //创建新的UI
            groupView = this.layoutInflater.inflate(R.layout.playback_activity_listitem_group, parent, false);

            groupViewHolder = new GroupViewHolder();

            groupViewHolder.mainItemLayout = (LinearLayout)groupView.findViewById(R.id.mainItemLayout);

            groupViewHolder.openStateImageView = (ImageView)groupView.findViewById(R.id.openStateImageView);
            groupViewHolder.titleTextView = (TextView)groupView.findViewById(R.id.titleTextView);

            groupView.setTag(groupViewHolder);
        }else{
            //复用已有UI
            groupViewHolder = (GroupViewHolder)groupView.getTag();
        }

        //显示文字
        groupViewHolder.titleTextView.setText(this.arrayList.get(groupPosition).getGroupName());

        //更新打开还是关闭的状态
        if (this.selectMaps.containsKey(groupPosition)){
            // A group present in selectMaps is treated as open, so it shows the close icon.
            groupViewHolder.openStateImageView.setImageResource(R.drawable.app_icon_menu_close);
        }else{
            groupViewHolder.openStateImageView.setImageResource(R.drawable.app_icon_menu_open);
        }

        //标记groupPosition
        groupViewHolder.openStateImageView.setTag(groupPosition);

        return groupView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int count = 0;

        //判断列表是否有数据
        if (null != this.arrayList
                && this.arrayList.size() > 0){

            // A group whose data list is null counts as having no children.
            if (null != this.arrayList.get(groupPosition).getDataList()){
                count = this.arrayList.get(groupPosition).getDataList().size();
            }else{
                count = 0;
            }
        }

        return count;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        MinnesotaCodeItemBean item = null;

        //判断列表是否有数据
        if (null != this.arrayList
                && this.arrayList.size() > 0 ){

            //判断是否有数据
            if (null != this.arrayList.get(groupPosition).getDataList()
                    && this.arrayList.get(groupPosition).getDataList().size() > 0){

                // Stays null when the list, the group's data list or that data list is empty.
                item = this.arrayList.get(groupPosition).getDataList().get(childPosition);
            }
        }

        return item;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View childView, ViewGroup parent) {
        final ChildViewHolder childViewHolder ;
        if (null == childView){
            //响应复用机制
            childView = this.layoutInflater.inflate(R.layout.playback_activity_listitem_child, parent, false);

            childViewHolder = new ChildViewHolder();

            childViewHolder.titleTextView = (TextView)childView.findViewById(R.id.titleTextView);
            childViewHolder.deleteImageView = (ImageView)childView.findViewById(R.id.deleteImageView);
            childViewHolder.searchSelectImageView = (ImageView)childView.findViewById(R.id.searchSelectImageView);

            childView.setTag(childViewHolder);
        }else{
            //复用型UI使用
            childViewHolder = (ChildViewHolder)childView.getTag();
        }

        //取出当前item数据
        MinnesotaCodeItemBean item =
                this.arrayList.get(groupPosition).getDataList().get(childPosition);

        //获得当前item的title
        childViewHolder.titleTextView.setText(item.getTitle());

        // The visibility and the listener are set in both branches because a recycled row may have
        // shown a group 0 child before.
        if (0 == groupPosition){
            //第一组的子项可以删除
            childViewHolder.deleteImageView.setVisibility(View.VISIBLE);
            childViewHolder.deleteImageView.setOnClickListener(view -> {

                // The entry is deleted from local storage by id, then from the in-memory list, and
                // the redraw shows the shorter group.
                DiagnosisCustomLocalDao.deleteItem(item.getId());

                GlossaryDataAdapter.this.arrayList.get(groupPosition).getDataList().remove(childPosition);

                GlossaryDataAdapter.this.notifyDataSetChanged();

            });
        }else{
            childViewHolder.deleteImageView.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled row from carrying over a delete action bound
            // to a group 0 child.
            childViewHolder.deleteImageView.setOnClickListener(null);
        }

        // For group 1, child 3 the key is "1_3"; it must match the key string passed to
        // addSearchGroup.
        String keys = String.format("%d_%d", groupPosition, childPosition);
        if (this.searchMaps.containsKey(keys)){
            childViewHolder.searchSelectImageView.setSelected(true);
        }else{
            childViewHolder.searchSelectImageView.setSelected(false);
        }

        return childView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group data is read straight from arrayList in getGroupView, so this accessor always
        // returns null.
        return null;
    }

    /**
     * 获得哪一个子组打开
     *
     * @return
     */
    public Map<Integer, Object> getSelectMaps() {
        return this.selectMaps;
    }

    /**
     * 外部Group状态改变通知
     *
     * @param flag
     * @param selecteStateView
     */
    public void selectGroup(boolean flag, int selecteStateView){

        if (flag) {

            // A true flag marks the group at that position as open and false removes the mark;
            // putting the same position twice leaves one entry.
            this.selectMaps.put(selecteStateView, "");

        } else {

            this.selectMaps.remove(selecteStateView);

        }
    }

    /**
     * 标记或取消标记搜索选中的子项
     *
     * @param flag
     * @param keys
     * @param value
     */
    public void addSearchGroup(boolean flag, String keys, int value){

        if (flag){

            GlossaryDataAdapter.this.searchMaps.put(keys, value);
        }else{

            GlossaryDataAdapter.this.searchMaps.remove(keys);
        }
    }

    /**
     * 清除所有选中的子项
     */
    public void clearSearchGroup(){

        GlossaryDataAdapter.this.searchMaps.clear();
    }

    static class GroupViewHolder {

        LinearLayout mainItemLayout;

        ImageView openStateImageView;

        TextView titleTextView;
    }

    static class ChildViewHolder{

        TextView titleTextView;

        ImageView deleteImageView;

        ImageView searchSelectImageView;
    }

}
