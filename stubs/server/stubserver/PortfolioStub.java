package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the simulated-portfolio server (not the real one), PortfolioConfig.baseUrl: the
 * portfolios of stubs/data/portfolio/portfolios.json, each user's created and followed ones, the
 * stages of a user's contest, the adjustments of an account (of one stock too) and the portfolios
 * that hold a stock, paged by page and pageSize, and the service's page of a user's portfolios (links
 * to their adjustments and to the creation). A created portfolio is kept while the server runs;
 * an empty name, or one that the user already gave a portfolio, is refused. Answers are
 * {"rc":0,"msg":...,"data":...}.
 */
final class PortfolioStub implements StubServer.Handler {
    static final String PREFIX = "moniapi.quotes.example/api/";

    private final StubServer server;
    private JsonObject data;
    private int nextAccount = 889001;

    PortfolioStub(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        PortfolioStub stub = new PortfolioStub(server);
        server.route(PREFIX, stub);
        server.route("moniapi.quotes.example/user/portfolios", stub::page);
    }

    /**
     * The portfolio service's page of a user's portfolios (the Me page's 组合 entry): each links to
     * its adjustments, and a link creates one.
     */
    private synchronized StubServer.Reply page(StubServer.Request request) throws IOException {
        load();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>我的组合</h3>");
        for (JsonElement e : portfolios(request.param("uid"), false)) {
            JsonObject pf = e.getAsJsonObject();
            int type = "1".equals(pf.get("isMatch").getAsString()) ? 2 : "1".equals(pf.get("zuheflag").getAsString()) ? 1 : 0;
            html.append("<p><a href=\"dfcft://zuhedetailnew?account=").append(pf.get("zjzh").getAsString()).append("&type=")
                    .append(type).append("\">").append(pf.get("zhuheName").getAsString()).append("</a> ")
                    .append(pf.get("ykRate").getAsString()).append("%</p>");
        }
        html.append("<p><a href=\"dfcft://createzuhe\">创建组合</a></p></body></html>");
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public synchronized StubServer.Reply handle(StubServer.Request request) throws IOException {
        load();
        String path = request.path.substring(PREFIX.length());
        String uid = request.param("uid");
        switch (path) {
            case "user/portfolios":
                return page(request, portfolios(uid, false));
            case "user/created":
                return page(request, portfolios(uid, "4".equals(request.param("listType"))));
            case "user/follows":
                return page(request, follows(uid, request.param("zjzhs")));
            case "portfolio/info":
                JsonObject pf = portfolio(request.param("zjzh"));
                return pf == null ? answer(1, "组合不存在", null) : answer(0, null, pf);
            case "contest/stages":
                JsonObject stages = data.getAsJsonObject("stages");
                return page(request, uid != null && stages.has(uid) ? stages.getAsJsonArray(uid) : new JsonArray());
            case "adjust/list":
                return page(request, adjusts(request.param("zjzh"), request.param("code")));
            case "stock/portfolios":
                return page(request, holders(request.param("code")));
            case "create":
                return create(uid, request.param("name"), request.param("zuheflag"));
            default:
                return null;
        }
    }

    private void load() throws IOException {
        if (data == null) {
            data = JsonParser.parseString(server.read("portfolio/portfolios.json")).getAsJsonObject();
        }
    }

    /** The user's portfolios; only those in a contest when contestOnly. */
    private JsonArray portfolios(String uid, boolean contestOnly) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("portfolios")) {
            JsonObject pf = e.getAsJsonObject();
            if (pf.get("userid").getAsString().equals(uid) && (!contestOnly || "1".equals(pf.get("isMatch").getAsString()))) {
                rows.add(pf);
            }
        }
        return rows;
    }

    private JsonArray follows(String uid, String zjzhs) {
        JsonObject follows = data.getAsJsonObject("follows");
        List<String> accounts = new ArrayList<>();
        if (uid != null && follows.has(uid)) {
            for (JsonElement e : follows.getAsJsonArray(uid)) {
                accounts.add(e.getAsString());
            }
        } else if (zjzhs != null && !zjzhs.isEmpty()) {
            accounts.addAll(Arrays.asList(zjzhs.split(",")));
        }
        JsonArray rows = new JsonArray();
        for (String zjzh : accounts) {
            JsonObject pf = portfolio(zjzh);
            if (pf != null) {
                rows.add(pf);
            }
        }
        return rows;
    }

    private JsonObject portfolio(String zjzh) {
        for (JsonElement e : data.getAsJsonArray("portfolios")) {
            if (e.getAsJsonObject().get("zjzh").getAsString().equals(zjzh)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account's adjustments (of the stock, when a code is given), latest first. */
    private JsonArray adjusts(String zjzh, String code) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("adjusts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("zjzh").getAsString().equals(zjzh) && (code == null || a.get("zjdm").getAsString().equals(code))) {
                rows.add(a);
            }
        }
        rows.sort((x, y) -> y.get("tzrq").getAsString().compareTo(x.get("tzrq").getAsString()));
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** The portfolios whose latest adjustment of the stock left a share of it, with that share. */
    private JsonArray holders(String code) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("portfolios")) {
            JsonObject pf = e.getAsJsonObject();
            JsonArray own = adjusts(pf.get("zjzh").getAsString(), code);
            if (own.size() > 0 && Double.parseDouble(own.get(0).getAsJsonObject().get("cwhz").getAsString()) > 0) {
                JsonObject row = pf.deepCopy();
                row.addProperty("cw", own.get(0).getAsJsonObject().get("cwhz").getAsString());
                rows.add(row);
            }
        }
        return rows;
    }

    private StubServer.Reply create(String uid, String name, String zuheflag) {
        if (uid == null || uid.isEmpty()) {
            return answer(1, "请先登录", null);
        }
        if (name == null || name.trim().isEmpty()) {
            return answer(2, "组合名称不能为空", null);
        }
        for (JsonElement e : portfolios(uid, false)) {
            if (e.getAsJsonObject().get("zhuheName").getAsString().equals(name.trim())) {
                return answer(3, "组合名称已存在", null);
            }
        }
        JsonObject pf = new JsonObject();
        pf.addProperty("zjzh", String.valueOf(nextAccount++));
        pf.addProperty("userid", uid);
        pf.addProperty("zhuheName", name.trim());
        pf.addProperty("zhuheNameOrg", name.trim());
        pf.addProperty("zuheflag", "1".equals(zuheflag) ? "1" : "0");
        pf.addProperty("isMatch", "0");
        pf.addProperty("isZhuhe", "1");
        pf.addProperty("isSelf", "0");
        pf.addProperty("createDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        pf.addProperty("jz", "1.0000");
        pf.addProperty("rate", "0.00");
        pf.addProperty("ykRate", "0.00");
        data.getAsJsonArray("portfolios").add(pf);
        return answer(0, "创建成功", pf);
    }

    private static StubServer.Reply page(StubServer.Request request, JsonArray rows) {
        int size = request.intParam("pageSize", 20);
        int from = (request.intParam("page", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
            page.add(rows.get(i));
        }
        return answer(0, null, page);
    }

    private static StubServer.Reply answer(int rc, String msg, JsonElement body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("rc", rc);
        answer.addProperty("msg", msg);
        answer.add("data", body);
        return StubServer.Reply.json(answer.toString());
    }
}
