package stubserver.quote;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in data of the quote server (not real market data): the stocks of
 * stubs/data/quote/quotes.tsv with their minutes, deals, order books and daily bars, and every quote value
 * the protocols name, worked out from them. Prices go out as integers in the stock's decimals,
 * rates as integers in hundredths of a percent.
 */
final class QuoteData {

    /** A row of a data file, by column name. */
    static final class Row extends LinkedHashMap<String, String> {
        long num(String column) {
            return Long.parseLong(get(column));
        }

        BigDecimal dec(String column) {
            return new BigDecimal(get(column));
        }
    }

    /** A stock and its rows of the other files. */
    final class Stock {
        final Row row;
        final String code;
        final String type;
        final int decimal;
        final List<String> flags;
        final List<Row> minutes = new ArrayList<>();
        final List<Row> deals = new ArrayList<>();
        final List<Row> book = new ArrayList<>();
        final List<Row> entrust = new ArrayList<>();
        final List<Row> klines = new ArrayList<>();

        Stock(Row row) {
            this.row = row;
            code = row.get("code");
            type = row.get("type");
            decimal = Integer.parseInt(row.get("decimal"));
            flags = Arrays.asList(row.get("flags").split(","));
        }

        long price(String column) {
            return scaled(row.dec(column));
        }

        long scaled(BigDecimal value) {
            return value.movePointRight(decimal).longValue();
        }

        /** Hundredths of a percent of the previous close. */
        long rate(long change) {
            long pre = price("pre_close");
            return pre == 0 ? 0 : change * 10000 / pre;
        }

        Stock lead() {
            return stocks.get(row.get("lead"));
        }

        /** The trading sessions, as start and end times (hhmm). */
        int[] sessions() {
            return type.equals("US") ? new int[]{930, 1600}
                    : type.startsWith("HK") || type.equals("WT") ? new int[]{930, 1200, 1300, 1600}
                    : new int[]{930, 1130, 1300, 1500};
        }

        /** The minutes of a full day: the minutes of the sessions, each end included once. */
        int pointCount() {
            int[] s = sessions();
            int count = 1;
            for (int i = 0; i < s.length; i += 2) {
                count += (s[i + 1] / 100 - s[i] / 100) * 60 + s[i + 1] % 100 - s[i] % 100;
            }
            return count;
        }

        /** The price of the last minute at or before the time, or the open. */
        long priceAt(int time) {
            long price = price("open");
            for (Row minute : minutes) {
                if (minute.num("time") <= time) {
                    price = scaled(minute.dec("price"));
                }
            }
            return price;
        }

        long bookVolume(String side) {
            long total = 0;
            for (Row level : book) {
                if (level.get("side").equals(side)) {
                    total += level.num("volume");
                }
            }
            return total;
        }

        long best(String side) {
            for (Row level : book) {
                if (level.get("side").equals(side) && level.num("level") == 1) {
                    return scaled(level.dec("price"));
                }
            }
            return price("price");
        }

