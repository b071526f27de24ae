/*
 * Runs a WLAN settings screen: it inflates the layout, hosts a titled top bar, and drives a
 * WifiHelper that reports radio state, scan results and connection changes back into the switch,
 * the network list and the connected-SSID label. The switch toggles the radio; tapping a list
 * entry opens a disconnect dialog, a password dialog or an open-network connect, and a separate
 * dialog takes an SSID and password typed by hand. The helper is created in initData, reused if
 * initData runs again and destroyed in onDestroy, and the label is written by every connect,
 * disconnect and scan callback.
 */
package com.taltarex.fragment;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.kongzue.dialog.v3.CustomDialog;
import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.zalreren.widget.DialogManager;
import com.taltarex.adapter.WifiListAdapter;
import com.taltarex.widget.SettingPwdInputDialog;
import com.taltarex.widget.WifiConnectDialog;
import com.taltarex.widget.WifiDisconnectDialog;
import com.util.WifiInfo;
import com.util.WifiManage;

import java.util.List;

import org.ralneno.wifihelper.Wifi;
import org.ralneno.wifihelper.WifiHelper;

public class SettingWlanFragment extends BaseSimpleFragment {

    /**
     * Tag passed to KLog for the connect and item-click log lines.
     */
    static final String TAG = SettingWlanFragment.class.getCanonicalName();
    /**
     * The selected state of switch_wlan mirrors the radio state reported by the helper and decides
     * which way the next tap toggles it.
     */
    private ImageView switch_wlan, wlan_list_open_state;
    private RelativeLayout  layout_wlan_inputmode;
    /**
     * Shows the SSID of the current network and is set to the empty string whenever no connection
     * is reported.
     */
    TextView setting_wlan_connected;
    RelativeLayout layout_connected_wifi;
    /**
     * Created lazily in initData so a second initData call keeps the same helper and only replaces
     * its callbacks.
     */
    WifiHelper mWifiHelper;
    WifiListAdapter mWifiListAdapter;
    private List<WifiInfo> wifiInfos;
    private WifiManage wifiManage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params come from the container.
        mView = View.inflate(getContext(), R.layout.setting_commun_wlan_fragment, null);

        // initView must run before initData because the helper callbacks write to the switch,
        // adapter and label it looks up.
        initView(mView);
        initData();

