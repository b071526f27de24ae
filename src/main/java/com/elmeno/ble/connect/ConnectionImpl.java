/*
 * Opens and runs the GATT link to one scanner and turns its traffic into observer events. connect
 * starts the link, either from reconnect or from bondReceiver once a bond completes; gattCallback
 * then moves it through service discovery, turns on UART TX notifications and marks it connected,
 * and closeLink tears it down from any state. Each TX notification passes through handleData,
 * which gathers reply packets in reply and hands a finished reply to handleReply, where it is
 * matched against the pendingQuery that writeCommand set. gatt is guarded by this object's lock,
 * reply and replying by the builder's lock, and every outcome goes out through notifyObservers.
 */
package com.elmeno.ble.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleEventObserver;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.NlsResult;
import com.elmeno.ble.UUIDManager;
import com.elmeno.ble.common.GattError;
import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.entity.NlsDeviceConfigInfo;
import com.elmeno.ble.entity.NlsFirmwareVersionInfo;
import com.elmeno.ble.poster.MethodInfoGenerator;
import com.elmeno.ble.protocol.BleCmd;
import com.elmeno.ble.protocol.GenericDataProtocol;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NConvertUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NVersionUtil;

/**
 * The GATT link to the scanner. Once the UART service is found the link counts as connected;
 * then each notification on UART TX is a scanned code, except replies to queries, which run from
 * "STX SOH 0000" to "ACK ; ETX" (or "NAK ; ETX" for a refused query) over one or more
 * notifications. In the GATT modes the link is opened to a bonded scanner only, so a scanner
 * being bonded is connected as soon as its bond is made.
 */
public class ConnectionImpl implements Connection {
    /**
     * The kind of query the next complete reply answers. There is one slot, so a second query
     * written before the first reply arrives replaces the first.
     */
    private static final int QUERY_NONE = 0;
    private static final int QUERY_FIRMWARE_VERSION = 1;
    private static final int QUERY_DEVICE_CONFIG = 2;
    /**
     * Requested only in CONN_MODE_BLE_MTU, right after services are found; the size the stack
     * grants is not read back here.
     */
    private static final int ATT_MTU = 247;

    private final NlsBleManager manager;
    private final BluetoothAdapter bluetoothAdapter;
    @Nullable
    private final NlsBleConfig config;
    @Nullable
    private final NlsBleEventObserver observer;
    /**
     * Each method reads this once into a local, so a concurrent setDevice cannot switch devices
     * partway through.
     */
    private volatile NlsBleDevice device;
    /**
     * Non-null while a link is open or opening. connect sets it and closeLink clears it, both
     * under this object's lock; callbacks from any other BluetoothGatt are ignored by comparing
     * against it.
     */
    private volatile BluetoothGatt gatt;
    /**
     * Once set by release, connect returns at once and no link is opened again.
     */
    private volatile boolean released;
    /**
     * Hex text of the reply being gathered; it also serves as the lock for replying.
     */
    private final StringBuilder reply = new StringBuilder();
    /**
     * True from a start packet until an end or fail-end packet arrives, and reset by closeLink.
     */
    private boolean replying;
    private volatile int pendingQuery = QUERY_NONE;

