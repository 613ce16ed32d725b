package com.app.share.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the device's Wi-Fi access point (hotspot), which Robolectric lacks. WifiApManager
 * drives the hotspot through WifiManager's hidden calls (isWifiApEnabled, startSoftAp, stopSoftAp;
 * getWifiApState); this Robolectric shadow of WifiManager keeps the access point's state for those
 * calls and leaves everything else to Robolectric's own ShadowWifiManager. It is registered for
 * every test in src/test/resources/robolectric.properties (shadows=). The clients that join the
 * access point are read from the ARP table named by WifiApManager.ARP_PATH_PROPERTY.
 */
@Implements(WifiManager.class)
public class ShadowWifiAccessPoint extends ShadowWifiManager {

    private static int apState = WifiManager.WIFI_AP_STATE_DISABLED;

    @Resetter
    public static void resetAccessPoint() {
        apState = WifiManager.WIFI_AP_STATE_DISABLED;
    }

    @Implementation
    protected boolean startSoftAp(WifiConfiguration config) {
        if (config != null) setWifiApConfiguration(config);
        apState = WifiManager.WIFI_AP_STATE_ENABLED;
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        apState = WifiManager.WIFI_AP_STATE_DISABLED;
        return true;
    }

    @Implementation
    protected int getWifiApState() {
        return apState;
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return apState == WifiManager.WIFI_AP_STATE_ENABLED;
    }
}
