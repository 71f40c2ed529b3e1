package com.elveza.android.util.device.setup;

import android.content.Context;

import com.elveza.android.util.device.DeviceIdProvider;

/**
 * Makes the device id at start, before anything reads it.
 */
public final class DeviceIdInitializer {

    private DeviceIdInitializer() {
    }

    public static void init(Context context) {
        DeviceIdProvider.provide(context);
    }
}
