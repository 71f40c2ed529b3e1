/*
 * Collects device facts for requests and layout: screen size, orientation, Wi-Fi hardware address,
 * build model strings and an emulator guess. Screen width and height are cached in static fields.
 * The no-argument getters fill the cache lazily from the application context. updateScreenInfo
 * overwrites the cache from an activity. The Context overloads always read fresh metrics and never
 * touch the cache. Device ids are delegated to DeviceIdProvider.
 */
package com.elveza.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.elveza.android.util.device.DeviceIdProvider;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Screen size, device model and identifiers as the system reports them.
 */
public final class DeviceInfoUtil {

    /**
     * A value of 0 means not yet read. Once set, it changes only through updateScreenInfo or the
     * lazy fill.
     */
    private static int sScreenWidth;
    private static int sScreenHeight;

    private DeviceInfoUtil() {
    }

    /** Takes the screen size from the activity's display (after rotation, say). */
    public static void updateScreenInfo(Activity activity) {
        // Call this after a configuration change. Otherwise the cached width and height keep the
        // values from the first read.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        // Only fills on first use. A real width of 0 would be read again on every call.
        if (sScreenWidth == 0) {
            sScreenWidth = getScreenWidth(AppContext.getContext());
        }
        return sScreenWidth;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight() {
        if (sScreenHeight == 0) {
            sScreenHeight = getScreenHeight(AppContext.getContext());
        }
        return sScreenHeight;
    }

    /** 1 in portrait, 2 in landscape (Configuration.ORIENTATION_*). */
    public static int getOrientation(Activity activity) {
        // Any orientation other than landscape, including undefined, gives 1.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }

    /** The wlan0 hardware address, or "" where the system hides it. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any letter case, is used. The first match
                // ends the search.
                if ("wlan0".equalsIgnoreCase(ni.getName())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two uppercase hex digits, joined by colons. The bytes
                        // {0x0A, 0xFF} give "0A:FF".
                        sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        // Reached when there is no wlan0 interface or the interface list could not be read.
        return "";
    }

    public static String getDeviceType() {
        return "Android";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getPhoneModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMobile() {
        // Brand and model joined by a pipe, for example "brand|model".
        return Build.BRAND + "|" + Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    /** Whether the app runs on an emulator (by the build's fingerprint and model). */
    public static boolean isSimulator(Context context) {
        String fp = String.valueOf(Build.FINGERPRINT);
        // String.valueOf turns a null build field into "null", so the checks never throw.
        return fp.startsWith("generic") || fp.contains("emulator") || fp.contains("robolectric")
                || String.valueOf(Build.MODEL).contains("Emulator") || String.valueOf(Build.MODEL).contains("SDK");
    }
}
