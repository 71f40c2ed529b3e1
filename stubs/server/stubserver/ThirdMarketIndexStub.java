package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the third market's home server (not the real one) at the fixed address that
 * NewThirdMarketHomeFragment names (http://stockapp.example:8080/MobileStock/ThirdBoard/GetIndexInfo),
 * reached with this server as the JVM's HTTP proxy (http.proxyHost). Its answer holds the listing
 * statistics (FirstPartList), the trading statistics (FivePartList), both computed from the
 * third-market stocks of stubs/data/quote/quotes.tsv, and the day's listing, market-making and
 * additional-issue prompts (SecondPartList, ThirdPartList, FourPartList) of
 * stubs/data/thirdmarket/index_info.json, whose first row carries the count and the day.
 */
final class ThirdMarketIndexStub {

    private ThirdMarketIndexStub() {
    }

    static void register(StubServer server) {
        server.route("stockapp.example:8080/MobileStock/ThirdBoard/GetIndexInfo", request -> indexInfo(server));
    }

    private static StubServer.Reply indexInfo(StubServer server) throws IOException {
        JsonObject data = JsonParser.parseString(server.read("thirdmarket/index_info.json")).getAsJsonObject();
        String date = data.get("date").getAsString();
        List<Map<String, String>> stocks = ThirdMarketReportStub.listed(server, "SB");
        int traded = 0;
        int marketMaking = 0;
        int agreement = 0;
        double amount = 0;
        double volume = 0;
        double floatShares = 0;
        double value = 0;
        double valueBefore = 0;
        double earnings = 0;
        for (Map<String, String> stock : stocks) {
            double shares = Double.parseDouble(stock.get("total_shares"));
            traded += Double.parseDouble(stock.get("volume")) > 0 ? 1 : 0;
            marketMaking += stock.get("flags").contains("SB_M") ? 1 : 0;
            agreement += stock.get("flags").contains("SB_T") ? 1 : 0;
            amount += Double.parseDouble(stock.get("amount"));
            volume += Double.parseDouble(stock.get("volume"));
            floatShares += Double.parseDouble(stock.get("float_shares"));
            value += Double.parseDouble(stock.get("price")) * shares;
            valueBefore += Double.parseDouble(stock.get("pre_close")) * shares;
            earnings += Double.parseDouble(stock.get("eps")) * shares;
        }
        JsonArray listing = prompts(data.getAsJsonArray("listing"), date);
        JsonArray making = prompts(data.getAsJsonArray("making"), date);
        JsonObject first = new JsonObject();
        first.addProperty("TDATE", date);
        first.addProperty("TOTALLISTINGCOUNT", stocks.size());
        first.addProperty("XYCOUNT", agreement);
        first.addProperty("ZSCOUNT", marketMaking);
        first.addProperty("TOTALADDCOUNT", listing.size());
        first.addProperty("ADDXYTOZSCOUNT", making.size());
        first.add("TOTALASBDGP", data.get("applying"));
        // amounts in 10 thousand yuan, volumes in 10 thousand shares, ratios in percent
        JsonObject five = new JsonObject();
        five.addProperty("TDATE", date);
        five.addProperty("TRADETOTALCOUNT", traded);
        five.addProperty("SUMAMOUNT", String.format("%.2f", amount / 10000));
        five.addProperty("SUMVOLUMN", String.format("%.2f", volume / 10000));
        five.addProperty("SUMCHG", String.format("%.2f", (value / valueBefore - 1) * 100));
        five.addProperty("SUMPE", String.format("%.2f", value / earnings));
        five.addProperty("SUMTURN", String.format("%.2f", volume / floatShares * 100));
        JsonObject answer = new JsonObject();
        answer.add("FirstPartList", first);
        answer.add("SecondPartList", listing);
        answer.add("ThirdPartList", making);
        answer.add("FourPartList", prompts(data.getAsJsonArray("adding"), date));
        answer.add("FivePartList", five);
        return StubServer.Reply.json(answer.toString());
    }

    /** The rows of a prompt list, the first with the list's Count and the day. */
    private static JsonArray prompts(JsonArray rows, String date) {
        JsonArray list = new JsonArray();
        for (JsonElement row : rows) {
            list.add(row.deepCopy());
        }
        if (list.size() > 0) {
            list.get(0).getAsJsonObject().addProperty("Count", list.size());
            list.get(0).getAsJsonObject().addProperty("TDATE", date);
        }
        return list;
    }
}
