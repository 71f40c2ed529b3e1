package com.elveza.android.util.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.Md5Util;

import java.util.UUID;

/**
 * The app's device id: made once (from ANDROID_ID when the system gives one, else a random UUID),
 * kept in the app's preferences and the same for every later call.
 */
public final class DeviceIdProvider {

    private static final String PREFS = "device_id";
    private static final String KEY = "device_id";
    private static volatile String sDeviceId;

    private DeviceIdProvider() {
    }

    public static synchronized String provide(Context context) {
        if (sDeviceId == null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY, null);
            if (id == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                id = androidId != null && !androidId.isEmpty() ? androidId : UUID.randomUUID().toString();
                prefs.edit().putString(KEY, id).apply();
            }
            sDeviceId = id;
        }
        return sDeviceId;
    }

    public static String getDeviceId(Context context) {
        return provide(context);
    }

    public static String getDeviceId() {
        return getId();
    }

    public static String getId() {
        return provide(AppContext.getContext());
    }

    /** The device id in its hashed form, as sent where the raw id must not travel. */
    public static String getUniqueId() {
        return digest(getId());
    }

    public static String getEuid(Context context) {
        return digest(provide(context));
    }

    public static String digest(String text) {
        return Md5Util.getMd5(text);
    }
}
