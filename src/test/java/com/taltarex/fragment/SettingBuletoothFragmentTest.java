/*
 * Robolectric tests for the Bluetooth settings page, opened through SettingPageTestSupport.open
 * with shadow Bluetooth objects. One test draws the scanner pairing image into a bitmap and
 * decodes it with the decoder in NlsBleManagerTest. The other test sends the system's discovery
 * and pairing broadcasts for shadow devices and checks which device had a PIN set.
 */
package com.taltarex.fragment;

import static com.taltarex.fragment.SettingPageTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.elmeno.ble.NlsBleManagerTest;
import com.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingBuletoothFragmentTest {

    @Test
    public void theBarcodeScannerPairingCodeScansAsThePageDrawsIt() throws Exception {
        // The page is opened only after the BLE feature and an enabled adapter are reported,
        // because it is shown in that state.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CommonActivity page = open(PageEnum.BLUETOOTH_SETTING).get();

        page.findViewById(R.id.tv_bluetooth_device_scan_gun_text).performClick();
        ShadowLooper.idleMainLooper();

        View code = page.findViewById(R.id.iv_bluetooth_code_scan_gun);
        // The bitmap is sized to the laid-out view and filled with white first, so the decoder
        // sees dark code on a light background rather than on transparent pixels.
        Bitmap shown = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        shown.eraseColor(Color.WHITE);
        code.draw(new Canvas(shown));
        assertTrue(NlsBleManagerTest.decode(shown).startsWith(NlsBleManagerTest.CODE_HEAD));
    }

    /** With other devices chosen, only the device tapped in the list is paired without the system prompt. */
    @Test
    public void onlyTheTappedDeviceIsPairedWithoutThePrompt() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CommonActivity page = open(PageEnum.BLUETOOTH_SETTING).get();
        page.findViewById(R.id.tv_bluetooth_device_other_text).performClick();
        ShadowLooper.idleMainLooper();

        // This device is never found or tapped, so a pairing request for it must leave its PIN
        // unset.
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        requestPairing(phone);
        assertNull(shadowOf(phone).getPin());

        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(printer).setName("Printer");
        // The same broadcast the system sends during discovery, which lets the page add the named
        // printer to its list.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ShadowLooper.idleMainLooper();
        RecyclerView list = page.findViewById(R.id.rv_bluetooth);
        // measure(0, 0) uses unspecified sizes, and the layout of 600 by 600 pixels makes the
        // RecyclerView create its rows; without it getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        // The printer is the only device found, so the first row is the printer.
        list.getChildAt(0).performClick();
        requestPairing(printer);
        assertEquals("0000", new String(shadowOf(printer).getPin()));
    }

    /**
     * Pairing requests are sent as ordered broadcasts, and the looper is idled so the page's
     * receiver runs before the PIN is read.
     */
    private static void requestPairing(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device), null);
        ShadowLooper.idleMainLooper();
    }
}
