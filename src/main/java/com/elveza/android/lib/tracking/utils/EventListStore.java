package com.elveza.android.lib.tracking.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.data.TrackDataEntity;
import com.elveza.android.lib.tracking.data.TrackViewEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tracking's stored settings: the tracked views of each page (by the page's class name), the
 * pages' names, the events tracked in debug mode and the HTTP cache marks.
 */
public class EventListStore {
    private static final int MAX_TRACKED_EVENTS = 50;
    private static SharedPreferences preferences;

    public static void init() {
        preferences = TrackBuilder.getApplication().getSharedPreferences("emtrack_config", Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        if (preferences == null) {
            init();
        }
        return preferences;
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void save(String key, String json) {
        putString(key, json);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    /** the keys of the pages' tracked views that the config stored last wrote */
    public static List<String> keys() {
        List<String> keys = JsonUtils.fromJson(getString("trackSourceTagList", null), new TypeToken<List<String>>() {
        }.getType());
        return keys == null ? new ArrayList<String>() : keys;
    }

    /**
     * the pages' names by class name, from the given list or, when it is null, from the list
     * stored last
     */
    public static HashMap<String, String> toPageMap(List<TrackDataEntity.PageEntity> pages) {
        if (pages == null) {
            pages = JsonUtils.fromJson(getString("trackPageNameList", null), new TypeToken<List<TrackDataEntity.PageEntity>>() {
            }.getType());
        }
        HashMap<String, String> map = new HashMap<>();
        if (pages != null) {
            for (TrackDataEntity.PageEntity page : pages) {
                map.put(page.className, page.pageName);
            }
        }
        return map;
    }

    /** the views stored under the key: a page's tracked views, or the tracked events */
    public static List<TrackViewEntity> load(String key) {
        List<TrackViewEntity> list = JsonUtils.fromJson(getString(key, null), new TypeToken<List<TrackViewEntity>>() {
        }.getType());
        return list == null ? new ArrayList<TrackViewEntity>() : list;
    }

    public static List<TrackViewEntity> loadTrackedEvents() {
        return load("trackedEvent");
    }

    /** adds an event to the tracked events shown in debug mode, keeping the last 50 */
    public static void addTrackedEvent(TrackViewEntity entity, List<TrackViewEntity> events) {
        events.add(entity);
        while (events.size() > MAX_TRACKED_EVENTS) {
            events.remove(0);
        }
    }

    /** sets the configured event of a view, in place of the one the view had */
    public static void putEvent(TrackViewEntity entity, List<TrackViewEntity> events) {
        removeEvent(entity, events);
        events.add(entity);
    }

    public static void removeEvent(TrackViewEntity entity, List<TrackViewEntity> events) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (ViewUtils.isSameView(entity, events.get(i))) {
                events.remove(i);
            }
        }
    }
}
