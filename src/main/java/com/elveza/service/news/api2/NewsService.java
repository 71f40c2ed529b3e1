/*
 * Exposes static methods that each build one news request, start it on a shared NewsApi proxy and
 * return the running Call so the caller can cancel it. GET requests carry query maps from
 * createParams, inherited from BaseService, and most of them are seeded with source, sys and
 * version by buildBaseParams. POST requests carry a bean filled by fillBaseRequest with client,
 * version, random code, timestamp and a device/account block, and a method name then picks the
 * server operation on the shared infoService path. Each base address is read from a config holder
 * and passed through resolveUrl before it reaches NewsApi. Results reach the caller through the
 * supplied Callback.
 */
package com.elveza.service.news.api2;

import retrofit2.Call;
import retrofit2.Callback;

import com.elveza.account.AccountInfo;
import com.elveza.android.logevent.helper.PhoneInfoHelper;
import com.elveza.android.network.connect.BaseService;
import com.elveza.android.network.connect.http.service.ServiceCreator;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.appconfig.Md5;
import com.elveza.config.CFHConfig;
import com.elveza.config.GubaConfig;
import com.elveza.config.NewsConfig;
import com.elveza.config.StockNewsListConfig;
import com.elveza.service.news.bean.BigNewsList;
import com.elveza.service.news.bean.GubaCFHListReq;
import com.elveza.service.news.bean.GubaCFHListResp;
import com.elveza.service.news.bean.NewsBaseReq;
import com.elveza.service.news.bean.NewsCFHListReq;
import com.elveza.service.news.bean.NewsCFHListResp;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.bean.NewsDetailCollectStateResp;
import com.elveza.service.news.bean.NewsDetailRSCountReq;
import com.elveza.service.news.bean.NewsDetailRSCountResp;
import com.elveza.service.news.bean.NewsListResp;
import com.elveza.service.news.bean.NewsSimilarReq;
import com.elveza.service.news.bean.NewsSimilarResp;
import com.elveza.service.news.bean.StockItemAskDMResp;
import com.elveza.service.news.bean.StockItemListReq;
import com.elveza.service.news.bean.StockItemListResp;
import com.elveza.service.news.bean.StockItemNoticeEventReminderResp;
import com.elveza.service.news.bean.StockItemReportHKHeaderResp;
import com.elveza.service.news.bean.StockItemReportHeaderResp;
import com.elveza.service.news.bean.TabSelfListReq;
import com.elveza.service.news.bean.TabSelfListResp;
import com.elveza.service.news.thirdmarket.bean.SBGGYBNews;
import com.elveza.service.news.thirdmarket.bean.SBNews;
import com.elveza.service.news.thirdmarket.bean.SBZhiBoNews;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 资讯模块 网络接口
 */
public class NewsService extends BaseService {
    private static final String TAG = "NewsService";

    /**
     * Cached NewsApi proxy, shared by every method in this class; getApi fills it on first use.
     */
    private static NewsApi api;

    /**
     * Builds the proxy with ServiceCreator the first time it is needed and returns the same
     * instance on later calls.
     */
    private static NewsApi getApi() {
        if (api == null) {
            api = ServiceCreator.Holder.INSTANCE.create(NewsApi.class);
        }
        return api;
    }

    //------------------public method-------------------//

    /**
     * 轮播新闻
     *
     * @param encode 频道
     * @param limit  消息条数
     * @param id     消息id
     */
    public static Call<NewsListResp> fetchBannerNews(String encode, int limit, String id, Callback<NewsListResp> callback) {
        // Starts from source, sys and version, then marks the request as a banner request for the
        // given channel; min_id goes through putParam, unlike the other keys.
        Map<String, Object> params = buildBaseParams();
        params.put("banner", "banner");
        params.put("encode", encode);
        params.put("limit", limit);
        putParam(params, "min_id", id);
        Call<NewsListResp> result = getApi().getNewsList(resolveUrl(NewsConfig.baseNewsURL.get()), params);
        // The call is already running when it is returned, so callers may cancel it but must not
        // enqueue or execute it again, because a Retrofit Call runs only once and a second start
        // throws IllegalStateException.
        result.enqueue(callback);
        return result;
    }

