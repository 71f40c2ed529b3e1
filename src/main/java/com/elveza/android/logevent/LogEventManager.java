package com.elveza.android.logevent;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.elveza.android.logevent.bean.EMLogeventUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's usage events: each event is a JSON object, stamped with the app, device and
 * user, and posted in the background to the URL of its kind (LogEventConfig). A failed post is
 * only logged.
 */
public final class LogEventManager {

    /** What the app tells the event log about its user. */
    public interface UserInfoProvider {
        String getUserId();

        EMLogeventUserInfo getUserInfo();
    }

    private static final String TAG = "LogEventManager";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static String deviceId = "";
    static Application application;
    private static UserInfoProvider provider;
    private static String channel = "";
    private static String versionName = "";
    private static int versionCode;

    private LogEventManager() {
    }

    public static void init(boolean debug, Application app, UserInfoProvider userInfoProvider, String channelId,
                            String version, int code) {
        LogEventConfig.debug = debug;
        application = app;
        provider = userInfoProvider;
        channel = channelId;
        versionName = version;
        versionCode = code;
    }

    public static String getUserId() {
        return provider == null ? "" : provider.getUserId();
    }

    public static EMLogeventUserInfo getUserInfo() {
        return provider == null ? new EMLogeventUserInfo() : provider.getUserInfo();
    }

    /** The event with the app and device fields every event carries. */
    static JSONObject stamp(String kind, JSONObject event) {
        try {
            event.put("kind", kind);
            event.put("deviceId", deviceId);
            event.put("channel", channel);
            event.put("version", versionName);
            event.put("versionCode", versionCode);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        return event;
    }

    /** Posts the event to the URL in the background (nothing when the URL is not set). */
    static void send(final String url, final JSONObject event) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (LogEventConfig.debug) {
            Log.d(TAG, url + " <- " + event);
        }
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(event.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    int status = conn.getResponseCode();
                    if (status / 100 != 2) {
                        Log.w(TAG, "event post to " + url + " answered " + status);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "event post to " + url + " failed: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
