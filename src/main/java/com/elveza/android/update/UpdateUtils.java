package com.elveza.android.update;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceIds;
import com.elveza.android.util.DeviceInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The update check's parameters, and package sizes as text. */
public final class UpdateUtils {

    private UpdateUtils() {
    }

    /** This app's version, channel and device, as the update check takes them. */
    public static Map<String, Object> getUpdateRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("version", DeviceInfo.getVersionName());
        params.put("versionCode", DeviceInfo.getVersionCode());
        params.put("channel", DeviceInfo.getChannelId());
        params.put("deviceId", DeviceIds.getDeviceId(AppContext.getContext()));
        params.put("os", "android");
        return params;
    }

    /** For example 1536 gives "1.5K" and 12582912 gives "12.0M". */
    public static String formatSize(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / 1024f / 1024f);
        }
        if (bytes >= 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        return bytes + "B";
    }
}
