/*
 * Sends the package names of installed non-system apps, with the device id, as a JSON POST to the
 * configured address, at most once a day. uploadIfDue checks the last success time in private
 * preferences on the calling thread. The network work runs on a new thread. The time is saved only
 * after a 2xx answer, so a failure leaves the next call free to try again.
 */
package com.elveza.appconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.http.HttpConnector;
import com.elveza.android.util.log.Logger;
import com.elveza.config.EmSEConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reports the apps installed by the user (package names), at most once a day, to the security
 * environment service (switched on by the remote config).
 */
public final class AppInfoUploader {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final String PREFS = "app_info_upload";

    private AppInfoUploader() {
    }

    public static void uploadIfDue() {
        final Context context = AppContext.getContext();
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With no saved time the default is 0, so any current time is due.
        if (System.currentTimeMillis() - prefs.getLong("last", 0) < DAY_MS) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (upload(context)) {
                    prefs.edit().putLong("last", System.currentTimeMillis()).apply();
                }
            }
        }, "app-info-upload").start();
    }

    static boolean upload(Context context) {
        JSONArray apps = new JSONArray();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Apps with FLAG_SYSTEM are skipped; system apps that were updated keep that flag and
            // are skipped too.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.put(info.packageName);
            }
        }
        HttpURLConnection conn = null;
        try {
            // The body looks like {"deviceId":…,"apps":["a.b","c.d"]}. It is built before the
            // connection opens, so a JSON error never opens one.
            byte[] body = new JSONObject().put("deviceId", DeviceIdProvider.getId()).put("apps", apps)
                    .toString().getBytes(StandardCharsets.UTF_8);
            conn = HttpConnector.openConnection(new URL(EmSEConfig.appListUploadUrl.get()));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Any 2xx counts as success: 204 / 100 = 2, while 302 / 100 = 3 fails.
            return conn.getResponseCode() / 100 == 2;
        } catch (java.io.IOException | JSONException e) {
            Logger.w("AppInfoUploader", "app list not reported: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
