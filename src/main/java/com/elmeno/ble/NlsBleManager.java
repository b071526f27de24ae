/*
 * Acts as a process-wide singleton that owns the scanner, bond controller, connection, observer
 * dispatch and a Bluetooth on/off receiver. init must run first; it builds the shared executor,
 * PosterDispatcher and Observable, then the Bluetooth parts, and may resume a link to the last
 * saved device whose HID layer is already connected. Scan results flow into InnerScanListener; in
 * scan-to-connect mode each result schedules connectByScanCode, which points the connection at the
 * device, saves its MAC and starts bonding when BondController accepts it. Events reach registered
 * observers through the Observable, and observers are also handed to BondController. release
 * undoes the registrations and releases the scanner, bond controller and connection.
 */
package com.elmeno.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elmeno.badgeservice.BmpData;
import com.elmeno.badgeservice.BmpUtils;
import com.elmeno.ble.bond.BondController;
import com.elmeno.ble.callback.NlsScanListener;
import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.connect.Connection;
import com.elmeno.ble.connect.ConnectionImpl;
import com.elmeno.ble.data.NSpManager;
import com.elmeno.ble.observer.Observable;
import com.elmeno.ble.poster.MethodInfoGenerator;
import com.elmeno.ble.poster.PosterDispatcher;
import com.elmeno.ble.poster.ThreadMode;
import com.elmeno.ble.scan.LegacyScanner;
import com.elmeno.ble.scan.ScanConfiguration;
import com.elmeno.ble.scan.Scanner;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 入口类：外部要使用哪些功能，只需要跟该对象打交道
 * setting, scan, diy connect
 */
public class NlsBleManager implements IBleManager {
    /**
     * Private so that SingletonHolder creates the only instance.
     */
    private NlsBleManager() {
    }

    /**
     * The instance is built lazily and thread-safely by class initialization on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final NlsBleManager INSTANCE = new NlsBleManager();
    }

    public static NlsBleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static final String EXTRA_DATA = "com.elmeno.ble.extra.DATA";
    public static final String EXTRA_DEVICE_INFO = "com.elmeno.ble.extra.DEVICE_INFO";
    public static final String EXTRA_STATE = "com.elmeno.ble.extra.STATE";

    public static final String ACTION_CONNECTION_STATE_CHANGED = "com.elmeno.ble.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_BOND_STATE_CHANGED = "com.elmeno.ble.action.BOND_STATE_CHANGED";
    public static final String ACTION_SCAN_DATA = "com.elmeno.ble.action.SCAN_DATA";
    public static final String ACTION_BATTERY_LEVEL = "com.elmeno.ble.action.BATTERY_LEVEL";
    public static final String ACTION_BEEP_ON  = "com.elmeno.ble.action.BEEP_ON";
    public static final String ACTION_GET_VERSION = "com.elmeno.ble.action.GET_VERSION";
    public static final String ACTION_SET_XML_END = "com.elmeno.ble.action.SET_XML_END";
    public static final String ACTION_UPDATE_STATE_CHANGED = "com.elmeno.ble.action.UPDATE_STATE_CHANGED";
    public static final String ACTION_UPDATE_PROGRESS_CHANGED = "com.elmeno.ble.action.UPDATE_PROGRESS_CHANGED";

    /**
     * Values as reported by NlsBleDevice.getConnectionState; -1 is also NlsBleDevice's default.
     */
    public static final int CONNECTION_STATE_IDLE = -1;
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTING = 3;

    /**
     * Same values as the platform BluetoothDevice bond states, so getBondState results compare
     * directly.
     */
    public static final int BOND_STATE_NONE = 10;
    public static final int BOND_STATE_BONDING = 11;
    public static final int BOND_STATE_BONDED = 12;

    /**
     * Same values as the platform BluetoothAdapter states forwarded by the state receiver.
     */
    public static final int BLUETOOTH_STATE_OFF = 10;
    public static final int BLUETOOTH_STATE_TURNING_ON = 11;
    public static final int BLUETOOTH_STATE_ON = 12;
    public static final int BLUETOOTH_STATE_TURNING_OFF = 13;

