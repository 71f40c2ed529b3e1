package stubserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the search page's hot stocks (not the real server; config item
 * {@code SearchConfig.sHotStockUrl}): the A shares of stubs/data/quote/quotes.tsv, the largest
 * turnover first, as {@code {"data":[{"code":..,"name":..}]}}.
 */
final class SearchStub implements StubServer.Handler {

    static final String PREFIX = "emdcmiddleware.quotes.example";

    private final StubServer server;

    SearchStub(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws IOException {
        List<Map<String, String>> shares = ThirdMarketReportStub.listed(server, "A");
        shares.sort((a, b) -> Long.compare(Long.parseLong(b.get("amount")), Long.parseLong(a.get("amount"))));
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < shares.size(); i++) {
            data.append(i == 0 ? "" : ",").append("{\"code\":\"").append(shares.get(i).get("code"))
                    .append("\",\"name\":\"").append(shares.get(i).get("name")).append("\"}");
        }
        return StubServer.Reply.json("{\"data\":[" + data + "]}");
    }
}
