package com.elveza.android.lib.tracking.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.data.AppTrackEventEntity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Tracking's cache files: each holds a batch of events (or a crash report, or raw data) as JSON
 * until it is uploaded. The batch being filled is remembered, so that events go on into it until
 * it is full or sent.
 */
public class TrackCacheUtils {

    private static SharedPreferences preferences() {
        return TrackBuilder.getApplication().getSharedPreferences("emtrack_cache", Context.MODE_PRIVATE);
    }

    /** writes the data (a text, or an entity as JSON); a batch becomes the one being filled */
    public static void save(String path, Object data) {
        String text = data instanceof String ? (String) data : JsonUtils.toJson(data);
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            if (data instanceof AppTrackEventEntity) {
                preferences().edit().putString("batchPath", path).apply();
            }
        } catch (IOException e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
    }

    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** the batch being filled, or null when there is none (never begun, or sent meanwhile) */
    public static String loadPath() {
        String path = preferences().getString("batchPath", null);
        return path != null && new File(path).exists() ? path : null;
    }

    public static AppTrackEventEntity loadBatch() {
        String path = loadPath();
        return path == null ? null : JsonUtils.fromJson(read(new File(path)), AppTrackEventEntity.class);
    }
}
