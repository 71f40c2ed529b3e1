package com.elveza.cache;

import android.content.Context;

import java.io.File;

/**
 * Values cached as files in the app's cache folder, by key.
 */
public final class DiskCache {

    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache get(Context context) {
        File dir = new File(context.getCacheDir(), "disk_cache");
        dir.mkdirs();
        return new DiskCache(dir);
    }

    public boolean remove(String key) {
        return new File(dir, key).delete();
    }
}
