/*
 * Inserts, clears and reads rows of a click table through a SQLiteDatabase handed in by the
 * caller. Each method runs under the class lock. insert and deleteTable always close the database
 * they were given, and queryAll closes it after reading, so callers must get a fresh handle for
 * every call.
 */
package com.elveza.android.thirdmarket.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elveza.android.thirdmarket.ThirdMarketUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserClickDao {
	private final static String TAG = UserClickDao.class.getName();

	private static UserClickDao instance = null;

	private UserClickDao() {
	}

	/**
	 * Creates the single instance the first time it is called.
	 */
	public static UserClickDao getInstance() {
		if (instance == null) {
			instance = new UserClickDao();
		}
		return instance;
	}

	public void insert(SQLiteDatabase db, Map<String, Object> params,
			String table) {
		synchronized (UserClickDao.class) {
			ContentValues values = new ContentValues();
			// A missing or null value is stored as an empty string by toSafeString. The keys
			// double as column names and must match the table created by UserClickDbHelper.
			values.put("sDateTime",
					ThirdMarketUtils.toSafeString(params.get("sDateTime")));
			values.put("sModuleName",
					ThirdMarketUtils.toSafeString(params.get("sModuleName")));
			values.put("sModuleID",
					ThirdMarketUtils.toSafeString(params.get("sModuleID")));
			db.insert(table, null, values);
			db.close();
		}
	}

	public void deleteTable(SQLiteDatabase db, String table) {
		synchronized (UserClickDao.class) {
			db.delete(table, null, null);
			db.close();
		}
	}

	public List<Map<String, Object>> queryAll(SQLiteDatabase db, String table) {

		synchronized (UserClickDao.class) {
			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
			// A closed database gives back an empty list without running a query.
			if (db.isOpen()) {
				String[] coloumns = new String[] { "sDateTime", "sModuleName",
						"sModuleID" };
				Cursor cursor = db.query(table, coloumns, null, null, null,
						null, null, null);

				// Values are read by position in the order of coloumns: 0 is sDateTime, 1 is
				// sModuleName and 2 is sModuleID.
				while (cursor != null && cursor.moveToNext()) {
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("sDateTime", cursor.getString(0));
					result.put("sModuleName", cursor.getString(1));
					result.put("sModuleID", cursor.getString(2));
					resultList.add(result);
				}

				if (cursor != null) {
					cursor.close();
				}

				db.close();
			}

			return resultList;
		}

	}

}
