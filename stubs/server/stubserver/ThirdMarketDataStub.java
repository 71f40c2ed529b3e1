package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the third market's report server (not the real one), at the address of
 * BlockUrlConfig.blockUrl: the reports RPT_NTSAPP_* of the data centre, one table each in
 * stubs/data/thirdmarket/&lt;report&gt;.tsv. A request is "&lt;report&gt;/name=value,name=value";
 * the rows are filtered by the table's filter columns ("# filter:") and by STARTDATE / ENDDATE
 * against its date column ("# date:", rows after today are not out yet), sorted by sortColumn
 * (sortC=1 largest first), cut to top, and paged by pageNum and pageSize. The answer is
 * {"dataset":[{"pages":n,"total":n,"data":[{COLUMN:[values]}]}]}, the columns of "# encoded:" in
 * Base64 as the app's decodeText reads them.
 */
final class ThirdMarketDataStub implements StubServer.Handler {

    private final StubServer server;

    private ThirdMarketDataStub(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.route(ThirdMarketReportStub.PREFIX + "RPT_NTSAPP_", new ThirdMarketDataStub(server));
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws IOException {
        String path = request.path.substring(ThirdMarketReportStub.PREFIX.length());
        int slash = path.indexOf('/');
        String report = slash < 0 ? path : path.substring(0, slash);
        File file = new File(server.data, "thirdmarket/" + report + ".tsv");
        if (!file.isFile()) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : (slash < 0 ? "" : path.substring(slash + 1)).split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).toUpperCase(), pair.substring(eq + 1));
            }
        }
        List<String> header = null;
        List<String> encoded = new ArrayList<>();
        List<String> filters = new ArrayList<>();
        String dateColumn = null;
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("# encoded:")) {
                encoded = Arrays.asList(line.substring(10).trim().split(","));
            } else if (line.startsWith("# filter:")) {
                filters = Arrays.asList(line.substring(9).trim().split(","));
            } else if (line.startsWith("# date:")) {
                dateColumn = line.substring(7).trim();
            } else if (!line.startsWith("#") && !line.isEmpty()) {
                if (header == null) {
                    header = Arrays.asList(line.split("\t"));
                } else {
                    rows.add(line.split("\t", -1));
                }
            }
        }
        List<String[]> kept = new ArrayList<>();
        for (String[] row : rows) {
            if (matches(row, header, filters, dateColumn, params)) {
                kept.add(row);
            }
        }
        String sortColumn = params.get("SORTCOLUMN");
        if (sortColumn != null && header.contains(sortColumn)) {
            int index = header.indexOf(sortColumn);
            Comparator<String[]> order = (a, b) -> compare(a[index], b[index]);
            kept.sort("1".equals(params.get("SORTC")) ? order.reversed() : order);
        }
        int top = number(params.get("TOP"), kept.size());
        kept = kept.subList(0, Math.min(top, kept.size()));
        int total = kept.size();
        int pageSize = Math.max(1, number(params.get("PAGESIZE"), Math.max(total, 1)));
        int pageNum = Math.max(1, number(params.get("PAGENUM"), 1));
        List<String[]> page = kept.subList(Math.min(total, (pageNum - 1) * pageSize), Math.min(total, pageNum * pageSize));

        JsonObject columns = new JsonObject();
        for (int c = 0; c < header.size(); c++) {
            JsonArray values = new JsonArray();
            for (String[] row : page) {
                String value = c < row.length ? row[c] : "";
                values.add(encoded.contains(header.get(c))
                        ? Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) : value);
            }
            columns.add(header.get(c), values);
        }
        JsonArray data = new JsonArray();
        data.add(columns);
        JsonObject set = new JsonObject();
        set.addProperty("pages", (total + pageSize - 1) / pageSize);
        set.addProperty("total", total);
        set.add("data", data);
        JsonArray dataset = new JsonArray();
        dataset.add(set);
        JsonObject answer = new JsonObject();
        answer.add("dataset", dataset);
        return StubServer.Reply.json(answer.toString());
    }

    private static boolean matches(String[] row, List<String> header, List<String> filters, String dateColumn,
                                   Map<String, String> params) {
        for (String filter : filters) {
            String wanted = params.get(filter.toUpperCase());
            if (wanted != null && !wanted.isEmpty() && !"-".equals(wanted)
                    && !wanted.equals(row[header.indexOf(filter)])) {
                return false;
            }
        }
        if (dateColumn == null) {
            return true;
        }
        LocalDate date = date(row[header.indexOf(dateColumn)]);
        LocalDate from = date(params.get("STARTDATE"));
        LocalDate to = date(params.get("ENDDATE"));
        return date == null || (!date.isAfter(LocalDate.now()) && (from == null || !date.isBefore(from))
                && (to == null || !date.isAfter(to)));
    }

    /** "2024-3-1" or "2024-03-01"; null for an empty or other value. */
    private static LocalDate date(String text) {
        String[] parts = text == null ? new String[0] : text.trim().split("-");
        try {
            return parts.length == 3 ? LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2].substring(0, Math.min(2, parts[2].length())))) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Numbers by value and before texts, texts by their characters. */
    private static int compare(String a, String b) {
        java.math.BigDecimal x = decimal(a);
        java.math.BigDecimal y = decimal(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    }

    private static java.math.BigDecimal decimal(String value) {
        try {
            return new java.math.BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
