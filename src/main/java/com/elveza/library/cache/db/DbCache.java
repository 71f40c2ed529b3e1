/*
 * Stores values in one SQLite table keyed by the triple key1, key2, key3. init creates the shared
 * helper once, and each static entry point returns a fresh Query that gathers the keys, version
 * and expiry. save, delete, getValue, get and list each reach the database through db(). The
 * static helper is the only shared state; it is guarded by the class lock, and after close a new
 * init is needed. Writes replace any row with the same three keys, so each triple holds one value
 * at most.
 */
package com.elveza.library.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elveza.android.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's cache of objects in SQLite, as JSON under up to three keys:
 * {@code DbCache.group("news").key("list" + url).version(1).save(list)} and
 * {@code ...readType(new TypeToken<...>(){})} to read it back. A row may carry a version (a read
 * of another version finds nothing) and an expiry (an expired row is dropped when read).
 * The entry points with, group, of, open and instance all name the first key.
 */
public final class DbCache {

    private static final String TABLE = "cache";
    /**
     * Null until init and again after close; while it is null, db() throws IllegalStateException,
     * so every Query call needs an earlier init.
     */
    private static Helper helper;

    private DbCache() {
    }

    /**
     * A second init while a helper exists keeps the first helper. The helper holds the application
     * context, not the context passed in.
     */
    public static synchronized void init(Context context, int appVersion) {
        if (helper == null) {
            helper = new Helper(context.getApplicationContext());
        }
    }

