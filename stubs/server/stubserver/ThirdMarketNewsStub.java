package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Stand-in for the third market's news servers (not the real ones), from
 * stubs/data/thirdmarket/news.json: the column lists (NewsConfig.sbNewsBaseUrl /web/webapi, type
 * a column id, or ntbNoticeList / ntbReportList for notices and reports; paged by count and
 * page), an item's text (/web/ntbDownload, infoCode), the investor-reading lists
 * (NewsConfig.thirdmarketInvestmentURL, type 7 to 9, limit items after the one whose id is given)
 * and their article (NewsConfig.thirdmarketNewsURL, id the info code, as jQueryContent(...)).
 */
final class ThirdMarketNewsStub {

    private final StubServer server;

    private ThirdMarketNewsStub(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        ThirdMarketNewsStub stub = new ThirdMarketNewsStub(server);
        server.route("203.0.113.14:8080/web/webapi", stub::columnList);
        server.route("203.0.113.14:8080/web/ntbDownload", stub::itemText);
        server.route("mainbody.jg.quotes.example/nrsweb/xsb.action", stub::investmentList);
        server.route("mainbody.jg.quotes.example/nrsweb/service.action", stub::investmentArticle);
    }

    private JsonObject data() throws IOException {
        return JsonParser.parseString(server.read("thirdmarket/news.json")).getAsJsonObject();
    }

    private StubServer.Reply columnList(StubServer.Request request) throws IOException {
        String type = String.valueOf(request.param("type"));
        boolean ggyb = type.startsWith("ntb");
        String wanted = "ntbNoticeList".equals(type) ? "5" : "ntbReportList".equals(type) ? "6" : type;
        JsonArray matching = new JsonArray();
        for (JsonElement item : data().getAsJsonArray(ggyb ? "ggyb" : "sbnews")) {
            if (wanted.equals(item.getAsJsonObject().get(ggyb ? "kind" : "column").getAsString())) {
                matching.add(item);
            }
        }
        int count = Math.max(1, request.intParam("count", 20));
        int page = Math.max(1, request.intParam("page", 1));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(matching.size(), page * count); i++) {
            records.add(matching.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", matching.size());
        answer.add("records", records);
        return StubServer.Reply.json(answer.toString());
    }

    private StubServer.Reply itemText(StubServer.Request request) throws IOException {
        String code = request.param("infoCode");
        JsonObject data = data();
        for (String list : new String[]{"sbnews", "ggyb"}) {
            for (JsonElement element : data.getAsJsonArray(list)) {
                JsonObject item = element.getAsJsonObject();
                String id = item.has("infoCode") ? item.get("infoCode").getAsString() : item.get("id").getAsString();
                if (id.equals(code)) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", id);
                    answer.add("title", item.get("title"));
                    answer.add("date", item.has("datetime") ? item.get("datetime") : item.get("date"));
                    answer.add("text", item.get("text"));
                    answer.addProperty("org", "");
                    answer.add("attach", new JsonArray());
                    return StubServer.Reply.json(answer.toString());
                }
            }
        }
        return StubServer.Reply.json("{}");
    }

    private StubServer.Reply investmentList(StubServer.Request request) throws IOException {
        String type = String.valueOf(request.param("type"));
        String after = request.param("id");
        int limit = Math.max(1, request.intParam("limit", 20));
        JsonArray all = new JsonArray();
        for (JsonElement item : data().getAsJsonArray("investment")) {
            if (type.equals(item.getAsJsonObject().get("type").getAsString())) {
                all.add(item);
            }
        }
        JsonArray records = new JsonArray();
        boolean started = after == null || after.isEmpty();
        for (JsonElement item : all) {
            if (started && records.size() < limit) {
                records.add(item);
            }
            started |= item.getAsJsonObject().get("id").getAsString().equals(after);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", all.size());
        answer.add("records", records);
        return StubServer.Reply.json(answer.toString());
    }

    private StubServer.Reply investmentArticle(StubServer.Request request) throws IOException {
        String code = request.param("id");
        for (JsonElement element : data().getAsJsonArray("investment")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("infoCode").getAsString().equals(code)) {
                JsonObject answer = new JsonObject();
                answer.add("Title", item.get("title"));
                answer.add("From", item.get("from"));
                answer.add("Date", item.get("datetime"));
                answer.add("text", item.get("text"));
                answer.addProperty("url", "");
                answer.add("attach", new JsonArray());
                return new StubServer.Reply(200, "text/plain; charset=utf-8",
                        ("jQueryContent(" + answer + ")").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return StubServer.Reply.text(200, "jQueryContent({})");
    }
}
