package com.elveza.android.push.channel;

import android.content.Context;

/**
 * The push account of this device, as the trade login reports it.
 */
public class PushAccountUtils {

    /** The push token registered for this device, or "" before one is. */
    public static String getPushToken(Context context) {
        return context.getSharedPreferences("push_account", Context.MODE_PRIVATE).getString("token", "");
    }
}
