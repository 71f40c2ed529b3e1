package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the broker's HK connect (Shanghai and Shenzhen connect to Hong Kong) trade
 * messages, answered by the trade stand-in ({@link TradeStub}) in its frames: the account's HK
 * connect assets and holdings (5033), a stock's trade data (5030), what may be bought or sold
 * (5031), entrusts (5032: checked for the channel's right, the lot, the cash or the holding, and
 * kept; a buy at or above the last price, or a sell at or below it, deals at once), the day's
 * entrusts and deals (5011, 5012) and those of past days (5013, 5015), cancels of waiting entrusts
 * (5016), the day's exchange rates (5000), the statement of deals and those not settled yet (5002,
 * 5001). HK stocks are priced in HKD and traded in lots; the account
 * pays in RMB from its cash at the trade stand-in, at the reference rates (HKD to RMB) for buying
 * and selling. Stocks, rates, holder accounts, holdings and past entrusts come from
 * {@code stubs/data/trade-hk-credit/ggt.json}; changes live while the server runs.
 */
public final class GgtTradeStub {

    static final int HEADER = TradeStub.HEADER;

    /** A stock held through a channel (HG the Shanghai, S the Shenzhen connect). */
    static final class Held {
        final String code;
        final String channel;
        int quantity;
        int sellFrozen;
        BigDecimal cost;

        Held(String code, String channel, int quantity, BigDecimal cost) {
            this.code = code;
            this.channel = channel;
            this.quantity = quantity;
            this.cost = cost;
        }
    }

    private final TradeStub trade;
    private final BigDecimal buyRate;
    private final BigDecimal sellRate;
    private final Map<String, JsonObject> stocks = new LinkedHashMap<>();
    private final Map<String, JsonObject> holders = new HashMap<>();
    private final Map<String, Map<String, Held>> positions = new HashMap<>();
    private final Map<String, List<TradeStub.Entrust>> entrusts = new HashMap<>();
    /** The channel of each entrust, by its number. */
    private final Map<String, String> channels = new HashMap<>();
    /** The entrusts of past days, by trade account: dated (yyyyMMdd) rows. */
    private final Map<String, List<JsonObject>> history = new HashMap<>();
    private int nextEntrust = 1;

