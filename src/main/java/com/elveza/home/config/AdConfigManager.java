/*
 * Parses the app's advertising configuration, a JSON string from AllAppConfig.adConfig, into
 * per-screen ad lists, maps and single entries. getInstance builds the singleton and parses the
 * string captured at construction. Each public getter then calls refresh(false), which reparses
 * only when the current config string differs from the cached one. The combo lists, the portfolio,
 * market, live and ztgz collections are synchronized wrappers created once and cleared and
 * refilled in place, so references handed out earlier see later updates. For the sections parsed
 * directly in this class, a section missing from new JSON leaves its earlier data in place.
 */
package com.elveza.home.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.AppContext;
import com.elveza.config.AllAppConfig;
import com.elveza.home.bean.GubaComplexAd;
import com.elveza.home.bean.HomePageData;
import com.elveza.home.bean.L1AdData;
import com.elveza.home.bean.StartUpAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {
    /**
     * Assigned only in loadPrefs, which getInstance calls; an instance made with the public
     * constructor alone keeps it null, so saveLastShowTime needs an instance from getInstance.
     */
    protected SharedPreferences prefs;
    private static AdConfigManager instance;

    //展示间隔：默认2，目前还未使用
    private final long showInterval = 2L;
    //上一次展示时间key
    private final String lastShowTimeKey = "startupAdLastShowTime";
    /**
     * Includes the app version code, so each app version uses its own prefs file.
     */
    private final String prefsName = this.getClass().getSimpleName() + "_" + DeviceInfo.getVersionCode();

    private List<HomePageData> zhiboAds;
    private List<HomePageData> insertAds;
    private List<HomePageData> bottomAds;
    private HomePageData stockspageAd;
    private HomePageData meconfigAd;
    private HomePageData homeAd;
    private List<HomePageData> gubaAds;
    private List<HomePageData> quoteAds;
    private List<HomePageData> istockAds;
    private List<HomePageData> zhongtongAds;
    private List<HomePageData> bannerAds;
    private Map<String, List<HomePageData>> stockspageMarketAds;
    private List<HomePageData> simulationComboAds;
    private List<HomePageData> contestComboAds;
    private List<HomePageData> realtimeComboAds;
    private Map<String, HomePageData> portfolioAds;
    private Map<String, HomePageData> ztgzAds;
    private L1AdData l1AllAd;
    private L1AdData l1ShAd;
    private L1AdData l1SzAd;
    private GubaComplexAd gubaComplexAd;
    private Map<Integer,StartUpAd> startupAds = Collections.synchronizedMap(new HashMap<Integer, StartUpAd>());
    private String cacheKey = "";

    /**
     * The config string last parsed; refresh compares the current one against it to skip reparsing
     * unchanged config.
     */
    private String cachedConfigJson;

    /**
     * Synchronized, and runs loadPrefs on first creation, so the first caller gets an instance
     * whose config is already parsed.
     */
    public static synchronized AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
            instance.loadPrefs();
        }
        return instance;
    }

    /**
     * Only allocates the collections and snapshots the current config string; nothing is parsed
     * until loadPrefs.
     */
    public AdConfigManager() {
        insertAds = Collections.synchronizedList(new ArrayList<HomePageData>());
        bottomAds = Collections.synchronizedList(new ArrayList<HomePageData>());
        gubaAds = Collections.synchronizedList(new ArrayList<HomePageData>());
        quoteAds = Collections.synchronizedList(new ArrayList<HomePageData>());
        istockAds = Collections.synchronizedList(new ArrayList<HomePageData>());
        zhongtongAds = Collections.synchronizedList(new ArrayList<HomePageData>());
        bannerAds = Collections.synchronizedList(new ArrayList<HomePageData>());
        stockspageMarketAds = Collections.synchronizedMap(new HashMap<String, List<HomePageData>>());
        simulationComboAds = Collections.synchronizedList(new ArrayList<HomePageData>(3));
        contestComboAds = Collections.synchronizedList(new ArrayList<HomePageData>(3));
        realtimeComboAds = Collections.synchronizedList(new ArrayList<HomePageData>(3));
        portfolioAds = Collections.synchronizedMap(new HashMap<String, HomePageData>());
        zhiboAds = Collections.synchronizedList(new ArrayList<HomePageData>());
        ztgzAds = Collections.synchronizedMap(new HashMap<String, HomePageData>());
        cachedConfigJson = AllAppConfig.adConfig.get();
    }

    private void loadPrefs(){
        prefs = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        refresh(true);
    }

    /**
     * Clears the static reference only; the next getInstance builds and parses a new manager,
     * while holders of the old instance keep using it.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Returned lists and maps are the live synchronized fields, not copies; as with any
     * Collections.synchronizedList, iterating one needs a synchronized block on the returned
     * object.
     */
    public List<HomePageData> getZhiboAds() {
        refresh(false);
        return zhiboAds;
    }

    public List<HomePageData> getInsertAds() {
        refresh(false);
        return insertAds;
    }

    public List<HomePageData> getBottomAds() {
        refresh(false);
        return bottomAds;
    }

    public HomePageData getHomeAd() {
        refresh(false);
        return homeAd;
    }

    public List<HomePageData> getGubaAds() {
        refresh(false);
        return gubaAds;
    }

    public List<HomePageData> getIstockAds() {
        refresh(false);
        return istockAds;
    }

    public List<HomePageData> getSimulationComboAds() {
        refresh(false);
        return simulationComboAds;
    }

    public List<HomePageData> getRealtimeComboAds() {
        refresh(false);
        return realtimeComboAds;
    }

    public List<HomePageData> getContestComboAds() {
        refresh(false);
        return contestComboAds;
    }

    public Map<String, HomePageData> getPortfolioAds() {
        refresh(false);
        return portfolioAds;
    }

    public Map<String, HomePageData> getZtgzAds() {
        refresh(false);
        return ztgzAds;
    }
    public GubaComplexAd getGubaComplexAd() {
        refresh(false);
        return gubaComplexAd;
    }

    /**
     * Stored asynchronously under startupAdLastShowTime.
     */
    public void saveLastShowTime(Long time){
        prefs.edit().putLong(lastShowTimeKey,time).apply();
    }

    /**
     * With newInstance true, parses cachedConfigJson unconditionally, which happens once from
     * loadPrefs. Otherwise it reads the current string and returns at once if it equals the cached
     * one. A JSONException is printed and nothing is parsed, and because cachedConfigJson is
     * updated only after a successful parse, an unparseable new string is tried again on every
     * getter call. Synchronized so concurrent getters do not parse at the same time.
     */
    private synchronized void refresh(boolean newInstance) {
        JSONObject jo = null;
        try {
            if (newInstance) {
                jo = new JSONObject(cachedConfigJson);
            } else {
                String tempJson = AllAppConfig.adConfig.get();
                if (cachedConfigJson.equals(tempJson)) {
                    return;
                }
                jo = new JSONObject(tempJson);
                cachedConfigJson = tempJson;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without an "adconfig" object, every section keeps its previous data.
        if (jo != null) {
            JSONObject jsonObject = jo.optJSONObject("adconfig");
            if (jsonObject != null) {

                //情报那边的广告
                JSONObject jsonInfo = jsonObject.optJSONObject("information");
                parseBottomAndInsert(jsonInfo);

                //股吧广告列表
                JSONObject jsonGuba = jsonObject.optJSONObject("guba");
                // The guba ads sit under "adList" inside the "guba" object; without that object
                // parseGubaAds is not called and the list is left alone.
                if (jsonGuba != null) {
                    JSONArray jaGuba = jsonGuba.optJSONArray("adList");
                    parseGubaAds(jaGuba);
                }

                //行情页面广告
                JSONArray jsonQuote = jsonObject.optJSONArray("quote");
                parseQuoteAds(jsonQuote);

                JSONArray jsonIstock = jsonObject.optJSONArray("istock");
                parseIstockAds(jsonIstock);

                JSONObject jsonTrade = jsonObject.optJSONObject("trade");
                parseZhongtongAndBanner(jsonTrade);

                JSONObject jsonStockspage = jsonObject.optJSONObject("stockspage");
                parseStockspageAd(jsonStockspage);

                JSONObject jsonMeconfig = jsonObject.optJSONObject("meconfig");
                parseMeconfigAd(jsonMeconfig);

                JSONObject jsonSimulationCombo = jsonObject.optJSONObject("simulationcombo");
                parseSimulationCombo(jsonSimulationCombo);

                JSONObject jsonRealtimeCombo = jsonObject.optJSONObject("realtimecombo");
                parseRealtimeCombo(jsonRealtimeCombo);

                JSONObject jsonContestCombo = jsonObject.optJSONObject("contestcombo");
                parseContestCombo(jsonContestCombo);

                JSONArray jsonPortfolio = jsonObject.optJSONArray("portfolio");
                parsePortfolioAds(jsonPortfolio);

                JSONObject jsonStockspageMarket = jsonObject.optJSONObject("stockspageMarket");
                // Likewise, the per-market map is read from the "adList" object inside
                // "stockspageMarket" and left alone when that object is missing.
                if (jsonStockspageMarket != null) {
                    JSONObject jsonAdList = jsonStockspageMarket.optJSONObject("adList");
                    parseStockspageMarketAds(jsonAdList);
                }

                //一档行情页面广告
                JSONObject jsonL1ad = jsonObject.optJSONObject("L1ad");
                parseL1Ads(jsonL1ad);

                // app 通用广告
                JSONObject jsonCommonAD = jsonObject.optJSONObject("commonAD");
                parseCommonAds(jsonCommonAD);

                //股吧复杂广告配置
                String jsonGubaComplexAd = jsonObject.optString("gubacomplexad");
                // optString gives "" for a missing key, which parseGubaComplexAd treats as absent.
                parseGubaComplexAd(jsonGubaComplexAd);
            }
        }
    }

    /**
     * A non-empty string replaces gubaComplexAd with the parsed object; an empty one keeps the
     * previous value.
     */
    private void parseGubaComplexAd(String json){
        if(!TextUtils.isEmpty(json)){
            gubaComplexAd = JsonUtil.fromJson(json, GubaComplexAd.class);
        }
    }
    /**
     * Both lists come from the "information" object, under "bottom" and "insert", through
     * AdDataHelper; the integer is handed to the helper as given.
     */
    private void parseBottomAndInsert(JSONObject jsonInfo) {
        JSONArray jaBottom = com.elveza.home.helper.AdDataHelper.getAdArray(jsonInfo, "bottom", 6);
        com.elveza.home.helper.AdDataHelper.fillAds(bottomAds, jaBottom);

        JSONArray jaInsert = com.elveza.home.helper.AdDataHelper.getAdArray(jsonInfo, "insert", 11);
        com.elveza.home.helper.AdDataHelper.fillAds(insertAds, jaInsert);
    }

    private void parseQuoteAds(JSONArray jsonQuote) {
        JSONArray jaQuote = com.elveza.home.helper.AdDataHelper.getAdArray(jsonQuote, 4);
        com.elveza.home.helper.AdDataHelper.fillAds(quoteAds, jaQuote);
    }

    private void parseGubaAds(JSONArray jaGuba) {
        JSONArray jaQuote = com.elveza.home.helper.AdDataHelper.getAdArray(jaGuba, 10);
        com.elveza.home.helper.AdDataHelper.fillAds(gubaAds, jaQuote);
    }

    private void parseIstockAds(JSONArray jsonIstock) {
        JSONArray jaIstock = com.elveza.home.helper.AdDataHelper.getAdArray(jsonIstock, 3);
        com.elveza.home.helper.AdDataHelper.fillAds(istockAds, jaIstock);
    }

    private void parseZhongtongAndBanner(JSONObject jsonTrade) {
        JSONArray jaZhongtong = com.elveza.home.helper.AdDataHelper.getAdArray(jsonTrade, "zhongtong", 9);
        com.elveza.home.helper.AdDataHelper.fillAds(zhongtongAds, jaZhongtong);

        JSONArray jaBanner = com.elveza.home.helper.AdDataHelper.getAdArray(jsonTrade, "banner", 9);
        com.elveza.home.helper.AdDataHelper.fillAds(bannerAds, jaBanner);
    }
    /**
     * stockspageAd is replaced only when the section is present. The object is serialized back to
     * a string because parseData takes a string.
     */
    private void parseStockspageAd(JSONObject jsonStockspage) {
        if (jsonStockspage != null) {
            stockspageAd = HomePageData.parseData(jsonStockspage.toString(),
                    12);
        }
    }

    private void parseMeconfigAd(JSONObject jsonMeconfig) {
        if (jsonMeconfig != null) {
            meconfigAd = HomePageData.parseData(jsonMeconfig.toString(),
                    13);
        }
    }

    /**
     * When the section is present, the list is rebuilt with exactly three entries from "position1"
     * to "position3", so index 0 is position1. A missing or unparseable position is printed and
     * stored as null, which keeps later positions at their indexes; with only position1 and
     * position3 present, the list is [ad1, null, ad3].
     */
    private void parseSimulationCombo(JSONObject jsonSimulationCombo) {
        if (jsonSimulationCombo != null) {
            simulationComboAds.clear();
            HomePageData adData;
            for (int i = 1; i <= 3; i++) {
                adData = null;
                try {
                    adData = HomePageData.parseData(
                            jsonSimulationCombo.getJSONObject("position" + i).toString(),
                            14);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                simulationComboAds.add(adData);
            }
        }
    }

    /**
     * Same three-slot rule as the simulation list, read from the realtime section.
     */
    private void parseRealtimeCombo(JSONObject jsonRealtimeCombo) {
        if (jsonRealtimeCombo != null) {
            realtimeComboAds.clear();
            HomePageData adData;
            for (int i = 1; i <= 3; i++) {
                adData = null;
                try {
                    adData = HomePageData.parseData(
                            jsonRealtimeCombo.getJSONObject("position" + i).toString(),
                            15);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                realtimeComboAds.add(adData);
            }
        }
    }

    /**
     * Same three-slot rule, read from the contest section.
     */
    private void parseContestCombo(JSONObject jsonContestCombo) {
        if (jsonContestCombo != null) {
            contestComboAds.clear();
            HomePageData adData;
            for (int i = 1; i <= 3; i++) {
                adData = null;
                try {
                    adData = HomePageData.parseData(
                            jsonContestCombo.getJSONObject("position" + i).toString(),
                            15);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contestComboAds.add(adData);
            }
        }
    }

    /**
     * Rebuilds the map keyed by each ad's label, so a later entry with the same label replaces an
     * earlier one; entries that fail to parse are skipped. Without the array the old map stays.
     */
    private void parsePortfolioAds(JSONArray jsonPortfolio) {
        if (jsonPortfolio != null) {
            HomePageData adData;
            portfolioAds.clear();
            for (int i = 0; i < jsonPortfolio.length(); i++) {
                adData = null;
                try {
                    adData = JsonUtil.fromJson(jsonPortfolio.get(i).toString(),
                            HomePageData.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adData != null) {
                    portfolioAds.put(adData.getLabel(), adData);
                }
            }
        }
    }

    /**
     * Rebuilds the map with one list per key of the adList object. Keys whose value is not an
     * array are dropped because parseAdList returns null for them, while an empty array stores an
     * empty list.
     */
    private void parseStockspageMarketAds(JSONObject jsonAdList) {
        if (jsonAdList != null) {
            stockspageMarketAds.clear();
            Iterator<String> iterator = jsonAdList.keys();
            String key;
            List<HomePageData> value;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = parseAdList(jsonAdList.optJSONArray(key));
                if (value != null) {
                    stockspageMarketAds.put(key, value);
                }
            }
        }
    }

    /**
     * Returns null only for a null array; otherwise returns a new list of the elements that parsed
     * to a non-null HomePageData, in array order.
     */
    private ArrayList<HomePageData> parseAdList(JSONArray jsonAdList) {
        ArrayList<HomePageData> adList = null;
        if (jsonAdList != null) {
            HomePageData adData;
            adList = new ArrayList<HomePageData>();
            for (int i = 0; i < jsonAdList.length(); i++) {
                adData = null;
                try {
                    adData = JsonUtil.fromJson(jsonAdList
                            .get(i).toString(), HomePageData.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adData != null) {
                    adList.add(adData);
                }
            }
        }
        return adList;
    }

    /**
     * 一档广告数据解析
     */
    private void parseL1Ads(JSONObject jsonL1ad) {
        // "all", "sh" and "sz" are parsed separately, and a result whose ad list is null is stored
        // as null instead of an object with no ads. Without the L1ad section all three keep their
        // previous values.
        if (jsonL1ad != null) {
            l1AllAd = JsonUtil.fromJson(jsonL1ad.optString("all"), L1AdData.class);
            if (l1AllAd != null && l1AllAd.getAdList() == null) {
                l1AllAd = null;
            }
            l1ShAd = JsonUtil.fromJson(jsonL1ad.optString("sh"), L1AdData.class);
            if (l1ShAd != null && l1ShAd.getAdList() == null) {
                l1ShAd = null;
            }
            l1SzAd = JsonUtil.fromJson(jsonL1ad.optString("sz"), L1AdData.class);
            if (l1SzAd != null && l1SzAd.getAdList() == null) {
                l1SzAd = null;
            }
        }
    }

    /**
     * app 全局广告
     */
    private void parseCommonAds(JSONObject jsonCommonAD) {
        // The "app_zhibo" list gets one entry per array element in order, each as JsonUtil returns
        // it. The "app_ztgz_kh" map is keyed by label like the portfolio map and skips entries
        // that fail to parse. Each collection is cleared only when its array is present.
        if (jsonCommonAD != null) {
            //app 直播广告
            JSONArray jsonZhioAd = jsonCommonAD.optJSONArray("app_zhibo");
            if (jsonZhioAd != null) {
                zhiboAds.clear();
                for (int i = 0; i < jsonZhioAd.length(); i++) {
                    zhiboAds.add(JsonUtil.fromJson(jsonZhioAd.opt(i).toString(), HomePageData.class));
                }
            }
            JSONArray jsonZtgzAd = jsonCommonAD.optJSONArray("app_ztgz_kh");
            if (jsonZtgzAd != null) {
                ztgzAds.clear();
                HomePageData adData;
                for (int i = 0, size = jsonZtgzAd.length(); i < size; i++) {
                    adData = null;
                    try {
                        adData = JsonUtil.fromJson(jsonZtgzAd.get(i)
                                .toString(), HomePageData.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (adData != null) {
                        ztgzAds.put(adData.getLabel(), adData);
                    }
                }
            }
        }
    }
}
