package com.app.share.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.app.share.model.DeviceInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's Wi-Fi for a transfer. The sender opens an open access point named
 * Utils.HOT_SPOT_NAME through WifiManager's hidden access-point calls and finds the joined
 * receivers in the ARP table; the receiver scans for that access point and joins it.
 */
public class WifiApManager {

    private static final String TAG = "WifiApManager";
    /** System property: the ARP table the access point's clients are read from. */
    public static final String ARP_PATH_PROPERTY = "share.arp.path";
    private static final String DEFAULT_ARP_PATH = "/proc/net/arp";

    private static WifiApManager instance;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int hotSpotNetworkId = -1;

    private WifiApManager(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** One manager per process: a new application context (a new process) gets a new one. */
    public static synchronized WifiApManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) instance = new WifiApManager(appContext);
        return instance;
    }

    /** Lets the next getInstance build a fresh manager. */
    public void clearMemory() {
        synchronized (WifiApManager.class) {
            if (instance == this) instance = null;
        }
    }

    /** Whether the platform has the hidden access-point calls. */
    public boolean isWifiApSupported() {
        return method("isWifiApEnabled") != null
                && (method("setWifiApEnabled", WifiConfiguration.class, boolean.class) != null
                || method("startSoftAp", WifiConfiguration.class) != null);
    }

    /**
     * Turns the open access point on (station Wi-Fi off first, the radio cannot do both) or off.
     * Platforms from Android 8 split the hidden setWifiApEnabled into startSoftAp and stopSoftAp.
     */
    public boolean setWifiApEnabled(boolean enabled) {
        try {
            WifiConfiguration config = null;
            if (enabled) {
                wifiManager.setWifiEnabled(false);
                config = new WifiConfiguration();
                config.SSID = Utils.HOT_SPOT_NAME;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            Method toggle = method("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            if (toggle != null) return (Boolean) toggle.invoke(wifiManager, config, enabled);
            if (enabled) return (Boolean) method("startSoftAp", WifiConfiguration.class).invoke(wifiManager, config);
            return (Boolean) method("stopSoftAp").invoke(wifiManager);
        } catch (Exception e) {
            Log.e(TAG, "access point not switched", e);
            return false;
        }
    }

    public boolean isWifiApEnabled() {
        try {
            return (Boolean) method("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the access point's clients from the ARP table on a worker thread and reports them on
     * the main thread; with onlyReachables, clients that do not answer are left out. An unreadable
     * table reports onFailure.
     */
    public void getClientList(final boolean onlyReachables, final FinishScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DeviceInfo> clients = new ArrayList<DeviceInfo>();
                boolean read = true;
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(System.getProperty(ARP_PATH_PROPERTY, DEFAULT_ARP_PATH)));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] fields = line.trim().split("\\s+");
                        if (fields.length < 4 || !fields[3].matches("..:..:..:..:..:..")
                                || fields[3].equals("00:00:00:00:00:00")) continue;
                        if (onlyReachables && !InetAddress.getByName(fields[0]).isReachable(1000)) continue;
                        DeviceInfo device = new DeviceInfo();
                        device.setIp(fields[0]);
                        device.setMac(fields[3]);
                        clients.add(device);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "ARP table not read " + e);
                    read = false;
                } finally {
                    if (reader != null) try {
                        reader.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
                final boolean success = read;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) listener.onFinishScan(clients);
                        else listener.onFailure();
                    }
                });
            }
        }).start();
    }

    /** Starts a Wi-Fi scan; its results arrive as SCAN_RESULTS_AVAILABLE_ACTION. */
    public void startScan() {
        if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
        wifiManager.startScan();
    }

    /**
     * Joins the sender's open access point if the last scan found it. Returns a
     * Utils.HOT_SPOT_STATUS: NOT_EXISTS when it was not found, CONNECTED when the join started.
     */
    public int connectToNetwork() {
        List<ScanResult> results = wifiManager.getScanResults();
        ScanResult hotSpot = null;
        if (results != null) for (ScanResult result : results) {
            if (result.SSID != null && result.SSID.contains(Utils.HOT_SPOT_NAME)) hotSpot = result;
        }
        if (hotSpot == null) return Utils.HOT_SPOT_STATUS.NOT_EXISTS;
        String ssid = "\"" + hotSpot.SSID + "\"";
        int networkId = -1;
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) for (WifiConfiguration config : configured) {
            if (ssid.equals(config.SSID)) networkId = config.networkId;
        }
        if (networkId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssid;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            networkId = wifiManager.addNetwork(config);
        }
        if (networkId == -1) return Utils.HOT_SPOT_STATUS.NOT_CONNECTED;
        hotSpotNetworkId = networkId;
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        return enabled ? Utils.HOT_SPOT_STATUS.CONNECTED : Utils.HOT_SPOT_STATUS.NOT_CONNECTED;
    }

    /** Leaves the sender's access point and forgets it. */
    public void disConnect() {
        if (hotSpotNetworkId != -1) {
            wifiManager.disableNetwork(hotSpotNetworkId);
            wifiManager.removeNetwork(hotSpotNetworkId);
            hotSpotNetworkId = -1;
        }
    }

    private static Method method(String name, Class<?>... parameters) {
        try {
            return WifiManager.class.getMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
