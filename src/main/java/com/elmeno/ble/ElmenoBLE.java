/*
 * Drives pairing with one BLE HID device whose MAC text, with colons removed, appears in its
 * advertising data. One of the code-image methods stores the target MAC, startscan begins a legacy
 * LE scan, and each scan result is handed to an executor that searches the record for that text.
 * On the first match the scan stops, any existing bond with that address is disconnected and
 * removed, and createBond is called. BleStatusChangeReceiver, registered in the constructor, turns
 * system bond and ACL events into this package's own broadcasts, retries failed bonds, and starts
 * the HID connection after bonding where NHidConnectUtil exists. mMatched and canBond are the
 * state shared between the scan threads and the receiver, and destroy stops the scan and
 * unregisters the receiver.
 */
package com.elmeno.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elmeno.badgeservice.BadgeService;
import com.elmeno.badgeservice.BmpData;
import com.elmeno.badgeservice.BmpUtils;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NHidConnectUtil;
import com.elmeno.ble.util.NLogUtil;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实现 BLE HID 方式的手机与 BLE HID 设备之间的通信。
 * 实现流程：
 * 1、开始搜索设备
 * 2、通过广播数据中的 mac 检测到设备
 * 3、关闭搜索
 * 4、配对/绑定设备
 * 5、HID 连接设备
 *
 */
public class ElmenoBLE {
    private BluetoothManager bluetoothManager = null;
    /**
     * Adapter taken from the system BluetoothManager; used to scan, to list bonded devices and to
     * switch Bluetooth on.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * new Handler() binds to the Looper of the thread running the constructor, so that thread must
     * have one, such as the main thread; it posts the delayed deviceBonded broadcast.
     */
    private Handler mHandler;
    private IntentFilter filter = null;
    private String TAG = "ElmenoBLE";

    /**
     * Registered once in the constructor and set to null by destroy.
     */
    private BleStatusChangeReceiver mReceiver;
    /**
     * 是否可以与待测设备配对
     */
    private volatile boolean canBond = false;

    /**
     * Set by compareAndSet on the first scan result whose value matches, so only one executor task
     * goes on to unbond and bond even if several results arrive together; startscan resets it to
     * false.
     */
    private final AtomicBoolean mMatched = new AtomicBoolean(false);

    /**
     * Actions of the broadcasts sent from the receiver; bleIntentFilter subscribes to all five, so
     * reassigning one of these public statics changes both the sent action and the filter.
     */
    public static String deviceBondnone = "com.elmeno.ble.bondnone";
    public static String deviceBonding = "com.elmeno.ble.bonding";
    public static String deviceBonded = "com.elmeno.ble.bonded";
    public static String deviceDisconnected = "com.elmeno.ble.disconnected";
    public static String deviceConnected = "com.elmeno.ble.connected";
    /**
     * Extra keys carried by every broadcast from sendBondStateBroadcast and
     * sendBondStateBroadcastEx: the device name and the device address.
     */
    public static final String DEVICE_NAME = "devicename";
    public static final String MAC = "mac";
    // 是否配对失败
    public static final String EXTRA_IS_BOND_FAIL = "com.elmeno.ble.extra.IS_BOND_FAIL";

    /**
     * 是否启用 debug scan
     * 如果启用，将打印所有搜索到的 BLE 设备信息，
     * 在搜索时会消耗一定时间打印所有设备信息
     */
    public static boolean DEBUG_SCAN = false;

    /**
     * 待配对设备的 mac
     */
    private String mac;

    /**
     * Set to true by unboundBoundedBadge after it removes a bond.
     */
    boolean unbond = false;

    /**
     * NHidConnectUtil 主要用来帮助完成 HID 连接过程
     */
    private NHidConnectUtil mHidConnectUtil;

    /**
     * Context given to the constructor; it registers and unregisters the receiver and is passed to
     * BluetoothLeService.setConnectedMac.
     */
    private Context mContext;

