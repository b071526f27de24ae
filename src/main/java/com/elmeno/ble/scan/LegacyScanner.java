/*
 * Runs a legacy LE scan and reports accepted results to its listeners. startScan and stopScan flip
 * the volatile scanning flag that gates every callback. In scan-to-connect mode, handleScanResult
 * reports only the scanner whose advertised mac equals matchMac and then stops the scan quietly.
 * handleScanResult, startScan and stopScan share the object lock.
 */
package com.elmeno.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.callback.NlsScanListener;
import com.elmeno.ble.util.NLogUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scanner on BluetoothAdapter.startLeScan. A scanner that has read a connect code advertises the
 * code's mac (12 characters, without colons) after the last 0xFF 0x00 byte pair of its
 * advertisement.
 */
public class LegacyScanner implements Scanner {
    private final NlsBleManager manager;
    private final BluetoothAdapter bluetoothAdapter;
    private final List<NlsScanListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set only after startLeScan succeeds; results that arrive while it is false are dropped.
     */
    private volatile boolean scanning;
    private volatile boolean scanToConnect;
    /**
     * Colons are removed before the comparison and case is ignored, so "aa:bb:cc:dd:ee:ff" matches
     * an advertised "AABBCCDDEEFF".
     */
    private volatile String matchMac;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            handleScanResult(device, rssi, scanRecord);
        }
    };

    public LegacyScanner(@NonNull NlsBleManager manager, @NonNull BluetoothAdapter bluetoothAdapter) {
        this.manager = manager;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    private synchronized void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results below the configured limit are dropped; with -120, a result at -121 dBm is
        // ignored and one at -120 dBm is kept.
        if (!scanning || device == null || rssi < manager.getScanConfiguration().getRssiLowLimit()) {
            return;
        }
        if (scanToConnect) {
            String advertised = parseMatchMac(scanRecord);
            // Read once into a local, so a setMatchMac call between the null check and the
            // comparison cannot change the value used.
            String mac = matchMac;
            if (advertised == null || mac == null || !advertised.equalsIgnoreCase(mac.replaceAll(":", ""))) {
                return;
            }
            NLogUtil.i("found scanner " + device.getAddress() + " advertising " + advertised);
            // Stopping quietly clears scanning, so later callbacks are dropped; listeners receive
            // this result but no onScanStop.
            stopScan(true);
        }
        NlsBleDevice bleDevice = new NlsBleDevice(device);
        bleDevice.setRssi(rssi);
        bleDevice.setScanRecord(scanRecord);
        for (NlsScanListener listener : listeners) {
            // The advertisement carries no battery state.
            listener.onScanResult(bleDevice, false);
        }
    }

    /**
     * The 12 characters after the last 0xFF 0x00 pair, null when there are none.
     */
    static String parseMatchMac(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int start = -1;
        // The whole record is walked and start is overwritten, so the last pair wins; the bound i
        // + 1 < length keeps the pair inside the array.
        for (int i = 0; i + 1 < scanRecord.length; i++) {
            if ((scanRecord[i] & 0xFF) == 0xFF && scanRecord[i + 1] == 0) {
                start = i + 2;
            }
        }
        // Twelve bytes must follow the pair: a pair at index 20 of a 31-byte record gives start
        // 22, and 22 + 12 = 34 exceeds 31, so the result is null.
        if (start < 0 || start + 12 > scanRecord.length) {
            return null;
        }
        StringBuilder value = new StringBuilder();
        for (int i = start; i < start + 12; i++) {
            value.append((char) (scanRecord[i] & 0xFF));
        }
        return value.toString().toUpperCase(Locale.US);
    }

    @Override
    public void addScanListener(@NonNull NlsScanListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeScanListener(@NonNull NlsScanListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMatchMac(String mac) {
        matchMac = mac;
    }

    @Override
    public synchronized void startScan(@NonNull Context context, boolean isScanToConnect) {
        // A running scan is stopped quietly first, so listeners see a new onScanStart with no
        // onScanStop before it.
        if (scanning) {
            stopScan(true);
        }
        // Set before the adapter checks, so isScanToConnect returns the requested mode even when
        // the start then fails.
        scanToConnect = isScanToConnect;
        if (!bluetoothAdapter.isEnabled()) {
            notifyError(NlsBleStatus.RET_FAIL, "bluetooth is off");
            return;
        }
        boolean started;
        try {
            // Results delivered during the start wait for the lock that this method holds, and are
            // handled only after scanning has become true.
            started = bluetoothAdapter.startLeScan(leScanCallback);
        } catch (SecurityException e) {
            notifyError(NlsBleStatus.RET_FAIL, "no permission to scan: " + e.getMessage());
            return;
        }
        if (!started) {
            notifyError(NlsBleStatus.RET_FAIL, "start scan failed");
            return;
        }
        scanning = true;
        for (NlsScanListener listener : listeners) {
            listener.onScanStart();
        }
    }

    private void notifyError(int errorCode, String message) {
        NLogUtil.e("scan error: " + message);
        for (NlsScanListener listener : listeners) {
            listener.onScanError(errorCode, message);
        }
    }

    @Override
    public synchronized void stopScan(boolean quietly) {
        // Stopping an idle scanner does nothing and tells no listener.
        if (!scanning) {
            return;
        }
        scanning = false;
        try {
            bluetoothAdapter.stopLeScan(leScanCallback);
        } catch (SecurityException e) {
            NLogUtil.e("stop scan: " + e.getMessage());
        }
        if (!quietly) {
            for (NlsScanListener listener : listeners) {
                listener.onScanStop();
            }
        }
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public boolean isScanToConnect() {
        return scanToConnect;
    }

    /**
     * The adapter ends every LE scan when it goes off.
     */
    @Override
    public void onBluetoothOff() {
        // Only the flag is cleared, without a stopLeScan call, and listeners get onScanStop; an
        // idle scanner tells nobody.
        if (scanning) {
            scanning = false;
            for (NlsScanListener listener : listeners) {
                listener.onScanStop();
            }
        }
    }

    @Override
    public void release() {
        // Stops quietly, then drops all listeners, so no listener hears about the stop.
        stopScan(true);
        listeners.clear();
    }
}
