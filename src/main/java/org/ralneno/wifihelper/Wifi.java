package org.ralneno.wifihelper;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

/**
 * One network of a scan, with its saved configuration and, for the network the device is on, the
 * connection.
 */
public class Wifi {

    public final String SSID;
    public final String capabilities;
    /** The connection, only for the current network. */
    public final WifiInfo wifiInfo;
    /** The saved configuration, only for a saved network. */
    public final WifiConfiguration configuration;

    private final int level;
    private final int frequency;
    private final NetworkInfo.DetailedState state;

    Wifi(ScanResult scanResult, WifiConfiguration configuration, WifiInfo wifiInfo, NetworkInfo.DetailedState state) {
        this.SSID = scanResult.SSID;
        // Empty rather than null, so the contains checks below cannot throw.
        this.capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        this.level = scanResult.level;
        this.frequency = scanResult.frequency;
        this.configuration = configuration;
        this.wifiInfo = wifiInfo;
        this.state = state;
    }

    public boolean isCurrent() {
        return wifiInfo != null;
    }

    public boolean isSaved() {
        return configuration != null;
    }

    public boolean isNeedPassword() {
        // SAE is WPA3's personal mode; an open network lists none of these.
        return capabilities.contains("WEP") || capabilities.contains("PSK") || capabilities.contains("EAP")
                || capabilities.contains("SAE");
    }

    public boolean is24GHz() {
        // Frequencies are in MHz, and both bounds are exclusive.
        return frequency > 2400 && frequency < 2500;
    }

    public boolean is5GHz() {
        return frequency > 4900 && frequency < 5900;
    }

    /** The signal strength in dBm. */
    public int getLevel() {
        return level;
    }

    /**
     * The stage of the current network's connection: 0 scanning, 1 connecting, 2 authenticating,
     * 3 obtaining an address, 4 connected, 5 suspended, 6 disconnecting; -1 idle or unknown,
     * higher codes disconnected or failed.
     */
    public int getConnectionState() {
        // Shifted by one against DetailedState's order: IDLE (ordinal 0) gives -1, CONNECTED (5)
        // gives 4.
        return state == null ? -1 : state.ordinal() - 1;
    }
}
