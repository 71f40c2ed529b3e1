package com.elveza.cache;

import android.content.Context;

/**
 * Values cached as files in the app's cache folder, by key: the
 * {@link com.elveza.storage.cache.DiskCache} under the name the live screens use.
 */
public final class DiskCache extends com.elveza.storage.cache.DiskCache {

    private DiskCache(Context context) {
        super(context);
    }

    public static DiskCache get(Context context) {
        return new DiskCache(context);
    }
}
