/*
 * Declares the home-feed data operations. Most methods start a network call and return its
 * HttpRequest handle, and the outcome arrives later as an event tagged with a numeric code and
 * that handle's request id. getMarketAd may instead answer from the cache. markItemRead and
 * getReadItemIds keep a local record of read item ids.
 */
package com.elveza.sdk.home.flow;

import com.elveza.android.network.connect.HttpRequest;
import com.elveza.sdk.home.bean.BaseFlowItem;
import com.elveza.sdk.home.bean.old.MarketAdRequest;
import com.elveza.sdk.home.bean.old.MarketAdResponse;

import java.util.List;
import java.util.Set;

/**
 * 资讯数据获取
 */

public interface FlowApi {
    /**
     * 获取新资讯 Tabs 信息
     * 结果通过事件 601 发送
     *
     * @param url 请求地址
     * @return request
     */
    HttpRequest fetchRecommendTabs(String url);

    /**
     * 获取推荐信息
     * 结果通过事件 603 发送
     *
     * @return request
     */
    HttpRequest fetchRecommendInfo(String deviceId, int pageNumber, String tabs);

    /**
     * 删除推荐信息
     *
     * @return request
     */
    HttpRequest deleteRecommendInfo(String deviceId, BaseFlowItem item);

    /**
     * In FlowApiImpl the outcome arrives as event 605, as do 606 and 607 for the next two methods,
     * with the response body as data when one is returned.
     */
    HttpRequest fetchFlowList(String categoryInfo, String status,
                              String categoryTag, int sliceID, int sliceDir,
                              String loadPageExID);

    HttpRequest fetchFlowDetail(String mediaID, String itemID,
                                String info, String ualStr,
                                String articleCategory);

    HttpRequest fetchFlowExtra(String mediaID, String mediaName,
                               String autoID, String articleCategory,
                               String dataRef_STR);

    /**
     * FlowApiImpl sends the labels with the device id as method advise.coldBoot and posts the
     * reply as event 613.
     */
    HttpRequest reportColdBoot(String deviceId, List<String> selectedList);

    /**
     * 获取请求广告数据资源
     *
     * @param request
     * @param position
     * @param cachePolicy 0：缓存有效时使用缓存，否则请求服务器；1：只使用缓存；其他：直接请求服务器
     * @return 使用缓存时返回缓存的广告数据，否则返回 null
     */
    MarketAdResponse getMarketAd(MarketAdRequest request, String position, int cachePolicy);

    /**
     * 获取概念板块与行业列表
     *
     * @return request
     */
    HttpRequest fetchConceptIndustry();

    /**
     * 记录已读条目
     *
     * @param id
     */
    void markItemRead(String id);

    /**
     * Returns the merged ids recorded by markItemRead across its seven daily buckets; an empty
     * set, not null, when nothing is stored.
     */
    Set<String> getReadItemIds();

    HttpRequest fetchHomeOldFlow();

    HttpRequest fetchOldFlowItem(String url);

    HttpRequest fetchFlowHistory(String url);
}
