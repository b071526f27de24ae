/*
 * Drives the Bluetooth settings screen, which switches between device types stored in
 * SettingManager. Type 1 uses the NlsBleManager scanner with a connect-code image, type 2 uses
 * classic discovery through BtManager with a device list, and type 0 hides both. initView builds
 * the top bar and list and applies the stored type. initData registers for two ObserverManager
 * keys and starts or restarts a scan. Adapter on/off changes arrive through notify, and delayed
 * rescans pass through weakHandler to startScan. BtManager callbacks in btDeviceListener update
 * the list, the connected-device label and the saved auto-connect address. onDestroyView stops
 * whichever scan matches the stored type.
 */
package com.taltarex.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.heaton.blelibrary.spp.BtDevice;
import cn.com.heaton.blelibrary.spp.BtManager;

import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.lib.common.BaseApplication;
import com.lib.common.adapter.BaseAdapter;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.WeakHandler;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;
import com.main.receiver.AppReceiver;
import com.elmeno.ble.NlsBleManager;
import com.taltarex.adapter.BluetoothListAdapter;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.util.List;

/**
 * description: 通讯设置 - 蓝牙
 */
public class SettingBuletoothFragment extends BaseSimpleFragment {
    private ImageView switch_bluetooth, iv_bluetooth_refresh;
    TextView setting_bluetooth_connected;
    /**
     * Holds the found devices with their connect state. It is cleared before a manual refresh,
     * when the other-devices tab is chosen, and when notify handles the adapter going off.
     */
    BluetoothListAdapter mLeDeviceListAdapter;
    /**
     * Repeating rotation played on the refresh icon between onStartScan and onStopScan.
     */
    Animation mAnimation;
    /**
     * These are the type tabs, the scan-gun panel and the other-devices panel that
     * bluetoothDeviceTypeSelect shows or hides for each type.
     */
    private View tv_bluetooth_device_other_text, tv_bluetooth_device_scan_gun_text;
    private ImageView iv_bluetooth_code_scan_gun;
    private View cl_bluetooth_device_other;
    private View ll_bluetooth_device_type_select;

    private View ll_bluetooth_code_scan_gun;
    private TextView tv_bluetooth_code_scan_gun_state;
    private static final int NOTIFY_START_SCAN = 1;//正在扫描时先停止，延时后重新扫描

