/*
 * Wraps a BluetoothDevice together with its scan data (scan result, raw advertising bytes, signal
 * strength) and connection bookkeeping (the public int state, an internal ConnectionState and an
 * error code), so the bundle can travel between components as a Parcelable. writeToParcel writes
 * the fields in a fixed order: device, scan result (API 21+ only), record bytes, rssi, int state,
 * enum ordinal or -1, error code. The Parcel constructor and readFromParcel read them back in that
 * same order, so a change to one of the three must be made in all of them. The name and address
 * accessors turn a missing device or value into an empty string.
 */
package com.elmeno.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elmeno.ble.connect.ConnectionState;

public class NlsBleDevice implements Parcelable {
    private BluetoothDevice originDevice;
    @Nullable
    ScanResult scanResult;                                  /* Android LOLLIPOP+以上才有 */
    @Nullable
    byte[] scanRecord;
    /**
     * Starts at -120 and keeps that value until setRssi is called.
     */
    int rssi = -120;

    /**
     * -1 equals NlsBleManager.CONNECTION_STATE_IDLE, the state before any connect attempt.
     */
    private int connectionState = -1;

    private int errCode = NlsBleStatus.RET_OK;

    public NlsBleDevice() {
    }

    public NlsBleDevice(BluetoothDevice originDevice, int connectionState, int errCode) {
        // With a null device the setters are skipped, so connectionState stays -1 and errCode
        // stays RET_OK whatever was passed in.
        if (originDevice == null) return ;
        setOriginDevice(originDevice);
        setConnectionState(connectionState);
        setErrCode(errCode);
    }

    public NlsBleDevice(@NonNull String macAddress) {
        // Resolves the MAC through the default adapter; getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        this(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress));
    }

    public NlsBleDevice(BluetoothDevice originDevice) {
        this(originDevice, -1);
    }

    public NlsBleDevice(BluetoothDevice originDevice, int connectionState) {
       this(originDevice, connectionState, NlsBleStatus.RET_OK);
    }

    protected NlsBleDevice(Parcel in) {
        originDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // The scan result slot is only present on API 21+, matching the check in writeToParcel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        }
        scanRecord = in.createByteArray();
        rssi = in.readInt();
        connectionState = in.readInt();
        int tmpConnectStatus = in.readInt();
        // -1 restores a null state; any other value indexes ConnectionState.values(), so
        // reordering the enum changes how values already written are read back.
        innerConnState = tmpConnectStatus == -1 ? null : ConnectionState.values()[tmpConnectStatus];
        errCode = in.readInt();
    }

    public static final Creator<NlsBleDevice> CREATOR = new Creator<NlsBleDevice>() {

        @Override
        public NlsBleDevice createFromParcel(Parcel source) {
            return new NlsBleDevice(source);
        }

        @Override
        public NlsBleDevice[] newArray(int size) {
            return new NlsBleDevice[size];
        }
    };

    public BluetoothDevice getOriginDevice() {
        return originDevice;
    }

    public void setOriginDevice(BluetoothDevice originDevice) {
        this.originDevice = originDevice;
    }

    @Nullable
    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(@Nullable ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    @Nullable
    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(@Nullable byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * 连接状态，参考 NlsBleManager.CONNECTION_STATE_XXX
     */
    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * Defaults to IDLE, but it can become null after unparcelling a stored -1.
     */
    private ConnectionState innerConnState = ConnectionState.IDLE;

    public ConnectionState getInnerConnState() {
        return innerConnState;
    }

    public void setInnerConnState(ConnectionState innerConnState) {
        this.innerConnState = innerConnState;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "NlsBleDevice{" +
                "deviceName=" + getName() +
                ", address=" + getAddress() +
                '}';
    }

    public String getAddress() {
        return originDevice != null && originDevice.getAddress() != null ? originDevice.getAddress() : "";
    }

    public String getName() {
        return originDevice != null && originDevice.getName() != null ? originDevice.getName() : "";
    }

    public int getBondState() {
        // -1 when no device is wrapped; otherwise the platform bond state, matching
        // NlsBleManager.BOND_STATE_*.
        return originDevice == null ? -1 : originDevice.getBondState();
    }

    /**
     * Returns null when connectability is unknown: below API 26, or when no scan result was kept;
     * callers treat null as possibly connectable.
     */
    @Nullable
    public Boolean isConnectable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && scanResult != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return scanResult.isConnectable();
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(originDevice, flags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dest.writeParcelable(scanResult, flags);
        }
        dest.writeByteArray(this.scanRecord);
        dest.writeInt(rssi);
        dest.writeInt(connectionState);
        // Null is written as -1 so the reader can tell it apart from ordinal 0.
        dest.writeInt(innerConnState == null ? -1 : innerConnState.ordinal());
        dest.writeInt(errCode);
    }

    /**
     * Refills this existing instance from a parcel in the same field order as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel in) {
        originDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        }
        scanRecord = in.createByteArray();
        rssi = in.readInt();
        connectionState = in.readInt();
        int tmpConnectStatus = in.readInt();
        innerConnState = tmpConnectStatus == -1 ? null : ConnectionState.values()[tmpConnectStatus];
        errCode = in.readInt();
    }
}