    private GgtTradeStub(StubServer server, TradeStub trade) throws IOException {
        this.trade = trade;
        JsonObject data = JsonParser.parseString(server.read("trade-hk-credit/ggt.json")).getAsJsonObject();
        buyRate = new BigDecimal(data.getAsJsonObject("rates").get("buy").getAsString());
        sellRate = new BigDecimal(data.getAsJsonObject("rates").get("sell").getAsString());
        for (JsonElement s : data.getAsJsonArray("stocks")) {
            stocks.put(s.getAsJsonObject().get("code").getAsString(), s.getAsJsonObject());
        }
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject o = a.getAsJsonObject();
            String userId = o.get("userId").getAsString();
            holders.put(userId, o.getAsJsonObject("holders"));
            Map<String, Held> held = new LinkedHashMap<>();
            for (JsonElement p : o.getAsJsonArray("positions")) {
                JsonObject h = p.getAsJsonObject();
                held.put(h.get("code").getAsString(), new Held(h.get("code").getAsString(), h.get("channel").getAsString(),
                        h.get("quantity").getAsInt(), new BigDecimal(h.get("cost").getAsString())));
            }
            positions.put(userId, held);
            List<JsonObject> past = new ArrayList<>();
            for (JsonElement p : o.getAsJsonArray("history")) {
                past.add(p.getAsJsonObject());
            }
            history.put(userId, past);
        }
    }

    /** Adds the HK connect messages to the trade stand-in. */
    public static GgtTradeStub register(StubServer server, TradeStub trade) {
        try {
            GgtTradeStub stub = new GgtTradeStub(server, trade);
            trade.on(5033, stub::assetsAndHoldings);
            trade.on(5030, stub::stockInfo);
            trade.on(5031, stub::maxQuantity);
            trade.on(5032, stub::entrust);
            trade.on(5011, (call, reply) -> stub.daily(call, false, reply));
            trade.on(5012, (call, reply) -> stub.daily(call, true, reply));
            trade.on(5013, (call, reply) -> stub.past(call, false, reply));
            trade.on(5015, (call, reply) -> stub.past(call, true, reply));
            trade.on(5016, stub::revoke);
            trade.on(5000, stub::rates);
            trade.on(5001, (call, reply) -> stub.deals(call, TradeStub.daysAgo(1), "", reply));
            trade.on(5002, (call, reply) -> stub.deals(call, TradeStub.value(call, 0), TradeStub.value(call, 1), reply));
            return stub;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private BigDecimal last(String code) {
        return new BigDecimal(stocks.get(code).get("last").getAsString());
    }

    private static String money(BigDecimal value) {
        return TradeStub.money(value);
    }

    private static String price(BigDecimal value) {
        return value.setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    private Map<String, Held> held(TradeStub.Account account) {
        Map<String, Held> held = positions.get(account.userId);
        if (held == null) {
            held = new LinkedHashMap<>();
            positions.put(account.userId, held);
        }
        return held;
    }

    /**
     * 5033: the assets (total, market value, available and withdrawable in RMB, HK market value and
     * HK available in HKD, the Shanghai and Shenzhen connect profits in RMB), then the holdings.
     */
    private void assetsAndHoldings(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        TradeStub.Account account = call.account;
        BigDecimal hkValue = BigDecimal.ZERO;
        BigDecimal hgProfit = BigDecimal.ZERO;
        BigDecimal sgProfit = BigDecimal.ZERO;
        for (Held h : held(account).values()) {
            BigDecimal q = BigDecimal.valueOf(h.quantity);
            hkValue = hkValue.add(last(h.code).multiply(q));
            BigDecimal profit = last(h.code).subtract(h.cost).multiply(q).multiply(sellRate);
            if ("HG".equals(h.channel)) {
                hgProfit = hgProfit.add(profit);
            } else {
                sgProfit = sgProfit.add(profit);
            }
        }
        BigDecimal value = hkValue.multiply(sellRate);
        BigDecimal available = account.available("RMB");
        reply.text(32, money(account.cash.get("RMB").add(value))).text(32, money(value))
                .text(32, money(available)).text(32, money(available)).text(32, money(hkValue))
                .text(32, available.divide(buyRate, 2, RoundingMode.DOWN).toPlainString())
                .text(32, money(hgProfit)).text(32, money(sgProfit));
        String code = call.text(HEADER + 4, 32);
        Map<String, Held> rows = new LinkedHashMap<>();
        for (Held h : held(account).values()) {
            if (h.quantity > 0 && (code.isEmpty() || code.equals(h.code))) {
                rows.put(h.code, h);
            }
        }
        reply.integer(rows.size());
        for (Held h : rows.values()) {
            JsonObject stock = stocks.get(h.code);
            BigDecimal q = BigDecimal.valueOf(h.quantity);
            BigDecimal profit = last(h.code).subtract(h.cost).multiply(q);
            BigDecimal costValue = h.cost.multiply(q);
            reply.text(32, h.code).text(64, stock.get("name").getAsString()).text(4, h.channel)
                    .text(32, holders.get(account.userId).get(h.channel).getAsString())
                    .text(32, h.quantity).text(32, h.quantity - h.sellFrozen).text(32, h.sellFrozen)
                    .text(32, price(h.cost)).text(32, price(last(h.code))).text(32, money(last(h.code).multiply(q)))
                    .text(32, money(profit))
                    .text(32, costValue.signum() == 0 ? "0" : profit.divide(costValue, 4, RoundingMode.HALF_UP).toPlainString())
                    .text(32, 0).text(32, h.sellFrozen).text(32, 0).text(32, 0).text(32, 0)
                    .text(32, stock.get("type").getAsString()).text(32, "HG".equals(h.channel) ? "沪港通" : "深港通");
        }
    }

    /** A request's fields after the header: market, code, price, amount, direction, order type. */
    private static String field(TradeStub.Call call, int index) {
        int[] offsets = {0, 4, 36, 68, 100, 104};
        int[] widths = {4, 32, 32, 32, 4, 4};
        return call.text(HEADER + offsets[index], widths[index]);
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int lot(JsonObject stock) {
        return stock.get("lot").getAsInt();
    }

    /** Whether the account may trade through the channel (HG the Shanghai, S the Shenzhen connect). */
    private static boolean mayTrade(TradeStub.Account account, String market) {
        String right = "HG".equals(market) ? "HGT" : "SGT";
        for (JsonElement h : account.data.getAsJsonArray("holders")) {
            if (("," + h.getAsJsonObject().get("rights").getAsString() + ",").contains("," + right + ",")) {
                return true;
            }
        }
        return false;
    }

    /** 5030: code, name, latest price, currency, buy and sell lots. */
    private void stockInfo(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        JsonObject stock = stocks.get(field(call, 1));
        if (stock == null) {
            reply.refuse("该证券不是港股通标的");
            return;
        }
        reply.text(32, stock.get("code").getAsString()).text(64, stock.get("name").getAsString())
                .text(32, price(last(stock.get("code").getAsString()))).text(4, "HKD")
                .text(32, lot(stock)).text(32, lot(stock));
    }

    /** The HKD the account's available RMB buys at the buying rate. */
    private String hkAvailable(TradeStub.Account account) {
        return account.available("RMB").divide(buyRate, 2, RoundingMode.DOWN).toPlainString();
    }

    /** 5031: what may be bought (whole lots the cash pays at the price) or sold (the holding not tied up), the HKD available. */
    private void maxQuantity(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        String code = field(call, 1);
        JsonObject stock = stocks.get(code);
        if (stock == null) {
            reply.refuse("该证券不是港股通标的");
            return;
        }
        long max;
        if ("S".equals(field(call, 4))) {
            Held h = held(call.account).get(code);
            max = h == null ? 0 : h.quantity - h.sellFrozen;
        } else {
            BigDecimal price = number(field(call, 2));
            if (price == null || price.signum() <= 0) {
                price = last(code);
            }
            long shares = call.account.available("RMB").divide(price.multiply(buyRate), 0, RoundingMode.DOWN).longValue();
            max = shares / lot(stock) * lot(stock);
        }
        reply.text(32, max).text(32, hkAvailable(call.account)).text(4, "HKD");
    }

    /** 5032: the entrust, checked and kept; its number comes back. */
    private void entrust(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        TradeStub.Account account = call.account;
        String market = field(call, 0);
        String code = field(call, 1);
        BigDecimal price = number(field(call, 2));
        BigDecimal amount = number(field(call, 3));
        boolean buy = !"S".equals(field(call, 4));
        JsonObject stock = stocks.get(code);
        if (stock == null) {
            reply.refuse("该证券不是港股通标的");
        } else if (!mayTrade(account, market)) {
            reply.refuse("HG".equals(market) ? "您尚未开通沪港通权限" : "您尚未开通深港通权限");
        } else if (price == null || price.signum() <= 0) {
            reply.refuse("委托价格不正确");
        } else if (amount == null || amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 0) {
            reply.refuse("委托数量不正确");
        } else if (buy && amount.intValue() % lot(stock) != 0) {
            reply.refuse("买入数量必须为每手股数(" + lot(stock) + ")的整数倍");
        } else {
            int quantity = amount.intValue();
            BigDecimal cost = price.multiply(amount).multiply(buyRate).setScale(2, RoundingMode.HALF_UP);
            Held h = held(account).get(code);
            if (buy && cost.compareTo(account.available("RMB")) > 0) {
                reply.refuse("可用资金不足");
                return;
            }
            if (!buy && (h == null || quantity > h.quantity - h.sellFrozen)) {
                reply.refuse("可卖数量不足");
                return;
            }
            TradeStub.Entrust e = new TradeStub.Entrust();
            e.no = "G" + nextEntrust++;
            e.code = code;
            e.buy = buy;
            e.price = price;
            e.quantity = quantity;
            e.time = new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date());
            boolean deals = buy ? price.compareTo(last(code)) >= 0 : price.compareTo(last(code)) <= 0;
            if (deals) {
                e.dealt = quantity;
                e.dealPrice = price;
                e.status = "已成";
                if (buy) {
                    account.cash.put("RMB", account.cash.get("RMB").subtract(cost));
                    if (h == null) {
                        h = new Held(code, market, 0, BigDecimal.ZERO);
                        held(account).put(code, h);
                    }
                    BigDecimal total = h.cost.multiply(BigDecimal.valueOf(h.quantity)).add(price.multiply(amount));
                    h.quantity += quantity;
                    h.cost = total.divide(BigDecimal.valueOf(h.quantity), 3, RoundingMode.HALF_UP);
                } else {
                    account.cash.put("RMB", account.cash.get("RMB").add(price.multiply(amount).multiply(sellRate)));
                    h.quantity -= quantity;
                }
            } else {
                e.status = "已报";
                if (buy) {
                    e.frozenCash = cost;
                    BigDecimal frozen = account.frozen.containsKey("RMB") ? account.frozen.get("RMB") : BigDecimal.ZERO;
                    account.frozen.put("RMB", frozen.add(cost));
                } else {
                    h.sellFrozen += quantity;
                }
            }
            List<TradeStub.Entrust> list = entrusts.get(account.userId);
            if (list == null) {
                list = new ArrayList<>();
                entrusts.put(account.userId, list);
            }
            list.add(e);
            channels.put(e.no, market);
            reply.message = "委托已提交";
            reply.text(32, e.no);
        }
    }
    private List<TradeStub.Entrust> entrusts(TradeStub.Account account) {
        List<TradeStub.Entrust> list = entrusts.get(account.userId);
        return list == null ? new ArrayList<TradeStub.Entrust>() : list;
    }

    /** The status flag of a status: reported (2), cancelled (6), dealt (8). */
    private static String flag(String status) {
        return "已报".equals(status) ? "2" : "已撤".equals(status) ? "6" : "8";
    }

    /** An entrust row of the 5011-5015 replies. */
    private void row(TradeStub.Reply reply, String code, String market, boolean buy, BigDecimal price, int quantity,
                     BigDecimal dealPrice, int dealt, String time, String status, String no) throws IOException {
        reply.text(32, code).text(9, stocks.get(code).get("name").getAsString()).text(4, market)
                .text(16, buy ? "B" : "S").text(32, price(price)).text(32, quantity).text(32, price(dealPrice))
                .text(32, dealt).text(32, time).text(10, status).text(4, flag(status)).text(32, no);
    }

    /** 5011, 5012: the day's entrusts, newest first (only those that dealt, for the deals). */
    private void daily(TradeStub.Call call, boolean deals, TradeStub.Reply reply) throws IOException {
        List<TradeStub.Entrust> rows = new ArrayList<>();
        for (TradeStub.Entrust e : entrusts(call.account)) {
            if (!deals || e.dealt > 0) {
                rows.add(0, e);
            }
        }
        reply.integer(rows.size());
        for (TradeStub.Entrust e : rows) {
            row(reply, e.code, channels.get(e.no), e.buy, e.price, e.quantity, e.dealPrice, e.dealt, e.time, e.status, e.no);
        }
    }

    /**
     * 5013, 5015: the entrusts (or those that dealt) of the past days from the first day to the
     * last (yyyyMMdd, after the header), newest first; a row of the data is dated "daysAgo" days
     * before today.
     */
    private void past(TradeStub.Call call, boolean deals, TradeStub.Reply reply) throws IOException {
        String begin = call.text(HEADER, 32);
        String end = call.text(HEADER + 32, 32);
        List<JsonObject> rows = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        List<JsonObject> past = history.get(call.account.userId);
        for (JsonObject p : past == null ? new ArrayList<JsonObject>() : past) {
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.add(java.util.Calendar.DAY_OF_MONTH, -p.get("daysAgo").getAsInt());
            String date = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(day.getTime());
            if (date.compareTo(begin) >= 0 && date.compareTo(end) <= 0 && (!deals || p.get("dealt").getAsInt() > 0)) {
                rows.add(p);
                dates.add(date);
            }
        }
        reply.integer(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            JsonObject p = rows.get(i);
            row(reply, p.get("code").getAsString(), p.get("channel").getAsString(), p.get("buy").getAsBoolean(),
                    new BigDecimal(p.get("price").getAsString()), p.get("quantity").getAsInt(),
                    new BigDecimal(p.get("dealPrice").getAsString()), p.get("dealt").getAsInt(), dates.get(i),
                    p.get("status").getAsString(), p.get("no").getAsString());
        }
    }

    /**
     * 5016: cancels waiting entrusts of the day (count, then per entrust its number 32, market 4,
     * code 32): the cash frozen for a buy or the holding tied up by a sell is freed. Answered as
     * 202: per entrust its number, status (0 done, -1 refused), the result and the refusal.
     */
    private void revoke(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        trade.revoke(call, reply, entrusts(call.account), e -> held(call.account).get(e.code).sellFrozen -= e.quantity);
    }

    /** 5000: the exchange rates of the day per channel: the reference rates (HKD to RMB) for buying and selling. */
    private void rates(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        reply.integer(2);
        for (String channel : new String[]{"沪港通", "深港通"}) {
            reply.text(16, channel).text(32, buyRate.toPlainString()).text(32, sellRate.toPlainString()).text(32, TradeStub.daysAgo(0));
        }
    }

    /**
     * The HK connect deals of the account between two days, newest first, for its statement (5002)
     * and those not settled yet (5001: of today and yesterday, settled two days after the deal):
     * the past ones of the data, then the day's.
     */
    private void deals(TradeStub.Call call, String begin, String end, TradeStub.Reply reply) throws IOException {
        List<Object[]> rows = new ArrayList<>();
        List<JsonObject> past = history.get(call.account.userId);
        for (JsonObject p : past == null ? new ArrayList<JsonObject>() : past) {
            if (p.get("dealt").getAsInt() > 0) {
                String code = p.get("code").getAsString();
                rows.add(0, new Object[]{TradeStub.daysAgo(p.get("daysAgo").getAsInt()), code, stocks.get(code).get("name").getAsString(),
                        p.get("buy").getAsBoolean(), p.get("dealt").getAsInt(), new BigDecimal(p.get("dealPrice").getAsString())});
            }
        }
        trade.billRows(reply, begin, end, rows, entrusts(call.account), code -> stocks.get(code).get("name").getAsString());
    }
}
