/*
 * Stores objects as JSON text in the CacheObject table and reads them back as typed objects. Each
 * row is keyed by up to four string keys plus an optional version. Callers start from key(), chain
 * further keys and options on a CacheCondition, then call put, get, getCacheObject,
 * getCacheObjectList or remove. Every database operation runs on one single-threaded worker, so
 * writes run in the order they were submitted, and a read waits on its Future and sees every write
 * submitted before it. init must run before any of these, and onTerminate ends use until init is
 * called again.
 */
package com.elveza.android.news.thirdmarket.bean;

import android.content.Context;

import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 提供基本的cache功能<br>
 * 通过尽量简洁的使用方式，能够快速将对象类数据保存到本地数据库中备用；<br>
 */
public class CommonCache {
	
	private static final String TAG = "CommonCache";
	
	/**
	 * One thread only, so tasks never overlap and run in submission order; put, remove, maintain
	 * and clean return before their task has run.
	 */
	private static ExecutorService worker = Executors.newFixedThreadPool(1);
	
	/**
	 * 初始化数据库cache表(cobj)<br>
	 * 如使用Application，可以在onCreate()中调用；
	 */
	public static void init(Context context) {
		SugarContext.init(context);
	}
	
	/**
	 * 终止数据库cache表的维护操作<br>
	 * 需要在cache读写操作彻底结束后调用，最终关闭底层的数据库，如果需要使用
	 * 可以再次调用 <font color=#0000ff> init() </font>进行初始化；
	 */
	public static void onTerminate() {
		SugarContext.terminate();
	}
	
	/**
	 * 根据key1创建CacheCondition对象<br>
	 * 这里限制key1必须为String类型
	 */
	public static CacheCondition key(String key1) {
		return new CacheCondition().key1(key1);
	}
	
