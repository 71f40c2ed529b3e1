package com.elveza.android.lib.attachment.net;

import android.content.Context;

/**
 * Network checks under the name the attachment library uses; see
 * {@link com.elveza.android.util.NetworkUtil}.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isWifi(Context context) {
        return com.elveza.android.util.NetworkUtil.isWifiConnected(context);
    }
}
