/*
 * Declares the contract for the news module in two parts. The first is a set of builders that
 * return HttpRequest objects for stock lists, ratings, news pages, details, comments and shares.
 * The second is a string-keyed cache for news lists, detail content, rating adjustments and item
 * lists. A caller gets a request from one method, then stores or reloads results under a key such
 * as the one getCacheKey returns.
 */
package com.elveza.service.news.api;

import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.news.bean.GubaCFHListReq;
import com.elveza.service.news.bean.NewsCFHDataBean;
import com.elveza.service.news.bean.NewsCFHListReq;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.bean.NewsDetailRSCountReq;
import com.elveza.service.news.bean.NewsItem;
import com.elveza.service.news.bean.StockItemListReq;
import com.elveza.service.news.bean.TabSelfListReq;
import com.elveza.service.news.thirdmarket.bean.SBGGYBItem;
import com.elveza.service.news.thirdmarket.bean.SBNewItem;
import com.elveza.service.news.thirdmarket.bean.SBZhiBoNews;

import java.util.ArrayList;
import java.util.HashSet;

public interface NewsApi {

    /**
     * 三板 联系详情
     */
    HttpRequest getStockList(int category, int pageIndex, String stockCode);

    /**
     * 三板 机构评级
     */
    HttpRequest getGubaCFHList(GubaCFHListReq.ArgsBean gubaCFHListReq);

    /**
     * 三板 评级调整
     */
    HttpRequest getCFHList(NewsCFHListReq.ArgsBean cfhListReq);

    /**
     * 三板 资讯 转发,浏览,评论,评论回复曝光
     */
    HttpRequest getDetailRSCount(NewsDetailRSCountReq.ArgsBean detailPageRSCountReq);

    /**
     * 三板 行情 主要行情等数据
     */
    HttpRequest getStockItemList(StockItemListReq.ListItem stockItemListReq, String requestFlag);

    /**
     * 三板 批量获取自选股列表数据
     */
    HttpRequest getTabSelfList(TabSelfListReq.ListItem listItem);

    /**
     * 三板 资讯列表
     *
     * @param columnType 栏目类型
     */
    HttpRequest getNewsByType(String columnType, int pageIndex);

    /**
     * 三板 资讯列表
     *
     * @param columnType 栏目类型
     */
    HttpRequest getNewsPage(String columnType, int pageIndex, int pageSize);

    /**
     * 三板 资讯列表
     */
    HttpRequest getNewsByCode(String stockCode, String requestFlag);

    /**
     * Variant of getNewsByCode that also takes a boolean flag, a deliver date string and a refresh
     * switch.
     */
    HttpRequest getNewsWithFlags(String stockCode, boolean flag, String deliverDate, boolean isRefresh);

    /**
     * These ByFlag methods follow getNewsByType, getNewsPage and getNewsByCode, each with an extra
     * leading boolean flag.
     */
    HttpRequest getNewsByFlag(boolean flag, String columnType, int pageIndex);

    HttpRequest getNewsPageByFlag(boolean flag, String columnType, int pageIndex, int pageSize);

    HttpRequest getNewsByFlagAndCode(boolean flag, String stockCode, String requestFlag);

    /**
     * Key for the news-list cache, to be used with getCachedNews and saveNewsList.
     */
    String getCacheKey();

    ArrayList<NewsItem> getCachedNews(String cacheKey);

    // 缓存方法 保存资讯  保存资讯详情  保存智拨
    void saveZhiBoNews(String cacheKey, SBZhiBoNews sbNews);

    /**
     * Stores a detail response under a key; getCachedContent is the matching reader, though its
     * parameter is named code.
     */
    void saveContent(String cacheKey, NewsContentResp newsContentResp);

    /**
     * Writer paired with getCachedNews for the same key string.
     */
    void saveNewsList(String cacheKey, ArrayList<NewsItem> newsList);

    int getPageIndex();

    /**
     * 三板 资讯列表
     *
     * @param columnType 栏目类型
     */
    HttpRequest getNewsByPage(String columnType, int pageIndex);

    /**
     * 三板 资讯列表
     */
    HttpRequest getNewsByTag(String stockCode, String lastDate);

    /**
     * 三板 资讯列表
     */
    HttpRequest getNewsByTagFlag(boolean flag, String stockCode, String tag);

    //缓存机构调整的方法
    ArrayList<NewsCFHDataBean> getCachedCFH(String cacheKey);

    /**
     * Writer paired with getCachedCFH; both take the same key string.
     */
    void saveCFH(String cacheKey, ArrayList<NewsCFHDataBean> cfhDataBeens);

    long getTimestamp();

    /**
     * 三板 评级调整
     * 组装用于cfhlist的url
     */
    HttpRequest getCFHUrl(String urlArgs);

    /**
     * 获取评级调整列表
     */
    HttpRequest getCFHByFlag(boolean flag, String stockcode, String requestFlag);

    /**
     * 保存追问解答的缓存列表
     */
    void saveSBNewItems(String cacheKey, ArrayList<SBNewItem> newItems);

    /**
     * Unlike getCachedNews, this reader takes no key.
     */
    ArrayList<NewsItem> getCachedNewsList();

    /**
     * 保存公告/研报列表的缓存列表
     */
    void saveSBGGYBItems(String cacheKey, ArrayList<SBGGYBItem> newItems);

    /**
     * 三板 资讯内容
     */
    HttpRequest getNewsDetailUrl(String urlArgs);

    /**
     * Returned as a HashSet, so each ID appears at most once.
     */
    HashSet<String> getReadIds();

    /**
     * 三板 资讯评论列表
     */
    HttpRequest getCommentUrl(String urlArgs);

    /**
     * 三板 资讯转发列表
     */
    HttpRequest getShareUrl(String urlArgs);

    NewsContentResp getCachedContent(String code);

    /**
     * Drops whatever is cached under the given key.
     */
    void clearCache(String key);

    /**
     * Readers paired with saveSBNewItems and saveSBGGYBItems, taking the same key used when
     * saving.
     */
    ArrayList<SBNewItem> getCachedSBNewItems(String key);

    ArrayList<SBGGYBItem> getCachedSBGGYBItems(String key);

    /**
     * 专题
     */
    HttpRequest getThirdMarketUrl(String topicName);

    /**
     * 资讯-直播
     */
    HttpRequest getLiveUrl(String urlArgs);

    /**
     * 资讯-排行
     */
    HttpRequest getRankUrl(String urlArgs);

    /**
     * 资讯-feed
     */
    HttpRequest getFeedUrl(String urlArgs);
}
