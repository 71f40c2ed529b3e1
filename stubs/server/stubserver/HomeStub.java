package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the home page's backends (not the real servers), answering from stubs/data/home/:
 * the ad service (ads of the page asked for), the home flow, the service messages (paged by
 * pageNo and pageSize), the sign-in points (signed days kept per device while the server runs),
 * the update check (an upgrade when the client's version code is below the file's), the
 * contests' rankings and the forum's recommended friends (follows kept by the forum stand-in).
 */
final class HomeStub {

    private final StubServer server;
    private final Map<String, int[]> signs = new HashMap<>();

    private HomeStub(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        PassportStub.register(server);
        HomeStub stub = new HomeStub(server);
        server.route("marketad.quotes.example/api/infoService", stub::ads);
        server.route("homecdn.quotes.example/api/market/infoService", stub::flow);
        server.route("msgapi.quotes.example/api/servicemessage/messagecenter/servicemessagelist", stub::messages);
        server.route("sign.quotes.example/api/sign/integralSystem/", stub::sign);
        server.route("appupdate.quotes.example/api/update/checkUpdate", stub::update);
        server.route("contest.quotes.example/api/rank", stub::contest);
        server.route("gubaapi.quotes.example/v3/friend/", stub::friends);
        server.route("img.quotes.example/home/", stub::image);
        server.route("homecdn.quotes.example/api/config/home", request -> StubServer.Reply.json(stub.data("home_config.json").toString()));
        server.route("msgapi.quotes.example/api/servicemessage/messagecenter/unreadcount", stub::counts);
        server.route("gubaapi.quotes.example/v3/user/info", stub::user);
        server.route("msgapi.quotes.example/api/trade/", stub::tradeMessages);
        server.route("kaihu.broker.example/", stub::kaihu);
    }

    /** The unread message counts by type, for a signed-in user. */
    private StubServer.Reply counts(StubServer.Request request) throws IOException {
        String uid = request.param("uid");
        return reply(uid == null || uid.isEmpty() ? 0 : 1, uid == null || uid.isEmpty() ? new JsonObject() : data("message_counts.json"));
    }

