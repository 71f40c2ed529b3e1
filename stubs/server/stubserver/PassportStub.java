package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the passport (sign-in) service (not the real one): signs the accounts of
 * stubs/data/home/accounts.json in by name and password (plain or its MD5), and keeps the tokens
 * it gives out while it runs, for token and PI sign-in, the user's profile and status, nickname and
 * introduction changes and avatar uploads. Answers {"ReturnCode","Msg","Data"}: "0" is success.
 */
final class PassportStub {

    private final StubServer server;
    private final Map<String, JsonObject> byToken = new HashMap<>();
    private final Map<String, JsonObject> byPi = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();

    private PassportStub(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        PassportStub stub = new PassportStub(server);
        server.route("passport.quotes.example/api/MPassport/", stub::passport);
        server.route("avator.quotes.example/qface/update/uploadimg/", stub::avatar);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Reply answer(String code, String message, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("ReturnCode", code);
        body.addProperty("Msg", message);
        body.add("Data", data == null ? new JsonObject() : data);
        return StubServer.Reply.json(body.toString());
    }

    /** The account of the name, with its profile as changed while the server runs. */
    private JsonObject account(String name) throws IOException {
        if (users.isEmpty()) {
            for (JsonElement each : JsonParser.parseString(server.read("home/accounts.json")).getAsJsonObject().getAsJsonArray("accounts")) {
                JsonObject account = each.getAsJsonObject();
                users.put(account.get("UserName").getAsString(), account);
            }
        }
        return users.get(name);
    }

    /** The profile sent back: the account without its password, with fresh tokens. */
    private JsonObject signIn(JsonObject account) {
        JsonObject data = account.deepCopy();
        data.remove("Password");
        String cToken = UUID.randomUUID().toString();
        String pi = UUID.randomUUID().toString();
        data.addProperty("CToken", cToken);
        data.addProperty("UToken", md5(cToken));
        data.addProperty("PI", pi);
        byToken.put(cToken, account);
        byPi.put(pi, account);
        return data;
    }

    private static JsonObject profile(JsonObject account, StubServer.Request request) {
        JsonObject data = account.deepCopy();
        data.remove("Password");
        data.addProperty("CToken", request.param("CToken"));
        data.addProperty("UToken", request.param("UToken"));
        return data;
    }

    private synchronized StubServer.Reply passport(StubServer.Request request) throws IOException {
        String action = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (action.equals("LoginMobileV2") || action.equals("MobileGetUserCredentialForMobile")) {
            String name = request.param("UserName");
            String password = request.param("Password");
            JsonObject account = name == null ? null : account(name);
            if (account == null || password == null) {
                return answer("1", "用户名或密码错误", null);
            }
            String stored = account.get("Password").getAsString();
            if (!password.equals(stored) && !password.equalsIgnoreCase(md5(stored))) {
                return answer("1", "用户名或密码错误", null);
            }
            return answer("0", "", signIn(account));
        }
        if (action.equals("AutoLoginMobileByMPI")) {
            JsonObject account = byPi.get(request.param("PI"));
            return account == null ? answer("1", "登录已失效，请重新登录", null) : answer("0", "", signIn(account));
        }
        JsonObject account = byToken.get(request.param("CToken"));
        if (action.equals("AutoLoginMobile")) {
            account = byToken.get(request.param("ApiContext"));
        }
        if (account == null) {
            return answer("34", "登录已失效，请重新登录", null);
        }
        switch (action) {
            case "AutoLoginMobileByCToken":
            case "GetUserSimpleInfo":
            case "CheckUserStatus":
            case "AutoLoginMobile":
                return answer("0", "", profile(account, request));
            case "UpdateAliasForMobile":
                String alias = request.param("Alias");
                if (alias == null || alias.trim().isEmpty() || alias.length() > 20) {
                    return answer("2", "昵称需为1到20个字", null);
                }
                account.addProperty("NickName", alias.trim());
                return answer("0", "修改成功", profile(account, request));
            case "UpdateUserIntroductionForMobile":
                account.addProperty("Intro", request.param("Intro") == null ? "" : request.param("Intro"));
                return answer("0", "修改成功", profile(account, request));
            default:
                return answer("-1", "不支持的接口 " + action, null);
        }
    }

    /** An avatar upload of a signed-in user (its picture is taken as it is). */
    private StubServer.Reply avatar(StubServer.Request request) {
        if (!byToken.containsKey(request.param("CToken"))) {
            return answer("34", "登录已失效，请重新登录", null);
        }
        String image = request.param("Image");
        return image == null || image.isEmpty() ? answer("3", "图片为空", null) : answer("0", "头像上传成功", null);
    }
}
