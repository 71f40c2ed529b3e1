/*
 * Declares the Retrofit endpoints that NewsService calls, covering news lists, article content,
 * stock news, third-board items and raw pages. Every method takes the server prefix as the encoded
 * path segment "address", so the caller picks the host and Retrofit only appends the fixed path
 * written in each annotation. GET methods send their arguments as query parameters from a map.
 * POST methods serialize a request bean as the body. The methods only build Call objects, and
 * NewsService starts them.
 */
package com.elveza.service.news.api2;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.elveza.service.news.bean.BigNewsList;
import com.elveza.service.news.bean.GubaCFHListReq;
import com.elveza.service.news.bean.GubaCFHListResp;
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

import java.util.Map;

/**
 * The interface is package-private, so code outside this package reaches these endpoints only
 * through NewsService, which builds it with ServiceCreator.
 */
interface NewsApi {

    /********************************* base news **********************************/

    //用于获取 头部轮播
    @GET("{address}/api/yw")
    Call<NewsListResp> getNewsList(@Path(value = "address", encoded = true) String url, @QueryMap Map<String ,
            Object> params);

    //get news list.
    @GET("{address}/api/list")
    Call<NewsListResp> getColumnList(@Path(value = "address", encoded = true) String url, @QueryMap Map<String ,
            Object> params);

    //get news content.
    @GET("{address}")
    Call<NewsContentResp> getNewsContent(@Path(value = "address", encoded = true) String url, @QueryMap Map<String ,
            Object> params);

    //get push news list.
    @GET("{address}/api/push")
    Call<BigNewsList> getPushList(@Path(value = "address", encoded = true) String url, @QueryMap Map<String , Object>
            params);

    //get topic news content.
    @GET("{address}/api/topic")
    Call<String> getTopicList(@Path(value = "address", encoded = true) String url, @QueryMap Map<String , Object>
            params);

    /********************************* stock news **********************************/

    /**
     * 自选资讯
     */
    @POST("{address}/infoService")
    Call<TabSelfListResp> postTabSelfList(@Path(value = "address", encoded = true) String url, @Body TabSelfListReq req);

    /**
     * Posts to the same "/infoService" path as postTabSelfList, so the server tells the operations
     * apart by the method field in the body; NewsService sets that field from its caller here.
     */
    @POST("{address}/infoService")
    Call<StockItemListResp> postStockItemList(@Path(value = "address", encoded = true) String url,
                                              @Body StockItemListReq req);

    /**
     * Shares the "/infoService" path as well; NewsService sends the method "userArticle" to the
     * configured Guba CFH base, and the reply is parsed as GubaCFHListResp.
     */
    @POST("{address}/infoService")
    Call<GubaCFHListResp> postGubaCFHList(@Path(value = "address", encoded = true) String url,
                                          @Body GubaCFHListReq req);

    /**
     * Shares the "/infoService" path; NewsService posts the method "infoCount" to the same stock
     * item base that postStockItemList uses.
     */
    @POST("{address}/infoService")
    Call<NewsDetailRSCountResp> postNewsDetailRsCount(@Path(value = "address", encoded = true) String url,
                                                      @Body NewsDetailRSCountReq req);

    /**
     * Shares the "/infoService" path; NewsService sends the method "homePageArticle" to the CFH
     * main page base.
     */
    @POST("{address}/infoService")
    Call<NewsCFHListResp> postNewsCFHList(@Path(value = "address", encoded = true) String url,
                                          @Body NewsCFHListReq req);

    /**
     * Shares the "/infoService" path; NewsService sends the method "news.similarNews" to the
     * similar-news base.
     */
    @POST("{address}/infoService")
    Call<NewsSimilarResp> postSimilarNews(@Path(value = "address", encoded = true) String url,
                                          @Body NewsSimilarReq req);

    /**
     * 获取个股提醒信息.
     *
     * @return Call
     */
    @GET("{address}/api/Stock/Anounce/TimeLine")
    Call<StockItemNoticeEventReminderResp> getStockNoticeTimeline(@Path(value = "address",
            encoded = true) String url, @QueryMap Map<String, Object> params);

    /**
     * 获取研报摘要信息.
     *
     * @return Call
     */
    @GET("{address}/api/Stock/Report/Abstract")
    Call<StockItemReportHeaderResp> getStockReportAbstract(@Path(value = "address",
            encoded = true) String url, @QueryMap Map<String, Object> params);

    /**
     * 获取港股点评信息.
     *
     * @return Call
     */
    @GET("{address}/api/Stock/Report/HKAbstract")
    Call<StockItemReportHKHeaderResp> getStockReportHkAbstract(@Path(value = "address",
            encoded = true) String url, @QueryMap Map<String, Object> params);

    /**
     * 获取问董秘信息.
     *
     * @return Call
     */
    @GET("{address}/api/Stock/Anounce/Question")
    Call<StockItemAskDMResp> getStockAskQuestions(@Path(value = "address", encoded = true) String url, @QueryMap Map<String,
            Object> params);

    /*******************************    other     *********************************/
    // get page body.
    @GET("{address}")
    Call<String> getPageBody(@Path(value = "address", encoded = true) String url);

    /**
     * Has the same signature and request as getPageBody: the whole address is fetched as given,
     * with no query map, and the body comes back as a String.
     */
    @GET("{address}")
    Call<String> getPage(@Path(value = "address", encoded = true) String url);

    /**
     * The fixed ".aspx" path is appended to the Guba base, and the query map carries the device,
     * account and product fields built by buildGubaParams.
     */
    @GET("{address}/read/Article/Collect/HasCollectArticle.aspx")
    Call<NewsDetailCollectStateResp> getCollectState(@Path(value = "address", encoded = true) String url, @QueryMap Map<String,
            Object> params);

    /********************************** 三板api **********************************/
    @GET("{address}/web/webapi")
    Call<SBNews> getSbNews(@Path(value = "address", encoded = true) String url, @QueryMap Map<String, Object> params);

    /**
     * Uses the same "/web/webapi" path as getSbNews, so the "type" value in the query map selects
     * which list the server returns, and the reply is parsed into SBGGYBNews.
     */
    @GET("{address}/web/webapi")
    Call<SBGGYBNews> getSbGgybNews(@Path(value = "address", encoded = true) String url, @QueryMap Map<String, Object> params);

    /**
     * Fetches one third-board live item from "/web/ntbDownload" under the same third-board base as
     * the webapi calls.
     */
    @GET("{address}/web/ntbDownload")
    Call<SBZhiBoNews> getSbZhiBoNews(@Path(value = "address", encoded = true) String url, @QueryMap Map<String, Object> params);
    /***************** third market api *****************/

    @GET("{address}")
    Call<String> getThirdMarketNews(@Path(value = "address", encoded = true) String url, @QueryMap Map<String, Object> params);

    /***************** investment api *****************/

    @GET("{address}")
    Call<String> getInvestmentNews(@Path(value = "address", encoded = true) String url, @QueryMap Map<String, Object> params);
}
