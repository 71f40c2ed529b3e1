package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the news backends (not the real servers), answering from stubs/data/news/: the
 * news lists by column (newest first, paged by limit and min_id), the pushed news, the articles'
 * content (also of the third market's news in stubs/data/thirdmarket/news.json), similar news (the
 * article's column's others), read and share counts, the CFH (wealth account) articles paged by
 * pageNumber, a stock's news, notices and reports, its reminders, report summaries and board
 * secretary answers, the live channels and banners, the user's self-stock and portfolio
 * messages, the news topics, and the school's (公募信息) articles.
 */
final class NewsStub {

    private final StubServer server;

    private NewsStub(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        NewsStub stub = new NewsStub(server);
        server.route("newsapi.quotes.example/kuaixun/v2/api/content", stub::content);
        server.route("newsapi.quotes.example/kuaixun/v2/api/yw", r -> stub.list(r, r.param("encode")));
        server.route("newsapi.quotes.example/kuaixun/v2/api/list", r -> stub.list(r, r.param("column")));
        server.route("newsapi.quotes.example/kuaixun/v2/api/push", stub::push);
        server.route("emdcnewsapp.quotes.example/infoService", stub::newsApp);
        server.route("stocknewsapi.quotes.example/infoService", stub::stockNews);
        server.route("stockinfoapi.quotes.example/api/Stock/", stub::stockInfo);
        server.route("cfhapi.quotes.example/api/", stub::cfh);
        server.route("zhibo.quotes.example/", stub::live);
        server.route("mynews.quotes.example/", stub::myNews);
        server.route("gmxx.quotes.example/api/article", stub::schoolArticle);
        server.route("newsapi.quotes.example/kuaixun/v2/api/topic", stub::topic);
    }

    private JsonObject data(String name) throws IOException {
        return JsonParser.parseString(server.read("news/" + name)).getAsJsonObject();
    }

    private static StubServer.Reply json(JsonElement body) {
        return StubServer.Reply.json(body.toString());
    }

    /** The answer {rc, me, field: value}. */
    private static JsonObject answer(String rcName, int rc, String meName, String field, JsonElement value) {
        JsonObject body = new JsonObject();
        body.addProperty(rcName, rc);
        body.addProperty(meName, "");
        if (field != null) {
            body.add(field, value);
        }
        return body;
    }

