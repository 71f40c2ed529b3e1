package com.elveza.android.lib.tracking.network;

import com.elveza.android.lib.tracking.TrackConfig2;

/**
 * Asks the tracking server for its config (the views to track, the pages' names).
 */
public class HttpClient {

    /** does nothing when config is switched off */
    public static void request(boolean configEnabled, HttpUploader.ResponseCallback callback) {
        if (configEnabled) {
            HttpUploader.getInstance().fetch(TrackConfig2.getConfigUrl(), null, callback, TrackConfig2.compressed);
        }
    }
}
