package stubserver.quote;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in answers of the quote server for the stock-code table changes (P5506) and the former-name
 * table changes (P5533), from stubs/data/quote/stock_changes.tsv: the changes after the request's
 * INCREMENT_ID, at most COUNT of them, and the newest increment id of the table.
 */
final class CodeTableChanges {

    private CodeTableChanges() {
    }

    static Map<String, Object> answer(int protocol, Map<String, Object> request) throws IOException {
        String table = protocol == 5506 ? "StockTable" : "StockUsedNameTable";
        long after = request.get("INCREMENT_ID") instanceof Number ? ((Number) request.get("INCREMENT_ID")).longValue() : 0;
        long count = request.get("COUNT") instanceof Number ? ((Number) request.get("COUNT")).longValue() : 0;
        File file = new File(System.getProperty("stub.data", "stubs/data"), "quote/stock_changes.tsv");
        List<String[]> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            if (header == null) {
                header = line.split("\t");
            } else {
                rows.add(line.split("\t"));
            }
        }
        long max = after;
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] row : rows) {
            if (!row[0].equals(table)) {
                continue;
            }
            long id = Long.parseLong(row[1]);
            max = Math.max(max, id);
            if (id > after && list.size() < count) {
                Map<String, Object> change = new LinkedHashMap<>();
                change.put("INCREMENT_ID", id);
                change.put("ACTION", Integer.parseInt(row[2]));
                change.put("CODE", row[3]);
                change.put("MARKET", Integer.parseInt(row[4]));
                change.put("TYPE", Integer.parseInt(row[5]));
                change.put("NAME", row[6]);
                change.put("PINYIN", "|" + row[7] + "|");
                change.put("PRIMARY_ID", Long.parseLong(row[8]));
                change.put("NAME_TYPE", Integer.parseInt(row[9]));
                list.add(change);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("MAX_INCREMENT_ID", max);
        reply.put("LIST", list);
        return reply;
    }
}
