package com.elveza.android.lib.tracking;

import java.io.File;

/**
 * Where tracking keeps its files: batches of events waiting for upload, crash reports and raw
 * data, each in its own folder under the app's files.
 */
public class TrackConfig {

    public static String getBatchDir() {
        return dir("batch");
    }

    public static String getCrashDir() {
        return dir("crash");
    }

    public static String getRawDir() {
        return dir("raw");
    }

    static String dir(String name) {
        File dir = new File(TrackBuilder.getApplication().getFilesDir(), "emtrack/" + name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
