/*
 * Runs one Bluetooth LE GATT link to a scanner device as a bound Android service: it connects,
 * finds the Nordic UART service, writes hex-encoded command packets to its RX characteristic and
 * turns TX notifications into broadcast Intents. Link state comes from two sources, the system
 * broadcasts handled by mReceiver and the GATT callbacks in mGattCallback, and both check the
 * bound MAC that the static helpers keep in NSpManager. Most branches differ by
 * StrUtil.MANUFACTURER, "sf" or "elmeno". Callers bind, call initialize(context), call
 * connect(address) and wait for ACTION_GATT_SERVICES_DISCOVERED before writing. Configuration
 * upload runs on SetXMLThread, which sends command batches and waits on the canSetXML flag that
 * the notification handler sets when an acknowledgement arrives.
 */
package com.elmeno.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.SystemClock;

import com.elmeno.IDeviceImpl;
import com.elmeno.IScannerImpl;
import com.elmeno.ble.common.GattError;
import com.elmeno.ble.data.NSpManager;
import com.elmeno.ble.entity.NlsDeviceConfigInfo;
import com.elmeno.ble.protocol.GenericDataProtocol;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NVersionUtil;
import com.sf.wear.scanner.IScanner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The static fields hold the bound MAC, the link flag and the device state, so they are shared by
 * every instance and by static callers.
 */
