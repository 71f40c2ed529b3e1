package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the live broadcast service of the live SDK (not the real one), under the app's live
 * address ({@code ZhiboConfig.baseZhiboURL}): channels, anchors, gifts and red packets from
 * stubs/data/live/live.json. It signs in the app's users by their passport tokens (a token pair
 * whose UToken is the MD5 of its CToken; each new live account gets the data's diamonds), keeps
 * the likes, the diamonds that users hold and channels receive, the red packets and what was
 * grabbed, the votes and the rewarded shares while it runs, and serves them back. What users do in a
 * room (lines, likes, gifts, red packets) and a channel's end it hands to the rooms' chat stand-in
 * ({@link ChatStub}), which passes them on to the room. Protected rooms
 * (view type 1) want their password. Answers {"result","message","data"}: 1 is success (sign-in
 * answers {"code","msg","data"}: 0 is success).
 */
final class LiveStub {

    static final String PREFIX = "zhibo.quotes.example/";

    private final StubServer server;
    private final ChatStub chat;
    private final JsonObject data;
    private final Map<Integer, JsonObject> channels = new HashMap<>();
    private final Map<String, JsonObject> anchors = new HashMap<>();
    private final Map<Integer, JsonObject> gifts = new HashMap<>();
    private final Map<Long, JsonObject> redPackets = new HashMap<>();
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Set<String> grabbed = new HashSet<>();
    private final Set<String> votes = new HashSet<>();
    private final Set<String> rewardedShares = new HashSet<>();
    /** Red packet ids are not given twice while the process runs, as the app remembers those it grabbed. */
    private static long nextRedPacketId = 9101;

    private LiveStub(StubServer server, ChatStub chat) throws IOException {
        this.server = server;
        this.chat = chat;
        data = JsonParser.parseString(server.read("live/live.json")).getAsJsonObject();
        for (JsonElement each : data.getAsJsonArray("anchors")) {
            anchors.put(each.getAsJsonObject().get("id").getAsString(), each.getAsJsonObject());
        }
        for (JsonElement each : data.getAsJsonArray("channels")) {
            channels.put(each.getAsJsonObject().get("id").getAsInt(), each.getAsJsonObject());
        }
        for (JsonElement each : data.getAsJsonArray("gifts")) {
            gifts.put(each.getAsJsonObject().get("giftNo").getAsInt(), each.getAsJsonObject());
        }
        for (JsonElement each : data.getAsJsonArray("redPackets")) {
            redPackets.put(each.getAsJsonObject().get("id").getAsLong(), each.getAsJsonObject());
        }
    }

