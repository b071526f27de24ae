/*
 * Displays and edits the report and printing settings in a settings page. The page loads lazily,
 * once each view has been created and the fragment is visible to the user. Each edit is written
 * into a single RecordSettingBean, taken from SettingManager's temporary config bean. The text
 * watchers, click listeners, pop menu and both multi-choice adapters all mutate that one shared
 * object. onCreateView inflates the layout and registers with EventBus. onVisible then allows one
 * lazyLoad per view, which runs initView (observers, view lookups, adapters, listeners) before
 * initData (bean values copied into the views). Observer keys and CustomPatientInfoEvent re-read
 * SettingManager to refresh the views, and onDestroyView resets the flags so the next view loads
 * again.
 */
package com.taltarex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.heaton.blelibrary.spp.BtManager;

import com.beldenex.adapter.MutiChoiceAdapter;
import com.beldenex.entity.ChoiceBean;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.common.fragment.BaseSimpleFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.PopUtil;
import com.lib.common.utils.SocketUtil;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.utils.Const;
import com.main.utils.Utils;
import com.taltarex.backentity.RecordSettingBean;
import com.taltarex.entity.CustomInfoBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.PrintFieldsBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.event.CustomPatientInfoEvent;
import com.taltarex.manager.SettingManager;
import com.taltarex.printmodeldialog.DialogSystemUtil;
import com.taltarex.printmodeldialog.ReportSystemUtil;
import com.tencent.mmkv.MMKV;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description:报告参数设置
 */
