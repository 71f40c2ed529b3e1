/*
 * Holds one named configuration value of serializable type T in three layers: an in-memory current
 * value, a default stored in SharedPreferences, and the default a subclass assigns in define().
 * The constructor runs define(), validates the item and registers it by name in sItemMap,
 * optionally migrates a default stored by an older app version, then snapshots the default. Reads
 * go through get(), which takes the current value from memory, then from the stored current value,
 * then from the default layer. update() replaces the default and carries it into the current value
 * only while no current value is stored. Both preference file names include the running version
 * code, so each app version reads and writes its own files.
 */
package com.elveza.config.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.log.Logger;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * T is read by reflection from getClass().getGenericSuperclass(), so a concrete item must extend
 * ConfigurableItem<SomeType> directly; with an intermediate subclass the cast to ParameterizedType
 * fails or resolves the wrong type.
 */
public abstract class ConfigurableItem<T extends Serializable> {

    public final static int INVALID_VERSION_CODE = 0;
    private static final String TAG = "ConfigurableItem";
    /**
     * 版本区分存放的默认配置
     */
    private static final String SP_DEFAULT = "eastmoney_default_" + DeviceInfo.getVersionCode();
    /**
     * 本地缓存的当前配置
     */
    private static final String SP_CURRENT = "eastmoney_current_" + DeviceInfo.getVersionCode();

    /**
     * Registry of every constructed item, keyed by name in construction order; check() locks it so
     * that the duplicate test and the insert happen as one step.
     */
    public static final Map<String, ConfigurableItem> sItemMap = Collections.synchronizedMap(new LinkedHashMap<>());

    protected String name; //< define中定义的字段名

    protected T defaultConfig; //< define中定义的默认配置

    /**
     * Taken at the end of the constructor, so when an upgrade ran this holds the migrated value
     * rather than the one from define().
     */
    private T originalDefaultConfig; //< define中定义的默认配置

    protected T testConfig; //< 用于测试的配置

    /**
     * Null until first resolved by get() or update(); after that only updateCurrentConfig replaces
     * it.
     */
    private T currentConfig;

    /**
     * 存在内存中的是否最新
     */
    private volatile boolean isDefaultConfigUpToDateInMemory = false;

    /**
     * 配置修改回调，传入旧配置与新配置
     */
    protected ConfigChangeListener<T> onConfigChangedListener;

    //供测试页使用
    protected ConfigChangeListener<T> onConfigChangedListenerForTest;

    /**
     * 子类在此函数中为变量name、defaultConfig赋值
     */
    protected abstract void define();

    /**
     * Must be set inside define(), because the constructor reads it right after define() returns.
     */
    protected boolean needUpgrade = false;

    public ConfigurableItem() {
        // Runs from the superclass constructor before the subclass's field initializers, so
        // subclass fields initialized in their declarations may still be unset here, or may
        // overwrite values assigned here.
        define();

        check();

        if (needUpgrade) {
            tryUpgrade();
        }

        originalDefaultConfig = defaultConfig;
    }

    private void check() {
        if (name == null || name.equals("")) {
            throw new RuntimeException("config name not defined!");
        }
        if (defaultConfig == null) {
            throw new RuntimeException("defaultConfig not defined!");
        }
        synchronized (sItemMap) {
            if (sItemMap.containsKey(name)) {
                throw new RuntimeException("config name already exists: '" + name + "'");
            }
            sItemMap.put(name, this);
        }
    }

