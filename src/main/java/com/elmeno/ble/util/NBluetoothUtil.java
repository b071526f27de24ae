package com.elmeno.ble.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elmeno.badgeservice.BadgeService;
import com.elmeno.badgeservice.BmpData;
import com.elmeno.ble.BluetoothUtils;
import com.elmeno.ble.SampleGattAttributes;

import java.util.Locale;
import java.util.UUID;

/**
 * Bluetooth helpers of the library and the hex text the scanner protocol is written in.
 * Commands go out framed as "~ SOH 0000 command ; ETX" (hex 7E01 30303030 .. 3B03); the scanner's
 * replies come back as "STX SOH 0000 .. ACK ; ETX" (020130303030 .. 063B03).
 */
public class NBluetoothUtil {
    /**
     * This is "~ SOH 0000" written as hex text.
     */
    private static final String WRITE_PACKET_HEAD = "7E0130303030";
    private static final String WRITE_PACKET_END = "3B03";

    /**
     * Barcode type of the last multi-packet scan result that appendHexString completed.
     */
    public static int currentPacketCodeType;
    /**
     * This buffer is shared by all callers, so only one multi-packet result can be assembled at a
     * time.
     */
    private static final StringBuilder packetBuffer = new StringBuilder();

    public static String getMac() {
        return BluetoothUtils.getMac();
    }

    public static String getStringRandom(int length) {
        return BluetoothUtils.getStringRandom(length);
    }

    public static BmpData getDMBMP(String content) {
        return BadgeService.generateDmCodeFromJNI(content);
    }

    public static BmpData getCODE128BMP(String content) {
        return BadgeService.generateCode128CodeFromJNI(content);
    }

    public static boolean isSupportBluetooth(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking makes negative bytes print as two digits, e.g. -1 gives "FF".
            builder.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        // With an odd length the last character is ignored. Text that is not hex throws
        // NumberFormatException.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] getHexBytes(String hexString) {
        return hexStringToBytes(hexString);
    }

    public static String fromHexString(String hexString) {
        return NConvertUtil.hexString2RealString(hexString);
    }

    public static String stringtoHex(String str) {
        // getBytes uses the platform default charset.
        return str == null ? null : bytesToHexString(str.getBytes());
    }

    public static boolean isHexString(String str) {
        // The empty string passes this check.
        return str != null && str.length() % 2 == 0 && str.matches("[0-9A-Fa-f]*");
    }

    /**
     * Frames a hex command for writing to the scanner.
     */
    public static String getWriteDataPacket(String hexCommand) {
        // For example, "41" becomes "7E0130303030413B03".
        return WRITE_PACKET_HEAD + hexCommand + WRITE_PACKET_END;
    }

    /**
     * The hex text between a head of headLength and a tail of tailLength characters, null when
     * the text is null or shorter than both.
     */
    public static String subHexString(String hexString, int headLength, int tailLength) {
        // With a head of 14 and a tail of 4, text of exactly 18 characters gives "".
        if (hexString == null || hexString.length() < headLength + tailLength) {
            return null;
        }
        return hexString.substring(headLength, hexString.length() - tailLength);
    }

    /**
     * Collects the payloads of a scan result sent in packetCount 5DCC packets, index counting from
     * 0. Returns the code once the last packet is in, with its type in currentPacketCodeType, and
     * null before.
     */
    public static synchronized String appendHexString(String rawHexString, int packetCount, int index, int count, int length) {
        // Each packet loses 14 hex characters of head and 4 of tail, keeping only its payload.
        String payload = subHexString(rawHexString, 14, 4);
        if (payload == null) {
            return null;
        }
        if (index == 0) {
            // Index 0 starts a new result and discards any unfinished one.
            packetBuffer.setLength(0);
        }
        packetBuffer.append(payload);
        // With packetCount 3, indexes 0 and 1 return null and index 2 returns the result.
        if (index < packetCount - 1) {
            return null;
        }
        String result = packetBuffer.toString();
        packetBuffer.setLength(0);
        // currentPacketCodeType keeps its previous value when the result is not framed this way.
        // In a framed result, characters 10 and 11 hold the type and the code runs from 12 up to
        // the last 2 characters.
        if (result.startsWith("0200") && result.length() >= 16) {
            currentPacketCodeType = Integer.parseInt(result.substring(10, 12), 16);
            return subHexString(result, 12, 2);
        }
        return result;
    }

    /**
     * The address the scanner's DFU bootloader advertises under: the last byte of its address
     * plus one.
     */
    public static String getOTAMAC(String address) {
        // The last byte wraps without a carry, so "...:1F" gives "...:20" and "...:FF" gives
        // "...:00". The address is expected to end in two hex digits.
        int last = (Integer.parseInt(address.substring(address.length() - 2), 16) + 1) & 0xFF;
        return address.substring(0, address.length() - 2) + String.format(Locale.US, "%02X", last);
    }

    /**
     * Turns notifications of the characteristic on or off, locally and in its client
     * configuration descriptor.
     */
    public static boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        // The local switch must succeed before the descriptor write is attempted.
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            // A characteristic without the descriptor only gets the local switch, and that still
            // counts as success.
            return true;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // True only means the write was queued. The outcome arrives in onDescriptorWrite.
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Whether the device's link (the HID link of a bonded scanner) is up.
     */
    public static boolean isConnected(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        try {
            // This is a hidden method, so any reflection failure reads as not connected.
            return (Boolean) BluetoothDevice.class.getMethod("isConnected").invoke(device);
        } catch (Exception e) {
            NLogUtil.e("isConnected: " + e);
            return false;
        }
    }

    public static boolean isHidConnected(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress accepts only uppercase, colon-separated addresses.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        return isConnected(adapter.getRemoteDevice(mac));
    }

    public static boolean removeBound(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        try {
            return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            NLogUtil.e("removeBond: " + e);
            return false;
        }
    }

    public static void unboundDevice(BluetoothDevice device) {
        if (device != null && device.getBondState() != BluetoothDevice.BOND_NONE) {
            removeBound(device);
        }
    }

    /**
     * Unbonds the device whose address is given as 12 hex digits without colons.
     */
    public static void unboundDevice(String macHex) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || macHex == null || macHex.length() != 12) {
            return;
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            // For example, "aabbccddeeff" becomes "AA:BB:CC:DD:EE:FF".
            mac.append(i == 0 ? "" : ":").append(macHex.substring(i, i + 2).toUpperCase(Locale.US));
        }
        if (BluetoothAdapter.checkBluetoothAddress(mac.toString())) {
            unboundDevice(adapter.getRemoteDevice(mac.toString()));
        }
    }

    /**
     * Tells the app whether the scanner charges (1) or not (0).
     */
    public static void sendBatteryChargeStateInfo(Context context, int state) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("sf.action.BLUETOOTH_CHARGE_STATE_CHANGE");
        intent.putExtra("CHARGE_STATE", state);
        context.sendBroadcast(intent);
    }
}