    /**
     * 用来执行回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        /**
         * 回调 BLE scan 数据的地方
         * @param bluetoothDevice
         * @param rssi
         * @param scanRecord
         */
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {
            // The system callback returns at once; parsing, the pauses and bonding run on the
            // executor from NThreadPool, so the blocking steps in handleLeScanResult do not hold
            // the callback thread.
            NThreadPool.getInstance().getLeScanExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    handleLeScanResult(scanRecord, bluetoothDevice);
                }
            });


        }
    };

    /**
     * 处理主要逻辑，如果扫描到设备会执行该方法
     *
     * @param scanRecord
     * @param bluetoothDevice
     */
    private void handleLeScanResult(byte[] scanRecord, BluetoothDevice bluetoothDevice) {
        // Any exception thrown while parsing or bonding, for example while mac is still null, is
        // printed and the result dropped; mac must be set by getDMBMP, getQRBMP or getCode128BMP
        // before a scan can match.
        try {
            // leg ends as the index just after the last byte pair 255, 0 in the record, and stays
            // 0 if there is none; a pair at indices 5 and 6 gives leg 7.
            int leg = 0;
            for (int i = 0; i < scanRecord.length; i++) {
                if (StrUtil.byteToInt(scanRecord[i]) == 255 && StrUtil.byteToInt(scanRecord[i + 1]) == 0) {
                    leg = i + 2;
                }
            }
            if (leg > 0) {
                String value = "";
                // Reads 12 bytes from leg as ASCII characters; with leg 7 that is indices 7 to 18,
                // the length of a MAC without its colons.
                int size = 12;
                for (int i = leg; i < leg + size; i++) {
                    value += StrUtil.byteAsciiToChar(StrUtil.byteToInt(scanRecord[i]));
                }
                if (DEBUG_SCAN) {
                    NLogUtil.d("scan result：" + "deviceName= " + bluetoothDevice.getName() + ", address = " + bluetoothDevice.getAddress() + ", value = " + value);
                }


                // when the barcode is the same, set up pair.
                if (value.equals(mac.replaceAll(":", "")) && mMatched.compareAndSet(false, true)) {
                    NLogUtil.e("找到设备 mac = " + bluetoothDevice.getAddress() + ", value = " + value);
                    // Scanning stops before any bond work; the fixed pauses that follow block only
                    // this executor thread.
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    Thread.sleep(1000);
                    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                    // 先将之前的配对记录清除
                    for (BluetoothDevice device : pairedDevices) {
                        NLogUtil.d("bonded devices=" + device.getAddress());
                        if (bluetoothDevice.getAddress() != null && device.getAddress().equals(bluetoothDevice.getAddress())) {
                            // 如果是连接状态，先解除连接
                            if (mHidConnectUtil != null && NBluetoothUtil.isConnected(device)) {
                                NLogUtil.d("已连接 mac = " + device.getAddress());
                                mHidConnectUtil.disConnect(device);
                                Thread.sleep(500);
                            }
                            // 再解除配对
                            NLogUtil.e("解除配对 mac = " + bluetoothDevice.getAddress());
                            NBluetoothUtil.removeBound(device);
                            Thread.sleep(500);
                        }
                    }

                    // 然后配对
                    try {
                        // 让线程暂停一段时间，再连接
                        if (mHidConnectUtil != null) {
                            Thread.sleep(2500);
                        } else {
                            Thread.sleep(1500);
                        }
                        // canBond tells the receiver that a bond started from scanning is under
                        // way, so a following BOND_NONE event calls createBond again.
                        canBond = true;
                        if (bluetoothDevice != null) {
                            // 设置需要连接的 Mac 地址
                            BluetoothLeService.setConnectedMac(bluetoothDevice.getAddress(), mContext);
                            boolean createBond = bluetoothDevice.createBond();
                            NLogUtil.d("createBond ret = " + createBond);
                            // When createBond returns false, the bond is removed and createBond
                            // called once more; that result is only logged.
                            if (!createBond) {
                                // 如果配对失败，先删除配对的设备，再重新配对
                                NBluetoothUtil.removeBound(bluetoothDevice);
                                createBond = bluetoothDevice.createBond();
                                NLogUtil.d("retry createBond ret = " + createBond);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 构造方法，需要传入 Context
     *
     * @param context
     */
    public ElmenoBLE(Context context) {
        // Sets up logging, gets the adapter, creates the HID helper, and registers the receiver
        // for ACL connect and disconnect, adapter state and bond state changes.
        NLogUtil.i("init ElmenoBLE");
        mContext = context;
        mHandler = new Handler();
        NlsReportHelper.getInstance().init(context);
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // init HID Connect Util
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= 25) {
            // Outside API 14 to 25 mHidConnectUtil stays null, so every HID disconnect and connect
            // step is skipped and the shorter 1500 ms pre-bond pause is used.
            mHidConnectUtil = new NHidConnectUtil(context);
        }

        // register ble status listener
        if (mReceiver == null) {
            filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mReceiver = new BleStatusChangeReceiver();
            try {
                // A registration failure is only printed; mReceiver stays set, so destroy will
                // still try to unregister it and log the resulting error.
                context.registerReceiver(mReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * unbound
     */
    public void unboundBoundedBadge() {
        NLogUtil.d("unboundBoundedBadge2");
        // Removes the bond of the first bonded device that is LE-only and whose major class is
        // PERIPHERAL or UNCATEGORIZED, then leaves the loop, so at most one bond is removed per
        // call.
        if (bluetoothAdapter != null) {
            // 先将之前的配对记录清除
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                // 只处理 LE 外设或未分类设备
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    if ((device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) ||
                            (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED)) {
                        NLogUtil.d("Unbound [ " + device.getName() + " " + device.getAddress() + " ]");
                        NBluetoothUtil.unboundDevice(device);
                        unbond = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 开启扫描
     */

    public void startscan() {
        NLogUtil.d("startLeScan");

        NLogUtil.i("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // for android 8.1 and 5.1
        if (Build.VERSION.SDK_INT == 27 || Build.VERSION.SDK_INT == 22) {
            NLogUtil.i("unboundBoundedBadge1");
            unboundBoundedBadge();
        }
        if (mContext == null || bluetoothAdapter == null) {
            return;
        }
        // 确保蓝牙已开启，否则开启后 sleep
        if (!bluetoothAdapter.isEnabled()) {
            // The result of enable() is only logged; the scan starts after the wait whether or not
            // the adapter has come on.
            NLogUtil.i("bluetoothAdapter.enable=" + bluetoothAdapter.enable());
            // Busy-waits at most 5 s until the adapter reports enabled; the calling thread
            // blocks the whole time.
            int waited = 0;
            while (!bluetoothAdapter.isEnabled() && waited < 5000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waited += 100;
            }
        }
        // Reset so this scan can match again after an earlier scan has already claimed a device.
        mMatched.set(false);
        bluetoothAdapter.startLeScan(this.mLeScanCallback);
    }

    /**
     * 关闭扫描
     */
    public void stopscan() {
        NLogUtil.d("stopLeScan");
        // Passes the same callback instance that startscan used, which stopLeScan needs to
        // identify the scan; bluetoothAdapter must be non-null here.
        bluetoothAdapter.stopLeScan(this.mLeScanCallback);
    }

    /**
     * 获取待配对设备生成的二维码
     *
     * @param mac
     * @return
     */
    public Bitmap getDMBMP(String mac) {
        // Stores the target MAC that scan results are compared against; the encoded text is a
        // fixed prefix, the colon-free MAC, "|" and four getStringRandom(1) results, for example
        // "AABBCCDDEEFF|" followed by those four.
        this.mac = mac;
        String str = mac.replaceAll(":", "") + "|" + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1);
        BmpData bmpData = NBluetoothUtil.getDMBMP("@SETUPE1;WLSSBI" + str);
        return BmpUtils.rgb2Bitmap(bmpData.bmp, bmpData.width, bmpData.height);
    }

    /**
     * The same connect code as getDMBMP, as a QR code.
     */
    public Bitmap getQRBMP(String mac) {
        this.mac = mac;
        // Same text shape as getDMBMP, built with one getStringRandom(4) call and rendered by
        // BadgeService's QR generator; it also sets the target mac.
        String str = mac.replaceAll(":", "") + "|" + NBluetoothUtil.getStringRandom(4);
        BmpData bmpData = BadgeService.generateQRCodeFromJNI("@SETUPE1;WLSSBI" + str);
        return BmpUtils.rgb2Bitmap(bmpData.bmp, bmpData.width, bmpData.height);
    }

    /**
     * Get Barcode contents and generate Barcode.
     * Barcode Type : 128
     *
     * @param mac device mac
     * @return
     */
    public Bitmap getCode128BMP(String mac) {
        // Same text as getDMBMP, rendered as a Code 128 barcode; it also sets the target mac.
        this.mac = mac;
        String str = mac.replaceAll(":", "") + "|" + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1) + NBluetoothUtil.getStringRandom(1);
        BmpData bmpData = NBluetoothUtil.getCODE128BMP("@SETUPE1;WLSSBI" + str);
        return BmpUtils.rgb2Bitmap(bmpData.bmp, bmpData.width, bmpData.height);
    }

    /**
     * 添加监听的 Receiver
     *
     * @return
     */
    public IntentFilter bleIntentFilter() {
        // Covers the package's own five actions sent by the receiver, not the system Bluetooth
        // actions; callers register it with their own receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(deviceBonded);
        filter.addAction(deviceBonding);
        filter.addAction(deviceBondnone);
        filter.addAction(deviceConnected);
        filter.addAction(deviceDisconnected);
        return filter;
    }

    /**
     * 销毁资源和 Receiver
     */
    public synchronized void destroy() {
        // Returns early once mReceiver is cleared, so a second destroy call does nothing.
        if (mContext == null || mReceiver == null) {
            return;
        }
        NLogUtil.d("ElmenoBLE destroy");
        stopscan();
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            NLogUtil.e(e.getMessage());
        }
        mReceiver = null;
    }

    /**
     * Like sendBondStateBroadcast, but adds EXTRA_IS_BOND_FAIL; used for BOND_NONE. A null context
     * or device, or an empty action, logs an error and sends nothing.
     */
    private void sendBondStateBroadcastEx(Context context, BluetoothDevice device, String action, boolean isBondFail) {
        if (context == null || device == null || TextUtils.isEmpty(action)) {
            NLogUtil.e("sendBondStateBroadcast fail! param error");
            return;
        }

        NLogUtil.i("sendBondStateBroadcast deviceName = " + device.getName() + ",action = " + action + ", isBondFail = " + isBondFail);
        Intent intentbondStatus = new Intent(action);
        intentbondStatus.putExtra(DEVICE_NAME, device.getName());
        intentbondStatus.putExtra(MAC, device.getAddress());
        intentbondStatus.putExtra(EXTRA_IS_BOND_FAIL, isBondFail);
        context.sendBroadcast(intentbondStatus);
    }

    /**
     * Sends the action with the device name and address; a null context or device, such as an ACL
     * event without a device extra, logs an error and sends nothing.
     */
    private void sendBondStateBroadcast(Context context, BluetoothDevice device, String action) {
        if (context == null || device == null || TextUtils.isEmpty(action)) {
            NLogUtil.e("sendBondStateBroadcast fail! param error");
            return;
        }
        NLogUtil.i("sendBondStateBroadcast deviceName = " + device.getName() + ",action = " + action);
        Intent intentbondStatus = new Intent(action);
        intentbondStatus.putExtra(DEVICE_NAME, device.getName());
        intentbondStatus.putExtra(MAC, device.getAddress());
        context.sendBroadcast(intentbondStatus);
    }

    /**
     * 内部类，监听蓝牙连接与配对状态变化
     */
    private class BleStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A null action becomes empty because a switch on a null String throws; the empty
            // string falls to default.
            String action = (intent.getAction() == null) ? "" : intent.getAction();
            NLogUtil.d("BleStatusChangeReceiver onReceive = " + action);

            try {
                // bluetoothDevice is set only when the extra really is a BluetoothDevice; the bond
                // branch reads the same extra again as bondDevice.
                Parcelable object = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDevice bluetoothDevice = null;
                if (object instanceof BluetoothDevice) {
                    bluetoothDevice = (BluetoothDevice) object;
                }
                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        final BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // A missing state extra reads as -1 and falls to the default case.
                        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                        int preBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                        NLogUtil.d("preBondState = " + preBondState + ", bondState = " + bondState);
                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDING:
                                NLogUtil.e("配对中");
                                sendBondStateBroadcast(context, bondDevice, deviceBonding);
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                NLogUtil.e("配对成功");
                                // Clearing canBond stops the BOND_NONE branch from retrying after
                                // a successful bond; the scan is stopped again in case it is still
                                // running.
                                canBond = false;
                                bluetoothAdapter.stopLeScan(mLeScanCallback);
                                // 配对成功后，记录需要连接的 mac
                                BluetoothLeService.setConnectedMac(bondDevice.getAddress());
                                // Records the bonded address and sets
                                // BluetoothLeService.connectFromScan.
                                BluetoothLeService.connectFromScan = true;
                                // 完成 hid 连接
                                if (ElmenoBLE.this.mHidConnectUtil != null) {
                                    // Checks the device's current bond state again: BONDED starts
                                    // the HID connect, while BOND_NONE pairs through the helper
                                    // and then connects.
                                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                        ElmenoBLE.this.mHidConnectUtil.connect(bluetoothDevice);
                                    }
                                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                        ElmenoBLE.this.mHidConnectUtil.pair(bluetoothDevice);
                                        ElmenoBLE.this.mHidConnectUtil.connect(bluetoothDevice);
                                    }
                                }
                                // deviceBonded is sent 800 ms later on mHandler's thread, after
                                // the HID connect call has been made.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 如果已经配对，发送广播
                                        sendBondStateBroadcast(context, bondDevice, deviceBonded);
                                    }
                                }, 800);
                                break;
                            case BluetoothDevice.BOND_NONE:
                                boolean bondFail = false;
                                // Only a change straight from BONDING (11) to NONE (10) counts as
                                // a failure; BONDED (12) to NONE is reported as an unbond with
                                // isBondFail false.
                                if (preBondState == BluetoothDevice.BOND_BONDING) {
                                    bondFail = true;
                                }
                                NLogUtil.e(bondFail ? "配对失败" : "取消配对");
                                // 如果没有配对，发送广播,并且发送配对失败信息
                                sendBondStateBroadcastEx(context, bondDevice, deviceBondnone, bondFail);
                                // Retries createBond when a scan-started attempt is pending or
                                // when a known device failed to bond; canBond is cleared first, so
                                // a pending attempt gets one retry, while each later failure from
                                // BONDING retries again.
                                if (canBond || (bluetoothDevice != null && bondFail)) {
                                    canBond = false;
                                    // 自动重新配对
                                    boolean createBond = bluetoothDevice.createBond();
                                    NLogUtil.i("retry bond ret = " + createBond);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        NLogUtil.e("ACTION_ACL_CONNECTED");
                        // ACL events are forwarded for any device, not only the target; without a
                        // device extra nothing is sent.
                        sendBondStateBroadcast(context, bluetoothDevice, deviceConnected);
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        NLogUtil.e("ACTION_ACL_DISCONNECTED");
                        sendBondStateBroadcast(context, bluetoothDevice, deviceDisconnected);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
