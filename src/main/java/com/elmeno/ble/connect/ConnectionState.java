package com.elmeno.ble.connect;

/**
 * Where a connection is. NlsBleDevice parcels the ordinal, so constants are only ever added at
 * the end.
 */
public enum ConnectionState {
    IDLE,
    CONNECTING,
    SERVICE_DISCOVERING,
    SERVICE_DISCOVERED,
    DISCONNECTED,
    /**
     * Final state, set by release(); connect() opens no link after it.
     */
    RELEASED
}
