package com.elmeno.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.elmeno.ble.entity.NlsDeviceConfigInfo;
import com.elmeno.ble.entity.NlsFirmwareVersionInfo;
import com.elmeno.ble.util.NBluetoothUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scanner as the settings page connects it: the connect code is shown, the scanner that read
 * it is found by its advertisement, bonded and connected, its codes arrive, and it is let go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NlsBleManagerTest {
    public static final String CODE_HEAD = "@SETUPE1;WLSSBI";

    private Application app;
    private BluetoothAdapter adapter;
    private final Recorder recorder = new Recorder();

    static class Recorder extends NlsBleDefaultEventObserver {
        final List<Integer> connectionStates = new ArrayList<>();
        final List<Integer> bondStates = new ArrayList<>();
        final List<String> codes = new ArrayList<>();
        final List<Integer> failures = new ArrayList<>();
        final List<String> answers = new ArrayList<>();

        @Override
        public void onBatteryLevelRead(@NonNull NlsResult<Integer> result) {
            answers.add("battery " + (result.retSucceed() ? result.getResult() : "failed"));
        }

        @Override
        public void onFirmwareVersionReceived(@NonNull NlsResult<NlsFirmwareVersionInfo> result) {
            answers.add("firmware " + (result.retSucceed() ? result.getResult() : "failed"));
        }

        @Override
        public void onDeviceConfigReceived(@NonNull NlsResult<NlsDeviceConfigInfo> result) {
            answers.add("config " + (result.retSucceed() ? result.getResult().getConfigXml() : "failed"));
        }

        @Override
        public void onConnectionStateChanged(@NonNull NlsBleDevice device) {
            connectionStates.add(device.getConnectionState());
        }

        @Override
        public void onBondStateChanged(@NonNull NlsBleDevice device, int bondState, int previousBondState) {
            bondStates.add(bondState);
        }

        @Override
        public void onScanDataReceived(@NonNull String data) {
            codes.add(data);
        }

        @Override
        public void onConnectFailed(@NonNull NlsBleDevice device, int failType) {
            failures.add(failType);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        NlsBleManager.getInstance().init(app);
        NlsBleManager.getInstance().registerBleEventObserver(recorder);
    }

    @After
    public void tearDown() {
        NlsBleManager.getInstance().unregisterBleEventObserver(recorder);
        NlsBleManager.getInstance().release();
    }

    public static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new DataMatrixReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** An advertisement carrying the code's mac after 0xFF 0x00, as the scanner sends it. */
    static byte[] advertisement(String macWithoutColons) {
        byte[] record = new byte[5 + 12];
        record[0] = 2;
        record[1] = 1;
        record[2] = 6;
        record[3] = (byte) 0xFF;
        record[4] = 0;
        System.arraycopy(macWithoutColons.getBytes(), 0, record, 5, 12);
        return record;
    }

    static BluetoothGattService uartService() {
        BluetoothGattService uart = new BluetoothGattService(UUIDManager.SERVICE_UUID_NORDIC_UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return uart;
    }

    /** The stack's bond broadcast for the scanner. */
    void bond(BluetoothDevice scanner, int state, int previous) {
        shadowOf(scanner).setBondState(state);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, scanner)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans for the scanner that read the shown code and lets the manager start its bond. */
    BluetoothDevice scanScannerThatReadTheCode(boolean bondStarts) throws Exception {
        String content = decode(NlsBleManager.getInstance().generateConnectCodeBitmap());
        String mac = content.substring(CODE_HEAD.length(), CODE_HEAD.length() + 12);
        NlsBleManager.getInstance().startFineScanToConnect();
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice other = adapter.getRemoteDevice("C4:82:3F:00:00:01");
        callback.onLeScan(other, -50, advertisement("0123456789AB"));
        assertTrue(NlsBleManager.getInstance().isScanning());

        BluetoothDevice scanner = adapter.getRemoteDevice("C4:82:3F:00:00:02");
        shadowOf(scanner).setCreatedBond(bondStarts);
        callback.onLeScan(scanner, -60, advertisement(mac));
        assertFalse(NlsBleManager.getInstance().isScanning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return scanner;
    }

    @Test
    public void scannerFoundByItsCodeIsBondedConnectedSendsCodesAndIsLetGo() throws Exception {
        String content = decode(NlsBleManager.getInstance().generateConnectCodeBitmap());
        assertTrue(content, content.matches("@SETUPE1;WLSSBI[0-9a-f]{12}\\|[0-9A-Fa-f]{4}"));

        BluetoothDevice scanner = scanScannerThatReadTheCode(true);
        bond(scanner, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        assertEquals(List.of(BluetoothDevice.BOND_BONDED), recorder.bondStates);

        BluetoothGatt gatt = shadowOf(scanner).getBluetoothGatts().get(0);
        BluetoothGattService uart = uartService();
        shadowOf(gatt).addDiscoverableService(uart);
        shadowOf(gatt).notifyConnection(scanner.getAddress());
        assertEquals(List.of(NlsBleManager.CONNECTION_STATE_CONNECTING, NlsBleManager.CONNECTION_STATE_CONNECTED), recorder.connectionStates);

        BluetoothGattCharacteristic tx = uart.getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_TX);
        tx.setValue("P20240001".getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        assertEquals(List.of("P20240001"), recorder.codes);

        NlsBleManager.getInstance().release();
        assertEquals(NlsBleManager.CONNECTION_STATE_DISCONNECTED, (int) recorder.connectionStates.get(2));
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** A bonded scanner with its GATT link up and its UART and battery services found. */
    BluetoothGatt connectedScanner(String batteryLevel) throws Exception {
        BluetoothDevice scanner = scanScannerThatReadTheCode(true);
        bond(scanner, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        BluetoothGatt gatt = shadowOf(scanner).getBluetoothGatts().get(0);
        BluetoothGattService battery = new BluetoothGattService(UUIDManager.SERVICE_UUID_BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUIDManager.CHARACTERISTIC_UUID_BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(batteryLevel.getBytes());
        battery.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(battery);
        shadowOf(gatt).addDiscoverableService(uartService());
        shadowOf(gatt).notifyConnection(scanner.getAddress());
        return gatt;
    }

    /** The scanner sends text on UART TX, in notifications of at most 20 bytes. */
    static void notify(BluetoothGatt gatt, String text) {
        BluetoothGattCharacteristic tx = gatt.getService(UUIDManager.SERVICE_UUID_NORDIC_UART).getCharacteristic(UUIDManager.CHARACTERISTIC_UUID_UART_TX);
        byte[] bytes = text.getBytes();
        for (int i = 0; i < bytes.length; i += 20) {
            tx.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        }
    }

    @Test
    public void queriesAreFramedAndTheirRepliesParsedAcrossNotifications() throws Exception {
        NlsBleManager.getInstance().queryBatteryLevel();
        BluetoothGatt gatt = connectedScanner("85");
        NlsBleManager.getInstance().queryBatteryLevel();

        NlsBleManager.getInstance().queryFirmwareVersion();
        assertEquals("7E0130303030" + NBluetoothUtil.stringtoHex("@QRYPDN;QRYFWV;QRYBFW") + "3B03",
                NBluetoothUtil.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes()));
        notify(gatt, "\u0002\u00010000@QRYPDNProduct Name:NLS-BS80\u0006;QRYFWVFirmware Version:V1.02\u0006;"
                + "QRYBFWBT Firmware Version:V2.1\u0006;\u0003");

        NlsBleManager.getInstance().queryDeviceConfig();
        notify(gatt, "\u0002\u00010000@*\u0015;\u0003");
        // an acknowledgement nobody waits for is neither an answer nor a code
        notify(gatt, "\u0002\u00010000@BEEPON\u0006;\u0003");

        assertEquals(List.of("battery failed", "battery 85",
                "firmware NlsFirmwareVersionInfo{productName=NLS-BS80, cpuFirmwareVersion=V1.02, btFirmwareVersion=V2.1}",
                "config failed"), recorder.answers);
        assertEquals(List.of(), recorder.codes);
    }

    @Test
    public void gattErrorWhileConnectingIsReportedWithItsStatusCode() throws Exception {
        BluetoothDevice scanner = scanScannerThatReadTheCode(true);
        bond(scanner, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        BluetoothGatt gatt = shadowOf(scanner).getBluetoothGatts().get(0);

        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0x85, BluetoothProfile.STATE_DISCONNECTED);

        assertEquals(List.of(NlsBleManager.CONNECTION_STATE_CONNECTING, NlsBleManager.CONNECTION_STATE_DISCONNECTED), recorder.connectionStates);
        assertEquals(List.of(NlsBleStatus.ERR_GATT_ERROR), recorder.failures);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void bondTheStackRefusesTwiceEndsAsFailedBondWithoutGattLink() throws Exception {
        BluetoothDevice scanner = scanScannerThatReadTheCode(false);

        assertEquals(List.of(BluetoothDevice.BOND_NONE), recorder.bondStates);
        assertEquals(List.of(), shadowOf(scanner).getBluetoothGatts());
    }

    @Test
    public void removalOfTheScannersEarlierBondDoesNotEndItsNewBond() throws Exception {
        BluetoothDevice scanner = scanScannerThatReadTheCode(true);
        // the stack reports the removal of the bond the scanner kept from an earlier code
        bond(scanner, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
        bond(scanner, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);

        assertEquals(List.of(BluetoothDevice.BOND_BONDED), recorder.bondStates);
        assertEquals(1, shadowOf(scanner).getBluetoothGatts().size());
    }
}
