/*
 * Builds and orders the home screen's module list from HomeConfigManager configuration, creates a
 * view module for each descriptor key, and keeps the user's chosen function-icon ids. It is a
 * lazily created singleton. The constructor loads the saved icon ids, warms the icon resource
 * cache, tags icons with their group names, builds the module list, and primes the news and
 * clicked-label caches. reloadModules gathers each shown plate through getSortedPlateModules, adds
 * banner, bottom-ad, trade and index entries, then sorts them. Icon ids are stored per account UID
 * in preferences, and getHomeIcons and buildFunctionSections resolve them against the configured
 * icon map.
 */
package com.elveza.android.berlin.ui.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.account.AccountManager;
import com.elveza.android.berlin.ui.home.adapter.TextAdapter;
import com.elveza.android.berlin.ui.home.provider.HomeModuleCallback;
import com.elveza.android.berlin.ui.home.bean.FunctionSection;
import com.elveza.android.berlin.ui.home.impl.ActivityAreaModule;
import com.elveza.android.berlin.ui.home.impl.AnalyticModule;
import com.elveza.android.berlin.ui.home.impl.BannerAdModule;
import com.elveza.android.berlin.ui.home.impl.BottomAdModule;
import com.elveza.android.berlin.ui.home.impl.CfhModule;
import com.elveza.android.berlin.ui.home.impl.DataCenterModule;
import com.elveza.android.berlin.ui.home.impl.FinancialNewsModule;
import com.elveza.android.berlin.ui.home.impl.FunctionTgModule;
import com.elveza.android.berlin.ui.home.impl.GubaFriendsModule;
import com.elveza.android.berlin.ui.home.impl.HelpModule;
import com.elveza.android.berlin.ui.home.impl.HomeContestModule;
import com.elveza.android.berlin.ui.home.impl.HotNiuCaopanModule;
import com.elveza.android.berlin.ui.home.impl.HotTopicModule;
import com.elveza.android.berlin.ui.home.impl.HotVideoModule;
import com.elveza.android.berlin.ui.home.impl.HotViewsModule;
import com.elveza.android.berlin.ui.home.impl.IndexModule;
import com.elveza.android.berlin.ui.home.impl.LiveWealthModule;
import com.elveza.android.berlin.ui.home.impl.MarqueeModule;
import com.elveza.android.berlin.ui.home.impl.QaModule;
import com.elveza.android.berlin.ui.home.impl.SchoolModule;
import com.elveza.android.berlin.ui.home.impl.TextGridModule;
import com.elveza.android.berlin.ui.home.impl.TradeModule;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.home.model.FunctionItem;
import com.elveza.home.bean.FunctionConfigure;
import com.elveza.home.bean.FunctionGroup;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.bean.HomePageData;
import com.elveza.home.bean.HomePlateData;
import com.elveza.home.config.HomeConfigManager;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页模块管理器
 */
