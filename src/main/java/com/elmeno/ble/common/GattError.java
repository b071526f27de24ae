package com.elmeno.ble.common;

import android.bluetooth.BluetoothGatt;

import com.elmeno.ble.NlsBleStatus;

/**
 * Maps the stack's connection statuses to NlsBleStatus codes.
 */
public class GattError {
    /**
     * The status the stack reports when it has no room for another connection (GATT_FAILURE).
     */
    private static final int GATT_TOO_MANY_OPEN_CONNECTIONS = 0x101;

    /**
     * 0 (success) gives RET_OK; "too many open connections" gives ERR_TOO_MANY_OPEN_CONNECTIONS;
     * any other status s gives -(2000 + s), e.g. 0x13 gives ERR_GATT_CONN_TERMINATE_PEER_USER and
     * 0x85 ERR_GATT_ERROR.
     */
    public static int convertConnErrorToNlsStatus(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            return NlsBleStatus.RET_OK;
        }
        // Checked before the general rule, so 0x101 gets its own code instead of -2257.
        if (status == GATT_TOO_MANY_OPEN_CONNECTIONS) {
            return NlsBleStatus.ERR_TOO_MANY_OPEN_CONNECTIONS;
        }
        // For example, status 8 gives -2008.
        return -2000 - status;
    }
}
