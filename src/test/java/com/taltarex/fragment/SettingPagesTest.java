/*
 * Robolectric tests that each settings page opens with the value stored in SettingManager's
 * temporary ConfigBean, and that a change made on a page reaches that bean, the stored
 * configuration file or the app's behaviour: date formatting, screen auto-lock, the
 * network-printer test, demo ECG playback and the Wi-Fi page's dialog. Pages are opened either as
 * whole activities through open(PageEnum), which returns an ActivityController, or by hosting one
 * fragment with host. Tests set values on the shared bean before opening a page, then act on the
 * page and read the bean back.
 */
package com.taltarex.fragment;

import static com.taltarex.fragment.SettingPageTestSupport.choose;
import static com.taltarex.fragment.SettingPageTestSupport.host;
import static com.taltarex.fragment.SettingPageTestSupport.lastToast;
import static com.taltarex.fragment.SettingPageTestSupport.open;
import static com.taltarex.fragment.SettingPageTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.manager.DetectManager;
import com.main.R;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DemoMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    /**
     * Reads the temporary bean from the singleton on every call, so each test sees what earlier
     * steps wrote to it.
     */
    private static ConfigBean config() {
        return SettingManager.getInstance().getConfigBeanTemp();
    }

    @Test
    public void theSystemMaintenancePageShowsTheStoredMainsFilterAndHandsItsChangeToSettingManager() {
        // Set before the page opens, so the selected button shows that the page reads the stored
        // filter.
        config().getSystemSettingBean().setLeadFilterTypeAc(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_50_HZ);
        CommonActivity page = open(PageEnum.SYSTEM_DEFEND).get();
        assertTrue(page.findViewById(R.id.btn_check_filterAc_50).isSelected());

        // Clicking 60 Hz both stores the new filter and moves the selection to that button.
        page.findViewById(R.id.btn_check_filterAc_60).performClick();

        assertEquals(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_60_HZ, config().getSystemSettingBean().getLeadFilterTypeAc());
        assertTrue(page.findViewById(R.id.btn_check_filterAc_60).isSelected());

        // Picks "Bazett" from the selector's list; it is stored as the BAZETT enum value.
        choose(page.findViewById(R.id.bt_qtc_formula), "Bazett");
        assertEquals(SystemSettingConfigEnum.QtcFormula.BAZETT, config().getSystemSettingBean().getQtcFormulaName());
    }

    /** The hidden PowerManager.goToSleep, which the auto-lock calls, turns the screen off. */
    @Implements(PowerManager.class)
    public static class ShadowSleepingPowerManager extends ShadowPowerManager {
        @Implementation
        protected void goToSleep(long time) {
            // Clearing the interactive flag is what power.isInteractive() reads once the auto-lock
            // has fired.
            setIsInteractive(false);
        }
    }

    @Test
    @Config(shadows = ShadowSleepingPowerManager.class)
    public void theSystemPageOffersDateFormatsAndLockTimesThatTheAppApplies() {
        Activity system = host(new SettingSystemFragment());
        // Both choices go through the page's own selectors, so the test checks that the page
        // passes them on to SettingManager.
        choose(system.findViewById(R.id.btn_select_date_format), "dd-MM-yyyy");
        choose(system.findViewById(R.id.btn_select_autoLock), system.getString(R.string.setting_text_sys_auto_lock_5));

        long time = new GregorianCalendar(2024, Calendar.MARCH, 7, 9, 30).getTimeInMillis();
        // With dd-MM-yyyy chosen, the date comes first as day-month-year and the 24-hour time with
        // seconds follows on a second line.
        assertEquals("07-03-2024\n09:30:00", SettingManager.getInstance().formatDateString(system, time));
        PowerManager power = system.getSystemService(PowerManager.class);
        // Starts the auto-lock timer for the chosen five minutes.
        SettingManager.getInstance().screenSafe(system);
        // Four minutes of looper time are still short of the lock, so the screen stays on.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertTrue(power.isInteractive());
        // One more minute reaches five, the chosen lock time, and the shadowed goToSleep turns the
        // screen off.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertFalse(power.isInteractive());
    }

    @Test
    public void theNetworkPrinterAddressCanBeTypedAndTested() throws Exception {
        // Port 0 makes the OS pick a free port on the loopback address; the socket never calls
        // accept(), since the connection completes in the listen backlog of one.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Activity report = host(new SettingReportFragment());
            choose(report.findViewById(R.id.btn_select_device), report.getString(R.string.setting_text_report_print_device_laser_net));
            EditText ip = report.findViewById(R.id.et_net_ip);
            EditText port = report.findViewById(R.id.et_net_port);
            // Choosing the network laser printer makes its address fields focusable, so they can
            // be typed into.
            assertTrue(ip.isFocusable() && port.isFocusable());
            ip.setText("127.0.0.1");
            port.setText(String.valueOf(printer.getLocalPort()));
            report.findViewById(R.id.btn_net_test).performClick();
            String connected = report.getString(R.string.setting_text_report_setting_report_ip_connected);
            // Polls for up to 200 rounds of 20 ms, about four seconds, because other toasts may
            // come before the connected one.
            for (int i = 0; i < 200 && (ShadowToast.getLatestToast() == null || !connected.equals(lastToast())); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(connected, lastToast());
            // The device choice and the typed address both reach the record settings bean.
            assertEquals(RecordSettingConfigEnum.PrintDeviceType.LASER_NET, config().getRecordSettingBean().getPrintDeviceType());
            assertEquals("127.0.0.1", config().getRecordSettingBean().getNetWorkPrinterIP());
        }
    }

    /** Settings > System > Demo mode "Demo": leaving Settings stores the visit and plays the demo ECG. */
    @Test
    public void demoModeChosenInSettingsIsStoredAndPlaysTheDemoEcg() throws Exception {
        ActivityController<CommonActivity> settings = open(PageEnum.SETTING);
        // Opens the System section, where the demo-mode selector is.
        settings.get().findViewById(R.id.btn_sysSetting).performClick();
        ShadowLooper.idleMainLooper();
        settings.get().findViewById(R.id.btn_select_demo_mode).performClick();
        // The selector shows its choices in a popup window; the item at position 1 is the one
        // stored as DEMOMODE_NORMALE below.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dataListView);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Leaving Settings, that is pausing, stopping and destroying the activity, is what stores
        // the choice and starts the demo.
        settings.pause().stop().destroy();

        // readConfig reads the stored configuration, not the temporary bean, so this checks the
        // value was written out.
        assertEquals(DemoMode.DEMOMODE_NORMALE, SettingManager.getInstance().readConfig(RuntimeEnvironment.getApplication()).getSystemSettingBean().getDemoMode());
        DetectManager detect = DetectManager.getInstance();
        // Waits up to three seconds of wall time for the cache start position to reach 1000; the
        // loop only sleeps, so the playback moves on its own.
        for (long end = System.currentTimeMillis() + 3000; detect.getEcgDataArrayCacheBeginPos() < 1000 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Destroying before the assertion stops the playback even when the assertion fails.
        detect.destroy();
        assertTrue(detect.getEcgDataArrayCacheBeginPos() >= 1000);
    }

    /** The settings pager drops a page's view and attaches the page again when it is shown. */
    @Test
    public void aSettingPageShownAgainAfterItsViewWasDroppedIsFilledAgain() {
        // Pages and field ids pair by index: each id is a view that the page at the same index
        // fills.
        Fragment[] pages = {new SettingPatientFragment(), new SettingDetectFragment(), new SettingReportFragment(),
                new SettingCommFragment(), new SettingSystemFragment()};
        int[] fields = {R.id.btn_select_uniqueCode, R.id.et_cycle_time, R.id.btn_select_device, R.id.et_server_ip, R.id.btn_select_date_format};
        for (int i = 0; i < pages.length; i++) {
            BaseSimpleActivity activity = host(pages[i]);
            // Detach and attach with commitNow run at once, destroying the page's view and
            // building it again, as the pager does.
            activity.getSupportFragmentManager().beginTransaction().detach(pages[i]).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(pages[i]).commitNow();
            ShadowLooper.idleMainLooper();
            // The failure message names the page whose field went missing.
            assertNotNull(pages[i].getClass().getSimpleName(), activity.findViewById(fields[i]));
        }
    }

    @Test
    public void eachSettingPageOpensWithItsStoredValue() {
        Activity detect = host(new SettingDetectFragment());
        assertEquals(String.valueOf(config().getSampleSettingBean().getCycleSampleTime()), text(detect, R.id.et_cycle_time));
        Activity patient = host(new SettingPatientFragment());
        assertEquals(config().getPatientInfoSettingBean().getUniqueCodeType().getName(), text(patient, R.id.btn_select_uniqueCode));
        Activity report = host(new SettingReportFragment());
        assertEquals(config().getRecordSettingBean().getPrintDeviceType().getName(), text(report, R.id.btn_select_device));

        // Each activity page is checked against a value of its own: the QTc formula, automatic
        // Ethernet addressing, the "admin" account and the server IP.
        assertEquals(config().getSystemSettingBean().getQtcFormulaName().getName(), text(open(PageEnum.SYSTEM_DEFEND).get(), R.id.bt_qtc_formula));
        assertTrue(((RadioButton) open(PageEnum.ETHERNET).get().findViewById(R.id.ethernet_ip_auto)).isChecked());
        assertEquals("admin", text(open(PageEnum.ACCOUNT_MANAGE).get(), R.id.setting_sys_current_account));
        assertEquals(config().getSystemSettingBean().getCardioTServerIP(), text(open(PageEnum.NET_SETTING).get(), R.id.et_server_ip));
        // For these pages the test only checks that each opens and shows its top bar.
        for (PageEnum other : new PageEnum[]{PageEnum.WIFI, PageEnum.BLUETOOTH_SETTING, PageEnum.MY_DEVICE, PageEnum.FACTORY_SETTING, PageEnum.CHANGE_PASSWORD}) {
            assertTrue(other.name(), open(other).get().findViewById(R.id.topbarLayout).isShown());
        }
    }

    /** The joined network's dialog, open while the Wi-Fi page is recreated, closes instead of crashing. */
    @Test
    public void theJoinedNetworksDialogClosesWhenTheWifiPageIsRecreated() {
        // Builds a Wi-Fi state in which one open network, "lobby", is both seen in the scan and
        // joined.
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        ScanResult lobby = new ScanResult();
        lobby.SSID = "lobby";
        // "[ESS]" has no security flags, so the network is open; a level of -50 dBm is a strong
        // signal, and 2437 MHz is a 2.4 GHz channel.
        lobby.capabilities = "[ESS]";
        lobby.level = -50;
        lobby.frequency = 2437;
        shadowOf(wifiManager).setScanResults(Arrays.asList(lobby));
        // The connection info names the same SSID with a network id, so the page shows "lobby" as
        // the joined network.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("lobby");
        shadowOf(joined).setNetworkId(1);
        shadowOf(wifiManager).setConnectionInfo(joined);

        ActivityController<CommonActivity> page = open(PageEnum.WIFI);
        RecyclerView list = page.get().findViewById(R.id.rv_wlan);
        // The list has to be measured and laid out before it has a child view to click.
        list.measure(0, 0);
        list.layout(0, 0, 800, 600);
        // Clicking the joined network opens its dialog as a fragment tagged
        // "WifiDisconnectDialog".
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(page.get().getSupportFragmentManager().findFragmentByTag("WifiDisconnectDialog"));

        // After recreation the fragment manager no longer holds the dialog, so it was closed
        // instead of being restored.
        page.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("WifiDisconnectDialog"));
    }
}