        /** One quote value by its name on the wire, or null when the stock has none. */
        Object value(String name) {
            long price = price("price");
            long change = price - price("pre_close");
            long volume = row.num("volume");
            switch (name) {
                case "CODE":
                    return code;
                case "NAME":
                    return row.get("name");
                case "MARKET":
                    return Integer.parseInt(row.get("market"));
                case "EXCHANGE_CODE":
                    return code.substring(code.indexOf('|') + 1);
                case "DECIMAL":
                case "AVG_DECIMAL":
                    return (short) decimal;
                case "PRICE":
                    return price;
                case "PRE_CLOSE":
                case "PRE_SETTLE":
                case "REFERENCE_VALUE":
                    return price("pre_close");
                case "OPEN":
                    return price("open");
                case "HIGH":
                    return price("high");
                case "LOW":
                    return price("low");
                case "LIMIT_UP":
                    return type.equals("A") ? price("pre_close") * 11 / 10 : price("high");
                case "LIMIT_DOWN":
                    return type.equals("A") ? price("pre_close") * 9 / 10 : price("low");
                case "CHANGE":
                    return change;
                case "CHANGE_RATE":
                    return rate(change);
                case "AMPLITUDE":
                    return rate(price("high") - price("low"));
                case "VOLUME":
                    return volume;
                case "AMOUNT":
                    return row.num("amount");
                case "AVG_PRICE":
                    return volume == 0 ? price : scaled(row.dec("amount").divide(new BigDecimal(volume), decimal, RoundingMode.HALF_UP));
                case "TURNOVER_RATE":
                    return row.num("float_shares") == 0 ? 0 : volume * 10000 / row.num("float_shares");
                case "VOLUME_RATIO":
                    return row.dec("vol_ratio").movePointRight(2).longValue();
                case "RISE_SPEED":
                    int last = minutes.isEmpty() ? 0 : (int) minutes.get(minutes.size() - 1).num("time");
                    long before = priceAt(last - 5);
                    return before == 0 ? 0 : (priceAt(last) - before) * 10000 / before;
                case "PE":
                    BigDecimal eps = row.dec("eps");
                    return eps.signum() == 0 ? 0 : row.dec("price").divide(eps, 2, RoundingMode.HALF_UP).movePointRight(2).longValue();
                case "EPS":
                    return row.dec("eps").movePointRight(2).longValue();
                case "TOTAL_SHARES":
                    return row.num("total_shares");
                case "FLOAT_SHARES":
                    return row.num("float_shares");
                case "TOTAL_VALUE":
                    return row.dec("price").multiply(row.dec("total_shares")).longValue();
                case "FLOAT_VALUE":
                    return row.dec("price").multiply(row.dec("float_shares")).longValue();
                case "NET_INFLOW":
                    return row.num("net_inflow");
                case "NET_INFLOW_SPEED":
                    return netFlow(deals.size() - 5, deals.size());
                case "BUY_PRICE":
                    return best("B");
                case "SELL_PRICE":
                    return best("S");
                case "WEI_BI":
                    long bid = bookVolume("B");
                    long ask = bookVolume("S");
                    return bid + ask == 0 ? 0 : (bid - ask) * 10000 / (bid + ask);
                case "CURRENT_VOLUME":
                    return deals.isEmpty() ? 0 : deals.get(deals.size() - 1).num("volume");
                case "CURRENT_VOLUME_SIDE":
                    return deals.isEmpty() ? 0 : deals.get(deals.size() - 1).get("side").equals("B") ? 1 : 2;
                case "STATUS":
                case "SUSPENDED":
                    return flags.contains("SUSPENDED") ? 1 : 0;
                case "MARGIN_FLAG":
                    return flags.contains("MARGIN") ? 1 : 0;
                case "HGT_FLAG":
                    return flags.contains("HGT") ? 1 : 0;
                case "SGT_FLAG":
                    return flags.contains("SGT") ? 1 : 0;
                case "SANBAN_LAYER":
                    return !type.equals("SB") ? 0 : flags.contains("INNOVATE") ? 2 : 1;
                case "SANBAN_TRADE_TYPE":
                    return !type.equals("SB") ? 0 : flags.contains("SB_T") ? 1 : flags.contains("SB_M") ? 2 : flags.contains("SB_C") ? 3 : 4;
                case "LEAD_CODE":
                    return lead() == null ? null : lead().code;
                case "LEAD_NAME":
                    return lead() == null ? null : lead().row.get("name");
                case "LEAD_CHANGE_RATE":
                    return lead() == null ? null : lead().value("CHANGE_RATE");
                case "UP_COUNT":
                    return members(1);
                case "DOWN_COUNT":
                    return members(-1);
                case "FLAT_COUNT":
                    return members(0);
                case "WARRANT_COUNT":
                    int warrants = 0;
                    for (Stock each : stocks.values()) {
                        warrants += each.type.equals("WT") && code.equals(each.row.get("lead")) ? 1 : 0;
                    }
                    return warrants;
                case "DATE":
                    return date;
                case "TIME":
                    return minutes.isEmpty() ? sessions()[sessions().length - 1] : (int) minutes.get(minutes.size() - 1).num("time");
                case "TRADE_START":
                case "AXIS_START":
                    return sessions()[0];
                case "TRADE_END":
                    return sessions()[sessions().length - 1];
                case "POINT_COUNT":
                    return pointCount();
                case "START_INDEX":
                    return 0;
                case "TOTAL_COUNT":
                    return deals.size();
                default:
                    return null;
            }
        }

        /** The index's stocks (A-shares of its market) whose change has the given sign. */
        int members(int sign) {
            int count = 0;
            for (Stock each : stocks.values()) {
                if (each.type.equals("A") && (type.equals("I") && each.code.startsWith(code.substring(0, 2)) || each.code.equals(code))) {
                    count += Long.signum((Long) each.value("CHANGE")) == sign ? 1 : 0;
                }
            }
            return count;
        }

        /** The amount bought less the amount sold over deals from..to. */
        long netFlow(int from, int to) {
            long net = 0;
            for (int i = Math.max(0, from); i < to; i++) {
                Row deal = deals.get(i);
                long amount = deal.dec("price").multiply(deal.dec("volume")).longValue();
                net += deal.get("side").equals("B") ? amount : -amount;
            }
            return net;
        }
    }

    final Map<String, Stock> stocks = new LinkedHashMap<>();
    final int date;

    QuoteData(File dir) throws IOException {
        List<String> header = new ArrayList<>();
        for (Row row : read(new File(dir, "quotes.tsv"), header)) {
            stocks.put(row.get("code"), new Stock(row));
        }
        date = Integer.parseInt(header.get(0));
        for (Row row : read(new File(dir, "minutes.tsv"), null)) {
            stock(row).minutes.add(row);
        }
        for (Row row : read(new File(dir, "deals.tsv"), null)) {
            stock(row).deals.add(row);
        }
        for (Row row : read(new File(dir, "orderbook.tsv"), null)) {
            stock(row).book.add(row);
        }
        for (Row row : read(new File(dir, "entrust.tsv"), null)) {
            stock(row).entrust.add(row);
        }
        for (Row row : read(new File(dir, "klines.tsv"), null)) {
            stock(row).klines.add(row);
        }
    }

    private Stock stock(Row row) throws IOException {
        Stock stock = stocks.get(row.get("code"));
        if (stock == null) {
            throw new IOException("no stock " + row.get("code") + " in quotes.tsv");
        }
        return stock;
    }

    /** The rows of a tab-separated file: '#' lines are comments ("# date<TAB>v" adds v to header), the first other line names the columns. */
    private static List<Row> read(File file, List<String> header) throws IOException {
        List<Row> rows = new ArrayList<>();
        String[] columns = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) {
                String[] parts = line.substring(1).trim().split("\t");
                if (header != null && parts.length == 2) {
                    header.add(parts[1]);
                }
            } else if (columns == null) {
                columns = line.split("\t");
            } else if (!line.trim().isEmpty()) {
                String[] values = line.split("\t");
                Row row = new Row();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < values.length ? values[i] : "");
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
