/*
 * Builds NewsEventSender events, which are NetworkEvents, through chained setters and posts them
 * on greenrobot's default EventBus, where subscribers to this event type receive them. The helpers
 * differ in which of request id, category, code, message, data and extra they fill in, and in
 * whether they call success().
 */
package com.elveza.service.news.event;

import com.elveza.android.network.connect.NetworkEvent;

import de.greenrobot.event.EventBus;

public class NewsEventSender extends NetworkEvent {
    /**
     * Calls no success(), unlike postFull and postObjects, so the event carries only the request,
     * category, code and message.
     */
    public static void postErrorCode(int request, int category, int code, String message) {
        EventBus.getDefault().post(new NewsEventSender().setRequestId(request).setCategory(category).setCode(code).setMessage(message));
    }

    public static void postError(int request, int category) {
        // Error with a fixed code of -1 and the message "network error!".
        postErrorCode(request, category, -1, "network error!");
    }

    public static void postSuccess(int request, int category, Object object) {
        // Success with code 0 and a null message and extra, all passed through postFull.
        postFull(request, category, 0, null, object, null);
    }

    public static void postResult(int request, int category, int code, String message, Object object) {
        postFull(request, category, code, message, object, null);
    }

    public static void postWithMessage(int request, int category, String message, Object object) {
        // Passes a null extra on to postWithExtras.
        postWithExtras(request, category, message, object, null);
    }

    public static void postFull(int request, int category, int code, String message, Object data, Object extra) {
        EventBus.getDefault().post(new NewsEventSender().setRequestId(request).setCategory(category).success().setCode(code).setMessage(message).setData(data).setExtra(extra));
    }

    public static void postWithExtras(int request, int category, String message, Object data, Object extra) {
        EventBus.getDefault().post(new NewsEventSender().setRequestId(request).success().setCode(category).setMessage(message).setData(data).setExtra(extra));
    }

    public static void postMessage(int request, int category, String message) {
        EventBus.getDefault().post(new NewsEventSender().setRequestId(request).setCode(category).setMessage(message));
    }

    public static void postObjects(int request, Object data, Object extra) {
        // Sets only the request id, success, data and extra; no category, code or message is
        // given.
        EventBus.getDefault().post(new NewsEventSender().setRequestId(request).success().setData(data).setExtra(extra));
    }
}
