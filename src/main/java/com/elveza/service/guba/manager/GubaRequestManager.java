package com.elveza.service.guba.manager;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.upload.ImageUploader;
import com.elveza.android.util.FileUtil;
import com.elveza.android.network.connect.http.retrofit.RetrofitManager;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.threadpool.EMThreadFactory;
import com.elveza.config.GubaConfig;
import com.elveza.account.AccountManager;
import com.elveza.service.guba.bean.Dynamic;
import com.elveza.service.guba.bean.RecognizeStockResp;
import com.elveza.service.guba.bean.Reports;
import com.elveza.service.guba.bean.UserInfo;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.qa.QaApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.Response;
import de.greenrobot.event.EventBus;

/** The forum's requests: each returns at once and posts its result as a {@link GubaEvent}. */
public class GubaRequestManager {

    interface GubaApi {
        @GET("{address}/friend/recommend")
        Call<FriendsReply> getFollowFriends(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);

        @GET("{address}/user/info")
        Call<String> getUserInfo(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("{address}/friend/{action}")
        Call<String> follow(@Path(value = "address", encoded = true) String address, @Path("action") String action, @FieldMap Map<String, Object> params);

        @GET
        Call<String> get(@Url String url, @QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Call<String> post(@Url String url, @FieldMap Map<String, Object> params);
    }

    /** The recommended users, under "re". */
    static class FriendsReply {
        List<UserInfo> re;
    }

    private static final GubaRequestManager instance = new GubaRequestManager();
    private final GubaApi api = RetrofitManager.Holder.INSTANCE.create(GubaApi.class);

    public static GubaRequestManager getInstance() {
        return instance;
    }

    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", AccountManager.AccountInfo.getUID());
        return params;
    }

    /** Posts type 99 with the recommended users. */
    public HttpRequest getFollowFriends(int count) {
        final HttpRequest request = new HttpRequest();
        Map<String, Object> params = params();
        params.put("ps", count);
        Call<FriendsReply> call = api.getFollowFriends(NumberFormatUtil.formatUrl(GubaConfig.baseUrl.get()), params);
        call.enqueue(new EMCallback<FriendsReply>() {
            @Override
            public void onResponse(Call<FriendsReply> call, Response<FriendsReply> response) {
                GubaEvent event = new GubaEvent();
                event.requestId(request.requestId).type(99);
                if (response.body() != null && response.body().re != null) {
                    event.success().data(response.body().re);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<FriendsReply> call, Throwable t) {
                EventBus.getDefault().post(new GubaEvent().requestId(request.requestId).type(99));
            }
        });
        request.setCall(call);
        return request;
    }

    /** Posts type 50 with the user's profile as the forum answers it (JSON text). */
    public HttpRequest requestUserInfo(String uid) {
        final HttpRequest request = new HttpRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        Call<String> call = api.getUserInfo(NumberFormatUtil.formatUrl(GubaConfig.baseUrl.get()), params);
        call.enqueue(new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                GubaEvent event = new GubaEvent();
                event.requestId(request.requestId).type(50);
                if (response.body() != null) {
                    event.success().data(response.body());
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                EventBus.getDefault().post(new GubaEvent().requestId(request.requestId).type(50));
            }
        });
        request.setCall(call);
        return request;
    }

    public HttpRequest follow(String userId) {
        return changeFollow(userId, "follow", 88);
    }

    public HttpRequest unfollow(String userId) {
        return changeFollow(userId, "unfollow", 87);
    }

    /** Posts the type with the user id; success when the server answers rc 1. */
    private HttpRequest changeFollow(final String userId, String action, final int type) {
        final HttpRequest request = new HttpRequest();
        Map<String, Object> params = params();
        params.put("followuid", userId);
        Call<String> call = api.follow(NumberFormatUtil.formatUrl(GubaConfig.baseUrl.get()), action, params);
        call.enqueue(new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                GubaEvent event = new GubaEvent();
                event.requestId(request.requestId).type(type).data(userId);
                try {
                    if (new JSONObject(response.body()).optInt("rc") == 1) {
                        event.success();
                    }
                } catch (Exception e) {
                    event.setMessage(String.valueOf(e.getMessage()));
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                EventBus.getDefault().post(new GubaEvent().requestId(request.requestId).type(type).data(userId));
            }
        });
        request.setCall(call);
        return request;
    }

    // ------------------------------ the forum's lists and writes ------------------------------

