/*
 * Wraps LocalBroadcastManager so receivers and senders share one in-process channel. Every call
 * reaches the manager through the application context, so it does not matter which Context the
 * caller holds.
 */
package com.elveza.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-process broadcasts (LocalBroadcastManager).
 */
public final class LocalBroadcastUtil {

    private LocalBroadcastUtil() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // A null receiver is ignored here. registerReceiver has no such check.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
        }
    }

    /**
     * Returns true when at least one registered receiver matched the intent.
     */
    public static boolean sendBroadcast(Context context, Intent intent) {
        return LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * For callers that have no Context: uses the app-wide context from AppContext.
     */
    public static boolean sendBroadcastWithoutContext(Intent intent) {
        return sendBroadcast(AppContext.getContext(), intent);
    }
}
