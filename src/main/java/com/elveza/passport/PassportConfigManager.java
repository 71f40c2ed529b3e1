/*
 * Holds one shared table of named endpoint entries for account and login requests. Each entry has
 * a key, a base domain, a default path, a server path and optional domain zones. The table starts
 * from a saved JSON copy in shared preferences or from a hard-coded default list. A scheduled task
 * fetches a remote config at the table's TTL interval and merges it in. Callers turn a key or a
 * full URL into a concrete URL by picking the highest-priority available zone not flagged as
 * locally used. A zone that matches the URL being resolved is flagged, so later calls skip it. A
 * static read/write lock guards the table and the zone flags: lookups take the read lock and
 * mutators take the write lock.
 */
package com.elveza.passport;

import android.content.Context;

import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.JsonUtil;
import com.elveza.config.AccountConfig;
import com.elveza.passport.model.DomainZone;
import com.elveza.passport.model.PassportConfig;
import com.elveza.passport.model.UrlItemConfig;
import com.elveza.appconfig.PeriodicTask;
import com.elveza.appconfig.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassportConfigManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private volatile static PassportConfigManager instance;
    /**
     * The app version name. It is sent as the cv query parameter and is part of the preferences
     * file name, so each app version reads and writes its own saved config.
     */
    private final static String clientId = DeviceInfo.getVersionName();
    private final static String prefsName = "eastmoney_passport_config" + clientId;
    /**
     * Static and shared by every member that touches passportConfig or zone flags. Lookups release
     * the read lock before any write-locked call such as resetLocalUseValueForZone, because the
     * read lock can't be upgraded to the write lock.
     */
    private final static ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Address of the remote config service. It is set by the constructor and reloadPassportConfig,
     * and switched by the failover in fetchPassportConfig, so later scheduled fetches keep using
     * whichever address was last chosen.
     */
    private String baseUrl;
    /**
     * 设备标识,请求配置时作为 d 参数发送
     */
    private String deviceId;
    /**
     * Current config. Its item list is swapped under the write lock, and reloadPassportConfig
     * replaces the whole object.
     */
    private PassportConfig passportConfig;

    /**
     * The first call runs the constructor, which reads shared preferences and schedules the first
     * remote fetch. Later calls return the same instance without locking.
     */
    public static PassportConfigManager getInstance() {
        if (instance == null) {
            synchronized (PassportConfigManager.class) {
                if (instance == null) {
                    instance = new PassportConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters here: deviceId, passportConfig and baseUrl must all be set before refresh,
     * because the task reads the TTL at once and reads the other two when it builds the request.
     */
    private PassportConfigManager() {
        deviceId = DeviceIdProvider.getDeviceId();
        passportConfig = loadSavedConfig();
        if (passportConfig == null) {
            // Fallback when nothing usable is saved: version "0.1", a TTL of 20000 ms and the
            // built-in endpoint list.
            passportConfig = new PassportConfig("0.1", 20000L, createDefaultUrlItems());
        }
        baseUrl = AccountConfig.isPCAddressTest.getCurrentConfig() ? AccountConfig.passportConfig2.getTestConfig() : AccountConfig.passportConfig2.get();
        refresh(false);
    }

    /**
     * Builds a task named getPassportConfig whose interval is the TTL read at call time, so
     * saveUrlItemConfigList calls this again after a TTL change. The flag is passed straight to
     * the task before submission. Synchronized so concurrent callers submit one at a time.
     */
    public synchronized void refresh(boolean cancelled) {
        PeriodicTask task = new PeriodicTask("getPassportConfig", passportConfig.getTtl()) {
            @Override
            public void run() {
                // fetchPassportConfig returns null after a failed retry, and handleResponse
                // accepts null and does nothing with it.
                Response response = fetchPassportConfig();
                handleResponse(response);
            }
        };
        task.setCancelled(cancelled);
        TaskScheduler.submit(task);
    }

    /**
     * 初始化静态配置
     */
    private ArrayList<UrlItemConfig> createDefaultUrlItems() {
        // Each entry pairs a key with a base domain from AccountConfig and a default path. The 19
        // appPassport keys match the list in setAppPassportDomain, and the four mAccount keys
        // match setMAccountDomain, so those setters can retarget them as groups.
        ArrayList<UrlItemConfig> urlConfigs = new ArrayList<>(26);

        urlConfigs.add(new UrlItemConfig("GetUserCredentialForMobile", AccountConfig.appPassport.get(), "api/MPassport/MobileGetUserCredentialForMobile"));
        urlConfigs.add(new UrlItemConfig("LoginMobileV2", AccountConfig.appPassport.get(), "api/MPassport/LoginMobileV2"));
        urlConfigs.add(new UrlItemConfig("MobileLoginByVCode", AccountConfig.appPassport.get(), "api/MPassport/MobileLoginByVCode"));
        urlConfigs.add(new UrlItemConfig("AppThirdpartyLogin", AccountConfig.appPassport.get(), "api/ThirdParty/AppThirdpartyAccountLogin"));
        urlConfigs.add(new UrlItemConfig("AutoLoginByCToken", AccountConfig.appPassport.get(), "api/MPassport/AutoLoginMobileByCToken"));
        urlConfigs.add(new UrlItemConfig("AutoLoginByMPI", AccountConfig.appPassport.get(), "api/MPassport/AutoLoginMobileByMPI"));
        urlConfigs.add(new UrlItemConfig("AutoLoginByC1C2", AccountConfig.appPassport.get(), "api/MPassport/AutoLoginMobileByC1C2"));
        urlConfigs.add(new UrlItemConfig("AutoLoginMobile", AccountConfig.appPassport.get(), "api/MPassport/AutoLoginMobile"));
        urlConfigs.add(new UrlItemConfig("UpdatePassword", AccountConfig.appPassport.get(), "api/MPassport/UpdatePasswordForMobile"));
        urlConfigs.add(new UrlItemConfig("UpdateAlias", AccountConfig.appPassport.get(), "api/MPassport/UpdateAliasForMobile"));
        urlConfigs.add(new UrlItemConfig("UpdateIntro", AccountConfig.appPassport.get(), "api/MPassport/UpdateUserIntroductionForMobile"));
        urlConfigs.add(new UrlItemConfig("GetOpenIdStatus", AccountConfig.appPassport.get(), "api/MPassport/GetOpenIdStatus"));
        urlConfigs.add(new UrlItemConfig("CheckUserStatus", AccountConfig.appPassport.get(), "api/MPassport/CheckUserStatus"));
        urlConfigs.add(new UrlItemConfig("GetUserInfoForH5Password", AccountConfig.appPassport.get(), "api/MPassport/H5UpdatePasswordStep2"));
        urlConfigs.add(new UrlItemConfig("GetUserVType", AccountConfig.appPassport.get(), "api/MPassport/GetUserVType"));
        urlConfigs.add(new UrlItemConfig("GetUserSimpleInfo", AccountConfig.appPassport.get(), "api/MPassport/GetUserSimpleInfo"));
        urlConfigs.add(new UrlItemConfig("SendActiveCodeForLogin", AccountConfig.appPassport.get(), "api/MPassport/SendActiveCodeForLogin"));
        urlConfigs.add(new UrlItemConfig("LoginByActiveCode", AccountConfig.appPassport.get(), "api/MPassport/LoginByActiveCode"));
        urlConfigs.add(new UrlItemConfig("UpdateAliasAndPassword", AccountConfig.appPassport.get(), "api/MPassport/UpdateAliasAndPassword"));

        urlConfigs.add(new UrlItemConfig("VCode", AccountConfig.verifyCode.get(), "V2/verifycode2.ashx"));
        urlConfigs.add(new UrlItemConfig("UploadAvatar", AccountConfig.avatarUpdate.get(), "uploadimg/Upload2.ashx"));

        urlConfigs.add(new UrlItemConfig("Register", AccountConfig.mAccount.get(), "mobile/xregister"));
        urlConfigs.add(new UrlItemConfig("FindPwd", AccountConfig.mAccount.get(), "mobile/xfindpass"));
        urlConfigs.add(new UrlItemConfig("UpdatePwd", AccountConfig.mAccount.get(), "mobile/updpass"));
        urlConfigs.add(new UrlItemConfig("BindMobile", AccountConfig.mAccount.get(), "mobile/bind/bindmobile"));

        urlConfigs.add(new UrlItemConfig("AddV", AccountConfig.addV.get(), "h5"));
        urlConfigs.add(new UrlItemConfig("AvatarImg", AccountConfig.avatarGet.get(), "qface"));

        return urlConfigs;
    }

    /**
     * clone一份数组给调用者
     */
    public ArrayList<UrlItemConfig> getUrlItemConfigList() {
        ArrayList<UrlItemConfig> newList = null;
        lock.readLock().lock();
        try {
            // ArrayList.clone is shallow. The returned list is new, but its UrlItemConfig objects
            // are the live ones, so changes to an entry in the copy show in the current config at
            // once. If getUrlItems is null or not an ArrayList, the exception is logged and the
            // defaults below are returned instead.
            newList = (ArrayList<UrlItemConfig>) ((ArrayList<UrlItemConfig>) passportConfig.getUrlItems()).clone();
        } catch (Exception ex) {
            Logger.error("PassportDynConfigManagerlogin: getUrlItemConfigList >>>ex:" + ex);
        } finally {
            lock.readLock().unlock();
        }
        // Callers never get null: a failed copy yields a fresh default list.
        return newList == null ? createDefaultUrlItems() : newList;
    }

    /**
     * Version and list are always replaced, but the TTL only when it is positive. Example: the
     * server sends TTL 30, handleResponse passes 30000, and the stored TTL is 20000, so the values
     * differ, the TTL becomes 30000 and refresh reschedules at the new interval. The whole config
     * is then written back as JSON.
     */
    private void saveUrlItemConfigList(ArrayList<UrlItemConfig> newList, String version, long ttl) {
        // Null input changes nothing, not even version or TTL.
        if (newList == null) {
            return;
        }

        boolean needToRefresh = false;
        lock.writeLock().lock();
        try {
            passportConfig.setVersion(version);
            passportConfig.setUrlItems(newList);
            if (ttl > 0) {
                needToRefresh = passportConfig.getTtl() != ttl;
                passportConfig.setTtl(ttl);
            }
            saveConfigJson(JsonUtil.toJson(passportConfig));
            if (needToRefresh) {
                // Runs while the write lock is held; refresh only reads the TTL and submits a
                // task, so it doesn't wait on this lock.
                refresh(false);
            }
        } catch (Exception ex) {
            Logger.error("PassportDynConfigManagerlogin: setUrlItemConfigList >>>ex:" + ex);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Swaps the list in memory only; unlike saveUrlItemConfigList it neither persists nor touches
     * version or TTL.
     */
    private void saveUrlItemList(ArrayList<UrlItemConfig> newList) {
        if (newList == null) {
            return;
        }
        lock.writeLock().lock();
        try {
            passportConfig.setUrlItems(newList);
        } catch (Exception ex) {
            Logger.error("PassportDynConfigManagerlogin: setUrlItemConfigList >>>ex:" + ex);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Stores under the key "PassportConfig". apply writes asynchronously, so a crash right after
     * may lose the write. An empty string is read back by loadSavedConfig as "nothing saved".
     */
    public void saveConfigJson(String json) {
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("PassportConfig", json).apply();
    }

    private PassportConfig loadSavedConfig() {
        String json = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("PassportConfig", "");
        // A missing, empty or "{}" value gives null, which makes the constructor fall back to the
        // defaults.
        if (StringUtils.isEmpty(json) || json.equals("{}")) {
            return null;
        } else {
            return JsonUtil.fromJson(json, PassportConfig.class);
        }
    }

    /**
     * Clears the locally-used flag on every available zone, then returns the available zone with
     * the highest priority. Ties keep the earlier zone. Example: priorities 1.0, 3.0 (unavailable)
     * and 2.0 give the 2.0 zone. The write lock is taken before the null check, so that branch
     * must unlock by itself.
     */
    public DomainZone resetAndPickBestZone(DomainZone[] availableZones) {
        DomainZone selectedOne = null;
        lock.writeLock().lock();
        if (availableZones == null) {
            lock.writeLock().unlock();
            return null;
        }

        try {
            for (DomainZone zone : availableZones) {
                if (zone != null && zone.isAvailable()) {
                    zone.setLocalUsed(false);
                    double priority = zone.getPriority();
                    if (selectedOne == null || priority > selectedOne.getPriority()) {
                        selectedOne = zone;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error("PassportDynConfigManagerlogin: resetLocalUseValueForAZs >>>ex:" + ex);
        } finally {
            lock.writeLock().unlock();
        }

        return selectedOne;
    }

    /**
     * Flags the zone as locally used so the zone pickers skip it until a reset or
     * clearZoneUseFlags clears it. As in resetAndPickBestZone, the lock is taken before the null
     * check.
     */
    public void resetLocalUseValueForZone(DomainZone availableZone) {
        lock.writeLock().lock();
        if (availableZone == null) {
            lock.writeLock().unlock();
            return;
        }

        try {
            availableZone.setLocalUsed(true);
        } catch (Exception ex) {
            Logger.error("PassportDynConfigManagerlogin: resetLocalUseValueForAZ >>>ex:" + ex);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * @param userId   用户id
     * @param type     头像类型
     * @param lastTime 更新时间
     */
    public String buildAvatarUrl(String userId, int type, long lastTime, String vcodeName) {
        // Example: userId "123", type 1 and an AvatarImg base "H/qface" give "H/qface/123/1". With
        // lastTime 5 this becomes "H/qface/123/1?5", and vcodeName is not used for the query.
        if (!StringUtils.isEmpty(userId)) {
            //组装头像url
            String urlPart = getUrlForKey("AvatarImg", vcodeName);
            if (!StringUtils.isEmpty(urlPart)) {
                StringBuilder url = new StringBuilder(urlPart).
                        append("/").
                        append(userId).
                        append("/").
                        append(type);
                if (lastTime > 0) {
                    url.append("?").append(lastTime);
                    return url.toString();
                } else {
                    if (StringUtils.isNotEmpty(vcodeName)) {
                        // appendQuery copies only the part after "?" in vcodeName. If vcodeName
                        // has no "?", the URL is returned unchanged.
                        return appendQuery(url.toString(), vcodeName);
                    } else {
                        return url.toString();
                    }
                }

            }
        }
        return null;
    }

    /**
     * The second argument fills resolveUrl's third parameter, the URL matched against zones, and
     * the vcode-name filter is null. An empty vcodeName therefore lets resolveUrl reset and
     * re-pick zones when none is usable.
     */
    public String getUrlForKey(String key, String vcodeName) {
        return resolveUrl(findItemByKey(key), null, vcodeName);
    }

    public String getUrlForKeyWithDomain(String key, String domain, String vcodeName) {
        // The domain name picked for the entry keyed by domain becomes resolveUrl's vcode-name
        // filter. The result is then either a zone whose VCodeName equals that name, or null, with
        // no fallback to the entry's base URL.
        return resolveUrl(findItemByKey(key), getDomainForKey(domain), vcodeName);
    }

    /**
     * Picks the highest-priority zone of the keyed entry that is available and not locally used,
     * and returns only its domain name. It returns null if the key, the zones or such a zone is
     * missing.
     */
    private String getDomainForKey(String key) {
        String domain = null;
        UrlItemConfig itemConfig = findItemByKey(key);
        if (itemConfig != null) {
            DomainZone[] availableZones = itemConfig.getAvailableZones();
            if (availableZones != null) {
                DomainZone selectedOne = null;
                for (DomainZone zone : availableZones) {
                    if (zone == null || !zone.isAvailable() || zone.isLocalUsed()) {
                        continue;
                    }
                    double priority = zone.getPriority();
                    if (selectedOne == null || priority > selectedOne.getPriority()) {
                        selectedOne = zone;
                    }
                }
                if (selectedOne != null) {
                    domain = selectedOne.getDomainName();
                }
            }
        }
        return domain;
    }

    /**
     * Maps a full request URL back to its entry and rebuilds it against the current domain.
     * Real-time entries always keep the entry's base URL, and other entries move to the best
     * unused zone.
     */
    public String getUrlForPath(String urlPath) {
        String realUrl = null;
        if (StringUtils.isEmpty(urlPath)) {
            return realUrl;
        }
        UrlItemConfig itemConfig = findItemByUrl(urlPath);
        if (itemConfig != null) {
            if (itemConfig.isRealTime()) {
                String urlPart = itemConfig.getBaseUrl();
                String pathPart = itemConfig.getDefaultPath();
                if (StringUtils.isNotEmpty(pathPart)) {
                    // Keeps everything from the last occurrence of the path to the end, so
                    // suffixes and queries survive. Example: ".../api/MPassport/LoginMobileV2?x=1"
                    // with default path "api/MPassport/LoginMobileV2" gives
                    // "api/MPassport/LoginMobileV2?x=1", which is joined to the base URL.
                    if (urlPath.contains(pathPart)) {
                        int index = urlPath.lastIndexOf(pathPart);
                        pathPart = urlPath.substring(index);
                    }
                }
                realUrl = joinPath(urlPart, pathPart);
            } else {
                DomainZone selectedOne = null;
                DomainZone[] availableZones = itemConfig.getAvailableZones();
                boolean needToRefreshConfig = false;
                if (availableZones != null) {
                    DomainZone matchedOne = null;
                    for (DomainZone zone : availableZones) {
                        if (zone == null || !zone.isAvailable()) {
                            continue;
                        } else {
                            // A zone that the incoming URL already points at is excluded from
                            // selection and flagged as used below, so a retry of the same request
                            // moves to a different zone.
                            if (zone.matchesUrl(urlPath)) {
                                matchedOne = zone;
                                continue;
                            } else if (zone.isLocalUsed()) {
                                continue;
                            }
                            double priority = zone.getPriority();
                            if (selectedOne == null || priority > selectedOne.getPriority()) {
                                selectedOne = zone;
                            }
                        }
                    }

                    if (matchedOne != null) {
                        resetLocalUseValueForZone(matchedOne);
                    }

                    //如果实时获取到的内存里的zone都是不可用，那么也将状态重置一下，下次用的时候还有可能用上
                    if (StringUtils.isEmpty(urlPath) && selectedOne == null && availableZones.length > 0) {
                        selectedOne = resetAndPickBestZone(availableZones);
                    }

                    // When no zone is usable and the entry still uses its default path, a zone
                    // whose URL matches the entry's base URL makes the method return null rather
                    // than fall back to that base.
                    if (selectedOne == null && itemConfig.getPath().equals(itemConfig.getDefaultPath())) {
                        String userUrl = itemConfig.getBaseUrl();
                        for (DomainZone zone : availableZones) {
                            if (zone == null) {
                                continue;
                            }

                            if (zone.matchesUrl(userUrl)) {
                                needToRefreshConfig = true;
                                break;
                            }
                        }
                    }
                }

                if (selectedOne == null && needToRefreshConfig) {
                    return null;
                } else {
                    // A chosen zone pairs its base URL with the server-supplied path. With no
                    // zone, the entry's own base URL and default path are used.
                    String urlPart = selectedOne != null ? selectedOne.getBaseUrl() : itemConfig.getBaseUrl();
                    String pathPart = selectedOne != null ? itemConfig.getPath() : itemConfig.getDefaultPath();
                    if (StringUtils.isNotEmpty(pathPart)) {
                        if (urlPath.contains(pathPart)) {
                            int index = urlPath.lastIndexOf(pathPart);
                            pathPart = urlPath.substring(index);
                        }
                    }

                    realUrl = joinPath(urlPart, pathPart);
                }
            }


        }
        return realUrl;
    }

    public String getResolvedUrl(String url) {
        return !StringUtils.isEmpty(url) ? appendQuery(resolveUrl(findItemByUrl(url), null, url), url) : null;
    }

    /**
     * The third parameter is a URL compared with each zone; vcodeName filters zones by their
     * VCodeName. Real-time entries skip zone selection entirely.
     */
    private String resolveUrl(UrlItemConfig itemConfig, String vcodeName, String zone) {
        if (itemConfig == null) {
            return null;
        } else {
            if (itemConfig.isRealTime()) {
                return joinPath(itemConfig.getBaseUrl(), itemConfig.getDefaultPath());
            } else {
                DomainZone selectedOne = null;
                DomainZone[] availableZones = itemConfig.getAvailableZones();
                boolean needToRefreshConfig = false;
                if (availableZones != null) {
                    DomainZone matchedOne = null;
                    DomainZone vcodeMatchedOne = null;
                    for (DomainZone az : availableZones) {
                        if (az == null || !az.isAvailable()) {
                            continue;
                        } else {
                            // A zone matching the given URL is skipped and later flagged as used.
                            // Only unflagged zones that don't match the URL can be picked by
                            // priority or by vcode name.
                            if (az.matchesUrl(zone)) {
                                matchedOne = az;
                                continue;
                            } else if (az.isLocalUsed()) {
                                continue;
                            }

                            // The first unused zone whose VCodeName equals the filter ends the
                            // scan at once, whatever the priorities of later zones.
                            if (StringUtils.isNotEmpty(vcodeName) && StringUtils.isNotEmpty(az.getVCodeName()) && vcodeName.equals(az.getVCodeName())) {
                                vcodeMatchedOne = az;
                                break;
                            }

                            double priority = az.getPriority();
                            if (selectedOne == null || priority > selectedOne.getPriority()) {
                                selectedOne = az;
                            }
                        }
                    }

                    if (matchedOne != null) {
                        resetLocalUseValueForZone(matchedOne);
                    }

                    //直接通过给定的code,找出该code对应的
                    if (StringUtils.isNotEmpty(vcodeName)) {
                        // With a vcode filter, the only outcomes are the matching zone's URL or
                        // null; no priority or base-URL fallback applies.
                        return vcodeMatchedOne != null ? joinPath(vcodeMatchedOne.getBaseUrl(), itemConfig.getPath()) : null;
                    }

                    //如果实时获取到的内存里的zone都是不可用，那么也将状态重置一下，下次用的时候还有可能用上
                    if (StringUtils.isEmpty(zone) && selectedOne == null && availableZones.length > 0) {
                        selectedOne = resetAndPickBestZone(availableZones);
                    }

                    if (selectedOne == null && itemConfig.getPath().equals(itemConfig.getDefaultPath())) {
                        String userUrl = itemConfig.getBaseUrl();
                        for (DomainZone az : availableZones) {
                            if (az == null) {
                                continue;
                            }

                            if (az.matchesUrl(userUrl)) {
                                needToRefreshConfig = true;
                                break;
                            }
                        }
                    }
                }

                // Same rule as in getUrlForPath: null when no zone was chosen and a zone matches
                // the entry's own base URL. Otherwise the chosen zone's URL with the server path,
                // or the entry's base URL with its default path.
                return selectedOne == null && needToRefreshConfig? null : joinPath(selectedOne != null ? selectedOne.getBaseUrl() : itemConfig.getBaseUrl(), selectedOne != null ? itemConfig.getPath() : itemConfig.getDefaultPath());
            }
        }
    }

    /**
     * Returns the first entry in list order that matches. An entry matches when the URL starts
     * with its base URL plus default path, or when one of its zones matches the URL and the URL
     * contains the entry's server path.
     */
    private UrlItemConfig findItemByUrl(String url) {
        UrlItemConfig rv_itemConfig = null;
        if (!StringUtils.isEmpty(url)) {
            lock.readLock().lock();
            try {
                List<UrlItemConfig> list = passportConfig.getUrlItems();
                int count = list.size();
                for (int i = 0; i < count && rv_itemConfig == null; i++) {
                    UrlItemConfig itemConfig = list.get(i);
                    if (itemConfig == null) {
                        continue;
                    }

                    if (url.startsWith(joinPath(itemConfig.getBaseUrl(), itemConfig.getDefaultPath()))) {
                        rv_itemConfig = itemConfig;
                        break;
                    }

                    DomainZone[] azs = itemConfig.getAvailableZones();
                    if (azs != null) {
                        boolean b = false;
                        for (DomainZone az : azs) {
                            if (az == null) {
                                continue;
                            } else if (az.matchesUrl(url) && url.contains(itemConfig.getPath())) {
                                b = true;
                                break;
                            }
                        }
                        if (b) {
                            rv_itemConfig = itemConfig;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.error("PassportDynConfigManagerlogin: getUrlItemConfig url:" + url + " >>>ex:" + ex);
            } finally {
                lock.readLock().unlock();
            }
        }
        return rv_itemConfig;
    }

    /**
     * Returns the first entry whose key equals key, or null. The early return inside try still
     * runs finally, so the read lock is always released.
     */
    private UrlItemConfig findItemByKey(String key) {
        UrlItemConfig rv_itemConfig = null;
        if (!StringUtils.isEmpty(key)) {
            lock.readLock().lock();
            try {
                List<UrlItemConfig> list = passportConfig.getUrlItems();
                if (list == null) {
                    return rv_itemConfig;
                }

                int count = list.size();
                for (int i = 0; i < count; i++) {
                    UrlItemConfig itemConfig = list.get(i);
                    if (key.equals(itemConfig.getKey())) {
                        rv_itemConfig = itemConfig;
                        break;
                    }
                }
            } catch (Exception ex) {
                Logger.error("PassportDynConfigManagerlogin: getUrlItemConfig key:" + key + " >>>ex:" + ex);
            } finally {
                lock.readLock().unlock();
            }
        }
        return rv_itemConfig;
    }

    /**
     * Moves to the passportConfig1 address, replaces the table with defaults and a TTL of 10000
     * ms, and writes an empty saved value so the next start ignores the old config. The new fetch
     * task is submitted with its cancelled flag set to true.
     */
    public void reloadPassportConfig(boolean isTest) {
        // Assigned before the write lock is taken, unlike the config swap below.
        baseUrl = isTest ? AccountConfig.passportConfig1.getTestConfig() : AccountConfig.passportConfig1.get();
        lock.writeLock().lock();
        try {
            passportConfig = new PassportConfig("0.1", 10000L, createDefaultUrlItems());
            saveConfigJson("");
            refresh(true);
        } catch (Exception ex) {
            Logger.error("PassportDynConfigManagerlogin: setUrlItemConfigList >>>ex:" + ex);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Gives every appPassport-backed entry the same domain and real-time flag, then persists the
     * config. Real-time entries resolve without zone selection in resolveUrl and getUrlForPath. An
     * empty domain changes nothing.
     */
    public void setAppPassportDomain(String domain, boolean realTime) {
        if (StringUtils.isEmpty(domain)) {
            return;
        }
        //组装需要处理的item
        lock.writeLock().lock();
        try {
            String[] apps = new String[]{
                    "GetUserCredentialForMobile",
                    "LoginMobileV2",
                    "MobileLoginByVCode",
                    "AppThirdpartyLogin",
                    "AutoLoginByCToken",
                    "AutoLoginByMPI",
                    "AutoLoginByC1C2",
                    "AutoLoginMobile",
                    "UpdatePassword",
                    "UpdateAlias",
                    "UpdateIntro",
                    "GetOpenIdStatus",
                    "CheckUserStatus",
                    "GetUserInfoForH5Password",
                    "GetUserVType",
                    "GetUserSimpleInfo",
                    "SendActiveCodeForLogin",
                    "LoginByActiveCode",
                    "UpdateAliasAndPassword"
            };
            List<UrlItemConfig> list = passportConfig.getUrlItems();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                UrlItemConfig itemConfig = list.get(i);
                if (itemConfig == null) {
                    continue;
                } else {
                    if (isInNameList(itemConfig.getKey(), apps)) {
                        itemConfig.setDomain(domain);
                        itemConfig.setRealTime(realTime);
                    }
                }
            }

            saveConfigJson(JsonUtil.toJson(passportConfig));
        } catch (Exception ex) {
            Logger.error("PassportDynConfigManagerlogin: setAppPassportDomain >>>ex:" + ex);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Same as setAppPassportDomain, but only for the four mAccount-backed entries: Register,
     * FindPwd, UpdatePwd and BindMobile.
     */
    public void setMAccountDomain(String domain, boolean realTime) {
        if (StringUtils.isEmpty(domain)) {
            return;
        }
        //组装需要处理的item
        lock.writeLock().lock();
        try {
            String[] apps = new String[]{
                    "Register",
                    "FindPwd",
                    "UpdatePwd",
                    "BindMobile"
            };
            List<UrlItemConfig> list = passportConfig.getUrlItems();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                UrlItemConfig itemConfig = list.get(i);
                if (itemConfig == null) {
                    continue;
                } else {
                    if (isInNameList(itemConfig.getKey(), apps)) {
                        itemConfig.setDomain(domain);
                        itemConfig.setRealTime(realTime);
                    }
                }
            }

            saveConfigJson(JsonUtil.toJson(passportConfig));
        } catch (Exception ex) {
            Logger.error("PassportDynConfigManagerlogin: setMAccountDomain >>>ex:" + ex);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Updates every entry whose key equals key, then persists the whole config. An empty domain
     * changes nothing, and an empty entry key never matches.
     */
    public void setDefaultDomain(String key, String domain, boolean realTime) {
        if (StringUtils.isEmpty(domain) || StringUtils.isEmpty(domain)) {
            return;
        }
        lock.writeLock().lock();
        try {
            List<UrlItemConfig> list = passportConfig.getUrlItems();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                UrlItemConfig itemConfig = list.get(i);
                if (itemConfig == null) {
                    continue;
                } else {
                    String dName = itemConfig.getKey();
                    if (StringUtils.isNotEmpty(dName) && dName.equals(key)) {
                        itemConfig.setDomain(domain);
                        itemConfig.setRealTime(realTime);
                    }
                }
            }

            saveConfigJson(JsonUtil.toJson(passportConfig));
        } catch (Exception ex) {
            Logger.error("PassportDynConfigManagerlogin: setDefaultDomain >>>ex:" + ex);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Example: base "B", device "D", client "C" and version "0.1" give "B?d=D&cv=C&v=0.1". Client
     * and version are left out when empty, but d is always present.
     */
    private String buildRequestUrl(String deviceId, String clientId, String version) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("?d=").append(deviceId);
        if (StringUtils.isNotEmpty(clientId)) {
            sb.append("&cv=").append(clientId);
        }
        if (StringUtils.isNotEmpty(version)) {
            sb.append("&v=").append(version);
        }

        return sb.toString();
    }

    private Call buildConfigCall() {
        // Sends the stored config version as v, which the last successful save set from the
        // server's Version.
        String url = buildRequestUrl(deviceId, clientId, passportConfig.getVersion());
        Request request = new Request.Builder().url(url).build();
        return HttpClientProvider.getClient().newCall(request);
    }

    /**
     * Only an exception from the call triggers failover, such as a connection failure. HTTP error
     * statuses come back as normal responses. With no network, or when the single retry also
     * fails, the result is null.
     */
    private Response fetchPassportConfig() {
        try {
            Call call = buildConfigCall();
            return call.execute();
        } catch (Exception e) {
            if (NetworkUtil.isNetworkAvailable()) {
                try {
                    if (StringUtils.isNotEmpty(baseUrl)) {
                        // Toggles between the two addresses. If baseUrl equals the passportConfig1
                        // address it moves to passportConfig2, and otherwise to passportConfig1.
                        // Example: the constructor starts on passportConfig2, a first failure
                        // moves to 1, and a later failure moves back to 2.
                        if (AccountConfig.isPCAddressTest.getCurrentConfig()) {
                            String testConfig2 = AccountConfig.passportConfig1.getTestConfig();
                            baseUrl = StringUtils.isNotEmpty(testConfig2) && baseUrl.equals(testConfig2) ?
                                    AccountConfig.passportConfig2.getTestConfig() : testConfig2;
                        } else {
                            String passportConfig2 = AccountConfig.passportConfig1.get();
                            baseUrl = StringUtils.isNotEmpty(passportConfig2) && baseUrl.equals(passportConfig2) ?
                                    AccountConfig.passportConfig2.get() : passportConfig2;
                        }
                    }

                    Call call = buildConfigCall();
                    return call.execute();

                } catch (Exception ex) {
                }
            }
            return null;
        }
    }

    /**
     * Status 200 merges the server config into the entries and saves it. Statuses 201 to 399 only
     * clear the locally-used zone flags. Other statuses, and a null response, change nothing. The
     * response is always closed.
     */
    private void handleResponse(Response response) {
        try {
            boolean needToClear = false;
            if (response != null) {
                int code = response.code();
                if (code > 200 && code < 400) {
                    needToClear = true;
                }
                switch (code) {
                    case 200: {
                        // Expected shape: {"Version", "TTL", "Config": {"URLs": {"API", "Pages"},
                        // "Domains"}}. Any missing field throws a JSONException, which is logged
                        // as debug, so nothing is saved from this response.
                        String content = response.body().string();
                        Logger.debug("PassportDynConfigManager", "login passportConfig content:" + content);

                        JSONObject jsonRoot = new JSONObject(content);
                        String version = jsonRoot.getString("Version");
                        long cacheTime = jsonRoot.getLong("TTL");

                        JSONObject config = jsonRoot.getJSONObject("Config");

                        JSONObject urls = config.getJSONObject("URLs");
                        JSONObject urls_api = urls.getJSONObject("API");
                        JSONObject urls_page = urls.getJSONObject("Pages");

                        JSONObject domains = config.getJSONObject("Domains");

                        // The copy shares entry objects with the live table, so the apply steps
                        // below change live entries before the save installs the list.
                        ArrayList<UrlItemConfig> items = getUrlItemConfigList();
                        applyUrlsFromJson(items, urls_api);
                        applyUrlsFromJson(items, urls_page);
                        applyDomainZonesFromJson(items, domains);

                        // TTL arrives in seconds and is stored in milliseconds. Example: 60
                        // becomes 60000.
                        saveUrlItemConfigList(items, version, cacheTime * 1000);
                    }
                    break;
                }
            }

            if (needToClear) {
                // Because the copy is shallow, the flags cleared here are on the live zones;
                // saveUrlItemList then installs the list without persisting it.
                ArrayList<UrlItemConfig> items = getUrlItemConfigList();
                if (clearZoneUseFlags(items)) {
                    saveUrlItemList(items);
                }
            }
        } catch (Exception ex) {
            Logger.debug("PassportDynConfigManager", "login passportConfig dealResponse error:" + ex.getMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Returns true only if at least one zone had its locally-used flag set and was cleared.
     * Example: flags false, true and true give true, and all three end up false. A null list gives
     * false. After an exception it returns whatever was found before it.
     */
    public static boolean clearZoneUseFlags(List<UrlItemConfig> items) {
        if (items != null) {
            boolean rv_needToRefreshConfig = false;
            try {
                int k = items.size();
                for (int i = 0; i < k; i++) {
                    UrlItemConfig item = items.get(i);
                    if (item == null) {
                        continue;
                    }

                    DomainZone[] availableZones = item.getAvailableZones();
                    if (availableZones == null) {
                        continue;
                    }

                    for (DomainZone zone : availableZones) {
                        if (zone == null) {
                            continue;
                        }
                        boolean _currentNeedToRefreshConfig = zone.isLocalUsed();
                        if (_currentNeedToRefreshConfig) {
                            zone.setLocalUsed(false);
                            rv_needToRefreshConfig = true;
                        }
                    }
                }
                return rv_needToRefreshConfig;
            } catch (Exception ex) {
                return rv_needToRefreshConfig;
            }
        }
        return false;
    }

    /**
     * Each item whose key is a member of jsonParent gets its path from "URL" and its domain key
     * from "Domain", for example {"LoginMobileV2": {"URL": "...", "Domain": "..."}}. The first
     * exception silently stops the loop, and earlier items keep their changes.
     */
    public static void applyUrlsFromJson(List<UrlItemConfig> items, JSONObject jsonParent) {
        try {
            int k = items.size();
            for (int i = 0; i < k; i++) {
                UrlItemConfig item = items.get(i);

                String key = item.getKey();
                if (jsonParent.has(key)) {
                    JSONObject jsonObject = jsonParent.getJSONObject(key);
                    String url = jsonObject.getString("URL");
                    String domain = jsonObject.getString("Domain");
                    item.setPath(url);
                    item.setDomainKey(domain);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void applyDomainZonesFromJson(List<UrlItemConfig> items, JSONObject jsonParent) {
        try {
            // Caches one zone array per domain key, so entries sharing a domain key share the same
            // array and zone objects. A used flag set through one entry is then seen by the
            // others.
            Map<String, DomainZone[]> mapAvailableZones = new HashMap<>(7);
            int k = items.size();
            for (int i = 0; i < k; i++) {
                UrlItemConfig item = items.get(i);
                String key = item.getDomainKey();
                if (jsonParent.has(key)) {
                    DomainZone[] az2 = null;
                    if (mapAvailableZones.containsKey(key)) {
                        az2 = mapAvailableZones.get(key);
                    } else {
                        JSONObject domain = jsonParent.getJSONObject(key);
                        // Each element needs DomainName, Protocol, Priority and Status. Name and
                        // VCodeName are optional. A missing required field ends the whole parse
                        // silently, and items already handled keep their new zones.
                        JSONArray jsonArray = domain.getJSONArray("AvailableZone");
                        int l = jsonArray.length();
                        az2 = new DomainZone[l];
                        for (int j = 0; j < l; j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String domainName = jsonObject.getString("DomainName");
                            int protocol = jsonObject.getInt("Protocol");
                            double priority = jsonObject.getDouble("Priority");
                            int status = jsonObject.getInt("Status");
                            DomainZone az = new DomainZone(key, domainName, protocol, priority, status);
                            if (jsonObject.has("Name")) {
                                az.setName(jsonObject.getString("Name"));
                            }
                            if (jsonObject.has("VCodeName")) {
                                az.setVCodeName(jsonObject.getString("VCodeName"));
                            }
                            az2[j] = az;
                        }
                        mapAvailableZones.put(key, az2);
                    }
                    item.setAvailableZones(az2);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static String joinPath(String base, String path) {
        if (StringUtils.isEmpty(base) || StringUtils.isEmpty(path)) {
            return base;
        } else {
            return new StringBuilder(base).append("/").append(path).toString();
        }
    }

    /**
     * Copies the query from vcode onto url. Example: url "U" and vcode "X?a=1" give "U?a=1". If
     * vcode has no "?", or splits into anything other than two parts (such as "a?b?c"), url is
     * returned unchanged. It returns null if either argument is empty.
     */
    public static String appendQuery(String url, String vcode) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(vcode)) {
            return null;
        }
        String q = null;
        if (vcode.contains("?")) {
            String[] strings = vcode.split("\\?");
            if (strings != null && strings.length == 2) {
                q = strings[1];
            }
        }
        if (!StringUtils.isEmpty(q)) {
            return new StringBuilder(url).append("?").append(q).toString();
        } else {
            return url;
        }

    }

    /**
     * Exact, case-sensitive match against each non-empty element. An empty name or a null list
     * always gives false.
     */
    public static boolean isInNameList(String name, String[] list) {
        if (!StringUtils.isEmpty(name) && list != null) {
            for (String s : list) {
                if (StringUtils.isNotEmpty(s) && name.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }
}