    public static synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * SQLiteOpenHelper opens the file on the first call and runs onCreate or onUpgrade then; later
     * calls get the same open database.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            throw new IllegalStateException("DbCache.init was not called");
        }
        return helper.getWritableDatabase();
    }

    public static Query with(String key1) {
        return new Query(key1);
    }

    public static Query group(String key1) {
        return new Query(key1);
    }

    public static Query of(String key1) {
        return new Query(key1);
    }

    public static Query open(String key1) {
        return new Query(key1);
    }

    public static Query instance(String key1) {
        return new Query(key1);
    }

    /** One cache entry, by its keys, and what to do with it. */
    public static final class Query {
        private final String key1;
        /**
         * Unset keys are empty strings rather than null, because the key columns are NOT NULL and
         * "key2=?" would never match a null; key() and subKey() also turn null into "".
         */
        private String key2 = "";
        private String key3 = "";
        /**
         * Defaults to 0. getValue returns null for a row whose stored version differs, so a row
         * saved with version(1) is not found by a Query that never calls version(1).
         */
        private int version;
        private int mode;
        /**
         * Milliseconds; save treats 0 or a negative value as no expiry and stores 0.
         */
        private long expire;
        private boolean matchAll;

        Query(String key1) {
            this.key1 = key1 == null ? "" : key1;
        }

        public Query key(String key) {
            key2 = key == null ? "" : key;
            return this;
        }

        public Query key2(String key) {
            return key(key);
        }

        public Query subKey(String key) {
            key3 = key == null ? "" : key;
            return this;
        }

        public Query key3(String key) {
            return subKey(key);
        }

        public Query version(int version) {
            this.version = version;
            return this;
        }

        public Query withVersion(int version) {
            return version(version);
        }

        public Query mode(int mode) {
            this.mode = mode;
            return this;
        }

        /** Kept for this long (ms) after it is written. */
        public Query expire(long ms) {
            expire = ms;
            return this;
        }

        public Query expireTime(long ms) {
            return expire(ms);
        }

        public Query expireAfter(long ms) {
            return expire(ms);
        }

        /** Lists go over every third key (and, without a second key, every second key). */
        public Query matchAll(boolean all) {
            matchAll = all;
            return this;
        }

        public Query includeSubKeys(boolean all) {
            return matchAll(all);
        }

        // ------------------------------ writing ------------------------------

        public boolean save(Object value) {
            ContentValues row = new ContentValues();
            row.put("key1", key1);
            row.put("key2", key2);
            row.put("key3", key3);
            row.put("version", version);
            row.put("mode", mode);
            long now = System.currentTimeMillis();
            row.put("time", now);
            // With expire(60000) at now 1,000,000 the row stores 1,060,000; without expire it
            // stores 0, which both readers treat as never expiring.
            row.put("expires", expire > 0 ? now + expire : 0);
            // A String is stored as it is, without JSON encoding, so get(String.class) hands it
            // back unchanged; any other value goes through JsonUtil.toJson.
            row.put("value", value instanceof String ? (String) value : JsonUtil.toJson(value));
            // CONFLICT_REPLACE overwrites the row with the same primary key, including its version
            // and time. insertWithOnConflict returns -1 on failure, so false means nothing was
            // written.
            return db().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
        }

        public boolean put(Object value) {
            return save(value);
        }

        public boolean putObject(Object value) {
            return save(value);
        }

        public void delete() {
            // Removes the exact triple whatever its version or expiry.
            db().delete(TABLE, "key1=? AND key2=? AND key3=?", new String[]{key1, key2, key3});
        }

        // ------------------------------ reading ------------------------------

        /** The stored JSON, or null when there is none of this version or it expired. */
        public String getValue() {
            try (Cursor c = db().query(TABLE, new String[]{"value", "version", "expires"},
                    "key1=? AND key2=? AND key3=?", new String[]{key1, key2, key3}, null, null, null)) {
                // A version mismatch returns null but leaves the row in place; only an expired row
                // is deleted here.
                if (!c.moveToFirst() || c.getInt(1) != version) {
                    return null;
                }
                long expires = c.getLong(2);
                // The check is strict, so a row expiring exactly now is still returned, which
                // agrees with list's "expires>=?".
                if (expires > 0 && expires < System.currentTimeMillis()) {
                    delete();
                    return null;
                }
                return c.getString(0);
            }
        }

        @SuppressWarnings("unchecked")
        public <T> T get(Class<T> type) {
            String json = getValue();
            if (json == null) {
                return null;
            }
            // String targets skip parsing and get the stored text, matching save's raw storage of
            // Strings.
            if (type == String.class) {
                return (T) json;
            }
            return JsonUtil.fromJson(json, type);
        }

        public <T> T get(Type type) {
            String json = getValue();
            // Unlike get(Class), a String target type here still goes through JsonUtil.fromJson.
            return json == null ? null : JsonUtil.<T>fromJson(json, type);
        }

        public <T> T get(TypeToken<T> type) {
            return get(type.getType());
        }

        public <T> T getByType(TypeToken<T> type) {
            return get(type);
        }

        public <T> T readType(TypeToken<T> type) {
            return get(type);
        }

        public <T> T readAs(Class<T> type) {
            return get(type);
        }

        public <T> T load(Class<T> type) {
            return get(type);
        }

        public <T> T getObject(Class<T> type) {
            return get(type);
        }

        /** Up to limit rows under these keys (every third key; with matchAll also every second), newest first. */
        public List<CacheObject> list(int limit) {
            StringBuilder where = new StringBuilder("key1=?");
            List<String> args = new ArrayList<>();
            args.add(key1);
            // With matchAll false all three keys must match. With matchAll and key2 "news", key1
            // and key2 must match and key3 is free. With matchAll and an empty key2, only key1
            // counts.
            if (!matchAll || !key2.isEmpty()) {
                where.append(" AND key2=?");
                args.add(key2);
            }
            if (!matchAll) {
                where.append(" AND key3=?");
                args.add(key3);
            }
            where.append(" AND (expires=0 OR expires>=?)");
            args.add(String.valueOf(System.currentTimeMillis()));
            List<CacheObject> result = new ArrayList<>();
            try (Cursor c = db().query(TABLE, new String[]{"key1", "key2", "key3", "value", "time"}, where.toString(),
                    args.toArray(new String[0]), null, null, "time DESC", String.valueOf(limit))) {
                while (c.moveToNext()) {
                    result.add(new CacheObject(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4)));
                }
            }
            return result;
        }

        public List<CacheObject> queryList(int limit) {
            return list(limit);
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "db_cache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key on the three key columns is what makes save's CONFLICT_REPLACE
            // overwrite an existing entry.
            db.execSQL("CREATE TABLE " + TABLE + " (key1 TEXT NOT NULL, key2 TEXT NOT NULL, key3 TEXT NOT NULL, "
                    + "version INTEGER, mode INTEGER, time INTEGER, expires INTEGER, value TEXT, "
                    + "PRIMARY KEY (key1, key2, key3))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs when the version given to the constructor is higher than the one on disk; every
            // cached row is dropped and the table is recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
