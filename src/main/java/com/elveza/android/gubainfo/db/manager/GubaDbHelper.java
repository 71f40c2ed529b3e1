package com.elveza.android.gubainfo.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The forum's local database: what the screens keep between visits (session: a value per key,
 * when it was saved and for how many days it holds) and the drafts of posts and replies.
 */
public class GubaDbHelper extends SQLiteOpenHelper {

    private static final String NAME = "gubainfo.db";
    private static final int VERSION = 1;
    private static GubaDbHelper instance;

    public static synchronized GubaDbHelper get(Context context) {
        if (instance == null) {
            instance = new GubaDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private GubaDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE session (key TEXT PRIMARY KEY, value BLOB, save_time INTEGER, days INTEGER)");
        db.execSQL("CREATE TABLE drafts (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, json TEXT, save_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
