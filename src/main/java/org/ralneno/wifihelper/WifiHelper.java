package org.ralneno.wifihelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lib.common.util.log.KLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi of a page: switches it, scans, joins networks (open, WPA with a password, a saved one,
 * with DHCP or a static address), forgets them, and tells the page about the Wi-Fi state, the
 * network list and the connection through its callbacks, on the main thread. Works on the
 * system's WifiManager; destroy() with the page.
 */
public class WifiHelper {

    private static final String TAG = "WifiHelper";
    /** A join that neither connects nor fails by then is judged by the connection it has. */
    private static final long CONNECT_TIMEOUT = 20000;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private WifiStateCallback wifiStateCallback;
    private WifiListCallback wifiListCallback;
    private WifiConnectCallback wifiConnectStateCallback;

    private WifiSwitchCallback switchCallback;
    private boolean switchEnable;

    private String connectingSsid;
    private WifiConnectCallback.Callback connectCallback;
    /** The stage of the Wi-Fi connection last broadcast by the system. */
    private NetworkInfo.DetailedState detailedState;

    /**
     * When the time runs out, the join succeeds if the device is on that network by then, and
     * fails otherwise.
     */
    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            finishConnect(isConnectedTo(connectingSsid));
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                onWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // EXTRA_RESULTS_UPDATED is false when the scan failed and the results are the old
                // ones; a missing extra counts as updated.
                notifyWifiList(intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null) {
                    return;
                }
                // Kept for currentState, which prefers it to asking the system.
                detailedState = info.getDetailedState();
                if (wifiConnectStateCallback != null) {
                    wifiConnectStateCallback.onConnectStateChanged(info.isConnected());
                }
                // Only a connection to the network being joined ends the join with success; a
                // connection to another network leaves it to the timeout.
                if (info.isConnected() && connectingSsid != null && isConnectedTo(connectingSsid)) {
                    finishConnect(true);
                }
                // The list is rebuilt on each connection change, so the current network and its
                // stage stay first and up to date.
                notifyWifiList(false);
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // An authentication error ends the join in progress as failed at once, so a wrong
                // password does not wait for the timeout.
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    KLog.d(TAG, "authentication failed", connectingSsid);
                    finishConnect(false);
                }
            }
        }
    };

    public WifiHelper(Activity activity) {
        context = activity;
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Registered on the activity, so destroy() must run before the activity goes. The Wi-Fi
        // and network state broadcasts are sticky and arrive right after registration.
        context.registerReceiver(receiver, filter);
    }

    public void destroy() {
        context.unregisterReceiver(receiver);
        // Drops the pending timeout and releases every callback, so nothing reaches the page
        // afterwards; a join in progress is not told. A second destroy() throws, as the receiver
        // is no longer registered.
        handler.removeCallbacksAndMessages(null);
        wifiStateCallback = null;
        wifiListCallback = null;
        wifiConnectStateCallback = null;
        switchCallback = null;
        connectCallback = null;
    }

    /** The callback hears the current state at once, then each change. */
    public void setWifiStateCallback(WifiStateCallback callback) {
        wifiStateCallback = callback;
        // The callback must not be null; it is called before this returns.
        callback.onStateChanged(wifiManager.getWifiState());
    }

    public void setWifiListCallback(WifiListCallback callback) {
        wifiListCallback = callback;
    }

    public void setWifiConnectStateCallback(WifiConnectCallback callback) {
        wifiConnectStateCallback = callback;
    }

    /** The list callback hears the results when the scan is done. */
    public void scanWifi() {
        if (!wifiManager.startScan()) {
            KLog.d(TAG, "startScan refused, the last results stand");
        }
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    /** "\"name\"" gives "name"; other text comes back as it is. */
    public static String removeDoubleQuotation(String ssid) {
        // length > 1 keeps a lone quote as it is; "\"home\"" gives home.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Turns Wi-Fi on or off; the callback hears whether it got there, after the state callback.
     */
    public void switchWifi(boolean enable, WifiSwitchCallback callback) {
        // A refused request is answered at once; a switch callback already waiting stays in place.
        if (!wifiManager.setWifiEnabled(enable)) {
            callback.onSwitchDone(false);
            return;
        }
        switchEnable = enable;
        // Replaces any switch callback still waiting, which is then never called.
        switchCallback = callback;
        int state = wifiManager.getWifiState();
        if (state == (enable ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED)) {
            // Already there: the system broadcasts no change.
            onWifiState(state);
        }
    }

    private void onWifiState(int state) {
        if (wifiStateCallback != null) {
            wifiStateCallback.onStateChanged(state);
        }
        // Only the end states answer a switch, while ENABLING and DISABLING pass through. The
        // callback is cleared before it is called, so it answers once; reaching the opposite state
        // counts as failure.
        if (switchCallback != null && (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED)) {
            WifiSwitchCallback callback = switchCallback;
            switchCallback = null;
            callback.onSwitchDone(state == (switchEnable ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        }
    }

    /**
     * Leaves the network: it is disabled, so the device does not join it again by itself.
     */
    public boolean disconnectWifi(int networkId) {
        // True when the system accepted the request.
        return wifiManager.disableNetwork(networkId);
    }

    /**
     * Joins a scanned network. A saved one is joined with its saved configuration, the password
     * replacing the saved one when given; a new one gets a configuration for its security.
     */
    public void connectWifi(Wifi wifi, String password, WifiConnectCallback.Callback callback) {
        WifiConfiguration config;
        if (wifi.isSaved()) {
            // The saved configuration object itself is changed and then updated.
            config = wifi.configuration;
        } else {
            config = new WifiConfiguration();
            // WifiConfiguration expects the name in double quotes.
            config.SSID = "\"" + wifi.SSID + "\"";
        }
        // A saved network keeps its saved security when no password is given. A new network always
        // gets security from its capabilities, and is open when none match.
        if (!wifi.isSaved() || !TextUtils.isEmpty(password)) {
            setSecurity(config, wifi.capabilities, password);
        }
        connect(config, callback);
    }

    /** Joins a WPA/WPA2 network typed in by hand; it may be hidden, so it is probed for. */
    public void setWPA2NoShareNetwork(String ssid, String password, WifiConnectCallback.Callback callback) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // Makes the device probe for the name, as a hidden network does not broadcast it.
        config.hiddenSSID = true;
        setSecurity(config, "WPA2-PSK", password);
        connect(config, callback);
    }

    /** Joins an open network by its name. */
    public void setOpenNetwork(String ssid, WifiConnectCallback.Callback callback) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        setSecurity(config, "", null);
        connect(config, callback);
    }

    private static void setSecurity(WifiConfiguration config, String capabilities, String password) {
        // Key management is rebuilt from scratch, so a saved network does not keep its old mode
        // beside the new one.
        config.allowedKeyManagement.clear();
        if (capabilities.contains("WEP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // In quotes, the key is taken as text rather than hex.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
    }

    /**
     * Gives the network a static address (address/prefix length, gateway, one or two DNS
     * servers) and joins it.
     */
    public void setIpStatic(WifiConfiguration config, String ipAddress, String gateway, String dns1, String dns2,
                            int prefixLength, WifiConnectCallback.Callback callback) {
        // Everything is built before config is touched, so an address that does not parse leaves
        // config as it was, and the callback hears failure at once. dns2 may be empty; dns1 is
        // required.
        try {
            List<InetAddress> dnsServers = new ArrayList<>();
            dnsServers.add(InetAddress.getByName(dns1));
            if (!TextUtils.isEmpty(dns2)) {
                dnsServers.add(InetAddress.getByName(dns2));
            }
            StaticIpConfiguration staticIpConfiguration = new StaticIpConfiguration.Builder()
                    .setIpAddress(new LinkAddress(InetAddress.getByName(ipAddress), prefixLength))
                    .setGateway(InetAddress.getByName(gateway))
                    .setDnsServers(dnsServers)
                    .build();
            config.setStaticIpConfiguration(staticIpConfiguration);
            config.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
        } catch (Exception e) {
            KLog.e(TAG, "static address refused", e);
            callback.onConnected(false);
            return;
        }
        connect(config, callback);
    }

    /** Lets the network give the address again, and joins it. */
    public void setIpDhcp(WifiConfiguration config, WifiConnectCallback.Callback callback) {
        config.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
        connect(config, callback);
    }

    /** Forgets the network's saved configuration. */
    public void removeWifiConfig(Wifi wifi) {
        if (wifi.configuration != null) {
            // Removes only the configuration this scan entry holds; newRemoveWifiConfig also
            // catches one added after the scan.
            wifiManager.removeNetwork(wifi.configuration.networkId);
            wifiManager.saveConfiguration();
        }
    }

    /**
     * Forgets every saved configuration of the network's name, also one added by a join just
     * made, which the scanned network does not hold yet.
     */
    public void newRemoveWifiConfig(Wifi wifi) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // Compared without quotes, because configuration names carry them and scan names do
            // not.
            if (wifi.SSID.equals(removeDoubleQuotation(config.SSID))) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
        wifiManager.saveConfiguration();
    }

    private void connect(WifiConfiguration config, WifiConnectCallback.Callback callback) {
        // networkId -1 marks a configuration the system does not have yet; both calls return -1
        // when they refuse it.
        int networkId = config.networkId == -1 ? wifiManager.addNetwork(config) : wifiManager.updateNetwork(config);
        if (networkId == -1) {
            KLog.d(TAG, "configuration refused", config.SSID);
            callback.onConnected(false);
            return;
        }
        wifiManager.saveConfiguration();
        // Any earlier join is ended as failed first, so each callback hears exactly once and only
        // the new timeout is pending.
        finishConnect(false);
        connectingSsid = removeDoubleQuotation(config.SSID);
        connectCallback = callback;
        // Armed before enableNetwork, so a join that brings no broadcast still ends.
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
        // true asks the system to connect to this network rather than the others.
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }

    /** Ends the join in progress, if any, and tells its callback. */
    private void finishConnect(boolean isSuccess) {
        // State is cleared before the callback runs, so a callback that starts a new join is not
        // undone here.
        handler.removeCallbacks(connectTimeout);
        WifiConnectCallback.Callback callback = connectCallback;
        connectCallback = null;
        connectingSsid = null;
        if (callback != null) {
            callback.onConnected(isSuccess);
        }
    }

    private boolean isConnectedTo(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        // Needs both a matching name and a connected Wi-Fi active network, so a link that is
        // associated but not yet usable does not count.
        return ssid != null && info != null && ssid.equals(removeDoubleQuotation(info.getSSID()))
                && active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void notifyWifiList(boolean isUpdated) {
        if (wifiListCallback != null) {
            wifiListCallback.onWifiList(isUpdated, getWifiList());
        }
    }

    /**
     * The scanned networks by name, the strongest access point of each: the current one first,
     * then by signal.
     */
    private List<Wifi> getWifiList() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        WifiInfo info = wifiManager.getConnectionInfo();
        // networkId -1 means no network is joined, so the reported name is not taken as current.
        String currentSsid = info != null && info.getNetworkId() != -1 ? removeDoubleQuotation(info.getSSID()) : null;
        Map<String, ScanResult> strongest = new LinkedHashMap<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            // Networks with no name are left out.
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            ScanResult known = strongest.get(result.SSID);
            // Level is in dBm and higher is stronger, e.g. -40 beats -70. LinkedHashMap keeps
            // first-seen order until the sort.
            if (known == null || known.level < result.level) {
                strongest.put(result.SSID, result);
            }
        }
        List<Wifi> list = new ArrayList<>();
        for (ScanResult result : strongest.values()) {
            WifiConfiguration saved = null;
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    // When several saved configurations share the name, the first one is taken.
                    if (result.SSID.equals(removeDoubleQuotation(config.SSID))) {
                        saved = config;
                        break;
                    }
                }
            }
            boolean current = result.SSID.equals(currentSsid);
            // Only the current network carries the connection and a stage.
            list.add(new Wifi(result, saved, current ? info : null, current ? currentState(info) : null));
        }
        // Current network first, then descending level: -40 before -70.
        Collections.sort(list, (a, b) -> a.isCurrent() != b.isCurrent() ? (a.isCurrent() ? -1 : 1) : b.getLevel() - a.getLevel());
        return list;
    }

    private NetworkInfo.DetailedState currentState(WifiInfo info) {
        // The last broadcast stage wins. Before any arrives, the active Wi-Fi network's stage is
        // used, then the supplicant's.
        if (detailedState != null) {
            return detailedState;
        }
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        if (active != null && active.getType() == ConnectivityManager.TYPE_WIFI) {
            return active.getDetailedState();
        }
        return WifiInfo.getDetailedStateOf(info.getSupplicantState());
    }

    public interface WifiStateCallback {
        /** @param state one of WifiManager's WIFI_STATE_ values */
        void onStateChanged(int state);
    }

    public interface WifiListCallback {
        /** @param isUpdated whether a scan brought new results */
        void onWifiList(boolean isUpdated, List<Wifi> wifiList);
    }

    public interface WifiSwitchCallback {
        void onSwitchDone(boolean isSuccess);
    }

    /** Hears the device connect to or leave Wi-Fi. */
    public interface WifiConnectCallback {
        void onConnectStateChanged(boolean isConnect);

        /** Hears how one join ended. */
        interface Callback {
            void onConnected(boolean isSuccess);
        }
    }
}
