/*
 * ElmenoScanner binds to BluetoothLeService, listens for the service's broadcasts and turns each
 * one into a ScannerListener.onScannerAction call carrying a type constant and string data. init
 * must run first. It configures NlsBleManager, registers the receiver once and starts an
 * asynchronous bind, and the ServiceConnection then stores the service and may reconnect to a
 * stored MAC. release undoes these steps. The service, receiver, listeners and probe GATT are
 * static, so they are shared by every instance and by the static getDeviceState. getDeviceState
 * checks a device through the bound service on a pool thread, or with a short-lived GATT probe
 * when no service is bound.
 */
package com.elmeno.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NVersionUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ElmenoScanner {
    private static final String TAG = "ElmenoScanner";
    /**
     * Probe GATT opened by getDeviceState when no service is bound; it is static so the next probe
     * can close it and mGattCallback can disconnect it.
     */
    private static BluetoothGatt mBluetoothGatt;
    private String mDeviceAddress;
    private boolean mConnected = false;
    private BluetoothAdapter bluetoothAdapter = null;
    private volatile boolean initialized;
    private Context mContext;
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected and release; volatile because
     * GetDeviceState reads it from a pool thread.
     */
    private volatile static BluetoothLeService mBluetoothLeService;
    /**
     * Static, so each constructor call replaces the listener the receiver reports to, for every
     * instance.
     */
    private static ScannerListener mScannerListener;
    /**
     * Static, so init registers at most one receiver until release clears this field.
     */
    private volatile static GattUpdateReceiver mGattUpdateReceiver;
    /**
     * While false, the next successful STATE_DISCONNECTED in mGattCallback sends no "0".
     * mGattCallback clears it just before disconnecting the probe and sets it back to true on that
     * disconnect, so only the probe's own disconnect is muted.
     */
    private static boolean setCallback = true;

    /**
     * Type strings passed as the first argument of onScannerAction; GattUpdateReceiver maps
     * broadcast actions onto them.
     */
    public static final String SCAN_DATA = "SCAN_DATA";
    public static final String SERVICE_STATE = "SERVICE_STATE";
    public static final String VERSION = "VERSION";
    public static final String BatteryLevel = "BatteryLevel";
    public static final String ACTION_UPDATE_PROGRESSCHANGED = "ACTION_UPDATE_PROGRESSCHANGED";
    public static final String ACTION_UPDATE_RESULT = "ACTION_UPDATE_RESULT";
    public static final String ACTION_UPDATE_STARTING = "ACTION_UPDATE_STARTING";
    public static final String ACTION_UPDATE_COMPLETED = "ACTION_UPDATE_COMPLETED";
    public static final String ACTION_UPDATE_ABORTED = "ACTION_UPDATE_ABORTED";
    public static final String ACTION_UPDATE_ERROR = "ACTION_UPDATE_ERROR";
    public static final String SET_XML_END = "SET_XML_END";
    public static final String DEVICE_CONNECT_STATE = "DEVICE_CONNECT_STATE";
    public static final String Prompt_Charging = "Prompt_Charging";

    /**
     * Returns null before onServiceConnected has run and after release.
     */
    public BluetoothLeService getBluetoothLeService() {
        return mBluetoothLeService;
    }

    /**
     * Construction binds and registers nothing; init must be called afterwards.
     */
    public ElmenoScanner(ScannerListener mListener) {
        mScannerListener = mListener;
    }

    /**
     * 判断是否需要连接已连接的BLE HID设备
     * 若GATT已connect，则不重复触发。
     */
    private boolean isNeedConnectLastBle(String mac) {
        return !BluetoothLeService.isConnect && NBluetoothUtil.isHidConnected(mac);
    }

    public BluetoothLeService init(Context context) {
        return init(context, "");
    }

    public BluetoothLeService init(Context context, boolean requestAttMtu) {
        return init(context, "", requestAttMtu);
    }

    public BluetoothLeService init(Context context, String connectedMac) {
        return init(context, connectedMac, false);
    }

    /**
     * Synchronized, and a repeat call while initialized only returns the current service. Because
     * bindService is asynchronous, the first call usually returns null, and the service becomes
     * readable through getBluetoothLeService once onServiceConnected has run.
     */
    public synchronized BluetoothLeService init(Context context, String connectedMac, boolean requestAttMtu) {
        if (isInitialized()) {
            NLogUtil.d("ElmenoScanner already init!");
            return mBluetoothLeService;
        }
        NLogUtil.d("ElmenoScanner init");
        // Registering, binding, unbinding and unregistering all go through this stored context, so
        // release acts on the same one that init used.
        mContext = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // requestAttMtu true selects connection mode 1 and false selects mode 0; for example,
        // init(ctx, true) builds the config with setConnMode(1).
        NlsBleConfig nlsBleConfig = new NlsBleConfig.Builder()
                .setConnMode(requestAttMtu ? 1 : 0)
                .build();
        NlsBleManager.getInstance().init(mContext, nlsBleConfig);

        // A null or empty MAC leaves whatever address BluetoothLeService already stores;
        // onServiceConnected later reads that stored address.
        if (!TextUtils.isEmpty(connectedMac)) {
            BluetoothLeService.setConnectedMac(connectedMac);
        }

        if (mGattUpdateReceiver == null) {
            NLogUtil.d("registerReceiver mGattUpdateReceiver");
            mGattUpdateReceiver = new GattUpdateReceiver();
            // From API 33 a runtime receiver must declare export status; NOT_EXPORTED limits
            // delivery to broadcasts from this app. Before it, the app's own signature permission
            // does the same.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), "com.main.permission.SCANNER_BROADCAST", null);
            }
        }

        try {
            Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
            // BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
            // mServiceConnection.onServiceConnected.
            mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialized = true;
        return mBluetoothLeService;
    }

    private boolean isInitialized() {
        return initialized && mContext != null;
    }

    /**
     * Steps run in order: disconnect through the service, unbind, drop the reference, unregister
     * the receiver, clear the flag. Failures while unbinding or unregistering are only logged, so
     * the later steps still run.
     */
    public synchronized void release() {
        if (!initialized) {
            NLogUtil.d("ElmenoScanner no init!");
            return;
        }
        NLogUtil.d("ElmenoScanner release");
        if (mBluetoothLeService != null) {
            // Must happen before the reference is set to null two steps below.
            mBluetoothLeService.disconnect();
        }

        try {
            mContext.unbindService(mServiceConnection);
        } catch (Exception e) {
            NLogUtil.e(e.getMessage());
        }
        mBluetoothLeService = null;

        if (mGattUpdateReceiver != null) {
            try {
                mContext.unregisterReceiver(mGattUpdateReceiver);
            } catch (Exception e) {
                NLogUtil.e(e.getMessage());
            }
            mGattUpdateReceiver = null;
        }
        // Clearing the flag lets a later init run the full setup again.
        initialized = false;
    }

    /**
     * Runs release when the instance is garbage-collected; release returns at once if the instance
     * was already released.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
    }

    /**
     * onReceive only ever sees the actions added here, so a new branch in GattUpdateReceiver also
     * needs its action listed.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.elmeno.scan_data");
        intentFilter.addAction("VERSION");
        intentFilter.addAction("com.elmeno.battery_level_data");
        intentFilter.addAction("com.elmeno.scan_data_hex");
        intentFilter.addAction("com.elmeno.cpuota_progress");
        intentFilter.addAction("com.elmeno.cpuota_result");
        intentFilter.addAction("com.elmeno.get_xml");
        intentFilter.addAction("com.elmeno.set_xml_end");
        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_STARTING");
        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_COMPLETED");
        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_ABORTED");
        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_PROGRESSCHANGED");
        intentFilter.addAction("com.elmeno.bluetooth.le.ACTION_UPDATE_ERROR");
        intentFilter.addAction("com.elmeno.ble.action.BLUETOOTH_STATE_CHANGED");
        return intentFilter;
    }

    /**
     * Inner class so it can set mConnected on the registering instance; every listener call goes
     * to the static mScannerListener.
     */
    private class GattUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.elmeno.ble.action.BLUETOOTH_STATE_CHANGED".equals(action)) {
                // The default of -1 matches neither case, so a broadcast without this extra
                // changes nothing.
                int connectState = intent.getIntExtra("android.bluetooth.adapter.extra.CONNECTION_STATE", -1);
                switch (connectState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        mConnected = true;
                        NLogUtil.d("ACTION_BLUETOOTH_CONN_STATE_CHANGED --> STATE_CONNECTED");
                        // Final so the delayed Runnable below can capture it.
                        final String mac = intent.getStringExtra("mac");
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.connect(mac);
                        } else {
                            NLogUtil.e("mBluetoothLeService is null!!!");
                            // Handler() uses the current thread's looper, and a receiver
                            // registered without a handler runs on the main thread. It retries
                            // only once, after 1000 ms; if the service is still null then, connect
                            // is skipped.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NLogUtil.e("delay 1s ,mBluetoothLeService == null ? " + (mBluetoothLeService == null));
                                    if (mBluetoothLeService != null) {
                                        mBluetoothLeService.connect(mac);
                                    }
                                }
                            }, 1000);
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.disconnect();
                        }
                        break;
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
                NLogUtil.d("ACTION_GATT_CONNECTED");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                NLogUtil.d("ACTION_GATT_DISCONNECTED");
                // SERVICE_STATE reports "0" on GATT disconnect and "1" once services are
                // discovered; a GATT connect alone sends no callback.
                mScannerListener.onScannerAction(SERVICE_STATE, "0");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                NLogUtil.d("ACTION_GATT_SERVICES_DISCOVERED");
                mScannerListener.onScannerAction(SERVICE_STATE, "1");
            } else if ("VERSION".equals(action)) {
                NLogUtil.d("版本号");
                String version = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                // Strips each listed label in turn. replaceAll takes a regex, but none of these
                // patterns holds a metacharacter, so they match literally; for example,
                // "0000@QRYPDNProduct Name:ABC;" becomes "ABC".
                version = version.replaceAll("0000@QRYPDN", "");
                version = version.replaceAll("Product Name:", "");
                version = version.replaceAll("QRYFWV", "");
                version = version.replaceAll("BT Firmware Version:", "");
                version = version.replaceAll("Firmware Version:", "");
                version = version.replaceAll("QRYBFW", "");
                version = version.replaceAll(";", "");
                mScannerListener.onScannerAction(VERSION, version);
            } else if ("com.elmeno.scan_data".equals(action)) {
                String result = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                NLogUtil.d("result = " + result);
                // Results containing "0000@WLSQCS" are withheld from SCAN_DATA; GetDeviceState
                // separately waits for "WLSQCS" in BluetoothLeService.deviceStateData.
                if (!result.contains("0000@WLSQCS")) {
                    mScannerListener.onScannerAction(SCAN_DATA, intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));   //将扫描的结果回调给API
                }
            } else if ("com.elmeno.battery_level_data".equals(action)) {
                String level = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                NLogUtil.d("电量：" + level);
                mScannerListener.onScannerAction(BatteryLevel, level);
            } else if ("com.elmeno.cpuota_progress".equals(action)) {
                String progress = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                // Two actions map to ACTION_UPDATE_PROGRESSCHANGED. This one forwards the string
                // extra as it is, while the ACTION_UPDATE_PROGRESSCHANGED broadcast further down
                // turns an int "percent" into text.
                mScannerListener.onScannerAction(ACTION_UPDATE_PROGRESSCHANGED, progress);
            } else if ("com.elmeno.cpuota_result".equals(action)) {
                String result = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                mScannerListener.onScannerAction(ACTION_UPDATE_RESULT, result);
            } else if ("com.elmeno.set_xml_end".equals(action)) {
                // No payload, so data is null.
                mScannerListener.onScannerAction(SET_XML_END, null);
            } else if ("com.elmeno.get_xml".equals(action)) {
                String xml = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                try {
                    NLogUtil.d(Environment.getExternalStorageDirectory() + "/Download/config.xml");
                    // The file is the external storage Download/config.xml. FileWriter without
                    // append truncates it, so each get_xml replaces the previous content, and an
                    // IOException is only printed.
                    File createFile = new File(Environment.getExternalStorageDirectory() + "/Download/config.xml");
                    if (!createFile.exists()) {
                        createFile.createNewFile();
                    }
                    FileWriter fileWriter = new FileWriter(Environment.getExternalStorageDirectory() + "/Download/config.xml");
                    fileWriter.write(xml);
                    fileWriter.close();
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Download/config.xml"));
                    // Asks the media scanner to index the rewritten file.
                    Intent uriIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                    mContext.sendBroadcast(uriIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_STARTING".equals(action)) {
                mScannerListener.onScannerAction(ACTION_UPDATE_STARTING, null);
            } else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_COMPLETED".equals(action)) {
                mScannerListener.onScannerAction(ACTION_UPDATE_COMPLETED, null);
            } else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_ABORTED".equals(action)) {
                // Only the aborted update carries text, from the "msg" extra; the starting and
                // completed updates send null.
                String msg = intent.getStringExtra("msg");
                mScannerListener.onScannerAction(ACTION_UPDATE_ABORTED, msg);
            } else if ("com.elmeno.bluetooth.le.ACTION_UPDATE_PROGRESSCHANGED".equals(action)) {
                // For example, percent 42 is sent as "42", and a missing extra is sent as "0".
                int percent = intent.getIntExtra("percent", 0);
                mScannerListener.onScannerAction(ACTION_UPDATE_PROGRESSCHANGED, String.valueOf(percent));
            }
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            NLogUtil.d("onServiceConnected");
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize is only logged; the service stays stored and the reconnect check
            // below still runs.
            if (!mBluetoothLeService.initialize(mContext)) {
                NLogUtil.e("Unable to initialize Bluetooth");
            }
            //拿到本地记录的mac，连接设备
            mDeviceAddress = BluetoothLeService.getConnectedMac(mContext);
            NLogUtil.d("mDeviceAddress=" + mDeviceAddress);
            NLogUtil.d("mBluetoothLeService=" + mBluetoothLeService);
            // Connects only when the stored MAC is non-empty and isNeedConnectLastBle holds, so a
            // service whose GATT is already connected is not connected again.
            if (mDeviceAddress != null && !mDeviceAddress.equals("") && mBluetoothLeService != null
                    && isNeedConnectLastBle(mDeviceAddress)) {
                NLogUtil.d("连接gatt");
                mBluetoothLeService.connect(mDeviceAddress);

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After this, getDeviceState falls back to the GATT probe path until the service is
            // bound again.
            mBluetoothLeService = null;
        }
    };

    /**
     * Results go to the listener passed here, stored in the static mDeviceStateListener and
     * replacing any earlier one. Returns true in every case; with a null mac nothing starts and no
     * callback follows. Otherwise DEVICE_CONNECT_STATE "1" or "0" arrives later, and
     * GetDeviceState may send Prompt_Charging just before a "1".
     */
    @SuppressLint("WrongConstant")
    public static boolean getDeviceState(ScannerListener mOldListener, Context context, String mac) {

        mDeviceStateListener = mOldListener;
        NLogUtil.d("getDeviceState mac=" + mac);
        if (mac != null) {
            NLogUtil.d("getDeviceState mBluetoothLeService = " + mBluetoothLeService);
            if (mBluetoothLeService == null) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
                // Closes the previous probe before opening a new one, so at most one probe GATT is
                // held.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
                // The four-argument connectGatt exists from API 23 and forces the LE transport;
                // autoConnect false makes a single direct attempt.
                if (NVersionUtil.isMarshmallow()) {
                    mBluetoothGatt = device.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
                }
            } else {
                // Runs on a pool thread because GetDeviceState blocks in sleep loops that can last
                // about two seconds each.
                NThreadPool.getInstance().getDefaultExecutor().execute(new GetDeviceState());
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Receiver of getDeviceState results, separate from mScannerListener; getDeviceState sets it
     * before starting either the probe or GetDeviceState.
     */
    private static ScannerListener mDeviceStateListener;

    // Implements callback methods for GATT events that the app cares about.  For example,
// connection change and services discovered.
    private static final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    NLogUtil.d("onConnectionStateChange status=" + status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            NLogUtil.i("Connected to GATT server.");
                            mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE, "1");
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            if (setCallback) {
                                mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE, "0");
                            }
                            setCallback = true;
                        }
                    } else {
                        mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE, "0");
                        NLogUtil.i("onConnectionStateChange error " + status);

                    }
                    // Every state change ends by disconnecting the probe, so a successful connect
                    // yields "1" and nothing further. The probe GATT is disconnected here and
                    // closed when getDeviceState opens the next one.
                    if (mBluetoothGatt != null) {
                        setCallback = false;
                        mBluetoothGatt.disconnect();

                    }
                }

                @Override
                // New services discovered
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // Services are only logged here; a probe result depends on connection state
                    // alone.
                    NLogUtil.d( "onServicesDiscovered");
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        NLogUtil.d( "Services discovered");
                    } else {
                        Log.w(TAG, "onServicesDiscovered received: " + status);
                    }
                }
            };

    /**
     * Uses static fields of BluetoothLeService as a mailbox. It clears deviceStateData, sets
     * isGetDeviceState, sends the charge-state request, then polls until a reply appears or the
     * time runs out.
     */
    static class GetDeviceState implements Runnable {

        @Override
        public void run() {
            BluetoothLeService.deviceStateData = "";
            BluetoothLeService.isGetDeviceState = true;
            if (mBluetoothLeService == null) {
                return;
            }

            mBluetoothLeService.getChargeState();//发送获取充电状态的命令
            // Polls every 100 ms; i counts sleeps and the loop leaves after the 21st, so it waits
            // at most about 2.1 s.
            int i = 0;
            while (!BluetoothLeService.deviceStateData.contains("WLSQCS")) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
                if (i > 20) {
                    break;
                }
            }
            NLogUtil.d("i=" + i);
            NLogUtil.d("deviceStateData=" + BluetoothLeService.deviceStateData);
            // Data that is still empty after the wait reports "0"; a non-empty reply without
            // "WLSQCS" still reaches the branches below.
            if (BluetoothLeService.deviceStateData.equals("")) {    //没有收到回复
                mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE, "0");
            } else {

                // A reply containing "WLSQCS0" leads to a battery read; any other non-empty reply
                // reports "1" straight away.
                if (BluetoothLeService.deviceStateData.contains("WLSQCS0")) {    //没充电，检测电量

                    BluetoothLeService.deviceStateBattery = "";
                    if (mBluetoothLeService == null) {
                        return;
                    }

                    mBluetoothLeService.readBluetoothBattery();
                    // Same bound as the first wait: up to 21 sleeps of 100 ms while
                    // deviceStateBattery stays empty.
                    int j = 0;
                    while (BluetoothLeService.deviceStateBattery.equals("")) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        j++;
                        if (j > 20) {
                            break;
                        }
                    }
                    BluetoothLeService.isGetDeviceState = false;
                    NLogUtil.d("i=" + j);
                    if (!BluetoothLeService.deviceStateBattery.equals("")) {
                        // The battery string must be a decimal integer. For example, "7" sends
                        // Prompt_Charging and then "1", while "45" sends only "1".
                        int level = Integer.parseInt(BluetoothLeService.deviceStateBattery);
                        NLogUtil.d("level=" + level);
                        if (level < 10) {
                            mDeviceStateListener.onScannerAction(Prompt_Charging, "");
                        }
                        mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE, "1");
                    }
                } else {
                    mDeviceStateListener.onScannerAction(DEVICE_CONNECT_STATE, "1");
                }
            }


        }
    }
}
