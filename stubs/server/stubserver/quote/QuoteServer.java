package stubserver.quote;

import com.elveza.android.data.IniData;
import com.elveza.android.lib.net.socket.field.FieldTable;
import com.elveza.android.lib.net.socket.parser.ParserUtil;
import com.elveza.android.sdk.net.socket.protocol.p5059.SelfStockQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5527.P5527;
import com.elveza.android.sdk.net.socket.protocol.p5528.P5528;
import com.elveza.config.ServerListConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import stubserver.StubServer;

/**
 * Stand-in for the app's quote servers (not the real ones): one TCP server on 127.0.0.1 that
 * speaks the quote socket's wire format (ParserUtil: length-prefixed tagged maps) and answers each
 * protocol from the data files in stubs/data/quote/ ({@link QuoteData}), filtering, sorting and
 * paging by the request. The fields a quote request (P5056, P5501, P5512) names come back in its
 * GROUP and beside it. A code the data doesn't hold is refused (result code 1). The start command
 * and the tests start it; {@link #start} points the app's server list config at it. The port is
 * the setting {@code quote.port} (0, the default, takes a free one).
 */
public final class QuoteServer {

    /** A request that the server turns down, with its result code and message. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final ServerSocket socket;
    private final QuoteData data;
    private final List<Socket> clients = new ArrayList<>();

    private QuoteServer(ServerSocket socket, QuoteData data) {
        this.socket = socket;
        this.data = data;
    }

    /** Starts the server on the stub server's data and points the app's server list at it. */
    public static QuoteServer start(StubServer stub) throws IOException {
        QuoteServer server = start(new File(stub.data, "quote"));
        IniData list = IniData.fromString("[server]\n"
                + "local=LINUX,127.0.0.1," + server.port() + "\n"
                + "local_l2=LINUX_SUPER_L2,127.0.0.1," + server.port() + "\n"
                + "local_hk=WINDOWS,127.0.0.1," + server.port() + "\n"
                + "local_history=HISTORY,127.0.0.1," + server.port() + "\n");
        ServerListConfig.serverListIniData.updateCurrentConfig(list);
        return server;
    }

