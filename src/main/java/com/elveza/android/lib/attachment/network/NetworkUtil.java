package com.elveza.android.lib.attachment.network;

import android.content.Context;

/** Whether the phone can reach the network (the attachment library's check). */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.elveza.android.util.NetworkUtil.isConnected(context);
    }
}