public class SettingReportFragment extends BaseSimpleFragment implements Observer {
    private boolean isVisible;
    /**
     * isLoaded limits lazyLoad to one run per view, so the ViewStub inflation and observer
     * registration in initView happen once. isCreateView is true only between onCreateView
     * inflating a layout and onDestroyView.
     */
    private boolean isLoaded;
    private boolean isCreateView;
    private TextView btn_check_order_sync, btn_check_order_inorder, btn_check_mode_savePaper, btn_check_mode_fast;
    private TextView btn_select_device, btn_net_test;
    private ImageView switch_print_preview, switch_print_output, switch_print_grid, iv_model, iv_describe;
    private EditText et_net_ip, et_net_port;
    private MutiChoiceAdapter mReportSettingAdapter, mPrintFieldsAdapter;
    /**
     * The object every listener and watcher writes into. It is reassigned from SettingManager on
     * each initData call, including the two restore notifications, so listeners always write to
     * the most recently loaded bean.
     */
    private RecordSettingBean mRecordSettingBean;
    /**
     * The list shown in the device pop menu. The menu's click position indexes into it, so it must
     * be the same list the menu was built from. It is refreshed by updatePrintDeviceName.
     */
    private List<PopItemBean> mPrintDevices;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on the main thread. The event payload is only logged. The print-field grid is rebuilt
     * from SettingManager's current list, so custom patient-info fields added elsewhere appear
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomPatientInfoEvent mCustomPatientInfoEvent) {
        KLog.d("onEvent", mCustomPatientInfoEvent.getCustomInfoJson().toString());
        mPrintFieldsAdapter.refresh(SettingManager.getInstance().getPrintFieldsSettingList());
    }

    public String getToolbarTitle() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only when mView is null. onDestroyView nulls it, so each new view
        // lifetime inflates once and registers once with EventBus, matching the single unregister
        // in onDestroyView.
        if (mView == null) {
            mView = View.inflate(getContext(), R.layout.setting_report_fragment, null);
            EventBus.getDefault().register(this);
            isCreateView = true;
            // Covers the case where the user-visible hint was already true before the view
            // existed. In that case setUserVisibleHint's earlier onVisible call returned without
            // loading.
            onVisible();
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCreateView = false;
        isLoaded = false;
        // Paired with initView setting this flag to false: it is false while a loaded view exists
        // and true again once the view is gone.
        Const.isRecordSetting = true;
        mView = null;
        // Removes the observer that initView registered for all three keys, so notify no longer
        // reaches views from a destroyed layout. EventBus is registered with each new view in
        // onCreateView and unregistered here.
        ObserverManager.getInstance().removeObserver(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) { // 相当于Fragment的onResume
            isVisible = true;
            onVisible();
        } else {// 相当于Fragment的onPause
            onInvisible();
        }
    }


    protected void onVisible() {
        // Three conditions must all hold: not yet loaded, a view has been created, and the hint is
        // true. For example, if the hint becomes true before onCreateView, isCreateView is still
        // false and this returns. onCreateView's own call then performs the load.
        if (isLoaded || !isCreateView || !getUserVisibleHint()) {
            return;
        }
        isLoaded = true;
        lazyLoad();
    }

    protected void onInvisible() {
        isVisible = false;
    }

    private void lazyLoad() {
        // initView must run first: initData uses the adapters and views it creates. initListener,
        // called inside initView, also attaches the text watchers before initData sets the IP and
        // port text.
        initView(mView);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View mView) {
        // Each of the three keys registered here is handled in notify. onDestroyView removes this
        // observer again.
        ObserverManager.getInstance().addObserver("notify_setting_restore_default", this);
        ObserverManager.getInstance().addObserver("notify_usb_print_device_update", this);
        ObserverManager.getInstance().addObserver("notify_restore_the_settings_before_the_demo_mode", this);
        // A ViewStub can be inflated only once, which is why lazyLoad is guarded by isLoaded. All
        // setting controls below are looked up in the inflated child, not in mView.
        ViewStub viewStubReport = mView.findViewById(R.id.viewStub_setting_report);
        View childView = viewStubReport.inflate();
        btn_check_order_sync = childView.findViewById(R.id.btn_check_order_sync);
        btn_check_order_inorder = childView.findViewById(R.id.btn_check_order_inorder);
        btn_check_mode_savePaper = childView.findViewById(R.id.btn_check_mode_savePaper);
        btn_check_mode_fast = childView.findViewById(R.id.btn_check_mode_fast);
        btn_select_device = childView.findViewById(R.id.btn_select_device);
        btn_net_test = childView.findViewById(R.id.btn_net_test);
        switch_print_preview = childView.findViewById(R.id.switch_print_preview);
        switch_print_output = childView.findViewById(R.id.switch_print_output);
        switch_print_grid = childView.findViewById(R.id.switch_print_grid);
        iv_model = childView.findViewById(R.id.iv_model);
        iv_describe = childView.findViewById(R.id.iv_describe);
        et_net_ip = childView.findViewById(R.id.et_net_ip);
        et_net_port = childView.findViewById(R.id.et_net_port);
        ScrollView scrollView = mView.findViewById(R.id.scrollView);
        // Returning false leaves the touch unconsumed, so the ScrollView still scrolls. The
        // listener only hides the soft keyboard on any touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    Util.closeSoftInput(getActivity());
                }
                return false;
            }
        });
        //报告单设置
        RecyclerView rv_report_setting = childView.findViewById(R.id.rv_report_setting);
        // Report options are laid out three per row. Nested scrolling is disabled below so the
        // outer ScrollView scrolls the whole page instead of the grid scrolling on its own.
        GridLayoutManager reportSettingLayoutManager = new GridLayoutManager(getContext(), 3);
        reportSettingLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mReportSettingAdapter = new MutiChoiceAdapter(getContext());
        rv_report_setting.setLayoutManager(reportSettingLayoutManager);
        rv_report_setting.setAdapter(mReportSettingAdapter);
        rv_report_setting.setHasFixedSize(true);
        rv_report_setting.setNestedScrollingEnabled(false);
        //打印字段
        RecyclerView rv_print_fields = childView.findViewById(R.id.rv_print_fields);
        // Print fields are laid out four per row, with the same fixed-size and nested-scrolling
        // setup as the report grid.
        GridLayoutManager printFieldsLayoutManager = new GridLayoutManager(getContext(), 4);
        printFieldsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPrintFieldsAdapter = new MutiChoiceAdapter(getContext());
        Const.isRecordSetting = false;
        rv_print_fields.setLayoutManager(printFieldsLayoutManager);
        rv_print_fields.setAdapter(mPrintFieldsAdapter);
        rv_print_fields.setHasFixedSize(true);
        rv_print_fields.setNestedScrollingEnabled(false);
        initListener();
    }

    private void initData() {
        mRecordSettingBean = SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean();
        mReportSettingAdapter.refresh(SettingManager.getInstance().getReportSettingList());
        mPrintFieldsAdapter.refresh(SettingManager.getInstance().getPrintFieldsSettingList());
        // setText fires the watchers attached in initListener. Because the bean is assigned above,
        // they write the same IP and port straight back into it.
        et_net_ip.setText(mRecordSettingBean.getNetWorkPrinterIP());
        et_net_port.setText(mRecordSettingBean.getNetWorkPrinterPort());
        // If the order type matches neither constant, both buttons keep whatever selection they
        // already had. The record-mode block below works the same way.
        if (mRecordSettingBean.getRecordOrderType() == RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER) {
            btn_check_order_sync.setSelected(false);
            btn_check_order_inorder.setSelected(true);
        } else if (mRecordSettingBean.getRecordOrderType() == RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC) {
            btn_check_order_sync.setSelected(true);
            btn_check_order_inorder.setSelected(false);
        }

        if (mRecordSettingBean.getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_SAVEPAPER) {
            btn_check_mode_savePaper.setSelected(true);
            btn_check_mode_fast.setSelected(false);
        } else if (mRecordSettingBean.getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_FAST) {
            btn_check_mode_savePaper.setSelected(false);
            btn_check_mode_fast.setSelected(true);
        }
        switch_print_preview.setSelected(mRecordSettingBean.isPrintPreview());
        switch_print_grid.setSelected(mRecordSettingBean.isPrintGrid());
        switch_print_output.setSelected(mRecordSettingBean.isPrintOutput());
        // 网络打印机才允许编辑IP和端口
        if (mRecordSettingBean.getPrintDeviceType().ordinal() == 1) {
            et_net_ip.setFocusable(true);
            et_net_ip.setFocusableInTouchMode(true);
            et_net_port.setFocusable(true);
            et_net_port.setFocusableInTouchMode(true);
        } else {
            et_net_ip.setFocusable(false);
            et_net_ip.setFocusableInTouchMode(false);
            et_net_port.setFocusable(false);
            et_net_port.setFocusableInTouchMode(false);
        }
        updatePrintDeviceName();
    }

    /**
     * For LASER_USB, the label is the name of the first device-list entry whose enumType equals
     * LASER_USB's ordinal. If no entry matches, the label is an empty string. Every other type
     * shows the enum's own name.
     */
    private void updatePrintDeviceName() {
        mPrintDevices = SettingManager.getInstance().getPrintDeviceList();
        if (mRecordSettingBean.getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.LASER_USB) {
            String printName = "";
            for (PopItemBean mPrintDevice : mPrintDevices) {
                if (mPrintDevice.getEnumType() == RecordSettingConfigEnum.PrintDeviceType.LASER_USB.ordinal()) {
                    printName = mPrintDevice.getName();
                    break;
                }
            }
            btn_select_device.setText(printName);
        } else
            btn_select_device.setText(mRecordSettingBean.getPrintDeviceType().getName());

    }

    private void initListener() {
        et_net_ip.addTextChangedListener(onNetIpTextWatcher);
        et_net_port.addTextChangedListener(onNetPortTextWatcher);
        btn_select_device.setOnClickListener(onPrintDeviceSelectedListener);
        btn_check_mode_fast.setOnClickListener(onModeFastClickListener);
        btn_check_mode_savePaper.setOnClickListener(onModeSavePaperClickListener);
        btn_check_order_inorder.setOnClickListener(onOrderInOrderClickListener);
        btn_check_order_sync.setOnClickListener(onOrderSyncClickListener);
        switch_print_output.setOnClickListener(onPrintOutputClickListener);
        switch_print_grid.setOnClickListener(onPrintGridClickListener);
        iv_model.setOnClickListener(onIvModelClickListener);
        iv_describe.setOnClickListener(onIvDescribeClickListener);
        switch_print_preview.setOnClickListener(onPrintPreviewClickListener);
        btn_net_test.setOnClickListener(onTestIpClickListener);
        mReportSettingAdapter.setOnSelectedChangeListener(onReportSettingChangedListener);
        mPrintFieldsAdapter.setOnSelectedChangeListener(onPrintFieldsChangedListener);
    }

    /**
     * Every edit is copied into the bean as the raw string, with no trimming or validation. The
     * connection test trims separately when it reads the field.
     */
    private TextWatcher onNetIpTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mRecordSettingBean.setNetWorkPrinterIP(s.toString());
        }
    };
    private TextWatcher onNetPortTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mRecordSettingBean.setNetWorkPrinterPort(s.toString());
        }
    };

    /**
     * The chosen row's enumType is used as an index into PrintDeviceType.values(), so each list
     * entry must carry a valid ordinal. After the new type is stored, both grids are re-read from
     * SettingManager. For a Bluetooth thermal printer, a pairing prompt may follow. IP and port
     * editability is then set with the same rule as initData.
     */
    private View.OnClickListener onPrintDeviceSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) return;
            Utils.showPopMenu(getActivity(), v, Gravity.BOTTOM, mPrintDevices, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PopUtil.getInstance().dismissPopWindow();
                    int enumType = mPrintDevices.get(position).getEnumType();
                    RecordSettingConfigEnum.PrintDeviceType type = RecordSettingConfigEnum.PrintDeviceType.values()[enumType];
                    btn_select_device.setText(mPrintDevices.get(position).getName());
                    mRecordSettingBean.setPrintDeviceType(type);
                    mReportSettingAdapter.refresh(SettingManager.getInstance().getReportSettingList());
                    mPrintFieldsAdapter.refresh(SettingManager.getInstance().getPrintFieldsSettingList());
                    if (type.getName().equals(RecordSettingConfigEnum.PrintDeviceType.THERMAL_BLUETOOTH.getName())) {
                        isBluetoothThermalDialog();
                    }
                    if (enumType == 1) {
                        et_net_ip.setFocusable(true);
                        et_net_ip.setFocusableInTouchMode(true);
                        et_net_port.setFocusable(true);
                        et_net_port.setFocusableInTouchMode(true);
                    } else {
                        et_net_ip.setFocusable(false);
                        et_net_ip.setFocusableInTouchMode(false);
                        et_net_port.setFocusable(false);
                        et_net_port.setFocusableInTouchMode(false);
                    }
                }
            }, () -> {
            });
        }
    };

    /**
     * 蓝牙热敏打印机配对弹窗
     */
    private void isBluetoothThermalDialog() {
        // The connection state is read first. The prompt appears only when there is an activity
        // and the printer is not connected. Cancel has no action, and OK opens the Bluetooth
        // settings page.
        boolean isConnect = BtManager.getBtManager().getIsConnected();
        if (getActivity() == null || isConnect) return;
        com.lib.common.utils.DialogSystemUtil.alertTip(getActivity(),
                R.string.app_tip, R.string.setting_text_coumun_bluetooth_print_connect_tip
                , R.string.usercenter_text_patientinfo_cancel, null
                , R.string.app_ok, view -> {
                    CommonActivity.startCommonActivity(getActivity(), PageEnum.BLUETOOTH_SETTING, new Bundle());
                });
    }


    /**
     * This and the next three listeners form two radio-style pairs. Clicking the already selected
     * button does nothing. Otherwise it is selected, its partner is cleared and the bean field is
     * set, so exactly one of each pair stays selected.
     */
    private View.OnClickListener onModeSavePaperClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_mode_savePaper.isSelected()) {
                btn_check_mode_savePaper.setSelected(true);
                btn_check_mode_fast.setSelected(false);
                mRecordSettingBean.setRecordMode(RecordSettingConfigEnum.RecordMode.TYPE_SAVEPAPER);
            }
        }
    };
    private View.OnClickListener onModeFastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_mode_fast.isSelected()) {
                btn_check_mode_fast.setSelected(true);
                btn_check_mode_savePaper.setSelected(false);
                mRecordSettingBean.setRecordMode(RecordSettingConfigEnum.RecordMode.TYPE_FAST);
            }
        }
    };
    private View.OnClickListener onOrderInOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_order_inorder.isSelected()) {
                btn_check_order_inorder.setSelected(true);
                btn_check_order_sync.setSelected(false);
                mRecordSettingBean.setRecordOrderType(RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER);
            }
        }
    };
    private View.OnClickListener onOrderSyncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!btn_check_order_sync.isSelected()) {
                btn_check_order_sync.setSelected(true);
                btn_check_order_inorder.setSelected(false);
                mRecordSettingBean.setRecordOrderType(RecordSettingConfigEnum.RecordOrderType.ORDER_SYNC);
            }
        }
    };
    /**
     * This and the next two switches flip their own selection first, then store the new state. For
     * example, a selected preview switch becomes unselected and setPrintPreview(false) is written.
     */
    private View.OnClickListener onPrintPreviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mRecordSettingBean.setPrintPreview(v.isSelected());
        }
    };
    private View.OnClickListener onPrintOutputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mRecordSettingBean.setPrintOutput(v.isSelected());
        }
    };
    private View.OnClickListener onPrintGridClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mRecordSettingBean.setPrintGrid(v.isSelected());
        }
    };
    private View.OnClickListener onIvModelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogSystemUtil.alertModelSimple(getActivity(), R.string.app_printer_model);
        }
    };
    private View.OnClickListener onIvDescribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new ReportSystemUtil is created on every click, and no state is kept between
            // clicks.
            ReportSystemUtil mReportSystemUtil = new ReportSystemUtil();
            mReportSystemUtil.CustomInformationSimple(getActivity(), R.string.app_printer_model);

        }
    };
    private View.OnClickListener onTestIpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both fields must be non-empty before the test starts. The port is parsed with
            // Integer.parseInt on a worker thread, and text that is not a number is reported as a
            // failed connection.
            if (TextUtils.isEmpty(et_net_ip.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_empty);
                return;
            }
            if (TextUtils.isEmpty(et_net_port.getText().toString())) {
                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_port_empty);
                return;
            }
            // The progress dialog is shown on the main thread before the work is queued. It is
            // dismissed only in the posted result runnable, whether the test succeeded or failed.
            AlertDialog loadingDialog = com.lib.common.utils.DialogSystemUtil.showProgressDialog(getActivity(), R.string.setting_text_report_setting_report_ip_connecting, null);
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    boolean result;
                    try {
                        // The socket test runs on a ThreadManager worker so the network attempt
                        // does not block the UI thread. Both values are trimmed, so a port of "
                        // 9100 " parses to 9100.
                        result = SocketUtil.socketTest(et_net_ip.getText().toString().trim(), Integer.parseInt(et_net_port.getText().toString().trim()));
                    } catch (NumberFormatException e) {
                        result = false;
                    }
                    // The result is copied into a final local so the anonymous runnable below can
                    // capture it.
                    final boolean connected = result;
                    // The dialog dismissal and the toast run through
                    // BaseApplication.commonHandler, not on the worker thread.
                    BaseApplication.commonHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (connected) {
                                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connected);
                            } else {
                                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail);
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Shows a fixed list of printer model strings with a title. The item handler is empty, so
     * tapping an item only closes the list dialog.
     */
    private void showListDialog() {
        final String[] items = {"•HP LaserJet Pro M203dw(网络&USB打印)",
                "•HP LaserJet Pro MFP M148dw(网络&USB打印)",
                "•HP LaserJet Pro 400 M401d(USB打印)",
                "•HP Color LaserJet Pro M254nw(网络&USB打印)"};
        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(getContext());
        listDialog.setTitle("打印机支持型号");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        listDialog.show();
    }

    /*
     报告单点击事件回调
     */
    MutiChoiceAdapter.OnSelectedChangedListener onReportSettingChangedListener = new MutiChoiceAdapter.OnSelectedChangedListener() {

        @Override
        public void onSelectedChange(ChoiceBean choiceBean) {
            // Every ReportSettingBean whose ReportSetting ordinal equals the clicked choice's
            // enumType is updated to the choice's checked state, not just the first match.
            for (ReportSettingBean reportSettingBean : mRecordSettingBean.getReportSettingBeanList()) {
                if (choiceBean.getEnumType() == reportSettingBean.getReportSetting().ordinal()) {
                    reportSettingBean.setValue(choiceBean.isChecked());
                }
            }
        }
    };

    /**
     * 打印字段点击回调
     */
    MutiChoiceAdapter.OnSelectedChangedListener onPrintFieldsChangedListener = new MutiChoiceAdapter.OnSelectedChangedListener() {

        @Override
        public void onSelectedChange(ChoiceBean choiceBean) {
            // Two stores are updated per click. First, the custom-info JSON in MMKV: for each
            // print field with enumType 24, every stored entry whose content equals the clicked
            // choice's content gets its checked state. For example, ticking "Age" marks stored
            // entries with content "Age" as checked. The list is then written back. Second, the
            // bean's print fields are updated.
            List<ChoiceBean> printFields = mPrintFieldsAdapter.getDataList();
            String customInfo = MMKV.defaultMMKV().getString("SETTING_CUSTOM_PRINT_INFO", "");
            // An empty stored string makes Gson return null here. The null check below then skips
            // the matching loop.
            List<CustomInfoBean> customInfoBeanList = new Gson().fromJson(customInfo, new TypeToken<List<CustomInfoBean>>(){}.getType());
            for (int i = 0; i < printFields.size(); i++) {
                if (printFields.get(i).getEnumType() == 24) {
                    if (customInfoBeanList != null && customInfoBeanList.size() > 0) {
                        for (int j = 0; j < customInfoBeanList.size(); j++) {
                            if (customInfoBeanList.get(j).getContent().equals(choiceBean.getContent())) {
                                customInfoBeanList.get(j).setChecked(choiceBean.isChecked());
                            }
                        }

                    }
                }
            }
            MMKV.defaultMMKV().encode("SETTING_CUSTOM_PRINT_INFO", new Gson().toJson(customInfoBeanList));
            // Bean fields are matched by PrintFieldsSetting ordinal, but a choice with enumType 25
            // never changes any PrintFieldsBean value.
            for (PrintFieldsBean printFieldsBean : mRecordSettingBean.getPrintFieldsBeanList()) {
                if (choiceBean.getEnumType() == printFieldsBean.getPrintFieldsSetting().ordinal() && (choiceBean.getEnumType() != 25)) {
                    KLog.d("Tracer", "++++++Content:" + choiceBean.getContent(), "isChecked:" + choiceBean.isChecked());
                    printFieldsBean.setValue(choiceBean.isChecked());
                }
            }
        }
    };

    @Override
    public void notify(String key, Object data, Object extra) {
        // Both restore keys rerun initData. This reloads the bean from SettingManager and resets
        // every view and both grids. The USB key only re-reads the device list and label. Any
        // other key is ignored.
        if (key.equals("notify_setting_restore_default")) {
            initData();
        } else if (key.equals("notify_usb_print_device_update")) {
            //USB打印机
            updatePrintDeviceName();
        } else if (key.equals("notify_restore_the_settings_before_the_demo_mode")) {
            //演示模式切换参数还原
            initData();
        }
    }
}
