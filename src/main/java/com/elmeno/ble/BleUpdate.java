/*
 * Drives a firmware update of a BLE device along one of two paths, chosen by the file extension. A
 * .zip file first gets a fixed command written over the UART RX characteristic, then is handed to
 * the DFU library's service. A .bin, .bin2 or .bin3 file goes to a background thread that takes
 * commands and data packets from the native module and writes them over the UART RX
 * characteristic, waiting after each write for a reply that arrives through the static
 * setmRevData. Before either path, startUpgrade requests the battery level and polls the static
 * battery field, which setBattery fills, aborting below 30. Both paths report stages, progress and
 * outcome as broadcasts carrying the ACTION_UPDATE_* actions.
 */
package com.elmeno.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.newland.core.Native;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NLogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 蓝牙OTA升级业务处理类
 */

public class BleUpdate {
    private static final String TAG = "BleUpdate";

    /**
     * Broadcast actions sent through mContext. The progress broadcast carries int extras percent,
     * currentPart and partsTotal, the error broadcast carries error, and the low-battery abort
     * carries a msg string.
     */
    public static final String ACTION_UPDATE_STARTING = "com.elmeno.bluetooth.le.ACTION_UPDATE_STARTING";
    public static final String ACTION_UPDATE_ENABLINGDFUMODE = "com.elmeno.bluetooth.le.ACTION_UPDATE_ENABLINGDFUMODE";
    public static final String ACTION_UPDATE_DEVICECONNECTING = "com.elmeno.bluetooth.le.ACTION_UPDATE_DEVICECONNECTING";
    public static final String ACTION_UPDATE_FIRMWAREVALIDATING = "com.elmeno.bluetooth.le.ACTION_UPDATE_FIRMWAREVALIDATING";
    public static final String ACTION_UPDATE_DEVICEDISCONNECTING = "com.elmeno.bluetooth.le.ACTION_UPDATE_DEVICEDISCONNECTING";
    public static final String ACTION_UPDATE_COMPLETED = "com.elmeno.bluetooth.le.ACTION_UPDATE_COMPLETED";
    public static final String ACTION_UPDATE_ABORTED = "com.elmeno.bluetooth.le.ACTION_UPDATE_ABORTED";
    public static final String ACTION_UPDATE_ERROR = "com.elmeno.bluetooth.le.ACTION_UPDATE_ERROR";
    public static final String ACTION_UPDATE_PROGRESSCHANGED = "com.elmeno.bluetooth.le.ACTION_UPDATE_PROGRESSCHANGED";

    //BLE包格式：0-原生格式；1-5DCC格式。
    private static final int PACKET_FORMAT_NAKED = 0;
    private static final int PACKET_FORMAT_5DCC = 1;
    private static final String UPDATE_HEAD = "";
    /**
     * Written by UpgradeThread.run from the device name stored in the imported file: the first
     * name list selects PACKET_FORMAT_NAKED and Ceres-G1 selects PACKET_FORMAT_5DCC.
     */
    private int mPacketFormat = PACKET_FORMAT_NAKED;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Checked before each data packet of the local update; when true, the thread runs
     * ExitUpgradeTask and returns.
     */
    private boolean mDestroy;

    /**
     * When true, UpgradeThread.ShowMsg also appends timestamped lines to Download/log.txt on
     * external storage.
     */
    public static boolean savelog = true;

    /**
     * Turns each DFU library event into a broadcast with the matching action. The constructor
     * registers it with DfuServiceListenerHelper, so it receives events from the service that
     * bleOTAUpdate starts.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            NLogUtil.d("onDeviceConnecting");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_DEVICECONNECTING);
            mContext.sendBroadcast(intent);

        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            NLogUtil.d("onDfuProcessStarting");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_STARTING);
            mContext.sendBroadcast(intent);

        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            NLogUtil.d("onEnablingDfuMode");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_ENABLINGDFUMODE);
            mContext.sendBroadcast(intent);

        }
        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            NLogUtil.d("onFirmwareValidating");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_FIRMWAREVALIDATING);
            mContext.sendBroadcast(intent);

        }
        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            NLogUtil.d("onDeviceDisconnecting");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_DEVICEDISCONNECTING);
            mContext.sendBroadcast(intent);

        }
        @Override
        public void onDfuCompleted(final String deviceAddress) {
            NLogUtil.d("onDfuCompleted");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_COMPLETED);
            mContext.sendBroadcast(intent);

        }
        @Override
        public void onDfuAborted(final String deviceAddress) {
            NLogUtil.d("");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_ABORTED);
            mContext.sendBroadcast(intent);

        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            NLogUtil.d("onProgressChanged");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_PROGRESSCHANGED);
            intent.putExtra("percent",percent);
            intent.putExtra("currentPart",currentPart);
            intent.putExtra("partsTotal",partsTotal);
            mContext.sendBroadcast(intent);

        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            NLogUtil.d("onError="+error);
            NLogUtil.d("errorType="+errorType);
            NLogUtil.d("message="+message);
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_ERROR);
            intent.putExtra("error",error);
            mContext.sendBroadcast(intent);
        }
    };

    /**
     * Logs characteristic notifications and does nothing else.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            NLogUtil.d("bleupdate onCharacteristicChanged");
        }
    };

    /**
     * Set by startUpgrade. readBluetoothBattery, writeCommand and writeBluetoothData(String) read
     * this field, so they return false until startUpgrade has run.
     */
    BluetoothGatt mBluetoothGatt;

