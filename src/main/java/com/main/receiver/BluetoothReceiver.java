/*
 * Receives system Bluetooth broadcasts, drops any whose device fails the BtManager name match, and
 * passes the rest to two optional listeners. OnBluetoothListener gets discovery start, found
 * devices and finish. OnBluetoothStateListener gets adapter power, bonding and profile connection
 * changes. ACL link events skip the listeners and instead update BtManager, the MMKV default store
 * under "bluetooth_device_address" and ObserverManager observers. BtManager's active flag ties the
 * two link cases together: a bonded connect clears it, and a later disconnect while it is still
 * clear sets that address for auto-connect and restarts discovery.
 */
package com.main.receiver;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.heaton.blelibrary.spp.BtManager;

import com.lib.common.util.log.KLog;
import com.lib.common.utils.ObserverManager;
import com.tencent.mmkv.MMKV;

/**
 * Keeps at most one listener of each kind, set through the setters below; either may be null, and
 * every dispatch checks for null before calling.
 */
public class BluetoothReceiver extends BroadcastReceiver {


    private OnBluetoothStateListener onBluetoothStateListener;
    private OnBluetoothListener onBluetoothListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (intent == null || TextUtils.isEmpty(action)) {
            return;
        }
        // Read once for every action; adapter-wide actions such as discovery start or power change
        // carry no device extra, so this value may be null.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Every action, the adapter-wide ones included, must pass this name match first; a
        // rejected event reaches no listener, no BtManager call and no observer.
        if (!BtManager.getBtManager().matchDeviceName(device)) {
            return;
        }
        switch (action) {
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                // 搜索开始
                if (onBluetoothListener != null) {
                    onBluetoothListener.scanStart();
                }
                break;
            // Found devices are forwarded as they arrive, with no de-duplication here.
            case BluetoothDevice.ACTION_FOUND:
                if (device != null) {
                    if (onBluetoothListener != null) {
                        onBluetoothListener.onScanDevice(device);
                    }
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                // 搜索结束
                if (onBluetoothListener != null) {
                    onBluetoothListener.scanEnd();
                }
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing EXTRA_STATE becomes 0 and is passed on unchanged; the listener
                // receives the raw adapter state such as BluetoothAdapter.STATE_ON or STATE_OFF.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (onBluetoothStateListener != null) {
                    onBluetoothStateListener.stateChanged(state);
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                // 蓝牙配对状态
                if (device == null) {
                    break;
                }
                // The bond state is read from the device object, not from the broadcast's
                // bond-state extra; any state other than the three handled ones is ignored.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltBondIng(device);
                        }
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltBondEnd(device);
                        }
                        break;
                    case BluetoothDevice.BOND_NONE:
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltBondNone(device);
                        }
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                // Only bonded devices count here: BtManager's active flag is cleared, the address
                // is stored under bluetooth_device_address, and observers get an async "connect"
                // notice keyed by that address.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    BtManager.getBtManager().setActive(false);
                    MMKV.defaultMMKV().encode("bluetooth_device_address", device.getAddress());
                    ObserverManager.getInstance().notifyAsync("notify_bluetooth_device_connect_state", device.getAddress(), "connect");
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // Captured only so the log line below can report it.
                final int currentState = device.getBondState();
                // Cleanup runs whatever the bond state: the address leaves BtManager's connected
                // devices and observers get the same key with null in place of "connect".
                BtManager.getBtManager().deleteConnectedDevices(device.getAddress());
                ObserverManager.getInstance().notifyAsync("notify_bluetooth_device_connect_state", device.getAddress(), null);
                // Example: device A connects while bonded, so the flag becomes false; when A
                // drops, A's address becomes the auto-connect target and discovery restarts. If
                // the flag was set true in between, the stored address is overwritten with an
                // empty string and no discovery starts.
                if (!BtManager.getBtManager().isActive()) {
                    BtManager.getBtManager().setAutoConnectAddress(device.getAddress());
                    BtManager.getBtManager().startDiscovery();
                } else {
                    MMKV.defaultMMKV().encode("bluetooth_device_address", "");
                }
                KLog.d("!---------------ACTION_ACL_DISCONNECTED " + currentState + "   " + BtManager.getBtManager().isActive());
                break;
            // Input-device changes arrive under this literal action string; the cases use
            // BluetoothAdapter's connection constants, which share values with BluetoothProfile's,
            // and a missing state defaults to disconnected, so it reaches onBltDisconnected.
            case "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED": {
                final int state_input = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                switch (state_input) {
                    case BluetoothAdapter.STATE_CONNECTED:
                        KLog.d("INPUT_CONNECT_STATE_CHANGED 连接成功");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltConnected(device);
                        }
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        KLog.d("INPUT_CONNECT_STATE_CHANGED 连接中");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltConnecteing(device);
                        }
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        //输入设备断开中
                        KLog.d("INPUT_CONNECT_STATE_CHANGED 断开中");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltDisconnecting(device);
                        }
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        //输入设备断开了
                        KLog.d("INPUT_CONNECT_STATE_CHANGED 已断开");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltDisconnected(device);
                        }
                        break;
                }
                break;
            }
            // Headset, A2DP and input-device changes all feed the same four callbacks, so a
            // listener sees the device but not which profile changed.
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED: {
                // Unlike the input case, a missing state becomes -1, which matches no case and
                // dispatches nothing.
                final int state_headset = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (state_headset) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        KLog.d("Headset STATE: 已断开");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltDisconnected(device);
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        KLog.d("Headset STATE: 连接中");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltConnecteing(device);
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        KLog.d("Headset STATE: 已连接");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltConnected(device);
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        KLog.d("Headset STATE: 断开中");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltDisconnecting(device);
                        }
                        break;
                }
                break;
            }
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED: {
                final int state_a2dp = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (state_a2dp) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        KLog.d("A2dp device: 已断开");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltDisconnected(device);
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        KLog.d("A2dp device: 连接中");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltConnecteing(device);
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        KLog.d("A2dp device: 已连接");
                        if (onBluetoothStateListener != null) {
                            onBluetoothStateListener.onBltConnected(device);
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        KLog.d("A2dp device: 断开中");
                        if (onBluetoothStateListener != null) {

                            onBluetoothStateListener.onBltDisconnecting(device);
                        }
                        break;
                }
            }
            break;
            default: {
                break;
            }
        }
    }

    /**
     * Replaces any previous discovery listener; passing null stops discovery callbacks while
     * broadcasts are still handled.
     */
    public void setOnBluetoothListener(OnBluetoothListener onBluetoothListener) {
        this.onBluetoothListener = onBluetoothListener;
    }

    /**
     * Replaces any previous state listener; with null, the ACL bookkeeping in BtManager, MMKV and
     * ObserverManager still runs.
     */
    public void setOnBluetoothStateListener(OnBluetoothStateListener onBluetoothStateListener) {
        this.onBluetoothStateListener = onBluetoothStateListener;
    }

    /**
     * Discovery callbacks, each sent only for broadcasts that pass the name match.
     */
    public interface OnBluetoothListener {
        void scanStart();

        void onScanDevice(BluetoothDevice device);

        void scanEnd();
    }

    /**
     * Receives adapter power changes as raw BluetoothAdapter state ints, bond transitions, and
     * connection transitions merged across headset, A2DP and input profiles.
     */
    public interface OnBluetoothStateListener {
        void stateChanged(int state);     //蓝牙开启关闭
        void onBltBondIng(BluetoothDevice bluetoothDevice); //  配对中
        void onBltBondEnd(BluetoothDevice bluetoothDevice); //  配对结束
        void onBltBondNone(BluetoothDevice bluetoothDevice);//配对消除
        void onBltConnected(BluetoothDevice bluetoothDevice); //Bluetooth has connected  蓝牙已连接
        void onBltConnecteing(BluetoothDevice bluetoothDevice); // Bluetooth is on the connection 蓝牙连接中
        void onBltDisconnecting(BluetoothDevice bluetoothDevice); // Bluetooth is on the off断开中
        void onBltDisconnected(BluetoothDevice bluetoothDevice);//Bluetooth has been disconnected 蓝牙断开连接

    }
}