public class BluetoothLeService extends Service {
	private final static String TAG = "BluetoothLeService";
    /**
     * Set through setActiveDisconnect and put into the next "sf" disconnect broadcast, then reset
     * to false right after, so it applies to one disconnect only.
     */
    private static boolean activeDisconnect;
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String CPUOTA_PROGRESS = "com.elmeno.cpuota_progress";
	public static final String CPUOTA_RESULT = "com.elmeno.cpuota_result";
	public static final String ACTION_BLUETOOTH_CONN_STATE_CHANGED = "com.elmeno.ble.action.BLUETOOTH_STATE_CHANGED";
	public static final String SCAN_DATA = "com.elmeno.scan_data";
	public static final String SCAN_DATA_HEX = "com.elmeno.scan_data_hex";
	public static final String SET_XML_END = "com.elmeno.set_xml_end";
	public static final String GET_XML = "com.elmeno.get_xml";
	private static final String UPDATE_HEAD = "5DCB00005DCB";
	public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	/**
	 * Set to true by connect() as soon as connectGatt is issued, before the link is up, and
	 * cleared by disconnect() and by GATT disconnect callbacks; connect() returns early while it
	 * is true, and SetXMLThread stops waiting once it turns false.
	 */
	public static volatile boolean isConnect = false;
	/**
	 * In-memory copy of the bound device address; an empty string means no device is bound yet,
	 * and several branches then accept any device and bind it.
	 */
	public static String connectedMac = "";
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	public static final String BATTERY_LEVEL_DATA = "com.elmeno.battery_level_data";
	public final static UUID UUID_HEART_RATE_MEASUREMENT =
			UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT);
	private int mConnectionState = STATE_DISCONNECTED;
	private String mBluetoothDeviceAddress;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Latest hex response, written by the GATT callback (the "elmeno" path and sendScanResult) and
	 * polled by GetRevData; it is cleared before each send and on disconnect so a poller never
	 * takes an old reply.
	 */
	private volatile String mRevData;
	private byte[] mRevDataByte;
	/**
	 * Error code of the last failed step: 0x1005 when discovery could not start, 0x8000 | status
	 * for a failed connection change and 0x4000 | status for failed discovery; connect() resets it
	 * to 0.
	 */
	private int mError;
	private boolean mDestroy;
	/**
	 * Holds whichever service was looked up last: the discovery callback, readScanData and
	 * writeBluetoothData store the UART service, and readBluetoothBattery stores the battery
	 * service.
	 */
	private BluetoothGattService mUartGattService;
	/**
	 * Notified with notifyAll after each connection-state change and after service discovery.
	 */
	private final Object mLock = new Object();
	private final int waitCount = 0 * 10;
	private SimpleDateFormat mSimpleDateFormat;
	/**
	 * Largest chunk write() sends per packet; longer sources are split into pieces of at most 235
	 * bytes.
	 */
	public static final int DEFAULT_WRITE_BUFFER_SIZE = 235;
	public static final int ERROR_MASK = 0x1000;
	/**
	 * Running count of bytes write() has attempted, including chunks that failed; it is only
	 * logged, together with filesize.
	 */
	private long writefilesize;
	private long filesize;
	/**
	 * When true, a battery read still updates deviceStateBattery but sends no battery broadcasts.
	 */
	public static boolean isGetDeviceState;
	/**
	 * Text of the most recent notification from any characteristic, decoded with the platform
	 * default charset.
	 */
	public static String deviceStateData = "";
	/**
	 * Decimal string of the last value read in onCharacteristicRead.
	 */
	public static String deviceStateBattery = "";
	public static boolean savelog = true;
	/**
	 * True means the next connection is reported with IS_RECONNECT false; the receiver resets it
	 * after it handles a connected state for the bound or first device.
	 */
	public static boolean connectFromScan;
	public static final String EXTRA_STATUS = "com.elmeno.ble.extra.STATUS";
	public UUID action;
	/**
	 * Twelve hex characters taken from a disconnect request in specialHandle.
	 */
	private String mCurrentUnboundAddress;
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;
	/**
	 * connect() sets it to the device name with spaces removed, or "" when the name is null; the
	 * receiver overwrites it with the raw name, and the config parser receives it.
	 */
	private String deviceName;

	/**
	 * Uses the static context stored by initialize; before that call mContext is null, so only the
	 * in-memory field changes and nothing is persisted.
	 */
	public static void setConnectedMac(String mac){
		setConnectedMac(mac,mContext);
	}

	/**
	 * Persists first when a context exists, then updates the cached field, so the static getters
	 * and the stored value agree.
	 */
	public static void setConnectedMac(String mac, Context context) {
		NLogUtil.d("setConnectedMac mac = " + mac);
		if(context != null){
			NSpManager.getInstance().setConnectMac(context, mac);
		}
		connectedMac = mac;
	}

	public static String getConnectedMac(){
		return getConnectedMac(mContext);
	}

	/**
	 * With a context, every call reloads the value from NSpManager, so an address stored elsewhere
	 * is picked up; with no context the cached field is returned unchanged.
	 */
	public static String getConnectedMac(Context context){
		if(context != null){
			connectedMac = NSpManager.getInstance().getConnectMac(context);
		}
		return connectedMac;
	}
    /**
     * Set by SetXMLThread when it sends the final batch; when the notification handler sees the
     * acknowledgement it broadcasts SET_XML_END and clears the flag.
     */
    private boolean setCommandEnd;

	/**
	 * Marks the next disconnect as requested by the app; the "sf" disconnect broadcast reports it
	 * and then clears it.
	 */
	public void setActiveDisconnect(boolean disconectionFromApp) {
        BluetoothLeService.activeDisconnect = disconectionFromApp;
	}

	/**
	 * Registers mReceiver for ACL links, bonding, adapter connection state and adapter on/off;
	 * onDestroy unregisters the same receiver.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		NLogUtil.i("service onCreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Sends the action with the device MAC, the device itself and IS_RECONNECT as the inverse of
	 * connectFromScan; for example, connectFromScan true gives IS_RECONNECT false.
	 */
	private void broadcastGattUpdate(String action, BluetoothGatt gatt){
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("mac", gatt.getDevice().getAddress());
		if(BluetoothLeService.connectFromScan){
			NLogUtil.d("IS_RECONNECT="+false);
			intent.putExtra("IS_RECONNECT", false);
		} else {
			NLogUtil.d("IS_RECONNECT="+true);
			intent.putExtra("IS_RECONNECT", true);
		}
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice());
		sendBroadcast(intent);
	}

	/**
	 * Turns system Bluetooth broadcasts into the app's own state broadcasts; any exception is
	 * caught and logged, so one malformed intent does not stop later ones from being handled.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			NLogUtil.d("action = " + action);
			try {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BluetoothDevice device = null;
				// The instanceof test leaves device null for intents that carry no device, such as
				// adapter on/off.
				if (parcelableExtra instanceof BluetoothDevice) {
					device = (BluetoothDevice) parcelableExtra;
				}

				if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    NLogUtil.d("ACTION_CONNECTION_STATE_CHANGED");
                    // A missing extra counts as disconnected.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                            BluetoothProfile.STATE_DISCONNECTED);
                    if (device != null) {
                        deviceName = device.getName();
                        if (BluetoothProfile.STATE_CONNECTED == state) {
                            NLogUtil.d("STATE_CONNECTED");
                            // "sf" path: only for the bound device, or for any device when none is
                            // bound, it sends the sf connect broadcast with CONNECT_STATE 1 and
                            // the tag from onBind, binds the MAC when empty, marks IDeviceImpl as
                            // connected and tells the scanner listener a target was found.
                            if (StrUtil.MANUFACTURER.equals("sf") && (getConnectedMac().equals("")
                                    || getConnectedMac().equals(device.getAddress()))) {
                                NLogUtil.d("发送顺丰开机广播");
                                Intent stateIntent = new Intent();
                                stateIntent.setAction("sf.action.BLUETOOTH_CONNECT_STATE_CHANGE");
                                stateIntent.putExtra("CONNECT_STATE", 1);
                                stateIntent.putExtra("tag", tag);
                                stateIntent.putExtra("mac", device.getAddress());
                                if (connectFromScan) {
                                    NLogUtil.d("IS_RECONNECT=" + false);
                                    stateIntent.putExtra("IS_RECONNECT", false);
                                } else {
                                    NLogUtil.d("IS_RECONNECT=" + true);
                                    stateIntent.putExtra("IS_RECONNECT", true);
                                }
                                sendBroadcast(stateIntent);
                                // The first device to connect becomes the bound MAC; later devices
                                // with a different address fail the checks above and are ignored.
                                if(getConnectedMac().equals("")){
                                    setConnectedMac(device.getAddress());
                                }
                                // Reset so that later reconnections of the same device are
                                // reported with IS_RECONNECT true.
                                connectFromScan = false;
                                IDeviceImpl.connected = true;
                                IScanner.ScannerStateListener mScannerStateListener = IScannerImpl.getStateListener();
                                NLogUtil.d("mScannerStateListener=" + mScannerStateListener);
                                if (mScannerStateListener != null) {
                                    mScannerStateListener.onTargetDeviceFound(device, "elmeno");
                                }
                            } else if(StrUtil.MANUFACTURER.equals("elmeno") && (getConnectedMac().equals("") ||
                                    getConnectedMac().equals(device.getAddress()))) {
                                // "elmeno" path: same device rule as above, but it sends
                                // ACTION_BLUETOOTH_CONN_STATE_CHANGED with the device and the raw
                                // connection state.
                                Intent stateIntent = new Intent();
                                stateIntent.setAction(ACTION_BLUETOOTH_CONN_STATE_CHANGED);
                                stateIntent.putExtra("mac", device.getAddress());
                                if (connectFromScan) {
                                    NLogUtil.d("IS_RECONNECT=" + false);
                                    stateIntent.putExtra("IS_RECONNECT", false);
                                } else {
                                    NLogUtil.d("IS_RECONNECT=" + true);
                                    stateIntent.putExtra("IS_RECONNECT", true);
                                }
                                stateIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                stateIntent.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state);
                                sendBroadcast(stateIntent);
                                if(getConnectedMac().equals("")){
                                    setConnectedMac(device.getAddress());
                                }
                                connectFromScan = false;
                            }
                        } else if (BluetoothProfile.STATE_DISCONNECTED == state) {
                            NLogUtil.i("ACTION_CONNECTION_STATE_CHANGED  STATE_DISCONNECTED: " + device.getName() + " " + device.getAddress() + " boundState: " + device.getBondState());
                            NLogUtil.i("connectedmac=" + connectedMac);
                            // Drops any unread response, so pollers in GetRevData do not take a
                            // reply from the link that just went down.
                            mRevData = null;
                            if (StrUtil.MANUFACTURER.equals("sf")) {
                                // Unlike the "elmeno" branch, the "sf" disconnect is reported only
                                // for the bound MAC, never when no MAC is bound.
                                if(BluetoothLeService.getConnectedMac().equals(device.getAddress())){
                                    NLogUtil.d("sendBroadcast CONNECT_STATE_DISCONNECTED");
                                    Intent stateIntent = new Intent();
                                    stateIntent.setAction("sf.action.BLUETOOTH_CONNECT_STATE_CHANGE");
                                    stateIntent.putExtra("CONNECT_STATE", 2);
                                    stateIntent.putExtra("tag", tag);
                                    stateIntent.putExtra("activeDisconnect", activeDisconnect);
                                    stateIntent.putExtra("mac", device.getAddress());
                                    sendBroadcast(stateIntent);
                                    IDeviceImpl.connected = false;
                                    // One-shot: the flag is consumed by this broadcast.
                                    BluetoothLeService.activeDisconnect = false;
                                }
                            }
                            // Also fires when no MAC is bound; the state extra lets receivers tell
                            // it apart from the connected broadcast.
                            if (StrUtil.MANUFACTURER.equals("elmeno")  && (getConnectedMac().equals("") ||
                                    getConnectedMac().equals(device.getAddress()))) {
                                Intent stateIntent = new Intent();
                                stateIntent.setAction(ACTION_BLUETOOTH_CONN_STATE_CHANGED);
                                stateIntent.putExtra("mac", device.getAddress());
                                stateIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                stateIntent.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state);
                                sendBroadcast(stateIntent);
                            }

                            // Disconnects and closes this service's GATT only when the dropped
                            // device is the one connect() targeted and it is not bonded; a bonded
                            // device leaves the GATT object open.
                            if (mBluetoothDeviceAddress != null && mBluetoothDeviceAddress
                                    .equals(device.getAddress()) && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                                disconnect();
                            }
                            NLogUtil.d("ble bluetooth disconnect");
                        }
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					NLogUtil.d("ACTION_ACL_CONNECTED");
					if (device != null) {
						device.getName();
					}
				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					NLogUtil.d("ACTION_ACL_DISCONNECTED");
					if (device != null) {
						device.getName();
					}
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
					NLogUtil.d("ACTION_BOND_STATE_CHANGED");
					if (device != null) {
						intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, 0);
						device.getName();
					}
				}
				else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					NLogUtil.d("receive bluetooth switch state change");
					int currState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
					// Turning the adapter off closes the GATT through disconnect() and clears
					// isConnect.
					if (currState == BluetoothAdapter.STATE_OFF) {
						disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				NLogUtil.e(e.getMessage());
			}
		}
	};

	/**
	 * True while a config response that spans several notifications is being collected into
	 * configPackageBuilder.
	 */
	volatile boolean isGetConfigPackage = false;
	/**
	 * Collects notification text for a multi-packet config or version response; a new config
	 * header clears it.
	 */
	StringBuilder configPackageBuilder = new StringBuilder();

	/**
	 * Handles GATT events for the connection opened in connect(): state changes, discovery, reads,
	 * writes, RSSI and UART notifications.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			NLogUtil.d("onConnectionStateChange status=" + status + ", newState = " + newState);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					NLogUtil.e("Gatt server connected.");
					// Discovery is started on every successful connect; its result arrives in
					// onServicesDiscovered.
					boolean discoverValue = mBluetoothGatt.discoverServices();
					NLogUtil.d("attempting to start discover services... " + (discoverValue ? "succeed" : "failed"));
                    // "elmeno" only: reports ACTION_GATT_CONNECTED for the bound device, or for
                    // the first device, which then becomes bound.
                    if(StrUtil.MANUFACTURER.equals("elmeno") && (getConnectedMac().equals("")|| getConnectedMac().equals(gatt.getDevice().getAddress()))){
                        broadcastGattUpdate(ACTION_GATT_CONNECTED, gatt);
                        if(getConnectedMac().equals("")){
                            setConnectedMac(gatt.getDevice().getAddress());
                        }
                    }
					// waiters are only woken once service discovery has finished or failed to start
					if (discoverValue) {
						return;
					}
					// Reached only when discoverServices returned false; execution then falls
					// through to wake waiters with this code set.
					mError = 0x1005;
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// A clean disconnect is broadcast with the raw status, which is GATT_SUCCESS
					// here, unlike the error path, which converts it.
					isConnect = false;
					mConnectionState = STATE_DISCONNECTED;
					NLogUtil.i("Disconnected from GATT server. by user call disconnect");
					sendExtraDeviceBroadcast(ACTION_GATT_DISCONNECTED, gatt.getDevice(), status);
					mRevData = null;

				}
			} else {
				NLogUtil.i("onConnectionStateChange error " + status);
				// Example: status 8 gives 0x8000 | 0x08 = 0x8008.
				mError = 0x8000 | status;
				if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					isConnect = false;
					mConnectionState = STATE_DISCONNECTED;
					NLogUtil.i("Disconnected from GATT server.");
					// GattError maps the platform status to the NLS status before broadcasting.
					int nlsStatus = GattError.convertConnErrorToNlsStatus(status);
					sendExtraDeviceBroadcast(ACTION_GATT_DISCONNECTED, gatt.getDevice(), nlsStatus);
				}
				// On API 26 and later every failed state change also calls disconnect(), which
				// closes the GATT and clears isConnect, so connect() must be called again.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					disconnect();
				}
			}
			// Skipped when discovery started, because of the return above; onServicesDiscovered
			// wakes waiters in that case.
			synchronized (mLock) {
				mLock.notifyAll();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			NLogUtil.d("onServicesDiscovered");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				NLogUtil.e("Services discovered");
				// When the UART service exists, notifications are enabled on its TX characteristic
				// so device output reaches onCharacteristicChanged.
				mUartGattService = gatt.getService(UUIDManager.SERVICE_UUID_NORDIC_UART);
				if (mUartGattService != null) {
					mBluetoothGatt = gatt;
					boolean enableNotification = NBluetoothUtil.enableNotification(gatt,
							mUartGattService.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_TX), true);
					NLogUtil.d("register Uart notification " + enableNotification);
				}
				// Broadcast even when the UART service is missing; writes then fail with false in
				// writeBluetoothData.
				broadcastGattUpdate(ACTION_GATT_SERVICES_DISCOVERED, gatt);
			} else {
				// Example: status 129 (0x81) gives 0x4000 | 0x81 = 0x4081.
				mError = 0x4000 | status;
				NLogUtil.e("onServicesDiscovered received: " + status);


			}

			synchronized (mLock) {
				mLock.notifyAll();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic,
										 int status) {
			NLogUtil.d("onCharacteristicRead");
			try {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					// Reads from any device other than the bound MAC are ignored.
					if (gatt.getDevice().getAddress().equals(getConnectedMac())) {
						// Two or more bytes (four or more hex characters) go through
						// NBluetoothUtil.fromHexString and the result is parsed as a decimal
						// integer; a single byte such as 0x4B gives "4B", which parses as hex to
						// 75.
						String tmp = NBluetoothUtil.bytesToHexString(characteristic.getValue());
						int battery = 0;
						if (tmp.length() >= 4) {
							battery = Integer.parseInt(NBluetoothUtil.fromHexString(tmp));
						} else {
							battery = Integer.parseInt(tmp, 16);
						}
						// Updated for every successful read from the bound device, whether or not
						// the broadcasts below are sent.
						deviceStateBattery = String.valueOf(battery);
						// Only a battery-level read outside device-state mode is published: to
						// BleUpdate, as BATTERY_LEVEL_DATA with a decimal string, and as the sf
						// battery broadcast with an int.
						if (!isGetDeviceState && UUIDManager.CHARACTERISTIC_UUID_BATTERY_LEVEL.toString().equals(characteristic.getUuid().toString())) {
                            NLogUtil.d("电量=" + tmp);
                            NLogUtil.d("电量=" + (tmp.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(tmp)) : Integer.parseInt(tmp, 16)));
                            BleUpdate.setBattery(tmp.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(tmp)) : Integer.parseInt(tmp, 16));
							broadcastUpdate(BATTERY_LEVEL_DATA, String.valueOf(tmp.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(tmp)) : Integer.parseInt(tmp, 16)));
							broadcastData("sf.action.BLUETOOTH_BATTERY_CHANGE", "BATTERY_LEVEL", Integer.parseInt(String.valueOf(tmp.length() >= 4 ? Integer.parseInt(NBluetoothUtil.fromHexString(tmp)) : Integer.parseInt(tmp, 16))));
						}
					}
				} else {
					NLogUtil.e("onCharacteristicRead error: " + status);

				}
			} catch (Exception e) {
				// A value that does not parse throws NumberFormatException, which ends up here, so
				// no battery broadcast is sent.
				e.printStackTrace();
			}

		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);
			NLogUtil.d("mtu="+mtu);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
			NLogUtil.d("onReadRemoteRssi");
			NLogUtil.d("onReadRemoteRssi");
			NLogUtil.i("onReadRemoteRssi rssi: " + rssi);
			// RSSI is broadcast only for the bound device.
			if(gatt.getDevice().getAddress().equals(getConnectedMac())){
				Intent intent = new Intent("elmeno.acation.getrssi");
				intent.putExtra("rssi",rssi);
				sendBroadcast(intent);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			NLogUtil.d("onCharacteristicWrite");
			// Only logs; write completion is not passed on to callers.
			if(status == BluetoothGatt.GATT_SUCCESS){
				NLogUtil.d("onCharacteristicWrite hex: [" + NBluetoothUtil.bytesToHexString(characteristic.getValue()) + "]");
			} else {
				NLogUtil.d("onCharacteristicWrite failed " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			NLogUtil.d("onCharacteristicChanged");
			// Recorded for every notification, before the characteristic is checked.
			final byte[] data = characteristic.getValue();
			deviceStateData = new String(data);

			// Only UART TX notifications are processed further.
			if (UUIDManager.isNordicUartTxCharacteristic(characteristic)) {
				NLogUtil.d("data=" + new String(data));
				String rawHexString = NBluetoothUtil.bytesToHexString(data);
				NLogUtil.d("rawHexString=" + rawHexString);
				// "elmeno" stores every UART notification as a raw hex response for GetRevData
				// pollers and BleUpdate.
				if(StrUtil.MANUFACTURER.equals("elmeno")){
					mRevData = rawHexString;
					BleUpdate.setmRevData(rawHexString);
				}
					// Runs for both manufacturers: while a SetXMLThread batch is waiting
					// (canSetXML false), a packet containing either acknowledgement marker
					// releases the wait, and after the final batch it also sends SET_XML_END; the
					// return skips all other handling of that packet.
					if((rawHexString.contains("063B03") || rawHexString.contains("153B03")) && !canSetXML) {
						NLogUtil.d("返回成功");
						canSetXML = true;
						// setCommandEnd is true only for the last batch, so the end broadcast is
						// sent once per upload.
						if (setCommandEnd) {
							broadcastUpdate(SET_XML_END, "");
							canSetXML = true;
							setCommandEnd = false;
						}
						return;
					}
					// These prefix checks only log.
					if (rawHexString.startsWith("5DCC")) { // start packet head hex
						NLogUtil.d("START_PACKET_HEX");
					} else if (rawHexString.startsWith("5DCF")) {
						NLogUtil.d("START_BATTERY_COMMAND_HEX");
					} else if (rawHexString.startsWith("5DDF")) {
						NLogUtil.d("START_BATTERY_STATUS_COMMAND_HEX");

					} else if(!rawHexString.startsWith("020130303030") && rawHexString.endsWith("063B03")){
						NLogUtil.d("返回成功");
						canSetXML = true;
					}
				if (StrUtil.MANUFACTURER.equals("sf")) {
					// For "sf", a packet with this prefix carries an address in hex characters 14
					// to 25 (twelve characters, six bytes), which is handed to unboundDevice.
					if (rawHexString.startsWith("5DCE0101060006")) { // start disconnect command
						String macHex = rawHexString.substring(14, 26);
						NBluetoothUtil.unboundDevice(macHex);
					}

				}
				NLogUtil.d("connectedMac="+getConnectedMac());

				// From here on only notifications from the bound device are handled.
				if(gatt.getDevice().getAddress().equals(getConnectedMac())){
					if(StrUtil.MANUFACTURER.equals("sf")){
						// sendResponsePacket returns true only for "5DCC" packets longer than 18
						// hex characters; those go to sendScanResult, while battery, charge and
						// disconnect packets are handled inside it.
						if (sendResponsePacket(gatt, rawHexString)) {
							sendScanResult(rawHexString);
							mRevDataByte = characteristic.getValue();
						}
					} else {
						NLogUtil.d("通用版="+new String(data));
                        // Branch order matters for "elmeno": a config header without the end
                        // marker starts a new collection, while header and end marker in the same
                        // packet make it a plain scan result.
                        if(rawHexString.startsWith("020130303030") && !rawHexString.endsWith("063B03")) {
                            NLogUtil.d("ONLY GET_CONFIG_CALLBACK_PACKET_START");
                            isGetConfigPackage = true;
                            configPackageBuilder.delete(0, configPackageBuilder.length());
                            configPackageBuilder.append(new String(data));
                        } else if(rawHexString.startsWith("020130303030") && rawHexString.endsWith("063B03")) {
                            NLogUtil.d("GET_CONFIG_CALLBACK_PACKET_START AND END");
                            broadcastUpdate(SCAN_DATA, characteristic);
                            broadcastUpdate(SCAN_DATA_HEX, characteristic);
						} else if(configPackageBuilder.toString().contains("QRYPDN") &&  configPackageBuilder.toString().contains("QRYFWV") && configPackageBuilder.toString().contains("QRYBFW")) {
                            NLogUtil.d("设备版本号");
                            broadcastUpdate("VERSION", configPackageBuilder.toString());
                            configPackageBuilder.delete(0, configPackageBuilder.length());
                            isGetConfigPackage = false;
                        } else if(!rawHexString.startsWith("020130303030") && rawHexString.endsWith("063B03")) {
                            NLogUtil.d("ONLY GET_CONFIG_CALLBACK_PACKET_END");
                            isGetConfigPackage = false;
                            configPackageBuilder.append(new String(data));
                            // The builder is not cleared here; the next config header clears it.
                            NlsDeviceConfigInfo info = GenericDataProtocol.generateDeviceConfigInfo(deviceName, configPackageBuilder.toString());
                            NLogUtil.d("config=" + info.getConfigXml());
                            broadcastUpdate(GET_XML, info.getConfigXml());
                        } else if(isGetConfigPackage) {
                        	NLogUtil.d("isGetConfigPackage");
                            configPackageBuilder.append(new String(characteristic.getValue()));
                        } else {
                        	// Anything else is a scan result, broadcast twice: as text under
                        	// SCAN_DATA and as spaced hex under SCAN_DATA_HEX.
                        	NLogUtil.d("扫码结果");
							broadcastUpdate(SCAN_DATA, characteristic);
							broadcastUpdate(SCAN_DATA_HEX, characteristic);
						}
					}
				}

			}
		}
	};

	/**
	 * Lets clients in the same process bound to the service call its public methods directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	/**
	 * For "sf" the bind intent supplies the tag that the sf connect and disconnect broadcasts
	 * carry.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if(StrUtil.MANUFACTURER.equals("sf")){
			tag = intent.getStringExtra("tag");
		}
		NLogUtil.d("tag ="+tag);
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		// such that resources are cleaned up properly. Here close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Empty until an "sf" bind supplies a tag.
	 */
	private String tag = "";
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Must run before connect(): it stores the static context used by the MAC helpers and
	 * BleUpdate and fetches the adapter; it returns false when the manager or adapter is
	 * unavailable, and connect() then fails with false as well.
	 */
	public boolean initialize(Context context) {
		// Get a reference to BluetoothAdapter through BluetoothManager.
		BluetoothLeService.mContext = context;
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				NLogUtil.e("Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			NLogUtil.e("Unable to obtain a BluetoothAdapter.");
			return false;
		}
		// PHY support is only logged, and only on API 26 and later where those queries exist.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				NLogUtil.d("if LE 2M PHY feature is supported="+mBluetoothAdapter.isLe2MPhySupported());
				NLogUtil.d(" if LE Coded PHY feature is supported="+mBluetoothAdapter.isLeCodedPhySupported());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		mDestroy = false;
		mSimpleDateFormat = new SimpleDateFormat("mm:ss");
		return true;

	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connect(final String address) {

		// In HID connection mode the app opens no GATT of its own and reports failure.
		if (NlsBleManager.getInstance().isHidConnMode()) {
			NLogUtil.e("current is hidConnMode,no invoke app connectGatt");
			return false;
		}
		NLogUtil.e("connect address = " + address + ", isConnect = " + isConnect);
		// Returns true for a connection still in progress too, because isConnect is set as soon as
		// an attempt starts.
		if(isConnect){
			return true;
		}
		NLogUtil.d(StrUtil.getSDKVersion());
		if (mBluetoothAdapter == null || address == null) {
			NLogUtil.e("BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			NLogUtil.e("Device not found.  Unable to connect.");
			return false;
		}
		// The name with spaces removed is later passed to the config parser.
		deviceName = device.getName();
		if(deviceName != null) {
			deviceName = deviceName.replaceAll(" ","");
		} else {
			deviceName = "";
		}
		// autoConnect is set to true.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		// On Marshmallow and later LE transport is requested explicitly; autoConnect true makes
		// the system connect when the device becomes available instead of making a direct attempt.
		if (NVersionUtil.isMarshmallow()) {
			mBluetoothGatt = device.connectGatt(this, true, mGattCallback, BluetoothDevice.TRANSPORT_LE);
		} else {
			mBluetoothGatt = device.connectGatt(this, true, mGattCallback);
		}
		
		NLogUtil.d("Trying to create a new connection.");
		// The receiver compares this address when deciding whether a dropped unbonded device
		// closes the GATT.
		mBluetoothDeviceAddress = address;
        mError = 0;
		mConnectionState = STATE_CONNECTING;
        // Means an attempt is under way, not that the link is up; callbacks clear it on failure or
        // disconnect.
        isConnect = true;
		return true;
	}

	/**
	 * Hands the current GATT and target address to BleUpdate for the firmware upgrade; does
	 * nothing without a GATT.
	 */
	public void startUpgrade(String cpuPath){
		if (mBluetoothGatt != null) {
			BleUpdate bleUpdate = new BleUpdate(mBluetoothGatt, mContext);
			bleUpdate.startUpgrade(mBluetoothGatt, mBluetoothDeviceAddress, cpuPath);
		}

	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnect() {
		disconnect(true);
	}

	/**
	 * Disconnects, and with close true also closes the GATT object; errors are printed and
	 * ignored.
	 */
	public void disconnect(boolean close) {
		NLogUtil.d("disconnect ble");
		NLogUtil.d("mBluetoothGatt=" + mBluetoothGatt);
		try {
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();

				if (close) {
					mBluetoothGatt.close();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared even when there is no GATT or an exception occurred, so a later connect() is not
		// skipped.
		isConnect = false;
	}

	/**
	 * After using a given BLE device, the app must call this method to ensure
	 * resources are released properly.
	 */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			NLogUtil.e("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			NLogUtil.e("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		// This is specific to Heart Rate Measurement.
		if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
					.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 * 
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;
		return mBluetoothGatt.getServices();
	}

	/**
	 * Looks up the battery service and level characteristic, turns on notifications and asks for a
	 * read; the value arrives in onCharacteristicRead, and the return value tells only whether the
	 * read request was issued.
	 */
	public boolean readBluetoothBattery() {

		BluetoothGatt bluetoothGatt = mBluetoothGatt;

		if (bluetoothGatt == null) {
			NLogUtil.e("bluetoothGatt == null");
			return false;
		}
		mUartGattService = bluetoothGatt.getService(UUIDManager.SERVICE_UUID_BATTERY);
		if (mUartGattService == null) {
			NLogUtil.e("mUartGattService == null");
			return false;
		}
		BluetoothGattCharacteristic readCharact = mUartGattService.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_BATTERY_LEVEL);
		mBluetoothGatt.setCharacteristicNotification(readCharact, true);
		if (readCharact == null) {
			NLogUtil.e("readCharact == null");
			return false;
		}
		return mBluetoothGatt.readCharacteristic(readCharact);
	}

	/**
	 * Turns UART TX notifications on again; it returns true whenever a GATT exists, even when the
	 * lookup throws.
	 */
	public boolean readScanData() {
		try {
			if (mBluetoothGatt == null) {
				return false;
			}

			mUartGattService = mBluetoothGatt.getService(UUIDManager.SERVICE_UUID_NORDIC_UART);
			NLogUtil.d("mUartGattService=" + mUartGattService);
			BluetoothGattCharacteristic bluetoothGattCharacteristic_tx = mUartGattService
					.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_TX);
			NBluetoothUtil.enableNotification(mBluetoothGatt, bluetoothGattCharacteristic_tx, true);
		}catch (Exception e){
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * Takes a hex string, converts it to bytes and writes it with response to the UART RX
	 * characteristic, also registering TX notifications locally; it returns false when the GATT,
	 * service or characteristic is missing, otherwise whether the platform accepted the write.
	 */
	public boolean writeBluetoothData(String data) {
		if (mBluetoothGatt == null || data == null) {
			return false;
		}
		BluetoothGattCharacteristic bluetoothGattCharacteristic_rx = null;
		try {
			mUartGattService = mBluetoothGatt.getService(UUIDManager.SERVICE_UUID_NORDIC_UART);
			NLogUtil.d("mUartGattService=" + mUartGattService);
			if (mUartGattService == null) {
				return false;
			}

			bluetoothGattCharacteristic_rx = mUartGattService
					.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_RX);
			if (bluetoothGattCharacteristic_rx == null) {
				return false;
			}
			bluetoothGattCharacteristic_rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			bluetoothGattCharacteristic_rx.setValue(NBluetoothUtil.getHexBytes(data));

			BluetoothGattCharacteristic bluetoothGattCharacteristic_tx = mUartGattService
					.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_TX);
			if (bluetoothGattCharacteristic_tx == null) {
				return false;
			}
			mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic_tx, true);
		}catch (Exception e){
			e.printStackTrace();
		}
		return mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic_rx);
	}


	/**
	 * 获取充电状态
	 */

	public void getChargeState() {
		BluetoothGatt bluetoothGatt = mBluetoothGatt;
		NLogUtil.d(" getChargeState " + bluetoothGatt);
		if (bluetoothGatt == null) {
			return ;
		}
		String command = ("@" + "WLSQCS");
		String dataPacket = NBluetoothUtil.getWriteDataPacket(NBluetoothUtil
				.stringtoHex(command));
		writeBluetoothData(dataPacket);
	}

	/**
	 * Accepts either a hex string or plain text; text goes through stringtoHex before framing.
	 */
	public boolean writeCommand(String command){
		BluetoothGatt bluetoothGatt = mBluetoothGatt;
		NLogUtil.d(" gatt " + bluetoothGatt);
		if (bluetoothGatt == null) {
			return false;
		}
		String exeCommand = NBluetoothUtil.isHexString(command) ? command : NBluetoothUtil.stringtoHex(command);
		String dataPacket = NBluetoothUtil.getWriteDataPacket(exeCommand);
		return writeBluetoothData(dataPacket);
	}

	/**
	 * The gatt argument is only null-checked; the packet goes through writeBluetoothData(String),
	 * which uses the service's mBluetoothGatt.
	 */
	public boolean writeCommand(String command, BluetoothGatt gatt){
		BluetoothGatt bluetoothGatt = gatt;
		NLogUtil.d(" gatt " + bluetoothGatt);
		if (bluetoothGatt == null) {
			return false;
		}
		String exeCommand = NBluetoothUtil.isHexString(command) ? command : NBluetoothUtil.stringtoHex(command);
		String dataPacket = NBluetoothUtil.getWriteDataPacket(exeCommand);
		return writeBluetoothData(dataPacket);
	}

	/**
	 * 获取设备版本号
	 */

	public void getCPUandBLEVersion() {
		BluetoothGatt bluetoothGatt = mBluetoothGatt;
		NLogUtil.d(" getChargeState " + bluetoothGatt);
		if (bluetoothGatt == null) {
			return ;
		}
		String command = ("@"+"QRYPDN"+";"+"QRYFWV"+";"+"QRYBFW");
		String dataPacket = NBluetoothUtil.getWriteDataPacket(NBluetoothUtil
				.stringtoHex(command));
		writeBluetoothData(dataPacket);
	}



	/**
	 * Runs on its own thread because each batch busy-waits for an acknowledgement.
	 */
	public void setXML(String xmlPath) {
		new SetXMLThread(xmlPath).start();
	}

	/**
	 * Sends Command.find_command as ASCII hex in a framed packet.
	 */
	public void findDevice() {
		BluetoothGatt bluetoothGatt = mBluetoothGatt;
		NLogUtil.d(" getChargeState " + bluetoothGatt);
		if (bluetoothGatt == null) {
			return ;
		}

		String dataPacket = NBluetoothUtil.getWriteDataPacket(NBluetoothUtil
				.stringtoHex(Command.find_command));
		writeBluetoothData(dataPacket);
	}

	/**
	 * Builds the text command from the three integers; for example beep(1, 2000, 100) sends
	 * "#BEEPON1F2000T100V".
	 */
	public void beep(int on, int f, int t) {
		BluetoothGatt bluetoothGatt = mBluetoothGatt;
		NLogUtil.d(" getChargeState " + bluetoothGatt);
		if (bluetoothGatt == null) {
			return ;
		}

		String command = ("#BEEPON"+on+"F"+f+"T"+t+"V");
		NLogUtil.d(" command = "+command);
		String dataPacket = NBluetoothUtil.getWriteDataPacket(NBluetoothUtil
				.stringtoHex(command));
		writeBluetoothData(dataPacket);
	}



	/**
	 * Uploads the settings read from a file as "@"-prefixed batches of commands joined by ";",
	 * waiting for the device to acknowledge each batch except the last.
	 */
	class  SetXMLThread extends Thread {
		
		private final String path;

		public SetXMLThread(String path2) {
			path = path2;
		}

		/**
		 * Returns 0 at once for "NOACK"; otherwise it waits for a reply (at least 100 ms) and
		 * returns 0 only when the reply equals noack, and -4 on a mismatch or timeout.
		 */
		private int readData(String noack, int waitcount) {
			if(noack.equals("NOACK")) {
				NLogUtil.i(" readbuf noack  return direct");
				return 0;
			}
			String rdbuf=null;
			rdbuf = GetRevData(waitcount);
			if (rdbuf != null ) {
				if(rdbuf.equals(noack))
					return 0;
				NLogUtil.d(rdbuf);
			}
			NLogUtil.i(" readbuf : [" + (rdbuf != null) + "]");
			return -4;
		}

		/**
		 * Snapshots the GATT once and quits when none exists; later writes still go through the
		 * service's current mBluetoothGatt.
		 */
		public void run() {
			BluetoothGatt bluetoothGatt = mBluetoothGatt;
			if (bluetoothGatt == null) {
				return;
			}
			String command = StrUtil.getCommand(path);
			NLogUtil.e("command="+command);
			// Commands in the file text are separated by ";;".
			String[] commands = command.split(";;");
			String subCommand = "";
			int count = 0;
			for (int i = 0; i < commands.length; i++) {

				// Skipped entries do not advance count, so they never take a slot in a batch.
				if(commands[i].contains("INTERF") || commands[i].contains("WLSCLP")) {
					continue;
				}
				subCommand += commands[i] + ";";
				// count is checked before it is incremented, so the first batch holds six commands
				// and every later full batch five: the sixth command sees count 5, is sent, count
				// goes 0 then 1, and the eleventh command sees 5 again.
				if(count == 5) {
					// Drops the trailing ";" and prefixes "@"; for example "A;B;" becomes "@A;B".
					subCommand = "@" + subCommand.substring(0, subCommand.length() - 1);
					NLogUtil.d("subCommand="+subCommand);
					String dataPacket = NBluetoothUtil.getWriteDataPacket(NBluetoothUtil
							.stringtoHex(subCommand));
					NLogUtil.d("dataPacket="+dataPacket);
					// Cleared before the write so that only an acknowledgement arriving after this
					// batch releases the wait below.
					canSetXML = false;
					writeBluetoothData( dataPacket);
					subCommand = "";
					count = 0;
					// wait until the device acknowledges this batch
					while(!canSetXML && isConnect) {
						SystemClock.sleep(10);
					}
				}
				count++;

			}

			NLogUtil.d("commandEnd=");
			// Leftover commands go out as the final batch with setCommandEnd set, so the
			// notification handler broadcasts SET_XML_END on its acknowledgement; the thread does
			// not wait for it.
			if(!subCommand.equals("")) {
				subCommand = "@" + subCommand.substring(0, subCommand.length() - 1);
				NLogUtil.d("subCommand="+subCommand);
				String dataPacket = NBluetoothUtil.getWriteDataPacket(NBluetoothUtil
						.stringtoHex(subCommand));
				NLogUtil.d("dataPacket="+dataPacket);
				setCommandEnd = true;
				canSetXML = false;
				writeBluetoothData( dataPacket);
			} else {
				// With nothing left over the upload is already complete and the end is broadcast
				// immediately.
				broadcastUpdate(SET_XML_END,"");
				canSetXML = true;
				setCommandEnd = false;
			}
		}
	}

	/**
	 * Handles a packet longer than 18 characters.
	 * @return	true if the packet is a scan data packet (starting with 5DCC)
	 */
	public boolean sendResponsePacket(BluetoothGatt gatt, String rawHexString) {
		if (rawHexString != null && rawHexString.length() > 18) {
			if (rawHexString.startsWith("5DCC")) { // start packet head hex
				return true;
			} else if (rawHexString.startsWith("5DCF")) {
				String battery = NBluetoothUtil.subHexString(rawHexString, 14, 4);
				handleCharacteristicRead(battery);
			} else if (rawHexString.startsWith("5DDF")) {
				String chargeStatus = NBluetoothUtil.subHexString(rawHexString, 14, 4);
				handleChargeStateChange(chargeStatus);
			} else {
				specialHandle(gatt, rawHexString);
			}
		}
		return false;
	}

	/**
	 * A 30-hex-character (15-byte) "5DCE" request is answered with "5DCE" + "00" + its characters
	 * 6 to 13 + "02" + "F1D1", 20 hex characters in all, and the address in characters 14 to 25 is
	 * remembered.
	 */
	private void specialHandle(BluetoothGatt gatt, String rawHexString) {
		if (rawHexString.startsWith("5DCE") && rawHexString.length() == 30) { // start disconnect command
			NLogUtil.d(" command handle");
			String response = String.format("%s00%s%s%s", "5DCE", rawHexString.substring(6, 14), "02", "F1D1");
			writeBluetoothData(gatt, response);
			mCurrentUnboundAddress = rawHexString.substring(14, 26);
		}
	}

	/**
	 * Writes through the given GATT and leaves mUartGattService untouched, so the disconnect reply
	 * in the callback uses the link the request came from.
	 */
	public boolean writeBluetoothData(BluetoothGatt gatt, String data) {
		if (gatt == null || data == null) {
			return false;
		}
		BluetoothGattCharacteristic bluetoothGattCharacteristic_rx = null;
		BluetoothGattService uartGattService = gatt.getService(UUIDManager.SERVICE_UUID_NORDIC_UART);
		if (uartGattService == null) {
			return false;
		}

		bluetoothGattCharacteristic_rx = uartGattService
				.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_RX);
		if (bluetoothGattCharacteristic_rx == null) {
			return false;
		}
		// Registers RX notifications locally before the write, unlike the single-argument
		// overload, which registers TX.
		gatt.setCharacteristicNotification(bluetoothGattCharacteristic_rx, true);
		bluetoothGattCharacteristic_rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		bluetoothGattCharacteristic_rx.setValue(NBluetoothUtil.getHexBytes(data));

		return gatt.writeCharacteristic(bluetoothGattCharacteristic_rx);
	}

	/**
	 * Set by initialize and used by the static MAC helpers, BleUpdate and the charge-state
	 * broadcasts.
	 */
	public static Context mContext;

	/**
	 * Acts only on a value of exactly two hex characters: "31" means charging (1) and anything
	 * else, such as "30", means not charging (0).
	 */
	public void handleChargeStateChange(String chargeStatus) {
		NLogUtil.i("handleChargeStateChange: " + chargeStatus);
		if (chargeStatus != null && chargeStatus.length() == 2) {
			int state = chargeStatus.equals("31") ? 1 : 0; // 0: Not charging; 1: charging
			NBluetoothUtil.sendBatteryChargeStateInfo(mContext, state);
		}
	}

	private void sendUpdateCommand() {
		BluetoothGatt bluetoothGatt = mBluetoothGatt;
		NLogUtil.d(" getChargeState " + bluetoothGatt);
		if (bluetoothGatt == null) {
			return ;
		}

		String command = ("@"+"WLSOTA");
		String dataPacket = NBluetoothUtil.getWriteDataPacket(NBluetoothUtil
				.stringtoHex(command));
		writeBluetoothData(dataPacket);
	}

	/**
	 * Handshake flag between SetXMLThread and the notification handler: false while a batch waits
	 * for acknowledgement, true when none is pending.
	 */
	volatile boolean canSetXML = true;
	/**
	 * Only logs the battery substring taken from "5DCF" packets.
	 */
	public void handleCharacteristicRead(String battery) {
		NLogUtil.i("handleCharacteristicRead: " + battery);
	}
	/**
	 * Guards mWriteBuffer so that concurrent write() calls do not copy chunks over each other.
	 */
	protected final Object mWriteBufferLock = new Object();
	protected byte[] mWriteBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];
	/**
	 * Returns 0 when the path is missing or is a directory.
	 */
	private Long getFileSize(String path) {
		Long size = (long) 0;
		File f = new File(path);
		if(f.exists() && f.isFile()){
			size = f.length();

		}else{
			System.out.print("\nfile doesn't exist or is not a file\n");
		}
		return size;
	}

	/*
	 * 发送并接收信息
	 */
	public String SendDataAndReceive(byte[] data) {
		String result = null;



		mRevData = null;
		mRevDataByte = null;
		try {

			NLogUtil.i(" to write: [" + (data.length < 50 ? HexDump.dumpHexString(data) : data.length) + "]");

			// mRevData is cleared before each attempt so the wait sees only the reply to that
			// send.
			do {
				mRevData = null;
				write( data,50);
				result = GetRevData(2000);
			} while (result.equals("21")) ;
		} catch (Exception e) {
			NLogUtil.e(" to write: Exception[" + (data.length < 50 ? HexDump.dumpHexString(data) : data.length) + "]");
			e.printStackTrace();
			result = "-1";
		}

		return result;
	}

	/**
	 * Sends source in chunks of at most 235 bytes, each as UPDATE_HEAD plus the chunk in hex,
	 * through writeCommand; a 500-byte source goes out as 235, 235 and 30 bytes, and the return
	 * value is the number of bytes accepted.
	 */
	public int write(byte[] source, int timeout) throws IOException {
		NLogUtil.i("srcLen: " + source.length + " write: " + HexDump.toHexString(source));
		int offset = 0;
		int len = 0;
		int count = 50;

		// Each failed chunk uses up one of 51 tries (count 50 down to 0); after that the loop
		// stops and offset shows how far it got.
		while (offset < source.length && count >= 0) {
			synchronized (mWriteBufferLock) {
				byte[] writeBuffer;
				len = Math.min(source.length - offset, mWriteBuffer.length);
				// A source that fits in one chunk is sent as is, without copying into the shared
				// buffer.
				if (offset == 0 && source.length <= mWriteBuffer.length) {
					writeBuffer = source;
				} else {
					System.arraycopy(source, offset, mWriteBuffer, 0, len);
					writeBuffer = mWriteBuffer;
				}

				int ioLen = 0;
				try {
						boolean result = writeCommand(UPDATE_HEAD + HexDump.toHexString(writeBuffer, 0, len));

					if (result) {
						ioLen = len;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// offset advances only when the write was accepted, so a failed chunk is sent
				// again on the next pass.
				offset += ioLen;
				writefilesize = writefilesize + len;
				NLogUtil.d("Wrote amt=" + ioLen + " attempted=" + len+" count: "+count+" writefilesize: "+writefilesize+" filesize: "+filesize);
				if (ioLen == 0)
					count--;
			}
		}
		return offset;
	}


	private static final int CMD_JNI_Upgrade = 0xff02;
	/*
	 * 获取返回数据
	 */
	private String GetRevData(int waitTime) {
		NLogUtil.d(" GetRevData:   start ... " + waitTime);
		// Waits below 100 ms are raised to 100, so at least ten polls happen.
		if(waitTime < 100){
			waitTime = 100;
		}

		int sleepTime = 10;
		int timeSlept = 0;
		while (timeSlept < waitTime) {
			SystemClock.sleep(sleepTime);
			timeSlept += sleepTime;
			if (mRevData != null) {
				NLogUtil.d(" GetRevData:  " + mRevData + "  use time:  " + timeSlept);
				return mRevData;
			}
		}
		NLogUtil.d(" GetRevData:  timeout ");
		return null;
	}

	/**
	 * Same polling as GetRevData but on mRevDataByte, which the "sf" scan path sets.
	 */
	private byte[] GetRevDataByte(int waitTime) {
		NLogUtil.d(" GetRevData:   start ... " + waitTime);
		if(waitTime < 100){
			waitTime = 100;
		}

		int sleepTime = 10;
		int timeSlept = 0;
		while (timeSlept < waitTime) {
			SystemClock.sleep(sleepTime);
			timeSlept += sleepTime;
			if (mRevDataByte != null) {
				NLogUtil.d(" GetRevData:  " + mRevDataByte + "  use time:  " + timeSlept);
				return mRevDataByte;
			}
		}
		NLogUtil.d(" GetRevData:  timeout ");
		return null;
	}

	/**
	 * When savelog is on and the manufacturer is "elmeno", it appends a timestamped line to
	 * Download/log.txt on external storage; it always logs the message.
	 */
	private void ShowMsg(Object msg) {
		if (savelog && StrUtil.MANUFACTURER.equals("elmeno")) {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String timestampString = simpleDateFormat.format(new Date());
				FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory() + "/Download/log.txt",
						true);
				fw.write(timestampString + "  " + msg.toString() + "\n");

				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		NLogUtil.d(msg.toString());
	}


	/**
	 * Reflects isConnect, which is true from the moment connect() starts an attempt, not only once
	 * the link is up.
	 */
	public boolean getStatus() {
		return isConnect;
	}

	/**
	 * Parses the "5DCC" header from hex characters: 4 to 5 packet type, 6 to 7 index, 8 to 9
	 * count, 10 to 13 length; for example "5DCC01000A000A…" gives type 1, index 0, count 10,
	 * length 10.
	 */
	public void sendScanResult(String rawHexString) {
		if (rawHexString != null && rawHexString.length() > 18) {
			if (rawHexString.startsWith("5DCC")) { // start packet head hex
				int packetCmd = Integer.parseInt(rawHexString.substring(4, 6), 16);
				int indx = Integer.parseInt(rawHexString.substring(6, 8), 16);
				int count = Integer.parseInt(rawHexString.substring(8, 10), 16);
				int lenthhex = Integer.parseInt(rawHexString.substring(10, 14), 16);

                // A single packet (type 1) is handled only when count equals length; its payload
                // is extracted, stored as the response and routed by its prefix.
                if (packetCmd == 1 && count == lenthhex) {

                    String result = NBluetoothUtil.subHexString(rawHexString, 14, 4);
                    if (result == null) {
                        return;
                    }

                    mRevData = result;
                    BleUpdate.setmRevData(mRevData);

                    // A "0200" payload of at least 16 characters is a scan code whose type is in
                    // payload characters 10 to 11.
                    if (result.startsWith("0200") && result.length() >= 16) {
                        String length = NBluetoothUtil.subHexString(result, 12, 2);
                        int codeType = Integer.parseInt(result.substring(10, 12), 16);
                        postData(length, codeType, rawHexString);
                    } else if (result.startsWith("020130303030") && result.endsWith("063B03")) {
                        String configHex = NBluetoothUtil.subHexString(result, 12, 6);
                        handleConfigCallback(configHex);
                    } else if (result.startsWith("7E")) {
                        String batteryLevel = NBluetoothUtil.subHexString(rawHexString, 48, 6);
                        postData(batteryLevel, 0, rawHexString);
                        
                    } else {
                        handleConfigCallbackReturnHex(result);
                    }
                } else if (packetCmd > 1) {
                    // Index 0 starts a new raw log; later packets are appended to it with a
                    // newline, and the log travels with the assembled result.
                    if (indx == 0) {
                        this.rawHexString = rawHexString;
                    } else {
                        this.rawHexString = this.rawHexString + rawHexString + "\n";
                    }
                    // appendHexString returns non-null only once the multi-packet code is
                    // complete; the result is then posted and the stored code type reset for the
                    // next code.
                    String codeData = NBluetoothUtil.appendHexString(rawHexString, packetCmd, indx, count,
                            lenthhex);
                    if (codeData != null) {
                        mRevData = codeData;
                        BleUpdate.setmRevData(mRevData);
                        postData(mRevData, NBluetoothUtil.currentPacketCodeType, this.rawHexString);
                        NBluetoothUtil.currentPacketCodeType = 0;
                    }

                }
			}
		}

		NLogUtil.d("sendScanResult mRevData = " + mRevData);
	}

	private void handleConfigCallbackReturnHex(String hex) {

	}
	/**
	 * Raw packets of the current multi-packet scan, kept between calls to sendScanResult.
	 */
	String rawHexString = "";
	private void handleConfigCallback(String hex) {
		if (hex != null) {
			String result = NBluetoothUtil.fromHexString(hex);
			NLogUtil.d(" handleConfigCallback:  " + hex + "  " + result);
			if (result != null) {
				result.startsWith("@WLSRSS");
			}

			if (result != null && result.startsWith("@WLSQCS")) {
				int state = !result.endsWith("0")? 1 : 0; // 0: Not charging; 1: charging
				NBluetoothUtil.sendBatteryChargeStateInfo(mContext, state);
			}
		}
	}

    /**
     * Turns a hex result into text with the platform default charset and broadcasts it as the sf
     * scan result; codeType is only logged, and a null result sends nothing.
     */
    private void postData(String result, int codeType, String rawHexString) {

    	if (result == null) {
    		return;
    	}
    	
    	String scanResultHex = result;
    	String scanResult = new String(NBluetoothUtil.getHexBytes(result));


		NLogUtil.i("postData: hex: [" + scanResultHex + "]  parse: [" + scanResult + "] codeType = [" + CodeType.getCodeTypeString(codeType) + "] callback: " );
		broadcastData("sf.action.SCAN_CODE_RESULT", "EXTRA_CODE_RESULT", scanResult);
    	
    }

	/**
	 * Sends the action with the device MAC and the device.
	 */
	private void sendExtraDeviceBroadcast(final String action, final BluetoothDevice device) {
		final Intent intent = new Intent(action);
		intent.putExtra("mac", device.getAddress());
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		sendBroadcast(intent);
	}

	/**
	 * Same as above plus EXTRA_STATUS, which carries the raw or converted GATT status.
	 */
	private void sendExtraDeviceBroadcast(final String action, final BluetoothDevice device, int status) {
		final Intent intent = new Intent(action);
		intent.putExtra("mac", device.getAddress());
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * Puts data under EXTRA_DATA, the key receivers of the service's own actions read.
	 */
	private void broadcastUpdate(final String action, String data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);
	}

	/**
	 * Lets the caller choose the extra key, as the sf actions use their own keys.
	 */
	private void broadcastData(final String action, final String extra, final String data) {
		final Intent intent = new Intent(action);
		intent.putExtra(extra, data);
		sendBroadcast(intent);
	}

	private void broadcastData(final String action, final String extra, final int data) {
		final Intent intent = new Intent(action);
		intent.putExtra(extra, data);
		sendBroadcast(intent);
	}

	/**
	 * Builds the intent's payload from the characteristic; for a value that is null or empty the
	 * intent is still sent without EXTRA_DATA.
	 */
	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		NLogUtil.d("broadcastUpdate");
		final Intent intent = new Intent(action);

		if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
			int flag = characteristic.getProperties();
			int format = -1;
			// Bit 0 of the characteristic's properties selects a 16-bit or an 8-bit reading, taken
			// at offset 1.
			if ((flag & 0x01) != 0) {
				format = BluetoothGattCharacteristic.FORMAT_UINT16;
				NLogUtil.d("Heart rate format UINT16.");
			} else {
				format = BluetoothGattCharacteristic.FORMAT_UINT8;
				NLogUtil.d("Heart rate format UINT8.");
			}
			final int heartRate = characteristic.getIntValue(format, 1);
			NLogUtil.d(String.format("Received heart rate: %d", heartRate));
			intent.putExtra(EXTRA_DATA, String.valueOf(heartRate));
		} else {
			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
				final StringBuilder stringBuilder = new StringBuilder(data.length);
				// Each byte becomes two hex digits and a space; bytes 0x41 and 0x0D give "41 0D ".
				for (byte byteChar : data) {
					stringBuilder.append(String.format("%02X ", byteChar));
				}
				// Only SCAN_DATA gets the value as text; SCAN_DATA_HEX gets the spaced hex form.
				if(action.equals(SCAN_DATA)){
					intent.putExtra(EXTRA_DATA, new String(data));
				}
				if(action.equals(SCAN_DATA_HEX)){
					intent.putExtra(EXTRA_DATA, stringBuilder.toString());
				}


				if(action.equals("sf.action.SCAN_CODE_RESULT")){
					intent.putExtra("EXTRA_CODE_RESULT", new String(data));
				}
			}
		}

		sendBroadcast(intent);
	}
	
}