    public static final int UPDATE_STATE_INIT = 0;
    public static final int UPDATE_STATE_UPDATING = 1;
    public static final int UPDATE_STATE_SUCCEED = 2;
    public static final int UPDATE_STATE_FAIL_ABORT = -2;

    private Context mContext;
    private BluetoothAdapter bluetoothAdapter;

    private Scanner scanner;
    private InnerScanListener innerScanListener;

    private BroadcastReceiver broadcastReceiver;

    private Handler mHandler;

    private BondController bondController;
    private ScanConfiguration scanConfiguration;

    /**
     * Becomes true only at the end of a full init; the early returns for missing Bluetooth leave
     * it false, so a later init call runs the whole setup again.
     */
    private volatile boolean initialized;

    private volatile NlsBleConfig mConfig;
    private ExecutorService executorService;
    private PosterDispatcher posterDispatcher;
    private Observable observable;
    private volatile Connection connection;

    @Override
    public void init(@NonNull Context context) {
        init(context, new NlsBleConfig());
    }

    /**
     * Guarded by the monitor so concurrent calls cannot both pass the isInitialized check. The
     * no-argument Handler binds to the calling thread's Looper, so this must be called on a thread
     * that has one, such as the main thread.
     */
    public synchronized void init(@NonNull Context context, @NonNull NlsBleConfig config) {
        if (isInitialized()) {
            NLogUtil.d("NlsBleManager already init!");
            return;
        }
        NLogUtil.d("NlsBleManager init");

        // Keeps the application context, because the singleton holds it and registers a receiver
        // on it for the life of the process.
        this.mContext = context.getApplicationContext();
        this.mConfig = config;
        NSpManager.getInstance().init(mContext);
        scanConfiguration = new ScanConfiguration();

        executorService = Executors.newCachedThreadPool();
        posterDispatcher = new PosterDispatcher(executorService, ThreadMode.MAIN);
        observable = new Observable(posterDispatcher, false);

        // Created before the Bluetooth checks, so the dispatcher, observable and handler exist
        // even on hardware without Bluetooth.
        mHandler = new Handler();

        if (!NBluetoothUtil.isSupportBluetooth(mContext)) {
            NLogUtil.e("device no support bluetooth");
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
            return;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();

        // The internal listener is added first so scan results reach InnerScanListener alongside
        // any listeners added later.
        scanner = new LegacyScanner(this, bluetoothAdapter);
        innerScanListener = new InnerScanListener();
        scanner.addScanListener(innerScanListener);

        bondController = new BondController(this);

        // Created without a device; resumeConnect or connectByScanCode supply one later.
        connection = new ConnectionImpl(this, bluetoothAdapter, null, null, null);

        // The null check keeps the receiver from being registered twice; release resets it to
        // null.
        if (broadcastReceiver == null) {
            broadcastReceiver = new InnerBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(broadcastReceiver, intentFilter);
        }

        // 检查SDK刚启动时，检查讯时HID层是否连接，如果已连接，连接gatt层的服务使用
        autoConnectLastDevice();

        // Set only after every step above, including the auto-reconnect attempt.
        initialized = true;
    }

    private boolean isInitialized() {
        return initialized && mContext != null;
    }

    private void autoConnectLastDevice() {
        // The MAC is the one stored by connectByScanCode during an earlier session.
        String connectMac = NSpManager.getInstance().getConnectMac();
        if (!TextUtils.isEmpty(connectMac) && NBluetoothUtil.isHidConnected(connectMac)) {
            NLogUtil.i("sdk启动时检测到之前配对设备HID层已连接，此时自动连接gatt");
            resumeConnect(connectMac);
        }
    }

    private void resumeConnect(String macAddress) {
        NLogUtil.i("resumeConnect start");
        if (connection == null) return;
        // Tears down any current link before swapping in the new device and reconnecting.
        connection.disconnect();
        connection.setDevice(new NlsBleDevice(macAddress));
        connection.reconnect();
    }

    @Override
    public synchronized void release() {
        // Without a completed init there is nothing registered to undo.
        if (!initialized) {
            NLogUtil.d("NlsBleManager no init!");
            return;
        }
        NLogUtil.d("NlsBleManager release");

        if (broadcastReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered; that case is ignored so
            // release can still finish.
            try {
                mContext.unregisterReceiver(broadcastReceiver);
            } catch (Exception ignored) {
            }
            broadcastReceiver = null;
        }

        if (scanner != null) {
            scanner.release();
        }
        if (bondController != null) {
            bondController.release();
        }
        releaseConnection();

        observable.unregisterAll();

        // Fields are kept, but a later init rebuilds them because this flag is false again.
        initialized = false;
    }

    @Override
    public boolean isBluetoothOpen(){
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public boolean openBluetooth(){
        return bluetoothAdapter != null && bluetoothAdapter.enable();
    }

    public void addScanListener(@NonNull NlsScanListener scanListener) {
        if (scanner != null) {
            scanner.addScanListener(scanListener);
        }
    }

    public void removeScanListener(@NonNull NlsScanListener scanListener) {
        if (scanner != null) {
            scanner.removeScanListener(scanListener);
        }
    }

    public boolean isScanning() {
        return scanner != null && scanner.isScanning();
    }

    public void startScan() {
        if (scanner != null) {
            // Passes false, while startFineScanToConnect passes true; only scans for which
            // scanner.isScanToConnect() is true trigger automatic connection in InnerScanListener.
            scanner.startScan(mContext, false);
        }
    }

    @Override
    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(false);
        }
    }

