/*
 * Drives a list of choice rows, each showing a text and a check icon, and lets the user toggle
 * several rows at once. On every bind the temporary config from SettingManager decides whether a
 * row is drawn greyed and left without the toggle listener: the trigger-sample mode when Glasgow
 * is in use, 12-lead add outside local diagnostic mode, and several report and work-mode options
 * when a bluetooth thermal printer is chosen. A tap on an enabled row flips the bean's checked
 * flag, keeps mSelectedList in step, rebinds that row and tells the listener. mSelectedList is
 * rebuilt on refresh, emptied by resetSelectdPos and extended by setSelectdPos.
 */
package com.beldenex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenex.entity.ChoiceBean;
import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.util.Setting;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class MutiChoiceAdapter extends BaseAdapter<ChoiceBean, MutiChoiceAdapter.ChoiceViewHolder> {

    /**
     * One adapter position whose taps are ignored; -1 matches no position, so by default every
     * enabled row can be toggled.
     */
    private int mUnClickPos = -1;
    /**
     * Further ignored positions, checked after mUnClickPos; null means none.
     */
    private int[] mUnClickPoss;

    /**
     * 是否可为空
     */
    private boolean mCanEmpty = true;

    /**
     * Beans currently checked, in the order the user checked them, because a tap appends at the
     * end. getSelectedList hands out this same list object.
     */
    private List<ChoiceBean> mSelectedList = new ArrayList<>();

    public MutiChoiceAdapter(Context context) {
        super(context);
    }

    /**
     * Called after a tap has flipped a bean; the bean's isChecked() gives its new state.
     */
    public interface OnSelectedChangedListener {
        void onSelectedChange(ChoiceBean bean);
    }

    private OnSelectedChangedListener onSelectedChangedListener;

    @Override
    protected int onBindLayout() {
        return R.layout.muti_simple_choice_item;
    }

    @Override
    protected ChoiceViewHolder onCreateHolder(View view) {
        return new ChoiceViewHolder(view);
    }

    @Override
    protected void onBindData(final ChoiceViewHolder holder, final ChoiceBean choiceBean, final int positon) {

        // Set to 1 when the record settings choose the bluetooth thermal printer, else 0; the
        // rules for measure matrix, drug test, HRV, manual, RR and 12-lead add compare it with 0.
        int thermalPrinter;// 使用蓝牙热敏打印机时为1
        // Read on every bind, so a changed setting shows as soon as the rows are rebound.
        ConfigBean configBeanTemp = SettingManager.getInstance().getConfigBeanTemp();
        if (configBeanTemp.getRecordSettingBean().getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.THERMAL_BLUETOOTH) {
            thermalPrinter = 1;
        } else {
            thermalPrinter = 0;
        }

        // Grey text colour shared by every disabled row.
        int color_menu_divider = holder.tv_content.getResources().getColor(R.color.color_menu_divider);

        // Every early return below greys out the row and sets no click listener of its own, so
        // such a row keeps the item click listener that onBindViewHolder set for this item.
        if (holder.tv_content.getResources().getString(R.string.setting_text_ecg_setting_work_mode_triger_sample).equals(choiceBean.getContent()) && configBeanTemp.getSystemSettingBean().isUseGlasgow()) {
            // Disabled when the row's text equals the trigger-sample string and the system
            // settings use Glasgow. Like every rule here, it compares against the localised string
            // resource, so it matches only if getContent() holds that same text.
            holder.tv_content.setText(choiceBean.getContent());
            holder.tv_content.setTextColor(color_menu_divider);
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default_1);
            return;
        }
        if (holder.tv_content.getResources().getString(R.string.setting_text_ecg_setting_work_mode_12_lead_add).equals(choiceBean.getContent())
                && !Setting.CARDIOT
                && configBeanTemp.getSystemSettingBean().getDiagnosticMode() != SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
            // 12-lead add is greyed unless Setting.CARDIOT is set or the diagnostic mode is
            // LOCAL_MODE; it is also greyed further down whenever the thermal printer is chosen.
            holder.tv_content.setText(choiceBean.getContent());
            holder.tv_content.setTextColor(color_menu_divider);
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default_1);
            return;
        }
        if (holder.tv_content.getResources().getString(R.string.setting_text_report_setting_report_measure_matrix).equals(choiceBean.getContent()) && thermalPrinter != 0) {
            holder.tv_content.setTextColor(color_menu_divider);
            holder.tv_content.setText(choiceBean.getContent());
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default_1);
            return;
        }

        if (holder.tv_content.getResources().getString(R.string.setting_text_ecg_setting_work_mode_drug_test).equals(choiceBean.getContent()) && thermalPrinter != 0) {
            holder.tv_content.setText(choiceBean.getContent());
            holder.tv_content.setTextColor(color_menu_divider);
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default_1);
            return;
        }

        if (holder.tv_content.getResources().getString(R.string.setting_text_ecg_setting_work_mode_hrv).equals(choiceBean.getContent()) && thermalPrinter != 0) {
            holder.tv_content.setText(choiceBean.getContent());
            holder.tv_content.setTextColor(color_menu_divider);
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default_1);
            return;
        }

        if (holder.tv_content.getResources().getString(R.string.setting_text_ecg_setting_work_mode_manual).equals(choiceBean.getContent()) && thermalPrinter != 0) {
            holder.tv_content.setText(choiceBean.getContent());
            holder.tv_content.setTextColor(color_menu_divider);
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default_1);
            return;
        }

        if (holder.tv_content.getResources().getString(R.string.setting_text_ecg_setting_work_mode_rr).equals(choiceBean.getContent()) && thermalPrinter != 0) {
            holder.tv_content.setText(choiceBean.getContent());
            holder.tv_content.setTextColor(color_menu_divider);
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default_1);
            return;
        }

        if (holder.tv_content.getResources().getString(R.string.setting_text_ecg_setting_work_mode_12_lead_add).equals(choiceBean.getContent()) && thermalPrinter != 0) {
            holder.tv_content.setText(choiceBean.getContent());
            holder.tv_content.setTextColor(color_menu_divider);
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default_1);
            return;
        }

        // Only enabled rows reach this point: blue text, and the icon follows the bean's checked
        // flag.
        holder.tv_content.setText(choiceBean.getContent());
        holder.tv_content.setTextColor(holder.tv_content.getResources().getColor(R.color.color_blue));

        if (choiceBean.isChecked()) {
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_selected);
        } else {
            holder.check_choice.setImageResource(R.drawable.app_icon_mult_choice_default);
        }
        // A new listener on each bind captures this bind's position and bean; the position is used
        // both for the blocked-position checks and for notifyItemChanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positon == mUnClickPos) {
                    return;
                }

                if (mUnClickPoss != null) {
                    for (int i = 0; i < mUnClickPoss.length; i++) {
                        if (positon == mUnClickPoss[i]) {
                            return;
                        }
                    }
                }

                // With mCanEmpty false, unchecking the only selected bean is refused. Example:
                // selection [A]; tapping A shows the toast and A stays checked, while tapping an
                // unchecked B passes because B is not checked.
                if (!mCanEmpty && mSelectedList.size() == 1 && choiceBean.isChecked()) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_tip_select_not_null);
                    return;
                }
                // The flag is flipped first, and the list then follows the new flag, so the bean's
                // flag and mSelectedList stay in agreement.
                choiceBean.setChecked(!choiceBean.isChecked());
                if (choiceBean.isChecked()) {
                    mSelectedList.add(choiceBean);
                } else {
                    mSelectedList.remove(choiceBean);
                }
                // Rebinding the row redraws its icon with the new flag.
                notifyItemChanged(positon);
                if (onSelectedChangedListener != null) {
                    onSelectedChangedListener.onSelectedChange(choiceBean);
                }
            }
        });
    }

    @Override
    public void refresh(List<ChoiceBean> list) {
        super.refresh(list);
        // The selection is rebuilt from the items of the new list that are already checked.
        mSelectedList.clear();
        // The list must not be null, because iterating a null list throws.
        for (ChoiceBean bean : list) {
            if (bean.isChecked()) {
                mSelectedList.add(bean);
            }
        }
    }

    /**
     * Only one position is kept; a second call replaces the first, and -1 clears it.
     */
    public void setUnClickItem(int pos) {
        mUnClickPos = pos;
    }

    /**
     * The live selection list, which changes as the user taps and on refresh or reset.
     */
    public List<ChoiceBean> getSelectedList() {
        return mSelectedList;
    }

    /**
     * Unchecks every bean in mList, empties the selection and redraws all rows.
     */
    public void resetSelectdPos() {
        mSelectedList.clear();
        for (ChoiceBean bean : mList) {
            if (bean.isChecked()) {
                bean.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Checks the beans at the given indexes of mList and appends them to the selection; earlier
     * selections are kept, so resetSelectdPos clears them first when a fresh set is wanted.
     */
    public void setSelectdPos(List<Integer> posList) {
        for (int i = 0; i < posList.size(); i++) {
            ChoiceBean bean = mList.get(posList.get(i));
            bean.setChecked(true);
            mSelectedList.add(bean);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the text and icon views once per inflated row.
     */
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
     * Read by the tap handler; false forbids removing the last selected bean.
     */
    public void setCanEmpty(boolean canEmpty) {
        this.mCanEmpty = canEmpty;
    }

    public void setOnSelectedChangeListener(OnSelectedChangedListener listener) {
        onSelectedChangedListener = listener;
    }

    public int[] getmUnClickPoss() {
        return mUnClickPoss;
    }

    /**
     * Passing null turns off the array check and leaves only mUnClickPos.
     */
    public void setmUnClickPoss(int[] mUnClickPoss) {
        this.mUnClickPoss = mUnClickPoss;
    }

}
