package com.elveza.android.news.thirdmarket.readcache;

import com.elveza.android.news.thirdmarket.bean.CacheObject;
import com.elveza.android.news.thirdmarket.bean.CommonCache;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;

/**
 *  [新三板] 阅读缓存
 *
 */

public class ReadNewsCache {
	/**
	 * 一天(毫秒数)
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
	/**
	 * 日期数目限制
	 */
	private static final int DATE_COUNT_LIMIT = 7;

	/**
	 * 把 已读新闻ID 放入缓存中
	 *
	 * @param id 新闻ID
	 */
	public static synchronized void markAsRead(String id) {

		// The day number since the epoch modulo 7 picks one of seven rolling buckets, e.g. day
		// 19000 gives bucket "2".
		long now = System.currentTimeMillis();
		String key3 = (now / ONE_DAY) % DATE_COUNT_LIMIT + "";
		HashSet<String> set = CommonCache.key("news").key2("read_news_ids").key3(key3).get(new TypeToken<HashSet<String>>() {
		});
		if (set == null) {
			set = new HashSet<>();
		}
		set.add(id);

		// Each bucket expires when its weekday comes round again, so read marks last about a week.
		CommonCache.key("news").key2("read_news_ids").key3(key3).expirationTime((now / ONE_DAY + DATE_COUNT_LIMIT) * ONE_DAY - now).put(set);
	}

	/**
	 * 获取 已阅读新闻的ID
	 *
	 * @return 已阅读所有新闻的ID
	 */
	public static synchronized HashSet<String> getReadNewsIds() {

		// The fuzzy lookup gathers every bucket under read_news_ids, at most seven, and merges
		// them into one set.
		List<CacheObject> list = CommonCache.key("news").key2("read_news_ids").isFuzzy(true).getCacheObjectList(DATE_COUNT_LIMIT);

		HashSet<String> hashSet = new HashSet<>();

		if (list != null) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				CacheObject obj = list.get(i);
				HashSet<String> set = obj.parseTo(new TypeToken<HashSet<String>>() {
				});
				hashSet.addAll(set);
			}
		}
		return hashSet;
	}

}
