package com.elveza.android.push.sdk.client;

import android.content.Context;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.Logger;

/**
 * Stand-in for the push client's report to the push server: the last registration reported
 * (user, phone, account, version, flag) is kept in the app's preferences and logged.
 */
public final class PushSdkClient {

    private static final PushSdkClient INSTANCE = new PushSdkClient();

    private PushSdkClient() {
    }

    public static PushSdkClient getInstance() {
        return INSTANCE;
    }

    public void report(String userId, String phoneNum, String account, String version, int flag) {
        String line = userId + "|" + phoneNum + "|" + account + "|" + version + "|" + flag;
        AppContext.getContext().getSharedPreferences("push_report", Context.MODE_PRIVATE).edit()
                .putString("last", line).apply();
        Logger.i("PushSdkClient", "report " + line);
    }
}
