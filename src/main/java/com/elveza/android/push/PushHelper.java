package com.elveza.android.push;

import android.content.Context;
import android.os.Build;

/**
 * Which push channel this device uses.
 */
public class PushHelper {

    /** Whether the device's own push (Xiaomi) carries the messages. */
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The push account, under the names the trade messages use. */
    public static class PushAccountUtils extends com.elveza.android.push.util.PushAccountUtils {

        /** The id the push service knows the device by when nobody is signed in: its push account. */
        public static String getUid(Context context) {
            return getPushAccount(context);
        }
    }

    /** The push channel of this device. */
    public static class PushChannel {

        public static boolean isXiaomi() {
            return PushHelper.isXiaomi();
        }
    }
}
