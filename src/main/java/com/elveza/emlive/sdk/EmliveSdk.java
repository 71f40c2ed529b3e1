package com.elveza.emlive.sdk;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.util.JsonUtil;
import com.elveza.emlive.sdk.account.AccountEvent;
import com.elveza.emlive.sdk.account.model.LoginResponse;
import com.elveza.emlive.sdk.channel.ChannelEvent;
import com.elveza.emlive.sdk.channel.model.ChannelResponse;
import com.elveza.emlive.sdk.channel.model.RecordResponse;
import com.elveza.emlive.sdk.gift.GiftEvent;
import com.elveza.emlive.sdk.gift.model.BatchSendOptionResponse;
import com.elveza.emlive.sdk.gift.model.GiftListResponse;
import com.elveza.emlive.sdk.gift.model.SendGiftResponse;
import com.elveza.emlive.sdk.im.ImEvent;
import com.elveza.emlive.sdk.im.model.EnterChannelResponse;
import com.elveza.emlive.sdk.redpacket.RedPacketEvent;
import com.elveza.emlive.sdk.redpacket.model.IsRedPacketHasMoneyResponse;
import com.elveza.emlive.sdk.statistics.StatisticsEvent;
import com.elveza.emlive.sdk.statistics.model.GetShareRewardResponse;
import com.elveza.emlive.sdk.statistics.model.ShareRewardBody;
import com.langke.android.util.account.AccountUtil;
import com.langke.connect.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * The live SDK: each call sends a request to the live server ({@link SdkConfig}) in the
 * background and posts its outcome, an event of the call's kind and type that carries the
 * request's id, on the event bus on the main thread.
 */
public final class EmliveSdk {

    private static final EmliveSdk INSTANCE = new EmliveSdk();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private EmliveSdk() {
    }

    public static EmliveSdk getInstance() {
        return INSTANCE;
    }

    /** Signs the app's user in to the live server with the app's passport tokens (event type 9). */
    public Request autoLogin(String cToken, String uToken) {
        return request("account/autologin", params("ctoken", cToken, "utoken", uToken),
                LoginResponse.class, new AccountEvent(9), null);
    }

    /** Completes a new live account's profile; the answer is a sign-in (event type 21). */
    public Request initUserInfo(String nickName, int gender, String apiContext, String registerTime) {
        return request("account/inituser", params("nickname", nickName, "gender", gender,
                "apiContext", apiContext, "registerTime", registerTime),
                LoginResponse.class, new AccountEvent(21), null);
    }

    public static ChannelApi channel() {
        return ChannelApi.INSTANCE;
    }

    public static GiftApi gift() {
        return GiftApi.INSTANCE;
    }

    public static ImApi im() {
        return ImApi.INSTANCE;
    }

    public static RedPacketApi redPacket() {
        return RedPacketApi.INSTANCE;
    }

    public static StatisticsApi statistics() {
        return StatisticsApi.INSTANCE;
    }

    /** Channels: info, records, likes and the anchor's stop. */
    public static final class ChannelApi {
        static final ChannelApi INSTANCE = new ChannelApi();

        /** A channel's info for its end screen (event type 1). */
        public Request loadChannel(int channelId) {
            return request("channel/info", params("id", channelId), ChannelResponse.class, new ChannelEvent(1), null);
        }

        /** A channel's info as its room opens it, with the room's password if any (event type 2). */
        public Request getChannelInfo(int channelId, String channelKey, int source) {
            return request("channel/info", params("id", channelId, "key", channelKey, "source", source),
                    ChannelResponse.class, new ChannelEvent(2), null);
        }

        /** The anchor's recorded broadcasts of a channel (event type 11). */
        public Request sendChannelRequest(int channelId, boolean isDelete, String recordId) {
            return request("channel/records", params("id", channelId, "delete", isDelete, "record", recordId),
                    RecordResponse.class, new ChannelEvent(11), null);
        }

        /** Ends the anchor's broadcast of the channel (event type 1, the channel id as extra). */
        public Request stopLive(int channelId, int reason) {
            return request("channel/stop", params("id", channelId, "reason", reason),
                    Response.class, new ChannelEvent(1), channelId);
        }

        /** The user's first like of a channel (event type 9, the like count as extra). */
        public Request likeChannel(int channelId, int likeCount) {
            return request("channel/like", params("id", channelId, "count", likeCount, "uid", AccountUtil.getUid()),
                    Response.class, new ChannelEvent(9), likeCount);
        }

        /** A vote for the operation of a channel (event type 20). */
        public Request vote(int opId, int channelId) {
            return request("channel/vote", params("op", opId, "id", channelId, "uid", AccountUtil.getUid()),
                    ChannelResponse.class, new ChannelEvent(20), null);
        }
    }

