package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the stock-pick services (not the real servers). The Hong Kong pools
 * ({@code hkpick.quotes.example/api/StockPool/<pool>}) answer from stubs/data/stockpick/hk_pools.json,
 * sorted by the form's {@code sortField} ({@code sortType} -1 descending, 1 ascending; numbers
 * compare as numbers), filtered by {@code type} where the rows have one, and paged by
 * {@code startIndex} (1-based) or {@code pageNum}, with {@code pageSize}. The limit-up service
 * ({@code limitup.quotes.example/api/LimitUp/<method>}, a JSON body) answers from
 * stubs/data/stockpick/limitup.json for the last day of the file up to the asked {@code date}
 * (the last one without a date): the day's overview, and its lists sorted and paged by the body;
 * its exposé page ({@code limitup.quotes.example/expose}) shows the last day's limit-ups by kind.
 * The theme service ({@code theme.quotes.example/api/Theme/<method>}, {@code .../api/News/ThemeNews})
 * answers from stubs/data/stockpick/themes.json: today's opportunities, the recently hot and all
 * themes, a theme's head, related themes, stocks (sorted, paged, with their rise and fall counts)
 * and news, the search by a word; it keeps the themes each user ({@code uid}) follows, ten at
 * most, while it runs.
 */
final class StockPickStub {

    private StockPickStub() {
    }

