/*
 * Keeps the domain configuration for the self-chosen stock feature. The configuration is a
 * versioned list of DomainItemConfig entries, each holding a standard domain and prioritized
 * candidates. It is loaded from SharedPreferences at startup and refreshed by a PeriodicTask that
 * fetches JSON from one of two configured URLs. A 200 response rebuilds candidates on a copy of
 * the item list, and saveDomainItems stores and persists it, resubmitting the task when the TTL
 * changes. getDomain resolves a key to the highest-priority candidate not marked unusable, and the
 * static ReadWriteLock guards the items and the candidates' local flags.
 */
package com.elveza.favor;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.JsonUtil;
import com.elveza.config.SelfChosenConfig;
import com.elveza.appconfig.PeriodicTask;
import com.elveza.appconfig.TaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//自选股
public class MyFavorConfigManager {
	/**
	 * The app version name is appended to the prefs file name, so each app version reads and
	 * writes its own cache and never loads a configuration saved by another version.
	 */
	private static final String cacheSuffix = DeviceInfo.getVersionName();
	private static final String prefsName = "eastmoney_myfavor_config" + cacheSuffix;

	/**
	 * Assigned only in the constructor, so it is never null afterwards; later updates change its
	 * fields under the write lock.
	 */
	private DomainConfigData configData;
	/**
	 * Starts as the first configured URL; requestConfig toggles it to the other one after a failed
	 * request, and the switch stays in effect for later runs of the task.
	 */
	private String currentUrl;

	private static final ReadWriteLock rwLock = new ReentrantReadWriteLock();

	private static volatile MyFavorConfigManager instance = null;

	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to threads
	 * that skip the synchronized block.
	 */
	public static MyFavorConfigManager getInstance() {
		if (instance == null) {
			synchronized (MyFavorConfigManager.class) {
				if (instance == null) {
					instance = new MyFavorConfigManager();
				}
			}
		}
		return instance;
	}

	private MyFavorConfigManager() {
		//提前加载配置数据
		configData = loadFromPrefs();
		// If nothing usable is cached, fall back to version "0.1", a TTL of 20000 and the two
		// default items built from SelfChosenConfig, so lookups work before any response arrives.
		if (configData == null) {
			configData = new DomainConfigData("0.1", 20000,
					createDefaultItems());
		}

		currentUrl = SelfChosenConfig.myFavorConfig1.get();

		// Must run after configData is set, because refresh reads its TTL as the task period.
		refresh(false);
	}

	/**
	 * Example: with version "0.1" the result is currentUrl followed by "?ver=0.1"; an empty or
	 * null version returns currentUrl unchanged.
	 */
	public String buildUrl(String version) {
		StringBuilder sb = new StringBuilder(currentUrl);
		if (StringUtils.isNotEmpty(version)) {
			sb.append("?ver=");
			sb.append(version);
		}
		return sb.toString();
	}

	/**
	 * Each call submits a new PeriodicTask whose period is the TTL at call time; the task fetches
	 * the config and passes the response to handleResponse. cancel goes to setCancelled before
	 * submission, and every call in this class passes false.
	 */
	public synchronized void refresh(boolean cancel) {
		PeriodicTask task = new PeriodicTask("getMyFavorConfig",
				configData.getTtl()) {
			@Override
			public void run() {
				Response response = requestConfig();
				handleResponse(response);
			}
		};
		task.setCancelled(cancel);
		TaskScheduler.submit(task);
	}

	/**
	 * The keys "Highfreqency" and "Myfavor" are what parseDomainAds looks up in each Domains
	 * entry, so they must match the keys the server sends.
	 */
	private ArrayList<DomainItemConfig> createDefaultItems() {
		ArrayList<DomainItemConfig> items = new ArrayList<DomainItemConfig>(2);

		items.add(new DomainItemConfig("Highfreqency", SelfChosenConfig.highfreQuency.get()));
        items.add(new DomainItemConfig("Myfavor", SelfChosenConfig.roamPrefix.get()));
		return items;
	}

	/**
	 * Copies the list under the read lock; ArrayList.clone is shallow, so the DomainItemConfig
	 * elements are shared with configData and changes to them, such as parseDomainAds replacing
	 * candidates, are visible before any save. If the copy fails, for example because items is
	 * null or not an ArrayList, the exception is logged and fresh defaults are returned.
	 */
	public ArrayList<DomainItemConfig> getDomainItems() {
		rwLock.readLock().lock();
		ArrayList<DomainItemConfig> list = null;
		try {
			list = (ArrayList<DomainItemConfig>) ((ArrayList<DomainItemConfig>) configData.getItems())
					.clone();
		} catch (Exception e) {
			Logger.error("MyFavorDynConfigManager" + "self stock: getDomainItemConfigList >>>ex:" + e);
		} finally {
			rwLock.readLock().unlock();
		}

		if (list == null) {
			list = createDefaultItems();
		}
		return list;
	}

