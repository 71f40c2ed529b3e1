package com.elveza.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identifiers and screen measures.
 */
public class DeviceUtils {

    /** The device's id as the phone service gives it, else its ANDROID_ID, else "". */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String id = null;
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            id = null;
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /** The hardware address of the Wi-Fi interface, as 00:11:22:aa:bb:cc, or "" when there is none. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0 || !nif.getName().startsWith("wlan")) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            android.util.Log.e("DeviceUtils", "getMacAddress: " + e);
        }
        return "";
    }

    public static class DeviceIdProvider {
        public static String getDeviceId(Context context) {
            return com.elveza.android.util.device.DeviceIdProvider.getDeviceId(context);
        }

        /** The digest a device id is kept and compared as. */
        public static String digest(String text) {
            return com.elveza.android.util.device.DeviceIdProvider.digest(text);
        }
    }

    public static class DimenUtil extends com.elveza.android.util.device.DimenUtil {
    }
}
