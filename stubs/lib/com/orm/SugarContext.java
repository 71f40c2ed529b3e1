/* Stand-in for the Sugar ORM library, written from this app's calls under the library's names; the served release lacks the query calls that the app makes (README). */
package com.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Holds the database that the records live in. */
public class SugarContext {
    private static SQLiteOpenHelper helper;

    /** Opens the database of the given context. */
    public static synchronized void init(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "sugar_records.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            SugarRecord.TABLES.clear();
        }
    }

    /** Closes the database. */
    public static synchronized void terminate() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    static synchronized SQLiteDatabase db() {
        if (helper == null) {
            throw new IllegalStateException("database not initialised");
        }
        return helper.getWritableDatabase();
    }
}
