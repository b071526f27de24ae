/*
 * Starts bonding one scanner at a time and turns the system's bond-state broadcasts for that
 * scanner into onBondStateChanged calls, which are posted to every registered observer. The
 * constructor registers a receiver for ACTION_BOND_STATE_CHANGED. createBond stores the scanner's
 * address in bondingAddress, and the receiver forwards only broadcasts whose device has that
 * address. The receiver clears the address once the bond reaches a final state. Call release to
 * unregister the receiver and drop all observers.
 */
package com.elmeno.ble.bond;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleEventObserver;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.poster.MethodInfoGenerator;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bonds the scanner found by a scan and tells its observers how the bond of that scanner
 * changes.
 */
public class BondController {
    private final NlsBleManager manager;
    private final List<NlsBleEventObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Written by createBond and release, and read and cleared by the receiver; while it is null,
     * every broadcast is ignored.
     */
    private volatile String bondingAddress;

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || !device.getAddress().equals(bondingAddress)) {
                return;
            }
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
            NLogUtil.i("bond state of " + device.getAddress() + ": " + previousBondState + " -> " + bondState);
            // A BONDED to NONE change, such as when createBond removes an existing bond before
            // bonding again, is dropped without clearing bondingAddress, so the BONDING and BONDED
            // broadcasts that follow still pass the address check.
            if (previousBondState == BluetoothDevice.BOND_BONDED && bondState == BluetoothDevice.BOND_NONE) {
                return;
            }
            // BONDED or NONE ends the attempt, so later broadcasts for this device are ignored
            // until createBond is called again.
            if (bondState != BluetoothDevice.BOND_BONDING) {
                bondingAddress = null;
            }
            notifyBondState(new NlsBleDevice(device), bondState, previousBondState);
        }
    };

    public BondController(@NonNull NlsBleManager manager) {
        this.manager = manager;
        manager.getContext().registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public void addBleEventObserver(@NonNull NlsBleEventObserver observer) {
        // Duplicates are skipped, so an observer added twice is still notified only once per
        // change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeBleEventObserver(@NonNull NlsBleEventObserver observer) {
        observers.remove(observer);
    }

    /**
     * Takes a scanner that is not being bonded already.
     */
    public boolean accept(@NonNull NlsBleDevice bleDevice) {
        return bleDevice.getOriginDevice() != null && bleDevice.getBondState() != BluetoothDevice.BOND_BONDING;
    }

    /**
     * Bonds the scanner afresh: a bond left from an earlier code is removed first, and a bond the
     * stack refuses to start is retried once after removing it. A second refusal counts as a
     * failed bond.
     */
    public void createBond(@NonNull NlsBleDevice bleDevice) {
        // Check accept first, because getOriginDevice is used here without a null check.
        BluetoothDevice device = bleDevice.getOriginDevice();
        bondingAddress = device.getAddress();
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            NBluetoothUtil.removeBound(device);
        }
        boolean started = device.createBond();
        if (!started) {
            NBluetoothUtil.removeBound(device);
            started = device.createBond();
        }
        NLogUtil.i("createBond " + device.getAddress() + " = " + started);
        // After two refusals the failure is reported directly as BONDING to NONE, the pair
        // observers see for a failed bond, and bondingAddress is cleared so no later broadcast is
        // forwarded.
        if (!started) {
            bondingAddress = null;
            notifyBondState(bleDevice, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        }
    }

    private void notifyBondState(NlsBleDevice bleDevice, int bondState, int previousBondState) {
        for (NlsBleEventObserver observer : observers) {
            // Each observer gets its own posted call, and delivery is left to the manager's poster
            // dispatcher.
            manager.getPosterDispatcher().post(observer, MethodInfoGenerator.onBondStateChanged(bleDevice, bondState, previousBondState));
        }
    }

    public void release() {
        // Unregistering a receiver that is not registered, as on a second release, throws; the
        // exception is only logged, so the cleanup below still runs.
        try {
            manager.getContext().unregisterReceiver(bondReceiver);
        } catch (Exception e) {
            NLogUtil.e(e.getMessage());
        }
        observers.clear();
        bondingAddress = null;
    }
}
