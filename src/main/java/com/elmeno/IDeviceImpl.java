/*
 * Connects a wearable over Bluetooth LE by binding to the local BluetoothLeService, then forwards
 * find, battery, unpair and send-and-receive requests to it. connect either binds the service, and
 * the connection finishes later in mServiceConnection, or reuses the running service through the
 * static service reference. init must run first, because connect, isSDKConnected and the broadcast
 * paths all depend on mContext. The service reference and the connected flag are static, so every
 * instance and the nested battery receiver share them.
 */
package com.elmeno;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elmeno.ble.BluetoothLeService;
import com.elmeno.ble.BluetoothUtils;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;
import com.sf.wear.device.IDevice;

public class IDeviceImpl implements IDevice {
    private static String TAG = "IDeviceImpl";
    private BluetoothDevice mBluetoothDevice;
    private String tag = "";
    private Context mContext;
    /**
     * Shared by every instance. connect sets it to true after its try block, even when that block
     * threw, and release sets it back to false, so isConnected reports this flag and not the live
     * link state.
     */
    public static boolean connected = false;

    private ConnectListener mConnectListener;
    /**
     * Static so that the static nested QueryBatteryBroacat receiver can reach the service.
     * onServiceConnected sets it, and onServiceDisconnected clears it.
     */
    private static BluetoothLeService mBluetoothLeService;
    private String mDeviceAddress;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            NLogUtil.d("onServiceConnected");
            // The cast works only when the service returns its LocalBinder, which means it runs in
            // this process.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize fails, the listener gets error -1, but the reference is still
            // non-null, so the connect below runs anyway.
            if (!mBluetoothLeService.initialize(mContext)) {
                if (mConnectListener != null) {
                    mConnectListener.onError(-1, "Unable to initialize BluetoothService");
                }
                NLogUtil.e("Unable to initialize Bluetooth");
            }
            if (mBluetoothLeService != null) {
                // The target address comes from the service's connectedMac, not from the
                // BluetoothDevice that was given to connect.
                mDeviceAddress = mBluetoothLeService.connectedMac;

                NLogUtil.d("mDeviceAddress=" + mDeviceAddress);
                // Automatically connects to the device upon successful start-up initialization.

                mBluetoothLeService.connect(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            NLogUtil.d("onServiceDisconnected");
            // onDisconnect fires only if an earlier connect call stored both a listener and a
            // device.
            if (mConnectListener != null && mBluetoothDevice != null) {
                mConnectListener.onDisconnect(mBluetoothDevice);
            }
            mBluetoothLeService = null;
        }
    };


    @Override
    public void init(Context context) {
        NLogUtil.d("IDeviceImpl init");
        // Only the application context is kept, so this object never holds onto the caller's own
        // component.
        mContext = context != null ? context.getApplicationContext() : null;
        if (context != null && mContext != null) {
            QueryBatteryBroacat queryBatteryBroacat = new QueryBatteryBroacat();
            IntentFilter filter = new IntentFilter();
            filter.addAction("sf.action.BLUETOOTH_QUERY_BATTERY");
            // Each init call registers another receiver instance for the battery query action.
            mContext.registerReceiver(queryBatteryBroacat, filter);
        }

    }

