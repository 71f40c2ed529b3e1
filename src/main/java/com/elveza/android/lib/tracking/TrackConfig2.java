package com.elveza.android.lib.tracking;

import java.io.File;

/**
 * Tracking settings, set through TrackBuilder: the tracking server, the app's key and secret,
 * sampling and upload switches.
 */
public class TrackConfig2 {
    public static String defaultPage = "";
    public static String channel;
    public static String appKey;
    public static String secret;
    /** the tracking server, e.g. https://track.example */
    public static String host;
    public static String userId;
    public static boolean configEnabled = true;
    public static boolean debug;
    public static boolean compressed;
    public static boolean samplingActive;
    /** milliseconds between two samples */
    public static long sampleInterval = 60 * 1000;
    public static boolean uploadEnabled = true;

    public static String getDefaultPage() {
        return defaultPage;
    }

    /** the views to track and the pages' names */
    public static String getConfigUrl() {
        return host + "/config";
    }

    /** where events of the given kind (records, crash, raw) are posted */
    public static String getUploadUrl(String path) {
        return host + "/" + path;
    }

    /** the visual config socket */
    public static String getServerUrl() {
        return host.replaceFirst("^http", "ws") + "/socket";
    }

    /** where screenshots wait to be sent */
    public static String getStorageDir() {
        return new File(TrackConfig.dir("shot")).getPath() + File.separator;
    }

    /** samples per hour */
    public static void setSampleRate(int sampleRate) {
        if (sampleRate > 0) {
            sampleInterval = 3600 * 1000L / sampleRate;
        }
    }

    public static void setUploadEnabled(boolean enable) {
        uploadEnabled = enable;
    }
}