    Context mContext;
    /**
     * Static, so it is shared by every instance. It is true while an UpgradeThread runs, and each
     * constructor call resets it to false.
     */
    private static boolean cpuupdating;

    /**
     * The gatt argument is not stored here; mBluetoothGatt is assigned only in startUpgrade.
     */
    public BleUpdate(BluetoothGatt gatt,Context context){
        mContext = context;
        cpuupdating = false;
        DfuServiceListenerHelper.registerProgressListener(context,mDfuProgressListener);
    }
    /**
     * 蓝牙设备OTA升级
     * */
    public void bleOTAUpdate(BluetoothGatt gatt,String address, String fileName){
        // Writes the update command over the current connection first. If gatt is null that step
        // only logs, and the DFU start below still runs.
        sendUpdateCommand(gatt);
        try {
            Uri fileStreamUri = Uri.fromFile(new File(fileName));

            final SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(mContext);
            final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
            final boolean assumeDfuNodeInBootloader = preferences.getBoolean("settings_assume_dfu_mode", false);
            // Packet receipt notifications default to on only below Android M. The stored setting
            // overrides this default when present.
            final boolean packetReceiptEnabled = preferences.getBoolean("settings_packet_receipt_notification_enabled", Build.VERSION.SDK_INT < Build.VERSION_CODES.M /* default is false on Android Marshmallow or newer */);
            final String numberOfPacketsString = preferences.getString("settings_number_of_packets", String.valueOf(12));
            // A stored packet count that is not an integer leaves the default of 12, because the
            // parse exception is swallowed.
            int numberOfPackets = 12;
            try {
                numberOfPackets = Integer.parseInt(numberOfPacketsString);
            } catch (final NumberFormatException e) {
                // do nothing
            }

            // The DFU target address is the result of NBluetoothUtil.getOTAMAC on the given
            // address, not the address itself. Buttonless secure DFU is enabled, so the library
            // can switch the device into bootloader mode.
            final DfuServiceInitiator starter = new DfuServiceInitiator(NBluetoothUtil.getOTAMAC(address))
                    .setDeviceName("DfuTarget")
                    .setKeepBond(keepBond)
                    .setForceDfu(assumeDfuNodeInBootloader)
                    .setDisableNotification(true)
                    .setPacketsReceiptNotificationsEnabled(packetReceiptEnabled)
                    .setPacketsReceiptNotificationsValue(numberOfPackets)
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
            // The zip is passed both as a file Uri and as a path, and the service runs without a
            // foreground notification. Any exception in this block is only printed: no broadcast
            // is sent and the DFU does not start.
            starter.setZip(fileStreamUri, fileName);
            starter.setForeground(false);
            starter.start(mContext, DfuService.class);
            NLogUtil.d("starter.start");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the fixed command text to hex, wraps it with NBluetoothUtil.getWriteDataPacket and
     * writes it. A null gatt logs and returns without writing.
     */
    private void sendUpdateCommand(BluetoothGatt gatt){
        if(gatt == null)
        {
            NLogUtil.d("mBluetoothGatt == null");
            return;
        }
        String data = "@WLSOTA";
        String hexStr = NBluetoothUtil.stringtoHex(data);
        hexStr = NBluetoothUtil.getWriteDataPacket(hexStr);
        writeBluetoothData(gatt,hexStr);
    }


    /**
     * Finds the Nordic UART service and its RX characteristic on the given gatt. It returns false
     * if gatt or str is null or if either one is missing. It enables notifications on RX, selects
     * the default write type (write with response) and sets the bytes decoded from the hex string.
     * The result only reports whether Android accepted the write request, not whether the device
     * received it.
     */
    public boolean writeBluetoothData(BluetoothGatt gatt, String str) {

        if (gatt == null)
            return false;
        if (str == null)
            return false;
        BluetoothGattCharacteristic rx = null;
        try {

            BluetoothGattService mUartGattService = gatt.getService(UUIDManager.SERVICE_UUID_NORDIC_UART);
            NLogUtil.d("mUartGattService="+mUartGattService);
            if (mUartGattService == null) {
                return false;
            }
            rx = mUartGattService.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_RX);
            if (rx == null) {
                return false;
            }

            gatt.setCharacteristicNotification(rx, true);
            rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            rx.setValue(NBluetoothUtil.getHexBytes(str));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gatt.writeCharacteristic(rx);
    }

    /*
    * begin to update the device
    * */
    public void startUpgrade(BluetoothGatt gatt,String address,String fileName) {
                /*判断是bin文件还是zip包,bin文件时开启cpu升级流程, zip包时开启nrf升级流程*/
        NLogUtil.d("mDeviceAddress="+address);
        NLogUtil.d("mFilePath="+fileName);
        // Stored so that readBluetoothBattery, writeCommand and the upgrade thread all use this
        // connection.
        mBluetoothGatt = gatt;
        /*Add message to read battery request*/
        battery = 0;
        /* Add a battery test */
        this.readBluetoothBattery();
        /* 等待电量回调设置battery，至多2秒 */
        int waited = 0;
        // battery is zeroed just before the read request, so any nonzero value means setBattery
        // ran after the request. The loop sleeps in 100 ms steps, at most 20 times, until that
        // happens or 2000 ms have passed. This blocks the calling thread.
        while(true) {
            if (battery == 0 && waited < 2000) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                waited += 100;
            } else {
                break;
            }
        }

        // A level below 30 aborts with a broadcast and starts nothing. This includes 0, which is
        // what remains when no battery value arrived within the wait.
        if (battery < 30) {
            NLogUtil.d("");
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_ABORTED);
            intent.putExtra("msg", "The battery is too low.");
            mContext.sendBroadcast(intent);
            return;
        }

        // Any other extension, or a null name, ends the method without an update and without a
        // broadcast.
        if(fileName != null && fileName.endsWith(".zip")) {
            bleOTAUpdate(gatt, address, fileName);
        } else if(fileName != null && (fileName.endsWith(".bin")||fileName.endsWith(".bin2")||fileName.endsWith(".bin3"))) {
            cpuOTAUpdate(fileName);
        }
        return;
    }

