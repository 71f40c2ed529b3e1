package com.elveza.android.push.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elveza.android.push.EmNotification;
import com.elveza.android.push.bean.AdMessage;
import com.elveza.android.push.bean.EmServiceMessage;
import com.elveza.android.push.bean.EmUpdateMessage;
import com.elveza.android.push.interfaces.IPushMessage;
import com.elveza.android.push.interfaces.PushMessageListener;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.log.Logger;
import com.elveza.config.PushConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's side of push: reads a pushed text into its message by type, hands it to the open
 * screen (broadcast {@link #ACTION_PM}) or to the notification bar, and opens a chosen message
 * through the listener registered for its kind.
 */
public final class PushUtils {

    /** The broadcast that carries a message (extra "push_message") to the open screen. */
    public static final String ACTION_PM = "com.elveza.android.berlin.pm";
    private static final String TAG = "PushUtils";
    private static final Map<Class<?>, PushMessageListener<?>> LISTENERS = new HashMap<>();
    private static final Map<String, Class<? extends IPushMessage>> TYPES = new HashMap<>();

    static {
        TYPES.put("update", EmUpdateMessage.class);
        TYPES.put("ad", AdMessage.class);
        TYPES.put("service", EmServiceMessage.class);
    }

    private PushUtils() {
    }

    public static synchronized <T extends IPushMessage> void addPushListener(Class<T> type, PushMessageListener<T> listener) {
        LISTENERS.put(type, listener);
    }

    /** Opens the message with the listener for its kind; false when there is none. */
    @SuppressWarnings("unchecked")
    public static boolean handlePushMessage(Context context, IPushMessage message) {
        PushMessageListener<IPushMessage> listener;
        synchronized (PushUtils.class) {
            listener = (PushMessageListener<IPushMessage>) LISTENERS.get(message.getClass());
        }
        if (listener == null) {
            Logger.w(TAG, "no listener for " + message.getClass().getSimpleName());
            return false;
        }
        listener.onMessage(context, message);
        return true;
    }

    /** The message of the type ("update", "ad", "service") read from the text, or null when it is not valid. */
    public static IPushMessage parse(String type, String content) {
        Class<? extends IPushMessage> cls = TYPES.get(type);
        if (cls == null || content == null) {
            return null;
        }
        try {
            IPushMessage message = cls.newInstance().parse(content);
            return message.isOk() ? message : null;
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    /** A pushed text arrived: the open screen shows it, or, with the app in the background, the notification bar. */
    public static boolean deliver(Context context, String type, String content) {
        IPushMessage message = parse(type, content);
        if (message == null) {
            Logger.i(TAG, "dropped push " + type + ": " + content);
            return false;
        }
        if (DeviceInfo.isAppForeground(context)) {
            Intent intent = new Intent(ACTION_PM).setPackage(context.getPackageName());
            intent.putExtra("push_message", message);
            intent.putExtra("number", 1);
            LocalBroadcastUtil.sendBroadcast(context, intent);
        } else {
            EmNotification.getInstance().notifyPM(message);
        }
        return true;
    }

    /** The URL with "http://" in front when it has no scheme (app URLs such as dfcft:// stay). */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String u = url.trim();
        return u.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? u : "http://" + u;
    }

    public static boolean isXiaomiPush(Context context) {
        Boolean mi = PushConfig.isMiPush.get();
        return mi != null && mi;
    }

    public static String getDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    public static void startPushService(Context context, Intent intent) {
        context.startService(intent);
    }
}
