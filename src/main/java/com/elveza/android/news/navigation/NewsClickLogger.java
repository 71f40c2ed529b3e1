/*
 * Builds the event names for list clicks, item clicks, refreshes and tab changes, and hands them
 * with their values to EMLogEvent.w together with the clicked view.
 */
package com.elveza.android.news.navigation;

import android.view.View;

import com.elveza.android.logevent.EMLogEvent;

import java.util.Map;

/**
 * Writes the news lists' clicks to the user-action log.
 */
public class NewsClickLogger {

    public static void logClick(View view, String newsType, String newsId, Map<String, String> params) {
        EMLogEvent.w(view, "zx.list.click", newsType, newsId, params);
    }

    public static void logItemClick(View view, String columnId, String newsType, String newsId, int position) {
        // The event name is "zx.list." plus the column id. The 0-based list position is logged
        // 1-based, so position 0 goes out as 1.
        EMLogEvent.w(view, "zx.list." + columnId, newsType, newsId, position + 1);
    }

    public static void logNewsClick(View view, String columnId, String newsType, String newsId, int position) {
        // Logs exactly what logItemClick logs.
        logItemClick(view, columnId, newsType, newsId, position);
    }

    public static void logRefresh(View view, String columnId) {
        // The ".sx" suffix puts the refresh under the column's own event name.
        EMLogEvent.w(view, "zx.list." + columnId + ".sx");
    }

    public static void logTabSelected(View view, int index) {
        EMLogEvent.w(view, "zx.tab", index);
    }
}
