package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in for the broker's HK and US trade server (not the real one): JSON posted to
 * {@code /hk/<request>}, answered as {success, code, message, data[]} from the accounts and
 * stocks in stubs/data/trade-hk-credit/hk.json. The login is a plain sign-in: the password comes
 * RSA-encrypted with the key of /hk/publickey, the accounts held are taken and others refused.
 * Each account keeps its cash per currency (HKD, USD) and holdings; an order is checked (stock,
 * market, price near the last one, whole lots, cash and margin limit for a buy, holdings for a
 * sell) and kept; a buy at or above the last price, or a sell at or below it, deals at once, the
 * others wait until revoked, which frees a buy's cash or a sell's quantity. A request without a
 * known session token gets code -99. Quick login (/hk/quicklogin/open, /unlock) gives a device a
 * key with the password, then signs in with it.
 */
public final class HkTradeStub implements StubServer.Handler {

    private static final class Account {
        final JsonObject data;
        final Map<String, BigDecimal> cash = new LinkedHashMap<>();
        final Map<String, int[]> holdings = new LinkedHashMap<>();
        final List<JsonObject> orders = new ArrayList<>();
        final List<JsonObject> deals = new ArrayList<>();

        Account(JsonObject data) {
            this.data = data;
            for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("cash").entrySet()) {
                cash.put(c.getKey(), new BigDecimal(c.getValue().getAsString()));
            }
            for (JsonElement p : data.getAsJsonArray("positions")) {
                JsonObject o = p.getAsJsonObject();
                int q = o.get("quantity").getAsInt();
                holdings.put(o.get("code").getAsString(), new int[]{q, q});
            }
        }

        String text(String name) {
            return data.get(name).getAsString();
        }