    /**
     * 自选资讯
     */
    public static Call<TabSelfListResp> fetchTabSelfList(TabSelfListReq.ListItem listItem, Callback<TabSelfListResp> callback) {
        TabSelfListReq allReq = new TabSelfListReq();

        fillBaseRequest(allReq);
        allReq.setArgs(listItem);
        // "portfolioInfo" is what selects this operation on the shared infoService path;
        // fillBaseRequest leaves args and method untouched, so these two setters complete the
        // body.
        allReq.setMethod("portfolioInfo");

        LogUtil.debug(TAG, "allReq = " + allReq.toString());

        Call<TabSelfListResp> result = getApi().postTabSelfList(resolveUrl(NewsConfig.newsTabSelfURL.get()), allReq);


        result.enqueue(callback);
        return result;
    }

    /**
     * 单股资讯
     */
    public static Call<StockItemListResp> fetchStockItemList(StockItemListReq.ListItem listItem, String method, Callback<StockItemListResp> callback) {
        StockItemListReq allReq = new StockItemListReq();

        fillBaseRequest(allReq);
        // Only this request sets compress and version to 1, and the method comes from the caller
        // because one list bean serves several stock news operations.
        allReq.setCompress(1);
        allReq.setArgs(listItem);
        allReq.setMethod(method);
        allReq.setVersion(1);

        LogUtil.debug(TAG, "allReq = " + allReq.toString());

        // stockItemURL is also the base for fetchNewsDetailRsCount, which differs only by the
        // method in its body.
        Call<StockItemListResp> result = getApi().postStockItemList(resolveUrl(StockNewsListConfig.stockItemURL.get()), allReq);


        result.enqueue(callback);
        return result;
    }

    /**
     * 股吧财富号文章列表
     */
    public static Call<GubaCFHListResp> fetchGubaCFHList(GubaCFHListReq.ArgsBean args, Callback<GubaCFHListResp> callback) {
        GubaCFHListReq allReq = new GubaCFHListReq();

        fillBaseRequest(allReq);
        allReq.setArgs(args);
        // "userArticle" selects the Guba CFH article list on the infoService path.
        allReq.setMethod("userArticle");

        LogUtil.debug(TAG, "allReq = " + allReq.toString());

        Call<GubaCFHListResp> result = getApi().postGubaCFHList(resolveUrl(CFHConfig.gubaCFHUrl.get()), allReq);


        result.enqueue(callback);
        return result;
    }


    public static Call<NewsDetailRSCountResp> fetchNewsDetailRsCount(NewsDetailRSCountReq.ArgsBean args, Callback<NewsDetailRSCountResp> callback) {
        NewsDetailRSCountReq allReq = new NewsDetailRSCountReq();

        fillBaseRequest(allReq);
        allReq.setArgs(args);
        // "infoCount" selects the count operation and is posted to the stock item base, not a news
        // base.
        allReq.setMethod("infoCount");

        LogUtil.debug(TAG, "allReq = " + allReq.toString());

        Call<NewsDetailRSCountResp> result = getApi().postNewsDetailRsCount(resolveUrl(StockNewsListConfig.stockItemURL.get()),
                allReq);

        result.enqueue(callback);
        return result;
    }

    /**
     * 填充请求的公共字段
     */
    public static void fillBaseRequest(NewsBaseReq allReq) {
        allReq.setAppKey("");
        allReq.setClient("android");
        allReq.setClientVersion(DeviceInfo.getVersionName());
        allReq.setClientType(DeviceInfo.getFlavorName());
        // nextInt covers the whole int range, so the code can be negative; a draw of -12345, for
        // example, is sent as "-12345".
        allReq.setRandomCode(String.valueOf(new Random().nextInt()));
        // reserve holds the HashMap's toString form, such as "{pi=…, deviceId=…}": key=value pairs
        // in braces with no fixed order, not JSON.
        allReq.setReserve(buildDeviceParams().toString());
        // The timestamp is taken when the bean is filled, and the fetch methods enqueue right
        // after filling, so it is close to the send time.
        allReq.setTimeStamp(System.currentTimeMillis());
    }

    /**
     * 个股通知 请求参数
     */
    public static Call<StockItemNoticeEventReminderResp> fetchStockNoticeEventReminder(String stockCode, int type,
                                                                                       int count,
                                                                                       Callback<StockItemNoticeEventReminderResp> callback) {
        // Uses createParams directly, so unlike the news list calls there is no source, sys or
        // version key.
        Map<String, Object> params = createParams();
        params.put("securityCode", stockCode);
        params.put("type", type);
        params.put("count", count);
        Call<StockItemNoticeEventReminderResp> result = getApi().getStockNoticeTimeline(resolveUrl(StockNewsListConfig.stockItemNoticeEventReminderURL.get()), params);
        result.enqueue(callback);
        return result;
    }

