/*
 * Wraps the default Bluetooth adapter in a process-wide singleton that discovers, pairs, renames
 * and connects devices, partly by calling adapter and device methods through reflection. Call
 * initProfile first; the adapter then answers asynchronously through mProfileServiceListener,
 * which stores the A2DP, headset and input-device proxies that connect, disConnect, the priority
 * setters and the getters work with. Until that callback arrives, and after closeProfile or
 * onServiceDisconnected, those proxies are null. registerReceiver subscribes a BluetoothReceiver
 * to adapter, device and profile broadcasts, including the input-profile action named by
 * INPUT_CONNECT_STATE_CHANGED.
 */
package com.main.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.lib.common.util.log.KLog;
import com.main.receiver.BluetoothReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@SuppressLint("NewApi")
public class BluetoothUtil {

	/**
	 * Created lazily by getInstance without synchronization and cleared only by destroy.
	 */
	private static BluetoothUtil instance;

	/**
	 * Kept from the first getInstance call and used for profile proxies; a Context passed to later
	 * getInstance calls is ignored.
	 */
	private Context context; 
	private BluetoothAdapter btAdapter;
	private BluetoothA2dp bluetoothA2dp; // 蓝牙音箱连接对象
	private BluetoothHeadset bluetoothHeadset; // 蓝牙耳机连接对象
	private BluetoothProfile bluetoothInputDevice; // 蓝牙press鼠标连接对象
	/**
	 * Profile id read by reflection in initProfile; it stays -1 if BluetoothProfile has no
	 * INPUT_DEVICE field.
	 */
	private int bluetoothInputDeviceProfile;
	/**
	 * These three flags are set to true when the matching proxy connects and reset to false by
	 * closeProfile.
	 */
	private boolean isA2dpComplete;
	private boolean isHeadsetComplete;
	private boolean isInputDeviceComplete;
	public static final String INPUT_CONNECT_STATE_CHANGED = "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED";
	
	public static BluetoothUtil getInstance(Context context) {
		if (instance == null) {
			instance = new BluetoothUtil(context);
		}
		return instance;
	}
	
