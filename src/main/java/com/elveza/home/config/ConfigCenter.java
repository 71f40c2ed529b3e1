/*
 * load runs one worker thread that calls fetchMain, then fetchFallGround, then finish, which
 * stores both results and clears the loading flag. Every listener call is posted to the main
 * looper, and each dispatch iterates over a copy of the listener list taken under the instance
 * lock, so adding a listener during a dispatch cannot disturb it. The loading flag, lastResult and
 * lastFallGround are read and written only under that lock.
 */
package com.elveza.home.config;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.util.Md5Util;
import com.elveza.android.util.http.HttpText;
import com.elveza.android.util.log.Logger;
import com.elveza.config.AllAppConfig;
import com.elveza.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the app's main config file (AppConfig.mainConfigUrl, its backup when the main one does
 * not answer): a JSON object whose sections "commonconfig", "adconfig", "homeadconfig" and
 * "meconfig" become the AllAppConfig items that the config managers read. A file whose MD5 is the
 * one kept changes nothing. It then checks the landing-package config the same way. Listeners
 * are told each step on the main thread; one added after the load still hears how it ended.
 */
public final class ConfigCenter {

    /** The steps of a config load. */
    public interface ConfigListener {
        /**
         * onRequestStart and onCacheConfigLoaded arrive together, posted before the download
         * begins.
         */
        void onRequestStart();

        void onLocalConfigLoaded(boolean result);

        void onCacheConfigLoaded(boolean result);

        /**
         * onConfigChanged and onImageConfigUpdated are sent only after a changed file is parsed
         * and its MD5 stored, and always with true.
         */
        void onConfigChanged(boolean result);

        void onImageConfigUpdated(boolean result);

        /**
         * onConfigApplied and onConfigLoaded always come as a pair, either from finish or as the
         * replay for a listener added later.
         */
        void onConfigApplied();

        void onConfigLoaded(boolean result);
    }

    /** Told whether the landing-package config changed. */
    public interface FallGroundListener {
        void onFallGroundChecked(boolean isUpdate);
    }

    private static final String TAG = "ConfigCenter";
    private static final ConfigCenter INSTANCE = new ConfigCenter();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ConfigListener> listeners = new ArrayList<>();
    private final List<FallGroundListener> fallGroundListeners = new ArrayList<>();
    private boolean loading;
    /**
     * Boxed so that null means no load has finished yet; a late listener gets a replay only once
     * these are set.
     */
    private Boolean lastResult;
    private Boolean lastFallGround;

    private ConfigCenter() {
    }

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    public void addConfigListener(final ConfigListener listener) {
        final Boolean result;
        synchronized (this) {
            listeners.add(listener);
            // While a load runs, result is null, so the new listener waits for finish instead of
            // hearing the previous load's result.
            result = loading ? null : lastResult;
        }
        if (result != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConfigApplied();
                    listener.onConfigLoaded(result);
                }
            });
        }
    }

    public void addFallGroundListener(final FallGroundListener listener) {
        final Boolean updated;
        synchronized (this) {
            fallGroundListeners.add(listener);
            // There is no loading check here, so a listener added during a later load hears the
            // previous answer now and the new one from finish.
            updated = lastFallGround;
        }
        if (updated != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFallGroundChecked(updated);
                }
            });
        }
    }

    /** Loads the config in the background (nothing when a load is under way). */
    public void load() {
        synchronized (this) {
            // A second call during a load returns at once; its caller hears the running load's
            // result through its listeners.
            if (loading) {
                return;
            }
            loading = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = fetchMain();
                boolean fallGround = fetchFallGround();
                // finish runs even when either fetch returns false, so listeners hear an end in
                // that case too.
                finish(result, fallGround);
            }
        }, "config-center").start();
    }

    /** Fetches and applies the main config; false when it could not be had or read. */
    boolean fetchMain() {
        notifyAll(new Event() {
            @Override
            public void run(ConfigListener l) {
                l.onRequestStart();
                l.onCacheConfigLoaded(!AllAppConfig.commonConfig.get().isEmpty());
            }
        });
        AppConfig.Config urls = AppConfig.mainConfigUrl.get();
        String text = HttpText.get(urls.main, urls.backup);
        // No text ends the load with false and leaves the stored config and MD5 as they were.
        if (text == null) {
            return false;
        }
        String md5 = Md5Util.getMd5(text);
        // A matching MD5 counts as success: no section is rewritten and no change events are sent.
        if (md5.equals(AppConfig.mainConfigMD5.get())) {
            Logger.i(TAG, "main config unchanged");
            return true;
        }
        try {
            // Parsing the whole text is the only step that can throw, so a malformed file changes
            // no section.
            JSONObject json = new JSONObject(text);
            updateSection(json, "commonconfig", AllAppConfig.commonConfig);
            updateSection(json, "adconfig", AllAppConfig.adConfig);
            updateSection(json, "homeadconfig", AllAppConfig.homdAdConfig);
            updateSection(json, "meconfig", AllAppConfig.meConfig);
        } catch (JSONException e) {
            Logger.w(TAG, "main config unreadable: " + e);
            return false;
        }
        // The MD5 is stored only after every section is written, so a failed parse keeps the old
        // MD5 and the same file is tried again next load.
        AppConfig.mainConfigMD5.update(md5);
        notifyAll(new Event() {
            @Override
            public void run(ConfigListener l) {
                l.onConfigChanged(true);
                l.onImageConfigUpdated(true);
            }
        });
        return true;
    }

    private static void updateSection(JSONObject json, String key, com.elveza.config.base.ConfigurableItem<String> item) {
        // A missing section leaves its item untouched; an object or array present is stored as its
        // JSON text.
        Object section = json.opt(key);
        if (section != null) {
            item.update(section.toString());
        }
    }

    /** Whether the landing-package config changed since it was last seen. */
    boolean fetchFallGround() {
        AppConfig.Config urls = AppConfig.fallgroundConfigUrl.get();
        String text = HttpText.get(urls.main, urls.backup);
        if (text == null) {
            return false;
        }
        String md5 = Md5Util.getMd5(text);
        if (md5.equals(AppConfig.fallgroundConfigMD5.get())) {
            // Both an unchanged file and a failed fetch give false, so listeners cannot tell the
            // two apart.
            return false;
        }
        AppConfig.fallgroundConfigMD5.update(md5);
        return true;
    }

    private void finish(final boolean result, final boolean fallGround) {
        final List<ConfigListener> configListeners;
        final List<FallGroundListener> groundListeners;
        synchronized (this) {
            // Flags and listener copies are taken in one locked step, so a listener added just
            // after sees loading false and is served by the replay instead of being missed.
            loading = false;
            lastResult = result;
            lastFallGround = fallGround;
            configListeners = new ArrayList<>(listeners);
            groundListeners = new ArrayList<>(fallGroundListeners);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                // All config listeners run before any landing-package listener.
                for (ConfigListener l : configListeners) {
                    l.onConfigApplied();
                    l.onConfigLoaded(result);
                }
                for (FallGroundListener l : groundListeners) {
                    l.onFallGroundChecked(fallGround);
                }
            }
        });
    }

    private interface Event {
        void run(ConfigListener listener);
    }

    /**
     * This is the class's own overload taking an Event, not Object.notifyAll().
     */
    private void notifyAll(final Event event) {
        final List<ConfigListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (ConfigListener l : copy) {
                    event.run(l);
                }
            }
        });
    }
}
