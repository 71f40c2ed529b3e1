/*
 * Implements FlowApi by building each request through HomeRequests, attaching a callback and
 * returning the HttpRequest that holds the call. Results are not return values: they are posted on
 * the greenrobot EventBus as HomeEvent objects carrying the caller's request id and an event code.
 * POST bodies for the recommend endpoints are wrapped by buildRequestBody, and each caller names
 * the remote method afterwards. DbCache holds raw feed responses, ad responses keyed by position
 * and request, and read ids in seven daily buckets. EventCallback serves the endpoints that need
 * no post-processing.
 */
package com.elveza.sdk.home.flow;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.NetworkEvent;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceIds;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.library.cache.db.CacheObject;
import com.elveza.library.cache.db.DbCache;
import com.elveza.sdk.home.FlowResponseParser;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.api.HomeRequests;
import com.elveza.sdk.home.cache.HomeCacheLoader;
import com.elveza.sdk.home.bean.BaseFlowItem;
import com.elveza.sdk.home.bean.FlowRequestBody;
import com.elveza.sdk.home.bean.old.MarketAdRequest;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.threadpool.EMThreadFactory;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class FlowApiImpl implements FlowApi {

    private static final String LOG_TAG = FlowApiImpl.class.getSimpleName();

    private static FlowApiImpl instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static FlowApi getInstance() {
        if (instance == null) {
            instance = new FlowApiImpl();
        }
        return instance;
    }

    @Override
    public HttpRequest fetchRecommendTabs(String url) {
        final HttpRequest httpRequest = new HttpRequest();
        // The raw response string is posted as event 601 through EventCallback, marked success
        // only when the body is non-null.
        httpRequest.setCall(HomeRequests.getByUrl(url, new EventCallback<String>(httpRequest.requestId, 601)));
        return httpRequest;
    }

    @Override
    public HttpRequest fetchRecommendInfo(String recommendType, int page, String pageParam) {
        final HttpRequest httpRequest = new HttpRequest();
        // The first parameter is used as the device id; an empty or null value falls back to the
        // id from DeviceIds.
        String deviceId = recommendType;
        if (TextUtils.isEmpty(recommendType))
            deviceId = DeviceIds.getDeviceId(AppContext.getContext());

        FlowRequestBody requestBody = buildRequestBody(new FlowRequestBody.FetchRecommendArg(deviceId,
                page, pageParam));
        // buildRequestBody leaves the method unset, so each caller names the remote method right
        // after building the body.
        requestBody.setMethod("advise.recommendInfo");
        httpRequest.setCall(HomeRequests.postFlow(requestBody, new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                NetworkEvent event = new HomeEvent().requestId(httpRequest.requestId).type(603).success();
                // The parsed feed becomes the event data, and the raw body is stored through
                // cacheFlowResponse before the event is posted. This path marks the event success
                // whenever a response arrives.
                event.data(FlowResponseParser.getInstance().parse(body));
                cacheFlowResponse(body);
                de.greenrobot.event.EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                de.greenrobot.event.EventBus.getDefault().post(new HomeEvent().requestId(httpRequest.requestId).type(603));
            }

        }));
        return httpRequest;
    }

    @Override
    public HttpRequest deleteRecommendInfo(String recommendType, BaseFlowItem item) {
        final HttpRequest httpRequest = new HttpRequest();
        FlowRequestBody requestBody = buildRequestBody(FlowRequestBody.DeleteRecommendArg.make(recommendType, item));
        requestBody.setMethod("advise.deleteInfo");
        httpRequest.setCall(HomeRequests.postFlow(requestBody, new EMCallback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The event starts unsuccessful and gains success only when the JSON body has code
                // 0. A missing code reads as -1, and a body that fails to parse leaves it
                // unsuccessful. The event is posted in every case.
                NetworkEvent event = new HomeEvent().requestId(httpRequest.requestId).type(610);
                String body = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        event.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                de.greenrobot.event.EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                de.greenrobot.event.EventBus.getDefault().post(new HomeEvent().requestId(httpRequest.requestId).type(610));
            }

        }));
        return httpRequest;
    }

    @Override
    public HttpRequest fetchConceptIndustry() {
        HttpRequest httpRequest = new HttpRequest();
        // The concept/industry argument is built from null, and the raw reply is posted as event
        // 611.
        FlowRequestBody requestBody = buildRequestBody(FlowRequestBody.ConceptIndustryArg.make(null));
        requestBody.setMethod("advise.conceptIndustry");
        httpRequest.setCall(HomeRequests.postFlow(requestBody, new EventCallback<String>(httpRequest.requestId, 611)));
        return httpRequest;
    }

    @Override
    public HttpRequest reportColdBoot(String deviceId, List<String> labels) {
        HttpRequest httpRequest = new HttpRequest();
        FlowRequestBody requestBody = buildRequestBody(FlowRequestBody.ReportPortraitArg.make(deviceId, labels));
        requestBody.setMethod("advise.coldBoot");
        httpRequest.setCall(HomeRequests.postFlow(requestBody, new EventCallback<String>(httpRequest.requestId, 613)));
        return httpRequest;
    }

    /**
     * Policy 0 returns a cached response only when isCacheValid holds and otherwise falls through
     * to the network. Policy 1 never reaches the network: it serves the cached row whatever its
     * validity, or posts an unsuccessful 609 and returns null. Any other value skips the cache.
     * When the cache answers, a success 609 with fromCache set is also posted. After a network
     * request the method returns null, and the result arrives later as 609 with the position as
     * extra.
     */
    @Override
    public MarketAdResponse getMarketAd(final MarketAdRequest request, final String position, int cachePolicy) {

        LogUtil.log(LOG_TAG, "start fetch ad " + position + " category : " + cachePolicy);

        boolean cacheFirst = (cachePolicy == 0);
        // Policy 1 sets networkFirst, which below serves the cache and never falls back to the
        // network.
        boolean networkFirst = (cachePolicy == 1);
        boolean needFetchByCache = cacheFirst || networkFirst;

        if (needFetchByCache) {
            // The row is addressed by the shared ad key, the placement position and the request's
            // own cacheKey, so different requests for one position are kept apart.
            MarketAdResponse marketAdResponse = DbCache.of(MarketAdRequest.AD_CACHE_KEY)
                    .key2(position)
                    .key3(request.cacheKey())
                    .get(MarketAdResponse.class);

            // With no row, policy 1 ends here, while policy 0 drops through to the server request.
            if (null == marketAdResponse) {
                if (networkFirst) {
                    de.greenrobot.event.EventBus.getDefault()
                                         .post(new HomeEvent().type(609).extra(position));
                    return null;
                }
            } else {
                if (marketAdResponse.getData() != null) {
                    LogUtil.log(LOG_TAG, "cache valid time" + (marketAdResponse.getData().getCacheUntil() - System.currentTimeMillis()));
                }

                // With a row present, policy 0 still goes to the server when isCacheValid is
                // false.
                if ((cacheFirst && marketAdResponse.isCacheValid())
                    || networkFirst) {
                    de.greenrobot.event.EventBus.getDefault()
                                         .post(new HomeEvent().type(609)
                                                           .success()
                                                           .data(marketAdResponse)
                                                           .fromCache(true)
                                                           .extra(position));
                    return marketAdResponse;
                }
            }
        }

        LogUtil.log(LOG_TAG, "cache invalid and request server ad");

        // Events from the cache paths carry no request id; those from the server path carry this
        // one's.
        final HttpRequest httpRequest = new HttpRequest();
        httpRequest.setCall(HomeRequests.postMarketAd(request, new EMCallback<MarketAdResponse>() {
            @Override
            public void onResponse(Call<MarketAdResponse> call, Response<MarketAdResponse> response) {
                MarketAdResponse adResponse = response.body();
                NetworkEvent event = new HomeEvent().requestId(httpRequest.requestId)
                                                    .type(609)
                                                    .extra(position);

                if (adResponse != null) {
                    event = event.success().data(adResponse);
                    if (adResponse.getData() != null) {
                        long adExpire = 0;

                        // The homepage placement takes its interval in milliseconds from remote
                        // config. Other placements multiply the server's getCacheExpire by 1000,
                        // so 300 becomes 300000 ms, and cacheUntil becomes now plus that.
                        if ("app_homepage".equals(position)) {
                            // 首页开屏广告的缓存时长由远程配置控制
                            adExpire = (long) RemoteConfigManager.getInstance()
                                                                 .getAdSwitchIntervalMs();
                        } else {
                            adExpire = adResponse.getData().getCacheExpire() * 1000;
                        }

                        // cacheUntil is set before saving so the stored copy carries the deadline
                        // that later cache reads log. The row itself is kept for three days
                        // (86400000 ms × 3), independently of that deadline.
                        adResponse.getData().setCacheUntil(adExpire + System.currentTimeMillis());
                        DbCache.of(MarketAdRequest.AD_CACHE_KEY)
                               .key2(position)
                               .key3(request.cacheKey())
                               .expireAfter(86400000L * 3)
                               .save(adResponse);
                        // Runs after every save, so older rows for this position are trimmed in
                        // the background.
                        clearExcessAdCache(position);
                    }
                }

                de.greenrobot.event.EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<MarketAdResponse> call, Throwable e) {
                de.greenrobot.event.EventBus.getDefault().post(new HomeEvent().requestId(httpRequest.requestId).type(609).extra(position));
            }
        }));
        return null;
    }


    /**
     * Starts a new EMThreadFactory thread so the response callback is not held up. It reads at
     * most 100 ad rows for the position, keeps the three newest and deletes the rest by their
     * three keys.
     */
    private void clearExcessAdCache(final String position) {
        EMThreadFactory.newThread()
                       .start(new Runnable() {
                           @Override
                           public void run() {
                               int keepNumbers = 3;
                               List<CacheObject> cacheObjects = DbCache.of(MarketAdRequest.AD_CACHE_KEY).key2(position)
                                                                       .matchAll(true).queryList(100);
                               if (cacheObjects != null && cacheObjects.size() > keepNumbers) {
                                   // newest first, so the oldest entries are removed from the end
                                   Collections.sort(cacheObjects, new Comparator() {
                                       @Override
                                       public int compare(Object o, Object o1) {
                                           return compareByTimestamp((CacheObject) o,
                                                                     (CacheObject) o1);
                                       }

                                       public int compareByTimestamp(CacheObject first, CacheObject second) {
                                           long t1 = (first != null) ? first.getTimestamp() : 0;
                                           long t2 = (second != null) ? second.getTimestamp() : 0;
                                           // The arguments are reversed to sort in descending
                                           // order. Timestamps 5 and 9 give Long.compare(9, 5) >
                                           // 0, which puts the 9 row first. A null entry counts as
                                           // 0 and sinks to the end.
                                           return Long.compare(t2, t1);
                                       }
                                   });
                                   // With 5 rows, the two at the end (the oldest) are removed. A
                                   // null entry is popped without any delete but still counts
                                   // toward the trim.
                                   while (cacheObjects.size() > keepNumbers) {
                                       CacheObject cacheObject = cacheObjects.remove(cacheObjects.size() - 1);
                                       if (cacheObject == null) {
                                           continue;
                                       }
                                       Log.i(LOG_TAG, "remove ad cache : " + cacheObject.getKey1() + "__"
                                               + cacheObject.getKey2() + "__" + cacheObject.getKey3());
                                       DbCache.of(cacheObject.getKey1())
                                              .key2(cacheObject.getKey2())
                                              .key3(cacheObject.getKey3())
                                              .delete();
                                   }
                               }
                           }
                       });
    }

    /**
     * Saves the raw feed string as a version-1 row under home_flow_cache; both fetchRecommendInfo
     * and fetchOldFlowItem write to this row.
     */
    public void cacheFlowResponse(String response) {
        DbCache.of("home_flow_cache").version(1).save(response);
    }

    @Override
    public void markItemRead(String id) {
        // Empty or null ids are ignored.
        if (!TextUtils.isEmpty(id)) {
            /**
             * 将已读信息保存一周
             * 每天新增一个 cache key
             */
            long now = System.currentTimeMillis();
            long dayMs = 1000L * 60 * 60 * 24;
            // The day index modulo 7 picks one of seven buckets. If now is 19000 days plus 6 hours
            // after the epoch, 19000 % 7 = 2, so the id goes into bucket "2". The save below then
            // expires after 19007 days minus now, that is, 6 days 18 hours.
            String identifier = (now / dayMs % 7) + "";
            // The current bucket is read, added to and saved whole. A missing bucket starts empty,
            // and a repeated id collapses in the set.
            HashSet<String> set = DbCache.of("home_read_item_ids").key2(identifier).getByType(new TypeToken<HashSet<String>>() {
            });
            if (set == null)
                set = new HashSet<>();
            set.add(id);
            // The bucket expires when its day slot comes round again, seven days after that day began.
            DbCache.of("home_read_item_ids")
                   .key2(identifier)
                   .expireAfter((now / dayMs + 7) * dayMs - now)
                   .save(set);
        }
    }

    @Override
    public Set<String> getReadItemIds() {

        // The limit of 7 matches the seven daily buckets written by markItemRead.
        List<CacheObject> caches = DbCache.of("home_read_item_ids").matchAll(true).queryList(7);
        Set<String> idSet = new HashSet<>();

        if (caches != null) {
            for (int i = 0, len = caches.size(); i < len; i++) {
                CacheObject cacheObject = caches.get(i);
                // Buckets are merged into one set, so an id read on several days appears once. No
                // rows gives an empty set.
                idSet.addAll(cacheObject.parseTo(new TypeToken<HashSet<String>>() {
                }));
            }
        }

        return idSet;
    }

    @Override
    public HttpRequest fetchFlowList(String categoryInfo, String status,
                                     String categoryTag, int sliceID, int sliceDir,
                                     String loadPageExID) {
        final HttpRequest request = new HttpRequest();

        // Arguments pass unchanged to HomeRequests; the reply is posted as event 605 through
        // EventCallback.
        request.setCall(HomeRequests.getServiceMessages(categoryInfo,
                status,
                categoryTag,
                sliceID,
                sliceDir,
                loadPageExID,
                new EventCallback<>(request.requestId, 605)));

        return request;
    }

    @Override
    public HttpRequest fetchFlowDetail(String mediaID, String itemID,
                                       String info, String ualStr,
                                       String articleCategory) {
        final HttpRequest request = new HttpRequest();
        // The reply is posted as event 606 through EventCallback.
        request.setCall(HomeRequests.signIn(mediaID,
                itemID,
                info,
                ualStr,
                articleCategory,
                new EventCallback<>(request.requestId, 606)));
        return request;
    }

    @Override
    public HttpRequest fetchFlowExtra(String mediaID, String mediaName,
                                      String autoID, String articleCategory,
                                      String dataRef_STR) {
        final HttpRequest request = new HttpRequest();
        // The reply is posted as event 607 through EventCallback.
        request.setCall(HomeRequests.getSignInfo(mediaID,
                mediaName,
                autoID,
                articleCategory,
                dataRef_STR,
                new EventCallback<>(request.requestId, 607)));
        return request;
    }

    @Override
    public HttpRequest fetchHomeOldFlow() {

        final HttpRequest httpRequest = new HttpRequest();

        // Unlike buildRequestBody, this body carries no args, timestamp or random code: only the
        // method, the client version and an empty reserve.
        FlowRequestBody requestBody = new FlowRequestBody();
        requestBody.setMethod("appHome");
        requestBody.setClientVersion(DeviceInfo.getVersionName());
        requestBody.setReserve("");

        Map<String, Object> bodyRequest = new HashMap<>();
        // The whole body is serialized to JSON and URL-encoded into a single data parameter for
        // the CDN request.
        bodyRequest.put("data", URLEncoder.encode(JsonUtil.toJson(requestBody)));

        httpRequest.setCall(HomeRequests.getCdnContent(bodyRequest, new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                // A valid body posts no event here. It is handed to HomeCacheLoader and saved
                // under home_old_flow_cache only when load reports it valid. An invalid body, like
                // a failed call, posts an unsuccessful 608.
                boolean isValid = HomeCacheLoader.getInstance().load(body, false);
                if (isValid)
                    DbCache.of("home_old_flow_cache").version(1).save(body);
                else
                    de.greenrobot.event.EventBus.getDefault().post(new HomeEvent().requestId(httpRequest.requestId).type(608));
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                de.greenrobot.event.EventBus.getDefault().post(new HomeEvent().requestId(httpRequest.requestId).type(608));
            }
        }));
        return httpRequest;
    }

    /**
     * Attaches the client version, the current time and a fresh random UUID to arg, so two bodies
     * built from the same arg still differ. The method is left for the caller to set.
     */
    @NonNull
    private FlowRequestBody buildRequestBody(Object arg) {
        FlowRequestBody prototype = new FlowRequestBody();
        prototype.setArgs(arg);
        prototype.setClientVersion(DeviceInfo.getVersionName());
        prototype.setTimestamp(System.currentTimeMillis());
        prototype.setRandomCode(UUID.randomUUID().toString());
        return prototype;
    }

    @Override
    public HttpRequest fetchOldFlowItem(String url) {
        final HttpRequest httpRequest = new HttpRequest();
        httpRequest.setCall(HomeRequests.getPlainByUrl(url, new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                // Event 301 carries the raw body as data, and the body is also cached in the
                // home_flow_cache row that fetchRecommendInfo writes.
                NetworkEvent event = new HomeEvent().requestId(httpRequest.requestId).type(301);
                cacheFlowResponse(body);
                event.data(body);
                de.greenrobot.event.EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                de.greenrobot.event.EventBus.getDefault().post(new HomeEvent().requestId(httpRequest.requestId).type(301));
            }
        }));
        return httpRequest;
    }

    @Override
    public HttpRequest fetchFlowHistory(String url) {
        final HttpRequest httpRequest = new HttpRequest();
        // The raw reply is posted as event 302 through EventCallback.
        httpRequest.setCall(HomeRequests.getRawByUrl(url, new EventCallback<String>(httpRequest.requestId, 302)));
        return httpRequest;
    }

    /**
     * Shared callback for endpoints whose body needs no processing. Both paths post a HomeEvent
     * with the stored request id, event code and originEvent as extra. Only a non-null body marks
     * it success and attaches the body as data. Every construction shown uses the two-argument
     * form, so the extra is null.
     */
    private class EventCallback<T> extends EMCallback<T> {

        private int sourceId;

        private int eventCode;

        private Object originEvent;

        public EventCallback(int sourceId, int eventCode) {
            this(sourceId, eventCode, null);
        }

        public EventCallback(int sourceId, int eventCode, Object originEvent) {
            this.sourceId = sourceId;
            this.eventCode = eventCode;
            this.originEvent = originEvent;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            T msg = response.body();
            NetworkEvent event = new HomeEvent().requestId(sourceId).type(eventCode).extra(originEvent);
            if (msg == null) event = event;
            else event = event.success().data(msg);
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(Call<T> call, Throwable e) {
            de.greenrobot.event.EventBus.getDefault().post(new HomeEvent().requestId(sourceId).type(eventCode).extra(originEvent));
        }
    }
}
