// Stand-in for cn.com.heaton.blelibrary.spp.BtManager (heaton blelibrary, not served): classic
// Bluetooth discovery and serial-port (SPP) connections on android.bluetooth. Found devices and
// connection changes go to the BtDeviceListener on the main thread; a device whose address was
// set through setAutoConnectAddress is connected as soon as discovery finds it.
package cn.com.heaton.blelibrary.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BtManager {

    public static final int STATE_DISCONNECTED = 2561;
    public static final int STATE_CONNECTING = 2562;
    public static final int STATE_CONNECTED = 2563;

    public static final int ERROR_CONNECT = 1;
    public static final int ERROR_WRITE = 2;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BtDeviceListener {
        void onStartScan();

        void onStopScan();

        void onDevicesChanged();

        void onFound(BtDevice device);

        void onStateChanged(int connectState, BtDevice device);

        void onRead(byte[] data, BtDevice device);

        void onWrite(byte[] data, BtDevice device);

        void onError(int action, BtDevice device);
    }

    private static BtManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BtDevice> mConnectedDevices = new CopyOnWriteArrayList<>();
    private final Map<String, BluetoothSocket> mSockets = new HashMap<>();
    private volatile BtDeviceListener mListener;
    private volatile String mAutoConnectAddress;
    private volatile boolean mActive;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                BtDeviceListener listener = mListener;
                if (listener != null) {
                    listener.onStartScan();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                BtDeviceListener listener = mListener;
                if (listener != null) {
                    listener.onStopScan();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (found != null) {
                    onFound(found, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                }
            }
        }
    };

    private BtManager(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(mReceiver, filter);
    }

    public static synchronized void init(Context context, BtDeviceListener listener) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new BtManager(app);
        }
        sInstance.mListener = listener;
    }

    /** The manager of the running application, made on first use when init was not called yet. */
    public static synchronized BtManager getBtManager() {
        if (sInstance == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                sInstance = new BtManager(app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("BtManager.init() was not called", e);
            }
        }
        return sInstance;
    }

    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void setBtDeviceListener(BtDeviceListener listener) {
        mListener = listener;
    }

    public void setAutoConnectAddress(String address) {
        mAutoConnectAddress = address;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    /** True while the user, not the device, ends a connection. */
    public boolean isActive() {
        return mActive;
    }

    public void startDiscovery() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    public void cancelDiscovery() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    public void turnOnBlueToothNo() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public void turnOffBlueTooth() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null && adapter.isEnabled()) {
            adapter.disable();
        }
    }

    /** A named device passes; an event without a device (adapter-wide) passes too. */
    public boolean matchDeviceName(BluetoothDevice device) {
        return device == null || !TextUtils.isEmpty(device.getName());
    }

    public boolean isHMPrintDevice() {
        return !mConnectedDevices.isEmpty() && isHMPrintDevice(mConnectedDevices.get(0).getDevice());
    }

    /** HM label printers (CPCL) name themselves "HM-...". */
    public boolean isHMPrintDevice(BluetoothDevice device) {
        return device != null && device.getName() != null && device.getName().startsWith("HM");
    }

    public List<BtDevice> getConnectedDevices() {
        return mConnectedDevices;
    }

    public boolean getIsConnected() {
        return !mConnectedDevices.isEmpty();
    }

    public boolean getIsConnected(String address) {
        for (BtDevice device : mConnectedDevices) {
            if (device.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    public void connect(final BtDevice device) {
        device.setState(STATE_CONNECTING);
        postState(STATE_CONNECTING, device);
        new Thread(() -> {
            cancelDiscovery();
            BluetoothSocket socket = null;
            try {
                socket = device.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (IOException | RuntimeException e) {
                closeQuietly(socket);
                device.setState(STATE_DISCONNECTED);
                postState(STATE_DISCONNECTED, device);
                postError(ERROR_CONNECT, device);
                return;
            }
            synchronized (mSockets) {
                mSockets.put(device.getAddress(), socket);
            }
            device.setState(STATE_CONNECTED);
            mConnectedDevices.add(device);
            postState(STATE_CONNECTED, device);
            postDevicesChanged();
            read(device, socket);
        }, "BtManager-connect").start();
    }

    /** Marks the device disconnected and tells the listener; close ends the connection itself. */
    public void onDisconnected(BtDevice device) {
        device.setState(STATE_DISCONNECTED);
        postState(STATE_DISCONNECTED, device);
    }

    public void close(BtDevice device) {
        deleteConnectedDevices(device.getAddress());
    }

    public void deleteConnectedDevices(String address) {
        for (BtDevice device : mConnectedDevices) {
            if (device.getAddress().equals(address)) {
                device.setState(STATE_DISCONNECTED);
                mConnectedDevices.remove(device);
            }
        }
        BluetoothSocket socket;
        synchronized (mSockets) {
            socket = mSockets.remove(address);
        }
        closeQuietly(socket);
        postDevicesChanged();
    }

    /** Ends every connection. */
    public void clear() {
        for (BtDevice device : mConnectedDevices) {
            deleteConnectedDevices(device.getAddress());
        }
    }

    /** Sends the bytes to the first connected device; false when none is connected or it fails. */
    public boolean write(byte[] data) {
        if (mConnectedDevices.isEmpty()) {
            return false;
        }
        BtDevice device = mConnectedDevices.get(0);
        BluetoothSocket socket;
        synchronized (mSockets) {
            socket = mSockets.get(device.getAddress());
        }
        if (socket == null) {
            return false;
        }
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            postError(ERROR_WRITE, device);
            return false;
        }
        BtDeviceListener listener = mListener;
        if (listener != null) {
            mMainHandler.post(() -> listener.onWrite(data, device));
        }
        return true;
    }

    private void onFound(BluetoothDevice found, int rssi) {
        BtDevice device = null;
        for (BtDevice connected : mConnectedDevices) {
            if (connected.getAddress().equals(found.getAddress())) {
                device = connected;
                device.setRssi(rssi);
            }
        }
        if (device == null) {
            device = new BtDevice(found, rssi);
        }
        BtDeviceListener listener = mListener;
        if (listener != null) {
            listener.onFound(device);
        }
        if (!device.isConnected() && found.getAddress().equals(mAutoConnectAddress)) {
            mAutoConnectAddress = null;
            connect(device);
        }
    }

    private void read(BtDevice device, BluetoothSocket socket) {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                byte[] data = Arrays.copyOf(buffer, n);
                BtDeviceListener listener = mListener;
                if (listener != null) {
                    mMainHandler.post(() -> listener.onRead(data, device));
                }
            }
        } catch (IOException e) {
            // The connection ended.
        }
        if (mConnectedDevices.contains(device)) {
            deleteConnectedDevices(device.getAddress());
            postState(STATE_DISCONNECTED, device);
        }
    }

    private void postState(int state, BtDevice device) {
        BtDeviceListener listener = mListener;
        if (listener != null) {
            mMainHandler.post(() -> listener.onStateChanged(state, device));
        }
    }

    private void postDevicesChanged() {
        BtDeviceListener listener = mListener;
        if (listener != null) {
            mMainHandler.post(listener::onDevicesChanged);
        }
    }

    private void postError(int action, BtDevice device) {
        BtDeviceListener listener = mListener;
        if (listener != null) {
            mMainHandler.post(() -> listener.onError(action, device));
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }
}
