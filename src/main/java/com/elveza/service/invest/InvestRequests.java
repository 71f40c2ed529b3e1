/*
 * Sends HTTP POST requests for the theme investment, limit-up and Hong Kong stock-pool screens
 * through one `InvestService` that is created lazily. Theme and limit-up methods build a JSON
 * object and pass it as a string to `requestInvest` or `requestLimitUp`, which prefix a base URL
 * read from config. The JSON starts from `getBaseParams` (source, sys, version) and, in some
 * methods, is extended by `getUserParams` with the uid. Stock-pool methods instead send a string
 * map that holds `appVer` plus paging and sort fields. Every public method enqueues its call
 * asynchronously with the caller's callback and returns the `Call`, which the caller can use to
 * cancel it.
 */
package com.elveza.service.invest;

import android.support.v4.util.ArrayMap;

import retrofit2.Call;
import retrofit2.Callback;

import com.elveza.account.AccountManager;
import com.elveza.android.network.connect.http.retrofit.factory.ServiceFactory;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.StringUtils;
import com.elveza.config.LimitUpConfig;
import com.elveza.config.SelectStockHKConfig;
import com.elveza.config.ThematicInvestmentConfig;
import com.elveza.service.bean.ConvertibleBond;
import com.elveza.service.bean.HKDKDecision;
import com.elveza.service.bean.HKIndustryLeader;
import com.elveza.service.bean.HKNewHighStage;
import com.elveza.service.bean.HKStockRate;
import com.elveza.service.bean.HKValueGrowth;
import com.elveza.service.bean.HkActiveDeal;
import com.elveza.service.bean.InvestNewsReq;
import com.elveza.service.bean.InvestNewsResp;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.StkPickHKResp;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

public class InvestRequests {

    /**
     * Shared by every method in the class; it stays null until the first request and is then
     * reused for the life of the process.
     */
    private static InvestService api;

    /**
     * Creates the service from `ServiceFactory` on first use only; later calls return the cached
     * instance.
     */
    private static InvestService getApi() {
        if (api == null) {
            api = ServiceFactory.instance.create(InvestService.class);
        }
        return api;
    }

    /**
     * The `api` parameter shadows the static field and holds the JSON body string, not the
     * service. The base URL is read on every call, so a config change applies to the next request.
     * For example, "Theme/RecentHot" is posted to `baseUrl` + "Theme/RecentHot". The callback runs
     * later, once the enqueued call finishes.
     */
    private static Call requestInvest(Callback<InvestResp> callback, String url, String api) {
        url = ThematicInvestmentConfig.baseUrl.get() + url;
        Call<InvestResp> call = getApi().post(url, api);
        call.enqueue(callback);
        return call;
    }

    //今日机会
    public static Call getTodayOpportunities(Callback<InvestResp> callback) {
        // This method and the next two send only the user params: source, sys, version and uid.
        return requestInvest(callback, "Theme/TodayOpportunity", getUserParams().toString());
    }

    //近期热门
    public static Call getRecentHot(Callback<InvestResp> callback) {
        return requestInvest(callback, "Theme/RecentHot", getUserParams().toString());
    }

    //早期酝酿
    public static Call getPrematureIncubation(Callback<InvestResp> callback) {
        return requestInvest(callback, "Theme/PrematureIncubation", getUserParams().toString());
    }

    /**
     * Uses the base params without a uid. The paging keys are lowercase here, while
     * `searchRptThemes` sends capitalized StartIndex/PageSize; each key is sent exactly as
     * written.
     */
    public static Call getAllThemes(int startIndex, int pageSize, Callback<InvestResp> callback) {
        JsonObject json = getBaseParams();
        json.addProperty("startIndex", startIndex);
        json.addProperty("pageSize", pageSize);
        return requestInvest(callback, "Theme/AllThemes", json.toString());
    }

    /**
     * Carries the uid, unlike `getRelationThemes` below, which sends the same CategoryCode on base
     * params only.
     */
    public static Call getDeepestThemeDetail(String categoryCode, Callback<InvestResp> callback) {
        JsonObject json = getUserParams();
        json.addProperty("CategoryCode", categoryCode);
        return requestInvest(callback, "Theme/DeepestThemeDetail", json.toString());
    }

    public static Call getRelationThemes(String categoryCode, Callback<InvestResp> callback) {
        JsonObject json = getBaseParams();
        json.addProperty("CategoryCode", categoryCode);
        return requestInvest(callback, "Theme/RelationThemes", json.toString());
    }

    /**
     * One body serves both actions: add=true posts to AddFocusedThemes and add=false to
     * RemoveFocusedThemes.
     */
    public static Call updateFocusedThemes(String categoryCode, boolean add, Callback<InvestResp> callback) {
        JsonObject json = getUserParams();
        json.addProperty("CategoryCode", categoryCode);
        return requestInvest(callback, add ? "Theme/AddFocusedThemes" : "Theme/RemoveFocusedThemes",
                json.toString());
    }

