package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the third market's report server (not the real one), at the address of
 * BlockUrlConfig.blockUrl: the listing statistics EM_NTS_STATISTIC (ZSCOUNT: third-market stocks
 * of stubs/data/quote/quotes.tsv traded by market making, flag SB_M; XYCOUNT: by agreement,
 * flag SB_T) and the market makers EM_NTSAPP_MAKER with stat=1 (COUNT: the makers of
 * stubs/data/quote/sb_makers.tsv), each as {"dataset":[{"data":[{NAME:[value]}]}]}.
 */
final class ThirdMarketReportStub implements StubServer.Handler {
    static final String PREFIX = "203.0.113.10:8085/API/EMReport/";

    private final StubServer server;

    ThirdMarketReportStub(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws IOException {
        String report = request.path.substring(PREFIX.length());
        if (report.startsWith("EM_NTS_STATISTIC")) {
            int marketMaking = 0;
            int agreement = 0;
            for (Map<String, String> stock : listed(server, "SB")) {
                List<String> flags = Arrays.asList(stock.get("flags").split(","));
                marketMaking += flags.contains("SB_M") ? 1 : 0;
                agreement += flags.contains("SB_T") ? 1 : 0;
            }
            return answer("\"ZSCOUNT\":[" + marketMaking + "],\"XYCOUNT\":[" + agreement + "]");
        }
        if (report.startsWith("EM_NTSAPP_MAKER") && report.contains("stat=1")) {
            int makers = 0;
            for (String line : Files.readAllLines(new File(server.data, "quote/sb_makers.tsv").toPath(), StandardCharsets.UTF_8)) {
                makers += line.startsWith("#") || line.startsWith("code\t") || line.isEmpty() ? 0 : 1;
            }
            return answer("\"COUNT\":[" + makers + "]");
        }
        return null;
    }

    /** The stocks of a type of stubs/data/quote/quotes.tsv (SB: the third market's listed stocks), by column name. */
    static List<Map<String, String>> listed(StubServer server, String type) throws IOException {
        List<String> lines = Files.readAllLines(new File(server.data, "quote/quotes.tsv").toPath(), StandardCharsets.UTF_8);
        List<String> header = null;
        List<Map<String, String>> stocks = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("#") || line.isEmpty()) {
                continue;
            }
            List<String> cells = Arrays.asList(line.split("\t"));
            if (header == null) {
                header = cells;
            } else if (type.equals(cells.get(header.indexOf("type")))) {
                Map<String, String> stock = new HashMap<>();
                for (int i = 0; i < header.size(); i++) {
                    stock.put(header.get(i), cells.get(i));
                }
                stocks.add(stock);
            }
        }
        return stocks;
    }

    private static StubServer.Reply answer(String fields) {
        return StubServer.Reply.json("{\"dataset\":[{\"data\":[{" + fields + "}]}]}");
    }
}
