/*
 * Drives a scanner firmware update end to end under Robolectric. A BluetoothLeService is built and
 * registered as the binding result, ElmenoScanner binds to it, and a simulated GATT connection
 * exposes a battery characteristic holding a chosen level. Each test starts an upgrade with a
 * small zip and reads the outcome from the scanner's callbacks, recorded as "type data" strings,
 * and from the services the app asked to start. A level of 85 lets the DFU service run to
 * completion; levels of 20 and 0 abort before it is started. A last test feeds a connection error
 * into the GATT callback and checks the resulting broadcast.
 */
package com.elmeno.ble;

import static org.junit.Assert.assertEquals;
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The scanner's firmware update as ElmenoScanner runs it over its bound BluetoothLeService: the
 * battery is checked, the update zip goes to the DFU service and its progress comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleUpdateTest {
    /**
     * The one device address, used both as the service's connected MAC and to look up the shadow
     * remote device and its GATT.
     */
    private static final String MAC = "C4:82:3F:00:00:03";

    private Application app;
    private BluetoothLeService service;
    private ElmenoScanner scanner;
    /**
     * Scanner callbacks as type, a space and data, so a callback without data reads as "... null".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Feature, permissions and an enabled adapter are set before init, so the scanner and
        // service find Bluetooth usable.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
        // Registers the service's binder for its component, so the scanner's bind during init is
        // answered with this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        scanner = new ElmenoScanner((type, data) -> events.add(type + " " + data));
        scanner.init(app);
        // Idling delivers the service connection posted on the main looper; the tests call
        // getBluetoothLeService() only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        scanner.release();
        // Releasing the NlsBleManager instance too keeps it from carrying into the next test.
        NlsBleManager.getInstance().release();
    }

    /** Connects the bound service to a scanner whose battery reads the given level. */
    private void connectScanner(int batteryLevel) {
        BluetoothLeService.setConnectedMac(MAC);
        assertTrue(scanner.getBluetoothLeService().connect(MAC));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // connect() opened a GATT on the shadow device; index 0 is that connection.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService battery = new BluetoothGattService(UUIDManager.SERVICE_UUID_BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUIDManager.CHARACTERISTIC_UUID_BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // The level goes in as a single byte; the tests use 85, 20 and 0.
        level.setValue(new byte[]{(byte) batteryLevel});
        battery.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(battery);
        // The UART service comes from NlsBleManagerTest, so the connected scanner offers the same
        // service there as here.
        shadowOf(gatt).addDiscoverableService(NlsBleManagerTest.uartService());
        // Reporting the connection and idling lets the service discover both services before the
        // test starts the upgrade.
        shadowOf(gatt).notifyConnection(MAC);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File updateZip() throws Exception {
        File zip = new File(app.getCacheDir(), "scanner_update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("scanner_app.bin"));
            // One entry of 2 000 zero bytes is enough for the DFU run to report progress,
            // including the 50 and 100 asserted below.
            out.write(new byte[2000]);
            out.closeEntry();
        }
        return zip;
    }

    @Test
    public void updateRunsThroughTheDfuServiceWithProgressToCompletion() throws Exception {
        connectScanner(85);
        scanner.getBluetoothLeService().startUpgrade(updateZip().getPath());

        // The test takes the DFU intent from the started services, then builds and starts that
        // service itself.
        Intent dfu = startedDfuService();
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        // the DFU service works on its own thread; its reports come through the main looper
        long end = System.currentTimeMillis() + 10_000;
        // Polls for at most 10 seconds, idling the main looper every 20 ms so reports posted from
        // the DFU thread reach the scanner.
        while (!events.contains(ElmenoScanner.ACTION_UPDATE_COMPLETED + " null") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), events.contains(ElmenoScanner.ACTION_UPDATE_STARTING + " null"));
        assertTrue(events.toString(), events.contains(ElmenoScanner.ACTION_UPDATE_PROGRESSCHANGED + " 50"));
        int completed = events.indexOf(ElmenoScanner.ACTION_UPDATE_COMPLETED + " null");
        // Progress 100 must be the report just before completion, so no other event comes between
        // them.
        assertEquals(ElmenoScanner.ACTION_UPDATE_PROGRESSCHANGED + " 100", events.get(completed - 1));
    }

    @Test
    public void lowBatteryAbortsTheUpdateBeforeAnythingIsSent() throws Exception {
        // With a level of 20 the upgrade is refused; idling delivers the abort message, and no DFU
        // service start is queued.
        connectScanner(20);
        scanner.getBluetoothLeService().startUpgrade(updateZip().getPath());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.toString(), events.contains(ElmenoScanner.ACTION_UPDATE_ABORTED + " The battery is too low."));
        assertEquals(null, startedDfuService());
    }

    /** A scanner that reads its battery as empty is refused the update; the wait for the reading ends. */
    @Test
    public void emptyBatteryAbortsTheUpdateBeforeAnythingIsSent() throws Exception {
        connectScanner(0);
        String zip = updateZip().getPath();
        // startUpgrade runs on its own daemon thread and join waits at most 10 seconds, so a wait
        // for the battery reading cannot hold the test run past that bound.
        Thread upgrade = new Thread(() -> scanner.getBluetoothLeService().startUpgrade(zip));
        upgrade.setDaemon(true);
        upgrade.start();
        upgrade.join(10_000);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.toString(), events.contains(ElmenoScanner.ACTION_UPDATE_ABORTED + " The battery is too low."));
        assertEquals(null, startedDfuService());
    }

    /** The DFU service start among the services started (the binding of BluetoothLeService is one). */
    private Intent startedDfuService() {
        // Each getNextStartedService call removes the intent it returns, so the search consumes
        // the started services up to and including the DFU one.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (DfuService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void connectionErrorReachesTheBroadcastAsNlsStatus() {
        connectScanner(85);
        // The GATT opened by connectScanner; its shadow hands back the callback the service
        // registered.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        // the stack has no room for another connection
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0x101, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        Intent disconnected = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // the first one: the service then disconnects, which the stack reports as a plain disconnection
            if (disconnected == null && BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(intent.getAction())) {
                disconnected = intent;
            }
        }
        // The status passed to onConnectionStateChange arrives in EXTRA_STATUS as
        // NlsBleStatus.ERR_TOO_MANY_OPEN_CONNECTIONS; without the extra the default 0 would fail
        // this match.
        assertEquals(NlsBleStatus.ERR_TOO_MANY_OPEN_CONNECTIONS, disconnected.getIntExtra(BluetoothLeService.EXTRA_STATUS, 0));
        // The scanner's last callback reports SERVICE_STATE with 0.
        assertEquals(ElmenoScanner.SERVICE_STATE + " 0", events.get(events.size() - 1));
    }
}