	private BluetoothUtil(Context context) {
		this.context = context;
		btAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	@SuppressWarnings("unused")
	private void destroy() {
		closeProfile();
		instance = null;
	}
	
	public void initProfile() {
		// The input-device id must be read before the listener runs, because onServiceConnected
		// compares the incoming profile against it.
		bluetoothInputDeviceProfile = getInputDeviceHiddenConstant();
		// Each request is answered later on mProfileServiceListener, so the proxy fields are not
		// yet filled when this method returns.
		btAdapter.getProfileProxy(context, mProfileServiceListener, BluetoothProfile.A2DP);
		btAdapter.getProfileProxy(context, mProfileServiceListener, BluetoothProfile.HEADSET);
		btAdapter.getProfileProxy(context, mProfileServiceListener, bluetoothInputDeviceProfile);
	}
	
	public void closeProfile() {
		// The flags are cleared before the proxies are released.
		isA2dpComplete = false;
		isHeadsetComplete = false;
		isInputDeviceComplete = false;
		btAdapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
		btAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
		btAdapter.closeProfileProxy(bluetoothInputDeviceProfile, bluetoothInputDevice);
	}
	
	public void registerReceiver(Context context, BluetoothReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(INPUT_CONNECT_STATE_CHANGED);
		intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		// Registers on the Context passed in, not on the stored one, so unRegisterReceiver must be
		// called on that same Context.
		context.registerReceiver(receiver, intentFilter);
	}
	
	public void unRegisterReceiver(Context context, BluetoothReceiver receiver) {
		context.unregisterReceiver(receiver);
	}
	
	public void startSearch() {
		// The isDiscovering check makes repeated calls harmless while a scan is already running;
		// stopSearch mirrors this.
		if (!btAdapter.isDiscovering()) {
			btAdapter.startDiscovery();
		}
	}

	public void stopSearch(){
		if(btAdapter.isDiscovering()){
			btAdapter.cancelDiscovery();
		}
	}
	
	// hidden_constant
	private int getInputDeviceHiddenConstant() {
		// Returned unchanged when no public static final field named INPUT_DEVICE exists or
		// reading it throws.
		int retVal = -1;
		// BluetoothInputDevice
		Field[] fields = BluetoothProfile.class.getFields();
		for (Field field : fields) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) && Modifier.isPublic(mod) && Modifier.isFinal(mod)) {
				try {
					if ("INPUT_DEVICE".equals(field.getName())) {
						retVal = (int) field.get(null);
					}
				} catch (Exception e) {
					KLog.e(Log.getStackTraceString(e));
				}
			}
		}
		return retVal;
	}
	
	// 配对
	public void pair(BluetoothDevice bluetoothDevice) {
		try {
			// createBond is called through reflection and any failure is only logged, so callers
			// get no success signal and should watch ACTION_BOND_STATE_CHANGED.
			Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
			createBondMethod.invoke(bluetoothDevice);
		} catch (Exception e) {
			KLog.e(Log.getStackTraceString(e));
		}
	}
	
	// 解除匹配
	public void unPair(BluetoothDevice bluetoothDevice) {
		try {
			Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
			removeBondMethod.invoke(bluetoothDevice);
		} catch (Exception e) {
			KLog.e(Log.getStackTraceString(e));
		}
	}
	
	// 重命名
	public Boolean rename(BluetoothDevice bluetoothDevice, String name) {
		try {
			Method setAliasMethod = BluetoothDevice.class.getMethod("setAlias", String.class);
			// Returns the result of setAlias; if the call throws, it is logged and false is
			// returned instead.
			return ((Boolean) setAliasMethod.invoke(bluetoothDevice, name)).booleanValue();
		} catch (Exception e) {
			KLog.e(Log.getStackTraceString(e));
		}
		return false;
	}

	public BluetoothAdapter getBtAdapter() {
		return btAdapter;
	}
	
	/**
	 * Returns true whenever both reflective calls complete without throwing; the values they
	 * return are not checked.
	 */
	public boolean setDiscoverableTimeout(int timeout) {  
		try {
			Method setDiscoverableTimeoutMethod = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
			setDiscoverableTimeoutMethod.setAccessible(true);
			Method setScanModeMethod = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
			setScanModeMethod.setAccessible(true);
			setDiscoverableTimeoutMethod.invoke(btAdapter, timeout);
			// The same timeout is passed to setScanMode so the adapter becomes connectable and
			// discoverable for that duration.
			setScanModeMethod.invoke(btAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, timeout);
			return true;  
		} catch (Exception e) {
			KLog.e(Log.getStackTraceString(e));
		}
		return false;  
	}
	
	private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
		
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			KLog.e("onServiceConnected profile=" + profile);
			// The proxy is routed by profile id, and the cast matches the type the adapter gives
			// for A2DP and HEADSET.
			if (profile == BluetoothProfile.A2DP) {
				bluetoothA2dp = (BluetoothA2dp) proxy;
				isA2dpComplete = true;
			} else if (profile == BluetoothProfile.HEADSET) {
				bluetoothHeadset = (BluetoothHeadset) proxy;
				isHeadsetComplete = true;
			} else if (profile == bluetoothInputDeviceProfile) {
				bluetoothInputDevice = proxy;
				isInputDeviceComplete = true;
			}
		}
		@Override
		public void onServiceDisconnected(int profile) {
			KLog.d("onServiceDisconnected profile=" + profile);
			if (profile == BluetoothProfile.A2DP) {
				bluetoothA2dp = null;
			} else if (profile == BluetoothProfile.HEADSET) {
				bluetoothHeadset = null;
			} else if (profile == bluetoothInputDeviceProfile) {
				bluetoothInputDevice = null;
			}
		}
	};
	
	/**
	 * Looks up connect on clazz, for example BluetoothA2dp.class with getBluetoothA2dp(); true
	 * means only that the invocation did not throw, not that the link is up.
	 */
	public boolean connect(Class<?> clazz , BluetoothProfile bluetoothProfile, BluetoothDevice bluetoothDevice) {
        try {
        	Method connectMethod = clazz.getMethod("connect", BluetoothDevice.class);
            connectMethod.setAccessible(true);
            connectMethod.invoke(bluetoothProfile, bluetoothDevice);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}
	
	/**
	 * Works like connect but calls disconnect; here too, true only means no exception was thrown.
	 */
	public boolean disConnect(Class<?> clazz , BluetoothProfile bluetoothProfile, BluetoothDevice bluetoothDevice) {
        try {
        	Method disconnetMethod = clazz.getMethod("disconnect", BluetoothDevice.class);
            disconnetMethod.setAccessible(true);
            disconnetMethod.invoke(bluetoothProfile, bluetoothDevice);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}
	
	/**
     * 设置蓝牙a2dp是否优先
     * */
    public void setPriorityBluetoothA2dp(Class<?> clazz, BluetoothDevice bluetoothDevice, int priority) {
        // Does nothing until the A2DP proxy has connected; the headset variant below applies the
        // same guard to its own proxy.
        if (bluetoothA2dp == null)
            return;
        try {
            Method setPriorityMethod = clazz.getMethod("setPriority", BluetoothDevice.class, int.class);
            setPriorityMethod.setAccessible(true);
            setPriorityMethod.invoke(bluetoothA2dp, bluetoothDevice, priority);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置蓝牙HEADSET是否优先
     * */
    public void setPriorityBluetoothHeadset(Class<?> clazz, BluetoothDevice bluetoothDevice, int priority) {
        if (bluetoothHeadset == null)
            return;
        try {
            Method setPriorityMethod = clazz.getMethod("setPriority", BluetoothDevice.class, int.class);
            setPriorityMethod.setAccessible(true);
            setPriorityMethod.invoke(bluetoothHeadset, bluetoothDevice, priority);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public BluetoothA2dp getBluetoothA2dp() {
		return bluetoothA2dp;
	}
	
	public BluetoothHeadset getBluetoothHeadset() {
		return bluetoothHeadset;
	}
	
	public BluetoothProfile getBluetoothInputDevice() {
		return bluetoothInputDevice;
	}
	
	public void openBluetooth() {
		// Both toggles check isEnabled first, so a call that matches the current state does
		// nothing.
		if (!btAdapter.isEnabled()) {
				btAdapter.enable();
		}
	}
	
	public void closeBluetooth() {
		if (btAdapter.isEnabled()) {
			btAdapter.disable();
		}
	}
}