    /**
     * Opens the link as soon as the current device becomes bonded. Broadcasts about other
     * addresses or other bond states are ignored, and connect itself returns if a link already
     * exists.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice bonded = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            NlsBleDevice current = device;
            if (bonded != null && current != null && bonded.getAddress().equals(current.getAddress())
                    && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1) == BluetoothDevice.BOND_BONDED) {
                connect();
            }
        }
    };

    /**
     * @param config   null: the manager's
     * @param observer told of this connection's events besides the manager's observers
     */
    public ConnectionImpl(@NonNull NlsBleManager manager, @NonNull BluetoothAdapter bluetoothAdapter, @Nullable NlsBleDevice device,
                          @Nullable NlsBleConfig config, @Nullable NlsBleEventObserver observer) {
        this.manager = manager;
        this.bluetoothAdapter = bluetoothAdapter;
        this.device = device;
        this.config = config;
        this.observer = observer;
        // Stays registered for the life of the object; release is what unregisters it.
        manager.getContext().registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            NlsBleDevice d = device;
            // Events from a link that closeLink has already dropped arrive with g != gatt and are
            // skipped, so a close is not reported twice.
            if (g != gatt || d == null) {
                return;
            }
            NLogUtil.i("connection state " + newState + ", status " + status + " of " + d.getAddress());
            // Only the inner state moves to SERVICE_DISCOVERING; observers keep seeing CONNECTING
            // until the UART service is found.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                d.setInnerConnState(ConnectionState.SERVICE_DISCOVERING);
                // If discovery cannot be started, the link is dropped and reported with RET_FAIL.
                if (!g.discoverServices()) {
                    closeLink(d, NlsBleStatus.RET_FAIL);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before closeLink, because closeLink sets the state to DISCONNECTED.
                boolean connecting = d.getConnectionState() == NlsBleManager.CONNECTION_STATE_CONNECTING;
                int errCode = GattError.convertConnErrorToNlsStatus(status);
                closeLink(d, errCode);
                // onConnectFailed is sent only when the link drops during a connect with a nonzero
                // status. For example, status 0x85 gives ERR_GATT_ERROR and produces both a state
                // change and onConnectFailed, while status 0 gives RET_OK and only the state
                // change.
                if (connecting && errCode != NlsBleStatus.RET_OK) {
                    notifyObservers(MethodInfoGenerator.onConnectFailed(d, errCode));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            NlsBleDevice d = device;
            if (g != gatt || d == null) {
                return;
            }
            // A failed discovery and a missing UART service are handled the same way: close with
            // RET_FAIL.
            BluetoothGattService uart = status == BluetoothGatt.GATT_SUCCESS ? g.getService(UUIDManager.SERVICE_UUID_NORDIC_UART) : null;
            if (uart == null) {
                NLogUtil.e("no UART service on " + d.getAddress() + ", status " + status);
                closeLink(d, NlsBleStatus.RET_FAIL);
                return;
            }
            // Without TX notifications, no scanned codes or query replies would arrive.
            NBluetoothUtil.enableNotification(g, uart.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_TX), true);
            // The configuration passed to the constructor takes precedence; null falls back to the
            // manager's mode. The MTU request does not wait for its callback before the link is
            // marked connected.
            if ((config != null ? config.getConnMode() : manager.getConnMode()) == NlsBleConfig.CONN_MODE_BLE_MTU) {
                g.requestMtu(ATT_MTU);
            }
            // This is the only place connectionState becomes CONNECTED, and isReady depends on the
            // SERVICE_DISCOVERED inner state set here.
            changeState(d, ConnectionState.SERVICE_DISCOVERED, NlsBleManager.CONNECTION_STATE_CONNECTED, NlsBleStatus.RET_OK);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (g == gatt && UUIDManager.isNordicUartTxCharacteristic(characteristic)) {
                handleData(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Only battery level reads are handled, and only for the current link.
            if (g != gatt || !UUIDManager.CHARACTERISTIC_UUID_BATTERY_LEVEL.equals(characteristic.getUuid())) {
                return;
            }
            // A level is null when the read failed or could not be parsed, and both cases go out
            // as RET_FAIL.
            Integer level = status == BluetoothGatt.GATT_SUCCESS ? parseBatteryLevel(characteristic.getValue()) : null;
            notifyObservers(MethodInfoGenerator.onBatteryLevelRead(level == null
                    ? new NlsResult<Integer>(NlsBleStatus.RET_FAIL, null) : new NlsResult<>(NlsBleStatus.RET_OK, level)));
        }
    };

    /**
     * The scanner gives its level as a byte, or as its decimal digits in ASCII, e.g. 0x3835 for
     * 85; null when it is neither.
     */
    static Integer parseBatteryLevel(byte[] value) {
        // A null or empty hex string gives null.
        String hex = NBluetoothUtil.bytesToHexString(value);
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        try {
            // The branch follows the text length. Fewer than four hex digits means one byte, read
            // in base 16, so 0x55 gives 85. Four or more digits are turned back into characters
            // and read as decimal.
            return hex.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(hex)) : Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            NLogUtil.e("battery level not readable: " + hex);
            return null;
        }
    }

    private void handleData(byte[] data) {
        // Data that cannot be turned into hex is dropped without notice.
        String hex = NBluetoothUtil.bytesToHexString(data);
        if (hex == null) {
            return;
        }
        String complete = null;
        synchronized (reply) {
            // A start packet clears any partial reply, so a reply whose end was lost is discarded
            // when the next reply begins.
            if (hex.startsWith(GenericDataProtocol.GET_CONFIG_CALLBACK_PACKET_START)) {
                reply.setLength(0);
                replying = true;
            }
            // While a reply is open, each packet is appended and returns early until the end
            // marker arrives; such packets are never reported as scan data.
            if (replying) {
                reply.append(hex);
                String text = reply.toString();
                if (text.endsWith(GenericDataProtocol.GET_CONFIG_CALLBACK_PACKET_END)
                        || text.endsWith(GenericDataProtocol.GET_CONFIG_CALLBACK_PACKET_FAIL_END)) {
                    replying = false;
                    complete = text;
                } else {
                    return;
                }
            }
        }
        // The reply is handled outside the lock, so observers are not called while reply is held.
        if (complete != null) {
            handleReply(complete);
        } else {
            // Outside a reply, the raw bytes are the code text, decoded with the platform's
            // default charset.
            notifyObservers(MethodInfoGenerator.onScanDataReceived(new String(data)));
        }
    }

    /**
     * A reply with all three version tags answers the firmware version query; any other reply
     * answers a pending config query, and replies nobody waits for (acknowledgements) are
     * dropped.
     */
    private void handleReply(String hex) {
        // The slot is read and cleared first, so each reply answers at most one query.
        int query = pendingQuery;
        pendingQuery = QUERY_NONE;
        boolean refused = hex.endsWith(GenericDataProtocol.GET_CONFIG_CALLBACK_PACKET_FAIL_END);
        String text = NConvertUtil.hexString2RealString(hex);
        // A version reply is recognised by its content even when no query is pending.
        if (!refused && GenericDataProtocol.isFirmwareVersionPackage(text)) {
            notifyObservers(MethodInfoGenerator.onFirmwareVersionReceived(
                    new NlsResult<>(NlsBleStatus.RET_OK, GenericDataProtocol.generateFirmwareVersionInfo(hex))));
        } else if (query == QUERY_FIRMWARE_VERSION) {
            notifyObservers(MethodInfoGenerator.onFirmwareVersionReceived(new NlsResult<NlsFirmwareVersionInfo>(NlsBleStatus.RET_FAIL, null)));
        } else if (query == QUERY_DEVICE_CONFIG) {
            // Spaces are removed from the device name before it is passed to the config parser; a
            // refused reply carries no info.
            NlsDeviceConfigInfo info = refused ? null : GenericDataProtocol.generateDeviceConfigInfo(device.getName().replaceAll(" ", ""), text);
            notifyObservers(MethodInfoGenerator.onDeviceConfigReceived(
                    new NlsResult<>(refused ? NlsBleStatus.RET_FAIL : NlsBleStatus.RET_OK, info)));
        }
    }

    @Override
    public void setDevice(NlsBleDevice device) {
        // An open link is left as it is; the new device is used from the next connect on.
        this.device = device;
    }

    @Override
    public void reconnect() {
        // Opens a link only if none exists; an existing link is not closed first.
        connect();
    }

    /**
     * Holds the same lock as closeLink's block, so checking and setting gatt happen as one step.
     */
    private synchronized void connect() {
        NlsBleDevice d = device;
        if (released || d == null || d.getOriginDevice() == null || gatt != null) {
            return;
        }
        if (config != null ? config.isHidConnMode() : manager.isHidConnMode()) {
            NLogUtil.i("HID connection mode, no GATT link to " + d.getAddress());
            return;
        }
        // An unbonded scanner is not connected now; bondReceiver calls connect again once the bond
        // is made.
        if ((config != null ? config.isBleConnNeedBond() : manager.isBleConnNeedBond()) && d.getBondState() != BluetoothDevice.BOND_BONDED) {
            NLogUtil.i(d.getAddress() + " not bonded yet, connecting once it is");
            return;
        }
        // CONNECTING is reported before connectGatt, so a quick disconnect callback sees the
        // connecting state and reports onConnectFailed.
        changeState(d, ConnectionState.CONNECTING, NlsBleManager.CONNECTION_STATE_CONNECTING, NlsBleStatus.RET_OK);
        Context context = manager.getContext();
        BluetoothDevice remote = d.getOriginDevice();
        // From Marshmallow on, the LE transport is forced. autoConnect is false, so the stack
        // makes one direct attempt.
        gatt = NVersionUtil.isMarshmallow()
                ? remote.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                : remote.connectGatt(context, false, gattCallback);
    }

    @Override
    public void disconnect() {
        // With no link open, nothing is reported.
        NlsBleDevice d = device;
        if (gatt != null && d != null) {
            closeLink(d, NlsBleStatus.RET_OK);
        }
    }

    /**
     * Closes the link (its own disconnect callback is then ignored) and reports it down with
     * errCode.
     */
    private void closeLink(NlsBleDevice d, int errCode) {
        // gatt is cleared under the lock before anything else, so late callbacks from g fail the g
        // != gatt check and connect may open a new link.
        BluetoothGatt g;
        synchronized (this) {
            g = gatt;
            gatt = null;
        }
        // A partly gathered reply is dropped, so leftovers cannot join the next link's reply.
        synchronized (reply) {
            replying = false;
        }
        // A pending query is dropped without any answer being sent to observers.
        pendingQuery = QUERY_NONE;
        if (g != null) {
            // disconnect followed by close frees the client; a disconnect callback that still
            // arrives is ignored because gatt no longer matches.
            g.disconnect();
            g.close();
        }
        changeState(d, ConnectionState.DISCONNECTED, NlsBleManager.CONNECTION_STATE_DISCONNECTED, errCode);
    }

    @Override
    public void release() {
        // DISCONNECTED is reported first, and released then blocks any later connect, including
        // one from a bond broadcast.
        disconnect();
        released = true;
        try {
            // unregisterReceiver throws if the receiver is not registered, for example on a second
            // release; that exception is logged and ignored.
            manager.getContext().unregisterReceiver(bondReceiver);
        } catch (Exception e) {
            NLogUtil.e(e.getMessage());
        }
        if (device != null) {
            // The inner state moves to RELEASED without any observer being notified.
            device.setInnerConnState(ConnectionState.RELEASED);
        }
    }

    @Override
    public void queryBatteryLevel() {
        // The level arrives later in onCharacteristicRead; if the read cannot be started, RET_FAIL
        // is reported at once.
        BluetoothGatt g = gatt;
        BluetoothGattService service = isReady(g) ? g.getService(UUIDManager.SERVICE_UUID_BATTERY) : null;
        BluetoothGattCharacteristic level = service == null ? null : service.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_BATTERY_LEVEL);
        if (level == null || !g.readCharacteristic(level)) {
            notifyObservers(MethodInfoGenerator.onBatteryLevelRead(new NlsResult<Integer>(NlsBleStatus.RET_FAIL, null)));
        }
    }

