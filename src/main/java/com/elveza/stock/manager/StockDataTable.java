/*
 * Keeps a code-to-name table in memory, filled on first use from the copy kept in preferences
 * under the table's name and replaced by a background fetch. ensureLoaded runs before every read
 * and every fetch, so a lookup made before any fetch still sees the last kept answer. parse swaps
 * the whole map at once, and only an answer that parses is written back for the next start.
 */
package com.elveza.stock.manager;

import android.content.Context;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.http.HttpText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A code-to-name table that the quote pages look up, fetched from its address
 * ([{"code":..,"name":..}]) and kept in the app's preferences between starts.
 */
final class StockDataTable {

    private final String name;
    /**
     * A synchronized map, so lookups from the calling thread and the swap from the fetch thread do
     * not interleave; LinkedHashMap keeps the rows in the answer's order.
     */
    private final Map<String, String> rows = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private boolean loaded;

    StockDataTable(String name) {
        this.name = name;
    }

    synchronized void ensureLoaded() {
        if (!loaded) {
            // Set before parsing, so an unreadable kept string is tried only once per run and
            // leaves the table empty.
            loaded = true;
            parse(AppContext.getContext().getSharedPreferences("stock_data", Context.MODE_PRIVATE).getString(name, null));
        }
    }

    /** Fetches the table in the background; a readable answer replaces the kept one. */
    void fetch(final String url) {
        ensureLoaded();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = HttpText.get(url);
                if (json != null && parse(json)) {
                    AppContext.getContext().getSharedPreferences("stock_data", Context.MODE_PRIVATE).edit().putString(name, json).apply();
                }
            }
        }, "stock-data-" + name).start();
    }

    boolean parse(String json) {
        if (json == null) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(json);
            Map<String, String> read = new LinkedHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                // A row without "code" fails the whole answer and the old rows stay; a missing
                // name reads as ""; a repeated code keeps its first position but takes the last
                // name.
                read.put(row.getString("code"), row.optString("name"));
            }
            synchronized (rows) {
                rows.clear();
                rows.putAll(read);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    String get(String code) {
        ensureLoaded();
        return rows.get(code);
    }

    Map<String, String> all() {
        ensureLoaded();
        synchronized (rows) {
            // Copied under the map's own lock, because iterating a synchronized map needs that
            // lock held for the whole walk.
            return new LinkedHashMap<>(rows);
        }
    }
}
