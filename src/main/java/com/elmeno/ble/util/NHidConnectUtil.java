package com.elmeno.ble.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Connects a bonded scanner's HID link through the input-device profile, whose connect and
 * disconnect calls are hidden API and so are called by reflection. Only used up to API 25, where
 * the system does not connect a newly bonded HID device by itself.
 */
public class NHidConnectUtil {
    /**
     * BluetoothProfile.HID_HOST, the input-device profile.
     */
    private static final int INPUT_DEVICE = 4;
    /**
     * This is set asynchronously by the proxy callback. It stays null until the service connects
     * and again after it disconnects, so connect right after construction returns false.
     */
    private BluetoothProfile mInputDevice;

    public NHidConnectUtil(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // The listener is called later, not within this constructor.
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                mInputDevice = proxy;
            }

            @Override
            public void onServiceDisconnected(int profile) {
                mInputDevice = null;
            }
        }, INPUT_DEVICE);
    }

    public void pair(BluetoothDevice device) {
        if (device != null && device.getBondState() == BluetoothDevice.BOND_NONE) {
            // createBond only starts bonding. The bond state arrives later by broadcast.
            device.createBond();
        }
    }

    public boolean connect(BluetoothDevice device) {
        return invoke("connect", device);
    }

    public boolean disConnect(BluetoothDevice device) {
        return invoke("disconnect", device);
    }

    private boolean invoke(String method, BluetoothDevice device) {
        if (mInputDevice == null || device == null) {
            NLogUtil.e("input device profile not ready, " + method + " skipped");
            return false;
        }
        try {
            // Any failure, including a missing method, returns false.
            return (Boolean) mInputDevice.getClass().getMethod(method, BluetoothDevice.class).invoke(mInputDevice, device);
        } catch (Exception e) {
            NLogUtil.e(method + " HID failed: " + e);
            return false;
        }
    }
}
