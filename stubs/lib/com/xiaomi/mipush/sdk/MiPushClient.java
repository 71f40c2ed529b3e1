/*
 * Stand-in for the Xiaomi push SDK (not served): keeps the registration (app id, key, alias) in
 * the app's preferences; no Xiaomi push server is reached and no message comes from it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private static final String PREFS = "mipush";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("appId", appId)
                .putString("appKey", appKey).putBoolean("registered", true).apply();
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void setAlias(Context context, String alias, String category) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }
}
