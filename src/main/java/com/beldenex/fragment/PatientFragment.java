/*
 * Shows a patient screen whose ViewPager holds an appointment list page, a case list page, or
 * both, depending on the launch arguments and the diagnostic mode, with a toolbar of tab buttons,
 * a search box, a select-all button and department and time pickers. The toolbar never calls the
 * pages directly: it broadcasts keyed events through ObserverManager, and the pages report totals
 * and item selection back through the same manager to notify. Department and time choices are
 * stored in MMKV and then broadcast, so pages read the stored value. onCreateView must load the
 * login info before initView binds views and registers observers, and initView must run before
 * initData builds the pages; onDestroy removes the observer registration.
 */
package com.beldenex.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.beldenex.entity.event.DicomWorkListEvent;
import com.beldenex.widget.PatientCaseSearchDialog;
import com.beldenex.widget.PatientOrderSearchDialog;
import com.common.activity.BaseSimpleActivity;
import com.common.adapter.FragmentAdapter;
import com.common.fragment.BaseSimpleFragment;
import com.lib.common.BaseApplication;
import com.lib.common.util.Setting;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Host fragment for the patient pages; it implements Observer so ObserverManager can deliver the
 * keys registered in initView to notify.
 */
public class PatientFragment extends BaseSimpleFragment implements Observer {
    private ViewPager mViewPager;
    /**
     * Built once in initData over mFragments and set to null in onDestroy.
     */
    private FragmentAdapter mPatientFragmentAdapter;
    /**
     * Holds the pages in pager order: the appointment page comes first when it is added and the
     * case page is always last, so index 0 and size - 1 are used to find them.
     */
    private List<BaseSimpleFragment> mFragments;
    private TextView mBtn_patientInfo;
    private TextView mBtn_patientOrder;
    private TextView mBtn_patientHistory;
    private TextView btn_back;
    private TextView btn_select_all;
    private EditText et_patient_search;
    private TextView tv_patientOrder_total_count;
    private TextView tv_patientCase_total_count;
    private ImageView btn_pop_search;
    private TextView btn_select_time;
    private LinearLayout ll_time_select;
    private TextView btn_select_department;
    private LinearLayout ll_department_select;
    /**
     * Decoded in initData from the ordinal stored in the arguments; it decides which pages are
     * created.
     */
    private PatientInfoPageFromEnum patientInfoPageFromEnum;
    /**
     * Reused fuzzy-search conditions: the watcher writes the same cleaned text under PATIENT_NO
     * and PATIENT_NAME, or clears the map when the box is empty, and passes this same map object
     * with each broadcast.
     */
    HashMap<String, Object> mConditions;

