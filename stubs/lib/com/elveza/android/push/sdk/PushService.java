package com.elveza.android.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elveza.android.push.PushCallbacks;
import com.elveza.android.push.util.PushAccountUtils;
import com.elveza.android.push.util.PushUtils;

/**
 * Stand-in for the push client service (the push server can't be had here): started with the
 * user name ("phone|deviceId|version"), password, host and port, it keeps them, counts as
 * connected and runs the connected callback; a message handed to it as
 * {@link #ACTION_MESSAGE} (extras "type" and "content") is delivered as a pushed one would be.
 */
public class PushService extends Service {

    public static final String ACTION_MESSAGE = "com.elveza.android.push.MESSAGE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            PushUtils.deliver(this, intent.getStringExtra("type"), intent.getStringExtra("content"));
            return START_NOT_STICKY;
        }
        String userName = intent.getStringExtra("userName");
        String host = intent.getStringExtra("pushHost");
        int port = intent.getIntExtra("pushPort", 0);
        PushSdk.info("connect " + host + ":" + port + " as " + userName);
        PushAccountUtils.setPushToken(this, String.valueOf(userName).split("\\|")[0] + "@" + host);
        String phone = userName == null || userName.startsWith("android__") ? "" : userName.split("\\|")[0];
        PushCallbacks.getInstance().onConnected(phone);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