        BigDecimal marginLimit(String currency) {
            JsonObject limits = data.getAsJsonObject("marginLimit");
            return limits.has(currency) ? new BigDecimal(limits.get(currency).getAsString()) : BigDecimal.ZERO;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> stocks = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new LinkedHashMap<>();
    /** The quick-login keys given, by account and device, with the session timeout asked for. */
    private final Map<String, String[]> quickKeys = new LinkedHashMap<>();
    private final KeyPair keys;
    private int orderNo = 1000;

    private HkTradeStub(StubServer server) throws IOException {
        JsonObject data = JsonParser.parseString(server.read("trade-hk-credit/hk.json")).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            Account account = new Account(a.getAsJsonObject());
            accounts.put(account.text("fundId"), account);
        }
        for (JsonElement s : data.getAsJsonArray("stocks")) {
            stocks.put(s.getAsJsonObject().get("code").getAsString(), s.getAsJsonObject());
        }
        for (Account account : accounts.values()) {
            for (JsonElement h : account.data.getAsJsonArray("history")) {
                JsonObject o = h.getAsJsonObject();
                JsonObject order = order(o.get("code").getAsString(), o.get("direction").getAsString(),
                        new BigDecimal(o.get("price").getAsString()), o.get("quantity").getAsInt(),
                        new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - o.get("daysAgo").getAsLong() * 86400000L)),
                        o.get("time").getAsString());
                deal(account, order, false);
            }
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the HK trade server with the stand-in server. */
    public static HkTradeStub register(StubServer server) {
        HkTradeStub stub;
        try {
            stub = new HkTradeStub(server);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        server.route("hktrade.broker.example", stub);
        return stub;
    }

    @Override
    public synchronized StubServer.Reply handle(StubServer.Request request) {
        JsonObject in = request.body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonArray out = new JsonArray();
        if ("publickey".equals(name)) {
            JsonObject key = new JsonObject();
            key.addProperty("keyContent", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            out.add(key);
            return answer(true, 200, "", out);
        }
        if ("login".equals(name)) {
            return login(in);
        }
        if ("open".equals(name) || "unlock".equals(name)) {
            return quickLogin("open".equals(name), in);
        }
        Account account = sessions.get(text(in, "token"));
        if (account == null) {
            return answer(false, -99, "会话已超时，请重新登录", out);
        }
        String market = text(in, "marketCode");
        String code = text(in, "zqdm");
        JsonObject stock = stocks.get(code);
        switch (name) {
            case "stockinfo":
                if (stock == null || (!market.isEmpty() && !market.equals(stock.get("market").getAsString()))) {
                    return answer(false, 1, "证券代码不存在", out);
                }
                JsonObject info = new JsonObject();
                info.addProperty("mZqdm", code);
                info.addProperty("mZqmc", stock.get("name").getAsString());
                info.addProperty("mZxcj", stock.get("last").getAsString());
                info.addProperty("mHblx", stock.get("currency").getAsString());
                info.addProperty("mMrdw", stock.get("lot").getAsString());
                info.addProperty("mMcdw", stock.get("lot").getAsString());
                out.add(info);
                return answer(true, 200, "", out);
            case "buysellcount":
                if (stock == null) {
                    return answer(false, 1, "证券代码不存在", out);
                }
                BigDecimal price = number(text(in, "wtjg"));
                if (price == null || price.signum() <= 0) {
                    price = new BigDecimal(stock.get("last").getAsString());
                }
                String currency = stock.get("currency").getAsString();
                JsonObject count = new JsonObject();
                count.addProperty("mXjkmsl", String.valueOf(lots(account.cash.get(currency), price, stock)));
                count.addProperty("mRzkmsl", String.valueOf(lots(account.cash.get(currency).add(account.marginLimit(currency)), price, stock)));
                out.add(count);
                return answer(true, 200, "", out);
            case "usablemoney":
                String cur = stock == null ? "HKD" : stock.get("currency").getAsString();
                JsonObject money = new JsonObject();
                money.addProperty("kygml", account.cash.get(cur).add(account.marginLimit(cur)).setScale(2, RoundingMode.DOWN).toPlainString());
                money.addProperty("hblx", cur);
                out.add(money);
                return answer(true, 200, "", out);
            case "position":
                for (Map.Entry<String, int[]> h : account.holdings.entrySet()) {
                    JsonObject s = stocks.get(h.getKey());
                    if (h.getValue()[0] > 0 && (code.isEmpty() || code.equals(h.getKey()))
                            && (market.isEmpty() || market.equals(s.get("market").getAsString()))) {
                        out.add(position(h.getKey(), h.getValue(), s));
                    }
                }
                return answer(true, 200, "", out);
            case "entrust":
                return entrust(account, in, stock);
            case "revocable":
                List<JsonObject> waiting = new ArrayList<>();
                for (JsonObject o : account.orders) {
                    if ("已报".equals(o.get("mWtzt").getAsString()) && inMarket(o, market)) {
                        waiting.add(o);
                    }
                }
                int size = Math.max(1, intOf(text(in, "count"), 10));
                int page = Math.max(1, intOf(text(in, "page"), 1));
                for (int i = (page - 1) * size; i < Math.min(waiting.size(), page * size); i++) {
                    out.add(waiting.get(i));
                }
                return answer(true, 200, "", out);
            case "revoke":
                for (JsonObject o : account.orders) {
                    if (o.get("mWtbh").getAsString().equals(text(in, "wtbh"))) {
                        if (!"已报".equals(o.get("mWtzt").getAsString())) {
                            return answer(false, 1, "该委托已成交或已撤单，不能撤单", out);
                        }
                        o.addProperty("mWtzt", "已撤");
                        release(account, o);
                        out.add(o);
                        return answer(true, 200, "撤单已提交", out);
                    }
                }
                return answer(false, 1, "委托不存在", out);
            case "historyentrust":
                return page(account.orders, in, market, "mWtrq", out);
            case "historydeal":
                return page(account.deals, in, market, "mCjrq", out);
            case "fundinfo":
                String hb = text(in, "hbdm").isEmpty() ? ("US".equals(market) ? "USD" : "HKD") : text(in, "hbdm");
                BigDecimal value = BigDecimal.ZERO;
                BigDecimal profit = BigDecimal.ZERO;
                for (Map.Entry<String, int[]> h : account.holdings.entrySet()) {
                    JsonObject s = stocks.get(h.getKey());
                    if (hb.equals(s.get("currency").getAsString())) {
                        JsonObject p = position(h.getKey(), h.getValue(), s);
                        value = value.add(new BigDecimal(p.get("mSz").getAsString()));
                        profit = profit.add(new BigDecimal(p.get("mYk").getAsString()));
                    }
                }
                JsonObject fund = new JsonObject();
                fund.addProperty("hblx", hb);
                fund.addProperty("kqzj", money(account.cash.get(hb)));
                fund.addProperty("kygml", money(account.cash.get(hb).add(account.marginLimit(hb))));
                fund.addProperty("zxsz", money(value));
                fund.addProperty("zzc", money(value.add(account.cash.get(hb))));
                fund.addProperty("ccyk", money(profit));
                fund.addProperty("drckyk", "0.00");
                out.add(fund);
                return answer(true, 200, "", out);
            default:
                return answer(false, 1, "不支持的业务(" + name + ")", out);
        }
    }

    private StubServer.Reply login(JsonObject in) {
        JsonArray out = new JsonArray();
        Account account = accounts.get(text(in, "zjzh"));
        String password;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            password = new String(rsa.doFinal(Base64.getDecoder().decode(text(in, "password"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            password = null;
        }
        if (account == null || !account.text("password").equals(password)) {
            JsonObject refused = new JsonObject();
            refused.addProperty("mSfxyyzm", "0");
            out.add(refused);
            return answer(false, 1, "资金账号或密码错误", out);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject customer = new JsonObject();
        customer.addProperty("mKhmc", account.text("name"));
        customer.addProperty("mUserId", account.text("userId"));
        customer.addProperty("mClientip", "127.0.0.1");
        customer.addProperty("mSyspm3", token);
        customer.addProperty("mSfhqsshq", account.text("realtimeQuote"));
        customer.addProperty("mGgkrz", account.text("hkMargin"));
        customer.addProperty("mMgkrz", account.text("usMargin"));
        customer.addProperty("mSfxyyzm", "0");
        out.add(customer);
        return answer(true, 200, "", out);
    }

    /**
     * Quick login (a plain sign-in stand-in): opened with the account's password, it gives the
     * device a key; the key then signs that account in on that device. Others are refused.
     */
    private StubServer.Reply quickLogin(boolean open, JsonObject in) {
        Account account = accounts.get(text(in, "userId"));
        String device = text(in, "userId") + "|" + text(in, "deviceId");
        String[] key = quickKeys.get(device);
        if (account == null || (open ? !account.text("password").equals(text(in, "password"))
                : key == null || !key[0].equals(text(in, "quKey")))) {
            return answer(false, 1, open ? "资金账号或密码错误" : "快速登录已失效，请重新登录", new JsonArray());
        }
        if (open) {
            key = new String[]{UUID.randomUUID().toString(), text(in, "timeout")};
            quickKeys.put(device, key);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject user = new JsonObject();
        user.addProperty("khmc", account.text("name"));
        user.addProperty("userId", account.text("userId"));
        user.addProperty("clientIp", "127.0.0.1");
        user.addProperty("token", token);
        user.addProperty("realtimeQuote", account.text("realtimeQuote"));
        user.addProperty("ggkrz", account.text("hkMargin"));
        user.addProperty("mgkrz", account.text("usMargin"));
        user.addProperty(open ? "quKey" : "cssj", open ? key[0] : key[1]);
        user.addProperty("rapidFlag", "1");
        JsonArray out = new JsonArray();
        out.add(user);
        return answer(true, 200, "", out);
    }

    private StubServer.Reply entrust(Account account, JsonObject in, JsonObject stock) {
        JsonArray out = new JsonArray();
        String market = text(in, "marketCode");
        if (stock == null || (!market.isEmpty() && !market.equals(stock.get("market").getAsString()))) {
            return answer(false, 1, "证券代码不存在", out);
        }
        BigDecimal price = number(text(in, "wtjg"));
        int quantity = intOf(text(in, "wtsl"), 0);
        BigDecimal last = new BigDecimal(stock.get("last").getAsString());
        int lot = stock.get("lot").getAsInt();
        if (price == null || price.signum() <= 0) {
            return answer(false, 1, "委托价格无效", out);
        }
        if (price.compareTo(last.multiply(new BigDecimal("0.9"))) < 0 || price.compareTo(last.multiply(new BigDecimal("1.1"))) > 0) {
            return answer(false, 1, "委托价格偏离现价超过10%", out);
        }
        if (quantity <= 0 || quantity % lot != 0) {
            return answer(false, 1, "委托数量须为每手股数(" + lot + ")的整数倍", out);
        }
        boolean buy = "B".equals(text(in, "mmfx"));
        String currency = stock.get("currency").getAsString();
        BigDecimal amount = price.multiply(BigDecimal.valueOf(quantity));
        String code = stock.get("code").getAsString();
        int[] holding = account.holdings.get(code);
        if (buy && amount.compareTo(account.cash.get(currency).add(account.marginLimit(currency))) > 0) {
            return answer(false, 1, "可用资金不足", out);
        }
        if (!buy && (holding == null || holding[1] < quantity)) {
            return answer(false, 1, "可卖数量不足", out);
        }
        Date now = new Date();
        JsonObject order = order(code, buy ? "B" : "S", price, quantity,
                new SimpleDateFormat("yyyyMMdd").format(now), new SimpleDateFormat("HH:mm:ss").format(now));
        account.orders.add(order);
        if (buy) {
            account.cash.put(currency, account.cash.get(currency).subtract(amount));
        } else {
            holding[1] -= quantity;
        }
        if (buy ? price.compareTo(last) >= 0 : price.compareTo(last) <= 0) {
            deal(account, order, true);
        }
        JsonObject taken = new JsonObject();
        taken.addProperty("mWtbh", order.get("mWtbh").getAsString());
        out.add(taken);
        return answer(true, 200, "委托已提交", out);
    }

    private JsonObject order(String code, String direction, BigDecimal price, int quantity, String date, String time) {
        JsonObject stock = stocks.get(code);
        JsonObject order = new JsonObject();
        order.addProperty("mWtbh", String.valueOf(++orderNo));
        order.addProperty("mWtrq", date);
        order.addProperty("mWtsj", time);
        order.addProperty("mZqdm", code);
        order.addProperty("mZqmc", stock.get("name").getAsString());
        order.addProperty("mZqjtmc", stock.get("name").getAsString());
        order.addProperty("mMmfx", "B".equals(direction) ? "买入" : "卖出");
        order.addProperty("mWtjg", price.toPlainString());
        order.addProperty("mWtsl", String.valueOf(quantity));
        order.addProperty("mCjsl", "0");
        order.addProperty("mWtzt", "已报");
        order.addProperty("market", stock.get("market").getAsString());
        return order;
    }

    /** Gives back what a waiting order held: a buy's cash, a sell's quantity. */
    private void release(Account account, JsonObject order) {
        String code = order.get("mZqdm").getAsString();
        int quantity = order.get("mWtsl").getAsInt();
        if ("买入".equals(order.get("mMmfx").getAsString())) {
            String currency = stocks.get(code).get("currency").getAsString();
            account.cash.put(currency, account.cash.get(currency).add(new BigDecimal(order.get("mWtjg").getAsString()).multiply(BigDecimal.valueOf(quantity))));
        } else {
            account.holdings.get(code)[1] += quantity;
        }
    }

    /** Deals the whole order at its price: the cash (already taken for a buy) and holdings move. */
    private void deal(Account account, JsonObject order, boolean moveAssets) {
        String code = order.get("mZqdm").getAsString();
        int quantity = order.get("mWtsl").getAsInt();
        BigDecimal price = new BigDecimal(order.get("mWtjg").getAsString());
        order.addProperty("mCjsl", String.valueOf(quantity));
        order.addProperty("mWtzt", "已成");
        if (moveAssets) {
            int[] holding = account.holdings.computeIfAbsent(code, k -> new int[]{0, 0});
            String currency = stocks.get(code).get("currency").getAsString();
            if ("买入".equals(order.get("mMmfx").getAsString())) {
                holding[0] += quantity;
                holding[1] += quantity;
            } else {
                holding[0] -= quantity;
                account.cash.put(currency, account.cash.get(currency).add(price.multiply(BigDecimal.valueOf(quantity))));
            }
        }
        JsonObject deal = new JsonObject();
        deal.addProperty("mCjrq", order.get("mWtrq").getAsString());
        deal.addProperty("mCjsj", order.get("mWtsj").getAsString());
        deal.addProperty("mZqdm", code);
        deal.addProperty("mZqmc", order.get("mZqmc").getAsString());
        deal.addProperty("mMmfx", order.get("mMmfx").getAsString());
        deal.addProperty("mCjjg", price.toPlainString());
        deal.addProperty("mCjsl", String.valueOf(quantity));
        deal.addProperty("mCjje", money(price.multiply(BigDecimal.valueOf(quantity))));
        deal.addProperty("market", order.get("market").getAsString());
        account.deals.add(deal);
    }

    /** The rows of the market between the dates (yyyyMMdd), newest first, a page after the cursor (dwc). */
    private StubServer.Reply page(List<JsonObject> rows, JsonObject in, String market, String dateField, JsonArray out) {
        String from = text(in, "qsrq");
        String to = text(in, "zzrq");
        List<JsonObject> chosen = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            String date = row.get(dateField).getAsString();
            if (inMarket(row, market) && (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) {
                chosen.add(row);
            }
        }
        int start = intOf(text(in, "dwc"), 0);
        int size = Math.max(1, intOf(text(in, "count"), 20));
        for (int i = start; i < Math.min(chosen.size(), start + size); i++) {
            JsonObject row = chosen.get(i).deepCopy();
            row.addProperty("mDwc", String.valueOf(i + 1));
            out.add(row);
        }
        return answer(true, 200, "", out);
    }

    private JsonObject position(String code, int[] holding, JsonObject stock) {
        BigDecimal last = new BigDecimal(stock.get("last").getAsString());
        BigDecimal cost = BigDecimal.ZERO;
        for (Account a : accounts.values()) {
            for (JsonElement p : a.data.getAsJsonArray("positions")) {
                if (code.equals(p.getAsJsonObject().get("code").getAsString())) {
                    cost = new BigDecimal(p.getAsJsonObject().get("cost").getAsString());
                }
            }
        }
        if (cost.signum() == 0) {
            cost = last;
        }
        BigDecimal q = BigDecimal.valueOf(holding[0]);
        JsonObject p = new JsonObject();
        p.addProperty("mZqdm", code);
        p.addProperty("mZqmc", stock.get("name").getAsString());
        p.addProperty("mGpsl", String.valueOf(holding[0]));
        p.addProperty("mKysl", String.valueOf(holding[1]));
        p.addProperty("mCbj", cost.toPlainString());
        p.addProperty("mZxjg", last.toPlainString());
        p.addProperty("mSz", money(last.multiply(q)));
        p.addProperty("mYk", money(last.subtract(cost).multiply(q)));
        p.addProperty("mHblx", stock.get("currency").getAsString());
        return p;
    }

    private static boolean inMarket(JsonObject row, String market) {
        return market.isEmpty() || market.equals(row.get("market").getAsString());
    }

    private static long lots(BigDecimal money, BigDecimal price, JsonObject stock) {
        long lot = stock.get("lot").getAsLong();
        return money.divide(price, 0, RoundingMode.DOWN).longValue() / lot * lot;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String text(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int intOf(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static StubServer.Reply answer(boolean success, int code, String message, JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return StubServer.Reply.json(o.toString());
    }
}
