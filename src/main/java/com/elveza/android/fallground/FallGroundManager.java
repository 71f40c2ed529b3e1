/*
 * Keeps a map of module name to package info built from a JSON config, and fetches each module's
 * zip into files/fallground/name/version. start() loads the config saved in preferences and
 * downloads packages on a background thread. update() fetches a fresh config from the main or
 * backup URL, saves it only if it parses, and then downloads. The class lock guards MODULES: apply
 * replaces it and downloadAll copies it. A module counts as ready once its index file exists, so a
 * new version number makes it download again.
 */
package com.elveza.android.fallground;

import android.content.Context;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.http.HttpConnector;
import com.elveza.android.util.http.HttpText;
import com.elveza.android.util.log.Logger;
import com.elveza.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The landing packages (AppConfig.fallgroundConfigUrl: {"modules":[{"name","version",
 * "onlineurl","zipurl","index"}]}): the kept config is read at start, a changed one is fetched,
 * and each module's package of its version is downloaded and unpacked under the app's files.
 */
public class FallGroundManager {

    public static final String MODULE_CFH_ARTICLE = "cfh_article";
    public static final String MODULE_NEWS_TOPIC = "news_topic";

    private static final String TAG = "FallGroundManager";
    private static final String PREFS = "fallground";
    /**
     * Guarded by the class lock; replaced as a whole by each successful apply.
     */
    private static final Map<String, FallGroundModuleInfo> MODULES = new HashMap<>();

    /** The config file's shape. */
    static class Config {
        /**
         * Filled from the JSON "modules" array by field name.
         */
        List<FallGroundModuleInfo> modules;
    }

    /**
     * Protected and empty; every member used here is static.
     */
    protected FallGroundManager() {
    }

    static File root() {
        // Every module's folder sits under this directory.
        return new File(AppContext.getContext().getFilesDir(), "fallground");
    }

    /** Reads the kept config and fetches the packages still missing (in the background). */
    public static void start() {
        // On first run no config is saved yet, so apply returns false, MODULES stays empty and the
        // download thread finds nothing to fetch.
        apply(AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("config", null));
        downloadMissing();
    }

    /** Fetches the config again, keeps it, and fetches the packages it names (in the background). */
    public static void update() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig.Config urls = AppConfig.fallgroundConfigUrl.get();
                String text = HttpText.get(urls.main, urls.backup);
                // A config that fails to parse is neither saved nor applied, so the previous
                // modules stay in use.
                if (text != null && apply(text)) {
                    AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("config", text).apply();
                    // Runs on this update thread, not on a new one.
                    downloadAll();
                }
            }
        }, "fallground-update").start();
    }

    public static synchronized FallGroundModuleInfo getModuleInfo(String name) {
        return MODULES.get(name);
    }

    /**
     * Returns false for null, for unparsable text or for a missing modules list, and leaves
     * MODULES untouched in each case.
     */
    static synchronized boolean apply(String json) {
        if (json == null) {
            return false;
        }
        Config config = JsonUtil.fromJson(json, Config.class);
        if (config == null || config.modules == null) {
            return false;
        }
        // A parsed config replaces every module at once. Null entries and entries without a name
        // are skipped, and for a repeated name the last one wins.
        MODULES.clear();
        for (FallGroundModuleInfo info : config.modules) {
            if (info != null && info.getName() != null) {
                // root is set here, so getLocalDir and readiness checks resolve under root().
                info.setRoot(root());
                MODULES.put(info.getName(), info);
            }
        }
        return true;
    }

    private static void downloadMissing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadAll();
            }
        }, "fallground-download").start();
    }

    private static void downloadAll() {
        FallGroundModuleInfo[] modules;
        // The snapshot is taken under the lock and the slow downloads run outside it, so apply on
        // another thread can go on meanwhile.
        synchronized (FallGroundManager.class) {
            modules = MODULES.values().toArray(new FallGroundModuleInfo[0]);
        }
        for (FallGroundModuleInfo info : modules) {
            // Modules already unpacked for their version, or without a zip URL, are skipped.
            if (!info.isFallGroundReady() && info.getZipUrl() != null) {
                try {
                    unpack(info);
                } catch (IOException e) {
                    // A failed module is logged and the loop moves on to the rest.
                    Logger.w(TAG, "package " + info.getName() + " not fetched: " + e);
                }
            }
        }
    }

    /** Downloads the module's zip and unpacks it into its folder (entries outside it are refused). */
    static void unpack(FallGroundModuleInfo info) throws IOException {
        File dir = info.getLocalDir();
        // mkdirs returning false with the folder still absent means it could not be made.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        // The trailing separator stops a sibling folder such as ".../1.0x" from passing a prefix
        // test against ".../1.0".
        String base = dir.getCanonicalPath() + File.separator;
        HttpURLConnection conn = HttpConnector.openConnection(new URL(info.getZipUrl()));
        // Both streams close when the block ends, whether it finishes or throws.
        try (InputStream raw = conn.getInputStream(); ZipInputStream zip = new ZipInputStream(raw)) {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                // getCanonicalPath resolves ".." parts, so an entry like "../x.html" resolves
                // outside base and the whole unpack stops.
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Some zips list files without entries for their parent folders, so the parents
                // are made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that file.
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } finally {
            // Runs after the streams close, whatever the outcome.
            conn.disconnect();
        }
    }
}