    static void register(StubServer server, ChatStub chat) {
        try {
            LiveStub stub = new LiveStub(server, chat);
            for (String path : new String[]{"account/", "channel/", "gift/", "im/", "redpacket/", "statistics/", "lvbpages/"}) {
                server.route(PREFIX + path, stub::handle);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static StubServer.Reply answer(int result, String message, JsonElement body) {
        JsonObject json = new JsonObject();
        json.addProperty("result", result);
        json.addProperty("message", message);
        if (body != null) {
            json.add("data", body);
        }
        return StubServer.Reply.json(json.toString());
    }

    private synchronized StubServer.Reply handle(StubServer.Request request) {
        String path = request.path.substring(PREFIX.length());
        if (path.startsWith("lvbpages/")) {
            return page(path);
        }
        switch (path) {
            case "account/autologin":
                return autoLogin(request);
            case "channel/info":
                return channelInfo(request);
            case "channel/records":
                return records(request);
            case "channel/stop":
                return stop(request);
            case "channel/like":
                return like(request, "count");
            case "channel/vote":
                return vote(request);
            case "gift/list":
                return giftList(request);
            case "gift/batch":
                return answer(1, "", data.get("batch"));
            case "gift/send":
                return sendGift(request);
            case "im/enter":
                return enter(request);
            case "im/like":
                return like(request, "clicks");
            case "im/message":
                return line(request);
            case "redpacket/check":
                return checkRedPacket(request);
            case "redpacket/grab":
                return grab(request);
            case "redpacket/send":
                return sendRedPacket(request);
            case "statistics/sharereward":
                return shareReward(request);
            default:
                return null;
        }
    }

    /** The live account of a passport token pair, made on its first sign-in. */
    private StubServer.Reply autoLogin(StubServer.Request request) {
        String cToken = request.param("ctoken");
        String uToken = request.param("utoken");
        JsonObject login = new JsonObject();
        if (cToken == null || cToken.isEmpty() || uToken == null || !uToken.equalsIgnoreCase(PassportStub.md5(cToken))) {
            login.addProperty("code", 1);
            login.addProperty("msg", "登录已失效，请重新登录");
            return StubServer.Reply.json(login.toString());
        }
        String uid = "lv" + PassportStub.md5(cToken).substring(0, 8);
        JsonObject account = accounts.get(uid);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("uid", uid);
            account.addProperty("displayName", "直播用户" + uid.substring(2, 6));
            account.addProperty("gender", 1);
            account.addProperty("needInit", false);
            account.addProperty("imUserId", "im_" + uid);
            account.addProperty("imUserSign", PassportStub.md5("sign" + uid));
            account.addProperty("avatarUrl", "");
            account.addProperty("level", 1);
            account.addProperty("coin", data.get("newUserDiamonds").getAsLong());
            accounts.put(uid, account);
        }
        login.addProperty("code", 0);
        login.addProperty("msg", "");
        login.add("data", account);
        return StubServer.Reply.json(login.toString());
    }

    private JsonObject channel(StubServer.Request request) {
        return channels.get(request.intParam("id", request.intParam("channel", -1)));
    }

    /** A channel as the app sees it: with its anchor and its ad page here, without its password. */
    private JsonObject view(JsonObject channel) {
        JsonObject view = channel.deepCopy();
        view.remove("password");
        if (view.has("opLinkUrl")) {
            view.addProperty("opLinkUrl", server.baseUrl() + "/" + PREFIX + view.get("opLinkUrl").getAsString());
        }
        view.add("anchor", anchors.get(channel.get("anchor").getAsString()));
        return view;
    }

    private StubServer.Reply channelInfo(StubServer.Request request) {
        JsonObject channel = channel(request);
        if (channel == null) {
            return answer(404, "直播间不存在", null);
        }
        if (channel.has("password")) {
            String key = request.param("key");
            if (key == null || key.isEmpty()) {
                return answer(10001, "请输入房间密码", null);
            }
            if (!key.equals(channel.get("password").getAsString())) {
                return answer(10002, "房间密码错误", null);
            }
        }
        return answer(1, "", view(channel));
    }

    /** The recorded broadcasts (type 1) of the channel's anchor. */
    private StubServer.Reply records(StubServer.Request request) {
        JsonObject channel = channel(request);
        if (channel == null) {
            return answer(404, "直播间不存在", null);
        }
        JsonArray records = new JsonArray();
        for (JsonObject each : channels.values()) {
            if (each.get("type").getAsInt() == 1 && each.get("anchor").equals(channel.get("anchor"))) {
                records.add(view(each));
            }
        }
        return answer(1, "", records);
    }

    private StubServer.Reply like(StubServer.Request request, String countParam) {
        JsonObject channel = channel(request);
        if (channel == null) {
            return answer(404, "直播间不存在", null);
        }
        int likes = channel.get("likeCount").getAsInt() + Math.max(1, request.intParam(countParam, 1));
        channel.addProperty("likeCount", likes);
        JsonObject account = sender(request);
        if (account != null) {
            tell(channel, account, account.get("displayName").getAsString() + " 点亮了", 0);
        }
        return answer(1, "", null);
    }

    private StubServer.Reply vote(StubServer.Request request) {
        String uid = request.param("uid");
        if (uid == null || uid.isEmpty()) {
            return answer(3, "请先登录", null);
        }
        if (!votes.add(uid + "/" + request.param("op"))) {
            return answer(2, "您已经投过票了", null);
        }
        return answer(1, "投票成功", null);
    }

    private StubServer.Reply giftList(StubServer.Request request) {
        JsonArray list = new JsonArray();
        String ids = request.param("ids");
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonObject gift = id.trim().isEmpty() ? null : gifts.get(Integer.parseInt(id.trim()));
                if (gift != null) {
                    list.add(gift);
                }
            }
        }
        return answer(1, "", list);
    }

