package com.elveza.android.display;

import android.content.Context;

import com.elveza.android.data.DataBundle;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Values that the parts of one screen share (a header's user name, a page switcher), kept per
 * context while the context lives.
 */
public final class DisplayDataCache {

    private static final Map<Context, DataBundle> CACHES = new WeakHashMap<>();

    private DisplayDataCache() {
    }

    public static synchronized DataBundle with(Context context) {
        DataBundle bundle = CACHES.get(context);
        if (bundle == null) {
            bundle = new DataBundle();
            CACHES.put(context, bundle);
        }
        return bundle;
    }
}