	/**
	 * Replaces version and items, and the TTL only when TTLMs is positive, then writes the whole
	 * configData as JSON to prefs. Example: an old TTL of 20000 and a TTLMs of 300000 set
	 * needRefresh, so a task with the 300000 period is submitted; an equal value submits nothing.
	 * A null list returns before anything, version included, is touched.
	 */
	public void saveDomainItems(ArrayList<DomainItemConfig> items,
			String version, long TTLMs) {
		if (items == null)
			return;

		boolean needRefresh = false;
		rwLock.writeLock().lock();
		try {
			configData.setVersion(version);
			configData.setItems(items);
			if (TTLMs > 0) {
				long oldTTL = configData.getTtl();
				if (oldTTL != TTLMs) {
					needRefresh = true;
				}
				configData.setTtl(TTLMs);
			}

			// 更新本地缓存
			String cacheConfig = JsonUtil.toJson(configData);
			saveToPrefs(cacheConfig);

			// Runs after the new TTL is stored, so the resubmitted task picks up the new period.
			if (needRefresh) {
				refresh(false);
			}
		} catch (Exception e) {
			Logger.error("MyFavorDynConfigManager" + "self stock: setDomainItemConfigList >>>ex:" + e);
		} finally {
			rwLock.writeLock().unlock();
		}
	}

	/**
	 * Replaces only the in-memory list; unlike saveDomainItems nothing is written to prefs, so the
	 * change does not survive a restart.
	 */
	public void setDomainItems(ArrayList<DomainItemConfig> items) {
		if (items == null)
			return;

		rwLock.writeLock().lock();
		try {
			configData.setItems(items);
		} catch (Exception e) {
			Logger.error("MyFavorDynConfigManager" + "self stock: setDomainItemConfigList >>>ex:" + e);
		} finally {
			rwLock.writeLock().unlock();
		}
	}

	/**
	 * An empty key or domain, or a key with no item, changes nothing. Otherwise it sets the item's
	 * domain and useDefault flag and persists the config; with useDefault true, resolveDomain
	 * returns this domain directly without looking at candidates.
	 */
	public void setDefaultDomain(String key, String domain,
			boolean defaultDomain) {
		if (StringUtils.isEmpty(key) || StringUtils.isEmpty(domain))
			return;

        DomainItemConfig config = findDomainItem(key);
        if (config == null)
            return;

		rwLock.writeLock().lock();
		try {
			config.setDomain(domain);
			config.setUseDefault(defaultDomain);

			String cacheConfig = JsonUtil.toJson(configData);
			saveToPrefs(cacheConfig);

		} catch (Exception e) {
			Logger.error("MyFavorDynConfigManager" + "self stock: setDefaultDomain >>>ex:" + e);
		} finally {
			rwLock.writeLock().unlock();
		}
	}

	/**
	 * apply() writes asynchronously; the value goes under "MyFavorConfig" in the per-version file
	 * that loadFromPrefs reads.
	 */
	public void saveToPrefs(String configData) {
        AppContext.getContext().getSharedPreferences(prefsName,
				Context.MODE_PRIVATE).edit().putString("MyFavorConfig", configData)
				.apply();
	}