    /** The page of items after the one whose key is after (all when null), at most limit. */
    private static JsonArray page(JsonArray items, String key, String after, int limit) {
        int from = 0;
        if (after != null && !after.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (after.equals(items.get(i).getAsJsonObject().get(key).getAsString())) {
                    from = i + 1;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < items.size() && page.size() < limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static JsonArray newestFirst(JsonArray items, String timeKey) {
        java.util.List<JsonElement> list = new java.util.ArrayList<>();
        items.forEach(list::add);
        list.sort((a, b) -> b.getAsJsonObject().get(timeKey).getAsString()
                .compareTo(a.getAsJsonObject().get(timeKey).getAsString()));
        JsonArray sorted = new JsonArray();
        list.forEach(sorted::add);
        return sorted;
    }

    /** A column's news: {rc, me, minID, allCount, news}. */
    private StubServer.Reply list(StubServer.Request request, String column) throws IOException {
        JsonArray inColumn = new JsonArray();
        for (JsonElement e : data("news.json").getAsJsonArray("articles")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("columns")) {
                if (c.getAsString().equals(column)) {
                    inColumn.add(e);
                }
            }
        }
        inColumn = newestFirst(inColumn, "showtime");
        JsonArray page = page(inColumn, "newsid", request.param("min_id"), request.intParam("limit", 20));
        JsonObject body = answer("rc", 1, "me", "news", page);
        body.addProperty("minID", page.size() == 0 ? "" : page.get(page.size() - 1).getAsJsonObject().get("newsid").getAsString());
        body.addProperty("allCount", inColumn.size());
        return json(body);
    }

    private StubServer.Reply push(StubServer.Request request) throws IOException {
        JsonArray all = newestFirst(data("news.json").getAsJsonArray("push"), "showtime");
        JsonArray page = page(all, "newsid", request.param("min_id"), request.intParam("limit", 20));
        JsonObject body = answer("rc", 1, "me", "pushNews", page);
        body.addProperty("minID", page.size() == 0 ? "" : page.get(page.size() - 1).getAsJsonObject().get("newsid").getAsString());
        body.addProperty("allCount", all.size());
        return json(body);
    }

    /** The articles: those of news.json and, as articles, the third market's news (its column lists' items). */
    private JsonArray articles() throws IOException {
        JsonArray all = data("news.json").getAsJsonArray("articles");
        for (JsonElement e : JsonParser.parseString(server.read("thirdmarket/news.json")).getAsJsonObject().getAsJsonArray("sbnews")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject article = new JsonObject();
            article.add("newsid", item.get("newsid"));
            article.add("newstype", item.get("infotype"));
            article.add("title", item.get("title"));
            article.add("simdigest", item.get("digest"));
            article.add("showtime", item.get("datetime"));
            article.addProperty("body", "<p>" + item.get("text").getAsString() + "</p>");
            article.add("images", new JsonArray());
            JsonArray columns = new JsonArray();
            columns.add(item.get("column"));
            article.add("columns", columns);
            all.add(article);
        }
        return all;
    }

    private JsonObject article(String id) throws IOException {
        for (JsonElement e : articles()) {
            if (e.getAsJsonObject().get("newsid").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An article: a news, or (newstype 2) a stock's research report. */
    private StubServer.Reply content(StubServer.Request request) throws IOException {
        JsonObject article = article(request.param("newsid"));
        if (article == null) {
            JsonObject body = answer("rc", 0, "me", null, null);
            body.addProperty("me", "资讯不存在");
            return json(body);
        }
        JsonObject body = answer("rc", 1, "me", null, null);
        body.addProperty("shareUrl", "");
        if (article.has("report")) {
            body.add("reportAStock", article.get("report"));
        } else {
            body.add("news", article);
        }
        return json(body);
    }

    private static JsonObject post(StubServer.Request request) {
        return JsonParser.parseString(request.bodyText()).getAsJsonObject();
    }

    /** Similar news (method news.similarNews) and the news of self-selected stocks (portfolioInfo). */
    private StubServer.Reply newsApp(StubServer.Request request) throws IOException {
        JsonObject req = post(request);
        JsonObject args = req.getAsJsonObject("args");
        if ("news.similarNews".equals(req.get("method").getAsString())) {
            // the app sends the article's id after "NW"
            String id = args.get("id").getAsString().replaceFirst("^NW", "");
            JsonObject article = article(id);
            JsonArray items = new JsonArray();
            if (article != null) {
                for (JsonElement e : articles()) {
                    JsonObject other = e.getAsJsonObject();
                    if (!other.get("newsid").getAsString().equals(id) && other.getAsJsonArray("columns").contains(article.getAsJsonArray("columns").get(0))
                            && items.size() < 3) {
                        items.add(other);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", items.size());
            data.add("items", items);
            return json(answer("code", 0, "message", "data", data));
        }
        // securities: "code_market" pairs joined by commas; infoType 0 all, 1 news, 2 notices, 16 reports.
        JsonObject stocks = data("stock.json");
        JsonArray all = new JsonArray();
        String securities = args.has("securities") ? args.get("securities").getAsString() : "";
        int infoType = args.has("infoType") ? args.get("infoType").getAsInt() : 0;
        String[] kinds = {"news", "notice", "report"};
        int[] kindTypes = {1, 2, 16};
        for (String security : securities.split(",")) {
            String code = security.split("_")[0];
            for (Map.Entry<String, JsonElement> stock : stocks.entrySet()) {
                if (code.isEmpty() || !stock.getKey().endsWith(code)) {
                    continue;
                }
                for (int k = 0; k < kinds.length; k++) {
                    JsonArray items = stock.getValue().getAsJsonObject().getAsJsonArray(kinds[k]);
                    if ((infoType != 0 && infoType != kindTypes[k]) || items == null) {
                        continue;
                    }
                    for (JsonElement e : items) {
                        JsonObject item = e.getAsJsonObject().deepCopy();
                        item.addProperty("securityCode", code);
                        item.addProperty("securityName", stock.getKey());
                        item.addProperty("infoType", kindTypes[k]);
                        all.add(item);
                    }
                }
            }
        }
        int size = args.has("pageSize") ? args.get("pageSize").getAsInt() : 20;
        int from = (Math.max(1, args.has("pageNumber") ? args.get("pageNumber").getAsInt() : 1) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            list.add(all.get(i));
        }
        JsonObject dataBean = new JsonObject();
        dataBean.add("tabSelfList", list);
        return json(answer("rc", 0, "me", "dataBean", dataBean));
    }

    /** A stock's news, notices or reports (by method), and an article's counts (infoCount). */
    private StubServer.Reply stockNews(StubServer.Request request) throws IOException {
        JsonObject req = post(request);
        String method = req.get("method").getAsString();
        JsonObject args = req.getAsJsonObject("args");
        if ("infoCount".equals(method)) {
            JsonObject counts = new JsonObject();
            String id = args.has("infoCode") ? args.get("infoCode").getAsString() : "";
            int seed = id.hashCode() & 0x3f;
            counts.addProperty("shareCount", seed);
            counts.addProperty("readCount", seed * 10 + 100);
            counts.addProperty("commentCount", seed / 2);
            return json(answer("code", 0, "message", "data", counts));
        }
        String kind = method.endsWith("Notice") ? "notice" : method.endsWith("Report") ? "report" : "news";
        String code = (args.has("market") ? args.get("market").getAsString() : "") + args.get("securityCode").getAsString();
        JsonObject stock = data("stock.json").getAsJsonObject(code);
        JsonArray all = stock != null && stock.has(kind) ? stock.getAsJsonArray(kind) : new JsonArray();
        int size = args.has("pageSize") ? args.get("pageSize").getAsInt() : 20;
        int number = args.has("pageNumber") ? args.get("pageNumber").getAsInt() : 1;
        JsonArray page = new JsonArray();
        for (int i = (number - 1) * size; i < all.size() && i < number * size; i++) {
            page.add(all.get(i));
        }
        JsonObject dataBean = new JsonObject();
        dataBean.add("stockItemListItem", page);
        dataBean.addProperty("condition", String.valueOf(number));
        return json(answer("rc", 0, "me", "dataBean", dataBean));
    }

    /** A stock's reminders, report summary (A share or HK) and board secretary answers. */
    private StubServer.Reply stockInfo(StubServer.Request request) throws IOException {
        String code = request.param("securityCode");
        JsonObject stock = code == null ? null : data("stock.json").getAsJsonObject(code);
        JsonObject empty = new JsonObject();
        if (request.path.endsWith("Anounce/TimeLine")) {
            JsonArray all = new JsonArray();
            String type = request.param("type");
            for (JsonElement each : stock != null && stock.has("reminders") ? stock.getAsJsonArray("reminders") : new JsonArray()) {
                // type 0 (or none): all kinds of events
                if (type == null || "0".equals(type) || type.equals(each.getAsJsonObject().get("type").getAsString())) {
                    all.add(each);
                }
            }
            return json(answer("rc", 1, "me", "listItem", page(all, "date", null, request.intParam("count", 3))));
        }
        if (request.path.endsWith("Report/Abstract")) {
            JsonObject data = new JsonObject();
            data.add("rank", stock != null && stock.has("rank") ? stock.get("rank") : new JsonArray());
            data.add("profit", stock != null && stock.has("profit") ? stock.get("profit") : new JsonArray());
            return json(answer("rc", 1, "me", "data", data));
        }
        if (request.path.endsWith("Report/HKAbstract")) {
            JsonObject data = new JsonObject();
            data.add("rankList", stock != null && stock.has("rankList") ? stock.get("rankList") : new JsonArray());
            if (stock != null && stock.has("targetPrice")) {
                data.add("targetPrice", stock.get("targetPrice"));
            }
            return json(answer("rc", 1, "me", "dataBean", data));
        }
        if (request.path.endsWith("Anounce/Question")) {
            return json(answer("rc", 1, "me", "data", stock != null && stock.has("questions") ? stock.get("questions") : new JsonArray()));
        }
        return json(answer("rc", 0, "me", "data", empty));
    }

    /** The CFH articles: of the home page (homePageArticle) or of one author (userArticle). */
    private StubServer.Reply cfh(StubServer.Request request) throws IOException {
        JsonObject req = post(request);
        JsonObject args = req.getAsJsonObject("args");
        JsonArray all = newestFirst(data("cfh.json").getAsJsonArray("articles"), "showTime");
        int size = args.has("pageSize") ? args.get("pageSize").getAsInt() : 20;
        int number = args.has("pageNumber") ? args.get("pageNumber").getAsInt() : 1;
        JsonArray page = new JsonArray();
        long reads = 0;
        for (int i = 0; i < all.size(); i++) {
            reads += all.get(i).getAsJsonObject().get("readCount").getAsLong();
            if (i >= (number - 1) * size && i < number * size) {
                page.add(all.get(i));
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", page);
        data.addProperty("condition", String.valueOf(number));
        if ("userArticle".equals(req.get("method").getAsString())) {
            data.addProperty("totalArticlNum", all.size());
            data.addProperty("totalReadNum", reads);
            return json(answer("code", 0, "message", "data", data));
        }
        return json(answer("rc", 0, "me", "data", data));
    }

    /** A news topic by its name: its title, introduction and modules of news. */
    private StubServer.Reply topic(StubServer.Request request) throws IOException {
        JsonObject topics = data("topics.json");
        String name = request.param("topicname");
        if (name == null || !topics.has(name)) {
            return json(answer("rc", 0, "me", null, null));
        }
        JsonObject body = topics.getAsJsonObject(name).deepCopy();
        body.addProperty("rc", 1);
        body.addProperty("me", "");
        return json(body);
    }

    /** A school (公募信息) article by its id. */
    private StubServer.Reply schoolArticle(StubServer.Request request) throws IOException {
        for (JsonElement each : data("school.json").getAsJsonArray("articles")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(request.param("id"))) {
                return json(answer("rc", 1, "me", "data", each));
            }
        }
        return json(answer("rc", 0, "me", null, null));
    }

    private StubServer.Reply live(StubServer.Request request) throws IOException {
        if (!request.path.endsWith("banners") && !request.path.endsWith("channels")) {
            return null;
        }
        String kind = request.path.endsWith("banners") ? "banners" : "channels";
        return json(answer("rc", 1, "me", "data", data("live.json").get(kind)));
    }

    /** The user's messages: of the self-selected stocks, or of the followed portfolios (type group...). */
    private StubServer.Reply myNews(StubServer.Request request) throws IOException {
        String type = request.param("type");
        JsonObject data = data("mynews.json");
        boolean portfolio = type != null && type.startsWith("group");
        JsonArray all = data.getAsJsonArray(portfolio ? "portfolio" : "selfMessages");
        int size = request.intParam("ps", 20);
        int number = request.intParam("p", 1);
        JsonArray page = new JsonArray();
        for (int i = (number - 1) * size; i < all.size() && i < number * size; i++) {
            page.add(all.get(i));
        }
        return json(answer("rc", 1, "me", "data", page));
    }
}
