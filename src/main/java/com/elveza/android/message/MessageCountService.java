package com.elveza.android.message;

import android.text.TextUtils;

import com.elveza.account.AccountManager;
import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.appconfig.PeriodicTask;
import com.elveza.appconfig.TaskScheduler;
import com.elveza.config.PushConfig;

import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the unread message counts fresh while the app is in front: once a minute it asks the
 * message service for the signed-in user's counts by message type and hands them to
 * {@link MessageCountManager}.
 */
public final class MessageCountService {

    private static final String TASK = "messageCount";

    private MessageCountService() {
    }

    public static void start() {
        schedule(false);
    }

    public static void stop() {
        schedule(true);
    }

    /** Asks for the counts now (and then once a minute). */
    public static void refresh() {
        schedule(false);
    }

    private static void schedule(boolean cancelled) {
        PeriodicTask task = new PeriodicTask(TASK, 60 * 1000) {
            @Override
            public void run() {
                fetch();
            }
        };
        task.setCancelled(cancelled);
        TaskScheduler.submit(task);
    }

    private static void fetch() {
        String uid = AccountManager.AccountInfo.getUID();
        HttpUrl base = HttpUrl.parse(NumberFormatUtil.formatUrl(PushConfig.serviceMessagePoint.get()) + "/messagecenter/unreadcount");
        if (TextUtils.isEmpty(uid) || base == null) {
            return;
        }
        Request request = new Request.Builder().url(base.newBuilder().addQueryParameter("uid", uid).build()).build();
        try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body() == null ? "" : response.body().string());
            JSONObject counts = reply.optJSONObject("data");
            if (reply.optInt("rc") == 1 && counts != null) {
                for (Iterator<String> types = counts.keys(); types.hasNext(); ) {
                    String type = types.next();
                    MessageCountManager.setCount(type, counts.optInt(type));
                }
            }
        } catch (Exception e) {
            LogHelper.info("MessageCountService", "message counts not fetched: " + e.getMessage());
        }
    }
}