    /** Gifts: the catalogue, the batch counts and sending. */
    public static final class GiftApi {
        static final GiftApi INSTANCE = new GiftApi();

        /** The gifts of the numbers (event type 2). */
        public Request loadGifts(List<Integer> giftIds) {
            StringBuilder ids = new StringBuilder();
            for (Integer id : giftIds) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
            return request("gift/list", params("ids", ids), GiftListResponse.class, new GiftEvent(2), null);
        }

        /** The counts a gift can be sent in at once (event type 5). */
        public Request getBatchSendOptions() {
            return request("gift/batch", params(), BatchSendOptionResponse.class, new GiftEvent(5), null);
        }

        /** Sends a gift to a channel's anchor (event type 1). */
        public Request sendGift(int giftNo, int channelId, String toUserId, int count, boolean isContinuous,
                int clickCount, int burstsId) {
            return request("gift/send", params("gift", giftNo, "channel", channelId, "to", toUserId, "count", count,
                    "continuous", isContinuous, "clicks", clickCount, "bursts", burstsId, "uid", AccountUtil.getUid()),
                    SendGiftResponse.class, new GiftEvent(1), null);
        }
    }

    /** The room chat's server side: entering a room, lines and likes after the first. */
    public static final class ImApi {
        static final ImApi INSTANCE = new ImApi();

        /** Enters the room's chat (event type 2). */
        public Request enterChannel(String imUserId, String uid, String imUserSign, int channelId) {
            return request("im/enter", params("imUserId", imUserId, "uid", uid, "sign", imUserSign, "channel", channelId),
                    EnterChannelResponse.class, new ImEvent(2), null);
        }

        /** A user's line in the room's chat, which the server passes on to the room (event type 3). */
        public Request sendMessage(String imUserId, String imUserSign, int channelId, String text) {
            return request("im/message", params("imUserId", imUserId, "sign", imUserSign, "channel", channelId,
                    "text", text), Response.class, new ImEvent(3), null);
        }

        /** Likes sent through the chat, several clicks at once (event type 8). */
        public Request sendLike(String imUserId, String imUserSign, int channelId, int likeCount, int clickCount) {
            return request("im/like", params("imUserId", imUserId, "sign", imUserSign, "channel", channelId,
                    "count", likeCount, "clicks", clickCount), Response.class, new ImEvent(8), null);
        }
    }

    /** Red packets: sending one, whether one still holds money, and grabbing it. */
    public static final class RedPacketApi {
        static final RedPacketApi INSTANCE = new RedPacketApi();
        private final Set<Long> grabbed = new HashSet<>();

        public synchronized boolean hasGrabbed(long redPacketId) {
            return grabbed.contains(redPacketId);
        }

        /** Whether the red packet still holds money (event type 4). */
        public Request checkHasMoney(long redPacketId) {
            return request("redpacket/check", params("id", redPacketId), IsRedPacketHasMoneyResponse.class,
                    new RedPacketEvent(4), null);
        }

        /** Sends a red packet of diamonds for that many users into a channel (event type 1). */
        public Request send(int channelId, long money, int count) {
            return request("redpacket/send", params("channel", channelId, "money", money, "count", count,
                    "uid", AccountUtil.getUid()), IsRedPacketHasMoneyResponse.class, new RedPacketEvent(1), null);
        }

        /** Grabs a share of the red packet (event type 5, the packet's id as extra). */
        public Request grab(long redPacketId) {
            synchronized (this) {
                grabbed.add(redPacketId);
            }
            return request("redpacket/grab", params("id", redPacketId, "uid", AccountUtil.getUid()),
                    IsRedPacketHasMoneyResponse.class, new RedPacketEvent(5), redPacketId);
        }
    }

    /** Statistics: shares that may earn a reward. */
    public static final class StatisticsApi {
        static final StatisticsApi INSTANCE = new StatisticsApi();

        /** Reports a share (event type 4). */
        public Request reportShareReward(ShareRewardBody body) {
            return request("statistics/sharereward", params("id", body.getId(), "type", body.getType(),
                    "target_plat", body.getTarget_plat(), "uid", AccountUtil.getUid()),
                    GetShareRewardResponse.class, new StatisticsEvent(4), null);
        }
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }

    static Request request(final String path, final Map<String, Object> params, final Class<?> answerType,
            final SdkEvent event, Object extra) {
        final Request request = new Request();
        event.requestId = request.requestId;
        event.extra = extra;
        final String url = SdkConfig.host() + "/" + path + query(params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    event.data = JsonUtil.fromJson(get(url), answerType);
                    event.success = event.data != null;
                } catch (IOException | RuntimeException e) {
                    event.success = false;
                    event.msg = String.valueOf(e.getMessage());
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
        return request;
    }

    private static String query(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