    public void stopScanQuietly() {
        if (scanner != null) {
            scanner.stopScan(true);
        }
    }

    @Override
    public void registerBleEventObserver(NlsBleEventObserver bleEventObserver) {
        // Null is ignored. The observer is added to both BondController and the Observable so it
        // receives bond events as well as connection and adapter events.
        if (bleEventObserver == null) return;

        if (bondController != null) {
            bondController.addBleEventObserver(bleEventObserver);
        }
        observable.registerObserver(bleEventObserver);
    }

    @Override
    public void unregisterBleEventObserver(NlsBleEventObserver bleEventObserver) {
        if (bleEventObserver == null) return;

        if (bondController != null) {
            bondController.removeBleEventObserver(bleEventObserver);
        }
        observable.unregisterObserver(bleEventObserver);
    }

    @Override
    public Bitmap generateConnectCodeBitmap() {
        if (scanner == null) {
            return null;
        }
        String macAddress = NBluetoothUtil.getMac();
        scanner.setMatchMac(macAddress);
        String code = macAddress.replaceAll(":", "") + "|" + NBluetoothUtil.getStringRandom(4);
        BmpData bmpData = NBluetoothUtil.getDMBMP("@SETUPE1;WLSSBI" + code);
        NLogUtil.d("connectCode content = " + code);
        return BmpUtils.rgb2Bitmap(bmpData.bmp, bmpData.width, bmpData.height);
    }

    @Override
    public void startFineScanToConnect() {
        NLogUtil.i("startFineScanToConnect start");
        if (scanner != null) {
            scanner.startScan(mContext, true);
        }
    }

    @Override
    public void queryBatteryLevel() {
        NLogUtil.i("queryBatteryLevel start");
        if (connection != null) {
            connection.queryBatteryLevel();
        }
    }

    @Override
    public void queryFirmwareVersion() {
        NLogUtil.i("queryFirmwareVersion start");
        if (connection != null) {
            connection.queryFirmwareVersion();
        }
    }

    @Override
    public void queryDeviceConfig() {
        NLogUtil.i("queryDeviceConfig start");
        if (connection != null) {
            connection.queryDeviceConfig();
        }
    }

