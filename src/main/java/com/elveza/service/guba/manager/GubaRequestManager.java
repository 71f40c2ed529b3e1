package com.elveza.service.guba.manager;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.http.retrofit.RetrofitManager;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.config.GubaConfig;
import com.elveza.account.AccountManager;
import com.elveza.service.guba.bean.UserInfo;
import com.elveza.service.guba.event.GubaEvent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import b.b_2;
import b.b.d;
import b.b.e;
import b.b.f;
import b.b.o;
import b.b.s;
import b.b.u;
import b.l;
import de.greenrobot.event.EventBus;

/** The forum's requests: each returns at once and posts its result as a {@link GubaEvent}. */
public class GubaRequestManager {

    interface GubaApi {
        @f(a = "{address}/friend/recommend")
        b_2<FriendsReply> getFollowFriends(@s(a = "address", b = true) String address, @u Map<String, Object> params);

        @e
        @o(a = "{address}/friend/{action}")
        b_2<String> follow(@s(a = "address", b = true) String address, @s(a = "action") String action, @d Map<String, Object> params);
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
        b_2<FriendsReply> call = api.getFollowFriends(NumberFormatUtil.formatUrl(GubaConfig.baseUrl.get()), params);
        call.a(new EMCallback<FriendsReply>() {
            @Override
            public void onSuccess(b_2<FriendsReply> call, l<FriendsReply> response) {
                GubaEvent event = new GubaEvent();
                event.requestId(request.requestId).type(99);
                if (response.d() != null && response.d().re != null) {
                    event.success().data(response.d().re);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(b_2<FriendsReply> call, Throwable t) {
                EventBus.getDefault().post(new GubaEvent().requestId(request.requestId).type(99));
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
        b_2<String> call = api.follow(NumberFormatUtil.formatUrl(GubaConfig.baseUrl.get()), action, params);
        call.a(new EMCallback<String>() {
            @Override
            public void onSuccess(b_2<String> call, l<String> response) {
                GubaEvent event = new GubaEvent();
                event.requestId(request.requestId).type(type).data(userId);
                try {
                    if (new JSONObject(response.d()).optInt("rc") == 1) {
                        event.success();
                    }
                } catch (Exception e) {
                    event.setMessage(String.valueOf(e.getMessage()));
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(b_2<String> call, Throwable t) {
                EventBus.getDefault().post(new GubaEvent().requestId(request.requestId).type(type).data(userId));
            }
        });
        request.setCall(call);
        return request;
    }
}
