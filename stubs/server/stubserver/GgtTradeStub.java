package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the broker's HK connect (Shanghai and Shenzhen connect to Hong Kong) trade
 * messages, answered by the trade stand-in ({@link TradeStub}) in its frames: the account's HK
 * connect assets and holdings (5033). HK stocks are priced in HKD and traded in lots; the account
 * pays in RMB from its cash at the trade stand-in, at the reference rates (HKD to RMB) for buying
 * and selling. Stocks, rates, holder accounts and holdings come from
 * {@code stubs/data/trade-hk-credit/ggt.json}; changes live while the server runs.
 */
public final class GgtTradeStub {

    static final int HEADER = TradeStub.HEADER;

    /** A stock held through a channel (HG Shanghai, SG Shenzhen). */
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
        }
    }

    /** Adds the HK connect messages to the trade stand-in. */
    public static GgtTradeStub register(StubServer server, TradeStub trade) {
        try {
            GgtTradeStub stub = new GgtTradeStub(server, trade);
            trade.on(5033, stub::assetsAndHoldings);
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
                    .text(32, costValue.signum() == 0 ? "0" : profit.multiply(BigDecimal.valueOf(100))
                            .divide(costValue, 2, RoundingMode.HALF_UP).toPlainString())
                    .text(32, 0).text(32, h.sellFrozen).text(32, 0).text(32, 0).text(32, 0)
                    .text(32, stock.get("type").getAsString()).text(32, "HG".equals(h.channel) ? "沪港通" : "深港通");
        }
    }
}