    public static Call getMyFocusedThemes(Callback<InvestResp> callback) {
        return requestInvest(callback, "Theme/MyFocusedThemes", getUserParams().toString());
    }

    public static Call getRptThemeHt(String categoryCode, Callback<InvestResp> callback) {
        JsonObject json = getUserParams();
        json.addProperty("CategoryCode", categoryCode);
        return requestInvest(callback, "Theme/RptThemeHt", json.toString());
    }

    /**
     * Skips `requestInvest` and the JSON params entirely. It posts an `InvestNewsReq` object to
     * `InvestNewsUrl.getUrl()`, with the caller's args attached to a freshly built request.
     */
    public static Call getThemeNews(Callback<InvestNewsResp> callback, InvestNewsReq.Args argsBean) {
        InvestNewsReq req = newNewsRequest();
        req.setArgs(argsBean);
        Call<InvestNewsResp> call = getApi().post(InvestNewsUrl.getUrl(), req);
        call.enqueue(callback);
        return call;
    }


    /**
     * ShowAll is inverted: isAll=true sends "0" and false sends "1". The order keys are added only
     * when orderCol is non-empty, with isDesc=true sending OrderType "0". Example: isAll=true and
     * orderCol="" yield CategoryCode, startIndex, ShowAll "0" and pageSize, with no OrderField or
     * OrderType.
     */
    public static Call getRelationStocks(boolean isAll, String categoryCode, int start, int pageSize, String orderCol, boolean isDesc, Callback<InvestResp> callback) {
        JsonObject json = getBaseParams();
        json.addProperty("CategoryCode", categoryCode);
        json.addProperty("startIndex", start);
        json.addProperty("ShowAll", isAll ? "0" : "1");
        if (StringUtils.isNotEmpty(orderCol)) {
            json.addProperty("OrderField", orderCol);
            json.addProperty("OrderType", isDesc ? "0" : "1");
        }
        json.addProperty("pageSize", pageSize);
        return requestInvest(callback, "Theme/RelationStocks", json.toString());
    }

    public static Call searchRptThemes(String keyword, int start, int pageSize, Callback<InvestResp> callback) {
        JsonObject json = getUserParams();
        json.addProperty("Words", keyword);
        json.addProperty("StartIndex", start);
        json.addProperty("PageSize", pageSize);
        return requestInvest(callback, "Theme/RptThemeSearch", json.toString());
    }


    /**
     * categoryCodes is sent as one string exactly as given; nothing here splits or joins it.
     */
    public static Call getFocusedSituation(String categoryCodes, Callback<InvestResp> callback) {
        JsonObject json=getUserParams();
        json.addProperty("CategoryCodes", categoryCodes);
        return requestInvest(callback,"Theme/FocusedSituation",json.toString());
    }

    /**
     * Reads the uid from `AccountManager` at call time, so a request reflects whichever account is
     * current when it is built.
     */
    private static JsonObject getUserParams() {
        JsonObject json = getBaseParams();
        json.addProperty("uid", AccountManager.AccountInfo.getUID());
        return json;
    }

    /**
     * Returns a new object on every call, so callers can add properties without affecting other
     * requests. The version value is the numeric version code.
     */
    private static JsonObject getBaseParams() {
        JsonObject json = new JsonObject();
        json.addProperty("source", "app");
        json.addProperty("sys", "android");
        json.addProperty("version", com.elveza.android.util.DeviceInfo.getVersionCode());
        return json;
    }

    /**
     * Differs from `getBaseParams`: it uses the version name rather than the code and the flavor
     * name as client type.
     */
    private static InvestNewsReq newNewsRequest() {
        InvestNewsReq req = new InvestNewsReq();
        req.setMethod("themeNews");
        req.setClient("android");
        req.setClientVersion(com.elveza.android.util.DeviceInfo.getVersionName());
        req.setClientType(com.elveza.android.util.DeviceInfo.getFlavorName());
        // Uses a new `Random` each call; `nextInt()` spans the full int range, so the code can be
        // negative.
        req.setRandomCode(String.valueOf(new Random().nextInt()));
        // Timestamp in milliseconds since the epoch, taken when the request object is built.
        req.setTimestamp(System.currentTimeMillis());
        return req;
    }

    /*********************涨停************************/

    /**
     * 涨停数据合并
     */
    public static Call getLimitUpMerge(String date, Callback<InvestResp> listener) {
        // Sends user params plus the date string as given, to the limit-up base URL via
        // `requestLimitUp`.
        JsonObject json = getUserParams();
        json.addProperty("date", date);
        return requestLimitUp(listener, "LimitUp/MerageData", json.toString());
    }