    /** A gift costs its price times the count from the sender's diamonds, which go to the channel. */
    private StubServer.Reply sendGift(StubServer.Request request) {
        JsonObject account = accounts.get(request.param("uid"));
        if (account == null) {
            return answer(3, "请先登录", null);
        }
        JsonObject channel = channel(request);
        JsonObject gift = gifts.get(request.intParam("gift", -1));
        if (channel == null || gift == null) {
            return answer(21, "礼物不存在", null);
        }
        long cost = gift.get("price").getAsLong() * Math.max(1, request.intParam("count", 1));
        long coins = account.get("coin").getAsLong();
        if (cost > coins) {
            return answer(2, "钻石不足", null);
        }
        account.addProperty("coin", coins - cost);
        channel.addProperty("coinTotal", channel.get("coinTotal").getAsLong() + cost);
        tell(channel, account, account.get("displayName").getAsString() + " 送出 " + gift.get("giftName").getAsString()
                + " x" + Math.max(1, request.intParam("count", 1)), 0);
        JsonObject sent = new JsonObject();
        sent.addProperty("myDiamondNum", coins - cost);
        sent.addProperty("imVirtualNum", channel.get("coinTotal").getAsLong());
        return answer(1, "", sent);
    }

    /** The user of a request: by the live uid, or by the chat user id ("im_" and the uid). */
    private JsonObject sender(StubServer.Request request) {
        String imUserId = request.param("imUserId");
        return request.param("uid") != null ? accounts.get(request.param("uid"))
                : imUserId != null && imUserId.startsWith("im_") ? accounts.get(imUserId.substring(3)) : null;
    }

    /** Hands what the user did in the channel to its chat room (a red packet with its id). */
    private void tell(JsonObject channel, JsonObject account, String content, long redPacketId) {
        JsonObject message = new JsonObject();
        message.addProperty("kind", "message");
        message.addProperty("user", account.get("imUserId").getAsString());
        message.addProperty("content", content);
        message.addProperty("redPacketId", redPacketId);
        chat.publish(channel.get("id").getAsInt(), message);
    }

    /** A user's line in a room's chat, with the user's chat credentials: kept with the channel's latest lines. */
    private StubServer.Reply line(StubServer.Request request) {
        JsonObject account = sender(request);
        if (account == null || !account.get("imUserSign").getAsString().equals(request.param("sign"))) {
            return answer(401, "聊天室签名无效", null);
        }
        JsonObject channel = channel(request);
        String text = request.param("text");
        if (channel == null || text == null || text.trim().isEmpty()) {
            return answer(404, "直播间不存在", null);
        }
        JsonObject line = new JsonObject();
        line.addProperty("type", "text");
        line.addProperty("nickname", account.get("displayName").getAsString());
        line.addProperty("content", text);
        channel.getAsJsonArray("messages").add(line);
        tell(channel, account, account.get("displayName").getAsString() + ": " + text, 0);
        return answer(1, "", null);
    }

    /** The anchor's stop: the channel has ended (state 3), which its room is told. */
    private StubServer.Reply stop(StubServer.Request request) {
        JsonObject channel = channel(request);
        if (channel == null) {
            return answer(404, "直播间不存在", null);
        }
        channel.addProperty("state", 3);
        JsonObject end = new JsonObject();
        end.addProperty("kind", "channel");
        end.addProperty("type", 0);
        chat.publish(channel.get("id").getAsInt(), end);
        return answer(1, "", null);
    }

