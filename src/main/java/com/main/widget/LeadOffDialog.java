/*
 * Shows a left-docked dialog that reports, per ECG electrode, whether its lead is attached or off.
 * onCreateView picks a layout from the app type and screen settings, then builds an ordered list
 * of state views whose length follows the configured lead type. It registers for
 * "notify_main_lead_off_state_update"; notify passes the Boolean list to updateLeadState, which
 * pairs index i of that list with view i and lead name i. One instance is shared through a static
 * field, which onDestroy clears while also unregistering the observer.
 */
package com.main.widget;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.activity.BaseSimpleActivity;
import com.dallatec.wave.DrugTestManager;
import com.lib.common.BaseApplication;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.taltarex.entity.dictionary.AppTypeEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 导联脱落状态显示
 */

public class LeadOffDialog extends DialogFragment implements Observer {
    /**
     * Also used as the fragment tag when the dialog is shown.
     */
    private static String TAG = "LeadOffDialog";
    /**
     * Shared dialog returned by newInstance; reset to null in onDestroy so a later call builds a
     * fresh one.
     */
    private static LeadOffDialog instance;
    /**
     * Order matters: entry i is the view for state flag i and lead name i in updateLeadState.
     */
    private List<TextView> mLeadStateTvList;

    /**
     * Returns the cached dialog while one exists, so repeated calls before destruction yield the
     * same fragment.
     */
    public static LeadOffDialog newInstance() {
        if (instance == null) {
            instance = new LeadOffDialog();
        }
        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With an attached activity the dialog uses the left-right animation style; without one it
        // falls back to the default dialog.
        if (getActivity() != null)
            return new Dialog(getActivity(), R.style.dialogAnim_left_right);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 32% of the screen width, truncated: with a width of 1280 this gives 409 pixels;
        // height fills the window.
        getDialog().getWindow().setLayout((int) (Util.SCREEN_WIDTH * 0.32f), WindowManager.LayoutParams.MATCH_PARENT);//width,height
        getDialog().getWindow().setGravity(Gravity.START);//设置对话框位置
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));//此句必需加，否则窗口隐藏某些地方无效。
        setCancelable(true);

        getDialog().setCanceledOnTouchOutside(true);//设置此句可以在按窗口之外的地方让窗口消失。但在点击事件监听器之前此窗口会被返回键消失。
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        boolean isMoreLead = false;
        // Only the 18-lead app inflates the layout holding V7-V9 and V3R-V5R, so only it may look
        // those views up below.
        if (Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18) {
            isMoreLead = true;
            view = inflater.inflate(R.layout.main_all_leadoff_dialog, null);
        } else if (Const.BIG_SCRREN) {
            if (Const.appSystemScreen == 1) {
                view = inflater.inflate(R.layout.main_leadoff_dialog_7_new, null);
            } else {
                view = inflater.inflate(R.layout.main_leadoff_dialog, null);
            }
        } else {
            view = inflater.inflate(R.layout.main_leadoff_dialog_7, null);
        }

        TextView leadV1_tx = (TextView) view.findViewById(R.id.leadState_V1);
        TextView leadV2_tx = (TextView) view.findViewById(R.id.leadState_V2);
        TextView leadV3_tx = (TextView) view.findViewById(R.id.leadState_V3);
        TextView leadV4_tx = (TextView) view.findViewById(R.id.leadState_V4);
        TextView leadV5_tx = (TextView) view.findViewById(R.id.leadState_V5);
        TextView leadV6_tx = (TextView) view.findViewById(R.id.leadState_V6);

        TextView raLead_tx = (TextView) view.findViewById(R.id.leadState_RA);
        TextView laLead_tx = (TextView) view.findViewById(R.id.leadState_LA);
        TextView llLead_tx = (TextView) view.findViewById(R.id.leadState_LL);
        TextView rlLead_tx = (TextView) view.findViewById(R.id.leadState_RL);

        // Base order is LA, LL, RA, RL, V1-V6, ten entries, which the lead type then extends or
        // trims.
        mLeadStateTvList = new ArrayList<>();
        mLeadStateTvList.add(laLead_tx);
        mLeadStateTvList.add(llLead_tx);
        mLeadStateTvList.add(raLead_tx);
        mLeadStateTvList.add(rlLead_tx);
        mLeadStateTvList.add(leadV1_tx);
        mLeadStateTvList.add(leadV2_tx);
        mLeadStateTvList.add(leadV3_tx);
        mLeadStateTvList.add(leadV4_tx);
        mLeadStateTvList.add(leadV5_tx);
        mLeadStateTvList.add(leadV6_tx);

        // Lead type comes from the temporary settings bean, not a saved configuration.
        LeadType leadType = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType();
        // 测试模型下默认12导联
        if (DrugTestManager.getInstance().getWorkModeTypeEmu() == LeadWorkModeType.WORK_MODE_DRUG_TEST.ordinal()) {
            leadType = LeadType.LEAD_12;
        }
        if (isMoreLead) {
            TextView leadV7_tx = (TextView) view.findViewById(R.id.leadState_V7);
            TextView leadV8_tx = (TextView) view.findViewById(R.id.leadState_V8);
            TextView leadV9_tx = (TextView) view.findViewById(R.id.leadState_V9);

            TextView leadV3R_tx = (TextView) view.findViewById(R.id.leadState_V3R);
            TextView leadV4R_tx = (TextView) view.findViewById(R.id.leadState_V4R);
            TextView leadV5R_tx = (TextView) view.findViewById(R.id.leadState_V5R);

            // Counts: LEAD_18 gives 16 entries, each LEAD_15 variant 13, LEAD_9 7 and LEAD_6 4;
            // any other type keeps the base ten.
            switch (leadType) {
                case LEAD_18:
                    mLeadStateTvList.add(leadV7_tx);
                    mLeadStateTvList.add(leadV8_tx);
                    mLeadStateTvList.add(leadV9_tx);
                    mLeadStateTvList.add(leadV3R_tx);
                    mLeadStateTvList.add(leadV4R_tx);
                    mLeadStateTvList.add(leadV5R_tx);
                    break;
                case LEAD_15_STANDARD_RIGHT:
                    mLeadStateTvList.add(leadV3R_tx);
                    mLeadStateTvList.add(leadV4R_tx);
                    mLeadStateTvList.add(leadV5R_tx);
                    break;
                case LEAD_15_STANDARD_AFTER:
                    mLeadStateTvList.add(leadV7_tx);
                    mLeadStateTvList.add(leadV8_tx);
                    mLeadStateTvList.add(leadV9_tx);
                    break;
                case LEAD_15_CHILD:
                    mLeadStateTvList.add(leadV7_tx);
                    mLeadStateTvList.add(leadV3R_tx);
                    mLeadStateTvList.add(leadV4R_tx);
                    break;
                // LEAD_9 keeps V1, V3 and V5, leaving LA, LL, RA, RL, V1, V3, V5.
                case LEAD_9:
                    mLeadStateTvList.remove(leadV2_tx);
                    mLeadStateTvList.remove(leadV4_tx);
                    mLeadStateTvList.remove(leadV6_tx);
                    break;
                case LEAD_6:
                    mLeadStateTvList.remove(leadV1_tx);
                    mLeadStateTvList.remove(leadV2_tx);
                    mLeadStateTvList.remove(leadV3_tx);
                    mLeadStateTvList.remove(leadV4_tx);
                    mLeadStateTvList.remove(leadV5_tx);
                    mLeadStateTvList.remove(leadV6_tx);
                    break;
            }
        } else {
            // Same trimming as the 18-lead branch for the other layouts; all remaining types keep
            // the ten base views.
            if (leadType ==  LeadType.LEAD_9) {
                mLeadStateTvList.remove(leadV2_tx);
                mLeadStateTvList.remove(leadV4_tx);
                mLeadStateTvList.remove(leadV6_tx);
            } else if (leadType ==  LeadType.LEAD_6) {
                mLeadStateTvList.remove(leadV1_tx);
                mLeadStateTvList.remove(leadV2_tx);
                mLeadStateTvList.remove(leadV3_tx);
                mLeadStateTvList.remove(leadV4_tx);
                mLeadStateTvList.remove(leadV5_tx);
                mLeadStateTvList.remove(leadV6_tx);
            }
        }

        // Registered on each view creation; removal happens only in onDestroy.
        ObserverManager.getInstance().addObserver("notify_main_lead_off_state_update", this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before unregistering so newInstance no longer hands out this destroyed fragment.
        instance = null;
        ObserverManager.getInstance().removeObserver(this);
    }

    public void show(BaseSimpleActivity activity) {
        // Tests the static instance, not this object, and skips the call when the fragment is
        // already added.
        if (instance != null && !instance.isAdded()) {
            // showNow commits the transaction at once, so the view exists when this returns.
            showNow(activity.getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void notify(String eventCode, Object initiator, Object data) {
        if (eventCode.equals("notify_main_lead_off_state_update")) {
            // The event data is cast without a check, so the sender must pass a List of Boolean.
            updateLeadState((List<Boolean>) data);
        }
    }

    // 刷新导联脱落状态
    private void updateLeadState(List<Boolean> leadOffStateList) {
        // Names are read by the same index as the views, so this list must follow the view order
        // built in onCreateView.
        List<String> allLeadList = MainEcgManager.getInstance().getLeadStateLeadNames();
        Resources res = BaseApplication.getInstance().getResources();
        // An empty list is filled in place with "on" flags: 10 for the standard layout, 16 for the
        // 18-lead app, capped at the number of displayed lead views.
        if (leadOffStateList.size() == 0) {
            int num = 10;
            if (Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18) {
                num = 16;
            }
            // With LEAD_6 on a standard layout the view list has 4 entries, so min(10, 4) adds 4
            // flags.
            for (int i = 0; i < Math.min(num, mLeadStateTvList.size()); i++) {
                leadOffStateList.add(false);
            }
        }

        // Runs over the state list length; each index must also exist in the view list and the
        // name list.
        for (int i = 0; i < leadOffStateList.size(); i++) {
            TextView v = mLeadStateTvList.get(i);
            if (v != null) {
                // Views hidden by the layout become visible once they receive a state.
                if (v.getVisibility() == View.GONE) {
                    v.setVisibility(View.VISIBLE);
                }
                v.setText(allLeadList.get(i));
                // True marks the lead as off: the view is selected and drawn yellow, while false
                // uses the lead-on color.
                v.setSelected(leadOffStateList.get(i));
                if (leadOffStateList.get(i)) {
                    v.setTextColor(res.getColor(R.color.color_yellow));
                } else {
                    v.setTextColor(res.getColor(R.color.color_leadOn));
                }
            }
        }
    }
}