    /**
     * 挖掘DNA
     */
    public static Call getDigDna(int start, int pageSize, String date, String sort, int sortType, Callback<InvestResp> listener) {
        // This method and the next two build identical bodies and differ only in endpoint. A null
        // date omits the key, while an empty string is still sent. Sort keys appear only for a
        // non-empty sort, with sortType as a number.
        JsonObject json = getBaseParams();
        json.addProperty("StartIndex", start);
        json.addProperty("PageSize", pageSize);
        if (date != null) {
            json.addProperty("date", date);
        }
        if (StringUtils.isNotEmpty(sort)) {
            json.addProperty("OrderField", sort);
            json.addProperty("OrderType", sortType);
        }
        return requestLimitUp(listener, "LimitUp/DigDNA", json.toString());
    }

    /**
     * 挖掘启动冲刺期
     */
    public static Call getDigSprint(int start, int pageSize, String date, String sort, int sortType, Callback<InvestResp> listener) {
        JsonObject json = getBaseParams();
        json.addProperty("StartIndex", start);
        json.addProperty("PageSize", pageSize);
        if (date != null) {
            json.addProperty("date", date);
        }
        if (StringUtils.isNotEmpty(sort)) {
            json.addProperty("OrderField", sort);
            json.addProperty("OrderType", sortType);
        }
        return requestLimitUp(listener, "LimitUp/DigSprint", json.toString());
    }

    /**
     * 挖掘近期启动
     */
    public static Call getDigRecent(int start, int pageSize, String date, String sort, int sortType, Callback<InvestResp> listener) {
        JsonObject json = getBaseParams();
        json.addProperty("StartIndex", start);
        json.addProperty("PageSize", pageSize);
        if (date != null) {
            json.addProperty("date", date);
        }
        if (StringUtils.isNotEmpty(sort)) {
            json.addProperty("OrderField", sort);
            json.addProperty("OrderType", sortType);
        }
        return requestLimitUp(listener, "LimitUp/DigRecent", json.toString());
    }

    /**
     * 涨停综合
     */
    public static Call getLimitUpSum(int type, int start, int pageSize, String date, String sort, String sortType, Callback<InvestResp> listener) {
        // Unlike the dig methods, the sort keys here are named sortField/sortType, sortType is a
        // string, and both keys are always present. They hold empty strings when sort is null or
        // empty.
        JsonObject json = getBaseParams();
        json.addProperty("Type", type);
        json.addProperty("StartIndex", start);
        json.addProperty("PageSize", pageSize);
        if (date != null) {
            json.addProperty("date", date);
        }
        if (StringUtils.isNotEmpty(sort)) {
            json.addProperty("sortField", sort);
            json.addProperty("sortType", sortType);
        } else {
            json.addProperty("sortField", "");
            json.addProperty("sortType", "");
        }


        return requestLimitUp(listener, "LimitUp/LimitUpSum", json.toString());
    }

    /**
     * Same flow as `requestInvest`, but the relative path is appended to `LimitUpConfig`'s base
     * URL; `api` again holds the JSON body.
     */
    private static Call requestLimitUp(Callback<InvestResp> callback, String url, String api) {
        url = LimitUpConfig.baseUrl.get() + url;
        Call<InvestResp> call = getApi().post(url, api);
        call.enqueue(callback);
        return call;
    }



    /*****************************港股选股接口**********************************/

    /**
     * 股票池 HKStockRate
     *
     * @param sortField 排序字段
     * @param sortType 排序方向
     */
    public static Call getHkRateStocks(String sortField, int sortType, Callback<StkPickHKResp<HKStockRate>> callback) {
        // Always asks for the first page of 200 rows; there is no paging parameter, so rows past
        // 200 are not requested.
        Map<String, String> map = getCommonMapParams();
        map.put("pageNum", "1");
        map.put("pageSize", "200");
        map.put("sortField", sortField);
        // sortType is converted to its decimal string, for example 1 becomes "1", because the map
        // holds only strings.
        map.put("sortType", String.valueOf(sortType));

        // Uses the map overload of `post`. `getHkUrl` turns the relative path into the full URL.
        Call<StkPickHKResp<HKStockRate>> call = getApi().post(SelectStockHKConfig.getHkUrl("api/StockPool/HKStockRate"), map);
        call.enqueue(callback);
        return call;
    }

    /**
     * 行业龙头
     *
     * @param sortField 排序字段
     * @param sortType 排序方向
     */
    public static Call getHkIndustryLeaders(String sortField, int sortType, Callback<StkPickHKResp<HKIndustryLeader>> callback) {
        Map<String, String> map = getCommonMapParams();
        map.put("pageNum", "1");
        map.put("pageSize", "200");
        map.put("sortField", sortField);
        map.put("sortType", String.valueOf(sortType));

        // Each stock-pool endpoint has its own service method whose call type matches that
        // screen's bean.
        Call<StkPickHKResp<HKIndustryLeader>> call = getApi().fetchIndustryLeaders(SelectStockHKConfig.getHkUrl("api/StockPool/IndustryHeader"), map);
        call.enqueue(callback);
        return call;
    }

