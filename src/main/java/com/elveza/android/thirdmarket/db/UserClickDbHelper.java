/*
 * Opens the userclick.db database at version 1 and creates the userclick table, whose columns
 * UserClickDao reads and writes. One helper instance is shared through getInstance.
 */
package com.elveza.android.thirdmarket.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserClickDbHelper extends SQLiteOpenHelper {

	private static UserClickDbHelper instance = null;

	/**
	 * 获取数据单例
	 */
	public static UserClickDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UserClickDbHelper(context);
		}
		return instance;
	}

	private UserClickDbHelper(Context context) {
		super(context, "userclick.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an autoincrement key and every other column holds text.
		String userclick = "create table userclick(_id integer primary key autoincrement,sModuleID text,sModuleName text,sDateTime text)";
		db.execSQL(userclick);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any upgrade drops and recreates the table, so stored click rows are lost.
		if (newVersion > oldVersion) {
			db.execSQL("drop table if exists userclick");
			onCreate(db);
		}
	}

}