    /**
     * The trade message center of an account (zjzh): the kinds' latest messages (GetCenterMessages),
     * the messages of one kind (GetDetailMessages, ctype), and a plain yes to the other calls.
     */
    private StubServer.Reply tradeMessages(StubServer.Request request) throws IOException {
        JsonObject asked = request.body.length == 0 ? new JsonObject() : JsonParser.parseString(request.bodyText()).getAsJsonObject();
        if (!asked.has("zjzh") || asked.get("zjzh").getAsString().isEmpty()) {
            return StubServer.Reply.json("{\"Status\":-1,\"Message\":\"缺少资金账号\"}");
        }
        JsonArray all = data("trade_messages.json").getAsJsonArray("messages");
        JsonArray answer = new JsonArray();
        String call = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (call.equals("GetCenterMessages")) {
            Set<Integer> kinds = new java.util.HashSet<>();
            for (JsonElement m : all) {
                if (kinds.add(m.getAsJsonObject().get("ctype").getAsInt())) {
                    answer.add(m);
                }
            }
        } else if (call.equals("GetDetailMessages")) {
            int kind = asked.has("ctype") ? asked.get("ctype").getAsInt() : -1;
            for (JsonElement m : all) {
                if (m.getAsJsonObject().get("ctype").getAsInt() == kind) {
                    answer.add(m);
                }
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("Status", 0);
        body.add("Data", answer);
        return StubServer.Reply.json(body.toString());
    }

    /**
     * The account-opening server (kaihu_accounts.json): a code "sent" to a well-formed phone
     * number is the file's code; numbers the file names need a picture code first; the code gives
     * the number's fund accounts (none: "not opened") or binds the number.
     */
    private StubServer.Reply kaihu(StubServer.Request request) throws IOException {
        String call = request.path.replaceAll("/+$", "");
        call = call.substring(call.lastIndexOf('/') + 1);
        if (call.equals("YZM")) {
            return image(new StubServer.Request("GET", "/img/kaihu_yzm.png", new byte[0]));
        }
        JsonObject asked = request.body.length == 0 ? new JsonObject() : JsonParser.parseString(request.bodyText()).getAsJsonObject();
        JsonObject file = data("kaihu_accounts.json");
        String phone = asked.has("phone") ? asked.get("phone").getAsString() : "";
        if (!phone.matches("1[3-9]\\d{9}")) {
            return kaihuAnswer(false, -101, "手机号码格式不正确", null, null);
        }
        String code = asked.has("code") ? asked.get("code").getAsString() : "";
        switch (call) {
            case "pvcode": {
                com.google.gson.JsonPrimitive need = new com.google.gson.JsonPrimitive(contains(file.getAsJsonArray("needPictureCode"), phone));
                return kaihuAnswer(true, 0, "", need, null);
            }
            case "sms": {
                JsonObject ext = new JsonObject();
                ext.addProperty("ShowVoiceCode", "1");
                return kaihuAnswer(true, 0, "验证码已发出", null, ext);
            }
            case "voice":
                return kaihuAnswer(true, 0, "请注意接听来电", null, null);
            case "login":
            case "bindmobile": {
                if (!code.equals(file.get("code").getAsString())) {
                    return kaihuAnswer(false, -245, "短信验证码错误或已过期", null, null);
                }
                if (call.equals("bindmobile")) {
                    return kaihuAnswer(true, 0, "绑定成功", null, null);
                }
                JsonObject accounts = file.getAsJsonObject("accounts");
                if (!accounts.has(phone)) {
                    return kaihuAnswer(false, -380, "该手机号码未开立资金账号", null, null);
                }
                return kaihuAnswer(true, 0, "", accounts.getAsJsonArray(phone), null);
            }
            default:
                return StubServer.Reply.text(404, "no call " + call);
        }
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement each : values) {
            if (each.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static StubServer.Reply kaihuAnswer(boolean success, int code, String message, JsonElement data, JsonObject ext) {
        JsonObject body = new JsonObject();
        body.addProperty("success", success);
        body.addProperty("code", code);
        body.addProperty("status", code);
        body.addProperty("message", message);
        if (data != null) {
            body.add("data", data);
        }
        if (ext != null) {
            body.add("ext", ext);
        }
        return StubServer.Reply.json(body.toString());
    }

    /** A forum user's profile: the user's own entry in guba_users.json, else the default one. */
    private StubServer.Reply user(StubServer.Request request) throws IOException {
        String uid = request.param("uid");
        if (uid == null || uid.isEmpty()) {
            return StubServer.Reply.json("{\"rc\":0,\"me\":\"缺少用户\"}");
        }
        JsonObject users = data("guba_users.json").getAsJsonObject("users");
        JsonObject user = (users.has(uid) ? users.getAsJsonObject(uid) : users.getAsJsonObject("*")).deepCopy();
        user.addProperty("user_id", uid);
        JsonObject body = new JsonObject();
        body.addProperty("rc", 1);
        body.add("user", user);
        return StubServer.Reply.json(body.toString());
    }

    /** A picture of stubs/data/home/img/ by its name. */
    private StubServer.Reply image(StubServer.Request request) throws IOException {
        java.io.File file = new java.io.File(server.data, "home/img/" + request.path.substring(request.path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            return StubServer.Reply.text(404, "no picture " + file.getName());
        }
        return new StubServer.Reply(200, "image/png", java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /** A data file; "{stub}" in it stands for this server's address. */
    private JsonObject data(String name) throws IOException {
        return JsonParser.parseString(server.read("home/" + name).replace("{stub}", server.baseUrl())).getAsJsonObject();
    }

    private static StubServer.Reply reply(int rc, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("rc", rc);
        body.addProperty("me", rc == 1 ? "" : "参数错误");
        body.add("data", data);
        return StubServer.Reply.json(body.toString());
    }

    /** The ads of the page in the request's args.pageId; an unknown page has no positions. */
    private StubServer.Reply ads(StubServer.Request request) throws IOException {
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        JsonObject args = body.has("args") ? body.getAsJsonObject("args") : new JsonObject();
        String page = args.has("pageId") ? args.get("pageId").getAsString() : "";
        JsonObject pages = data("ads.json");
        JsonObject ads = pages.has(page) ? pages.getAsJsonObject(page).deepCopy() : new JsonObject();
        if (!ads.has("positions")) {
            ads.add("positions", new JsonArray());
        }
        return reply(1, ads);
    }

    /** The home flow ("appHome"): the request's data is URL-encoded JSON naming the method. */
    private StubServer.Reply flow(StubServer.Request request) throws IOException {
        String data = request.param("data");
        JsonObject query = JsonParser.parseString(data == null ? "{}" : data).getAsJsonObject();
        if (!query.has("method") || !"appHome".equals(query.get("method").getAsString())) {
            return reply(0, new JsonObject());
        }
        return reply(1, data("home_flow.json"));
    }

    /** One page (pageNo from 1, pageSize) of the service messages, newest first. */
    private StubServer.Reply messages(StubServer.Request request) throws IOException {
        JsonArray all = data("service_messages.json").getAsJsonArray("messages");
        int pageNo = Math.max(1, request.intParam("pageNo", 1));
        int pageSize = Math.max(1, request.intParam("pageSize", 20));
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            page.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("msgList", page);
        result.addProperty("totalNumber", all.size());
        result.addProperty("nextToken", pageNo * pageSize < all.size() ? String.valueOf(pageNo + 1) : "");
        return reply(1, result);
    }

    /** Signing adds 5 points once a day; both calls answer the device's points and signed days. */
    private synchronized StubServer.Reply sign(StubServer.Request request) {
        String device = request.param("UniqueID");
        if (device == null || device.isEmpty()) {
            return StubServer.Reply.json("{\"Result\":0,\"Message\":\"缺少设备号\"}");
        }
        int[] state = signs.get(device);
        if (state == null) {
            state = new int[]{100, 0, 0};
            signs.put(device, state);
        }
        boolean signing = request.path.endsWith("Signing");
        int score = 0;
        if (signing && state[2] == 0) {
            score = 5;
            state[0] += score;
            state[1]++;
            state[2] = 1;
        }
        JsonObject data = new JsonObject();
        data.addProperty("Score", score);
        data.addProperty("TotalScore", state[0]);
        data.addProperty("Signed_Day", state[1]);
        data.addProperty("IsSigned", state[2] == 1);
        JsonObject body = new JsonObject();
        body.addProperty("Result", signing && score == 0 ? 0 : 1);
        body.addProperty("Message", signing && score == 0 ? "今日已签到" : "");
        body.add("Data", data);
        return StubServer.Reply.json(body.toString());
    }

    /** An upgrade when the client's versionCode is below the latest one in update.json. */
    private StubServer.Reply update(StubServer.Request request) throws IOException {
        JsonObject latest = data("update.json");
        int client = request.intParam("versionCode", -1);
        JsonObject data = new JsonObject();
        boolean canUpgrade = client >= 0 && client < latest.get("versionCode").getAsInt();
        data.addProperty("CanUpgrade", canUpgrade);
        if (canUpgrade) {
            data.add("Info", latest.getAsJsonObject("info"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("Result", client >= 0 ? 1 : 0);
        body.add("Data", data);
        return StubServer.Reply.json(body.toString());
    }

    /** The ranking of the game in the "game" parameter. */
    private StubServer.Reply contest(StubServer.Request request) throws IOException {
        JsonObject games = data("contest.json");
        String game = request.param("game");
        JsonObject body = new JsonObject();
        body.addProperty("result", game != null && games.has(game) ? 1 : 0);
        body.add("data", game != null && games.has(game) ? games.get(game) : new JsonArray());
        return StubServer.Reply.json(body.toString());
    }

    /** Recommended users (ps of them, without the asker), and follow / unfollow of a user. */
    private synchronized StubServer.Reply friends(StubServer.Request request) throws IOException {
        String uid = request.param("uid") == null ? "" : request.param("uid");
        Set<String> followed = GubaStub.following(server, uid);
        String action = request.path.substring(request.path.lastIndexOf('/') + 1);
        if ("follow".equals(action) || "unfollow".equals(action)) {
            String target = request.param("followuid");
            if (target == null || target.isEmpty() || target.equals(uid)) {
                return StubServer.Reply.json("{\"rc\":0,\"me\":\"无效的用户\"}");
            }
            if ("follow".equals(action)) {
                followed.add(target);
            } else {
                followed.remove(target);
            }
            return StubServer.Reply.json("{\"rc\":1,\"me\":\"\"}");
        }
        int count = Math.max(1, request.intParam("ps", 3));
        JsonArray users = new JsonArray();
        for (JsonElement each : data("guba_friends.json").getAsJsonArray("users")) {
            JsonObject user = each.getAsJsonObject().deepCopy();
            String id = user.get("userId").getAsString();
            if (!id.equals(uid) && users.size() < count) {
                user.addProperty("userIsFollowing", followed.contains(id));
                users.add(user);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("rc", 1);
        body.add("re", users);
        return StubServer.Reply.json(body.toString());
    }
}