    /**
     * 请求电池电量。
     *
     * @return: 读取请求是否已发出。
     * */
    private BluetoothGattService mUartGattService;
    /**
     * Static and volatile because another thread writes it through setBattery, and the polling
     * loop in startUpgrade must see that write.
     */
    public static volatile int battery;

    /**
     * Looks up the battery service, stores it in mUartGattService and issues a read of the level
     * characteristic. It returns only whether the read was issued; the level itself reaches this
     * class later through setBattery. writeBluetoothData(String) later overwrites mUartGattService
     * with the UART service.
     */
    public boolean readBluetoothBattery() {
        if (mBluetoothGatt == null) {
            return false;
        }

        mUartGattService = mBluetoothGatt.getService(UUIDManager.SERVICE_UUID_BATTERY);
        if (mUartGattService == null) {
            NLogUtil.e("mUartGattService == null");
            return false;
        }

        BluetoothGattCharacteristic battery = mUartGattService.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_BATTERY_LEVEL);
        mBluetoothGatt.setCharacteristicNotification(battery, true);
        if (battery == null) {
            return false;
        }
        return mBluetoothGatt.readCharacteristic(battery);
    }

    /**
     * Holds the latest reply from the device. Senders clear it to null before writing, and
     * GetRevData polls it until it is non-null. A reply set before that clearing step is
     * overwritten and never seen.
     */
    public static volatile  String mRevData = null;
    /**
     * Static setters for the receive side, so a value written here is seen by every instance and
     * by any running UpgradeThread.
     */
    public static void setmRevData(String value){
        mRevData = value;
    }
    public static void setBattery(int value){
        battery = value;
    }

    /*
    * 进行本地文件的升级操作
    * */
    public void cpuOTAUpdate(String path){
        // Only one local update thread can start at a time. The thread clears cpuupdating on its
        // exit paths, and calls made while it runs return without doing anything.
        if (!cpuupdating) {
            cpuupdating = true;
            new UpgradeThread(path).start();
        }
        return;
    }

    /**
     * Guards mWriteBuffer, which write fills for any chunk it cannot send straight from the
     * caller's array.
     */
    protected final Object mWriteBufferLock = new Object();
    /**
     * Each BLE write carries at most this many payload bytes (235).
     */
    protected byte[] mWriteBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];
    public static final int DEFAULT_WRITE_BUFFER_SIZE = 235;

    // 此函数用于单次低功耗蓝牙写蓝牙升级等类似小数据使用。
    public int write(byte[] src, final int timeoutMillis) throws IOException {
        // Splits src into chunks of at most 235 bytes. Each chunk is hex-encoded and sent through
        // writeCommand. offset advances only when a write is accepted, so a refused chunk is sent
        // again. Each refusal takes one from failNum, starting at 50, so the method gives up after
        // 51 refusals. It returns the count of bytes accepted, which can be less than src.length.
        // Example: 500 bytes go out as chunks of 235, 235 and 30. An empty src sends nothing and
        // returns 0.
        NLogUtil.i("srcLen: " + src.length + " write: " + HexDump.toHexString(src));
        int offset = 0;
        int failNum = 50;
        while (offset < src.length && failNum >= 0) {
            synchronized (mWriteBufferLock) {
                int writeLength;
                byte[] writeBuffer;
                final int requestedLen = src.length - offset;
                final int amtWriteLen =
                        Math.min(requestedLen, mWriteBuffer.length);
                // When the whole array fits at offset 0 it is sent as it is, with no copy.
                // Otherwise the slice is copied into the shared buffer, which is why the lock is
                // held.
                if (offset == 0 && src.length <= mWriteBuffer.length) {
                    writeBuffer = src;
                    writeLength = amtWriteLen;
                } else {
                    System.arraycopy(src, offset, mWriteBuffer, 0, amtWriteLen);
                    writeBuffer = mWriteBuffer;
                    writeLength = amtWriteLen;
                }
                boolean amtWriten = false;
                try {
                    String writeBufferStr = HexDump.toHexString(writeBuffer, 0,
                            writeLength);
                    amtWriten = writeCommand("" + writeBufferStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offset += amtWriten == true ? writeLength : 0;
                if (amtWriten == false) {
                    --failNum;
                }
            }
        }

        return offset;
    }

    /**
     * Uses mBluetoothGatt. Text that NBluetoothUtil.isHexString rejects is converted to hex first;
     * write already passes hex, so that conversion is skipped there. The hex is then wrapped with
     * getWriteDataPacket and written to the UART RX characteristic.
     */
    public boolean writeCommand(String sendStr) {
        BluetoothGatt gatt = mBluetoothGatt;
        NLogUtil.d(" getChargeState " + gatt);
        if (gatt == null) {
            return false;
        }
        boolean isHexString = NBluetoothUtil.isHexString(sendStr);
        if (isHexString == false) {
            sendStr = NBluetoothUtil.stringtoHex(sendStr);
        }
        String packet = NBluetoothUtil.getWriteDataPacket(sendStr);
        return writeBluetoothData(packet);
    }

    /**
     * Raises the timeout to at least 100 ms. It then sleeps 10 ms at a time and returns mRevData
     * as soon as it is non-null, or null once the time is used up. Example: a timeout of 50
     * becomes 100, which allows at most 10 checks. It never clears mRevData, so callers must set
     * it to null before writing.
     */
    private String GetRevData(int timeout){
        NLogUtil.d(" GetRevData:   start ... " + timeout);
        int time = 0;
        int check_delay = 10;
        while(true)
        {
            if( timeout < 100)
                timeout = 100 ;

            if( time < timeout ){
                SystemClock.sleep(check_delay);
                time += check_delay;
                if ( mRevData != null ){
                    NLogUtil.d(" GetRevData:  " + mRevData + "  use time:  " + time );
                    return mRevData;
                }
            }
            else
            {
                NLogUtil.d(" GetRevData:  timeout " );
                return null;
            }
        }
    }

    /**
     * Works like the gatt-taking overload but uses mBluetoothGatt. It stores the UART service in
     * the mUartGattService field, replacing the battery service that readBluetoothBattery put
     * there.
     */
    public boolean writeBluetoothData(String str) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null)
            return false;
        if (str == null)
            return false;
        BluetoothGattCharacteristic rx = null;
        try {

            mUartGattService = gatt.getService(UUIDManager.SERVICE_UUID_NORDIC_UART);
            if (mUartGattService == null) {
                return false;
            }
            rx = mUartGattService.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_RX);
            if (rx == null) {
                return false;
            }

            gatt.setCharacteristicNotification(rx, true);
            rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            rx.setValue(NBluetoothUtil.getHexBytes(str));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gatt.writeCharacteristic(rx);
    }

    // 后台升级线程。
    class UpgradeThread extends Thread {
        /**
         * filesize and writesize, counted over the whole file, drive the percent broadcast.
         * ExitUpgradeTask reads upgradeSucceed, which is set when an area's final wait accepts the
         * reply.
         */
        private String path;
        long filesize;
        long writesize = 0;
        boolean upgradeSucceed = false;
        public UpgradeThread(String str) {
            path = str;
        }

        /**
         * Appends a timestamped line to the log file when savelog is on, then logs through
         * NLogUtil. An IOException is only printed.
         */
        private void ShowMsg(Object obj){
            if(savelog){
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory()+"/Download/log.txt",true);
                    String txt = sdf.format(new Date()) +"  "+ obj.toString() + "\n";
                    fw.write(txt);
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            NLogUtil.d(obj.toString());
        }

        /**
         * Clears mRevData, then writes sendBuf and waits up to 1000 ms for HopeRecv, writing the
         * whole buffer again while readData returns -1. On success it clears mRevData, sends one
         * more command through writeCommand and returns the check of the next reply against
         * unwantedRecv. A write exception returns -2; other failures pass the readData code
         * through.
         */
        private int SendDataAndReceive(byte[] sendBuf,String HopeRecv, String unwantedRecv)
        {
            int nSendDataRet = 0;
            mRevData = null;

            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append(" write: [" );
                sb.append("" + (sendBuf.length < 50 ? HexDump.dumpHexString(sendBuf) : sendBuf.length));
                sb.append( "]");
                NLogUtil.i(sb.toString());
                // 收到"21"时重发
                do
                {
                    write(sendBuf,50);
                    nSendDataRet = readData(HopeRecv);
                } while (nSendDataRet == -1);
            }
            catch (Exception e)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(" write: Exception[" );
                sb.append( "" + (sendBuf.length < 50 ? HexDump.dumpHexString(sendBuf) : sendBuf.length));
                sb.append("]" );
                NLogUtil.i(sb.toString());
                NLogUtil.d("write Data Exception " + HexDump.toHexString(sendBuf));
                return -2;
            }
            if (nSendDataRet == 0)
            {
                mRevData = null;
                writeCommand("");
                nSendDataRet = readData(unwantedRecv);
            }
            return nSendDataRet;
        }

        /**
         * Default wait of 1000 ms.
         */
        private int readData(String HopeRcvData) {
            return readData(HopeRcvData, 1000);
        }

        /**
         * "NOACK" returns 0 at once without waiting. A reply equal to HopeRcvData or to "*"
         * returns 0, a reply of "21" returns -1 so the caller sends again, and any other reply or
         * a timeout returns -4. Because the equality test runs first, a HopeRcvData of "21" makes
         * a "21" reply count as success.
         */
        private int readData(String HopeRcvData, int timeout) {
            if (HopeRcvData.equals("NOACK")) {
                NLogUtil.i(" readbuf noack  return direct");
                return 0;
            }

            String readBuf = GetRevData(timeout);
            NLogUtil.i("elmeno readbuf =" + readBuf);
            if (readBuf != null) {
                NLogUtil.i(" readbuf : [" + readBuf + "], hopeRcvData = " + HopeRcvData);
                if (readBuf.equals(HopeRcvData)) {
                    return 0;
                } else if (readBuf.equals("*")) {
                    return 0;
                } else if (readBuf.equals("21")) {
                    return -1;
                } else {
                    NLogUtil.d(readBuf);
                }
            }
            NLogUtil.i("GetPackData readbuf : [" + (readBuf != null) + "]=" + readBuf);
            return -4;
        }

        /**
         * Same as the three-argument form, but it waits 2000 ms per reply and sends no follow-up
         * command after success.
         */
        private int SendDataAndReceive(byte[] sendBuf, String HopeRecv)
        {
            int nSendDataRet = 0;
            mRevData = null;
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append(" to write: [" );
                sb.append(sendBuf.length < 50 ? HexDump.dumpHexString(sendBuf) : sendBuf.length);
                sb.append("]");
                NLogUtil.i(sb.toString());
                // 收到"21"时重发
                do
                {
                    write(sendBuf,50);
                    nSendDataRet = readData(HopeRecv, 2000);
                } while (nSendDataRet == -1);
                return nSendDataRet;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                StringBuilder sb = new StringBuilder();
                sb.append(" to write: Exception[" );
                sb.append(sendBuf.length < 50 ? HexDump.dumpHexString(sendBuf) : sendBuf.length);
                sb.append("]" );
                NLogUtil.e(sb.toString());
                NLogUtil.d("write Data Exception " + HexDump.toHexString(sendBuf));
                return -2;
            }
        }

        /**
         * Returns 0 when path does not name an existing regular file.
         */
        private Long getFileSize(String path) {
            Long filesize = 0L;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                filesize = file.length();
            } else {
                System.out.print("\nfile doesn't exist or is not a file\n");
            }
            return  filesize;
        }

        @Override
        public void run() {
            // Imports the file through Native, checks the device name, runs two handshake steps,
            // then sends each of the four areas as commands followed by data packets, and finally
            // calls ExitUpgradeTask. Every abort path sends ACTION_UPDATE_ABORTED except the early
            // import and name failures, which only log.
            NLogUtil.d("run");
            // Indexed by the absolute value of the native import result, with 0 meaning success.
            // Example: a result of -5 logs "File crc check failed".
            final String[] ImportMessage = {
                    "Import File Success",
                    "OutOfMemoryError or file path is null",
                    "file open false or file length is 0",
                    "File length is not enough" ,
                    "File is not bin file",
                    "File crc check failed",
                    "Can't find upgrade information"
            };

            int cmdIndex;
            int i;
            int nResult = Native.ImportBinFile(path);
            int nAbsResult = Math.abs(nResult);
            // A code outside the table is logged as unknown. Any nonzero result clears cpuupdating
            // and ends the thread without a broadcast.
            if(nAbsResult >= ImportMessage.length) {
                NLogUtil.d("unknow return: "+nResult);
            } else {
                NLogUtil.d(ImportMessage[nAbsResult]);
            }
            if(nResult != 0) {
                cpuupdating = false;
                return;
            }

            String strDevName = Native.GetDevNameFromImportFile();
            if ( strDevName == null) {
                NLogUtil.d("Dev Name From Import File is null");
                cpuupdating = false;
                return;
            } else {
                NLogUtil.d("Dev Name From Import File is:" + strDevName);
            }
            // A name in the first list, such as Badge or BADGE, selects the naked format and
            // Ceres-G1 selects the 5DCC format. Any other name ends the thread without a
            // broadcast.
            if( strDevName.equals("Badge")||strDevName.equals("BADGE")||
                    strDevName.equals("")||strDevName.equals("")||strDevName.equals("")||
                    strDevName.equals("")||strDevName.equals("")||strDevName.equals("") )
            {
                BleUpdate.this.mPacketFormat = BleUpdate.PACKET_FORMAT_NAKED;
            } else if( strDevName.equals("Ceres-G1") )
            {
                BleUpdate.this.mPacketFormat = BleUpdate.PACKET_FORMAT_5DCC;
            }else {
                NLogUtil.d("Dev Name From Import File is other:" + strDevName);
                cpuupdating = false;
                return;
            }

            // First handshake: sends the single byte 0x3F up to twice and expects the reply "21".
            // readData tests equality first, so here "21" counts as success rather than as a
            // resend request.
            byte[] sendbuf = {0x3F};
            int nSendDataRet = 1;
            for(i = 2; i > 0; i--)
            {
                nSendDataRet = SendDataAndReceive(sendbuf, "21");
                if (nSendDataRet != 0)
                {
                    continue;
                }
                break;
            }
            // If both attempts fail, the update aborts with a broadcast and the thread clears its
            // flag.
            if (nSendDataRet != 0)
            {
                NLogUtil.d("当前无法进行升级，请尝试重新连接工牌！ ");
                mContext.sendBroadcast(new Intent(ACTION_UPDATE_ABORTED));
                cpuupdating = false;
                return;
            }
            else
            {
                // Second handshake: an empty buffer makes write send nothing, so each of the up to
                // two attempts only waits up to 2000 ms for the reply "06".
                byte[] sendbuf2 = {};
                for (i = 2; i > 0; i--)
                {
                    nSendDataRet = SendDataAndReceive(sendbuf2, "06");
                    NLogUtil.d(""+i);
                    NLogUtil.d("nSendDataRet=" + nSendDataRet);
                    if (nSendDataRet != 0)
                    {
                        continue;
                    }
                    break;
                }
                if (nSendDataRet != 0) {
                    NLogUtil.d("upgrade err:" + nSendDataRet);
                    mContext.sendBroadcast(new Intent(ACTION_UPDATE_ABORTED));
                    cpuupdating = false;
                    return;
                }else {
                    NLogUtil.d("begin step 4");
                    MyInt status = null;
                    MyInt updateFlag = null;
                    MyInt cmdCount = null;
                    MyInt packCount = null;
                    // The four areas are handled in this fixed order. Each code selects the area
                    // inside the Native calls.
                    int[] paramcode = {P_BOOTPARAM, P_KERNELPARAM, P_FLASHPARAM, P_LOADERPARAM};
                    String[] strStartMsg = {"", "", "", ""};
                    String[] strEndMsg = {"", "", "", ""};
                    byte[] sendBuf = null;
                    int packlen = 0;

                    // isFirst makes every area with work after the first one start with a
                    // transition step. A failure in that step is only logged.
                    Boolean isFirst = true;
                    Boolean bIsOpt = false;

                    // writesize is reset once and grows across all areas, so the percent reflects
                    // progress through the whole file.
                    filesize = getFileSize(path);
                    writesize = 0;

                    for (int nAreaNdx = 0; nAreaNdx < 4; nAreaNdx++)
                    {

                        status = new MyInt(0);
                        updateFlag = new MyInt(0);
                        cmdCount = new MyInt(0);
                        packCount = new MyInt(0);
                        try {
                            // GetParam fills the MyInt out-values. A nonzero result skips the
                            // area, and only -2 skips it without a log line. A nonzero status
                            // stops all remaining areas. An area whose three counts are all zero
                            // has nothing to send and is skipped.
                            nResult = Native.GetParam(paramcode[nAreaNdx], status, updateFlag, cmdCount, packCount);
                            if (nResult != 0) {
                                if (-2 != nResult) {
                                    NLogUtil.d("GetParam false :" + nResult);
                                }

                                if (nAreaNdx == 3) {
                                    NLogUtil.d( "所有升级包已检查完成，等待退出升级");
                                }
                                continue;
                            }

                            if (status.getValue() != 0)
                            {
                                nResult = Math.abs(nResult);
                                if(nResult >= ImportMessage.length) {
                                    NLogUtil.d("ERROR: "+nResult);
                                } else {
                                    NLogUtil.d(ImportMessage[nResult]);
                                }
                                break;
                            }

                            if (updateFlag.getValue() == 0 && cmdCount.getValue() == 0 && packCount.getValue() == 0)
                            {
                                continue;
                            }

                            if (!isFirst)
                            {
                                int nNextDownRet = SendDataAndReceive(new byte[0], "");
                                if (nNextDownRet != 0) {
                                    NLogUtil.d("NextDown err:" + nNextDownRet);

                                }
                            }
                            isFirst = false;

                            // Device check: sends three 0x3F bytes. It sends again only while the
                            // result is some other nonzero code, up to 10 sends in all; a result
                            // of -2 or -4 ends the loop at once.
                            int nDevCheckRet = 10;
                            byte[] devCheckbuf = {0x3f, 0x3f, 0x3f};
                            do
                            {
                                nSendDataRet = SendDataAndReceive(devCheckbuf, "");
                            } while (nSendDataRet != 0 && nSendDataRet != -2 && nSendDataRet != -4 && --nDevCheckRet > 0);
                            if (nSendDataRet != 0)
                            {
                                NLogUtil.d("devCheck err:" + nSendDataRet);
                                mContext.sendBroadcast(new Intent(ACTION_UPDATE_ABORTED));
                                break;
                            }
                            upgradeSucceed = false;
                            NLogUtil.d(strStartMsg[nAreaNdx]);
                            Boolean bSendCmdErr = false;
                            // Each command is fetched from Native by area and index and sent until
                            // it is accepted, up to 10 sends. A null command or 10 failures aborts
                            // with a broadcast and stops all areas.
                            for (cmdIndex = 0; cmdIndex < cmdCount.getValue(); cmdIndex++)
                            {
                                NLogUtil.d("getPackCmd=" + cmdIndex);

                                sendBuf = Native.GetPackCmd(paramcode[nAreaNdx], cmdIndex);
                                if (sendBuf == null) {
                                    NLogUtil.d("GetPackCmd is null");
                                    bSendCmdErr = true;
                                    break;
                                }
                                NLogUtil.d("buf length = " + sendBuf.length + ";the send buf is " + HexDump.toHexString(sendBuf));
                                int nSendCmdRet = 10;
                                while (true)
                                {
                                    nSendDataRet = SendDataAndReceive(sendBuf, "");
                                    if (nSendDataRet != 0)
                                    {
                                        if (--nSendCmdRet > 0)
                                            continue;
                                        NLogUtil.d("SendDataAndReceive err");
                                        NLogUtil.d( "SendDataAndReceive err:" + nSendDataRet);
                                        bSendCmdErr = true;
                                        break;
                                    }
                                    break;
                                }
                                if (bSendCmdErr)
                                {
                                    break;
                                }


                            }
                            if (bSendCmdErr)
                            {
                                mContext.sendBroadcast(new Intent(ACTION_UPDATE_ABORTED));
                                break;
                            }

                            bIsOpt = false;
                            int nCurPercent = -1;
                            for (i = 0; i < packCount.getValue(); i++) {

                                // Checked before every packet, so the thread can end mid-area. The
                                // exit step still runs.
                                if( mDestroy )
                                {
                                    NLogUtil.d("Upgrade Drop out !!!  , Now To exit ");
                                    ExitUpgradeTask();
                                    return;
                                }
                                long queryCmdTime = 0;
                                if (i == 0) {
                                    queryCmdTime = System.currentTimeMillis();
                                }

                                if (i == 0 || i % 10 == 0) {
                                    queryCmdTime = System.currentTimeMillis();
                                }


                                sendBuf = Native.GetPackData(paramcode[nAreaNdx], i);
                                if (sendBuf == null) {
                                    NLogUtil.d("GetPackData is null");
                                    bIsOpt = true;
                                    break;
                                }
                                // writesize adds each packet's length but is held at filesize - 1,
                                // so the percent stays below 100 until completion. Example: with
                                // filesize 1000, a total of 1040 becomes 999, which gives 99.
                                writesize += sendBuf.length;

                                if(writesize >= filesize) writesize = filesize - 1;
                                NLogUtil.d("writesize=" + writesize);

                                packlen = sendBuf.length;
                                NLogUtil.d(" GetPackData index = " + (i + 1) + "/" + packCount + " the send buf: "
                                        + HexDump.toHexString(sendBuf) + " len: " + packlen);
                                if ((i + 1) % 4 != 0 && i != packCount.getValue() - 1) {
                                    NLogUtil.d(" GetPackData index = " + (i + 1) + "");
                                }

                                int nSendCmdRet = 10;
                                while (true)
                                {

                                    // The last packet goes through the three-argument form, so
                                    // after its reply one more command is sent and a second reply
                                    // awaited. Every packet is sent up to 10 times.
                                    if(i == packCount.getValue() - 1){

                                        NLogUtil.d("SendDataAndReceive last packet ");
                                        nSendDataRet = SendDataAndReceive(sendBuf, "", "");
                                    }else {
                                        NLogUtil.d("elmeno sendbuf="+HexDump.toHexString(sendBuf));
                                        nSendDataRet = SendDataAndReceive(sendBuf, "");
                                    }
                                    if (nSendDataRet != 0) {
                                        if (--nSendCmdRet > 0)
                                            continue;
                                        NLogUtil.d("GetPackData SendDataAndReceive err:" + nSendDataRet);
                                        bIsOpt = true;
                                        break;
                                    }
                                    break;
                                }
                                if (bIsOpt)
                                    break;

                                if (i == 0 || i % 100 == 0) {
                                    queryCmdTime = System.currentTimeMillis();
                                }

                                // nCurPercent reaches 100 only after the last index has been sent,
                                // and the check after the loop uses it to confirm every packet
                                // went out. Example: packCount 3 gives 33, 66, 100. With packCount
                                // 0 the loop does not run and nCurPercent stays -1, which aborts.
                                int nPercent = (i + 1) * 100 / packCount.getValue();
                                nCurPercent = i == packCount.getValue() - 1 ? 100 : nPercent;

                                Intent intent = new Intent();
                                intent.setAction(ACTION_UPDATE_PROGRESSCHANGED);
                                NLogUtil.i("filesize="+filesize);
                                // The percent broadcast uses the byte count over the file size,
                                // not nPercent. Example: writesize 250 and filesize 1000 give 25.
                                // Both part extras are sent as 0.
                                intent.putExtra("percent", (int)(writesize*100/filesize));
                                intent.putExtra("currentPart",0);
                                intent.putExtra("partsTotal",0);
                                mContext.sendBroadcast(intent);
                            }
                            if (bIsOpt || 100 != nCurPercent) {
                                mContext.sendBroadcast(new Intent(ACTION_UPDATE_ABORTED));
                                break;
                            }
                            NLogUtil.d("In updating, wait for complete, DO NOT POWER OFF before completed!!");
                            try {
                                // The final wait is packCount * 10 + 100000 ms; for example, 500
                                // packets give 105000 ms. mRevData is cleared, a command is sent,
                                // and the code waits for the device's verdict on the area.
                                int timeout = packCount.getValue() * 10 + 100000;
                                mRevData = null;
                                writeCommand("");

                                String readBuf = GetRevData(timeout);
                                // A null reply is a timeout. A reply unequal to the literal
                                // compared here aborts, logged as a failure when it is "21", and
                                // stops all areas. An equal reply sets upgradeSucceed, broadcasts
                                // COMPLETED and moves on to the next area.
                                if (readBuf != null)
                                {
                                    if(!"".equals(readBuf))
                                    {
                                        if("21".equals(readBuf)){
                                            NLogUtil.d("UPGRADE FAILED!!!");
                                            Intent intent = new Intent();
                                            intent.setAction(ACTION_UPDATE_ABORTED);
                                            mContext.sendBroadcast(intent);
                                        }else {
                                            NLogUtil.d("UPGRADE OTHER ERROR!!!");
                                            Intent intent = new Intent();
                                            intent.setAction(ACTION_UPDATE_ABORTED);
                                            mContext.sendBroadcast(intent);
                                        }
                                        break;
                                    }else {
                                        upgradeSucceed = true;
                                        NLogUtil.d(strEndMsg[nAreaNdx]);
                                        Intent intent = new Intent();
                                        intent.setAction(ACTION_UPDATE_COMPLETED);
                                        mContext.sendBroadcast(intent);
                                    }
                                }else {
                                    NLogUtil.d("Wait TimeOut !!!  ");
                                    mContext.sendBroadcast(new Intent(ACTION_UPDATE_ABORTED));
                                    break;
                                }


                            } catch (Exception ex) {
                                NLogUtil.d("read Data Exception");
                                mContext.sendBroadcast(new Intent(ACTION_UPDATE_ABORTED));
                                break;
                            }
                        } catch (Exception ex) {
                            NLogUtil.d("read Data Exception");
                            mContext.sendBroadcast(new Intent(ACTION_UPDATE_ABORTED));
                            break;
                        }

                    }

                    // A -2 from the last send skips ExitUpgradeTask and only clears the flag.
                    // Every other way out of the area loop, aborts included, goes through
                    // ExitUpgradeTask.
                    if (nSendDataRet == -2)
                    {
                        NLogUtil.d("write exception , direct exit  :" + nSendDataRet);
                        cpuupdating = false;
                        return;
                    }

                    ExitUpgradeTask();

                    return;
                }
            }
        }
        /**
         * An empty buffer means nothing is written, so this only waits up to 2000 ms for a reply
         * before logging the outcome. The success banner is logged only when upgradeSucceed was
         * set. cpuupdating is cleared whether or not a reply came.
         */
        private void ExitUpgradeTask(){
            NLogUtil.d("ExitUpgradeTask");
            byte[] buff = {};
            int nSendDataRet = SendDataAndReceive(buff, "");
            if (nSendDataRet != 0)
            {
                NLogUtil.d("exit err: " + nSendDataRet );
            }else {
                NLogUtil.d("已成功退出升级");
                if (upgradeSucceed)
                {
                    NLogUtil.d("\\n=================\\n==== UPGRADE BADGE SUCCESS ====\\n=================<");
                    NLogUtil.d("");
                }
            }
            cpuupdating = false;
        }
    }

    /**
     * Area codes passed to Native.GetParam, GetPackCmd and GetPackData, in the order given by
     * paramcode.
     */
    private static final int P_BOOTPARAM = 1;
    private static final int P_KERNELPARAM = 2;
    private static final int P_FLASHPARAM = 4;
    private static final int P_LOADERPARAM = 8;
}
