/* Stand-in for the Sugar ORM library (not served), written from this app's calls; the short names are the ones the app calls. */
package com.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Holds the database that the records live in. */
public class b_2 {
    private static SQLiteOpenHelper helper;

    /** Opens the database of the given context. */
    public static synchronized void a(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "sugar_records.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            d.TABLES.clear();
        }
    }

    /** Closes the database. */
    public static synchronized void b() {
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
