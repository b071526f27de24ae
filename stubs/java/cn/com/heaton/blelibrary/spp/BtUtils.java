// Stand-in for cn.com.heaton.blelibrary.spp.BtUtils (heaton blelibrary, not served): answers a
// pairing request through the BluetoothDevice methods named on the device's class.
package cn.com.heaton.blelibrary.spp;

import android.bluetooth.BluetoothDevice;

public class BtUtils {

    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        return (Boolean) btClass.getMethod("setPin", byte[].class).invoke(device, (Object) pin.getBytes());
    }

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        return (Boolean) btClass.getMethod("createBond").invoke(device);
    }

    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device) throws Exception {
        return (Boolean) btClass.getMethod("cancelPairingUserInput").invoke(device);
    }
}