    /**
     * 研报的请求参数
     */
    public static Call<StockItemReportHeaderResp> fetchStockReportHeader(String stockCode, int count, Callback<StockItemReportHeaderResp> callback) {
        Map<String, Object> params = createParams();
        params.put("securityCode", stockCode);
        params.put("count", count);
        // The report abstract path is appended to the stockItemReportHeaderURL base.
        Call<StockItemReportHeaderResp> result = getApi().getStockReportAbstract(resolveUrl(StockNewsListConfig.stockItemReportHeaderURL.get()), params);
        result.enqueue(callback);
        return result;

    }

    /**
     * 港股点评的请求参数
     */
    public static Call<StockItemReportHKHeaderResp> fetchStockReportHKHeader(String stockCode, Callback<StockItemReportHKHeaderResp> callback) {
        Map<String, Object> params = createParams();
        params.put("securityCode", stockCode);

        // Sends only the security code; there is no count here, unlike the A-share report request.
        Call<StockItemReportHKHeaderResp> result = getApi().getStockReportHkAbstract(resolveUrl(StockNewsListConfig.stockItemReportHKHeaderURL.get()), params);
        result.enqueue(callback);
        return result;

    }

    /**
     * 问董秘请求参数
     */
    public static Call<StockItemAskDMResp> fetchStockAskDM(String stockCode, Callback<StockItemAskDMResp> callback) {
        Map<String, Object> params = createParams();
        params.put("securityCode", stockCode);

        // The base comes from the stockItemReportHeaderURL setting, and the path comes from
        // getStockAskQuestions, so this call and the report abstract call differ only by path.
        Call<StockItemAskDMResp> result = getApi().getStockAskQuestions(resolveUrl(StockNewsListConfig.stockItemReportHeaderURL.get()), params);
        result.enqueue(callback);
        return result;

    }

    /**
     * 请求详情的相关文章
     */
    public static Call<NewsSimilarResp> fetchSimilarNews(String id, Callback<NewsSimilarResp> callback) {
        NewsSimilarReq req = new NewsSimilarReq();

        fillBaseRequest(req);
        req.setMethod("news.similarNews");
        // The article id is wrapped in ArgsBean as the only argument of "news.similarNews".
        req.setArgs(new NewsSimilarReq.ArgsBean(id));

        Call<NewsSimilarResp> call = getApi().postSimilarNews(resolveUrl(NewsConfig.newsDetailSimilar.get()), req);
        call.enqueue(callback);
        return call;
    }

