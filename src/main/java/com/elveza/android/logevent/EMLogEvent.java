/*
 * Every public method funnels into write and differs only in the kind word it puts first. A line
 * reads the kind, then the event, then "@" and the source. The parameters follow in brackets, but
 * only when there are any.
 */
package com.elveza.android.logevent;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

/**
 * The app's user-action log: each click, view or event is written, with the screen or view it
 * came from and its parameters, to the log under the tag "EMLogEvent".
 */
public final class EMLogEvent {

    private static final String TAG = "EMLogEvent";

    private EMLogEvent() {
    }

    private static void write(String kind, Object source, String event, Object... params) {
        // A null source shows as "-", and a Context or View shows as its simple class name rather
        // than its toString. Any other source shows as its string, so a page "home" gives "@home".
        String where = source == null ? "-" : source instanceof Context || source instanceof View
                ? source.getClass().getSimpleName() : String.valueOf(source);
        // For example, logClick(null, "buy") writes "click buy @-".
        Log.i(TAG, kind + " " + event + " @" + where + (params.length == 0 ? "" : " " + Arrays.toString(params)));
    }

    public static void w(Object source, String event) {
        write("w", source, event);
    }

    public static void w(Object source, String event, Object... params) {
        write("w", source, event, params);
    }

    public static void wC(Object source, String event, Object... params) {
        write("wC", source, event, params);
    }

    public static void wGuBaNews(Object source, String event, String id, int type) {
        write("guba", source, event, id, type);
    }

    public static void log(Object source, String event) {
        write("log", source, event);
    }

    public static void logClick(Object source, String event) {
        write("click", source, event);
    }

    public static void logEvent(Object source, String event) {
        write("event", source, event);
    }

    public static void logViewEvent(Object source, String event) {
        write("view", source, event);
    }

    /**
     * Writes the same "event" kind as logEvent, so lines from the two cannot be told apart.
     */
    public static void onEvent(Object source, String event) {
        write("event", source, event);
    }

    public static void logMessageClick(Object source, String action, String type, String messageId) {
        write("message", source, action, type, messageId);
    }
}
