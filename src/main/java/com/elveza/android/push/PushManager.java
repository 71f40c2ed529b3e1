/*
 * Starts push delivery for a user and reports the push account once the connection is up.
 * startPush registers a connection callback with PushCallbacks and falls back to the device push
 * account when the phone number is not valid. It then either hands the user name to
 * XiaomiPushManager or starts PushService with credentials and the host and port from PushConfig.
 * reportPushMessage runs only from that callback, and only when PushChannel allows reporting,
 * while setupPushSdk wires SDK logging and initialises the vendor client.
 */
package com.elveza.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.elveza.android.push.bean.PushMessage;
import com.elveza.android.push.interfaces.IPushMessage;
import com.elveza.android.push.interfaces.PushMessageListener;
import com.elveza.android.push.sdk.PushService;
import com.elveza.android.push.sdk.PushSdk;
import com.elveza.android.push.sdk.client.PushSdkClient;
import com.elveza.android.push.util.PushAccountUtils;
import com.elveza.android.push.util.PushChannel;
import com.elveza.android.push.util.PushUtils;
import com.elveza.android.push.xiaomi.XiaomiPushManager;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.log.Logger;
import com.elveza.config.PushConfig;

public class PushManager {
    /**
     * start push service
     *
     * @param context Context
     * @param message em DataMessage to report
     */
    public static void startPush(final Context context, final PushMessage message) {
        // Stays empty when the message carries no phone number, and the empty value is still
        // passed to setConnectedCallback and checked by PushChannel.isValid below.
        String emPhoneNum = "";
        if (message.hasPhoneNum()) {
            emPhoneNum = message.getPhoneNum();
        }
        String pushPass = message.getPassword();
        // Reporting is deferred until the connection succeeds, and PushChannel.canReport is
        // checked at that moment rather than now.
        PushCallbacks.getInstance().setConnectedCallback(emPhoneNum, new PushCallbacks.ConnectedCallback() {
            @Override
            public void onConnected() {
                if (PushChannel.canReport(AppContext.getContext())) {
                    reportPushMessage(message);
                }
            }
        });

        String emPushUserName = emPhoneNum;
        // For a number that is not valid, the device push account becomes both user name and
        // password, so login still has credentials without a phone number.
        if (!PushChannel.isValid(emPhoneNum)) {
            // 没有数据不报,用机器码替代
            pushPass = PushAccountUtils.getPushAccount(context);
            emPushUserName = pushPass;
        }
        Log.i("EmPushManager", (PushUtils.isXiaomiPush(context) ? "xiaomi" : "eastmoney") + " start push service");
        if (PushUtils.isXiaomiPush(context)) {
            XiaomiPushManager.start(context.getApplicationContext(), emPushUserName);
        } else {
            // The non-vendor login name packs three fields with '|', as
            // <name>|<deviceId>|<versionName>, while the password is left unchanged.
            emPushUserName = emPushUserName + "|" + PushUtils.getDeviceId(context) + "|" + DeviceInfo.getVersionName();
            Intent startServiceIntent = new Intent(context, PushService.class);
            startServiceIntent.putExtra("userName", emPushUserName);
            startServiceIntent.putExtra("passWord", pushPass);
            startServiceIntent.putExtra("pushHost", PushConfig.hostAndPort.get().host);
            startServiceIntent.putExtra("pushPort", PushConfig.hostAndPort.get().port);
            PushUtils.startPushService(context, startServiceIntent);
        }
    }

    /**
     * report push message to server
     */
    private static void reportPushMessage(PushMessage message) {
        // Uses the second '__'-separated part of the push account, e.g. "a__b" yields "b".
        String[] pushAccount = PushAccountUtils.getPushAccount(AppContext.getContext()).split("__");
        String version = DeviceInfo.getVersionName();
        String emPhoneNum = "";
        if (message.hasPhoneNum()) {
            emPhoneNum = message.getPhoneNum();
        }
        // The raw getPhoneNum value is sent as the number, while the flag is built from
        // emPhoneNum, which is empty when the message has no number.
        PushSdkClient.getInstance().report(
                message.getUserId(),
                message.getPhoneNum(),
                pushAccount[1],
                version,
                PushFlag.create(emPhoneNum));
    }

    public static void setupPushSdk(Context context, String micodeKey, String micodeValue) {
        // SDK log lines go to Logger under the PushService tag, at info or error level as the SDK
        // reports them.
        PushSdk.setLogCallback(new PushSdk.LogCallback() {
            @Override
            public void info(String msg) {
                Logger.info("PushService", msg);
            }

            @Override
            public void error(String msg) {
                Logger.error("PushService", msg);
            }
        });
        // The vendor client is initialised with the micode key and value only when that channel is
        // selected; otherwise only the log callback is set.
        if (PushUtils.isXiaomiPush(context)) {
            XiaomiPushManager.init(context, micodeKey, micodeValue);
        }
    }

    /**
     * Listens for connectivity changes plus media mount, power and screen on/off broadcasts; the
     * caller keeps the receiver so it can unregister it with the same context.
     */
    public static void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Runs startPush with the application context, so no Activity or Service is needed to call it.
     */
    public static void restartPush(final boolean isReportInvalid, final PushMessage message) {
        Context appContext = AppContext.getContext();

        startPush(appContext, message);
    }

    public static <T extends IPushMessage> void addPushListener(Class<T> clz, PushMessageListener<T> listener) {
        PushUtils.addPushListener(clz, listener);
    }
}
