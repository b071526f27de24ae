/*
 * Emulates a USB mass-storage stick for Robolectric tests. attach builds a 64 MiB disk image in a
 * static array, formats one FAT32 partition on it, and registers a matching device with the
 * UsbManager shadow. Every connection to that device is this shadow. A bulk OUT transfer is either
 * a SCSI command block wrapper or the data of a write. Each command prepares what the next bulk IN
 * transfers return: first any data, then the 13-byte status. attach must run before any transfer,
 * since the disk is created there.
 */
package com.beldenex.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A USB stick for the tests: a mass-storage device on the UsbManager shadow whose connection
 * answers the SCSI commands of the bulk-only transport (inquiry, capacity, read and write of
 * sectors) from a disk in memory that holds one empty FAT32 partition.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbStick extends ShadowUsbDeviceConnection {
    /**
     * 128 Ki sectors of 512 bytes make 67,108,864 bytes.
     */
    private static final int SECTOR = 512;
    private static final int SECTORS = 128 * 1024;
    /**
     * The partition starts at sector 8 and runs to the end of the disk.
     */
    private static final int PARTITION = 8;
    private static final int RESERVED = 32;
    private static final int FAT_SECTORS = 512;
    private static final int CLUSTER_SECTORS = 8;
    /**
     * Static, so every shadowed connection reads and writes the disk that the last attach built;
     * each attach starts a fresh, zeroed disk.
     */
    private static byte[] disk;

    /**
     * Data phase of the last command, if it had one; IN transfers drain it before the status.
     */
    private ByteBuffer dataIn;
    /**
     * Status of the last command, flipped and ready for reading; 13 bytes is the size of a
     * bulk-only command status wrapper.
     */
    private final ByteBuffer status = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
    /**
     * Disk byte offset where the next OUT data of a WRITE goes; writeLeft is how many bytes of
     * that write are still owed.
     */
    private int writeAt;
    private int writeLeft;

    /** Plugs an empty stick in, with the app's permission to use it. */
    public static void attach(Context context) {
        disk = new byte[SECTORS * SECTOR];
        ByteBuffer d = ByteBuffer.wrap(disk).order(ByteOrder.LITTLE_ENDIAN);
        // the partition table: one FAT32 (LBA) partition
        d.put(446 + 4, (byte) 0x0c).putInt(446 + 8, PARTITION).putInt(446 + 12, SECTORS - PARTITION);
        // Boot signature that marks the first sector as holding a partition table.
        d.put(510, (byte) 0x55).put(511, (byte) 0xaa);
        int boot = PARTITION * SECTOR;
        // FAT32 boot sector fields: 512 bytes per sector, 8 sectors per cluster, 32 reserved
        // sectors, two FATs of 512 sectors each, the partition's sector count, the root directory
        // in cluster 2 and the info sector at partition sector 1.
        d.putShort(boot + 11, (short) SECTOR).put(boot + 13, (byte) CLUSTER_SECTORS).putShort(boot + 14, (short) RESERVED)
                .put(boot + 16, (byte) 2).putInt(boot + 32, SECTORS - PARTITION).putInt(boot + 36, FAT_SECTORS)
                .putInt(boot + 44, 2).putShort(boot + 48, (short) 1).put(boot + 510, (byte) 0x55).put(boot + 511, (byte) 0xaa);
        // Data clusters left after the reserved sectors and both FATs: (131072 - 8 - 32 - 1024) /
        // 8 = 16251.
        int clusters = (SECTORS - PARTITION - RESERVED - 2 * FAT_SECTORS) / CLUSTER_SECTORS;
        int info = boot + SECTOR;
        // Info sector at partition sector 1: its signatures, a free cluster count of 16250 (all
        // but the root's cluster) and a next-free-cluster hint of 3.
        d.putInt(info, 0x41615252).putInt(info + 484, 0x61417272).putInt(info + 488, clusters - 1)
                .putInt(info + 492, 3).putInt(info + 508, 0xaa550000);
        // both FATs: the two reserved entries and the root directory in cluster 2
        for (int fat = 0; fat < 2; fat++) {
            // The first FAT begins at partition sector 32 and the second at 32 + 512 = 544.
            int at = boot + (RESERVED + fat * FAT_SECTORS) * SECTOR;
            d.putInt(at, 0x0ffffff8).putInt(at + 4, 0x0fffffff).putInt(at + 8, 0x0fffffff);
        }

        // Address 0x02 is a bulk OUT endpoint and 0x81 a bulk IN one, since bit 7 of a USB
        // endpoint address marks IN.
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface intf = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50);
        intf.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0x80, 50);
        config.setInterfaces(new Parcelable[]{intf});
        // The serial reader hands back the same serial the builder was given.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0781, 0x5567, 0, 0, 0, "SanDisk", "Flash Disk", "1.00",
                new UsbConfiguration[]{config}, "S0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "S0001";
                    }
                });
        // Passing true also grants the app permission for the device.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        // IN transfers hand out the pending data phase while it lasts, then the status. A read
        // longer than what is left gets only what is left, and once both are drained a read
        // returns 0.
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            ByteBuffer from = dataIn != null && dataIn.hasRemaining() ? dataIn : status;
            int n = Math.min(length, from.remaining());
            from.get(buffer, offset, n);
            return n;
        }
        // While a WRITE still owes bytes, each OUT transfer is its data and is copied whole into
        // the disk. Only after the count reaches zero is the next OUT parsed as a new command.
        if (writeLeft > 0) {
            System.arraycopy(buffer, offset, disk, writeAt, length);
            writeAt += length;
            writeLeft -= length;
            return length;
        }
        // a command block wrapper: its tag, then the SCSI command from byte 15
        int tag = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt(offset + 4);
        // SCSI fields are big-endian, which is ByteBuffer's default. This second view therefore
        // reads the logical block from command bytes 2 to 5 and the block count from bytes 7 and 8
        // of a 10-byte READ or WRITE.
        ByteBuffer command = ByteBuffer.wrap(buffer);
        int sector = command.getInt(offset + 17);
        int count = command.getShort(offset + 22) & 0xffff;
        // Clearing the data phase keeps leftovers of an earlier command from being served ahead of
        // this command's status.
        dataIn = null;
        switch (buffer[offset + 15] & 0xff) {
            case 0x12:
                // INQUIRY answers 36 zero bytes.
                dataIn = ByteBuffer.allocate(36);
                break;
            case 0x25:
                // READ CAPACITY answers the last block address and the block size, both
                // big-endian.
                dataIn = ByteBuffer.allocate(8).putInt(0, SECTORS - 1).putInt(4, SECTOR);
                break;
            case 0x28:
                // READ(10) serves the disk bytes in place; sector 8 with count 1 yields bytes 4096
                // to 4607, the partition's boot sector.
                dataIn = ByteBuffer.wrap(disk, sector * SECTOR, count * SECTOR);
                break;
            case 0x2a:
                // WRITE(10) only records where its data goes; the data arrives in the OUT
                // transfers that follow.
                writeAt = sector * SECTOR;
                writeLeft = count * SECTOR;
                break;
            default:
                break;
        }
        // Every command, known or not, gets a passing status with its tag echoed and zero residue.
        // The status is rebuilt here so it can be read again after the data phase.
        status.clear();
        status.putInt(0x53425355).putInt(tag).putInt(0).put((byte) 0).flip();
        // The whole command block counts as transferred.
        return length;
    }
}