    private void tryUpgrade() {
        try {
            // Migrates only when the running version has stored no default for this name, so it
            // runs once per item per version.
            if (!hasDefaultCache()) {

                File lastSharedPreferences = getLastSharedPreferences();
                if (lastSharedPreferences != null) {
                    String fileName = lastSharedPreferences.getName();
                    // For a file whose name ends in _120.xml, spName is the name without .xml and
                    // validVersion is "120".
                    String spName = fileName.substring(0, fileName.lastIndexOf(".xml"));
                    String validVersion = fileName.substring(fileName.lastIndexOf("_") + 1,
                            fileName.lastIndexOf("."));

                    String cacheConfigJson = AppContext.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE).getString(name, "{}");
                    // "{}" is the fallback when the older file has no entry for this name, so
                    // nothing is migrated.
                    if (!"{}".equals(cacheConfigJson)) {
                        T model = onUpgrade(Integer.parseInt(validVersion), cacheConfigJson);

                        if (model != null) {
                            // Stores the migrated value as this version's default, so
                            // hasDefaultCache() is true on later launches and migration does not
                            // repeat.
                            update(model);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading, parsing or migrating leaves the item on the default from
            // define().
            e.printStackTrace();
            Logger.e(TAG, "exception tryUpgrade configurableItem:" + e.getMessage());
        }

    }

    /**
     * 如果当前版本没有存储过本地配置，则获取上一个存储版本配置，进行数据升级
     */
    private File getLastSharedPreferences() {
        // Returns null when no earlier version is found or when its default file does not exist.
        int versionCode = getLastVersionCode();
        if (versionCode != INVALID_VERSION_CODE) {
            File spRoot = new File(AppContext.getContext().getApplicationInfo().dataDir, "shared_prefs");
            File lastSpFile = new File(spRoot, "eastmoney_default_" + versionCode + ".xml");
            if (lastSpFile.exists()) {
                return lastSpFile;
            }
        }
        return null;
    }

    /**
     * 获取本地存储过的最新config缓存的版本号
     */
    public int getLastVersionCode() {
        int version = INVALID_VERSION_CODE;
        try {
            File spRoot = new File(AppContext.getContext().getApplicationInfo().dataDir, "shared_prefs");
            if (spRoot.exists() && spRoot.isDirectory()) {
                File[] files = spRoot.listFiles();
                // If listFiles() returns null, the loop throws inside the try and the method
                // returns INVALID_VERSION_CODE.
                for (File file : files) {
                    String name = file.getName();
                    if (name.contains("eastmoney_default")) {
                        String lastVersionCode = name.substring(name.lastIndexOf("_") + 1,
                                name.lastIndexOf(".xml"));

                        // Non-digits are stripped before parsing; a name ending in _120.xml gives
                        // 120. The running version is skipped, so the result is the largest other
                        // version.
                        int realVersion = Integer.parseInt(lastVersionCode.replaceAll("\\D+", ""));
                        if (realVersion > version && realVersion != DeviceInfo.getVersionCode()) {
                            //取得有效的最大版本
                            version = realVersion;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取当前的配置，优先级：
     * 1. currentConfig
     * 2. 本地SP中保存的currentConfig
     * 3. 本地SP中保存的defaultConfig
     * 4. 程序中代码定义的defaultConfig
     */
    public T getCurrentConfig() {
        if (currentConfig == null && hasCurrentCache()) {
            currentConfig = recoveryFromCache(
                    ((ParameterizedType) getClass().getGenericSuperclass())
                            .getActualTypeArguments()[0], SP_CURRENT);
        }
        if (currentConfig == null) {
            // This fallback is held in memory only and is not written to the current preferences
            // file.
            currentConfig = getDefaultConfig();
        }
        if (currentConfig == null) {
            throw new RuntimeException("currentConfig is null");
        }
        return currentConfig;
    }

    /**
     * Only get() is synchronized; calling getCurrentConfig() directly resolves the value without
     * the lock.
     */
    public synchronized T get() {
        return getCurrentConfig();
    }

    /**
     * 更新配置，若该配置已修改过，则不变更currentConfig
     */
    public synchronized void update(T config) {
        // Resolves the current value first, so that a listener fired by updateDefaultConfig
        // receives the real previous value instead of null.
        if (currentConfig == null) {
            get();
        }
        updateDefaultConfig(config);
    }

    /**
     * 获取defaultConfig
     * 1. 本地SP中保存的defaultConfig
     * 2. 程序中代码定义的defaultConfig
     */
    public T getDefaultConfig() {
        // Once this flag is set, SharedPreferences is no longer read and the field is returned as
        // it is.
        if (isDefaultConfigUpToDateInMemory) { //< 内存中的defaultConfig已是最新
            return defaultConfig;
        }
        if (hasDefaultCache()) {
            T t = recoveryFromCache(
                    ((ParameterizedType) getClass().getGenericSuperclass())
                            .getActualTypeArguments()[0], SP_DEFAULT);
            // A stored "{}" or an unparseable value leaves the in-code default and the flag unset,
            // so the cache is read again on every call.
            if (t != null) {
                defaultConfig = t;
                isDefaultConfigUpToDateInMemory = true;
            }
        }
        return defaultConfig;
    }

    public T getOriginalDefaultConfig() {
        return originalDefaultConfig;
    }

    public T getTestConfig() {
        return testConfig;
    }

    private T recoveryFromCache(Type clazz, String version) {
        // "undefined" marks a missing key; both it and "{}" yield null, so callers fall back to
        // the next layer.
        String json = AppContext.getContext().getSharedPreferences(version, Context.MODE_PRIVATE).getString(name, "undefined");
        return !json.equals("undefined") && !json.equals("{}") ? (T) JsonUtil.fromJson(json, clazz) : null;
    }

    private boolean hasCurrentCache() {
        return AppContext.getContext().getSharedPreferences(SP_CURRENT, Context.MODE_PRIVATE).getString(name, null) != null;
    }

    private boolean hasDefaultCache() {
        return AppContext.getContext().getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE).getString(name, null) != null;
    }

    /**
     * 本地持久化currentConfig
     */
    public void persistCurrentConfig() {
        SharedPreferences.Editor editor = AppContext.getContext().
                getSharedPreferences(SP_CURRENT, Context.MODE_PRIVATE).edit();
        String json = JsonUtil.toJson(currentConfig, null, new com.google.gson.GsonBuilder().create());
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // isCurrentConfigPersisted() sees the value immediately.
        editor.putString(name, json).apply();
    }

    /**
     * 本地持久化currentConfig是否成功
     */
    public boolean isCurrentConfigPersisted() {
        return AppContext.getContext().getSharedPreferences(SP_CURRENT, Context.MODE_PRIVATE).getString(name, null) != null;
    }

    /**
     * 本地持久化defaultConfig
     */
    public void persistDefaultConfig() {
        if (defaultConfig == null) return;
        SharedPreferences.Editor editor = AppContext.getContext().
                getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE).edit();
        String json = JsonUtil.toJson(defaultConfig, null, new com.google.gson.GsonBuilder().create());
        editor.putString(name, json).apply();
    }

    /**
     * 清除currentConfig的本地缓存
     */
    public void clearCurrentConfig() {
        // Only the stored copy is removed; the in-memory currentConfig is kept, and afterwards
        // updateDefaultConfig again overwrites the current value.
        AppContext.getContext().getSharedPreferences(SP_CURRENT, Context.MODE_PRIVATE)
                .edit().remove(name).apply();
    }

    public void updateCurrentConfig(T newConfig) {
        updateCurrentConfig(newConfig, false);
    }

    public void updateCurrentConfig(T newConfig, boolean isPersist) {
        updateCurrentConfig(newConfig, isPersist, false);
    }

    /**
     * 更新currentConfig
     * 1. 更新currentConfig
     * 2. 本地持久化currentConfig
     */
    public void updateCurrentConfig(T newConfig, boolean isPersist, boolean isDevelopMode) {
        // old is null if the current value was never resolved before this call.
        T old = currentConfig;
        currentConfig = newConfig;
        // Without persisting, the change lives only in memory; the next process start falls back
        // to the stored current value or the default.
        if (isPersist) {
            persistCurrentConfig();
        }
        if (onConfigChangedListener != null) {
            onConfigChangedListener.onConfigChanged(old, currentConfig);
        }
        // The test listener fires only when isDevelopMode is true; the regular listener fires on
        // every update.
        if (onConfigChangedListenerForTest != null && isDevelopMode) {
            onConfigChangedListenerForTest.onConfigChanged(old, currentConfig);
        }
    }

    public void updateDefaultConfig(T defaultConfig) {
        if (defaultConfig == null) return;
        this.defaultConfig = defaultConfig;
        isDefaultConfigUpToDateInMemory = true;
        // A stored current value means the current value was set on purpose, so new defaults stop
        // replacing it.
        if (AppContext.getContext().getSharedPreferences(SP_CURRENT, Context.MODE_PRIVATE)
                .getString(name, null) == null) //< 本地未缓存currentConfig时，随defaultConfig更新
        {
            // Passed with isPersist false, so no current value gets stored and later default
            // updates keep reaching the current value.
            updateCurrentConfig(defaultConfig, false);
        }
        persistDefaultConfig();
    }

    /**
     * 设置配置修改回调
     */
    public void setOnConfigChangedListener(ConfigChangeListener<T> onConfigChangedListener) {
        this.onConfigChangedListener = onConfigChangedListener;
    }

    public String getName() {
        return name;
    }

    /**
     * The base version ignores version and parses the old JSON as the current type; subclasses
     * override it to convert older formats.
     */
    protected T onUpgrade(int version, String json) {
        return (T) JsonUtil.fromJson(json, ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0]);
    }

    @Override
    public String toString() {
        // Throws so that accidental string concatenation of an item fails instead of silently
        // printing the object instead of its value.
        throw new RuntimeException("Don't call toString() for ConfigurableItem" +
                "you probably want get() instead");
    }

}
