package com.elveza.android.lib.tracking.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.TrackConfig2;
import com.elveza.android.lib.tracking.data.AppTrackEventEntity;
import com.elveza.android.lib.tracking.data.TrackViewEntity;
import com.elveza.android.lib.tracking.service.UpLoadService;

import java.util.HashMap;
import java.util.UUID;

/**
 * Makes tracking's events and hands them to UpLoadService, which caches them in batches: a batch
 * is uploaded when tracking is enabled, right away for an event marked to be sent at once.
 */
public class TrackEventCache {
    /** buffer the event, or send it at once */
    private static final int ACTION_EVENT = 1000;
    /** buffer the event, then upload the cached batches */
    private static final int ACTION_EVENT_UPLOAD = 1001;
    /** buffer the event only */
    private static final int ACTION_APPEND = 1002;

    private static AppTrackEventEntity.Event newEvent(String type) {
        TrackBuilder builder = TrackBuilder.getInstance();
        AppTrackEventEntity.Event event = new AppTrackEventEntity.Event();
        event.eventInfoId = UUID.randomUUID().toString();
        event.eventType = type;
        event.pageName = builder.getModuleName();
        event.pageUrl = builder.getPageUrl();
        event.sourceTag = builder.getSourceTag();
        event.time = TimeUtils.getCurrentTime();
        event.timestamp = System.currentTimeMillis();
        if (builder.getStartTime() > 0) {
            event.dwellTime = SystemClock.elapsedRealtime() - builder.getStartTime();
        }
        return event;
    }

    public static String buildFirstVisitEvent() {
        return JsonUtils.toJson(newEvent("firstVisit"));
    }

    public static String buildSampleJson(HashMap<String, Object> params) {
        AppTrackEventEntity.Event event = newEvent("sample");
        event.params = params;
        return JsonUtils.toJson(event);
    }

    public static String buildExtraInfo(HashMap data) {
        return data == null ? null : JsonUtils.toJson(data);
    }

    /** the event of a view: a click on a configured view, or one that the app tracks by hand */
    public static AppTrackEventEntity.Event createEvent(TrackViewEntity view, HashMap<String, Object> params, String extra) {
        AppTrackEventEntity.Event event = newEvent(view.eventType == null ? "click" : view.eventType);
        if (view.eventInfoId != null) {
            event.eventInfoId = view.eventInfoId;
        }
        event.eventName = view.eventName;
        if (CommonUtils.isEmpty(event.pageName)) {
            event.pageName = view.sourceTag;
        }
        event.classTag = view.classTag;
        event.viewId = view.viewId;
        event.path = view.path;
        event.index = view.index;
        event.params = params;
        event.extra = extra;
        return event;
    }

    public static String buildEventJson(TrackViewEntity view, HashMap<String, Object> params, String extra) {
        return JsonUtils.toJson(createEvent(view, params, extra));
    }

    /** the page now shown, under the name that TrackBuilder holds for it */
    public static AppTrackEventEntity.Event createPageEvent() {
        return newEvent("page");
    }

    /** the first visit after install, sent at once */
    public static void write(Context context, String eventJson) {
        send(context, ACTION_EVENT, eventJson, true);
    }

    /** an event of a view: buffered, or sent at once */
    public static void writeEvent(Context context, String eventJson, boolean upload) {
        send(context, ACTION_EVENT, eventJson, upload);
    }

    public static void saveEvent(Context context, AppTrackEventEntity.Event event, boolean upload) {
        writeEvent(context, JsonUtils.toJson(event), upload);
    }

    /** buffers the event; with tracking enabled the cached batches are uploaded */
    public static void flush(Context context, String eventJson, boolean enabled) {
        send(context, enabled ? ACTION_EVENT_UPLOAD : ACTION_APPEND, eventJson, false);
    }

    public static void reportPageEvent(Context context, AppTrackEventEntity.Event event) {
        flush(context, JsonUtils.toJson(event), TrackBuilder.getInstance().isEnabled());
    }

    public static void reportAppStart(Context context, boolean enabled) {
        flush(context, JsonUtils.toJson(newEvent("appStart")), enabled);
    }

    public static void reportAppEnd(Context context, String extraInfo, boolean enabled) {
        AppTrackEventEntity.Event event = newEvent("appEnd");
        event.extra = extraInfo;
        flush(context, JsonUtils.toJson(event), enabled);
    }

    private static void send(Context context, int action, String eventJson, boolean actual) {
        if (context == null || eventJson == null) {
            return;
        }
        Intent intent = new Intent(context, UpLoadService.class);
        intent.putExtra("uploadAction", action);
        intent.putExtra("uploadData", eventJson);
        intent.putExtra("isTrackActual", actual);
        intent.putExtra("trackGToken", TrackConfig2.userId);
        try {
            context.startService(intent);
        } catch (Exception e) {
            // a background app may not start a service (Android 8 on): the event is dropped
        }
    }
}