    /**
     * 价值成长
     *
     * @param sortField 排序字段
     * @param sortType 排序方向
     */
    public static Call getHkValueGrowth(String sortField, int sortType, Callback<StkPickHKResp<HKValueGrowth>> callback) {
        Map<String, String> map = getCommonMapParams();
        map.put("pageNum", "1");
        map.put("pageSize", "200");
        map.put("sortField", sortField);
        map.put("sortType", String.valueOf(sortType));

        Call<StkPickHKResp<HKValueGrowth>> call = getApi().fetchValueGrowth(SelectStockHKConfig.getHkUrl("api/StockPool/ValueGrowth"), map);
        call.enqueue(callback);
        return call;
    }

    /**
     * 最强区间
     *
     * @param sortField 排序字段
     * @param sortType 排序方向
     */
    public static Call getHkNewHighStages(String sortField, int sortType, Callback<StkPickHKResp<HKNewHighStage>> callback) {
        Map<String, String> map = getCommonMapParams();
        map.put("pageNum", "1");
        map.put("pageSize", "200");
        map.put("sortField", sortField);
        map.put("sortType", String.valueOf(sortType));

        Call<StkPickHKResp<HKNewHighStage>> call = getApi().fetchHighestSection(SelectStockHKConfig.getHkUrl("api/StockPool/HighestSection"), map);
        call.enqueue(callback);
        return call;
    }

    /**
     * DK决策
     *
     * @param sortField 排序字段
     * @param sortType 排序方向
     */
    public static Call getHkDkDecisions(String sortField, int sortType, Callback<StkPickHKResp<HKDKDecision>> callback) {
        Map<String, String> map = getCommonMapParams();
        map.put("pageNum", "1");
        map.put("pageSize", "200");
        map.put("sortField", sortField);
        map.put("sortType", String.valueOf(sortType));

        Call<StkPickHKResp<HKDKDecision>> call = getApi().fetchDkChoice(SelectStockHKConfig.getHkUrl("api/StockPool/DKChoice"), map);
        call.enqueue(callback);
        return call;
    }

    /**
     * 沪深港通异动成交股
     *
     * @param sortField 排序字段
     * @param sortType  排序方向
     */
    public static Call getHkActiveDeals(int type, String sortField, int sortType, Callback<StkPickHKResp<HkActiveDeal>> callback) {
        Map<String, String> map = getCommonMapParams();
        map.put("pageNum", "1");
        map.put("pageSize", "200");
        // The only stock-pool request with an extra "type" key, which carries the caller's int as
        // a string.
        map.put("type", String.valueOf(type));
        map.put("sortField", sortField);
        map.put("sortType", String.valueOf(sortType));

        // Same enqueue-and-return flow as the other stock-pool methods, but it targets the
        // HSHKDealTop path.
        Call<StkPickHKResp<HkActiveDeal>> call = getApi().fetchHsHkDealTop(SelectStockHKConfig.getHkUrl("api/StockPool/HSHKDealTop"), map);
        call.enqueue(callback);
        return call;
    }

    /**
     * 可转债列表
     *
     * @param startIndex 起始位置
     * @param pageSize   每页数量
     * @param sortField  排序字段
     * @param sortType   排序方向
     */
    public static Call getConvertibleBonds(int startIndex, int pageSize, String sortField, int sortType, Callback<StkPickHKResp<ConvertibleBond>> callback) {
        // The only paged stock-pool request: it sends the caller's startIndex and pageSize under
        // "startIndex", not a fixed pageNum of "1" with a size of 200.
        Map<String, String> map = getCommonMapParams();
        map.put("startIndex", String.valueOf(startIndex));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("sortField", sortField);
        map.put("sortType", String.valueOf(sortType));

        // Goes to the BondList path on the same `SelectStockHKConfig` host as the Hong Kong
        // screens.
        Call<StkPickHKResp<ConvertibleBond>> call = getApi().fetchBondList(SelectStockHKConfig.getHkUrl("api/StockPool/BondList"), map);
        call.enqueue(callback);
        return call;
    }

    /**
     * Every stock-pool request starts from this map, which holds only appVer, the version code as
     * a string. A new `ArrayMap` is built each call, so the extra keys never leak between
     * requests.
     */
    private static Map<String, String> getCommonMapParams() {
        final Map<String, String> map = new ArrayMap<>();

        map.put("appVer", String.valueOf(DeviceInfo.getVersionCode()));
        return map;
    }

}
