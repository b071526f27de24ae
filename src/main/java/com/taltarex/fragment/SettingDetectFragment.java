/*
 * Lazily builds a settings screen for detection sampling and writes the user's choices into the
 * sample-setting bean taken from SettingManager's temporary config. Both onCreateView and
 * setUserVisibleHint call onVisible, which loads only once the view exists and the fragment is
 * visible; lazyLoad then wires the widgets and fills them through initData. Pop-up menus turn a
 * picked item's enum type into an enum constant by ordinal, two text watchers clamp the cycle
 * interval and cycle time, and the drug test point grid flags matching points. Two observer keys
 * trigger initData again; the observer is removed when the view is destroyed.
 */
package com.taltarex.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldenex.adapter.MutiChoiceAdapter;
import com.beldenex.entity.ChoiceBean;
import com.common.fragment.BaseSimpleFragment;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.backentity.SampleSettingBean;
import com.taltarex.entity.SampleDrugTestTimePointBean;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;

public class SettingDetectFragment  extends BaseSimpleFragment implements Observer {

    /**
     * Grid adapter for the drug test time points; created in initView and refilled by each
     * initData call.
     */
    private MutiChoiceAdapter mDrugPointsAdapter;

    /**
     * Tracks the last visibility hint: set true in setUserVisibleHint and false in onInvisible.
     */
    private boolean isVisible = false;

    /**
     * Guards lazyLoad so the view stub is inflated and listeners are wired once per created view;
     * reset in onDestroyView so a recreated view is loaded again.
     */
    private boolean isLoaded = false;

    /**
     * True once mView is inflated; onVisible waits on it because the visibility hint can arrive
     * before onCreateView.
     */
    private boolean isCreateView = false;

    private TextView btn_select_hrv_time;
    private TextView btn_select_rr_time;
    private EditText et_cycle_interval;
    private EditText et_cycle_time;
    private TextView btn_select_realtime_time;
    private TextView btn_select_manual_time;
    private TextView btn_select_manual_text;

    /**
     * Menu items from SettingManager; each item's enum type is used as an index into the matching
     * enum's values().
     */
    private List<PopItemBean> mHrvTimeItems;

    private List<PopItemBean> mRrTimeItems;

    private List<PopItemBean> mRealTimeItems;

    private List<PopItemBean> mManualTimeItems;

    /**
     * The settings being edited; every listener below writes into this object.
     */
    private SampleSettingBean mSampleSettingBean;

    public SettingDetectFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only when mView is null, so repeated calls reuse it until
        // onDestroyView clears it; onVisible then loads at once if the fragment is already
        // visible.
        if (mView == null) {
            mView = View.inflate(getContext(), R.layout.setting_detect_fragment, null);
            isCreateView = true;
            onVisible();
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flags and mView makes the next onCreateView inflate and load again;
        // initView registers the observer anew on that load.
        isCreateView = false;
        isLoaded = false;
        mView = null;
        ObserverManager.getInstance().removeObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onVisible may return early here if the view is not created yet; onCreateView retries the
        // load later.
        if (getUserVisibleHint()) {
            //可见
            isVisible = true;
            onVisible();
        } else {
            //不可见
            onInvisible();
        }
    }

    //判断是否对用户可见
    protected void onVisible() {
        //fragment可见时加载数据
        if (isLoaded || !isCreateView || !getUserVisibleHint()) {
            return;
        }
        isLoaded = true;
        lazyLoad();
    }

    //对用户不可见
    protected void onInvisible() {
        isVisible = false;
    }

    private void lazyLoad() {
        // initView must run first because initData writes into the widgets and adapter it creates.
        initView(mView);
        initData();
    }