        wifiManage = new WifiManage();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper survives view recreation and is torn down only here, at fragment destruction.
        mWifiHelper.destroy();
    }

    private void initView(View mView) {
        switch_wlan = mView.findViewById(R.id.switch_wlan);
        wlan_list_open_state = mView.findViewById(R.id.wlan_list_open_state1);
        setting_wlan_connected = mView.findViewById(R.id.setting_wlan_connected);
        RecyclerView rv_wlan_list = mView.findViewById(R.id.rv_wlan);
        layout_connected_wifi =  mView.findViewById(R.id.layout_connected_wifi);
        layout_wlan_inputmode = mView.findViewById(R.id.layout_wlan_inputmode);
        layout_wlan_inputmode.setOnClickListener(onInputCLickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mWifiListAdapter = new WifiListAdapter(getContext());
        rv_wlan_list.setLayoutManager(layoutManager);
        rv_wlan_list.setAdapter(mWifiListAdapter);
        mWifiListAdapter.setItemClickListener(onWifiItemClickListener);
        switch_wlan.setOnClickListener(onSwitchWifiClickListener);

        AppTopbarFragment topbarFragment = new AppTopbarFragment();
        Bundle arguments = new Bundle();
        // The page type is passed as an enum ordinal, so the top bar has to map it back by
        // position in TopbarFromPageEnum.
        arguments.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_OTHER.ordinal());
        arguments.putString("pageTitle", "WLAN");
        topbarFragment.setArguments(arguments);
        // The top bar is placed into the topbarLayout container of this fragment's own layout.
        replaceFragment(R.id.topbarLayout, topbarFragment);
    }

    private void initData() {
        // The null check lets the manual-connect path call initData again without creating a
        // second helper.
        if (mWifiHelper == null) {
            mWifiHelper = new WifiHelper(requireActivity());
        }
        mWifiHelper.setWifiStateCallback(state -> {
            // Selected while enabled or enabling, but clickable only in the stable enabled or
            // disabled states; for example WIFI_STATE_ENABLING gives selected true and enabled
            // false, so taps are ignored mid-transition.
            switch_wlan.setSelected(state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING);
            switch_wlan.setEnabled(state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED);
        });
        //如果开状态默认刷新并有数据
        if (switch_wlan.isSelected()) {
            mWifiHelper.scanWifi();
            mWifiHelper.setWifiListCallback((status, wifiList) -> {
                mWifiListAdapter.refresh(wifiList);
                // Stops at the first current network and shows its SSID, clearing the label for
                // each entry before it; with [A, B current] the label is cleared at A and then set
                // to B, with no current entry it ends empty, and an empty list leaves it
                // unchanged.
                for (Wifi wifi : wifiList) {
                    if (wifi.isCurrent()) {
                        setting_wlan_connected.setText(wifi.SSID);
                        break;
                    }else {
                        setting_wlan_connected.setText("");
                    }
                }
            });
            mWifiHelper.setWifiConnectStateCallback(isConnect -> {
                if (isConnect) {
                    android.net.wifi.WifiInfo connectionInfo = mWifiHelper.getConnectionInfo();
                    if (connectionInfo != null) {
                        // The platform reports the SSID wrapped in double quotes, which are
                        // stripped before display.
                        String ssid = WifiHelper.removeDoubleQuotation(connectionInfo.getSSID());
                        setting_wlan_connected.setText(ssid);
                    }
                }else {
                    setting_wlan_connected.setText("");
                }
            });
        }

    }

    /**
     * type chooses between disconnecting the given network, where the typed password is ignored,
     * and connecting to it with that password.
     */
    private void showWifiDialog(int type, Wifi wifi) {
        SettingPwdInputDialog.newInstance()
                .setType(type)
                .setButtonListener(new SettingPwdInputDialog.DialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog, String pwd) {
                        if (type == SettingPwdInputDialog.DISCONNECT_WIFI) {
                            // The label is cleared only if the helper reports the disconnect
                            // succeeded.
                            if (mWifiHelper.disconnectWifi(wifi.wifiInfo.getNetworkId())) {
                                setting_wlan_connected.setText("");
                            }
                        }else {
                            connectWifi(wifi, pwd);
                        }

                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                    }
                }).show(getActivity());
    }

    /**
     * While false, a failed connect shows the failure toast and a tap on a secured network opens
     * the password dialog; each failed connect resets it to false.
     */
    boolean flag = false;

    /**
     * On success the connected row is shown with this network's SSID; on failure the network's
     * stored config is removed through newRemoveWifiConfig before the optional toast.
     */
    private void connectWifi(Wifi wifi, String pwd) {
        mWifiHelper.connectWifi(wifi, pwd, new WifiHelper.WifiConnectCallback.Callback() {
            @Override
            public void onConnected(boolean isSuccess) {
                KLog.d(TAG, "连接状态" + isSuccess, flag);
                if (isSuccess) {
                    layout_connected_wifi.setVisibility(View.VISIBLE);
                    setting_wlan_connected.setText(wifi.SSID);
                } else {
                    mWifiHelper.newRemoveWifiConfig(wifi);
                    if (!flag) {
                        ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail);
                    }
                    flag = false;
                }
            }
        });
    }

    /**
     * Used for a manually typed SSID, joined through setWPA2NoShareNetwork; unlike the Wifi
     * overload, failure only shows the toast and removes no config.
     */
    private void connectWifi(final String ssid, String pwd) {
        mWifiHelper.setWPA2NoShareNetwork(ssid, pwd, new WifiHelper.WifiConnectCallback.Callback() {
            @Override
            public void onConnected(boolean isSuccess) {
                if (isSuccess) {
                    layout_connected_wifi.setVisibility(View.VISIBLE);
                    setting_wlan_connected.setVisibility(View.VISIBLE);
                    setting_wlan_connected.setText(ssid);
                    // Re-registers the state, list and connection callbacks on the existing helper
                    // so the list and label follow the new connection.
                    initData();
                } else {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail);
                }
            }
        });
    }

    //wifi开关监听
    private View.OnClickListener onSwitchWifiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests the opposite of the current selection; after the switch is done,
            // v.isSelected() is read again, so scanning starts only if the state callback has
            // already marked the radio on, and turning it off registers nothing.
            mWifiHelper.switchWifi(!v.isSelected(), new WifiHelper.WifiSwitchCallback() {
                @Override
                public void onSwitchDone(boolean isSuccess) {
                    if (isSuccess && v.isSelected()) {
                        mWifiHelper.scanWifi();
                        // Same scan and connection handling as initData, for the case where the
                        // radio was off when the screen opened.
                        mWifiHelper.setWifiListCallback((status, wifiList) -> {
                            mWifiListAdapter.refresh(wifiList);
                            for (Wifi wifi : wifiList) {
                                if (wifi.isCurrent()) {
                                    setting_wlan_connected.setText(wifi.SSID);
                                    break;
                                }else {
                                    setting_wlan_connected.setText("");
                                }
                            }
                        });
                        mWifiHelper.setWifiConnectStateCallback(isConnect -> {
                            if (isConnect) {
                                android.net.wifi.WifiInfo connectionInfo = mWifiHelper.getConnectionInfo();
                                if (connectionInfo != null) {
                                    String ssid = WifiHelper.removeDoubleQuotation(connectionInfo.getSSID());
                                    setting_wlan_connected.setText(ssid);
                                }
                            }else {
                                setting_wlan_connected.setText("");
                            }
                        });

                    }
                }
            });

        }
    };
    /**
     * Opens the manual entry dialog whose confirm button reads a trimmed SSID and password and
     * connects through the SSID overload of connectWifi.
     */
    private View.OnClickListener onInputCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogManager.getSingletonInstance().showWifiInputModeDialog(getContext(), new CustomDialog.OnBindView() {
                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    Button ll_exit = (Button) v.findViewById(R.id.bt_dialog_exit);
                    ll_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.doDismiss();
                        }
                    });
                    Button bt_dialog_confirm =  (Button)v.findViewById(R.id.bt_dialog_confirm);
                    final EditText et_wlan_ssid = (EditText) v.findViewById(R.id.et_wlan_ssid);
                    final EditText et_wlan_pwd = (EditText) v.findViewById(R.id.et_wlan_pwd);
                    bt_dialog_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String ssid = et_wlan_ssid.getText().toString().trim();
                            String pwd = et_wlan_pwd.getText().toString().trim();
                            // A blank SSID after trimming shows the SSID plus the can't-be-empty
                            // text and closes the dialog without connecting; a blank password is
                            // passed through as is.
                            if (TextUtils.isEmpty(ssid)){
                                ToastUtil.showToast(getContext(), String.format("%s%s","SSID",BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_unable_empty)));
                                dialog.doDismiss();
                                return;
                            }
                            connectWifi(ssid,pwd);
                            dialog.doDismiss();
                        }
                    });
                }
            });
        }
    };
    /**
     * Picks one of three actions for a tapped network: disconnect dialog for the current one,
     * password dialog for a secured one, or a direct open-network connect otherwise.
     */
    BaseAdapter.OnItemClickListener onWifiItemClickListener = (item, position) -> {
        Wifi wifi = (Wifi) item;
        KLog.d(TAG, "onItemClick", wifi.capabilities);
        // Tapping the network already in use opens the disconnect dialog, which receives the
        // shared helper; a success result shows the row with this SSID.
        if (wifi.isCurrent()) {//断开连接
            WifiDisconnectDialog.newInstance().
                    setWifi(wifi)
                    .setWifiHelper(mWifiHelper)
                    .setConnectCallback(isSuccess -> {
                        if (isSuccess) {
                            layout_connected_wifi.setVisibility(View.VISIBLE);
                            setting_wlan_connected.setText(wifi.SSID);
                        } else {
                            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail);
                        }
                    }).show(getActivity());
        } else {
            // The password dialog appears only when the network needs a password and flag is
            // false; a secured network with flag true falls through to the open-network connect
            // below.
            if (wifi.isNeedPassword()&&!flag) {//如果需要密码
                //1弹出密码输入对话框
                //2尝试连接
                WifiConnectDialog.newInstance().setWifi(wifi)
                        .setWifiHelper(mWifiHelper)
                        .setConnectCallback(isSuccess -> {
                            if (isSuccess) {
                                layout_connected_wifi.setVisibility(View.VISIBLE);
                                setting_wlan_connected.setText(wifi.SSID);
                            } else {
                                ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail);
                            }
                        }).show(getActivity());
            } else {
                // Connects by SSID alone with no password, reporting the result through the same
                // success and failure handling as the dialogs.
                mWifiHelper.setOpenNetwork(wifi.SSID, new WifiHelper.WifiConnectCallback.Callback() {
                    @Override
                    public void onConnected(boolean isSuccess) {
                        if (isSuccess) {
                            layout_connected_wifi.setVisibility(View.VISIBLE);
                            setting_wlan_connected.setText(wifi.SSID);
                        } else {
                            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_report_setting_report_ip_connectfail);
                        }
                    }
                });
            }
        }
    };


}
