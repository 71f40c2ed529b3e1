/*
 * Both checks read the active network from ConnectivityManager and differ only in the network type
 * they require.
 */
package com.elveza.android.lib.tracking.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether tracking can reach its server now.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context, -1);
    }

    /** connected through Wi-Fi */
    public static boolean isWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A type of -1 accepts any connected network. A null context, manager or active network
        // counts as offline.
        return info != null && info.isConnected() && (type < 0 || info.getType() == type);
    }
}