    /**
     * Synchronized so delayed calls from several scan results run one at a time. It reuses the
     * existing connection by disconnecting it and swapping the device; a new one is created only
     * when none exists.
     */
    private synchronized void connectByScanCode(@NonNull NlsBleDevice bleDevice, @Nullable NlsBleEventObserver connectionObserver) {
        // 连接前，先设置各种参数
        NLogUtil.i("connectByScanCode start");
        if (connection == null) {
            connection = new ConnectionImpl(this, bluetoothAdapter, bleDevice, null, connectionObserver);
        } else {
            connection.disconnect();
            connection.setDevice(bleDevice);
        }
        // Saved before the connectability check, so even a device rejected below becomes the one
        // autoConnectLastDevice tries on the next init.
        NSpManager.getInstance().setConnectMac(bleDevice.getAddress());
        Boolean connectable = bleDevice.isConnectable();
        // Only an explicit false aborts; null (unknown) continues to the bond step.
        if (connectable != null && !connectable) {
            notifyConnectionFail(connectionObserver, bleDevice, "unconnectable", 2);
            return;
        }
        // Beyond the device swap, the only further step here is createBond, and only when
        // BondController accepts the device.
        if (bondController != null && bondController.accept(bleDevice)) {
            bondController.createBond(bleDevice);
        }
    }

    /**
     * Posts the failure to the given observer, if any, and then to every registered observer; an
     * observer that is both passed and registered receives it twice.
     */
    private void notifyConnectionFail(NlsBleEventObserver observer, NlsBleDevice bleDevice, String failType, int errorCode) {
        NLogUtil.e(String.format(Locale.US, "connect failed! [type: %s, name: %s, addr: %s]", failType, bleDevice.getName(), bleDevice.getAddress()));
        if (observer != null) {
            posterDispatcher.post(observer, MethodInfoGenerator.onConnectFailed(bleDevice, errorCode));
        }
        observable.notifyObservers(MethodInfoGenerator.onConnectFailed(bleDevice, errorCode));
    }

    /**
     * Releases the connection but keeps the reference, so a later connectByScanCode reuses it
     * through disconnect and setDevice.
     */
    public void releaseConnection(){
        if (connection != null) {
            connection.release();
        }
    }

    /*Getter && Setter**/
    public int getConnMode() {
        return getConfig().getConnMode();
    }

    public boolean isHidConnMode() {
        return getConfig().isHidConnMode();
    }

    public boolean isBleConnNeedBond() {
        return getConfig().isBleConnNeedBond();
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public Context getContext() {
        return mContext;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    @NonNull
    private NlsBleConfig getConfig() {
        if (mConfig == null) {
            mConfig = new NlsBleConfig();
        }
        return mConfig;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public PosterDispatcher getPosterDispatcher() {
        return posterDispatcher;
    }

    public Observable getObservable() {
        return observable;
    }

    private class InnerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Only ACTION_STATE_CHANGED is registered in init, so it is the only case handled.
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    if (bluetoothAdapter != null) {
                        // Every state change is forwarded as the raw adapter state, matching the
                        // BLUETOOTH_STATE_* values.
                        observable.notifyObservers(MethodInfoGenerator.onBluetoothStateChanged(bluetoothAdapter.getState()));

                        // When the adapter turns off, the scanner is told first and the connection
                        // is then disconnected; turning on only logs.
                        if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                            NLogUtil.e("bluetooth adapter is disabled!");
                            if (scanner != null) {
                                scanner.onBluetoothOff();
                            }
                            // 蓝牙被关闭时，connection断开
                            connection.disconnect();
                        } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                            NLogUtil.i("bluetooth adapter is enabled!");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Only onScanResult acts; start, stop and error are left empty.
     */
    private final class InnerScanListener implements NlsScanListener {

        @Override
        public void onScanStart() {
        }

        @Override
        public void onScanStop() {
        }

        @Override
        public void onScanError(int errorCode, @NonNull String errorMessage) {
        }

        @Override
        public void onScanResult(@NonNull final NlsBleDevice device, boolean isPowerLow) {
            if (scanner == null) return;
            boolean isScanToConnect = scanner.isScanToConnect();
            if (isScanToConnect) {
                // Waits 1000 ms and then connects on the Handler's thread. Each result posts its
                // own call, so later calls disconnect and replace the device set by earlier ones.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectByScanCode(device, null);
                    }
                }, 1000);
            }
        }
    }
}