    @Override
    public void queryFirmwareVersion() {
        // The answer arrives through handleReply; if the write cannot be started, RET_FAIL is
        // reported at once.
        if (!writeCommand(BleCmd.CMD_QUERY_FIRMWARE_VERSION, QUERY_FIRMWARE_VERSION)) {
            notifyObservers(MethodInfoGenerator.onFirmwareVersionReceived(new NlsResult<NlsFirmwareVersionInfo>(NlsBleStatus.RET_FAIL, null)));
        }
    }

    @Override
    public void queryDeviceConfig() {
        if (!writeCommand(BleCmd.CMD_QUERY_DEVICE_CONFIG, QUERY_DEVICE_CONFIG)) {
            notifyObservers(MethodInfoGenerator.onDeviceConfigReceived(new NlsResult<NlsDeviceConfigInfo>(NlsBleStatus.RET_FAIL, null)));
        }
    }

    /**
     * True only once the UART service has been found on the current link.
     */
    private boolean isReady(BluetoothGatt g) {
        NlsBleDevice d = device;
        return g != null && d != null && d.getInnerConnState() == ConnectionState.SERVICE_DISCOVERED;
    }

    private boolean writeCommand(String command, int query) {
        BluetoothGatt g = gatt;
        BluetoothGattService uart = isReady(g) ? g.getService(UUIDManager.SERVICE_UUID_NORDIC_UART) : null;
        BluetoothGattCharacteristic rx = uart == null ? null : uart.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_RX);
        if (rx == null) {
            return false;
        }
        // Written with response, so the stack confirms each write.
        rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // The command text is converted to hex, framed as a write packet, and then converted to
        // bytes.
        rx.setValue(NBluetoothUtil.hexStringToBytes(NBluetoothUtil.getWriteDataPacket(NBluetoothUtil.stringtoHex(command))));
        // Set before the write so that a fast reply finds it, and cleared again if the write does
        // not start.
        pendingQuery = query;
        if (!g.writeCharacteristic(rx)) {
            pendingQuery = QUERY_NONE;
            return false;
        }
        return true;
    }

    /**
     * Sets all three fields before notifying, and observers receive the device object itself.
     */
    private void changeState(NlsBleDevice d, ConnectionState innerState, int connectionState, int errCode) {
        d.setInnerConnState(innerState);
        d.setConnectionState(connectionState);
        d.setErrCode(errCode);
        notifyObservers(MethodInfoGenerator.onConnectionStateChanged(d));
    }

    /**
     * The optional per-connection observer is reached through the manager's poster dispatcher,
     * then the manager's observable tells its own observers.
     */
    private void notifyObservers(MethodInfoGenerator.MethodInfo info) {
        if (observer != null) {
            manager.getPosterDispatcher().post(observer, info);
        }
        manager.getObservable().notifyObservers(info);
    }
}