    public void initView(View view) {
        ObserverManager.getInstance().addObserver("notify_setting_restore_default", this);
        ObserverManager.getInstance().addObserver("notify_restore_the_settings_before_the_demo_mode", this);
        // A ViewStub can be inflated only once; the isLoaded guard keeps this to one call per
        // inflated view.
        View detectView = ((ViewStub) view.findViewById(R.id.viewStub_setting_detect)).inflate();
        btn_select_realtime_time = detectView.findViewById(R.id.btn_select_realtime_time);
        btn_select_manual_time = detectView.findViewById(R.id.btn_select_manual_time);
        btn_select_manual_text = detectView.findViewById(R.id.btn_select_manual_text);
        btn_select_hrv_time = detectView.findViewById(R.id.btn_select_hrv_time);
        btn_select_rr_time = detectView.findViewById(R.id.btn_select_rr_time);
        et_cycle_time = detectView.findViewById(R.id.et_cycle_time);
        et_cycle_interval = detectView.findViewById(R.id.et_cycle_interval);
        RecyclerView rvDrugTestPoints = detectView.findViewById(R.id.rv_drugTest_points);
        // Three columns of points, laid out top to bottom.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mDrugPointsAdapter = new MutiChoiceAdapter(getContext());
        rvDrugTestPoints.setLayoutManager(layoutManager);
        rvDrugTestPoints.setAdapter(mDrugPointsAdapter);

        ScrollView scrollView = view.findViewById(R.id.scrollView);
        // Any touch on the scroll view hides the soft keyboard; returning false lets the scroll
        // view still handle the event.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    Util.closeSoftInput(getActivity());
                }
                return false;
            }
        });

        btn_select_hrv_time.setOnClickListener(onHrvSelectedListener);
        btn_select_rr_time.setOnClickListener(onRRClickListener);
        btn_select_realtime_time.setOnClickListener(onRealTimeSelectedListener);
        btn_select_manual_time.setOnClickListener(onManualTimeSelectedListener);
        et_cycle_time.addTextChangedListener(onCycleTimeChangedListener);
        et_cycle_interval.addTextChangedListener(onCycleIntervalChangedListener);
        mDrugPointsAdapter.setOnSelectedChangeListener(onDrugTestPointChangedListener);
        mDrugPointsAdapter.setCanEmpty(false);

        TextView hrvTimeTitleView = detectView.findViewById(R.id.btn_select_hrv_time_title);
        // Uses the same id as btn_select_hrv_time, so this is the same view.
        TextView hrvTimeView = detectView.findViewById(R.id.btn_select_hrv_time);
        LinearLayout drugTestPointsLayout = detectView.findViewById(R.id.rv_drugTest_points_layout);
        hrvTimeTitleView.setVisibility(View.VISIBLE);
        hrvTimeView.setVisibility(View.VISIBLE);
        rvDrugTestPoints.setVisibility(View.VISIBLE);

        // The manual sample time controls show only when thermal printing is supported; INVISIBLE
        // still keeps their space in the layout.
        if (Const.SUPPORT_THERMAL_PRINT) {
            btn_select_manual_time.setVisibility(View.VISIBLE);
            btn_select_manual_text.setVisibility(View.VISIBLE);
        } else {
            btn_select_manual_time.setVisibility(View.INVISIBLE);
            btn_select_manual_text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on first load and on both observer keys, re-fetching the lists and the bean, so later
     * edits go to the newly fetched bean.
     */
    public void initData() {
        mHrvTimeItems = SettingManager.getInstance().getHrvTimeList();
        mRrTimeItems = SettingManager.getInstance().getRrTimeList();
        mRealTimeItems = SettingManager.getInstance().getRealTimeList();
        mManualTimeItems = SettingManager.getInstance().getManualTimeList();
        mSampleSettingBean = SettingManager.getInstance().getConfigBeanTemp().getSampleSettingBean();
        mDrugPointsAdapter.refresh(SettingManager.getInstance().getChoiceDrugTestList());

        btn_select_hrv_time.setText(mSampleSettingBean.getHrvSampleTimeMode().getName());
        btn_select_rr_time.setText(mSampleSettingBean.getRrSampleTimeMode().getName());
        // setText on the two EditTexts fires their text watchers, so the clamping rules below also
        // run on the loaded values.
        et_cycle_interval.setText(String.valueOf(mSampleSettingBean.getCycleSampleInterval()));
        et_cycle_time.setText(String.valueOf(mSampleSettingBean.getCycleSampleTime()));
        btn_select_realtime_time.setText(mSampleSettingBean.getRealtimeSampleTimeMode().getName());
        btn_select_manual_time.setText(mSampleSettingBean.getManualSampleTimeMode().getName());
    }

    /**
     * Returns no toolbar title.
     */
    public String getToolbarTitle() {
        return null;
    }

    /**
     * RealTime选中监听
     */
    private View.OnClickListener onRealTimeSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) return;
            // The dismiss callback passed last is empty.
            Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mRealTimeItems, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    // The enum type indexes values(), so the menu item and the enum constant must
                    // share that ordinal; the bean is written only when the chosen name differs
                    // from the shown text.
                    int type = mRealTimeItems.get(position).getEnumType();
                    SampleSettingConfigEnum.RealtimeSampleTimeMode curSelectItemEnum = SampleSettingConfigEnum.RealtimeSampleTimeMode.values()[type];
                    if (!curSelectItemEnum.getName().equals(btn_select_realtime_time.getText().toString())) {
                        btn_select_realtime_time.setText(curSelectItemEnum.getName());
                        mSampleSettingBean.setRealtimeSampleTimeMode(curSelectItemEnum);
                    }
                }
            }, () -> {
            });
        }
    };

    /**
     * ManualSample选中监听
     */
    private View.OnClickListener onManualTimeSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) return;
            Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mManualTimeItems, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    // Same ordinal lookup as the real-time menu; the bean is left untouched when
                    // the shown name is reselected.
                    int type = mManualTimeItems.get(position).getEnumType();
                    SampleSettingConfigEnum.ManualSampleTimeMode curSelectItemEnum = SampleSettingConfigEnum.ManualSampleTimeMode.values()[type];
                    if (!curSelectItemEnum.getName().equals(btn_select_manual_time.getText().toString())) {
                        btn_select_manual_time.setText(curSelectItemEnum.getName());
                        mSampleSettingBean.setManualSampleTimeMode(curSelectItemEnum);
                    }
                }
            }, () -> {
            });
        }
    };

    /**
     * HRV选中监听
     */
    private View.OnClickListener onHrvSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) return;
            Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mHrvTimeItems, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    // Same ordinal lookup; the HRV mode in the bean changes only when the name
                    // differs from the button text.
                    int type = mHrvTimeItems.get(position).getEnumType();
                    SampleSettingConfigEnum.HrvSampleTimeMode curSelectItemEnum = SampleSettingConfigEnum.HrvSampleTimeMode.values()[type];
                    if (!curSelectItemEnum.getName().equals(btn_select_hrv_time.getText().toString())) {
                        btn_select_hrv_time.setText(curSelectItemEnum.getName());
                        mSampleSettingBean.setHrvSampleTimeMode(curSelectItemEnum);
                    }
                }
            }, () -> {
            });
        }
    };

    /**
     * RR选中监听
     */
    private View.OnClickListener onRRClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) return;
            Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mRrTimeItems, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    // Same ordinal lookup; the RR mode in the bean changes only when the name
                    // differs from the button text.
                    int type = mRrTimeItems.get(position).getEnumType();
                    SampleSettingConfigEnum.RRSampleTimeMode curSelectItemEnum = SampleSettingConfigEnum.RRSampleTimeMode.values()[type];
                    if (!curSelectItemEnum.getName().equals(btn_select_rr_time.getText().toString())) {
                        btn_select_rr_time.setText(curSelectItemEnum.getName());
                        mSampleSettingBean.setRrSampleTimeMode(curSelectItemEnum);
                    }
                }
            }, () -> {
            });
        }
    };

    /**
     * RR60监听
     */
    private View.OnClickListener onRR60ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * RR180监听
     */
    private View.OnClickListener onRR180ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    /**
     * 时间间隔输入监听
     */
    private TextWatcher onCycleIntervalChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Input with a leading zero shows its error on the cycle time field and returns
            // without updating the bean.
            if (!TextUtils.isEmpty(s.toString())) {
                if(s.charAt(0)=='0'){
                    et_cycle_time.setError(getString(R.string.setting_text_detect_setting_cycle_interval_empty));
                    return;
                }
                // An interval larger than the bean's cycle time stores 1 and flags the cycle time
                // field; otherwise the typed value is stored.
                int itemInterval = Util.parseInt(s.toString());
                if (itemInterval > mSampleSettingBean.getCycleSampleTime()) {
                    mSampleSettingBean.setCycleSampleInterval(1);
                    et_cycle_time.setError(getString(R.string.setting_tip_cycletime_less_cycleintevel));
                } else {
                    mSampleSettingBean.setCycleSampleInterval(itemInterval);
                    et_cycle_time.setError(null);
                }
                // Values over 60 are replaced. With cycle time 60 and 75 typed, the bean becomes
                // 60 and the text "60"; that setText re-enters this watcher, which stores 60 and
                // clears the error. If cycle time is above 60 and not below the value, interval
                // resets to 1.
                if (itemInterval > 60) {
                    if (itemInterval > mSampleSettingBean.getCycleSampleTime()) {
                        mSampleSettingBean.setCycleSampleInterval(mSampleSettingBean.getCycleSampleTime());
                        et_cycle_interval.setText(mSampleSettingBean.getCycleSampleTime() + "");
                        et_cycle_time.setError(null);
                    } else {
                        mSampleSettingBean.setCycleSampleInterval(1);
                        et_cycle_interval.setText("1");
                        et_cycle_time.setError(null);
                    }
                }
            }else {
                // An empty field stores interval 1 but leaves the text empty.
                mSampleSettingBean.setCycleSampleInterval(1);
            }

        }
    };

    /**
     * 周期时间监听
     */
    private TextWatcher onCycleTimeChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                // A leading zero shows an error and returns, so the bean keeps its previous cycle
                // time.
                if(s.charAt(0)=='0'){
                    et_cycle_time.setError(getString(R.string.setting_text_detect_setting_cycle_time_empty));
                    return;
                }
                int itemTime = Util.parseInt(s.toString());
                // A time below the interval stores 60 and shows an error while the text stays as
                // typed; with interval 10 and 5 typed, the bean holds 60 but the field shows "5".
                // Setting itemTime to 60 skips the cap below.
                if (itemTime < mSampleSettingBean.getCycleSampleInterval()) {
                    itemTime=60;
                    mSampleSettingBean.setCycleSampleTime(60);
                    et_cycle_time.setError(getString(R.string.setting_tip_cycletime_less_cycleintevel2));
                } else {
                    mSampleSettingBean.setCycleSampleTime(itemTime);
                    et_cycle_time.setError(null);
                }
                // Caps the time at 60: typing 90 with interval 10 first stores 90, then sets the
                // text "60", which re-enters this watcher and stores 60.
                if (itemTime > 60) {
                    et_cycle_time.setText("60");
                    mSampleSettingBean.setCycleSampleTime(60);
                    et_cycle_time.setError(null);

                }
            }else {
                // An empty field only clears the error; the bean keeps its last cycle time.
                et_cycle_time.setError(null);
            }

        }

    };

    private MutiChoiceAdapter.OnSelectedChangedListener onDrugTestPointChangedListener = new MutiChoiceAdapter.OnSelectedChangedListener() {
        @Override
        public void onSelectedChange(ChoiceBean entity) {
            // Each point whose mode ordinal equals the toggled entry's position gets its value set
            // to the checked state; the list and bean are then written back to SettingManager's
            // temporary config.
            List<SampleDrugTestTimePointBean> drugTestPointList = mSampleSettingBean.getDrugTestPointList();
            for (SampleDrugTestTimePointBean drugTestTimePointBean : drugTestPointList) {
                if (entity.getPosition() == drugTestTimePointBean.getDrugTestSamplePointsMode().ordinal()) {
                    drugTestTimePointBean.setValue(entity.isChecked());
                }
            }
            mSampleSettingBean.setDrugTestPointList(drugTestPointList);
            mSampleSettingBean.getDrugTestPointList();
            SettingManager.getInstance().getConfigBeanTemp().setSampleSettingBean(mSampleSettingBean);
        }
    };

    @Override
    public void notify(String key, Object message, Object extra) {
        // Both keys reload the lists and the bean into the widgets; the observer is registered for
        // them in initView.
        if (key.equals("notify_setting_restore_default")) {
            initData();
        } else if (key.equals("notify_restore_the_settings_before_the_demo_mode")) {
            initData();
        }
    }
}