public class HomeModuleManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile HomeModuleManager instance;
    /**
     * Null until the first reloadModules; getModules rebuilds it on demand.
     */
    private List<HomeModuleData> modules;
    /**
     * Ids the user saved for the home grid; null means none are saved, and getIndexIds then falls
     * back to the configured index.
     */
    @Nullable
    private List<String> functionIds;
    /**
     * Keyed by resolved file name plus "_" plus resource type; only ids above zero are stored, so
     * a missing resource is looked up again on every call.
     */
    private Map<String, Integer> resourceIdCache = new HashMap<>();

    /**
     * In-memory layer over DbCache and the news API; null results are never stored, so a miss is
     * read from the backing store again each time.
     */
    private Map<String, Object> objectCache = new HashMap<>();
    /**
     * Maps a module key to the last label clicked in it; persisted as a whole under
     * "home_clicked_labels".
     */
    private Map<String, String> clickedLabels;

    /**
     * Ids are loaded first, then every configured icon label is resolved once as a "raw" resource
     * to fill resourceIdCache, and group names are assigned before the module list is built.
     */
    private HomeModuleManager() {
        loadFunctionIds();
        FunctionConfigure functionConfigure = HomeConfigManager.getInstance().getFunctionConfigure();
        if (functionConfigure != null && functionConfigure.getAllicon() != null) {
            List<HomePageData> allicon = functionConfigure.getAllicon();
            for (HomePageData homePageData : allicon) {
                // The returned id is discarded; the call only seeds resourceIdCache for labels
                // that resolve.
                getIconResId(AppContext.getContext(), homePageData.getLabel(), "raw");
            }
            assignIconTypeNames(functionConfigure);
        }
        reloadModules();

        // The result is discarded; the call only stores the cached news list in objectCache for
        // later getNewsCache calls.
        getNewsCache(); //缓存资讯数据
        // The anonymous TypeToken subclass carries the HashMap<String, String> generic type so
        // DbCache can rebuild the map written by markLabelClicked.
        clickedLabels = getCached("home_clicked_labels", new TypeToken<HashMap<String, String>>() {
        });
    }

    @NonNull
    public static HomeModuleManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // keeps two racing threads from each building one.
        if (instance == null) {
            synchronized (HomeModuleManager.class) {
                if (instance == null) {
                    instance = new HomeModuleManager();
                }
            }
        }
        return instance;
    }

    @Nullable
    public ViewGroup createModuleView(final Context context, @NonNull final HomeModuleData moduleData, HomeModuleCallback callback) {
        BaseHomeModule module = null;
        final String key = moduleData.getKey();

        //财经资讯
        if ("financialnews".equals(key)) {
            module = new FinancialNewsModule(context, moduleData);
        }
        //热门解盘
        else if ("hotjiepan".equals(key)) {
            module = new AnalyticModule(context, moduleData);
        }
        else if ("hotniucaopan".equals(key)) {
            module = new HotNiuCaopanModule(context, moduleData);
        }
        //热门股友
        else if ("hotguyou".equals(key)) {
            module = new GubaFriendsModule(context, moduleData);
        }
        else if ("school".equals(key)) {
            module = new SchoolModule(context, moduleData);
        }
        //新手帮助
        else if ("help".equals(key)) {
            module = new HelpModule(context, moduleData);
        }
        //文字链
        else if ("indextextlink".equals(key)) {
            module = createTextLinkModule(context, moduleData);
        }
        else if ("banner".equals(key)) {
            // Banner and index modules are built from the context alone and never see moduleData.
            module = new BannerAdModule(context);
        }
        else if ("index".equals(key)) {
            module = new IndexModule(context);
        }
        //交易
        else if ("trade".equals(key)) {
            module = new TradeModule(context, moduleData);
        }
        else if ("shipandasai".equals(key)) {
            module = new HomeContestModule(context, moduleData);
        }
        //滚动条
        else if ("marquee".equals(key)) {
            module = new MarqueeModule(context, moduleData);
        }
        //数据中心
        else if ("datacentre".equals(key)) {
            module = new DataCenterModule(context, moduleData);
        }
        else if ("hotTopic".equals(key)) {
            module = new HotTopicModule(context, moduleData);
        }
        else if ("cfh".equals(key)) {
            module = new CfhModule(context, moduleData);
        }
        else if ("qa".equals(key)) {
            module = new QaModule(context, moduleData);
        }
        else if ("hotvideo".equals(key)) {
            module = new HotVideoModule(context, moduleData);
        }
        else if ("livewealth".equals(key)) {
            module = new LiveWealthModule(context, moduleData);
        }
        else if (key != null && key.startsWith("function_tg")) {
            module = new FunctionTgModule(context, moduleData);
        }
        //底部广告
        else if ("bottom_ad".equals(key)) {
            module = new BottomAdModule(context, moduleData);
        }
        else if ("hotviews".equals(key)) {
            module = new HotViewsModule(context, moduleData);
        } else if ("activityArea".equals(key)) {
            module = new ActivityAreaModule(context, moduleData);
        }

        if (module != null) {
            module.setContainer(callback);
            module.init();
        }
        return module;
    }

    @Nullable
    private BaseHomeModule createTextLinkModule(final Context context, @NonNull HomeModuleData moduleData) {
        BaseHomeModule module;
        int space = DensityUtil.dp2px(40.0F);
        module = new TextGridModule(context, moduleData, 2, space, true);
        ((TextGridModule) module).setTextGravity(Gravity.LEFT);
        ((TextGridModule) module).setOnTextClickedListener(new TextAdapter.OnTextClickListener<FunctionItem>() {
            @Override
            public void onTextClick(View view, int position, FunctionItem item) {
                EMLogEvent.w(view, item.getLabel());
            }
        });
        return module;
    }

    /**
     * @param plateData 模块分组
     */
    @NonNull
    public List<HomeModuleData> getSortedPlateModules(@NonNull HomePlateData plateData) {
        List<HomeModuleData> result = new ArrayList<>();
        if (plateData.getModules() != null) {
            result.addAll(plateData.getModules().getModuleList());
            for (HomeModuleData subData : result) {
                if ("marquee".equals(subData.getKey())) {
                    subData.setPlatePosition(0);
                    subData.setPosition(1);
                } else {
                    subData.setPlatePosition(plateData.getPosition());
                }
                if ("indextextlink".equals(subData.getKey())) {
                    subData.setProperty("native");
                }
            }
        }
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(@NonNull Object o1, @NonNull Object o2) {
                HomeModuleData d1 = (HomeModuleData) o1;
                HomeModuleData d2 = (HomeModuleData) o2;
                return d1.getPosition() - d2.getPosition();
            }
        });
        return result;
    }

    public List<HomeModuleData> getModules() {
        // Lazily builds the list on first use; later calls return the same list until
        // reloadModules replaces it.
        return modules != null ? modules : reloadModules();
    }

    @NonNull
    public List<HomeModuleData> reloadModules() {
        modules = new ArrayList<>();
        List<HomePlateData> plateDataList = HomeConfigManager.getInstance().getPlateDataList();
        // Holds the shared plate list's monitor while iterating it.
        synchronized (plateDataList) {
            for (HomePlateData data : plateDataList) {
                if (data.isShow()) {
                    modules.addAll(getSortedPlateModules(data));
                }
            }
        }

        // Banner is pinned to position 0. Bottom ad gets Integer.MAX_VALUE for both plate position
        // and position, so it sorts after every configured module.
        modules.add(createModule("banner", 0));
        HomeModuleData bottomAd = createModule("bottom_ad", Integer.MAX_VALUE);
        bottomAd.setPlatePosition(Integer.MAX_VALUE);
        modules.add(bottomAd);

        // Trade data comes from its own config entry, and its key is forced to "trade" so
        // createModuleView recognizes it.
        addModuleIfShown(modules, HomeConfigManager.getInstance().getTradeModuleData(), "trade");

        FunctionConfigure functionConfigure = HomeConfigManager.getInstance().getFunctionConfigure();
        if (functionConfigure != null && functionConfigure.isShow()) {
            // The function-icon grid is inserted as an "index" module at the position given by the
            // function configuration.
            modules.add(createModule("index", functionConfigure.getPosition()));
        }

        Collections.sort(modules, new Comparator() {
            @Override
            public int compare(@NonNull Object o1, @NonNull Object o2) {
                HomeModuleData d1 = (HomeModuleData) o1;
                HomeModuleData d2 = (HomeModuleData) o2;
                // Orders by plate position first, then by position; for example, (plate 1, pos 9)
                // precedes (plate 2, pos 1), which precedes (plate 2, pos 3).
                return d1.getPlatePosition() != d2.getPlatePosition() ? d1.getPlatePosition() - d2.getPlatePosition() : d1.getPosition() - d2.getPosition();
            }
        });
        return modules;
    }

    /**
     * Skips null or hidden data; otherwise it overwrites the key so the module is created under
     * the given name.
     */
    private void addModuleIfShown(@NonNull List<HomeModuleData> modules, @Nullable HomeModuleData data, @NonNull String key) {
        if (data != null) {
            if (data.isShow()) {
                data.setKey(key);
                modules.add(data);
            }
        }
    }

    @NonNull
    public List<HomePageData> getHomeIcons(@Nullable FunctionConfigure functionConfigure, @Nullable List<HomePageData> functionIcons) {
        if (functionIcons == null) {
            functionIcons = new ArrayList<>();
        }

        if (functionConfigure == null) {
            functionConfigure = HomeConfigManager.getInstance().getFunctionConfigure();
        }
        if (functionConfigure != null) {
            functionIcons.clear();
            try {
                List<String> index = getIndexIds(functionConfigure);
                Map<String, HomePageData> allIconMap = functionConfigure.getAllIconMap();
                if (index != null && allIconMap != null) {
                    List<String> removeIds = new ArrayList<>();
                    for (String key : index) {
                        // Empty ids are skipped but not pruned; ids missing from the icon map are
                        // gathered for removal.
                        if (!TextUtils.isEmpty(key)) {
                            HomePageData homePageData = allIconMap.get(key);
                            if (homePageData != null) {
                                homePageData.setShowInHome(true);
                                functionIcons.add(homePageData);
                            } else {
                                removeIds.add(key); //移除不存在的功能ID
                            }
                        }
                    }

                    //从本地移除不存在的ID
                    if (index != functionConfigure.getIndex() && removeIds.size() > 0) {
                        index.removeAll(removeIds);
                        saveFunctionIds(index);
                    }

                    // Caps the home grid at nine icons by dropping from the end; the saved ids
                    // still keep the extra entries.
                    while (functionIcons.size() > 9) {
                        functionIcons.remove(functionIcons.size() - 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return functionIcons;
    }

    @Nullable
    private List<String> getIndexIds(@NonNull FunctionConfigure configure) {
        return functionIds == null ? configure.getIndex() : functionIds;
    }

    @NonNull
    public List<FunctionSection> buildFunctionSections(@Nullable FunctionConfigure functionConfigure, @Nullable List<FunctionSection> functionSections) {
        if (functionSections == null) {
            functionSections = new ArrayList<>();
        }

        if (functionConfigure == null) {
            functionConfigure = HomeConfigManager.getInstance().getFunctionConfigure();
        }
        if (functionConfigure != null) {
            functionSections.clear();
            List<FunctionGroup> typeList = functionConfigure.getGroup();
            Map<String, HomePageData> iconMap = functionConfigure.getAllIconMap();
            if (typeList != null && iconMap != null) {
                for (FunctionGroup group : typeList) {
                    String name = group.getName();
                    FunctionSection section = new FunctionSection(true, name);
                    section.setHeaderImageUrl(group.getImgurl());
                    // True only for the first group's header, because the list was cleared above
                    // and is empty only then.
                    section.setFirstSection(functionSections.size() == 0);
                    functionSections.add(section);
                    List<String> contentList = group.getContent();
                    if (contentList != null) {
                        for (String s : contentList) {
                            if (!TextUtils.isEmpty(s) && !"more".equals(s)) {
                                HomePageData pageData = iconMap.get(s);
                                if (pageData != null) {
                                    pageData.setShowInHome(false);
                                    FunctionSection subSection = new FunctionSection(pageData);
                                    functionSections.add(subSection);
                                }
                            }
                        }
                    }
                }

                List<String> index = getIndexIds(functionConfigure);
                if (index != null) {
                    for (String key : index) {
                        HomePageData pageData = iconMap.get(key);
                        if (pageData != null) {
                            pageData.setShowInHome(true);
                        }
                    }
                }
            }
        }
        return functionSections;
    }

    @Nullable
    public HomePageData getIconByKey(@Nullable String key) {
        if (!TextUtils.isEmpty(key)) {
            FunctionConfigure functionConfigure = HomeConfigManager.getInstance().getFunctionConfigure();
            if (functionConfigure != null && functionConfigure.getAllIconMap() != null) {
                return functionConfigure.getAllIconMap().get(key);
            }
        }
        return null;
    }

    /**
     * Copies each group's name onto every icon listed in it; an icon listed in several groups ends
     * up with the last group's name.
     */
    private void assignIconTypeNames(@NonNull FunctionConfigure configure) {
        //类型分组
        List<FunctionGroup> typeList = configure.getGroup();
        Map<String, HomePageData> iconMap = configure.getAllIconMap();

        if (!CollectionUtil.isEmpty(typeList) && iconMap != null) {
            for (FunctionGroup type : typeList) {
                List<String> keyList = type.getContent();
                if (!CollectionUtil.isEmpty(keyList)) {
                    for (String key : keyList) {
                        if (key != null) {
                            HomePageData pageData = iconMap.get(key);
                            if (pageData != null) {
                                pageData.setTypeName(type.getName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Normalizes the label to a resource name and looks it up by type in the app package. Dots
     * become underscores and the name is lowercased, but only when a dot is present. A "jgg_"
     * prefix is added if missing, so "Stock.Hq" becomes "jgg_stock_hq". Returns 0 for an empty
     * label or an unresolved name.
     */
    public int getIconResId(@NonNull Context context, @NonNull String label, String defType) {
        int resId = 0;
        if (!TextUtils.isEmpty(label)) {
            String fileName = label;
            if (label.contains(".")) {
                fileName = label.replace(".", "_").toLowerCase();
            }
            if (!fileName.startsWith("jgg_")) {
                fileName = "jgg_" + fileName;
            }

            String key = fileName + "_" + defType;
            if (resourceIdCache.containsKey(key)) {
                resId = resourceIdCache.get(key);
            } else {
                resId = context.getResources().getIdentifier(fileName, defType, context.getPackageName());

                if (resId > 0) {
                    resourceIdCache.put(key, resId);
                }
            }
        }
        return resId;
    }

    @NonNull
    public HomeModuleData createModule(@NonNull String key, int position) {
        HomeModuleData module = new HomeModuleData<>();
        module.setKey(key);
        module.setShow("1");
        module.setPosition(position);
        return module;
    }

    /**
     * Keeps the given list itself as functionIds (no copy) and persists it comma-joined under a
     * key that includes the account UID; for example, ["a","b"] is stored as "a,b". A null list is
     * ignored.
     */
    public void saveFunctionIds(@Nullable List<String> ids) {
        if (ids != null) {
            functionIds = ids;
            String key = "home_function_list" + AccountManager.AccountInfo.getUID();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(ids.get(i));
            }
            PrefsUtil.putString(key, builder.toString());
        }
    }

    public @Nullable List<String> getFunctionIds() {
        return functionIds;
    }

    /**
     * The preference holds the joined ids, the default "homeCacheNotChecked" when absent, or
     * "homeCacheChecked" once migration has found nothing. Only in the unchecked state is DbCache
     * read, trying the higher version number first. A found list is written back through
     * saveFunctionIds, so later loads take the preference path. Resetting to null first means any
     * failure leaves no stale ids from a previous account.
     */
    public void loadFunctionIds() {
        try {
            functionIds = null;
            String key = "home_function_list" + AccountManager.AccountInfo.getUID();
            String pref = PrefsUtil.getString(key, "homeCacheNotChecked");
            if (pref != null && !"homeCacheNotChecked".equals(pref) && !"homeCacheChecked".equals(pref)) {
                String[] indexes = pref.split(",");
                // Wrapped in a new ArrayList because Arrays.asList is fixed-size and getHomeIcons
                // may call removeAll on this list.
                functionIds = new ArrayList<>(Arrays.asList(indexes));
            } else if (!"homeCacheChecked".equals(pref)) {
                final TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {
                };
                List<String> idList = DbCache.with(key).withVersion(6004001).get(typeToken);
                if (idList == null) {
                    idList = DbCache.with(key).withVersion(6004000).get(typeToken);
                }
                if (idList != null) {
                    saveFunctionIds(idList);
                } else {
                    PrefsUtil.putString(key, "homeCacheChecked");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <E> E getCached(String key, TypeToken<E> tokenType) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        E obj;
        if (objectCache.containsKey(key)) {
            obj = (E) objectCache.get(key);
        } else {
            obj = DbCache.with(key).get(tokenType);
            if (obj != null) {
                objectCache.put(key, obj);
            }
        }
        return obj;
    }

    @Nullable
    public List<NewsItem> getNewsCache() {
        final String key = "home_news_cache";
        List<NewsItem> newsItems;
        if (objectCache.containsKey(key)) {
            newsItems = (List<NewsItem>) objectCache.get(key);
        } else {
            newsItems = NewsApiImpl.getInstance().getCachedNewsList();
            if (newsItems != null) {
                objectCache.put(key, newsItems);
            }
        }
        return newsItems;
    }

    public boolean hasFunctionIds() {
        return functionIds != null;
    }

    /**
     * One page per ten items plus one; for example, 25 gives 3 and 0 gives 1. An exact multiple
     * also adds a page, so 20 gives 3.
     */
    public static int calcPageCount(int total) {
        return total / 10 + 1;
    }

    public static void logPersonalClick(View view, int module, String properties, int position, String... params) {
        logPersonalEvent(view, "view.gxh", module, properties, position, params);
    }

    /**
     * Builds a JSON attribute object with fixed label, location and module-type fields, then reads
     * params as key/value pairs. A null param causes the next non-null param to be skipped. For
     * example, (null, "k", "v", "x") skips "k" and records v=x. A trailing key with no value is
     * dropped, and an empty key makes the next param be read as a key again.
     */
    public static void logPersonalEvent(View view, String method, int module, String properties, int position, String... params) {
        try {
            JSONObject attr = new JSONObject();
            attr.put("Lable", "personal");
            attr.put("Location", String.valueOf(position));
            attr.put("gxhtype", String.valueOf(module));
            // a null entry makes the following non-null entry be skipped
            boolean skipNext = false;
            String key = null;
            for (String param : params) {
                if (TextUtils.isEmpty(key)) {
                    if (param == null) {
                        skipNext = true;
                    } else if (skipNext) {
                        skipNext = false;
                    } else {
                        key = param;
                    }
                } else {
                    attr.put(key, param);
                    key = null;
                }
            }
            EMLogEvent.w(view, method, "23", properties, attr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logStockClick(View view, int module, String name, String code, int position) {
        // Passes the stock name as the event's properties and the code as a "Stock" key/value
        // pair.
        logPersonalClick(view, module, name, position, "Stock", code);
    }

    /**
     * True only when the label is exactly the last one recorded for this module; a null argument
     * or no stored map gives false.
     */
    public boolean isLabelClicked(String module, String label) {
        if (clickedLabels != null && label != null && module != null) {
            String old = clickedLabels.get(module);
            return old != null && old.equals(label);
        }
        return false;
    }

    /**
     * Keeps one label per module, overwriting the previous one, and rewrites the whole map to
     * DbCache on every call. Null arguments are ignored.
     */
    public void markLabelClicked(String module, String label) {
        if (module != null && label != null) {
            if (clickedLabels == null) {
                clickedLabels = new HashMap<>();
            }
            clickedLabels.put(module, label);
            DbCache.with("home_clicked_labels").put(clickedLabels);
        }
    }

    public void resetInstance() {
        // Only clears the static reference; the next getInstance builds a fresh manager that
        // re-reads the preferences for the current UID. Callers still holding the old instance
        // keep using it.
        HomeModuleManager.instance = null;
    }
}
