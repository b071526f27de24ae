package com.elmeno.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * The scanner's GATT services: the Nordic UART service (codes and replies come on TX, commands
 * go to RX) and the standard battery service.
 */
public class UUIDManager {
    public static final UUID SERVICE_UUID_NORDIC_UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CHARACTERISTIC_UUID_UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CHARACTERISTIC_UUID_UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The battery service and level characteristic are the standard 16-bit ids, expanded with the
     * Bluetooth base UUID.
     */
    public static final UUID SERVICE_UUID_BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public static boolean isNordicUartTxCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Takes null, so callbacks can pass a characteristic straight in.
        return characteristic != null && CHARACTERISTIC_UUID_UART_TX.equals(characteristic.getUuid());
    }
}