    /** The forum's address, with a scheme. */
    public static String baseUrl() {
        return NumberFormatUtil.formatUrl(GubaConfig.baseUrl.get());
    }

    /** Turns the text of an answer into the event's data; null when it can't be read. */
    interface Parser {
        Object parse(String body) throws Exception;
    }

    private static final Parser TEXT = new Parser() {
        @Override
        public Object parse(String body) {
            return body;
        }
    };

    /** The user's id and the given name-value pairs; pairs without a value are left out. */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        String uid = AccountManager.AccountInfo.getUID();
        if (uid != null) {
            params.put("uid", uid);
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                params.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
        }
        return params;
    }

    /**
     * Sends a GET (or a form POST) and posts a GubaEvent of the type with the request's id: success
     * with the parsed answer as data when the server answered and it could be read.
     */
    private HttpRequest send(final int type, boolean post, String url, Map<String, Object> params, final Parser parser) {
        final HttpRequest request = new HttpRequest();
        Map<String, Object> clean = new HashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                clean.put(e.getKey(), e.getValue());
            }
        }
        Call<String> call = post ? api.post(url, clean) : api.get(url, clean);
        call.enqueue(answer(type, request, parser));
        request.setCall(call);
        return request;
    }

    /** Posts the request's GubaEvent of the type when the answer comes (see send). */
    private static EMCallback<String> answer(final int type, final HttpRequest request, final Parser parser) {
        return new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                GubaEvent event = new GubaEvent();
                event.requestId(request.requestId).type(type);
                event.setCode(response.code());
                if (response.body() != null) {
                    try {
                        Object data = parser.parse(response.body());
                        if (data != null) {
                            event.data(data).success();
                        }
                    } catch (Exception e) {
                        event.setMessage(String.valueOf(e.getMessage()));
                    }
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                GubaEvent event = new GubaEvent();
                event.requestId(request.requestId).type(type);
                event.setCode(-1);
                event.setMessage(String.valueOf(t.getMessage()));
                EventBus.getDefault().post(event);
            }
        };
    }

    /**
     * Sends the picture at the path to the stock recognition service (type 130): the event's data
     * is the service's answer (a RecognizeStockResp), not success when the file or the service failed.
     */
    public HttpRequest requestRecognize(final String path) {
        final HttpRequest request = new HttpRequest();
        EMThreadFactory.newThread().start(new Runnable() {
            @Override
            public void run() {
                final GubaEvent event = new GubaEvent();
                event.requestId(request.requestId).type(130);
                try {
                    String text = ImageUploader.upload(GubaConfig.ocrUrl.get(), new HashMap<String, String>(),
                            FileUtil.readBytes(path));
                    RecognizeStockResp resp = text == null ? null : JsonUtil.fromJson(text, RecognizeStockResp.class);
                    event.setCode(200);
                    if (resp != null) {
                        event.data(resp).success();
                    }
                } catch (Exception e) {
                    event.setCode(-1);
                    event.setMessage(String.valueOf(e.getMessage()));
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
        return request;
    }

    /** Asks a question to everyone (type 118, the Q&A service's answer text). */
    public HttpRequest addQuestion(String content, String stockCodes, String atUserIds, int money, String stockCode,
                                   String userId) {
        HttpRequest request = new HttpRequest();
        request.setCall(QaApi.askQuestion(content, stockCodes, atUserIds, money, stockCode, userId,
                answer(118, request, TEXT)));
        return request;
    }

    /** Asks a question to one answerer, for the money given (type 120, the Q&A service's answer text). */
    public HttpRequest addPrivateQuestion(String content, String stockCodes, String atUserIds, int money,
                                          String answererId, String stockCode, String userId) {
        HttpRequest request = new HttpRequest();
        request.setCall(QaApi.askPrivateQuestion(content, stockCodes, atUserIds, money, answererId, stockCode, userId,
                answer(120, request, TEXT)));
        return request;
    }

    private HttpRequest get(int type, String path, Map<String, Object> params) {
        return send(type, false, baseUrl() + path, params, TEXT);
    }

    private HttpRequest post(int type, String path, Map<String, Object> params) {
        return send(type, true, baseUrl() + path, params, TEXT);
    }

    /** A list page at the URL (the fragments' own addresses); type 0 with the answer's text. */
    public HttpRequest request(String url, Map<String, Object> params) {
        Map<String, Object> all = params(new Object[0]);
        all.putAll(params);
        return send(0, false, url, all, TEXT);
    }

    /** Likes the post (type 61). */
    public HttpRequest like(String postId, int postType) {
        return post(61, "/article/like", params("postid", postId, "type", postType));
    }

    /** Takes back the like of the post (type 62). */
    public HttpRequest cancelLike(String postId, int postType) {
        return post(62, "/article/unlike", params("postid", postId, "type", postType));
    }

    public HttpRequest sendLike(String postId, int postType) {
        return like(postId, postType);
    }

    public HttpRequest likePost(String postId, int postType) {
        return like(postId, postType);
    }

    public HttpRequest likeArticle(String postId, int postType) {
        return like(postId, postType);
    }

    public HttpRequest cancelLikePost(String postId, int postType) {
        return cancelLike(postId, postType);
    }

    public HttpRequest cancelLikeArticle(String postId, int postType) {
        return cancelLike(postId, postType);
    }

    /** Counts a share of the post to a platform (type 63). */
    public HttpRequest share(String postId, String postType, String content, int shareType) {
        return post(63, "/article/share", params("postid", postId, "type", postType, "content", content, "sharetype", shareType));
    }

    /** The users the user follows, first page (type 51). */
    public HttpRequest getFollowing(int count, int page, String uid) {
        return get(51, "/user/following", params("ps", count, "p", page, "userid", uid));
    }

    /** The user's fans, first page (type 52). */
    public HttpRequest getFollowers(int count, int page, String uid) {
        return get(52, "/user/fans", params("ps", count, "p", page, "userid", uid));
    }

    /** The users the user follows after the one with the last id (type 53). */
    public HttpRequest getFollowingAfter(int count, String uid, String lastId) {
        return get(53, "/user/following", params("ps", count, "userid", uid, "lastid", lastId));
    }

    /** The user's fans after the one with the last id (type 54). */
    public HttpRequest getFollowersAfter(int count, String uid, String lastId) {
        return get(54, "/user/fans", params("ps", count, "userid", uid, "lastid", lastId));
    }

    /** The users that follow the user back (type 55). */
    public HttpRequest requestFollowEach() {
        return get(55, "/user/followeach", params());
    }

    /** The user's dynamic page (type 64, data: the Dynamic; rc other than 1 fails). */
    public HttpRequest requestUserDynamic(String userId) {
        return send(64, false, baseUrl() + "/user/dynamic", params("userid", userId), new Parser() {
            @Override
            public Object parse(String body) {
                Dynamic dynamic = JsonUtil.fromJson(body, Dynamic.class);
                return dynamic != null && dynamic.getRc() == 1 ? dynamic : null;
            }
        });
    }

    /** A page of the research report search: 2 replies to reports, 3 reports by author (type 125, data: the Reports). */
    public HttpRequest searchReports(int page, int searchType) {
        return send(125, false, baseUrl() + "/report/search", params("p", page, "type", searchType), new Parser() {
            @Override
            public Object parse(String body) {
                return JsonUtil.fromJson(body, Reports.class);
            }
        });
    }

    // ------------------------------ a post's page ------------------------------

    /** The post's page data (type 11, data: the answer's text). */
    public HttpRequest requestArticleContent(String postId, String postType) {
        return get(11, "/article/content", params("postid", postId, "type", postType));
    }

    /** The post's body as a web page in the theme (type 105, data: the page). */
    public HttpRequest requestArticleContentHtml(String postId, String postType, String theme) {
        return get(105, "/article/html", params("postid", postId, "type", postType, "theme", theme));
    }

    /** The body of a post that the server still checks, as a web page (type 106). */
    public HttpRequest requestFakeArticleContentHtml(String postId, String postType, String theme) {
        return get(106, "/article/html", params("postid", postId, "type", postType, "theme", theme, "fake", 1));
    }

    /** Deletes one's own post (type 78). */
    public HttpRequest deleteArticle(String postId) {
        return write(78, "/article/delete", params("postid", postId), null);
    }

    /** Collects the post (type 68). */
    public HttpRequest collectArticle(String postId, String postType) {
        return write(68, "/article/collect", params("postid", postId, "type", postType), null);
    }

    /** Takes the post out of the collection (type 67). */
    public HttpRequest cancelCollectArticle(String postId, String postType) {
        return write(67, "/article/uncollect", params("postid", postId, "type", postType), null);
    }

    /** Reports the post for the reason type (type 91). */
    public HttpRequest reportPost(String postId, String replyId, int reportType, String text, String userId,
                                  String reason, String extra) {
        return write(91, "/article/report", params("postid", postId, "replyid", replyId, "rptype", reportType,
                "text", text, "reportuid", userId, "reason", reason, "extra", extra), null);
    }

    /** Opens (authority "0") or closes ("3") the post's replies (type 95, value: the authority). */
    public HttpRequest setReplyAuthority(String postId, String postType, String authority) {
        return write(95, "/article/replyauthority", params("postid", postId, "type", postType, "authority", authority), authority);
    }

    /** Counts a share of the post's page to a platform (type 63). */
    public HttpRequest reportShare(String postId, String postType, String content, int shareType) {
        return share(postId, postType, content, shareType);
    }

    /**
     * A write whose answer carries rc and me: posts a GubaEvent of the type, a success for rc 1,
     * with the server's message and the value given.
     */
    private HttpRequest write(final int type, String path, Map<String, Object> params, final Object value) {
        final HttpRequest request = new HttpRequest();
        write(path, params, new ResultListener() {
            @Override
            public void onResult(String body) {
                GubaEvent event = new GubaEvent();
                event.requestId(request.requestId).type(type);
                event.setCode(body == null ? -1 : 200);
                event.value = value;
                try {
                    JSONObject json = new JSONObject(body);
                    event.setMessage(json.optString("me"));
                    event.data(body);
                    if (json.optInt("rc") == 1) {
                        event.success();
                    }
                } catch (Exception e) {
                    event.setMessage("网络不给力，请稍后再试");
                }
                EventBus.getDefault().post(event);
            }
        });
        return request;
    }

    /** Told the text of a write's answer, or null when none came; on the main thread. */
    public interface ResultListener {
        void onResult(String body);
    }

    /** Posts the form to the forum's path (with the user's id) and hands the answer's text on. */
    public void write(String path, Map<String, Object> params, final ResultListener listener) {
        Map<String, Object> clean = params(new Object[0]);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                clean.put(e.getKey(), e.getValue());
            }
        }
        api.post(baseUrl() + path, clean).enqueue(new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                listener.onResult(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                listener.onResult(null);
            }
        });
    }

    /** The name-value pairs with the user's id, for the write managers. */
    public static Map<String, Object> writeParams(Object... pairs) {
        return params(pairs);
    }

    // ------------------------------ the discover page ------------------------------

    /** The discover page's banner (type 66). */
    public HttpRequest requestBannerList() {
        return get(66, "/discover/banner", params());
    }

    /** The most read posts (type 23). */
    public HttpRequest requestHotPosts(int count) {
        return get(23, "/discover/hotposts", params("ps", count));
    }

    /** The most read stock bars (type 45). */
    public HttpRequest requestHotGubas(int count) {
        return get(45, "/discover/hotgubas", params("ps", count));
    }

    /**
     * The head of a user's page (type 56, the answer's text): the profile with its following, fans
     * and post counts, whether the user follows them ("user_is_following") and blocks them ("is_black").
     */
    public HttpRequest requestUserHome(String userId) {
        return get(56, "/user/home", params("userid", userId));
    }

    /** The topics whose name holds the keyword, all when it is empty (type 126, the answer's text). */
    public HttpRequest requestTopicSearch(String keyword) {
        return get(126, "/topic/search", params("keyword", keyword));
    }

    /** The most read topic bars (type 46). */
    public HttpRequest requestHotTopics(int count) {
        return get(46, "/discover/hottopics", params("ps", count));
    }

    /** The most followed users, after the user id given ("" from the top) (type 58). */
    public HttpRequest requestHotUsers(String lastId, int count) {
        return get(58, "/discover/hotusers", params("lastid", lastId, "ps", count));
    }

    /** Users that the user may like to follow (type 59). */
    public HttpRequest requestFavUsers(int count) {
        return get(59, "/discover/favusers", params("ps", count));
    }

    /** A page of the post's replies, only the author's when authorId is given (type 12, data: the answer's text). */
    public HttpRequest requestReplyList(String postId, String authorId, int page, int count) {
        return get(12, "/reply/list", params("postid", postId, "authorid", authorId, "p", page, "ps", count));
    }

    /** A page of the user's forum messages: replies to the user's posts and mentions (type 127, data: the answer's text). */
    public HttpRequest requestMessages(int page, int count) {
        return get(127, "/msg/list", params("p", page, "ps", count));
    }
}