    static void register(final StubServer server) {
        registerLimitUp(server);
        registerThemes(server);
        server.route("hkpick.quotes.example/api/StockPool/", request -> {
            String pool = request.path.substring(request.path.lastIndexOf('/') + 1);
            JsonObject pools = JsonParser.parseString(server.read("stockpick/hk_pools.json")).getAsJsonObject();
            if (!pools.has(pool)) {
                return null;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : pools.getAsJsonArray(pool)) {
                String type = request.param("type");
                if (type == null || !row.getAsJsonObject().has("Type") || type.equals(row.getAsJsonObject().get("Type").getAsString())) {
                    rows.add(row.getAsJsonObject());
                }
            }
            sort(rows, request.param("sortField"), request.intParam("sortType", -1));
            int size = request.intParam("pageSize", 20);
            int start = request.param("startIndex") != null ? request.intParam("startIndex", 1) - 1
                    : (request.intParam("pageNum", 1) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = Math.max(0, start); i < Math.min(rows.size(), start + size); i++) {
                page.add(rows.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("Status", 0);
            reply.addProperty("Message", "");
            reply.addProperty("UpdateTime", pools.get("UpdateTime").getAsString());
            reply.addProperty("TotalCount", rows.size());
            reply.add("Data", page);
            return StubServer.Reply.json(reply.toString());
        });
    }

    private static void registerLimitUp(final StubServer server) {
        server.route("limitup.quotes.example/expose", request -> expose(server));
        server.route("limitup.quotes.example/api/LimitUp/", request -> {
            String method = request.path.substring(request.path.lastIndexOf('/') + 1);
            JsonObject asked = request.body.length == 0 ? new JsonObject() : JsonParser.parseString(request.bodyText()).getAsJsonObject();
            JsonObject day = day(server, asked.has("date") && !asked.get("date").isJsonNull() ? asked.get("date").getAsString() : null);
            JsonElement data;
            if ("MerageData".equals(method)) {
                data = day == null ? null : day.get("overview");
            } else {
                JsonArray all = day == null ? new JsonArray() : "LimitUpSum".equals(method)
                        ? day.getAsJsonObject("LimitUpSum").getAsJsonArray(asked.get("Type").getAsString())
                        : day.getAsJsonArray(method);
                if (all == null) {
                    return null;
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : all) {
                    rows.add(row.getAsJsonObject());
                }
                String field = asked.has("OrderField") ? asked.get("OrderField").getAsString() : text(asked, "sortField");
                String order = asked.has("OrderType") ? asked.get("OrderType").getAsString() : text(asked, "sortType");
                sort(rows, columnOf(rows, field), "1".equals(order) ? 1 : -1);
                int start = asked.has("StartIndex") ? asked.get("StartIndex").getAsInt() : 1;
                int size = asked.has("PageSize") ? asked.get("PageSize").getAsInt() : 20;
                JsonArray page = new JsonArray();
                for (int i = Math.max(0, start - 1); i < Math.min(rows.size(), start - 1 + size); i++) {
                    page.add(rows.get(i));
                }
                JsonObject list = new JsonObject();
                list.addProperty("TotalCount", rows.size());
                list.add("List", page);
                data = list;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("Status", 0);
            reply.addProperty("Message", "");
            reply.add("Data", data);
            return StubServer.Reply.json(reply.toString());
        });
    }

    /** The day of limitup.json: the last one up to the date (yyyy-MM-dd or yyyy/MM/dd), the last of all without; null if none. */
    private static JsonObject day(StubServer server, String date) throws java.io.IOException {
        JsonObject days = JsonParser.parseString(server.read("stockpick/limitup.json")).getAsJsonObject().getAsJsonObject("days");
        String asked = date == null ? null : date.replace('/', '-');
        String found = null;
        for (String each : days.keySet()) {
            if ((asked == null || each.compareTo(asked) <= 0) && (found == null || each.compareTo(found) > 0)) {
                found = each;
            }
        }
        return found == null ? null : days.getAsJsonObject(found);
    }

    /**
     * The limit-up exposé page ({@code LimitUpConfig.limitUpExposeH5Url}): the day's count and seal
     * rate, then its limit-ups by kind with the time each was sealed, for the file's last day.
     */
    private static StubServer.Reply expose(StubServer server) throws java.io.IOException {
        JsonObject day = day(server, null);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>涨停揭秘</title></head><body>");
        JsonObject overview = day.getAsJsonObject("overview");
        html.append("<h3>").append(text(overview, "Date")).append(" 涨停 ").append(text(overview, "LimitUpNum"))
                .append(" 家，封板率 ").append(text(overview, "LimitUpRate")).append("%</h3>");
        String[] kinds = {"自然涨停", "一字涨停", "触及涨停"};
        for (int kind = 1; kind <= kinds.length; kind++) {
            html.append("<h4>").append(kinds[kind - 1]).append("</h4><ul>");
            for (JsonElement each : day.getAsJsonObject("LimitUpSum").getAsJsonArray(String.valueOf(kind))) {
                JsonObject row = each.getAsJsonObject();
                html.append("<li>").append(text(row, "Name")).append(" ").append(text(row, "Market")).append(text(row, "SecurityCode"))
                        .append(" ").append(text(row, "Zf")).append(" 封板 ").append(text(row, "SealedDateTime")).append("</li>");
            }
            html.append("</ul>");
        }
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes("UTF-8"));
    }

    private static void registerThemes(final StubServer server) {
        final Map<String, Map<String, String>> followed = new HashMap<>();
        server.route("theme.quotes.example/api/", request -> {
            JsonObject asked = request.body.length == 0 ? new JsonObject() : JsonParser.parseString(request.bodyText()).getAsJsonObject();
            JsonObject file = JsonParser.parseString(server.read("stockpick/themes.json")).getAsJsonObject();
            Map<String, JsonObject> themes = new LinkedHashMap<>();
            for (JsonElement theme : file.getAsJsonArray("themes")) {
                themes.put(theme.getAsJsonObject().get("CategoryCode").getAsString(), theme.getAsJsonObject());
            }
            String uid = text(asked, "uid");
            Map<String, String> mine = followed.computeIfAbsent(uid, k -> new LinkedHashMap<>());
            String method = request.path.substring(request.path.lastIndexOf('/') + 1);
            String code = text(asked, "CategoryCode");
            List<JsonObject> rows = new ArrayList<>();
            int start = 1;
            int size = 1000;
            switch (method) {
                case "ThemeNews": {
                    JsonObject args = asked.getAsJsonObject("args");
                    JsonArray news = new JsonArray();
                    List<JsonObject> all = new ArrayList<>();
                    for (String each : text(args, "categoryCode").split(",")) {
                        if (themes.containsKey(each)) {
                            for (JsonElement item : themes.get(each).getAsJsonArray("News")) {
                                all.add(item.getAsJsonObject());
                            }
                        }
                    }
                    int page = args.get("pageIndex").getAsInt();
                    int pageSize = args.get("pageSize").getAsInt();
                    for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
                        news.add(all.get(i));
                    }
                    JsonObject reply = new JsonObject();
                    reply.addProperty("status", 0);
                    reply.add("data", news);
                    return StubServer.Reply.json(reply.toString());
                }
                case "TodayOpportunity":
                case "RecentHot":
                    for (JsonElement each : file.getAsJsonArray("TodayOpportunity".equals(method) ? "today" : "recentHot")) {
                        rows.add(themes.get(each.getAsString()));
                    }
                    break;
                case "AllThemes":
                    rows.addAll(themes.values());
                    sort(rows, "Zdf", -1);
                    start = asked.get("startIndex").getAsInt();
                    size = asked.get("pageSize").getAsInt();
                    break;
                case "RptThemeSearch":
                    for (JsonObject theme : themes.values()) {
                        if (theme.get("CategoryName").getAsString().contains(text(asked, "Words"))) {
                            rows.add(theme);
                        }
                    }
                    start = asked.get("StartIndex").getAsInt();
                    size = asked.get("PageSize").getAsInt();
                    break;
                case "DeepestThemeDetail":
                    if (themes.containsKey(code)) {
                        rows.add(themes.get(code));
                    }
                    break;
                case "RelationThemes":
                    if (themes.containsKey(code)) {
                        for (JsonElement each : themes.get(code).getAsJsonArray("Related")) {
                            rows.add(themes.get(each.getAsString()));
                        }
                    }
                    break;
                case "MyFocusedThemes":
                    for (Map.Entry<String, String> each : mine.entrySet()) {
                        JsonObject theme = themes.get(each.getKey()).deepCopy();
                        theme.addProperty("GZRQ", each.getValue());
                        rows.add(theme);
                    }
                    break;
                case "AddFocusedThemes":
                case "RemoveFocusedThemes": {
                    boolean add = "AddFocusedThemes".equals(method);
                    JsonObject result = new JsonObject();
                    result.addProperty("CategoryCode", code);
                    if (!themes.containsKey(code)) {
                        result.addProperty("Result", 2);
                    } else if (add && !mine.containsKey(code) && mine.size() >= 10) {
                        result.addProperty("Result", 1);
                    } else {
                        result.addProperty("Result", 0);
                        if (add) {
                            mine.put(code, java.time.LocalDate.now().toString());
                        } else {
                            mine.remove(code);
                        }
                    }
                    result.addProperty("Follow", mine.containsKey(code));
                    rows.add(result);
                    break;
                }
                case "RelationStocks": {
                    int up = 0;
                    int flat = 0;
                    int down = 0;
                    for (String each : code.split(",")) {
                        if (themes.containsKey(each)) {
                            for (JsonElement stock : themes.get(each).getAsJsonArray("Stocks")) {
                                rows.add(stock.getAsJsonObject());
                                String rise = text(stock.getAsJsonObject(), "Pchg");
                                up += rise.startsWith("-") || rise.startsWith("0.00") ? 0 : 1;
                                down += rise.startsWith("-") ? 1 : 0;
                                flat += rise.startsWith("0.00") ? 1 : 0;
                            }
                        }
                    }
                    sort(rows, text(asked, "OrderField"), "1".equals(text(asked, "OrderType")) ? 1 : -1);
                    start = asked.get("startIndex").getAsInt();
                    size = asked.get("pageSize").getAsInt();
                    JsonObject counts = new JsonObject();
                    counts.addProperty("UpCount", String.valueOf(up));
                    counts.addProperty("FlatCount", String.valueOf(flat));
                    counts.addProperty("DownCount", String.valueOf(down));
                    asked.add("UpDownCount", counts);
                    break;
                }
                default:
                    return null;
            }
            JsonArray page = new JsonArray();
            for (int i = Math.max(0, start - 1); i < Math.min(rows.size(), start - 1 + size); i++) {
                JsonObject row = rows.get(i).deepCopy();
                boolean follows = row.has("CategoryCode") && mine.containsKey(row.get("CategoryCode").getAsString());
                if (!row.has("Result")) {
                    row.addProperty("Focused", follows);
                    row.addProperty("Follow", follows);
                    row.addProperty("IsFollowed", follows);
                }
                page.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("TotalCount", rows.size());
            data.add("List", page);
            if (asked.has("UpDownCount")) {
                data.add("UpDownCount", asked.get("UpDownCount"));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("Status", 0);
            reply.addProperty("Message", "");
            reply.add("Data", data);
            return StubServer.Reply.json(reply.toString());
        });
    }

    /** The rows' column of a sort field, whatever its case ("zf" sorts by "Zf"). */
    private static String columnOf(List<JsonObject> rows, String field) {
        if (!rows.isEmpty() && field != null) {
            for (String column : rows.get(0).keySet()) {
                if (column.equalsIgnoreCase(field)) {
                    return column;
                }
            }
        }
        return field;
    }

    /** Sorts rows by a field, as numbers where both values are numbers (a % or + sign allowed). */
    static void sort(List<JsonObject> rows, final String field, int order) {
        if (field == null || field.isEmpty()) {
            return;
        }
        Comparator<JsonObject> byField = (a, b) -> {
            String x = text(a, field);
            String y = text(b, field);
            BigDecimal nx = number(x);
            BigDecimal ny = number(y);
            return nx != null && ny != null ? nx.compareTo(ny) : x.compareTo(y);
        };
        rows.sort(order < 0 ? byField.reversed() : byField);
    }

    static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.replace("%", "").replace("+", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