    public void unpairDevice() {
        try {
            if (mBluetoothLeService != null)
                mBluetoothLeService.setActiveDisconnect(true);
            NBluetoothUtil.removeBound(mBluetoothDevice);
            if (mBluetoothLeService != null)
                mBluetoothLeService.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        NLogUtil.d("IDeviceImpl release");
        if (mBluetoothLeService != null)
            mBluetoothLeService.disconnect();
        mContext = null;
        connected = false;
    }

    @Override
    public void connect(BluetoothDevice bluetoothDevice, ConnectListener connectListener, String tag, boolean isCheckRomAddress) {
        NLogUtil.d("IDeviceImpl connect");
        try {
            if (connectListener != null) {
                connectListener.onStart();
            }
            mBluetoothDevice = bluetoothDevice;
            mConnectListener = connectListener;
            this.tag = tag;
            // If the service is already running, the existing static reference is reused.
            // Otherwise binding starts, and the connect happens later in onServiceConnected.
            if (!isSDKConnected()) {
                Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
                gattServiceIntent.putExtra("tag", tag);
                // BIND_AUTO_CREATE creates the service if needed. The result arrives
                // asynchronously through mServiceConnection.
                mContext.bindService(gattServiceIntent, mServiceConnection, mContext.BIND_AUTO_CREATE);
            } else {
                if (mBluetoothLeService != null) {
                    mDeviceAddress = mBluetoothLeService.connectedMac;
                    NLogUtil.d("mDeviceAddress=" + mDeviceAddress);
                    // Automatically connects to the device upon successful start-up initialization.
                    mBluetoothLeService.connect(mDeviceAddress);
                }
            }
            if (connectListener != null) {
                // On the bind path this callback runs before onServiceConnected has had a chance
                // to connect.
                connectListener.onConnect(bluetoothDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try block, so the flag is set even when the block above threw.
        connected = true;
    }

    public final Context getAppContext() {
        return mContext;
    }

    public final void setAppContext(Context context) {
        mContext = context;
    }

    @Override
    public void disconnect() {
        NLogUtil.d("IDeviceImpl disconnect");
        NLogUtil.d("mBluetoothLeService=" + mBluetoothLeService);
        try {
            unpairDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        NLogUtil.d("IDeviceImpl isConnected");
        return connected;
    }

    public boolean isSDKConnected() {
        NLogUtil.d("IDeviceImpl isConnected");
        if (mContext != null) {
            // The service is found by its class-name string, so renaming or moving
            // BluetoothLeService means this literal must change too.
            return BluetoothUtils.isServiceRunning(mContext, "com.elmeno.ble.BluetoothLeService");
        }
        return false;
    }

    @Override
    public void findDevice() {
        NLogUtil.d("IDeviceImpl findDevice");
        NLogUtil.d("mBluetoothLeService=" + mBluetoothLeService);
        if (mBluetoothLeService != null)
            mBluetoothLeService.findDevice();
    }

    @Override
    public BluetoothDevice getDevice() {
        NLogUtil.d("IDeviceImpl getDevice");
        return mBluetoothDevice;
    }

    public void sendAndReceive(byte[] send, DataReceiveCallBack receiveCallBack) {
        String response = null;
        if (send != null) {
            // A 4-byte command whose first two bytes are 0x7A and 0x7B never reaches the service.
            // Instead a fixed scan result is broadcast, and the method returns without calling the
            // callback.
            if (send.length == 4 && send[0] == 0x7A && send[1] == 0x7B) {
                if (mContext != null) {
                    Intent it = new Intent();
                    it.setAction("sf.action.SCAN_CODE_RESULT");
                    it.putExtra("EXTRA_CODE_RESULT", "SF0123456789");
                    mContext.sendBroadcast(it);
                }
                return;
            }
            if (mBluetoothLeService != null) {
                response = mBluetoothLeService.SendDataAndReceive(send);
            }
        }
        NLogUtil.d("IDeviceImpl sendAndReceive =" + response);
        // The response is cut down twice with subHexString. The callback gets status 0 and the
        // decoded bytes only when the final substring is non-null.
        String subFromHexStr = NBluetoothUtil.subHexString(response, 14, 4);
        String hexStringResult = NBluetoothUtil.subHexString(subFromHexStr, 12, 6);
        if (hexStringResult != null) {
            NLogUtil.d("IDeviceImpl sendAndReceive =" + hexStringResult);
            NLogUtil.d("IDeviceImpl sendAndReceive =" + com.elmeno.ble.util.NBluetoothUtil.fromHexString(NBluetoothUtil.bytesToHexString(NBluetoothUtil.hexStringToBytes(hexStringResult))));
            if (receiveCallBack != null) {
                receiveCallBack.onDataReceive(0, NBluetoothUtil.hexStringToBytes(hexStringResult));
            }

        }
    }

    public static final class QueryBatteryBroacat extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored, even though the filter registered in init only lets this
            // action through.
            if (!intent.getAction().equals("sf.action.BLUETOOTH_QUERY_BATTERY")) {
                return;
            }
            if (context != null) {
                NLogUtil.d("查询电量");
                try {
                    NLogUtil.d("mBluetoothLeService=" + mBluetoothLeService);
                    // The battery is read only once a service has been bound.
                    if (mBluetoothLeService != null)
                        mBluetoothLeService.readBluetoothBattery();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
