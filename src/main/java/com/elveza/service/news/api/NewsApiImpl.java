/*
 * Turns each news and stock-info query into an HttpRequest whose Retrofit call comes from
 * NewsService or HomeRequests, and reports the outcome asynchronously through NewsEventSender
 * rather than as a return value. Each request method creates the HttpRequest first so its callback
 * can capture the requestId, attaches the call with setCall, and returns the request so the caller
 * can match later events to it. Callbacks sort outcomes into a null body, a success code, an error
 * code and a transport failure, and many send failures through handleError to get fixed codes.
 * Cache getters and savers delegate to the static NewsCache, and the class is a lazily created
 * singleton with no per-request state.
 */
package com.elveza.service.news.api;

import android.text.TextUtils;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.elveza.account.AccountManager;
import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.log.Logger;
import com.elveza.sdk.home.bean.old.MarketAdRequest;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.sdk.home.api.HomeRequests;
import com.elveza.service.news.bean.BigNewsList;
import com.elveza.service.news.bean.GubaCFHListReq;
import com.elveza.service.news.bean.GubaCFHListResp;
import com.elveza.service.news.bean.NewsCFHDataBean;
import com.elveza.service.news.bean.NewsCFHListReq;
import com.elveza.service.news.bean.NewsCFHListResp;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.bean.NewsDetailCollectStateResp;
import com.elveza.service.news.bean.NewsDetailRSCountReq;
import com.elveza.service.news.bean.NewsDetailRSCountResp;
import com.elveza.service.news.bean.NewsItem;
import com.elveza.service.news.bean.NewsListResp;
import com.elveza.service.news.bean.NewsSimilarResp;
import com.elveza.service.news.bean.StockItemAskDMResp;
import com.elveza.service.news.bean.StockItemListReq;
import com.elveza.service.news.bean.StockItemListResp;
import com.elveza.service.news.bean.StockItemNoticeEventReminderResp;
import com.elveza.service.news.bean.StockItemReportHKHeaderResp;
import com.elveza.service.news.bean.StockItemReportHeaderResp;
import com.elveza.service.news.bean.TabSelfListReq;
import com.elveza.service.news.bean.TabSelfListResp;
import com.elveza.service.news.bean.TopicInfo;
import com.elveza.service.news.cache.NewsCache;
import com.elveza.service.news.event.NewsEventSender;
import com.elveza.service.news.api2.NewsService;
import com.elveza.service.news.thirdmarket.bean.SBGGYBItem;
import com.elveza.service.news.thirdmarket.bean.SBGGYBNews;
import com.elveza.service.news.thirdmarket.bean.SBNewItem;
import com.elveza.service.news.thirdmarket.bean.SBNews;
import com.elveza.service.news.thirdmarket.bean.SBZhiBoNews;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻Api实现
 */
public class NewsApiImpl implements NewsApi {

    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unlocked first check of getInstance.
     */
    private static volatile NewsApi instance = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private NewsApiImpl() {
    }

