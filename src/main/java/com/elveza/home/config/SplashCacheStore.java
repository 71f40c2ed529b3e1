package com.elveza.home.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.Md5Util;
import com.elveza.android.util.http.HttpConnector;
import com.elveza.android.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The images the start screen shows, kept on the device by kind (0: start ad, 1: start image,
 * 2: news share image) under the MD5 of their address: downloaded in the background, used only
 * once the whole file is there.
 */
public final class SplashCacheStore {

    private static final String TAG = "SplashCacheStore";
    private static final SplashCacheStore INSTANCE = new SplashCacheStore();
    private final Set<String> downloading = new HashSet<>();

    private SplashCacheStore() {
    }

    public static SplashCacheStore getInstance() {
        return INSTANCE;
    }

    private static File dir(int type) {
        return new File(AppContext.getContext().getFilesDir(), "splash" + File.separator + type);
    }

    /** Where the image of the address is kept (whether it is there yet or not). */
    public String getSavePath(String url, int type) {
        String ext = url.endsWith(".gif") ? ".gif" : "";
        return new File(dir(type), Md5Util.getMd5(url) + ext).getAbsolutePath();
    }

    public String getCachePath(String url, int type) {
        return getSavePath(url, type);
    }

    public boolean isDownloaded(String path) {
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() && file.length() > 0;
    }

    public boolean isCached(String path) {
        return isDownloaded(path);
    }

    /** Notes that the image was shown (its time is kept). */
    public void markUsed(String path) {
        new File(path).setLastModified(System.currentTimeMillis());
    }

    /** The kept share logo of the address (kind 2), or null. */
    public Bitmap getBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        String path = getSavePath(url, 2);
        return isDownloaded(path) ? BitmapFactory.decodeFile(path) : null;
    }

    public void cacheImage(String url, int type) {
        download(url, type);
    }

    /** Downloads the image in the background, unless it is kept or on its way. */
    public void download(final String url, int type) {
        if (url == null || url.isEmpty()) {
            return;
        }
        final String path = getSavePath(url, type);
        synchronized (downloading) {
            if (isDownloaded(path) || !downloading.add(path)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, new File(path));
                } catch (IOException e) {
                    Logger.w(TAG, "not downloaded " + url + ": " + e);
                } finally {
                    synchronized (downloading) {
                        downloading.remove(path);
                    }
                }
            }
        }, "splash-cache").start();
    }

    /** Writes the file under a temporary name first, so a half file never counts as downloaded. */
    static void fetch(String url, File target) throws IOException {
        target.getParentFile().mkdirs();
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = HttpConnector.openConnection(new URL(url));
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot keep " + target);
        }
    }
}
