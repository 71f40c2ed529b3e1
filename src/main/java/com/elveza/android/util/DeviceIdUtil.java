/*
 * Gives the device id from DeviceIdProvider for the application context, for callers that hold no
 * Context.
 */
package com.elveza.android.util;

import com.elveza.android.util.device.DeviceIdProvider;

/**
 * This device's id.
 */
public class DeviceIdUtil {

    public static String getDeviceId() {
        return DeviceIdProvider.getDeviceId(AppContext.getContext());
    }
}