	/**
	 * 缓存维护操作，对过期的content自动清除处理
	 */
	public static void maintain() {
		worker.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Same rule as CacheObject.hasExpired: a row saved at time 1000 with
					// expiration_time 500 is deleted once the current time reaches 1500.
					SugarRecord.deleteAll(CacheObject.class, "expiration_time + timestamp <=" + System.currentTimeMillis());
				} catch (Throwable e) {
					LogUtil.error(TAG, "clean cache exception!", e);
				}
			}
		});
	}
	
	/**
	 * 清除数据库中所有缓存数据
	 */
	public static void clean() {
		worker.submit(new Runnable() {
			@Override
			public void run() {
				try {
					SugarRecord.deleteAll(CacheObject.class);
				} catch (Throwable e) {
					LogUtil.error(TAG, "clean cache exception!", e);
				}
			}
		});
	}
	
	//防止new对象的方式操作实体
	public static final class CacheCondition {
		private static final String TAG = "CommonCache.Condition";	
		
		/**
		 * Holds the keys, version, timestamp and expiration set on this condition; put saves this
		 * same object, and queries read it when their task runs.
		 */
		private CacheObject cobj = new CacheObject();
		private boolean isFuzzy;
		/**
		 * Only a non-empty key sets this, and every operation returns without touching the
		 * database while it is false.
		 */
		private boolean isConditionReady = false;
		
		private CacheCondition() {}
		
		private CacheCondition key1(String key1) {
			// A null or empty key is ignored, so the field stays unset and the condition does not
			// become ready.
			if(!StringUtils.isEmpty(key1)) {
				cobj.setKey1(key1);
				isConditionReady = true;
			}
			return this;
		}
		
		public CacheCondition key2(String key2) {
			if(!StringUtils.isEmpty(key2)) {
				cobj.setKey2(key2);
				isConditionReady = true;
			}
			return this;
		}
		
		public CacheCondition key3(String key3) {
			if(!StringUtils.isEmpty(key3)) {
				cobj.setKey3(key3);
				isConditionReady = true;
			}
			return this;
		}
		
		public CacheCondition key4(String key4) {
			if(!StringUtils.isEmpty(key4)) {
				cobj.setKey4(key4);
				isConditionReady = true;
			}
			return this;
		}
		
		/**
		 * Once set, the version is part of every lookup, fuzzy or not, including the delete done
		 * by put.
		 */
		public CacheCondition version(int version) {
			cobj.setVersion(version);
			return this;
		}
		
		public CacheCondition timestamp(long timestamp) {
			cobj.setTimestamp(timestamp);
			return this;
		}
		
		public CacheCondition expirationTime(long expirationTime) {
			cobj.setExpirationTime(expirationTime);
			return this;
		}
		
		/**
		 * When true, get and remove skip unset keys and an unset version instead of requiring them
		 * to be NULL; put always matches exactly.
		 */
		public CacheCondition isFuzzy(boolean isFuzzy) {
			this.isFuzzy = isFuzzy;
			return this;
		}
		
		/**
		 * 缓存数据到数据库中<br>
		 * 更新的内容是当前CacheCondition设置的内容，根据key1~4进行数据覆盖；<br>
		 * 如果数据库中没有对应的数据，则在数据库中新增数据；
		 * @param cache 对象实体类
		 */
		public void put(final Object cache) {
			if(!isConditionReady) {
				LogUtil.error(TAG, "update condition must have at least one key!");
				return;
			}

			if(cache == null) {
				LogUtil.error(TAG, "cache data can not be null!");
				return;
			}
			
			// The task reads cobj when it runs, so setters called on this condition before then
			// still take effect.
			worker.submit(new Runnable() {
				@Override
				public void run() {
					try {
						cobj.setData(JsonUtil.toJson(cache));
						// Zero counts as unset for both fields: the timestamp becomes the write
						// time, and the expiration becomes 7,776,000,000 ms, which is 90 ×
						// 86,400,000 ms.
						if(cobj.getTimestamp() == 0) {
							cobj.setTimestamp(System.currentTimeMillis());
						}
						if(cobj.getExpirationTime() == 0) {
						    // 默认缓存90天
						    cobj.setExpirationTime(7776000000L);
                        }
                        // Deleting every exact, non-fuzzy match before saving keeps at most one
                        // row per key set and version, so a second put with the same keys replaces
                        // the first.
                        Select<CacheObject> cond = makeSelectWithCondition(cobj, false);
						cond.delete();
						cobj.save();
					} catch (Throwable e) {
						LogUtil.error(TAG, "cache exception!", e);
					}
				}
			});
		}
		
		/**
		 * 获取缓存数据<br>
		 * 获取的内容根据当前CacheCondition设置的内容进行筛选；<br>
		 * 这里会省去gson的<font color=#0000ff>TypeToken</font>类，适合没有泛型的简单class对象；<br> 
		 * @return 当缓存数据不为null时，返回其内容，否则返回null
		 */
		public String get() {
			return get(String.class);
		}
		
		/**
		 * 获取缓存数据<br>
		 * 获取的内容根据当前CacheCondition设置的内容进行筛选；<br>
		 * 这里会省去gson的<font color=#0000ff>TypeToken</font>类，适合没有泛型的简单class对象；<br> 
		 * @param classOfT 泛型参数的类型
		 * @return 当缓存数据不为null时，返回其转换后的对象实体，否则返回null
		 */
		public <T> T get(final Class<T> classOfT) {
			return get(classOfT, null);
		}
		
		/**
		 * 获取缓存数据<br>
		 * 获取的内容根据当前CacheCondition设置的内容进行筛选；<br>
		 * 这里会省去gson的<font color=#0000ff>TypeToken</font>类，适合没有泛型的简单class对象；<br> 
		 * @param classOfT 泛型参数的类型
		 * @param defaultValue 缺省值
		 * @return 当缓存数据不为null时，返回其转换后的对象实体，否则返回缺省值
		 */
		public <T> T get(final Class<T> classOfT, final T defaultValue) {
			final TypeToken<T> typeOfT = TypeToken.get(classOfT);
			return get(typeOfT, defaultValue);
		}
		
		/**
		 * 获取缓存数据<br>
		 * 获取的内容根据当前CacheCondition设置的内容进行筛选；<br>
		 * 通过gson中的<font color=#0000ff>TypeToken</font>类能够支持带泛型的复杂对象；<br> 
		 * @param typeOfT 泛型参数的类型
		 * @return 当缓存数据不为null时，返回其转换后的对象实体，否则返回null
		 */
		public <T> T get(final TypeToken<T> typeOfT) {
			return get(typeOfT, null);
		}
		
		/**
		 * 获取缓存数据<br>
		 * 获取的内容根据当前CacheCondition设置的内容进行筛选；<br>
		 * 通过gson中的<font color=#0000ff>TypeToken</font>类能够支持带泛型的复杂对象；<br> 
		 * @param typeOfT 泛型参数的类型
		 * @param defaultValue 缺省值
		 * @return 当缓存数据不为null时，返回其转换后的对象实体，否则返回缺省值
		 */
		public <T> T get(final TypeToken<T> typeOfT, final T defaultValue) {
			// The default is returned when no key is set, no row matches, the row has expired,
			// parsing yields null, or any exception occurs.
			T result = defaultValue;
			if(!isConditionReady) {
				LogUtil.error(TAG, "query condition must have at least one key!");
				return result;
			}

			try {
				CacheObject cobj = getCacheObject();
				if(cobj != null && !cobj.hasExpired()) {
					result = cobj.parseTo(typeOfT, defaultValue);
				}
			} catch (Exception e) {
				LogUtil.error(TAG, "cache exception!", e);
			}
			return result;
		}
		
		/**
		 * 获取1条缓存数据<br>
		 * 如果当前CacheCondition的的条件细化到1个数据库记录中，则返回的也是唯一的缓存数据；<br>
		 * 获取CacheObject后，可以使用方法 <font color=#0000ff> parseTo() </font>
		 * 将其中的数据转换为实际的数据对象进行读取；<br>
		 * @return 满足条件的缓存数据实体，如有的话应该是唯一的一项，否则返回null
		 */
		public CacheObject getCacheObject() {
			CacheObject cobj = null;
			if(!isConditionReady) {
				LogUtil.error(TAG, "query condition must have at least one key!");
				return cobj;
			}
			
			// Only one row is requested, so if several rows match, only the first row the query
			// returns is used.
			List<CacheObject> cobjList = getCacheObjectList(1);
			if(cobjList != null && cobjList.size() > 0) {
				cobj = cobjList.get(0);
			}
			return cobj;
		}
		
		/**
		 * 获取满足当前查询条件的多个缓存数据<br>
		 * 满足条件的数量可能很多，因此添加转参来限制查询的最大数量；<br>
		 * @param max 查询限制的最大数据数量
		 * @return 满足条件的缓存实体集合，可能有多条实体
		 */
		public List<CacheObject> getCacheObjectList(final int max) {
			final List<CacheObject> cobjList = new ArrayList<CacheObject>();
			// A max of zero or less also returns the empty list, logged with the same message as a
			// missing key.
			if(!isConditionReady || max <= 0) {
				LogUtil.error(TAG, "query condition must have at least one key!");
				return cobjList;
			}
			
			try {
				Future<List<CacheObject>> f = worker.submit(new Callable<List<CacheObject>>() {
					@Override
					public List<CacheObject> call() throws Exception {						
						return queryCacheObjects();
					}
					public List<CacheObject> queryCacheObjects() throws Exception {
						Select<CacheObject> cond = makeSelectWithCondition(cobj, isFuzzy);
						cond.limit(String.valueOf(max));
						return cond.list();
					}
				});
				// Blocks the caller until the worker has run every task queued before this one and
				// then the query; an interrupted or failed wait falls through to the empty list.
				return f.get();
			} catch (Exception e) {
				LogUtil.error(TAG, "getCacheObjectList() exception!", e);
			}
			return cobjList;
		}		
		
		/**
		 * 删除当前满足条件的缓存数据<br>
		 * 对非查询记录的主动删除操作；<br>
		 */
		public void remove() {
			if(!isConditionReady) {
				LogUtil.error(TAG, "query condition must have at least one key!");
				return;
			}
			worker.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// Uses this condition's fuzzy flag, so a fuzzy remove with only key1 set
						// deletes every row with that key1.
						Select<CacheObject> cond = makeSelectWithCondition(cobj, isFuzzy);
						cond.delete();
					} catch (Throwable e) {
						LogUtil.error(TAG, "delete cache exception!", e);
					}
				}
			});
		}
		
		//根据cobj中的key1~4和version创建查询语句；
		//非模糊查询时，未设置的字段也作为筛选条件；
		private Select<CacheObject> makeSelectWithCondition(final CacheObject cobj, final boolean isFuzzy) {
			// Example: key1 "news" and key2 "list", not fuzzy, matches only rows with those two
			// values and with key3, key4 and version all NULL.
			Select<CacheObject> cond = Select.from(CacheObject.class);
			if(cobj.getKey1() != null) {
				cond.where(Condition.prop("key1").eq(cobj.getKey1()));
			} else if(!isFuzzy) {
				cond.where("AND key1 IS NOT NULL");	
			}
			if(cobj.getKey2() != null) {
				cond.where(Condition.prop("key2").eq(cobj.getKey2()));
			} else if(!isFuzzy) {
				cond.where("AND key2 IS NULL");
			}
			if(cobj.getKey3() != null) {
				cond.where(Condition.prop("key3").eq(cobj.getKey3()));
			} else if(!isFuzzy) {
				cond.where("AND key3 IS NULL");
			}
			if(cobj.getKey4() != null) {
				cond.where(Condition.prop("key4").eq(cobj.getKey4()));
			} else if(!isFuzzy) {
				cond.where("AND key4 IS NULL");
			}
			if(cobj.getVersion() != null) {
				cond.where(Condition.prop("version").eq(cobj.getVersion()));
			} else if(!isFuzzy) {
				cond.where("AND version IS NULL");
			}
			return cond;
		}
	}
	
}
