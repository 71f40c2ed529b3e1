package com.elveza.android.push.util;

import android.content.Context;

import com.elveza.android.util.device.DeviceIdProvider;

/**
 * The device's push account ("android__" and the device id) and the token that the push service
 * gave it.
 */
public class PushAccountUtils {

    static final String PREFS = "push_account";

    protected PushAccountUtils() {
    }

    public static String getPushAccount(Context context) {
        return "android__" + DeviceIdProvider.getDeviceId(context);
    }

    /** The token the push service gave this device, "" before it connected. */
    public static String getPushToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", "");
    }

    public static void setPushToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }
}