    public static QuoteServer start(File dir) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress("127.0.0.1", Integer.getInteger("quote.port", 0)));
        QuoteServer server = new QuoteServer(socket, new QuoteData(dir));
        Thread accept = new Thread(server::accept, "quote-stub");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Stops taking connections and closes the open ones: a stopped server answers no more. */
    public void stop() throws IOException {
        socket.close();
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
            clients.clear();
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                synchronized (clients) {
                    if (socket.isClosed()) {
                        client.close();
                        return;
                    }
                    clients.add(client);
                }
                Thread reader = new Thread(() -> serve(client), "quote-stub-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(c.getOutputStream()));
            while (!socket.isClosed()) {
                Map<String, Object> request = ParserUtil.readPacket(in);
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("$protocol", request.get("$protocol"));
                reply.put("$seq", request.get("$seq"));
                Map<String, Object> body;
                try {
                    body = answer(((Number) request.get("$protocol")).intValue(), request, c);
                    reply.put("$code", 0);
                    reply.put("$push", after(request) > 0);
                } catch (Refused e) {
                    body = Collections.emptyMap();
                    reply.put("$code", e.code);
                    reply.put("$message", e.getMessage());
                }
                reply.put("$body", ParserUtil.encode(body));
                ParserUtil.writePacket(out, reply);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The reply fields of a request. */
    Map<String, Object> answer(int protocol, Map<String, Object> request, Socket client) throws Refused, IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (protocol) {
            case 5056:
            case 5512: {
                QuoteData.Stock stock = stock(request);
                reply.putAll(pick(stock, names(request, "FIELDS")));
                reply.put("CODE", stock.code);
                reply.put("GROUP", pick(stock, names(request, "FIELDS")));
                return reply;
            }
            case 5501: {
                QuoteData.Stock stock = stock(request);
                if (number(request, "DATA_TYPE", 0).intValue() == 1) {
                    reply = minutes(stock, request, "ROW_FIELDS");
                }
                reply.putAll(pick(stock, names(request, "FIELDS")));
                reply.put("CODE", stock.code);
                reply.put("GROUP", pick(stock, names(request, "FIELDS")));
                return reply;
            }
            case 5008: {
                QuoteData.Stock stock = stock(request);
                for (QuoteData.Stock index : data.stocks.values()) {
                    if (index.type.equals("I") && index.code.regionMatches(0, stock.code, 0, 2)) {
                        reply.put("INDEX_CODE", index.code);
                        reply.put("INDEX_NAME", index.row.get("name"));
                        break;
                    }
                }
                return reply;
            }
            case 5051:
                reply.put("CODE", stock(request).code);
                reply.put("DATE", data.date);
                return reply;
            case 5023: {
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                reply.put("DATE", now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH));
                reply.put("TIME", now.get(Calendar.HOUR_OF_DAY) * 10000 + now.get(Calendar.MINUTE) * 100 + now.get(Calendar.SECOND));
                return reply;
            }
            case 5504:
                return sessions(stock(request).sessions());
            case 5012: {
                String market = String.valueOf(request.get("MARKET"));
                return sessions(market.contains("US") ? new int[]{930, 1600} : market.contains("HK")
                        ? new int[]{930, 1200, 1300, 1600} : new int[]{930, 1130, 1300, 1500});
            }
            case 5066:
            case 5513:
            case 5523:
                return minutes(stock(request), request, "FIELDS");
            case 5529: {
                QuoteData.Stock stock = stock(request);
                reply.put("CODE", stock.code);
                reply.put("PRE_CLOSE", stock.value("PRE_CLOSE"));
                reply.put("DECIMAL", stock.value("DECIMAL"));
                reply.put("AVG_DECIMAL", stock.value("AVG_DECIMAL"));
                reply.put("POINT_COUNT", 0);
                reply.put("CLEAR", after(request) == 0 ? 1 : 0);
                reply.put("LIST", new ArrayList<>());
                return reply;
            }
            case 6025: {
                QuoteData.Stock stock = stock(request);
                if (number(request, "DATE", 0).intValue() != data.date) {
                    throw new Refused(1, "no minutes of " + request.get("DATE"));
                }
                reply = minutes(stock, request, "FIELDS");
                reply.put("DATE", (long) data.date);
                return reply;
            }
            case 6050: {
                // the days before the request's date (a date of 0 asks for the latest days): the
                // data holds one day, so a request from that day on gets none
                QuoteData.Stock stock = stock(request);
                long before = number(request, "DATE", 0).longValue();
                List<Map<String, Object>> days = new ArrayList<>();
                if (before == 0 || before > data.date) {
                    Map<String, Object> day = new LinkedHashMap<>();
                    day.put("DATE", data.date);
                    day.put("PRE_CLOSE", stock.value("PRE_CLOSE"));
                    day.put("MINUTES", minutes(stock, Collections.<String, Object>emptyMap(), "FIELDS").get("LIST"));
                    days.add(day);
                }
                reply.put("CODE", request.get("CODE"));
                reply.put("LIST", days);
                return reply;
            }
            case 6030: {
                // the stock's daily bars (klines.tsv), the oldest first
                QuoteData.Stock stock = stock(request);
                List<Map<String, Object>> bars = new ArrayList<>();
                for (QuoteData.Row day : stock.klines) {
                    Map<String, Object> bar = new LinkedHashMap<>();
                    bar.put("DATE", day.num("date"));
                    for (String name : new String[]{"OPEN", "HIGH", "LOW", "CLOSE"}) {
                        bar.put(name, stock.scaled(day.dec(name.toLowerCase())));
                    }
                    bar.put("VOLUME", day.num("volume"));
                    bars.add(bar);
                }
                reply.put("CODE", stock.code);
                reply.put("DECIMAL", stock.value("DECIMAL"));
                reply.put("LIST", bars);
                return reply;
            }
            case 5062:
            case 5058:
            case 5521:
                return deals(stock(request), request, protocol);
            case 5069:
            case 5081:
                return flows(Collections.singletonList(stock(request)), request, 0, 4);
            case 5087:
                return flows(new ArrayList<>(data.stocks.values()), request, 0, 2);
            case 5005:
                return flows(new ArrayList<>(data.stocks.values()), request, 0, 1);
            case 5041:
                return flows(new ArrayList<>(data.stocks.values()), request, 1, 2);
            case 5039:
                return flows(new ArrayList<>(data.stocks.values()), request, 2, 4);
            case 5086:
                reply.put("CODE", stock(request).code);
                reply.put("LIST", new ArrayList<>());
                return reply;
            case 5063:
                return entrust(stock(request));
            case 5071:
            case 5511:
            case 5064:
                return book(stock(request), request, protocol);
            case 2206: {
                QuoteData.Stock index = stock(request);
                for (String name : new String[]{"UP_COUNT", "FLAT_COUNT", "DOWN_COUNT"}) {
                    reply.put(name, ((Integer) index.value(name)).shortValue());
                }
                return reply;
            }
            case 5506:
            case 5533:
                return CodeTableChanges.answer(protocol, request);
            case 5059:
                return list(given(request), request, SelfStockQuoteRequest.FIELD_IDS);
            case 5502:
                return list(given(request), request, ShQuoteFields.FIELD_IDS);
            case 5068:
                return list(market(request), request, StockListRequest.SORT_CODE_CONVERTER);
            case 5527:
                return list(ofType("HKBK", null), request, P5527.FIELD_TABLE);
            case 5528:
                return list(ofType("HK", null), request, P5528.FIELD_TABLE);
            case 5065:
            case 5203:
                // the level-2 permission is a paid one: this stand-in grants none
                reply.put("RESULT_CODE", 0);
                reply.put("HS_PERMISSION", 0);
                reply.put("HK_PERMISSION", 0);
                reply.put("PERMISSION_EXTRA", 0L);
                reply.put("RESERVED", 0);
                return reply;
            case 5084:
            case 5085:
                reply.put("CLIENT_IP", client.getInetAddress().getAddress());
                reply.put("SERVER_IP", client.getLocalAddress().getAddress());
                reply.put("LAND_IP_FLAG", client.getInetAddress().isLoopbackAddress() ? 1 : 0);
                return reply;
            default:
                throw new Refused(2, "no protocol " + protocol);
        }
    }

    private QuoteData.Stock stock(Map<String, Object> request) throws Refused {
        String code = String.valueOf(request.get("CODE"));
        QuoteData.Stock stock = data.stocks.get(code);
        for (QuoteData.Stock each : data.stocks.values()) {
            // history protocols name the code without its market
            if (stock == null && each.code.endsWith(code) && each.code.length() - code.length() <= 3) {
                stock = each;
            }
        }
        if (stock == null) {
            throw new Refused(1, "no stock " + code);
        }
        return stock;
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Map<String, Object> request, String key) {
        List<String> names = new ArrayList<>();
        if (request.get(key) instanceof List) {
            for (Object each : (List<Object>) request.get(key)) {
                names.add(String.valueOf(each));
            }
        }
        return names;
    }

    private static Number number(Map<String, Object> request, String key, long fallback) {
        Object value = request.get(key);
        return value instanceof Number ? (Number) value : fallback;
    }

    /** The time after which a loop asks for rows: its last sequence or last time (0: all rows). */
    private static long after(Map<String, Object> request) {
        return Math.max(number(request, "LAST_SEQ", 0).longValue(), number(request, "LAST_TIME", 0).longValue());
    }

    /** The named values of a stock; the order book and trade time go as groups of their own. */
    private Map<String, Object> pick(QuoteData.Stock stock, List<String> names) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String name : names) {
            Object value;
            if (name.equals("BUY_SELL")) {
                long[] prices = new long[20];
                long[] volumes = new long[20];
                for (QuoteData.Row level : stock.book) {
                    int level1 = (int) level.num("level");
                    int i = level.get("side").equals("S") ? 10 - level1 : 9 + level1;
                    if (level1 <= 10) {
                        prices[i] = stock.scaled(level.dec("price"));
                        volumes[i] = level.num("volume");
                    }
                }
                Map<String, Object> book = new LinkedHashMap<>();
                book.put("BUY_SELL_PRICES", prices);
                book.put("BUY_SELL_VOLUMES", volumes);
                value = book;
            } else if (name.equals("TRADE_TIME")) {
                value = pick(stock, Arrays.asList("AXIS_START", "TRADE_START", "TRADE_END"));
            } else {
                value = stock.value(name);
            }
            if (value != null) {
                values.put(name, value);
            }
        }
        return values;
    }

    private static Map<String, Object> sessions(int[] times) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < times.length; i += 2) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("START_TIME", times[i]);
            row.put("END_TIME", times[i + 1]);
            rows.add(row);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("LIST", rows);
        return reply;
    }

    /** The minutes from the request's last one on, with the day's figures the charts need. */
    private Map<String, Object> minutes(QuoteData.Stock stock, Map<String, Object> request, String fieldsKey) {
        long after = after(request);
        List<String> names = names(request, fieldsKey);
        List<Map<String, Object>> rows = new ArrayList<>();
        long volume = 0;
        long amount = 0;
        for (QuoteData.Row minute : stock.minutes) {
            volume += minute.num("volume");
            amount += minute.num("amount");
            // the last minute asked from comes again, as it may have changed since
            if (minute.num("time") < after) {
                continue;
            }
            long price = stock.scaled(minute.dec("price"));
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("TIME", (int) minute.num("time"));
            all.put("PRICE", price);
            all.put("AVG_PRICE", volume == 0 ? price : stock.scaled(new BigDecimal(amount)
                    .divide(new BigDecimal(volume), stock.decimal, RoundingMode.HALF_UP)));
            all.put("VOLUME", minute.num("volume"));
            all.put("AMOUNT", minute.num("amount"));
            all.put("HIGH", price);
            all.put("LOW", price);
            all.put("REFERENCE_VALUE", stock.value("PRE_CLOSE"));
            all.put("NET_VALUE", price);
            all.put("POSITION", 0);
            all.put("PRE_POSITION", 0);
            rows.add(only(all, names));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("CODE", stock.code);
        for (String name : new String[]{"PRE_CLOSE", "DECIMAL", "AVG_DECIMAL", "POINT_COUNT", "TRADE_START", "TRADE_END"}) {
            reply.put(name, stock.value(name));
        }
        reply.put("PRE_MARKET_COUNT", 0);
        reply.put("POST_MARKET_COUNT", 0);
        // the opening minute is the first of the day's points, the closing one the last
        reply.put("OPEN_INDEX", 0);
        reply.put("CLOSE_INDEX", ((Number) stock.value("POINT_COUNT")).intValue() - 1);
        reply.put("CLEAR", after == 0 ? 1 : 0);
        reply.put("LIST", rows);
        return reply;
    }

    /** The values of a row that a request names (all of them when it names none). */
    private static Map<String, Object> only(Map<String, Object> all, List<String> names) {
        if (names.isEmpty()) {
            return all;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (String name : names) {
            if (all.containsKey(name)) {
                row.put(name, all.get(name));
            }
        }
        return row;
    }

    /** Deals: the last COUNT ones, or (asked by time, and for ticks) those after the last time. */
    private Map<String, Object> deals(QuoteData.Stock stock, Map<String, Object> request, int protocol) {
        boolean byTime = protocol == 5521 || number(request, "REQUEST_TYPE", 1).intValue() == 2;
        long after = after(request);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (QuoteData.Row deal : stock.deals) {
            if (byTime && deal.num("time") <= after) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("TIME", (int) deal.num("time"));
            row.put("PRICE", stock.scaled(deal.dec("price")));
            row.put("VOLUME", deal.num("volume"));
            row.put("AMOUNT", deal.dec("price").multiply(deal.dec("volume")).longValue());
            row.put("DIRECTION", deal.get("side").equals("B") ? 1 : 2);
            row.put("ORDER_COUNT", 1);
            rows.add(only(row, names(request, "FIELDS")));
        }
        int count = number(request, "COUNT", rows.size()).intValue();
        if (!byTime && count < rows.size()) {
            rows = rows.subList(rows.size() - count, rows.size());
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("CODE", stock.code);
        reply.put("LIST", new ArrayList<>(rows));
        return reply;
    }

    /**
     * Money flow a minute: the deals of the stocks in each minute after the last one, net and by
     * deal size (super-large, large, medium, small); the net counts the sizes from..to only.
     */
    private Map<String, Object> flows(List<QuoteData.Stock> stocks, Map<String, Object> request, int from, int to) {
        Map<Integer, long[]> minutes = new TreeMap<>();
        for (QuoteData.Stock stock : stocks) {
            for (QuoteData.Row deal : stock.deals) {
                int minute = (int) (deal.num("time") / 100);
                if (minute <= after(request)) {
                    continue;
                }
                long amount = deal.dec("price").multiply(deal.dec("volume")).longValue();
                int size = amount >= 1000000 ? 0 : amount >= 200000 ? 1 : amount >= 40000 ? 2 : 3;
                boolean buy = deal.get("side").equals("B");
                long[] sums = minutes.computeIfAbsent(minute, k -> new long[14]);
                sums[size] += buy ? amount : -amount;
                sums[4 + (buy ? 0 : 4) + size] += deal.num("volume");
                sums[12] += size >= from && size < to ? (buy ? amount : -amount) : 0;
                sums[13] += amount;
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, long[]> minute : minutes.entrySet()) {
            long[] sums = minute.getValue();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("TIME", minute.getKey());
            row.put("NET_FLOW", sums[12]);
            row.put("NET_TOTAL", sums[12]);
            row.put("NET_RATIO", (int) (sums[12] * 10000 / sums[13]));
            row.put("BASE_VALUE", 0L);
            String[] nets = {"SUPER_LARGE_NET", "LARGE_NET", "MEDIUM_NET", "SMALL_NET"};
            String[] volumes = {"FIRST_VALUE", "SECOND_VALUE", "THIRD_VALUE", "FOURTH_VALUE",
                    "FIFTH_VALUE", "SIXTH_VALUE", "SEVENTH_VALUE", "EIGHTH_VALUE"};
            for (int i = 0; i < 4; i++) {
                row.put(nets[i], sums[i]);
            }
            for (int i = 0; i < 8; i++) {
                row.put(volumes[i], (int) sums[4 + i]);
            }
            rows.add(only(row, names(request, "FIELDS")));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("CODE", request.get("CODE"));
        reply.put("LIST", rows);
        return reply;
    }

    /** The order book: the panel's levels, the levels of each side with their big orders, or the big orders waiting. */
    private Map<String, Object> book(QuoteData.Stock stock, Map<String, Object> request, int protocol) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("CODE", stock.code);
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> buys = new ArrayList<>();
        List<Map<String, Object>> sells = new ArrayList<>();
        for (QuoteData.Row level : stock.book) {
            boolean buy = level.get("side").equals("B");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("SIDE", buy ? 1 : 2);
            row.put("LEVEL", (int) level.num("level"));
            row.put("LEVEL_INDEX", (int) level.num("level"));
            row.put("PRICE", stock.scaled(level.dec("price")));
            row.put("VOLUME", level.num("volume"));
            row.put("BIG_FLAG", (int) level.num("big"));
            all.add(row);
            (buy ? buys : sells).add(row);
        }
        if (protocol == 5064) {
            reply.put("BUY_LEVEL_TOTAL", buys.size());
            reply.put("SELL_LEVEL_TOTAL", sells.size());
            // levels are asked for from a level (1 is the best) on; a count of 0 asks for none of that side
            reply.put("BUY_LIST", levels(buys, number(request, "BUY_START", 1).intValue(), number(request, "BUY_COUNT", buys.size()).intValue()));
            reply.put("SELL_LIST", levels(sells, number(request, "SELL_START", 1).intValue(), number(request, "SELL_COUNT", sells.size()).intValue()));
        } else {
            reply.put("LIST", all);
        }
        return reply;
    }

    /**
     * The orders queued at the best bid and the best ask (entrust.tsv), one group a side with the
     * level's price as its id; an order's status is left out while it waits.
     */
    private static Map<String, Object> entrust(QuoteData.Stock stock) {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (QuoteData.Row level : stock.book) {
            if (level.num("level") != 1) {
                continue;
            }
            List<Map<String, Object>> orders = new ArrayList<>();
            for (QuoteData.Row order : stock.entrust) {
                if (order.get("side").equals(level.get("side"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("VOLUME", order.num("volume"));
                    int status = "PAC".indexOf(order.get("status")) + 1;
                    if (status > 0) {
                        row.put("STATUS", status);
                    }
                    orders.add(row);
                }
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("ENTRUST_ID", (int) stock.scaled(level.dec("price")));
            group.put("DIRECTION", level.get("side").equals("B") ? 1 : 2);
            group.put("LIST", orders);
            groups.add(group);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("CODE", stock.code);
        reply.put("LIST", groups);
        return reply;
    }

    private static <T> List<T> levels(List<T> rows, int from, int count) {
        return count <= 0 ? new ArrayList<T>() : page(rows, from - 1, count);
    }

    private static <T> List<T> page(List<T> rows, int start, int count) {
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = count <= 0 ? rows.size() : Math.min(rows.size(), from + count);
        return new ArrayList<>(rows.subList(from, to));
    }

    /** The stocks of the request's codes that the data holds, in the request's order. */
    private List<QuoteData.Stock> given(Map<String, Object> request) {
        List<QuoteData.Stock> stocks = new ArrayList<>();
        for (String code : names(request, "CODES")) {
            if (data.stocks.containsKey(code)) {
                stocks.add(data.stocks.get(code));
            }
        }
        return stocks;
    }

    private List<QuoteData.Stock> ofType(String type, String flag) {
        List<QuoteData.Stock> stocks = new ArrayList<>();
        for (QuoteData.Stock stock : data.stocks.values()) {
            if (stock.type.equals(type) && (flag == null || stock.flags.contains(flag.replace("!", "")) != flag.startsWith("!"))) {
                stocks.add(stock);
            }
        }
        return stocks;
    }

    /** The stocks of a P5068 stock type: the given codes, the A-shares, sectors, third-market stocks. */
    private List<QuoteData.Stock> market(Map<String, Object> request) {
        switch (number(request, "REQUEST_STOCK_TYPE", 0).intValue()) {
            case 1:
                return ofType("A", null);
            case 14:
                // no sector kind: all sectors
                int kind = number(request, "REQUEST_BANKUAI_TYPE", 0).intValue();
                return kind == 0 ? ofType("BK", null) : kind == 2 ? ofType("BK", "CONCEPT") : ofType("BK", "!CONCEPT");
            case 33:
                return ofType("SB", null);
            case 38:
                return ofType("SB", "SB_M");
            case 44:
                return ofType("SB", "SB_C");
            default:
                return given(request);
        }
    }

    /** A list reply: the stocks sorted by the request's sort field (a number of the table), paged, with the fields asked for. */
    private Map<String, Object> list(List<QuoteData.Stock> stocks, Map<String, Object> request, FieldTable table) {
        List<QuoteData.Stock> sorted = new ArrayList<>(stocks);
        Object sortField = request.get("SORT_FIELD");
        if (sortField instanceof Number && table.fieldOf(((Number) sortField).intValue()) != null) {
            final String name = table.fieldOf(((Number) sortField).intValue()).getName();
            final int order = number(request, "SORT_TYPE", 2).intValue() == 1 ? 1 : -1;
            sorted.sort((a, b) -> order * compare(a.value(name), b.value(name)));
        }
        int start = number(request, "START", 0).intValue();
        List<QuoteData.Stock> page = page(sorted, start, number(request, "COUNT", 0).intValue());
        List<String> names = names(request, "FIELDS");
        if (names.isEmpty()) {
            names = Arrays.asList("CODE", "NAME", "DECIMAL", "PRICE", "CHANGE", "CHANGE_RATE");
        } else if (!names.contains("DECIMAL") || !names.contains("CODE")) {
            // every row carries its stock's code and decimals, asked for or not
            names = new ArrayList<>(names);
            if (!names.contains("DECIMAL")) {
                names.add("DECIMAL");
            }
            if (!names.contains("CODE")) {
                names.add("CODE");
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (QuoteData.Stock stock : page) {
            rows.add(pick(stock, names));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("PUSH_KEY", request.get("PUSH_KEY"));
        reply.put("LIST", rows);
        reply.put("RESULT_FLAG", (byte) (start + page.size() < sorted.size() ? 1 : 0));
        return reply;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
