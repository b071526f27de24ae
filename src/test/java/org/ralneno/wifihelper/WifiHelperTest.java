/*
 * Drives WifiHelper against Robolectric's shadow WifiManager. setUp seeds four scan results and
 * records every list the helper reports in lists. Each test then calls a helper method and, where
 * the system would answer, sends the broadcast itself and idles the main looper so the registered
 * receivers run before the asserts. Join and IP-setting outcomes collect in joins, so both their
 * order and their count can be checked. tearDown destroys the helper after each test.
 */
package org.ralneno.wifihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lib.common.BaseApplication;
import com.wifi.WifiConfigManager;
import com.wifi.entity.IpAssignmentEnum;
import com.wifi.entity.IpConfigBean;
import com.wifi.entity.WifiConfigBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Wi-Fi through Robolectric's WifiManager; the test plays the system's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiHelperTest {

    private Activity activity;
    private WifiManager wifiManager;
    private WifiHelper helper;
    /**
     * Every Wi-Fi list the list callback delivers, in order; tests read the last entry as the list
     * currently shown.
     */
    private final List<List<Wifi>> lists = new ArrayList<>();
    /**
     * Results handed to the join and IP callbacks; tests check its size to see that a result
     * arrives exactly once.
     */
    private final List<Boolean> joins = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Two entries share ward-5g at different levels (-70 and -45), and one has an empty SSID.
        // scanThenJoinWithPassword expects two items back, the -45 ward-5g entry and lobby, so the
        // weaker duplicate and the blank SSID are expected to be dropped. 5180 MHz falls in the 5
        // GHz band and 2437 in the 2.4 GHz band.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("ward-5g", "[WPA2-PSK-CCMP][ESS]", -70, 5180),
                scanResult("ward-5g", "[WPA2-PSK-CCMP][ESS]", -45, 5180),
                scanResult("lobby", "[ESS]", -60, 2437),
                scanResult("", "[ESS]", -30, 2412)));
        helper = new WifiHelper(activity);
        // Registered before any test runs, so the first scan's list is already captured as
        // lists.get(0).
        helper.setWifiListCallback((isUpdated, wifiList) -> lists.add(wifiList));
    }

    @After
    public void tearDown() {
        helper.destroy();
    }

    /**
     * Sets only the four fields the tests check: name, security flags, level and frequency.
     */
    private static ScanResult scanResult(String ssid, String capabilities, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    /**
     * Plays the system reporting a connected Wi-Fi network: a NETWORK_STATE_CHANGED broadcast
     * carrying a CONNECTED NetworkInfo of TYPE_WIFI. It then idles the main looper so the
     * receivers have run before the caller asserts.
     */
    private void systemSaysConnected() {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanThenJoinWithPassword() {
        helper.scanWifi();
        // The scanned list reaches the callback through the main looper, so the queue is drained
        // before lists is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Wifi> list = lists.get(lists.size() - 1);
        assertEquals(2, list.size());
        assertEquals("ward-5g", list.get(0).SSID);
        assertEquals(-45, list.get(0).getLevel());
        assertTrue(list.get(0).is5GHz() && list.get(0).isNeedPassword() && !list.get(0).isSaved());
        assertTrue(list.get(1).is24GHz() && !list.get(1).isNeedPassword());

        helper.connectWifi(list.get(0), "secret99", joins::add);
        // The configuration is saved at once with SSID and key wrapped in quotes, but the join
        // result waits for the system's broadcast, so joins is still empty below.
        WifiConfiguration saved = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"ward-5g\"", saved.SSID);
        assertEquals("\"secret99\"", saved.preSharedKey);
        assertTrue(joins.isEmpty());

        systemSaysConnected();
        assertEquals(Arrays.asList(true), joins);
        Wifi current = lists.get(lists.size() - 1).get(0);
        assertTrue(current.isCurrent() && current.isSaved());
        assertEquals(4, current.getConnectionState());
    }

    @Test
    public void wrongPasswordFailsTheJoinAndTheTriedConfigurationIsForgotten() {
        helper.scanWifi();
        shadowOf(Looper.getMainLooper()).idle();
        Wifi ward = lists.get(0).get(0);
        helper.connectWifi(ward, "wrong", joins::add);

        // Plays the supplicant reporting an authentication error, which the helper is expected to
        // answer with a false join result.
        Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), joins);

        // What the Wi-Fi page does on a failed join: the scanned item holds no configuration yet.
        helper.newRemoveWifiConfig(ward);
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        // A later connection does not answer the finished join again.
        systemSaysConnected();
        // Still one entry: the finished join's callback is not called again by the later
        // connection.
        assertEquals(1, joins.size());
    }

    @Test
    public void switchReportsTheNewStateBeforeItIsDone() {
        shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        List<Integer> states = new ArrayList<>();
        helper.setWifiStateCallback(states::add);
        // The state callback is called at once with the current state, before anything changes.
        assertEquals(Arrays.asList(WifiManager.WIFI_STATE_ENABLED), states);

        List<Boolean> done = new ArrayList<>();
        // The check inside the callback passes only if DISABLED has already reached the state
        // callback by the time success is reported.
        helper.switchWifi(false, isSuccess -> done.add(isSuccess && states.get(states.size() - 1) == WifiManager.WIFI_STATE_DISABLED));
        // No looper idle is needed here because switchWifi reports its result synchronously in
        // this test.
        assertEquals(Arrays.asList(true), done);
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void staticAddressIsSavedAndReadBackThenDhcpAgain() {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"lobby\"";
        // The fourth address argument is left empty; 24 is the prefix length, which is read back
        // through getPreLength.
        helper.setIpStatic(config, "192.0.2.50", "192.0.2.1", "192.0.2.53", "", 24, joins::add);

        // The saved network is read back through WifiConfigManager, and the SSID comes back
        // without its quotes.
        WifiConfigBean bean = WifiConfigManager.readSavedWifi().get(0);
        assertEquals("lobby", bean.getSsid());
        IpConfigBean ip = bean.getIpConfigBean();
        assertEquals(IpAssignmentEnum.STATIC, ip.getIpAssignmentEnum());
        assertEquals("192.0.2.50", ip.getAddress());
        assertEquals(24, ip.getPreLength());
        assertEquals("192.0.2.1", ip.getGateway());
        assertEquals(Arrays.asList("192.0.2.53"), ip.getDnsList());

        WifiConfiguration saved = wifiManager.getConfiguredNetworks().get(0);
        // Switching to DHCP updates the same saved network instead of adding a second one.
        helper.setIpDhcp(saved, joins::add);
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
        assertEquals(IpAssignmentEnum.DHCP, WifiConfigManager.readSavedWifi().get(0).getIpConfigBean().getIpAssignmentEnum());
    }

    @Test
    public void badStaticAddressFailsWithoutSavingAnything() {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"lobby\"";
        // A prefix length of 40 exceeds the 32 bits of an IPv4 address, so the helper reports
        // false and saves no network.
        helper.setIpStatic(config, "192.0.2.50", "192.0.2.1", "192.0.2.53", "", 40, joins::add);
        assertEquals(Arrays.asList(false), joins);
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void quotesAreStrippedOnlyInPairs() {
        // Quotes are removed only when both ends have one: a lone leading quote stays, and null
        // comes back as null.
        assertEquals("ward", WifiHelper.removeDoubleQuotation("\"ward\""));
        assertEquals("\"ward", WifiHelper.removeDoubleQuotation("\"ward"));
        assertNull(WifiHelper.removeDoubleQuotation(null));
    }
}
