/*
 * Gates every upload on canUpload(), turns the payload into UTF-8 bytes, optionally
 * Snappy-compresses them and hands them to HttpUploader with a callback that settles the cache
 * file. The ".sending" suffix marks a file in flight. uploadDir skips such files, success deletes
 * them and failure renames them back, so uploadDir does not pick up a file that is still being
 * sent.
 */
package com.elveza.android.lib.tracking.upload;

import android.util.Log;

import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.TrackConfig2;
import com.elveza.android.lib.tracking.data.AppTrackEventEntity;
import com.elveza.android.lib.tracking.data.BasicInfoEntity;
import com.elveza.android.lib.tracking.network.HttpUploader;
import com.elveza.android.lib.tracking.utils.CommonUtils;
import com.elveza.android.lib.tracking.utils.JsonUtils;
import com.elveza.android.lib.tracking.utils.NetworkUtils;
import com.elveza.android.lib.tracking.utils.TrackCacheUtils;

import org.iq80.snappy.Snappy;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Uploads tracking's data to its server: event batches to "records" (with the device's basic
 * info), crash reports to "crash", raw data to "raw". A cache file is taken aside while it is
 * sent, deleted once the server took it and put back when it didn't, to be sent the next time.
 */
public class UploadManager {
    private static final String SENDING = ".sending";
    /**
     * Read by canUpload on every upload; when true, a connection other than Wi-Fi counts as no
     * network.
     */
    private static volatile boolean wifiOnly;

    public static void setWifiOnly(boolean wifiOnly) {
        UploadManager.wifiOnly = wifiOnly;
    }

    private static boolean canUpload() {
        // All four must hold: uploads switched on, a non-blank host, a connected network, and
        // Wi-Fi when wifiOnly is set.
        return TrackConfig2.uploadEnabled && !CommonUtils.isBlank(TrackConfig2.host)
                && NetworkUtils.isNetworkAvailable(TrackBuilder.getApplication())
                && (!wifiOnly || NetworkUtils.isWifi(TrackBuilder.getApplication()));
    }

    /** sends one batch at once */
    public static void upload(AppTrackEventEntity entity, String path) {
        if (canUpload()) {
            entity.basicInfo = BasicInfoEntity.get();
            // A live batch has no cache file (both files are null), so a failed post is only
            // logged and nothing is kept to retry.
            post(path, JsonUtils.toJson(entity), null, null);
        }
    }

    /** sends each cached batch of the folder */
    public static void uploadDir(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null || !canUpload()) {
            return;
        }
        for (File file : files) {
            // Files taken aside by an earlier upload that has not finished are left alone.
            if (file.getName().endsWith(SENDING)) {
                continue;
            }
            File sending = new File(file.getPath() + SENDING);
            // The rename claims the file for this upload; when it fails the file is skipped.
            if (file.renameTo(sending)) {
                AppTrackEventEntity batch = JsonUtils.fromJson(TrackCacheUtils.read(sending), AppTrackEventEntity.class);
                // A batch that can't be read, or that has no events, is deleted rather than sent,
                // so it is not read again.
                if (batch == null || batch.eventList == null || batch.eventList.isEmpty()) {
                    sending.delete();
                    continue;
                }
                batch.basicInfo = BasicInfoEntity.get();
                post("records", JsonUtils.toJson(batch), sending, file);
            }
        }
    }

    public static void uploadFile(File crash) {
        send("crash", crash);
    }

    public static void uploadRawFile(File raw) {
        send("raw", raw);
    }

    private static void send(String path, File file) {
        File sending = new File(file.getPath() + SENDING);
        // canUpload is checked before the rename, so a call without a connection leaves the file
        // under its own name for the next attempt.
        if (canUpload() && file.renameTo(sending)) {
            post(path, TrackCacheUtils.read(sending), sending, file);
        }
    }

    private static void post(String path, String body, final File sending, final File original) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        if (TrackConfig2.compressed) {
            // With compression on, the body is Snappy bytes rather than plain UTF-8 JSON.
            data = Snappy.compress(data);
        }
        HttpUploader.getInstance().upload(TrackConfig2.getUploadUrl(path), data, new HttpUploader.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (sending != null) {
                    sending.delete();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.e("UploadManager", "upload failed: " + error);
                if (sending != null) {
                    // Renaming back restores the file's own name, so uploadDir or send can pick it
                    // up again.
                    sending.renameTo(original);
                }
            }
        });
    }
}
