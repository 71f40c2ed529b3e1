package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the search page's hot stocks (not the real server; config item
 * {@code SearchConfig.sHotStockUrl}): the A shares of stubs/data/quote/quotes.tsv, the largest
 * turnover first, at most {@code count} (default 10), as {@code {"data":[{"code":..,"name":..}]}}.
 */
final class SearchStub implements StubServer.Handler {

    static final String PREFIX = "emdcmiddleware.quotes.example";

    private final StubServer server;

    SearchStub(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws IOException {
        List<String[]> shares = new ArrayList<>();
        String[] columns = null;
        for (String line : server.read("quote/quotes.tsv").split("\n")) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t");
            if (columns == null) {
                columns = cells;
            } else if ("A".equals(cells[Arrays.asList(columns).indexOf("type")])) {
                shares.add(cells);
            }
        }
        final int amount = Arrays.asList(columns).indexOf("amount");
        shares.sort((a, b) -> Long.compare(Long.parseLong(b[amount]), Long.parseLong(a[amount])));
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < shares.size() && i < request.intParam("count", 10); i++) {
            data.append(i == 0 ? "" : ",").append("{\"code\":\"").append(shares.get(i)[0])
                    .append("\",\"name\":\"").append(shares.get(i)[1]).append("\"}");
        }
        return StubServer.Reply.json("{\"data\":[" + data + "]}");
    }
}