    /**
     * Created in initData. It carries NOTIFY_START_SCAN from worker threads back to
     * handlerCallback, which calls startScan.
     */
    private WeakHandler weakHandler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.setting_commun_bluetooth_fragment, null);
        initView(mView);
        initData();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Time of the last adapter-state notification, or 0 right after a switch click. notify uses it
     * to spot two notifications less than 600 ms apart.
     */
    private long bluetoothSwitchNotifyTime = 0;

    private void initView(View view) {
        AppTopbarFragment appTopbarFragment = new AppTopbarFragment();
        Bundle topbarBoundlebundle = new Bundle();
        topbarBoundlebundle.putInt("topbarFromPageEnum", TopbarFromPageEnum.PAGE_OTHER.ordinal());
        topbarBoundlebundle.putString("pageTitle", getString(com.main.R.string.setting_text_bluetooth));
        appTopbarFragment.setArguments(topbarBoundlebundle);
        replaceFragment(R.id.topbarLayout, appTopbarFragment);

        switch_bluetooth = view.findViewById(R.id.switch_bluetooth);
        iv_bluetooth_refresh = view.findViewById(R.id.iv_bluetooth_refresh);
        setting_bluetooth_connected = view.findViewById(R.id.setting_bluetooth_connected);


        tv_bluetooth_device_other_text = view.findViewById(R.id.tv_bluetooth_device_other_text);
        tv_bluetooth_device_scan_gun_text = view.findViewById(R.id.tv_bluetooth_device_scan_gun_text);


        iv_bluetooth_code_scan_gun = view.findViewById(R.id.iv_bluetooth_code_scan_gun);
        cl_bluetooth_device_other = view.findViewById(R.id.cl_bluetooth_device_other);
        ll_bluetooth_device_type_select = view.findViewById(R.id.ll_bluetooth_device_type_select);

        tv_bluetooth_code_scan_gun_state = view.findViewById(R.id.tv_bluetooth_code_scan_gun_state);
        ll_bluetooth_code_scan_gun = view.findViewById(R.id.ll_bluetooth_code_scan_gun);

        RecyclerView rv_bluetooth = view.findViewById(R.id.rv_bluetooth);

        mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_rotaterepeat);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLeDeviceListAdapter = new BluetoothListAdapter(getContext(), getActivity());

        rv_bluetooth.setLayoutManager(mLinearLayoutManager);
        rv_bluetooth.setAdapter(mLeDeviceListAdapter);
        switch_bluetooth.setOnClickListener(switchBluetoothClickListener);
        iv_bluetooth_refresh.setOnClickListener(refreshBluetoothClickListener);
        mLeDeviceListAdapter.setItemClickListener(itemClickListener);

        tv_bluetooth_device_other_text.setOnClickListener(bluetoothOtherListener);
        tv_bluetooth_device_scan_gun_text.setOnClickListener(bluetoothScanGunListener);
        // Restores the tab last chosen, as read from SettingManager. initData may then hide all
        // panels with type 0 if the adapter is off.
        bluetoothDeviceTypeSelect(SettingManager.getInstance().getDeviceType());

    }

    private void initData() {
        // Registers this fragment for adapter on/off messages and scan-gun messages, both of which
        // reach notify.
        ObserverManager.getInstance().addObserver("notify_app_statusbar_bluetooth", this);
        ObserverManager.getInstance().addObserver("notify_bluetooth_scan_gun_data", this);
        weakHandler = new WeakHandler(handlerCallback);
        tv_bluetooth_code_scan_gun_state.setText(getString(com.main.R.string.setting_text_common_bluetooth_disconnected));
        // The switch reflects the adapter state when the screen opens. When the adapter is off, no
        // scan starts and the type panels are hidden.
        boolean isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
        switch_bluetooth.setSelected(isEnable);
        if (isEnable) {
            // A discovery that is already running is cancelled. The new scan then starts about 1 s
            // later from a worker thread through weakHandler, rather than at once.
            if (BtManager.getBtManager().getAdapter().isDiscovering()) {
                BtManager.getBtManager().cancelDiscovery();
                ThreadManager.execute(() -> {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    weakHandler.sendEmptyMessage(NOTIFY_START_SCAN);
                });
            } else {
                startScan();
            }
        } else {
            bluetoothDeviceTypeSelect(0);
        }

    }


    /**
     * 蓝牙开关点击事件
     */
    View.OnClickListener switchBluetoothClickListener = view -> {
        // Reads the state before toggling. The loading dialog stays up until notify or
        // onStateChanged hides it.
        boolean isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
        showLoadingDialog(com.main.R.string.app_lode_ing, null);
        // Resetting to 0 means the first adapter notification after this click never counts as
        // within 600 ms in notify.
        bluetoothSwitchNotifyTime = 0;
        if (isEnable) {
            // Turning off also hides the type panels, then disconnects and closes each device that
            // BtManager reports as connected.
            BtManager.getBtManager().turnOffBlueTooth();
            bluetoothDeviceTypeSelect(0);
            for (int i = 0; i < BtManager.getBtManager().getConnectedDevices().size(); i++) {
                BtDevice device = BtManager.getBtManager().getConnectedDevices().get(i);
                BtManager.getBtManager().onDisconnected(device);
                BtManager.getBtManager().close(device);

            }
        } else {
            // Turning on selects the other-devices tab at once. The scan itself starts when notify
            // sees the adapter enabled.
            BtManager.getBtManager().turnOnBlueToothNo();
            bluetoothDeviceTypeSelect(2);
        }
    };


    /**
     * 刷新蓝牙列表按钮监听
     */
    View.OnClickListener refreshBluetoothClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing while the adapter is off. Otherwise it empties the list and rescans
            // with the current device type.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                mLeDeviceListAdapter.clear();
                startScan();
            }
        }
    };


    /**
     * 蓝牙扫描回调
     */
    @SuppressLint("NotifyDataSetChanged")
    BtManager.BtDeviceListener btDeviceListener = new BtManager.BtDeviceListener() {
        @Override
        public void onStartScan() {
            iv_bluetooth_refresh.startAnimation(mAnimation);
        }

        @Override
        public void onStopScan() {
            iv_bluetooth_refresh.clearAnimation();
        }

        @Override
        public void onDevicesChanged() {

        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onFound(BtDevice mDevice) {
            // Devices with no name are dropped. A found device that is already connected also
            // fills the connected label. New entries are added with state 0.
            String name = mDevice.getName();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (mDevice.isConnected()) {
                setting_bluetooth_connected.setText(name);
            }
            mLeDeviceListAdapter.addDevice(mDevice, 0);
            mLeDeviceListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStateChanged(int connectState, BtDevice mDevice) {
            // The loading dialog is hidden on every state change, even for a null or nameless
            // device that is then ignored.
            hideLoadingDialog();
            if (mDevice == null || TextUtils.isEmpty(mDevice.getName())) {
                return;
            }
            mLeDeviceListAdapter.addDevice(mDevice, connectState);
            mLeDeviceListAdapter.notifyDataSetChanged();
            // For state 2563 the address is saved under bluetooth_device_address, which startScan
            // later passes to setAutoConnectAddress. Other observers are told through
            // notify_bluetooth_device_connect_state.
            if (connectState == 2563) {
                setting_bluetooth_connected.setText(mDevice.getName());
                //蓝牙显示已连接
                BtManager.getBtManager().setActive(false);
                MMKV.defaultMMKV().encode("bluetooth_device_address", mDevice.getAddress());
                ObserverManager.getInstance().notifyAsync("notify_bluetooth_device_connect_state", mDevice.getAddress(), "connect");
            } else if (connectState == 2561) {
                //蓝牙显示断开
                if (setting_bluetooth_connected.getText().equals(mDevice.getName())) {
                    // The label is cleared only when it shows this device's name, so another
                    // device's name stays in place.
                    setting_bluetooth_connected.setText("");
                }
            }
        }

        @Override
        public void onRead(byte[] data, BtDevice device) {

        }

        @Override
        public void onWrite(byte[] data, BtDevice device) {

        }

        @Override
        public void onError(int action, BtDevice device) {

        }
    };

    /**
     * 蓝牙item的点击事件
     */
    BaseAdapter.OnItemClickListener<BtDevice> itemClickListener = new BaseAdapter.OnItemClickListener<BtDevice>() {
        @Override
        public void onItemClick(BtDevice item, int position) {
            // Clicks on an already connected device, or while the adapter is off, are ignored.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled() && !item.isConnected()) {
                // Any connected devices are disconnected and closed, and the label cleared, before
                // the new connect starts.
                if (BtManager.getBtManager().getIsConnected()) {
                    BtManager.getBtManager().setActive(true);
                    for (int i = 0; i < BtManager.getBtManager().getConnectedDevices().size(); i++) {
                        BtDevice connectedDevice = BtManager.getBtManager().getConnectedDevices().get(i);
                        BtManager.getBtManager().onDisconnected(connectedDevice);
                        BtManager.getBtManager().close(connectedDevice);
                    }
                    setting_bluetooth_connected.setText("");
                }
                // The dialog's cancel listener hides it and disconnects the pending device.
                // Otherwise onStateChanged hides it when a state arrives.
                showLoadingDialog(com.main.R.string.app_lode_ing,
                        view -> {
                            hideLoadingDialog();
                            BtManager.getBtManager().setActive(true);
                            BtManager.getBtManager().onDisconnected(item);
                        });
                // The pairing address is handed to AppReceiver before connect is called.
                AppReceiver.getInstance().setPairingAddress(item.getAddress());
                BtManager.getBtManager().connect(item);
            }
        }
    };


    @Override
    public void notify(String evenKey, Object value, Object extraData) {
        // Messages that arrive while the fragment isn't visible are dropped, so no views are
        // touched while it is hidden.
        if (!isVisible()) {
            return;
        }
        if (evenKey.equals("notify_app_statusbar_bluetooth")) {
            boolean isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
            switch_bluetooth.setSelected(isEnable);
            long currentTime = System.currentTimeMillis();
            // Example: a notification at 10,400 ms after one at 10,000 ms gives 400 < 600, so
            // isLimitTime is true. With a previous time of 0 it is always false.
            boolean isLimitTime = bluetoothSwitchNotifyTime == 0 ? false : currentTime - bluetoothSwitchNotifyTime < 600;
            // When the adapter is on, a scan starts 1.5 s later. When it is off, the lists and
            // label are cleared only if the previous notification came less than 600 ms before. In
            // every other case just the switch and the timestamp change.
            if (isLimitTime || isEnable) {
                if (isEnable) {
                    hideLoadingDialog();
                    // Waits 1.5 s off the calling thread before scanning, to let the adapter
                    // settle after being enabled.
                    ThreadManager.execute(() -> {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        weakHandler.sendEmptyMessage(NOTIFY_START_SCAN);
                    });
                } else {
                    hideLoadingDialog();
                    BtManager.getBtManager().clear();
                    mLeDeviceListAdapter.clear();
                    setting_bluetooth_connected.setText("");
                }
            }
            // Recorded on every adapter notification, whether or not anything else was done.
            bluetoothSwitchNotifyTime = currentTime;
        } else if (evenKey.equals("notify_bluetooth_scan_gun_data") && value.equals("state")) {
            tv_bluetooth_code_scan_gun_state.setText((String) extraData);
            // The connect-code image is visible only while the text equals the scanning or
            // disconnected string. Any other status makes it INVISIBLE, so it keeps its layout
            // space.
            if (extraData.equals(getString(com.main.R.string.setting_text_common_bluetooth_scaning)) || extraData.equals(getString(com.main.R.string.setting_text_common_bluetooth_disconnected))) {
                tv_bluetooth_code_scan_gun_state.setText((String) extraData);
                iv_bluetooth_code_scan_gun.setVisibility(View.VISIBLE);
            } else {
                iv_bluetooth_code_scan_gun.setVisibility(View.INVISIBLE);

            }
        }

    }

    /**
     * 选择蓝牙其他设备
     *
     * @param type 0 不显示内容，1 扫码枪，2 其它蓝牙设备
     */
    public void bluetoothDeviceTypeSelect(int type) {
        // Type 2 shows the tabs and the device list. Any value other than 1 or 2 hides the tabs
        // and both panels.
        switch (type) {
            case 1:
                // Type 1 unregisters the SettingManager observer, releases and re-initialises
                // NlsBleManager, and registers the observer back, in that order. It then shows the
                // scan-gun panel with a newly generated connect-code bitmap.
                NlsBleManager.getInstance().unregisterBleEventObserver(SettingManager.getInstance().getCustomBleEventObserver());
                NlsBleManager.getInstance().release();
                NlsBleManager.getInstance().init(BaseApplication.getInstance().getApplicationContext());
                NlsBleManager.getInstance().registerBleEventObserver(SettingManager.getInstance().getCustomBleEventObserver());
                ll_bluetooth_device_type_select.setVisibility(View.VISIBLE);
                tv_bluetooth_device_other_text.setSelected(false);
                tv_bluetooth_device_scan_gun_text.setSelected(true);
                ll_bluetooth_code_scan_gun.setVisibility(View.VISIBLE);
                Bitmap bitmap = NlsBleManager.getInstance().generateConnectCodeBitmap();
                iv_bluetooth_code_scan_gun.setImageBitmap(bitmap);
                cl_bluetooth_device_other.setVisibility(View.GONE);
                break;
            case 2:
                ll_bluetooth_device_type_select.setVisibility(View.VISIBLE);
                tv_bluetooth_device_other_text.setSelected(true);
                tv_bluetooth_device_scan_gun_text.setSelected(false);
                ll_bluetooth_code_scan_gun.setVisibility(View.GONE);
                cl_bluetooth_device_other.setVisibility(View.VISIBLE);
                break;
            default:
                ll_bluetooth_device_type_select.setVisibility(View.GONE);
                ll_bluetooth_code_scan_gun.setVisibility(View.GONE);
                cl_bluetooth_device_other.setVisibility(View.GONE);
                break;
        }
    }

    View.OnClickListener bluetoothScanGunListener = view -> {
        NlsBleManager.getInstance().init(BaseApplication.getInstance().getApplicationContext());
        // The type is stored before the tab switch because startScan reads it from SettingManager
        // to choose the BLE path.
        SettingManager.getInstance().setDeviceType(1);
        bluetoothDeviceTypeSelect(1);
        startScan();
    };

    View.OnClickListener bluetoothOtherListener = view -> {
        SettingManager.getInstance().setDeviceType(2);
        bluetoothDeviceTypeSelect(2);
        // The list is emptied before the classic scan, so it holds only new results and the
        // connected devices startScan adds.
        mLeDeviceListAdapter.clear();
        startScan();
    };

    /**
     * 开始扫描
     */
    private void startScan() {
        // Type 2 stops the BLE scanner, attaches btDeviceListener and runs classic discovery. Any
        // other type cancels discovery, detaches the listener and starts the BLE fine scan.
        if (SettingManager.getInstance().getDeviceType() == 2) {
            NlsBleManager.getInstance().stopScan();
            BtManager.getBtManager().setBtDeviceListener(btDeviceListener);
            List<BtDevice> connectedDeviceList = BtManager.getBtManager().getConnectedDevices();
            // When BtManager already has a non-null first connected device with a name, the whole
            // connected list replaces the adapter contents and that name fills the label.
            if (connectedDeviceList != null && connectedDeviceList.size() > 0 && connectedDeviceList.get(0) != null) {
                if (connectedDeviceList.get(0).getName() != null) {
                    mLeDeviceListAdapter.setDeviceList(connectedDeviceList);
                    String name = connectedDeviceList.get(0).getName();
                    setting_bluetooth_connected.setText(name);
                }
            }
            KLog.d("dev-user ---tag---打印扫描", System.currentTimeMillis());
            // The auto-connect target is the address saved on the last connect, or an empty string
            // when none was saved.
            BtManager.getBtManager().setAutoConnectAddress(MMKV.defaultMMKV().getString("bluetooth_device_address", ""));
            BtManager.getBtManager().startDiscovery();
        } else {
            // The BLE path resets the status text to disconnected and shows the connect-code image
            // until scan-gun messages update them in notify.
            tv_bluetooth_code_scan_gun_state.setText(getString(com.main.R.string.setting_text_common_bluetooth_disconnected));
            iv_bluetooth_code_scan_gun.setVisibility(View.VISIBLE);
            BtManager.getBtManager().cancelDiscovery();
            BtManager.getBtManager().setBtDeviceListener(null);
            NlsBleManager.getInstance().startFineScanToConnect();
        }

    }

    /**
     * Runs startScan for NOTIFY_START_SCAN. Returning false lets the handler's own handleMessage
     * run as well, as Handler.Callback defines.
     */
    Handler.Callback handlerCallback = message -> {
        switch (message.what) {
            case NOTIFY_START_SCAN:
                startScan();
                break;
        }

        return false;
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops only the scanner that matches the stored type. On the classic path it also
        // detaches the listener, so its callbacks no longer reach this fragment's views.
        if (SettingManager.getInstance().getDeviceType() == 2) {
            BtManager.getBtManager().cancelDiscovery();
            BtManager.getBtManager().setBtDeviceListener(null);
        } else {
            NlsBleManager.getInstance().stopScan();
        }
    }
}
