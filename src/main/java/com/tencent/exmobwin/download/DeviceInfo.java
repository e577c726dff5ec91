/*
 * Reads device identifiers for reporting: a generated UUID kept in private preferences, plus the
 * IMEI and the Wi-Fi MAC. Each is returned as an empty string when the system reports null.
 */
package com.tencent.exmobwin.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 上报用的设备标识
 */
public class DeviceInfo
{
    private static final String PREFS_NAME = "exmobwin";
    private final Context context;

    public DeviceInfo(Context context)
    {
        this.context = context;
    }

    /**
     *  本应用在此设备上的标识，首次使用时生成
     */
    public String getUuid()
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // The first call creates a random UUID and stores it, so later calls return the same value
        // until the app's data is cleared.
        if(uuid == null){
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the value is saved before it is returned.
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public String getImei()
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei == null ? "" : imei;
    }

    public String getMac()
    {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wm.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }
}
