/*
 * Records a user click as one row in the userclick table. The current time, the module name and
 * the module ID are put into a map, and UserClickDao inserts that map into the caller's database.
 */
package com.elveza.android.thirdmarket.b;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.elveza.android.thirdmarket.db.UserClickDao;
import com.elveza.android.util.FileUtils.DefaultValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClickTracker {

	/**
	 * @return 获取当前时间，格式 yyyy/MM/dd HH:mm:ss
	 */
	@SuppressLint("SimpleDateFormat")
	private static String currentTime() {
		// A new formatter is built on each call, so no formatter instance is shared between
		// threads; the time uses the device's default zone and a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date day = new Date(System.currentTimeMillis());
		return sdf.format(day);
	}

	/**
	 * 记录用户点击
	 * 
	 * @param name
	 *            被点击的模块名称
	 * @param id
	 *            被点击的模块ID
	 * @param db
	 *            写入点击记录的数据库
	 */
	public static void recordClick(String name, String id, SQLiteDatabase db) {
		// Any exception from building or inserting the row is printed and caught, so it does not
		// reach the caller.
		try {
			UserClickDao clickDao = UserClickDao.getInstance();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sDateTime", DefaultValues.valueOrDefault("", currentTime()));
			map.put("sModuleName", DefaultValues.valueOrDefault("", name));
			map.put("sModuleID", DefaultValues.valueOrDefault("", id));
			clickDao.insert(db, map, "userclick");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
