/* Stand-in for the native media engine's Java facade: Wi-Fi signal reader. Not the real engine. */
package org.jaltavia.webrtc.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {
    private static WifiUtil instance;
    private final Context context;

    private WifiUtil(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized WifiUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WifiUtil(context);
        }
        return instance;
    }

    /** RSSI of the current Wi-Fi connection in dBm, 0 when unknown. */
    public int getWifiStrength() {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info == null ? 0 : info.getRssi();
        } catch (Exception e) {
            return 0;
        }
    }

    public void destory() {
        synchronized (WifiUtil.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
