/*
 * Keeps downloaded bitmaps in an LRU memory cache keyed by scale and URL and bounded by bytes.
 * getBitmap answers from the cache at once; on a miss it queues one download per key on a single
 * background thread, decodes it at the asked sample size and stores it, returning null meanwhile
 * so callers must ask again. The loading set stops duplicate downloads of a key already in flight.
 */
package com.elveza.home.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.elveza.android.network.connect.http.client.HttpClientProvider;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Pictures from the web kept in memory, by address and scale (1/n of each side): a picture not in
 * the cache yet is fetched in the background and is there for the next ask.
 */
public final class BitmapCache {

    private static final BitmapCache INSTANCE = new BitmapCache();

    /**
     * The 8 MiB budget counts bytes because sizeOf returns each bitmap's byte count; a 1000x1000
     * ARGB_8888 bitmap is 4,000,000 bytes, just under half of 8,388,608.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Set<String> loading = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    private static String key(String url, int scale) {
        // Scale leads the key, so the same URL at scales 2 and 4 gives two separate entries.
        return scale + "|" + url;
    }

    /** The picture when it is in the cache; otherwise null, and it is fetched. */
    public Bitmap getBitmap(final String url, final int scale) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        final String key = key(url, scale);
        Bitmap bitmap = cache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        synchronized (loading) {
            // add returns false when the key is already loading, so a second caller gets null
            // without a second download.
            if (!loading.add(key)) {
                return null;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = HttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 decodes to half width and height, a quarter of the
                        // pixels; 0 or negative scales become 1.
                        options.inSampleSize = Math.max(1, scale);
                        byte[] bytes = response.body().bytes();
                        Bitmap loaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        if (loaded != null) {
                            cache.put(key, loaded);
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // no picture: the caller's default stays
                } finally {
                    // Removing the key in finally, even after a failure, lets the next ask try the
                    // download again.
                    synchronized (loading) {
                        loading.remove(key);
                    }
                }
            }
        });
        return null;
    }

    public void removeBitmap(String url, int scale) {
        if (!TextUtils.isEmpty(url)) {
            cache.remove(key(url, scale));
        }
    }
}
