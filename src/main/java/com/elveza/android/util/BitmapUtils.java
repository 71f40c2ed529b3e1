package com.elveza.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.elveza.android.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs or files into ImageViews: fetched and decoded off the main thread, kept
 * in a memory cache, the default image shown while loading and the error image when loading fails.
 */
public final class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    /**
     * Three threads; further loads wait in its queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Counted in bytes through sizeOf. A 500x500 ARGB_8888 bitmap takes 1,000,000 bytes, so about
     * eight of them fit in the 8,388,608-byte limit before the least recently used is evicted.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The source each view shows last, so that a late answer for an older one is dropped. */
    private static final Map<ImageView, String> TARGETS = new WeakHashMap<>();
    /**
     * Zero means no image is set.
     */
    private static int sDefaultImage;
    private static int sErrorImage;

    private BitmapUtils() {
    }

    public static void setDefaultImages(Context context, int defaultImage, int errorImage) {
        sDefaultImage = defaultImage;
        sErrorImage = errorImage;
    }

    public static void loadImage(String url, ImageView view) {
        load(url, view, 0, 0, sDefaultImage, sErrorImage);
    }

    public static void loadImage(String url, ImageView view, int defaultImage) {
        // The one picture serves both while loading and on failure.
        load(url, view, 0, 0, defaultImage, defaultImage);
    }

    /** Width and height in dp (0: the image's own size). */
    public static void loadImage(String url, ImageView view, int widthDp, int heightDp, int defaultImage, int errorImage) {
        load(url, view, widthDp, heightDp, defaultImage, errorImage);
    }

    public static void displayImage(String url, ImageView view) {
        loadImage(url, view);
    }

    public static void displayImage(String url, ImageView view, int defaultImage) {
        loadImage(url, view, defaultImage);
    }

    public static void displayImage(String url, ImageView view, int defaultImage, int errorImage) {
        load(url, view, 0, 0, defaultImage, errorImage);
    }

    public static void displayImage(File file, ImageView view) {
        // The absolute path becomes the source, so it is also the cache key.
        load(file == null ? null : file.getAbsolutePath(), view, 0, 0, sDefaultImage, sErrorImage);
    }

    /** The bitmap with its corners rounded by the radius (in pixels). */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        // The output has the source's size; the shader paints the source through a rounded
        // rectangle, and the corners outside it stay transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    public static void clearMemoryCache() {
        CACHE.evictAll();
    }

    /** Frees the cache when the system runs low on memory (ComponentCallbacks2 levels). */
    public static void trimMemory(int level) {
        // Level 40 and up, from the background level on, empties the cache. Levels 20 to 39 halve
        // the bytes held; 6 MiB used shrinks to 3 MiB. Lower levels, such as running-low (10) and
        // running-critical (15), free nothing.
        if (level >= 40) {
            CACHE.evictAll();
        } else if (level >= 20) {
            CACHE.trimToSize(CACHE.size() / 2);
        }
    }

    /** Decodes the stream at no more than about the size asked for (power-of-two sampling). */
    public static Bitmap decodeSampledBitmap(Context context, InputStream in, int reqWidth, int reqHeight) throws IOException {
        // The stream is read into memory once because it is decoded twice, first for bounds and
        // then for pixels.
        byte[] data = readAll(in);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // The sample doubles while the halved size still covers the request. For 4000x3000 asked
        // at 1000x750: 2000x1500 fits, so 2; 1000x750 fits, so 4; 500x375 is too small, so it
        // stays 4.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static void load(final String source, final ImageView view, final int widthDp, final int heightDp,
                             int defaultImage, final int errorImage) {
        if (view == null) {
            return;
        }
        synchronized (TARGETS) {
            // Recorded before the cache check, so an older pending load for this view is dropped
            // even when this one is served from the cache.
            TARGETS.put(view, source);
        }
        // "a.png" at 40x40dp is keyed "a.png@40x40", so the scaled and unscaled copies are cached
        // apart.
        final String key = widthDp > 0 && heightDp > 0 ? source + "@" + widthDp + "x" + heightDp : source;
        Bitmap cached = source == null ? null : CACHE.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // The default goes up first; with an empty source, the error image then replaces it.
        if (defaultImage != 0) {
            view.setImageResource(defaultImage);
        }
        if (source == null || source.isEmpty()) {
            if (errorImage != 0) {
                view.setImageResource(errorImage);
            }
            return;
        }
        // Read on the main thread before handing off. At density 3, a 40dp side scales to 120
        // pixels.
        final float density = view.getResources().getDisplayMetrics().density;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] data = fetch(source);
                    // Data that cannot be decoded gives null here and, like a thrown exception,
                    // ends with the error image.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null && widthDp > 0 && heightDp > 0) {
                        // Scaled to fill the box exactly; the aspect ratio is not kept.
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (widthDp * density), (int) (heightDp * density), true);
                    }
                } catch (IOException | RuntimeException e) {
                    Logger.w(TAG, "load " + source + ": " + e);
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    // Cached even if the view has moved on, so a later request for the same key is
                    // served at once.
                    CACHE.put(key, result);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TARGETS) {
                            // Another load has claimed the view since this one began, so this
                            // result is not shown.
                            if (!source.equals(TARGETS.get(view))) {
                                return;
                            }
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (errorImage != 0) {
                            view.setImageResource(errorImage);
                        }
                    }
                });
            }
        });
    }

    private static byte[] fetch(String source) throws IOException {
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            try (InputStream in = new java.io.FileInputStream(source.startsWith("file://") ? source.substring(7) : source)) {
                return readAll(in);
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
        // Ten-second connect and read limits; a timeout is an IOException, which the loader logs
        // and turns into the error image.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            return readAll(in);
        } finally {
            // The connection is released even when reading fails.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
