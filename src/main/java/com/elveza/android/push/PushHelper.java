package com.elveza.android.push;

import android.os.Build;

/**
 * Which push channel this device uses.
 */
public class PushHelper {

    /** Whether the device's own push (Xiaomi) carries the messages. */
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