    /** Entering a room's chat, with the user's chat credentials. */
    private StubServer.Reply enter(StubServer.Request request) {
        JsonObject account = accounts.get(request.param("uid"));
        if (account == null || !account.get("imUserSign").getAsString().equals(request.param("sign"))) {
            return answer(401, "聊天室签名无效", null);
        }
        if (channel(request) == null) {
            return answer(404, "直播间不存在", null);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", account.get("uid").getAsString());
        user.addProperty("nickname", account.get("displayName").getAsString());
        user.addProperty("manager", false);
        user.addProperty("gaged", false);
        user.add("gagChannel", new JsonArray());
        return answer(1, "", user);
    }

    private StubServer.Reply checkRedPacket(StubServer.Request request) {
        JsonObject packet = redPackets.get((long) request.intParam("id", -1));
        if (packet == null) {
            return answer(404, "红包不存在", null);
        }
        JsonObject state = new JsonObject();
        state.addProperty("hasMoney", packet.get("count").getAsInt() > 0 && packet.get("money").getAsLong() > 0);
        return answer(1, "", state);
    }

    /** A share of what is left: the money over the shares left (the last share takes the rest). */
    private StubServer.Reply grab(StubServer.Request request) {
        JsonObject account = accounts.get(request.param("uid"));
        if (account == null) {
            return answer(3, "请先登录", null);
        }
        long id = request.intParam("id", -1);
        JsonObject packet = redPackets.get(id);
        if (packet == null) {
            return answer(404, "红包不存在", null);
        }
        if (grabbed.contains(account.get("uid").getAsString() + "/" + id)) {
            return answer(4, "您已经抢过该红包了", null);
        }
        int count = packet.get("count").getAsInt();
        long money = packet.get("money").getAsLong();
        if (count <= 0 || money <= 0) {
            return answer(5, "红包已经抢完", null);
        }
        long share = money / count;
        packet.addProperty("count", count - 1);
        packet.addProperty("money", money - share);
        grabbed.add(account.get("uid").getAsString() + "/" + id);
        account.addProperty("coin", account.get("coin").getAsLong() + share);
        JsonObject won = new JsonObject();
        won.addProperty("hasMoney", count > 1);
        won.addProperty("money", share);
        won.addProperty("coin", account.get("coin").getAsLong());
        return answer(1, "", won);
    }

    /** A red packet from the sender's diamonds, shown in the channel's chat; the sender's diamonds left. */
    private StubServer.Reply sendRedPacket(StubServer.Request request) {
        JsonObject account = accounts.get(request.param("uid"));
        if (account == null) {
            return answer(3, "请先登录", null);
        }
        JsonObject channel = channel(request);
        long money = request.intParam("money", 0);
        int count = request.intParam("count", 0);
        if (channel == null || money <= 0 || count <= 0 || count > money) {
            return answer(6, "请填写正确的钻石数和红包个数", null);
        }
        if (money > account.get("coin").getAsLong()) {
            return answer(2, "钻石不足", null);
        }
        account.addProperty("coin", account.get("coin").getAsLong() - money);
        JsonObject packet = new JsonObject();
        long id = nextRedPacketId++;
        packet.addProperty("id", id);
        packet.addProperty("channel", channel.get("id").getAsInt());
        packet.addProperty("money", money);
        packet.addProperty("count", count);
        redPackets.put(id, packet);
        JsonObject line = new JsonObject();
        line.addProperty("type", "redpacket");
        line.addProperty("nickname", account.get("displayName").getAsString());
        line.addProperty("content", account.get("displayName").getAsString() + "发了一个红包");
        line.addProperty("redPacketId", id);
        channel.getAsJsonArray("messages").add(line);
        tell(channel, account, line.get("content").getAsString(), id);
        JsonObject left = new JsonObject();
        left.addProperty("coin", account.get("coin").getAsLong());
        return answer(1, "", left);
    }

    /** The first share of a channel by a user earns the data's reward. */
    private StubServer.Reply shareReward(StubServer.Request request) {
        JsonObject account = accounts.get(request.param("uid"));
        JsonObject reward = new JsonObject();
        boolean rewarded = account != null && rewardedShares.add(account.get("uid").getAsString() + "/" + request.param("id"));
        if (rewarded) {
            account.addProperty("coin", account.get("coin").getAsLong() + data.get("shareReward").getAsLong());
        }
        reward.addProperty("reward", rewarded);
        reward.addProperty("coin", account == null ? 0 : account.get("coin").getAsLong());
        return answer(1, rewarded ? "分享成功，获得" + data.get("shareReward").getAsLong() + "钻石" : "", reward);
    }

    /** The live service's web pages: an ad, phone binding, a user's profile, the download page. */
    private StubServer.Reply page(String path) {
        String title;
        if (path.startsWith("lvbpages/ad/")) {
            title = "活动 " + path.substring("lvbpages/ad/".length());
        } else if (path.startsWith("lvbpages/bindphone")) {
            title = "绑定手机";
        } else if (path.startsWith("lvbpages/profile")) {
            title = "个人主页";
        } else if (path.startsWith("lvbpages/download")) {
            title = "下载直播客户端";
        } else if (path.startsWith("lvbpages/Api/ApiSuggest/SuggestUpload")) {
            return answer(1, "", null);
        } else {
            return null;
        }
        String html = "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3></body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
