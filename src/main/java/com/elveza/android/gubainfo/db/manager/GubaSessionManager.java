package com.elveza.android.gubainfo.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * What the forum's screens keep between visits, by key: a value (serialized) that holds for a
 * number of days after it was saved; an expired value reads as none.
 */
public class GubaSessionManager {

    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Kept without an end when no number of days is given. */
    private static final int FOREVER = 0;

    private final GubaDbHelper helper;

    public GubaSessionManager(Context context) {
        helper = GubaDbHelper.get(context);
    }

    /** The database the manager works on. */
    public SQLiteDatabase getGubaDao() {
        return helper.getWritableDatabase();
    }

    /** The helper keeps one database open for the app, so there is nothing to close here. */
    public void close(SQLiteDatabase dao) {
    }

    public void insert(String key, Object value) {
        insert(key, value, FOREVER);
    }

    /** Keeps the value under the key for the days given (0: until replaced). */
    public void insert(String key, Object value, int days) {
        if (!(value instanceof Serializable)) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            ContentValues row = new ContentValues();
            row.put("key", key);
            row.put("value", bytes.toByteArray());
            row.put("save_time", System.currentTimeMillis());
            row.put("days", days);
            getGubaDao().insertWithOnConflict("session", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The value kept under the key as the type, or null when there is none, it expired or is another type. */
    public <T> T select(String key, Class<T> type) {
        Cursor cursor = getGubaDao().rawQuery("SELECT value, save_time, days FROM session WHERE key = ?", new String[]{key});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int days = cursor.getInt(2);
            if (days > 0 && System.currentTimeMillis() - cursor.getLong(1) > days * DAY) {
                return null;
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
            Object value = in.readObject();
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /** When the value under the key was saved (ms), or 0. */
    public long getSaveTime(String key) {
        Cursor cursor = getGubaDao().rawQuery("SELECT save_time FROM session WHERE key = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