    /**
     * 按频道获得新闻列表
     *
     * @param column     频道
     * @param limit      消息条数
     * @param lastNewsId 消息id
     */
    public static Call<NewsListResp> fetchColumnNews(String column, int limit, String lastNewsId, Callback<NewsListResp> callback) {
        Map<String, Object> params = buildBaseParams();

        // Paging is by id: the last id the caller holds goes out as min_id, and limit caps the
        // page size.
        params.put("column", column);
        params.put("limit", limit);
        putParam(params, "min_id", lastNewsId);

        Call<NewsListResp> call = getApi().getColumnList(resolveUrl(NewsConfig.baseNewsURL.get()), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 按newsId获得新闻内容
     *
     * @param backup   是否使用备用地址
     * @param newsId   消息id
     * @param newsType 消息类型
     */
    public static Call<NewsContentResp> fetchNewsContent(boolean backup, String newsId, String newsType, Callback<NewsContentResp> callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("newsid", newsId);
        params.put("newstype", newsType);

        // The backup flag picks the configured address: true uses newsContentBackupURL and false
        // uses newsContentURL. The retry decision is left to the caller.
        Call<NewsContentResp> call = getApi().getNewsContent(resolveUrl(backup ? NewsConfig.newsContentBackupURL.get() : NewsConfig.newsContentURL.get()), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 推送新闻列表
     *
     * @param lastNewsId 消息id
     * @param limit      消息条数
     */
    public static Call<BigNewsList> fetchPushNews(String lastNewsId, int limit, Callback<BigNewsList> callback) {
        Map<String, Object> params = buildBaseParams();
        // The push list always requests the fixed column "745" instead of a column chosen by the
        // caller.
        params.put("column", "745");
        params.put("limit", limit);
        putParam(params, "min_id", lastNewsId);

        Call<BigNewsList> call = getApi().getPushList(resolveUrl(NewsConfig.baseNewsURL.get()), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 按topicName获取专题信息
     */
    public static Call<String> fetchTopicNews(String topicName, Callback<String> callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("topicname", topicName);

        // The topic reply comes back as a raw String, and parsing it is left to the callback.
        Call<String> call = getApi().getTopicList(resolveUrl(NewsConfig.baseNewsURL.get()), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取文章的收藏状态
     */
    public static Call<NewsDetailCollectStateResp> fetchCollectState(String postIds, String type, Callback<NewsDetailCollectStateResp> callback) {
        HashMap<String, Object> params = buildGubaParams();
        // AccountInfo.currentUser is dereferenced here and again in buildDeviceParams, so a
        // current user must be set before this call.
        params.put("uid", AccountInfo.currentUser.getUID());
        params.put("postids", postIds);
        params.put("type", type);

        Call<NewsDetailCollectStateResp> call = getApi().getCollectState(resolveUrl(GubaConfig.baseUrl.get()), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 财富号首页文章请求
     */
    public static Call<NewsCFHListResp> fetchNewsCFHList(NewsCFHListReq.ArgsBean args, Callback<NewsCFHListResp> callback) {
        NewsCFHListReq allReq = new NewsCFHListReq();

        fillBaseRequest(allReq);
        allReq.setArgs(args);
        allReq.setMethod("homePageArticle");

        LogUtil.debug(TAG, "allReq = " + allReq.toString());

        // "homePageArticle" is posted to the CFH main page base rather than the Guba CFH base used
        // by fetchGubaCFHList.
        Call<NewsCFHListResp> result = getApi().postNewsCFHList(resolveUrl(CFHConfig.CFHMainPageUrl.get()), allReq);

        result.enqueue(callback);
        return result;
    }

    //------------------private method-------------------//

    /**
     * 构建默认请求参数
     */
    private static Map<String, Object> buildBaseParams() {
        // Seeds every request built from this map with source "app", sys "android" and the version
        // code.
        Map<String, Object> params = createParams();

        params.put("source", "app");
        params.put("sys", "android");
        params.put("version", DeviceInfo.getVersionCode());

        return params;
    }

    /**
     * Returns a HashMap so buildGubaParams can extend it. The same map also becomes the reserve
     * string of every POST body through fillBaseRequest.
     */
    private static HashMap<String, Object> buildDeviceParams() {
        HashMap<String, Object> params = createParams();

        params.put("pi", AccountInfo.currentUser.getPI());
        params.put("cToken", AccountInfo.currentUser.getCToken());
        params.put("uToken", AccountInfo.currentUser.getUToken());

        String deviceId;
        try {
            // The raw device id is hashed with Md5 before it is sent; any exception while reading
            // or hashing it falls back to the hash of "unknown", so the deviceId key is always
            // present.
            deviceId = Md5.md5(PhoneInfoHelper.getDeviceId(AppContext.getContext()));
        } catch (Exception e) {
            deviceId = Md5.md5("unknown");
        }
        params.put("deviceId", deviceId);
        params.put("deviceSysVersion", DeviceInfoUtil.getOsVersion());

        return params;
    }

    /**
     * 股吧请求的默认请求参数
     *
     * @return map
     */
    public static HashMap<String, Object> buildGubaParams() {
        HashMap<String, Object> params = buildDeviceParams();
        // The empty-string concatenation turns the version code into a String, so a code of 123 is
        // sent as "123" whatever type getVersionCode returns.
        params.put("version", "" + DeviceInfo.getVersionCode());

        String product = "Guba";
        // A null context keeps the default product Guba. Only the package
        // com.elveza.android.berlin reports StockWay.
        if (AppContext.getContext() != null && "com.elveza.android.berlin"
                .equals(AppContext.getContext().getPackageName())) {
            product = "StockWay";
        }

        params.put("product", product);
        // plat is "Android" with a capital letter, while buildBaseParams sends sys as lowercase
        // "android".
        params.put("plat", "Android");
        return params;
    }

    /**
     * 处理请求地址
     *
     * @param orig orig url
     */
    private static String resolveUrl(String orig) {
        // Every base address passes through processUrl before reaching NewsApi. Because the
        // address segment is declared encoded, Retrofit inserts the result unchanged, so it must
        // already be a usable URL prefix with its slashes intact.
        return NumberFormatUtil.processUrl(orig);
    }

    // ------------------------Third market apis-------------------------
    public static Call<String> fetchThirdMarketNews(String h, String id, Callback<String> callback) {
        Map<String, Object> params = createParams();
        // serviceType is fixed to "C"; only h and id come from the caller.
        params.put("serviceType", "C");
        params.put("h", h);
        params.put("id", id);
        Call<String> result = getApi().getThirdMarketNews(resolveUrl(NewsConfig.thirdmarketNewsURL.get()), params);
        result.enqueue(callback);
        return result;
    }

    public static Call<String> fetchInvestmentNews(int type, int limit, String id, Callback<String> callback) {
        Map<String, Object> params = createParams();
        params.put("type", type);
        params.put("limit", limit);
        // Retrofit's QueryMap rejects null values with IllegalArgumentException, so id is added
        // only when the caller supplies one; without it, only type and limit are sent.
        if (id != null) params.put("id", id);
        Call<String> result = getApi().getInvestmentNews(resolveUrl(NewsConfig.thirdmarketInvestmentURL.get()), params);
        result.enqueue(callback);
        return result;
    }

    /**
     * 获取原始的页面内容。
     */
    public static Call<String> fetchRawPage(String address, Callback<String> callback) {
        // Fetches the address as given, with no query parameters.
        Call<String> result = getApi().getPage(resolveUrl(address));
        result.enqueue(callback);
        return result;
    }

    /**
     * 获取原始的文本内容。
     */
    public static Call<String> fetchRawText(String address, Callback<String> callback) {
        // getPageBody issues the same request as getPage; fetchRawHtml below also uses it.
        Call<String> result = getApi().getPageBody(resolveUrl(address));
        result.enqueue(callback);
        return result;
    }

    // ----------------------------------------------------------------------
    // -------------------------------- sb api ------------------------------
    // ----------------------------------------------------------------------

    /**
     * 获取点评。
     *
     * @param type   点评及信息等 服务器约定的类型
     * @param count  获取数量
     * @param page   页码
     * @param detail 详情标志
     */
    public static Call<SBNews> fetchSbNews(String type, int count, int page, int detail, Callback<SBNews> callback) {
        // Adds the server's type, page size, page number and detail flag to the base parameters.
        Map<String, Object> params = buildBaseParams();
        params.put("type", type);
        params.put("count", count);
        params.put("page", page);
        params.put("detail", detail);

        Call<SBNews> result = getApi().getSbNews(resolveUrl(NewsConfig.sbNewsBaseUrl.get()), params);
        result.enqueue(callback);
        return result;
    }

    /**
     * 获取公告研报列表
     *
     * @param type 5-公告列表 6-研报列表
     */
    public static Call<SBGGYBNews> fetchSbGgybNews(String type, int count, int page, Callback<SBGGYBNews> callback) {
        // Starts from an empty HashMap, so neither createParams nor the base source/sys/version
        // keys are included. Type "5" becomes the notice list and type "6" the report list, each
        // with its fixed nrType code; any other type sends only count and page.
        Map<String, Object> params = new HashMap<>();
        //type 参数需要转换一下
        if ("5".equals(type)) {
            params.put("type", "ntbNoticeList");
            params.put("nrType", "F013");
        } else if ("6".equals(type)) {
            params.put("type", "ntbReportList");
            params.put("nrType", "C888010006001");
        }

        params.put("count", count);
        params.put("page", page);

        Call<SBGGYBNews> result = getApi().getSbGgybNews(resolveUrl(NewsConfig.sbNewsBaseUrl.get()), params);
        result.enqueue(callback);
        return result;
    }

    /**
     * 获取原始html
     */
    public static Call<String> fetchRawHtml(String address, Callback<String> callback) {
        // Has the same request and result as fetchRawText.
        Call<String> result = getApi().getPageBody(resolveUrl(address));
        result.enqueue(callback);
        return result;
    }

    /**
     * 获取三板直播详情。
     *
     * @param id 文章id 字符串类型
     */
    public static Call<SBZhiBoNews> fetchSbZhiBoNews(String id, String h, Callback<SBZhiBoNews> callback) {
        Map<String, Object> params = buildBaseParams();
        // The article id is sent under the key infoCode, together with the caller's h value.
        params.put("infoCode", id);
        params.put("h", h);
        Call<SBZhiBoNews> result = getApi().getSbZhiBoNews(resolveUrl(NewsConfig.sbNewsBaseUrl.get()), params);
        result.enqueue(callback);
        return result;
    }
}
