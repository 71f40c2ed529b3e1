package com.elveza.android.push.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Push through the Xiaomi channel: registers the app with its Xiaomi app id and key, and the
 * user as the alias.
 */
public final class XiaomiPushManager {

    public static String APP_ID = "";
    public static String APP_KEY = "";

    private XiaomiPushManager() {
    }

    public static void init(Context context, String appId, String appKey) {
        APP_ID = appId;
        APP_KEY = appKey;
        MiPushClient.registerPush(context, appId, appKey);
    }

    public static void start(Context context, String userName) {
        MiPushClient.setAlias(context, userName, null);
    }
}
