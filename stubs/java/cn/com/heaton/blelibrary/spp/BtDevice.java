// Stand-in for cn.com.heaton.blelibrary.spp.BtDevice (heaton blelibrary, not served): a classic
// Bluetooth device as found by discovery, with its signal strength and connection state. Devices
// sort by name, then address.
package cn.com.heaton.blelibrary.spp;

import android.bluetooth.BluetoothDevice;

public class BtDevice implements Comparable<BtDevice> {

    private final BluetoothDevice mDevice;
    private int mRssi;
    private int mState = BtManager.STATE_DISCONNECTED;

    public BtDevice(BluetoothDevice device, int rssi) {
        mDevice = device;
        mRssi = rssi;
    }

    BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return mDevice.getName();
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    public void setState(int state) {
        mState = state;
    }

    public boolean isConnected() {
        return mState == BtManager.STATE_CONNECTED;
    }

    public boolean isPair() {
        return mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    @Override
    public int compareTo(BtDevice other) {
        String name = getName() == null ? "" : getName();
        String otherName = other.getName() == null ? "" : other.getName();
        int byName = name.compareToIgnoreCase(otherName);
        return byName != 0 ? byName : getAddress().compareTo(other.getAddress());
    }
}