    /**
     * Double-checked locking. The outer null test skips the lock once the singleton exists, and
     * the inner test stops two threads that both passed the outer test from each creating an
     * instance.
     */
    public static NewsApi getInstance() {
        if (instance == null) {
            synchronized (NewsApiImpl.class) {
                if (instance == null) {
                    instance = new NewsApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Shared callback for the NewsListResp requests. A null body posts -10000003 with the busy
     * message, rc 1 posts the whole response as payload, any other rc posts only rc and message,
     * and failures go through handleError. requestId is captured by value, so the callback holds
     * no reference to the HttpRequest.
     */
    private static Callback<NewsListResp> newNewsListCallback(final int requestId) {
        return new EMCallback<NewsListResp>() {
            @Override
            public void onResponse(Call<NewsListResp> call, Response<NewsListResp> httpResponse) {
                NewsListResp newsResp = httpResponse.body();
                if (newsResp == null) {
                    Logger.info("NewsApi", "getNewsCallback onSuccess but data is null，response code:" + httpResponse.code());
                    NewsEventSender.postMessage(requestId, -10000003, "服务器现在忙!");
                } else {
                    Logger.info("NewsApi", "getNewsCallback onSuccess rc = " + newsResp.getRc() + ", msg = " + newsResp.getMe());
                    // For this callback success is rc == 1, unlike the TabSelf, StockItem and CFH
                    // list calls below, which treat 0 as success.
                    if (newsResp.getRc() == 1) {
                        NewsEventSender.postWithMessage(requestId, newsResp.getRc(), newsResp.getMe(), newsResp);
                    } else {
                        NewsEventSender.postMessage(requestId, newsResp.getRc(), newsResp.getMe());
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsListResp> call, Throwable t) {
                Logger.error("NewsApi", "getNewsCallback onFail：", t);
                handleError(t, requestId);
            }
        };
    }

    /**
     * Reads the NewsItem list stored under cacheKey by saveNewsList; loadNewsItems reads the same
     * store.
     */
    @Override
    public ArrayList<NewsItem> getCachedNews(String cacheKey) {
        return NewsCache.getNewsList(cacheKey);
    }

    @Override
    public ArrayList<NewsCFHDataBean> getCachedCFH(String cacheKey) {
        return NewsCache.getNewsCFHList(cacheKey);
    }

    /**
     * Banner news page of 20 items. When isLastUrl is true the flag is replaced by null, so
     * fetchBannerNews receives no flag; otherwise the caller's flag is passed through unchanged.
     */
    @Override
    public HttpRequest getNewsByFlagAndCode(boolean isLastUrl, String code, String flag) {
        // Created before the call is built so that its requestId exists for the callback to
        // capture.
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchBannerNews(code, 20, isLastUrl ? null : flag,
                newNewsListCallback(request.requestId)));
        return request;
    }

    /**
     * Same as getNewsByFlagAndCode but through fetchColumnNews. Both share newNewsListCallback, so
     * their events look alike and differ only in requestId.
     */
    @Override
    public HttpRequest getNewsByTagFlag(boolean isLastUrl, String code, String flag) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchColumnNews(code, 20, isLastUrl ? null : flag,
                newNewsListCallback(request.requestId)));
        return request;
    }

    /**
     * Passes type in the position where getNewsByTagFlag passes the page size 20, and always sends
     * a null flag.
     */
    @Override
    public HttpRequest getNewsByType(String code, int type) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchColumnNews(code, type, null, newNewsListCallback(request.requestId)));
        return request;
    }


    /**
     * Chooses one of two endpoints from flag. When flag is null or equals none of the compared
     * literals, it fetches a NewsContentResp through fetchNewsContent; otherwise it fetches
     * SBZhiBoNews through fetchSbZhiBoNews. The first branch uses the requestId-only post methods
     * and handleError, while the second tags every event with event id 401 and posts a plain error
     * on any failure.
     */
    @Override
    public HttpRequest getCFHByFlag(boolean isLastUrl, String mUrl, String flag) {
        final HttpRequest request = new HttpRequest();
        // The null test comes first so equals is never called on a null flag.
        if (flag == null || !(flag.equals("") || flag.equals("") || flag.equals(""))) {
            request.setCall(NewsService.fetchNewsContent(isLastUrl, mUrl, flag, new EMCallback<NewsContentResp>() {
                @Override
                public void onResponse(Call<NewsContentResp> call, Response<NewsContentResp> httpResponse) {
                    NewsContentResp contentResp = httpResponse.body();
                    if (contentResp == null) {
                        Logger.info("NewsApi", "getNewsContent onSuccess but data is null，response code:" + httpResponse.code());
                        // A null body here posts -2 with an empty message, not the -10000003 used
                        // by newNewsListCallback.
                        NewsEventSender.postMessage(request.requestId, -2, "");
                    } else {
                        Logger.info("NewsApi", "getNewsContent onSuccess rc = " + contentResp.getRc() + ", msg = " + contentResp.getMe());
                        if (contentResp.getRc() == 1) {
                            NewsEventSender.postWithMessage(request.requestId, contentResp.getRc(), contentResp.getMe(), contentResp);
                        } else {
                            NewsEventSender.postMessage(request.requestId, contentResp.getRc(), contentResp.getMe());
                        }
                    }
                }

                @Override
                public void onFailure(Call<NewsContentResp> call, Throwable t) {
                    Logger.error("NewsApi", "getNewsContent onFail：", t);
                    handleError(t, request.requestId);
                }
            }));
        } else {
            request.setCall(NewsService.fetchSbZhiBoNews(mUrl, flag, new EMCallback<SBZhiBoNews>() {
                @Override
                public void onResponse(Call<SBZhiBoNews> call, Response<SBZhiBoNews> httpResponse) {
                    SBZhiBoNews news = httpResponse.body();
                    if (news == null) {
                        // A null body posts error code -2 under event id 401.
                        NewsEventSender.postErrorCode(request.requestId, 401, -2, "");
                    } else {
                        // A body whose text is null counts as a failure even though the call
                        // returned, so a success event from this branch always carries non-null
                        // text.
                        if (news.getText() != null) {
                            NewsEventSender.postSuccess(request.requestId, 401, news);
                        } else {
                            NewsEventSender.postError(request.requestId, 401);
                        }
                    }
                }

                @Override
                public void onFailure(Call<SBZhiBoNews> call, Throwable t) {
                    // handleError is not used here, so parse errors and HTTP failures produce the
                    // same plain 401 error.
                    NewsEventSender.postError(request.requestId, 401);
                }
            }));
        }
        return request;
    }

    /**
     * Fetches 20 push news items for cid as a BigNewsList under event id 203. rc 1 posts the list
     * with its rc and message through postResult, and any other rc is posted as an error code.
     */
    @Override
    public HttpRequest getCFHUrl(String cid) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchPushNews(cid, 20, new EMCallback<BigNewsList>() {
            @Override
            public void onResponse(Call<BigNewsList> call, Response<BigNewsList> httpResponse) {
                BigNewsList bigNewsList = httpResponse.body();
                if (bigNewsList == null) {
                    NewsEventSender.postErrorCode(request.requestId, 203, -2, "");
                } else if (bigNewsList.getRc() == 1) {
                    NewsEventSender.postResult(request.requestId, 203, bigNewsList.getRc(), bigNewsList.getMe(), bigNewsList);
                } else {
                    NewsEventSender.postErrorCode(request.requestId, 203, bigNewsList.getRc(), bigNewsList.getMe());
                }
            }

            @Override
            public void onFailure(Call<BigNewsList> call, Throwable t) {
                NewsEventSender.postError(request.requestId, 203);
            }
        }));
        return request;
    }

    /**
     * Fixed key that does not depend on any argument.
     */
    @Override
    public String getCacheKey() {
        return "news";
    }

    /**
     * Always returns 1; this class keeps no paging state.
     */
    @Override
    public int getPageIndex() {
        return 1;
    }

    /**
     * 24 * 60 * 60 * 1000 * 7 = 604,800,000 ms, which is seven days. The product is computed in
     * int arithmetic and only then widened to long. It stays below Integer.MAX_VALUE
     * (2,147,483,647), but a factor of 25 days or more would overflow before widening.
     */
    @Override
    public long getTimestamp() {
        return 24 * 60 * 60 * 1000 * 7;
    }

    /**
     * Stores the content under its url; getCachedContent reads it back by the same url.
     */
    @Override
    public void saveContent(String url, NewsContentResp contentResp) {
        NewsCache.saveNewsContent(url, contentResp);
    }

    @Override
    public NewsContentResp getCachedContent(String url) {
        return NewsCache.getNewsContent(url);
    }

    /**
     * Requests the HK report header for cid. On rc 1 only getDataBean is posted, not the whole
     * response, so listeners receive the data bean type.
     */
    @Override
    public HttpRequest getNewsDetailUrl(String cid) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchStockReportHKHeader(cid, new EMCallback<StockItemReportHKHeaderResp>() {
            @Override
            public void onResponse(Call<StockItemReportHKHeaderResp> call, Response<StockItemReportHKHeaderResp> httpResponse) {
                StockItemReportHKHeaderResp headerResp = httpResponse.body();
                if (headerResp == null) {
                    NewsEventSender.postMessage(request.requestId, -2, "");
                } else {
                    if (headerResp.getRc() == 1) {
                        // The payload is the inner data bean, while getCommentUrl below posts its
                        // whole response object.
                        NewsEventSender.postWithMessage(request.requestId, headerResp.getRc(), headerResp.getMe(), headerResp.getDataBean());
                    } else {
                        NewsEventSender.postMessage(request.requestId, headerResp.getRc(), headerResp.getMe());
                    }
                }
            }

            @Override
            public void onFailure(Call<StockItemReportHKHeaderResp> call, Throwable t) {
                handleError(t, request.requestId);
            }
        }));
        return request;
    }

    /**
     * Asks fetchStockAskDM about cid. rc 1 posts the whole StockItemAskDMResp, and failures go
     * through handleError.
     */
    @Override
    public HttpRequest getCommentUrl(String cid) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchStockAskDM(cid, new EMCallback<StockItemAskDMResp>() {
            @Override
            public void onResponse(Call<StockItemAskDMResp> call, Response<StockItemAskDMResp> httpResponse) {
                StockItemAskDMResp askDMResp = httpResponse.body();
                if (askDMResp == null) {
                    NewsEventSender.postMessage(request.requestId, -2, "");
                } else {
                    if (askDMResp.getRc() == 1) {
                        NewsEventSender.postWithMessage(request.requestId, askDMResp.getRc(), askDMResp.getMe(), askDMResp);
                    } else {
                        NewsEventSender.postMessage(request.requestId, askDMResp.getRc(), askDMResp.getMe());
                    }
                }
            }

            @Override
            public void onFailure(Call<StockItemAskDMResp> call, Throwable t) {
                handleError(t, request.requestId);
            }
        }));
        return request;
    }

    /**
     * Similar-news lookup keyed by callCode. This response uses code and message instead of rc and
     * me, success is code 0, and only getData is posted as payload.
     */
    @Override
    public HttpRequest getShareUrl(String callCode) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchSimilarNews(callCode, new EMCallback<NewsSimilarResp>() {
            @Override
            public void onResponse(Call<NewsSimilarResp> call, Response<NewsSimilarResp> httpResponse) {
                NewsSimilarResp similarResp = httpResponse.body();
                if (similarResp == null) {
                    NewsEventSender.postMessage(request.requestId, -2, "");
                } else {
                    if (similarResp.getCode() == 0) {
                        NewsEventSender.postWithMessage(request.requestId, similarResp.getCode(), similarResp.getMessage(), similarResp.getData());
                    } else {
                        NewsEventSender.postMessage(request.requestId, similarResp.getCode(), similarResp.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsSimilarResp> call, Throwable t) {
                handleError(t, request.requestId);
            }
        }));
        return request;
    }


    /**
     * Fetches NewsDetailRSCountResp for bean under event id 2021. Code 0 posts the whole response
     * through postResult, and any other code is posted with its message as an error code.
     */
    @Override
    public HttpRequest getDetailRSCount(NewsDetailRSCountReq.ArgsBean bean) {
        final HttpRequest httpRequest = new HttpRequest();
        httpRequest.setCall(NewsService.fetchNewsDetailRsCount(bean, new EMCallback<NewsDetailRSCountResp>() {
            @Override
            public void onResponse(Call<NewsDetailRSCountResp> call, Response<NewsDetailRSCountResp> httpResponse) {
                NewsDetailRSCountResp response = httpResponse.body();
                if (response == null) {
                    NewsEventSender.postErrorCode(httpRequest.requestId, 2021, -2, "");
                } else {
                    if (response.getCode() == 0) {
                        NewsEventSender.postResult(httpRequest.requestId, 2021, response.getCode(), response.getMessage(), response);
                    } else {
                        NewsEventSender.postErrorCode(httpRequest.requestId, 2021, response.getCode(), response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsDetailRSCountResp> call, Throwable t) {
                // Any failure posts a plain 2021 error without handleError's code mapping.
                NewsEventSender.postError(httpRequest.requestId, 2021);
            }
        }));
        return httpRequest;
    }


    /**
     * Queries fetchCollectState with cid and mUrl under event id 2022. rc 1 posts getRe as the
     * payload, and other rc values are posted as error codes.
     */
    @Override
    public HttpRequest getNewsByCode(String cid, String mUrl) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchCollectState(cid, mUrl, new EMCallback<NewsDetailCollectStateResp>() {
            @Override
            public void onResponse(Call<NewsDetailCollectStateResp> call, Response<NewsDetailCollectStateResp> httpResponse) {
                NewsDetailCollectStateResp collectResp = httpResponse.body();
                if (collectResp == null) {
                    NewsEventSender.postErrorCode(request.requestId, 2022, -2, "");
                } else {
                    if (collectResp.getRc() == 1) {
                        NewsEventSender.postResult(request.requestId, 2022,
                                collectResp.getRc(), collectResp.getMe(), collectResp.getRe());
                    } else {
                        NewsEventSender.postErrorCode(request.requestId, 2022,
                                collectResp.getRc(), collectResp.getMe());
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsDetailCollectStateResp> call, Throwable t) {
                NewsEventSender.postError(request.requestId, 2022);
            }
        }));
        return request;
    }

    /**
     * Builds a MarketAdRequest from the four fund arguments, the current UID and the fixed page id
     * app_news. login is true only when the UID is non-empty, so a null or empty UID marks the
     * request as logged out.
     */
    @Override
    public HttpRequest getNewsWithFlags(String hsFundId, boolean hsLogin, String hkFundId, boolean hkLogin) {
        final HttpRequest request = new HttpRequest();
        // Read once when the request is built, so a later account change does not alter this
        // request.
        String uid = AccountManager.AccountInfo.getUID();
        request.setCall(HomeRequests.postMarketAd(new MarketAdRequest()
                        .args(new MarketAdRequest.Args()
                                .uid(uid)
                                .hsFundId(hsFundId)
                                .hsLogin(hsLogin)
                                .hkFundId(hkFundId)
                                .hkLogin(hkLogin)
                                .pageId("app_news")
                                .login(!TextUtils.isEmpty(uid))),
                new EMCallback<MarketAdResponse>() {
                    @Override
                    public void onResponse(Call<MarketAdResponse> call,
                                          Response<MarketAdResponse> response) {
                        MarketAdResponse marketAdResponse = response.body();
                        // A null body posts -10000002 with an empty message and returns early.
                        if (marketAdResponse == null) {
                            NewsEventSender.postMessage(request.requestId, -10000002, "");
                            return;
                        }
                        // Only a successful response posts an event; when isSuccess is false,
                        // onResponse returns without posting anything for this requestId.
                        if (marketAdResponse.isSuccess()) {
                            NewsEventSender.postObjects(request.requestId, marketAdResponse,"");
                        }
                    }

                    @Override
                    public void onFailure(Call<MarketAdResponse> call, Throwable t) {
                        handleError(t, request.requestId);
                    }
                }));
        return request;
    }

    /**
     * Self-selected tab list. Success here is rc 0, not 1, and the posted payload is getDataBean.
     */
    @Override
    public HttpRequest getTabSelfList(TabSelfListReq.ListItem listItem) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchTabSelfList(listItem, new EMCallback<TabSelfListResp>() {
            @Override
            public void onResponse(Call<TabSelfListResp> call, Response<TabSelfListResp> httpResponse) {
                TabSelfListResp response = httpResponse.body();
                if (response == null) {
                    NewsEventSender.postMessage(request.requestId, -2, "");
                } else {
                    if (response.getRc() == 0) {
                        NewsEventSender.postWithMessage(request.requestId, response.getRc(), response.getMe(), response.getDataBean());
                    } else {
                        NewsEventSender.postMessage(request.requestId, response.getRc(), response.getMe());
                    }
                }
            }

            @Override
            public void onFailure(Call<TabSelfListResp> call, Throwable t) {
                handleError(t, request.requestId);
            }
        }));
        return request;
    }

    /**
     * Same shape as getTabSelfList with stockCode added to the request; rc 0 is success and
     * getDataBean is the payload.
     */
    @Override
    public HttpRequest getStockItemList(StockItemListReq.ListItem item, String stockCode) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchStockItemList(item, stockCode, new EMCallback<StockItemListResp>() {
            @Override
            public void onResponse(Call<StockItemListResp> call, Response<StockItemListResp> httpResponse) {
                StockItemListResp response = httpResponse.body();
                if (response == null) {
                    NewsEventSender.postMessage(request.requestId, -2, "");
                } else {
                    if (response.getRc() == 0) {
                        NewsEventSender.postWithMessage(request.requestId, response.getRc(), response.getMe(), response.getDataBean());
                    } else {
                        NewsEventSender.postMessage(request.requestId, response.getRc(), response.getMe());
                    }
                }
            }

            @Override
            public void onFailure(Call<StockItemListResp> call, Throwable t) {
                handleError(t, request.requestId);
            }
        }));
        return request;
    }

    /**
     * Guba CFH list using code and message with code 0 as success. A null body posts -10000003
     * with the busy message, as newNewsListCallback does.
     */
    @Override
    public HttpRequest getGubaCFHList(GubaCFHListReq.ArgsBean item) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchGubaCFHList(item, new EMCallback<GubaCFHListResp>() {
            @Override
            public void onResponse(Call<GubaCFHListResp> call, Response<GubaCFHListResp> httpResponse) {
                GubaCFHListResp response = httpResponse.body();
                if (response == null) {
                    NewsEventSender.postMessage(request.requestId, -10000003, "服务器现在忙!");
                } else {
                    if (response.getCode() == 0) {
                        NewsEventSender.postWithMessage(request.requestId, response.getCode(), response.getMessage(), response.getData());
                    } else {
                        NewsEventSender.postMessage(request.requestId, response.getCode(), response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<GubaCFHListResp> call, Throwable t) {
                handleError(t, request.requestId);
            }
        }));
        return request;
    }

    /**
     * Calls NewsCache.markNewsRead with cacheKey and does nothing else.
     */
    @Override
    public void clearCache(String cacheKey) {
        NewsCache.markNewsRead(cacheKey);
    }

    @Override
    public HashSet<String> getReadIds(){
        return NewsCache.getReadNewsIds();
    }


    public ArrayList<NewsItem> loadNewsItems(String cacheKey) {
        return NewsCache.getNewsList(cacheKey);
    }

    @Override
    public void saveNewsList(String cacheKey, ArrayList<NewsItem> newsList) {
        NewsCache.saveNewsList(cacheKey, newsList);
    }

    @Override
    public void saveCFH(String cacheKey, ArrayList<NewsCFHDataBean> newsList) {
        NewsCache.saveNewsCFHList(cacheKey, newsList);
    }

    /**
     * Loads the news list through loadNewsItems with a fixed key instead of one supplied by the
     * caller.
     */
    @Override
    public ArrayList<NewsItem> getCachedNewsList() {
        return loadNewsItems("");
    }


    /**
     * Maps a failure to an event for requestId-only listeners. Gson's JsonParseException or
     * MalformedJsonException, raised when a body cannot be converted, becomes -10000002 with an
     * empty message. EMCallback's EMHttpResponseFailureException becomes -10000003 with the busy
     * message. Anything else, such as an IOException, posts a plain error with 0.
     */
    public static void handleError(Throwable throwable, int requestId) {
        if (throwable instanceof JsonParseException || throwable instanceof MalformedJsonException) {
            NewsEventSender.postMessage(requestId, -10000002, "");
        } else if (throwable instanceof EMCallback.EMHttpResponseFailureException) {
            NewsEventSender.postMessage(requestId, -10000003, "服务器现在忙!");
        } else {
            NewsEventSender.postError(requestId, 0);
        }
    }

    /**
     * CFH list request. rc 0 is success with getData as payload, and failures go through
     * handleError.
     */
    @Override
    public HttpRequest getCFHList(final NewsCFHListReq.ArgsBean item) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchNewsCFHList(item, new EMCallback<NewsCFHListResp>() {
            @Override
            public void onResponse(Call<NewsCFHListResp> call, Response<NewsCFHListResp> httpResponse) {
                NewsCFHListResp response = httpResponse.body();
                if (response == null) {
                    NewsEventSender.postMessage(request.requestId, -2, "");
                } else {
                    if (response.getRc() == 0) {
                        NewsEventSender.postWithMessage(request.requestId, response.getRc(), response.getMe(), response.getData());
                    } else {
                        NewsEventSender.postMessage(request.requestId, response.getRc(), response.getMe());
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsCFHListResp> call, Throwable t) {
                handleError(t, request.requestId);
            }
        }));
        return request;
    }

    /**
     * Third-market news by code and tag under event id 202. The body arrives as a String and is
     * posted unparsed, and any non-null body counts as success because no rc is checked.
     */
    @Override
    public HttpRequest getNewsByTag(String code, String tag) {

        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchThirdMarketNews(code, tag, new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                String body = httpResponse.body();
                if (body == null) {
                    NewsEventSender.postErrorCode(request.requestId, 202, -2, "");
                } else {
                    NewsEventSender.postSuccess(request.requestId, 202, body);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                NewsEventSender.postError(request.requestId, 202);
            }
        }));
        return request;
    }

    /**
     * Topic page request under event id 204 that parses the String body itself. The body is read
     * with JSONObject for rc and me, and only rc 1 continues to TopicInfo.parse and a postResult.
     * For example, rc 3 with message m posts error code 3 and m, while malformed JSON posts rc 0
     * and me null because the defaults are never overwritten.
     */
    @Override
    public HttpRequest getThirdMarketUrl(String page) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchTopicNews(page, new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String value = response.body();

                // Defaults that are posted when parsing fails before either value is assigned.
                int rc = 0;
                String me = null;
                if (value == null) {
                    NewsEventSender.postErrorCode(request.requestId, 204, -2, "");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    rc = jsonObject.optInt("");
                    me = jsonObject.optString("");
                    if (rc == 1) {
                        TopicInfo topicInfo = TopicInfo.parse(value);
                        NewsEventSender.postResult(request.requestId, 204, rc, me, topicInfo);
                        // Returning here keeps the error post below from also firing after a
                        // success.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for any rc other than 1 and after a JSONException.
                NewsEventSender.postErrorCode(request.requestId, 204, rc, me);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                NewsEventSender.postError(request.requestId, 204);
            }
        }));
        return request;
    }

    /**
     * Notice and event reminder page for item at pageIndex with pageSize. Every branch passes 4010
     * in the rc slot instead of the response rc, so branches differ only in message and payload.
     * rc 1 posts getListItem, and a failure posts the text network error! without handleError.
     */
    @Override
    public HttpRequest getNewsPage(String item, int pageIndex, int pageSize){
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchStockNoticeEventReminder(item, pageIndex, pageSize, new EMCallback<StockItemNoticeEventReminderResp>() {
            @Override
            public void onResponse(Call<StockItemNoticeEventReminderResp> call, Response<StockItemNoticeEventReminderResp> response) {
                StockItemNoticeEventReminderResp respBean = response.body();
                if (respBean == null) {
                    NewsEventSender.postMessage(request.requestId, 4010, "");
                } else {
                    if (respBean.getRc() == 1) {
                        NewsEventSender.postWithMessage(request.requestId, 4010, respBean.getMe(), respBean.getListItem());
                    } else {
                        NewsEventSender.postMessage(request.requestId, 4010, respBean.getMe());
                    }
                }
            }

            @Override
            public void onFailure(Call<StockItemNoticeEventReminderResp> call, Throwable t) {
                NewsEventSender.postMessage(request.requestId, 4010, "network error!");
            }
        }));
        return request;
    }
    
    /**
     * Report header page. rc 1 posts getData, other rc values post rc and message, and failures go
     * through handleError.
     */
    @Override
    public HttpRequest getNewsByPage(String item, int pageIndex) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchStockReportHeader(item, pageIndex, new EMCallback<StockItemReportHeaderResp>() {
            @Override
            public void onResponse(Call<StockItemReportHeaderResp> call, Response<StockItemReportHeaderResp> response) {
                StockItemReportHeaderResp respBean = response.body();
                if (respBean == null) {
                    NewsEventSender.postMessage(request.requestId, -2, "");
                } else {
                    if (respBean.getRc() == 1) {
                        NewsEventSender.postWithMessage(request.requestId, respBean.getRc(), respBean.getMe(), respBean.getData());
                    } else {
                        NewsEventSender.postMessage(request.requestId, respBean.getRc(), respBean.getMe());
                    }
                }
            }

            @Override
            public void onFailure(Call<StockItemReportHeaderResp> call, Throwable t) {
                handleError(t, request.requestId);
            }
        }));
        return request;
    }

    /**
     * Investment news under event id 501. Like getNewsByTag, any non-null String body is posted as
     * it is, with no rc check.
     */
    @Override
    public HttpRequest getStockList(int type, int pageSize, String param) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchInvestmentNews(type, pageSize, param, new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (body == null) {
                    NewsEventSender.postErrorCode(request.requestId, 501, -2, "");
                } else {
                    NewsEventSender.postSuccess(request.requestId, 501, body);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                NewsEventSender.postError(request.requestId, 501);
            }
        }));
        return request;
    }

    /**
     * Cached third-market lists are read and written in pairs by cacheKey: getCachedSBNewItems
     * with saveSBNewItems, and getCachedSBGGYBItems with saveSBGGYBItems.
     */
    @Override
    public ArrayList<SBNewItem> getCachedSBNewItems(String cacheKey) {
        return NewsCache.getSBNewList(cacheKey);
    }

    @Override
    public ArrayList<SBGGYBItem> getCachedSBGGYBItems(String cacheKey) {
        return NewsCache.getSBGGYBList(cacheKey);
    }

    /**
     * Third-market news page of 20 under event id 200. When isLastUrl is true the type argument is
     * replaced by 1, so the caller's type is ignored; page is sent either way.
     */
    @Override
    public HttpRequest getNewsPageByFlag(boolean isLastUrl, String mUrl, int type, int page) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchSbNews(mUrl, 20, isLastUrl ? 1 : type, page, newSbNewsCallback(request.requestId, 200)));
        return request;
    }

    @Override
    public void saveSBNewItems(String cacheKey, ArrayList<SBNewItem> newItems) {
        NewsCache.saveSBNewList(cacheKey, newItems);
    }

    @Override
    public void saveSBGGYBItems(String cacheKey, ArrayList<SBGGYBItem> ggybItems) {
        NewsCache.saveSBGGYBList(cacheKey, ggybItems);
    }

    /**
     * Shared callback for SBNews requests, tagged with eventId. A body whose getRecords is null is
     * reported as an error, so a success event always carries non-null records. Transport failures
     * post the same plain error without handleError.
     */
    private static Callback<SBNews> newSbNewsCallback(final int requestId, final int eventId) {
        return new EMCallback<SBNews>() {
            @Override
            public void onResponse(Call<SBNews> call, Response<SBNews> httpResponse) {
                SBNews news = httpResponse.body();
                if (news == null) {
                    NewsEventSender.postErrorCode(requestId, eventId, -2, "");
                } else {
                    if (news.getRecords() != null) {
                        NewsEventSender.postSuccess(requestId, eventId, news);
                    } else {
                        NewsEventSender.postError(requestId, eventId);
                    }
                }
            }

            @Override
            public void onFailure(Call<SBNews> call, Throwable t) {
                NewsEventSender.postError(requestId, eventId);
            }
        };
    }

    /**
     * Mirror of newSbNewsCallback for SBGGYBNews, with the same three outcomes and the same
     * records check.
     */
    private static Callback<SBGGYBNews> newSbGgybNewsCallback(final int requestId, final int eventId) {
        return new EMCallback<SBGGYBNews>() {
            @Override
            public void onResponse(Call<SBGGYBNews> call, Response<SBGGYBNews> httpResponse) {
                SBGGYBNews news = httpResponse.body();
                if (news == null) {
                    NewsEventSender.postErrorCode(requestId, eventId, -2, "");
                } else {
                    if (news.getRecords() != null) {
                        NewsEventSender.postSuccess(requestId, eventId, news);
                    } else {
                        NewsEventSender.postError(requestId, eventId);
                    }
                }
            }

            @Override
            public void onFailure(Call<SBGGYBNews> call, Throwable t) {
                NewsEventSender.postError(requestId, eventId);
            }
        };
    }

    /**
     * Raw HTML for code under event id 202. A non-null body is posted through postResult with rc 0
     * and an empty message, whereas getNewsByTag uses postSuccess under the same event id.
     */
    @Override
    public HttpRequest getLiveUrl(String code) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchRawHtml(code, new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                String body = httpResponse.body();
                if (body == null) {
                    NewsEventSender.postErrorCode(request.requestId, 202, -2, "");
                } else {
                    NewsEventSender.postResult(request.requestId, 202, 0, "", body);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                NewsEventSender.postError(request.requestId, 202);
            }
        }));
        return request;
    }

    /**
     * Same as getLiveUrl but through fetchRawText. Because it shares event id 202, listeners can
     * tell these events apart only by requestId.
     */
    @Override
    public HttpRequest getRankUrl(String code) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchRawText(code, new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                String body = httpResponse.body();
                if (body == null) {
                    NewsEventSender.postErrorCode(request.requestId, 202, -2, "");
                } else {
                    NewsEventSender.postResult(request.requestId, 202, 0, "", body);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                NewsEventSender.postError(request.requestId, 202);
            }
        }));
        return request;
    }

    /**
     * Same pattern through fetchRawPage, also under event id 202, with extra android.util.Log
     * output that includes the full body.
     */
    @Override
    public HttpRequest getFeedUrl(String code) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchRawPage(code, new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> httpResponse) {
                String body = httpResponse.body();
                if (body == null) {
                    Log.i("SBDataFagment","onSuccess----->");
                    NewsEventSender.postErrorCode(request.requestId, 202, -2, "");
                } else {
                    Log.i("SBDataFagment","onSuccess----->"+body);
                    NewsEventSender.postResult(request.requestId, 202, 0, "", body);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.i("SBDataFagment","onFail----->"+t.toString());
                NewsEventSender.postError(request.requestId, 202);
            }
        }));
        return request;
    }


    /**
     * GGYB variant of getNewsPageByFlag: 20 items, type replaced by 1 when isLastUrl is true,
     * event id 200, and no page argument.
     */
    @Override
    public HttpRequest getNewsByFlag(boolean isLastUrl, String mUrl, int type) {
        final HttpRequest request = new HttpRequest();
        request.setCall(NewsService.fetchSbGgybNews(mUrl, 20, isLastUrl ? 1 : type, newSbGgybNewsCallback(request.requestId, 200)));
        return request;
    }

    /**
     * Stores the SBZhiBoNews under newsId in NewsCache.
     */
    @Override
    public void saveZhiBoNews(String newsId, SBZhiBoNews news) {
        NewsCache.saveSBZhiBoNews(newsId, news);
    }
}