    /**
     * Last totals reported by the pages through notify; onPageSelected reads them to refill the
     * total label when a page is shown.
     */
    private int patientCaseManagementTotalCount;
    private int patientOrderManagementTotalCount;
    /**
     * Read only when net diagnosis mode is on; getAppoientDepartmentData builds the office list
     * from it.
     */
    private LoginInfoBean loginInfoBean;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Const.BIG_SCRREN picks the large-screen layout, otherwise the compact layout; both are
        // expected to define the same view ids used in initView.
        if (Const.BIG_SCRREN) {
            mView = View.inflate(getContext(), R.layout.patient_fragment, null);
        } else {
            mView = View.inflate(getContext(), R.layout.patient_fragment_7, null);
        }
        // Must be loaded before initData, which builds the department list from loginInfoBean in
        // net diagnosis mode.
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            loginInfoBean = LoginManager.getInstance().readConfigLoginUserConfig(BaseApplication.getInstance());
        }
        // Order matters: initData uses mViewPager and the buttons found here.
        initView(mView);
        initData();
        return mView;
    }

    /**
     * Finds the toolbar views, wires the click and text listeners, and registers this fragment for
     * the five keys that notify handles.
     */
    public void initView(View view) {
        ll_department_select = (LinearLayout) view.findViewById(R.id.ll_department_select);
        ll_time_select = (LinearLayout) view.findViewById(R.id.ll_time_select);
        btn_select_time = (TextView) view.findViewById(R.id.btn_select_time);
        btn_select_department = (TextView) view.findViewById(R.id.btn_select_department);

        // Both listeners are fields initialised in the field declarations, so they already exist
        // when initView runs after construction.
        btn_select_time.setOnClickListener(onAppoientMentClickLIstener);
        btn_select_department.setOnClickListener(ondepartMentClickLIstener);
        mBtn_patientInfo = (TextView) view.findViewById(R.id.btn_patientInfo);
        mBtn_patientOrder = (TextView) view.findViewById(R.id.btn_patientOrder);
        mBtn_patientHistory = (TextView) view.findViewById(R.id.btn_patientHistory);
        btn_back = (TextView) view.findViewById(R.id.btn_back);
        btn_select_all = (TextView) view.findViewById(R.id.btn_select_all);
        et_patient_search = (EditText) view.findViewById(R.id.et_patient_search);
        btn_pop_search = (ImageView) view.findViewById(R.id.btn_pop_search);
        tv_patientOrder_total_count = view.findViewById(R.id.tv_patientOrder_total_count);
        tv_patientCase_total_count = (TextView) view.findViewById(R.id.tv_patientCase_total_count);
        ImageView btn_refresh = (ImageView) view.findViewById(R.id.btn_data_refresh);
        ImageView onScreenTurnClickListener = (ImageView) view.findViewById(R.id.btn_screen_turn);
        LinearLayout root = (LinearLayout) view.findViewById(R.id.layout_root);

        btn_back.setOnClickListener(onBackClickListener);
        btn_pop_search.setOnClickListener(onPopSearchClickListener);
        btn_refresh.setOnClickListener(onRereshClickListener);
        onScreenTurnClickListener.setOnClickListener(this.onScreenTurnClickListener);
        btn_select_all.setOnClickListener(onSelectAllClickListener);
        root.setOnClickListener(onHideSoftClickListener);
        et_patient_search.addTextChangedListener(watcher);

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager_content);
        // With at most two pages, a limit of 2 keeps every page created while the other is shown,
        // so each keeps its list state and stays subscribed to broadcasts.
        mViewPager.setOffscreenPageLimit(2);
        //注册监听
        ObserverManager.getInstance().addObserver("notify_patient_case_item_select_change", this);
        ObserverManager.getInstance().addObserver("notify_patient_order_item_select_change", this);
        ObserverManager.getInstance().addObserver("notify_patient_case_management_total_count", this);
        ObserverManager.getInstance().addObserver("notify_patient_order_management_total_count", this);
        ObserverManager.getInstance().addObserver("notify_Refresh_Search", this);

    }

    /**
     * Builds the page list from the arguments, wires the tab buttons and page-change handling,
     * picks the start page, then restores the saved department and time filters.
     */
    public void initData() {
        Bundle bundle = getArguments();
        // Without arguments the screen opens as the current-archives view; only
        // patientInfoPageFromEnum is read here, the other defaults are just filled in.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("patientInfoPageFromEnum", PatientInfoPageFromEnum.TYPE_ARCHIVES_INFO_CURRENT.ordinal());
            bundle.putInt("recordId", -1);
            bundle.putParcelable("patientInfoBean", new PatientInfoBean());
        }
        // The enum travels as its ordinal; an int outside values() throws
        // ArrayIndexOutOfBoundsException here.
        patientInfoPageFromEnum = PatientInfoPageFromEnum.values()[bundle.getInt("patientInfoPageFromEnum")];
        // Only these two modes create any pages; for any other mode mFragments stays empty and the
        // tab buttons do nothing.
        boolean isFromOrderOrArchives = patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ARCHIVES_INFO_CURRENT || patientInfoPageFromEnum == PatientInfoPageFromEnum.TYPE_ARCHIVES_ADD;
        mConditions = new HashMap<>();
        mFragments = new ArrayList<>();
        //预约管理
        if (Setting.CARDIOT || SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().
                getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
            if (isFromOrderOrArchives) {
                AppointmentManageFragment appointmentManageFragment = new AppointmentManageFragment();
                mFragments.add(appointmentManageFragment);
            }
            // The order tab is made visible whenever this condition holds, even when no
            // appointment page was added.
            mBtn_patientOrder.setVisibility(View.VISIBLE);
        }
        //病例信息
        if (isFromOrderOrArchives) {
            PatientCaseManageFragment patientCaseManage = new PatientCaseManageFragment();
            mFragments.add(patientCaseManage);
        }
        mPatientFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(mPatientFragmentAdapter);
        mBtn_patientInfo.setOnClickListener(view -> {
            mViewPager.setCurrentItem(0, false);
        });
        mBtn_patientOrder.setOnClickListener(view -> {
            //预约列表
            if (isFromOrderOrArchives) {
                // Index 0 holds the appointment page whenever the block above added it.
                AppointmentManageFragment appointmentManageFragment = (AppointmentManageFragment) mFragments.get(0);
                mViewPager.setCurrentItem(0, false);
                setCurrentSelectAll(appointmentManageFragment.isSelectAll());
                // Setting empty text fires the watcher, which clears mConditions and rebroadcasts,
                // so the switched-to page drops any earlier fuzzy filter.
                et_patient_search.setText("");
                // In DICOM mode the time picker, search controls and select-all are hidden, and a
                // DicomWorkListEvent with 0 is posted on the default EventBus for its subscribers.
                if(SettingManager.getInstance().isDicomMode()){
                    ll_time_select.setVisibility(View.GONE);
                    hideSearch();
                    btn_select_all.setVisibility(View.GONE);
                    DicomWorkListEvent event=new DicomWorkListEvent(0);
                    EventBus.getDefault().post(event);
                }
            }
        });
        mBtn_patientHistory.setOnClickListener(view -> {
            //历史列表
            if (isFromOrderOrArchives) {
                // The case page is always the last entry, so size - 1 finds it whether one or two
                // pages exist.
                PatientCaseManageFragment patientCaseManageFragment = (PatientCaseManageFragment) mFragments.get(mFragments.size() - 1);
                mViewPager.setCurrentItem(mFragments.size() - 1, false);
                // Syncs the select-all button with the page being shown, since each page keeps its
                // own select-all state.
                setCurrentSelectAll(patientCaseManageFragment.isSelectAll());
                et_patient_search.setText("");
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // All tab highlights are cleared first and the matching one is set again in the
                // branch below, so only one tab stays highlighted.
                clearSelected();
                // Position 0 is set up as the appointment page: its total, the search controls and
                // the time picker are shown.
                if (position == 0) {
                    mBtn_patientOrder.setSelected(true);
                    btn_back.setText(getActivity().getString(R.string.usercenter_text_orderlist));
                    tv_patientOrder_total_count.setVisibility(View.VISIBLE);
                    tv_patientOrder_total_count.setText(getActivity().
                            getString(R.string.usercenter_text_case_manage_total_count) + ":" + patientOrderManagementTotalCount);
                    tv_patientCase_total_count.setVisibility(View.GONE);
                    showSearch();
                    // The department picker appears only in NET_MODE, where offices come from the
                    // login info.
                    if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().
                            getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                        ll_department_select.setVisibility(View.VISIBLE);
                    } else {
                        ll_department_select.setVisibility(View.GONE);
                    }
                    ll_time_select.setVisibility(View.VISIBLE);
                } else if (mFragments.size() == 3 && position == 1) {
                    tv_patientOrder_total_count.setVisibility(View.GONE);
                    tv_patientCase_total_count.setVisibility(View.GONE);
                    ll_department_select.setVisibility(View.GONE);
                    ll_time_select.setVisibility(View.GONE);

                } else if (position == mFragments.size() - 1) {
                    tv_patientCase_total_count.setVisibility(View.VISIBLE);
                    tv_patientCase_total_count.setText(getActivity().
                            getString(R.string.usercenter_text_case_manage_total_count) + ":" + patientCaseManagementTotalCount);
                    tv_patientOrder_total_count.setVisibility(View.GONE);
                    mBtn_patientHistory.setSelected(true);
                    btn_back.setText(getActivity().getString(R.string.usercenter_text_case_manage));
                    showSearch();
                    // With a gateway login only the advanced-search button is hidden; the text box
                    // and select-all stay visible.
                    if (LoginManager.getInstance().isGateWayLogin()) {
                        hidePreciseSearch();
                    }
                    ll_department_select.setVisibility(View.GONE);
                    ll_time_select.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // TYPE_ARCHIVES_ADD opens directly on the case page and highlights its tab; any other mode
        // starts on page 0 with totals and search hidden until onPageSelected shows them.
        if (PatientInfoPageFromEnum.values()[bundle.getInt("patientInfoPageFromEnum")] == PatientInfoPageFromEnum.TYPE_ARCHIVES_ADD) {
            //跳转到病例史
            mViewPager.setCurrentItem(mFragments.size() - 1);
            mBtn_patientHistory.setSelected(true);
        } else {
            //隐藏病例总数
            tv_patientOrder_total_count.setVisibility(View.GONE);
            tv_patientCase_total_count.setVisibility(View.GONE);
            mBtn_patientOrder.setSelected(true);
            hideSearch();
        }
        // In net diagnosis mode the stored department is restored and broadcast; otherwise the
        // stored department is reset to empty so pages read no department filter.
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            initAppoientMentDepartmentData();
        } else {
            MMKV.defaultMMKV().encode("APPOIENTMENT_DEPARTMENT", "");
        }
        // The time filter is restored in every mode, defaulting to the entry with value 1.
        initAppoientMentTimeData();
        setSearchHintSize();

    }

    /**
     * Shrinks the hint font for long translations. The hint is measured with a default Paint and
     * the width picks a dp size: above 180 gives 10, above 140 gives 12, above 120 gives 13,
     * otherwise 14. Example: a measured width of 150 gives 12dp.
     */
    private void setSearchHintSize() {
        if (et_patient_search == null) {
            return;
        }
        Paint paint = new Paint();
        String hint = getString(R.string.usercenter_text_case_search_patient_id);
        int textWidth = (int) paint.measureText(hint);
        SpannableString span = new SpannableString(hint);

        int size = 14;
        if (textWidth > 180) {
            size = 10;
        } else if (textWidth > 140) {
            size = 12;
        } else if (textWidth > 120) {
            size = 13;
        }
        // The span covers the whole hint; passing true makes the size dp rather than pixels.
        span.setSpan(new AbsoluteSizeSpan(size, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_patient_search.setHint(span);
    }

    /**
     * 初始化预约科室数据
     */
    private void initAppoientMentDepartmentData() {
        // An empty stored value means nothing was chosen yet, so it falls back to the all-offices
        // entry, whose office id is the sentinel appended in getAppoientDepartmentData.
        String department = MMKV.defaultMMKV().getString("APPOIENTMENT_DEPARTMENT", "");
        if ("".equals(department)) {
            department = "998quanbu";
        }
        // The matching entry sets the label and broadcasts notify_order_departMent so pages
        // reload; if no office id matches, the label keeps its layout text and nothing is
        // broadcast.
        for (PopItemBean bean : getAppoientDepartmentData()) {
            if (bean.getOfficeId().equals(department)) {
                btn_select_department.setText(bean.getName());
                ObserverManager.getInstance().notify("notify_order_departMent", null, null);
            }
        }
    }


    /**
     * 初始化预约时间数据
     */
    private void initAppoientMentTimeData() {
        // A stored 0 means unset and defaults to 1. Example: a stored 7 matches the third entry,
        // sets its label and broadcasts notify_order_time; a value not in the list sets nothing
        // and broadcasts nothing.
        int time = MMKV.defaultMMKV().getInt("APPOIENTMENT_TIME", 0);
        if (time == 0) {
            time = 1;
        }
        for (PopItemBean bean : getAppoientMentTimeData()) {
            if (time == (int) bean.getValue()) {
                btn_select_time.setText(bean.getName());
                ObserverManager.getInstance().notify("notify_order_time", null, null);
            }
        }
    }

    /**
     * 科室选择
     */
    private View.OnClickListener ondepartMentClickLIstener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), view, Gravity.BOTTOM, getAppoientDepartmentData(),
                        -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                PopUtil.getInstance().dismissPopWindow();
                                // The list is rebuilt on each call in the same order, so the
                                // clicked position indexes the same entry that was shown.
                                String department = getAppoientDepartmentData().get(position).getOfficeId();
                                MMKV.defaultMMKV().encode("APPOIENTMENT_DEPARTMENT", department);
                                btn_select_department.setText(getAppoientDepartmentData().get(position).getOfficeName());
                                ObserverManager.getInstance().notify("notify_order_departMent", null, null);
                            }
                        }, () -> {
                        });
            }
        }
    };

    /**
     * One entry per office with values 1..n in login order, then the all-offices entry with value
     * 998 and the sentinel office id. Example: two offices give values 1, 2 and 998.
     */
    private List<PopItemBean> getAppoientDepartmentData() {
        List<PopItemBean> list = new ArrayList<>();
        for (int i = 0; i < loginInfoBean.getOffices().size(); i++) {
            list.add(new PopItemBean(loginInfoBean.getOffices().get(i).getOfficeName(), i + 1,
                    loginInfoBean.getOffices().get(i).getOfficeId(), loginInfoBean.getOffices().get(i).getOfficeName()));
        }
        list.add(new PopItemBean(BaseApplication.getInstance().getString(R.string.usercenter_text_case_manage_upload_all),
                998, "998quanbu", BaseApplication.getInstance().getString(R.string.usercenter_text_case_manage_upload_all)));

        return list;
    }

    /**
     * 时间选择
     */
    private View.OnClickListener onAppoientMentClickLIstener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, getAppoientMentTimeData(),
                        -1, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                PopUtil.getInstance().dismissPopWindow();
                                // Values come from getAppoientMentTimeData as boxed ints, so the
                                // cast unboxes one of 1, 3, 7 or 999.
                                int time = (int) getAppoientMentTimeData().get(position).getValue();
                                MMKV.defaultMMKV().encode("APPOIENTMENT_TIME", time);
                                btn_select_time.setText(getAppoientMentTimeData().get(position).getName());
                                ObserverManager.getInstance().notify("notify_order_time", null, null);

                            }
                        }, () -> {
                        });
            }


        }
    };

    /**
     * 全选 取消全选
     */
    private View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                ((TextView) v).setText(R.string.usercenter_text_case_manage_select_none);
            } else {
                ((TextView) v).setText(R.string.usercenter_text_case_manage_select_all);
            }
            // The new state goes in the third argument so subscribed pages can select or clear all
            // of their rows.
            ObserverManager.getInstance().notify("notify_patient_case_select_all", null, v.isSelected());
        }
    };
    /**
     * 隐藏键盘
     */
    private View.OnClickListener onHideSoftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                Util.closeSoftInput(getActivity());
            }
        }
    };
    /**
     * 返回点击事件
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };
    /**
     * 搜索点击事件
     */
    private View.OnClickListener onPopSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Advanced search is offered only when both pages exist; the current page picks the
            // dialog and the broadcast key, and the conditions chosen in the dialog are passed on
            // unchanged.
            if (mFragments.size() == 2) {
                if (mViewPager.getCurrentItem() == 0) {
                    PatientOrderSearchDialog patientOrderSearchDialog = PatientOrderSearchDialog.newInstance()
                            .setButtonListener(new PatientOrderSearchDialog.DialogListener() {
                                @Override
                                public void onDialogPositiveClick(DialogFragment dialog, HashMap<String, String> condition) {
                                    ObserverManager.getInstance().notify("notify_appointment_to_search", null, condition);
                                }

                                @Override
                                public void onDialogNegativeClick(DialogFragment dialog) {

                                }
                            });
                    // The dialog is shown through the hosting activity, so the host must be a
                    // BaseSimpleActivity or this cast throws.
                    patientOrderSearchDialog.show((BaseSimpleActivity) getContext());
                } else if (mViewPager.getCurrentItem() == 1) {
                    PatientCaseSearchDialog patientCaseSearchDialog = PatientCaseSearchDialog.newInstance()
                            .setButtonListener(new PatientCaseSearchDialog.DialogListener() {
                                @Override
                                public void onDialogPositiveClick(DialogFragment dialog, HashMap<String, String> condition) {
                                    ObserverManager.getInstance().notify("notify_patient_case_to_search", null, condition);
                                }

                                @Override
                                public void onDialogNegativeClick(DialogFragment dialog) {

                                }
                            });
                    patientCaseSearchDialog.show((BaseSimpleActivity) getContext());
                }
            }
        }
    };
    /**
     * 刷新点击事件
     */
    private View.OnClickListener onRereshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 旋转点击事件
     */
    private View.OnClickListener onScreenTurnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    //输入框
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Const.bt_refresh_flag suppresses exactly one text change: when it is true this
            // change is skipped, and it is reset to false below either way.
            if (Const.bt_refresh_flag == false) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // Strips punctuation and spaces before searching. Example: "A-12.3" becomes
                    // "A123", which is stored under both keys so pages can match either patient
                    // number or name.
                    String patientNo = s.toString().replaceAll("[`~!@#$%&*()+=|{}':;,\\[\\].<>/?！￥… （） —【】‘；：”“’。，、？-]", "");
                    mConditions.put("PATIENT_NO", patientNo);
                    mConditions.put("PATIENT_NAME", patientNo);
                } else {
                    // An empty box clears the conditions, so subscribers receive an empty map and
                    // show their unfiltered lists.
                    mConditions.clear();
                }
                // With two pages the current page chooses the key; with one page the order
                // fuzzy-search key is always used.
                if (mFragments.size() == 2) {
                    if (mViewPager.getCurrentItem() == 0) {
                        ObserverManager.getInstance().notify("notify_patient_order_to_fuzzy_search", null, mConditions);
                    } else if (mViewPager.getCurrentItem() == 1) {
                        ObserverManager.getInstance().notify("notify_patient_case_to_fuzzy_search", null, mConditions);
                    }
                } else {
                    ObserverManager.getInstance().notify("notify_patient_order_to_fuzzy_search", null, mConditions);
                }
            }
            Const.bt_refresh_flag = false;
        }
    };

    //清除所有选中
    private void clearSelected() {
        mBtn_patientInfo.setSelected(false);
        // The order tab is only touched while it is visible.
        if (mBtn_patientOrder.getVisibility() == View.VISIBLE) {
            mBtn_patientOrder.setSelected(false);
        }
        mBtn_patientHistory.setSelected(false);
    }

    /**
     * @param selectAll 设置当前是否全选
     */
    public void setCurrentSelectAll(boolean selectAll) {
        btn_select_all.setSelected(selectAll);
        if (selectAll) {
            btn_select_all.setText(R.string.usercenter_text_case_manage_select_none);
        } else {
            btn_select_all.setText(R.string.usercenter_text_case_manage_select_all);
        }

    }


    //重写父类的onDestroy方法
    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverManager.getInstance().removeObserver(this);
        if (mPatientFragmentAdapter != null) {
            mPatientFragmentAdapter = null;
        }
        if (mFragments != null) {
            mFragments.clear();
            mFragments = null;
        }
    }

    /**
     * 针对预约管理和病例管理设置全选按钮状态
     *
     * @param key     事件明
     * @param oValue0 备用
     * @param oValue1 传递的参数
     */

    @Override
    public void notify(String key, Object oValue0, Object oValue1) {
        // Any single-row selection change on either page turns select-all off, since the rows may
        // no longer all be selected.
        if (key.equals("notify_patient_case_item_select_change")
                ||
                key.equals("notify_patient_order_item_select_change")) {
            btn_select_all.setSelected(false);
            btn_select_all.setText(R.string.usercenter_text_case_manage_select_all);
        }
        if (key.equals("notify_patient_case_management_total_count")) {
            if (oValue1 != null) {
                // The value must be an Integer or the cast throws. The label text is refreshed
                // even while hidden, so it is already current when its page is selected.
                patientCaseManagementTotalCount = (int) oValue1;
                tv_patientCase_total_count.setText(getActivity().
                        getString(R.string.usercenter_text_case_manage_total_count) + ":" + patientCaseManagementTotalCount);
            }

        }
        if (key.equals("notify_patient_order_management_total_count")) {
            if (oValue1 != null) {
                patientOrderManagementTotalCount = (int) oValue1;
                tv_patientOrder_total_count.setText(getActivity().
                        getString(R.string.usercenter_text_case_manage_total_count) + ":" + patientOrderManagementTotalCount);
            }
        }
        //重置搜索
        if (key.equals("notify_Refresh_Search")) {
            // Clearing the box fires the watcher, which rebroadcasts empty conditions to the
            // current page.
            et_patient_search.setText("");

        }
    }

    /**
     * Fixed time choices with values 1, 3 and 7, plus 999 for the all entry;
     * initAppoientMentTimeData and the time picker match stored values against these.
     */
    private List<PopItemBean> getAppoientMentTimeData() {
        List<PopItemBean> list = new ArrayList<>();
        list.add(new PopItemBean(BaseApplication.getInstance().getString(R.string.usercenter_time_1), 1));
        list.add(new PopItemBean(BaseApplication.getInstance().getString(R.string.usercenter_time_3), 3));
        list.add(new PopItemBean(BaseApplication.getInstance().getString(R.string.usercenter_time_7), 7));
        list.add(new PopItemBean(BaseApplication.getInstance().getString(R.string.usercenter_text_case_manage_upload_all), 999));
        return list;
    }

    /**
     * Hides only the advanced-search button; INVISIBLE keeps its space in the layout so the
     * toolbar does not shift.
     */
    private void hidePreciseSearch() {
        btn_pop_search.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the text box, advanced search and select-all together; showSearch makes all three
     * visible again.
     */
    private void hideSearch() {
        et_patient_search.setVisibility(View.INVISIBLE);
        btn_pop_search.setVisibility(View.INVISIBLE);
        btn_select_all.setVisibility(View.INVISIBLE);
    }

    private void showSearch() {
        et_patient_search.setVisibility(View.VISIBLE);
        btn_pop_search.setVisibility(View.VISIBLE);
        btn_select_all.setVisibility(View.VISIBLE);
    }
}