	/**
	 * Returns null for a missing, empty or "{}" value so the constructor falls back to defaults;
	 * otherwise returns whatever JsonUtil.fromJson produces.
	 */
	private DomainConfigData loadFromPrefs() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		String domainConfigData = prefs.getString("MyFavorConfig", "");
		DomainConfigData configData = null;
		if (!StringUtils.isEmpty(domainConfigData)
				&& !domainConfigData.equals("{}")) {

			configData = JsonUtil.fromJson(domainConfigData,
					DomainConfigData.class);
		}
		return configData;
	}

	/**
	 * Clears the local not-use flag on every non-null candidate and returns the one with the
	 * highest priority; ties keep the earliest because the comparison is strict, so priorities 3,
	 * 5, 5 give the second. A null or empty list returns null, and the write lock is released on
	 * both the early return and the finally path.
	 */
	public DomainCandidate selectBestAd(List<DomainCandidate> ads) {
		DomainCandidate best = null;
		rwLock.writeLock().lock();
		if (ads == null) {
			rwLock.writeLock().unlock();
			return best;
		}
		try {
			int size = ads.size();
			for (int i = 0; i < size; i++) {
				DomainCandidate ad = ads.get(i);
				if (ad == null)
					continue;

				ad.setLocalNotUse(false);

				double value = ad.getPriority();
				if (best == null || value > best.getPriority()) {
					best = ad;
				}
			}
		} catch (Exception e) {
			Logger.error("MyFavorDynConfigManager" + "self stock: resetLocalUseValueForADs >>>ex:" + e);
		} finally {
			rwLock.writeLock().unlock();
		}
		return best;
	}

	/**
	 * resolveDomain skips a flagged candidate until selectBestAd or resetInvalidAds clears the
	 * flag; a null argument is ignored.
	 */
	public void markAdNotUsed(DomainCandidate ad) {
		rwLock.writeLock().lock();
		if (ad == null) {
			rwLock.writeLock().unlock();
			return;
		}

		try {
			ad.setLocalNotUse(true);
		} catch(Exception ex) {
			Logger.error("MyFavorDynConfigManager" + "self stock: setLocalNotUseValueForAD >>>ex:" + ex);
		} finally {
			rwLock.writeLock().unlock();
		}
	}

	/**
	 * Returns null when no item has this key.
	 */
	public String getDomain(String key, String fixPath) {
		return resolveDomain(findDomainItem(key), fixPath);
	}

    /**
     * Linear search under the read lock for the first item whose key equals the argument. A null
     * key, or a null element reached before a match, throws inside the try; the exception is
     * logged and null is returned.
     */
    private DomainItemConfig findDomainItem(String key) {
        DomainItemConfig domain = null;

        rwLock.readLock().lock();
        try {
            List<DomainItemConfig> items = configData.getItems();
            if (items == null) {
                return domain;
            }

            for (int i = 0, size = items.size(); i < size; i++) {
                domain = items.get(i);
                if (key.equals(domain.getKey())) {
                    return domain;
                }
            }
        } catch (Exception e) {
            Logger.error("MyFavorDynConfigManager" + "self stock: getDomainItemConfig key:" + key +" >>>ex:" + e);
        } finally {
            rwLock.readLock().unlock();
        }

        return null;
    }

    //优选域名策略：按优先级选取可用的候选域名，没有时回退到标准域名
    private String resolveDomain(DomainItemConfig item, String path) {
        if (item == null) {
            return null;
        }

        // A useDefault item returns its standard domain regardless of candidates and path.
        if (item.isUseDefault()) {
            return item.getDomain();
        }

        // Example: candidates A with priority 2 and B with priority 5, where only B matches path,
        // mark B not-use and return A; a later call that matches neither skips the flagged B and
        // still returns A.
        DomainCandidate best = null;
        DomainCandidate optional = null;
        // Becomes true only when no candidate was chosen and some candidate matches the item's
        // standard domain.
        boolean forced = false;
        List<DomainCandidate> candidates = item.getCandidates();
        if (candidates != null) {
            int size = candidates.size();
            for (int i = 0; i < size; i++) {
                DomainCandidate domain = candidates.get(i);
                if (domain == null)
                    continue;

                // 与 path 匹配的候选域名留待标记为不可用
                if (domain.matches(path)) {
                    // Only the last matching candidate is kept here and later marked; earlier
                    // matches are skipped without being marked.
                    optional = domain;
                    continue;
                }
                // Flagged candidates are passed over; among equal priorities the first one is
                // kept.
                if (domain.isLocalNotUse())
                    continue;
                double rating = domain.getPriority();
                if (best == null || rating > best.getPriority()) {
                    best = domain;
                }
            }

            //标记与 path 匹配的域名为不可用
            if (optional != null) {
                markAdNotUsed(optional);
            }

            //未指定 path 且没有可用候选时，重置标记后重新选取
            if (StringUtils.isEmpty(path) && best == null && size > 0) {
                // selectBestAd clears every flag, including the one just set on optional, so that
                // candidate can be chosen again.
                best = selectBestAd(candidates);
            }

            //判断标准域名是否存在
            if (best == null) {
                String demaind = item.getDomain();//标准域名
                for (int i = 0; i < size; i++) {
                    DomainCandidate domain = candidates.get(i);
                    if (domain != null && domain.matches(demaind)) {
                        forced = true;
                        break;
                    }
                }
            }
        }

        //标准域名在候选中但没有可用候选时返回null
        if (best == null && forced) {
            return null;
        } else {
            // With no candidates list, or with no usable candidate and no candidate matching the
            // standard domain, the standard domain is the result.
            return best != null ? best.getDomain() : item.getDomain();
        }
    }

    /**
     * The request is built afresh on each call, so a switch of currentUrl takes effect on the
     * retry.
     */
    private Call createCall() {
        String configUrl = buildUrl(configData.getVersion());
        return com.elveza.android.network.connect.http.client.HttpClientProvider.getClient().newCall(
                new Request.Builder().url(configUrl).build());
    }

	/**
	 * Executes the request synchronously on the task's thread. If it throws and the network is
	 * available, it switches currentUrl to the other configured URL and retries once. A second
	 * failure, or no network, yields null. Non-2xx responses come back from execute without
	 * throwing and are returned as-is.
	 */
	private Response requestConfig() {
		Response response = null;
		try {
			response = createCall().execute();
		} catch (Exception e) {

			if (NetworkUtil.isNetworkAvailable()) {
				try {
					if (currentUrl.equals(SelfChosenConfig.myFavorConfig1.get())) {
						currentUrl = SelfChosenConfig.myFavorConfig2.get();
					} else {
						currentUrl = SelfChosenConfig.myFavorConfig1.get();
					}

					response = createCall().execute();
				} catch (Exception e1) {
				}
			}
		}
		return response;
	}

	/**
	 * Only a 200 is parsed: Version, TTL and Domains are read from the body, candidates are
	 * rebuilt on a copy of the items, and saveDomainItems stores them with the TTL converted from
	 * seconds to milliseconds, so TTL 60 becomes 60000. Codes 201 to 399 instead clear all local
	 * not-use flags. A malformed body or missing field throws before anything changes and is
	 * logged, and a non-null response is closed in finally.
	 */
	private void handleResponse(Response response) {
		try {
			boolean needReplace = false;
			if (response != null) {
				int resStatus = response.code();
				if (resStatus > 200 && resStatus < 400) {
					needReplace = true;
				}
				switch (resStatus) {
				case 200:
					String content = response.body().string();
					Logger.info("MyFavorDynConfigManager", "self stock Config content:" + content);
					JSONObject json = new JSONObject(content);
					String version = json.getString("Version");
					long TTL = json.getLong("TTL");//秒

					JSONArray domains = json.getJSONArray("Domains");
					ArrayList<DomainItemConfig> items = getDomainItems();
					MyFavorConfigManager.parseDomainAds(items, domains);

					//更新域名优选数据
					MyFavorConfigManager.getInstance().saveDomainItems(items,
							version, TTL * 1000);
					break;
				default:
					break;
				}
			}
			if (needReplace) {
                ArrayList<DomainItemConfig> items = getDomainItems();
				if (MyFavorConfigManager.resetInvalidAds(items)) {
					setDomainItems(items);
				}
			}

		} catch (Exception e) {
			Logger.info("MyFavorDynConfigManager", "self stock dealResponse error:" + e.getMessage());
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}

	/**
	 * Example: "a" and "b" give "a/b"; if either is empty or null the url is returned unchanged.
	 * No slash is removed, so "a/" and "b" give "a//b".
	 */
	public static String joinUrlPath(String url, String path) {
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(path)) {
			return url;
		}
		return new StringBuilder(url).append("/").append(path).toString();
	}

	/**
	 * Returns true only if at least one flag was set, so the caller can skip writing back an
	 * unchanged list. Null items and null candidate lists are skipped, and an exception ends the
	 * scan silently, returning what was found so far.
	 */
	public static boolean resetInvalidAds(List<DomainItemConfig> list) {
		if (list == null)
			return false;
		boolean wrote = false;
		try {
			for (int i = 0, size = list.size(); i < size; i++) {
                DomainItemConfig item = list.get(i);
                if (item == null) {
                    continue;
                }

                List<DomainCandidate> ads = item.getCandidates();
				if (ads == null) {
					continue;
				}

				for (int j = 0, size2 = ads.size(); j < size2; j++) {
					DomainCandidate ad = ads.get(j);
					if (ad == null)
						continue;

					if (ad.isLocalNotUse()) {
                        ad.setLocalNotUse(false);
						wrote = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return wrote;
	}

	/**
	 * 解析候选域名
	 */
	public static void parseDomainAds(List<DomainItemConfig> items,
			JSONArray itemDomains) {
		// Each item's candidates are replaced by a new list built from every Domains entry
		// containing the item's key; Priority comes from the entry and Domain from the object
		// under the key. Example: {"Priority":3,"Myfavor":{"Domain":"d"}} gives the Myfavor item a
		// candidate "d" with priority 3 and gives Highfreqency nothing. An item with no matching
		// entry gets an empty list, and an exception stops silently, leaving the current and later
		// items with their old candidates.
		try {
			int length = itemDomains.length();
			for (int i = 0, size = items.size(); i < size; i++) {
				DomainItemConfig item = items.get(i);
				String key = item.getKey();
				List<DomainCandidate> ads = new ArrayList<DomainCandidate>(length);
				for (int j = 0; j < length; j++) {
					JSONObject itemDomain = itemDomains
							.getJSONObject(j);
					if (!itemDomain.has(key)) {
						continue;
					}
					double rating = itemDomain
							.getDouble("Priority");
					itemDomain = itemDomain.getJSONObject(key);
					String domain = itemDomain.getString("Domain");
					DomainCandidate ad = new DomainCandidate(key,
							domain);
					ad.setPriority(rating);
					ads.add(ad);
				}
				item.setCandidates(ads);
			}
		} catch (Exception e) {
		}
	}
}
