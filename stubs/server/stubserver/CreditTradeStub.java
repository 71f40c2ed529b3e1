package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the broker's credit (margin) trade messages, answered by the trade stand-in
 * ({@link TradeStub}) in its frames: the credit state, assets and debts with the credit limits,
 * holdings' value, the credit account's banks, transfers, fund flow and bank balance, its statement
 * of deals (1210: the day's). The credit
 * accounts come from {@code stubs/data/trade-hk-credit/credit.json} (the fund account of the
 * trade stand-in, its credit account, cash, limits, collateral, financing and lending debts),
 * prices from the trade stand-in's stocks; changes live while the server runs.
 */
public final class CreditTradeStub {

    static final int HEADER = TradeStub.HEADER;

    /** A credit account as the server keeps it. */
    static final class Credit {
        final JsonObject data;
        BigDecimal cash;
        final Map<String, TradeStub.Holding> holdings = new LinkedHashMap<>();
        /** Financing contracts: no, code, date, unpaid principal, unpaid interest, amount financed. */
        final List<String[]> financing = new ArrayList<>();
        /** Lending contracts: no, code, date, quantity owed, unpaid interest, quantity lent. */
        final List<String[]> lending = new ArrayList<>();
        final List<String[]> flow = new ArrayList<>();
        final List<TradeStub.Entrust> entrusts = new ArrayList<>();

        Credit(JsonObject data) {
            this.data = data;
            cash = new BigDecimal(data.get("cash").getAsString());
            for (JsonElement p : data.getAsJsonArray("positions")) {
                JsonObject o = p.getAsJsonObject();
                holdings.put(o.get("code").getAsString(), new TradeStub.Holding(o.get("code").getAsString(),
                        o.get("quantity").getAsInt(), new BigDecimal(o.get("cost").getAsString())));
            }
            for (JsonElement f : data.getAsJsonArray("financing")) {
                JsonObject o = f.getAsJsonObject();
                financing.add(new String[]{o.get("no").getAsString(), o.get("code").getAsString(),
                        o.get("date").getAsString(), o.get("amount").getAsString(), o.get("interest").getAsString(),
                        o.get("amount").getAsString()});
            }
            for (JsonElement l : data.getAsJsonArray("lending")) {
                JsonObject o = l.getAsJsonObject();
                lending.add(new String[]{o.get("no").getAsString(), o.get("code").getAsString(),
                        o.get("date").getAsString(), o.get("quantity").getAsString(), o.get("interest").getAsString(),
                        o.get("quantity").getAsString()});
            }
        }

        BigDecimal money(String key) {
            return new BigDecimal(data.get(key).getAsString());
        }
    }

    private final TradeStub trade;
    private final Map<String, Credit> credits = new HashMap<>();
    private int entrusts;
    /** The trade type of each credit entrust. */
    private final Map<String, String> types = new HashMap<>();

    private CreditTradeStub(StubServer server, TradeStub trade) throws IOException {
        this.trade = trade;
        JsonObject data = JsonParser.parseString(server.read("trade-hk-credit/credit.json")).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            credits.put(a.getAsJsonObject().get("userId").getAsString(), new Credit(a.getAsJsonObject()));
        }
    }

    /** Adds the credit messages to the trade stand-in. */
    public static CreditTradeStub register(StubServer server, TradeStub trade) {
        try {
            CreditTradeStub stub = new CreditTradeStub(server, trade);
            stub.registerMessages();
            return stub;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The i-th 64-byte value of a credit request. */
    static String value(TradeStub.Call call, int index) {
        return call.text(HEADER + 4 + 64 * index, 64);
    }

    static String money(BigDecimal value) {
        return TradeStub.money(value);
    }

    BigDecimal last(String code) {
        JsonObject stock = trade.stock(code);
        return stock == null ? BigDecimal.ZERO : new BigDecimal(stock.get("last").getAsString());
    }

    String name(String code) {
        JsonObject stock = trade.stock(code);
        return stock == null ? code : stock.get("name").getAsString();
    }

    Credit credit(TradeStub.Call call, TradeStub.Reply reply) {
        Credit credit = credits.get(call.account.userId);
        if (credit == null) {
            reply.refuse("未开通融资融券账户");
        }
        return credit;
    }

    private void registerMessages() {
        trade.on(1303, (call, reply) -> {
            Credit credit = credits.get(call.account.userId);
            reply.integer(credit == null ? 0 : 1).text(32, credit == null ? "" : credit.data.get("creditAccount").getAsString());
        });
        trade.on(1204, (call, reply) -> {
            Credit credit = credit(call, reply);
            if (credit != null) {
                reply.integer(1);
                assets(credit, reply);
            }
        });
        trade.on(1224, (call, reply) -> {
            Credit credit = credit(call, reply);
            if (credit != null) {
                reply.integer(1);
                assets(credit, reply);
            }
        });
        trade.on(1205, (call, reply) -> {
            Credit credit = credit(call, reply);
            if (credit != null) {
                trade.positions(call.account, credit.holdings, value(call, 1), reply);
            }
        });
        trade.on(1206, (call, reply) -> {
            Credit credit = credit(call, reply);
            if (credit != null) {
                trade.entrusts(call.account, credit.entrusts, value(call, 2), false, reply);
            }
        });
        trade.on(1221, (call, reply) -> {
            Credit credit = credit(call, reply);
            if (credit != null) {
                trade.entrusts(call.account, credit.entrusts, value(call, 2), true, reply);
            }
        });
        trade.on(1225, this::banks);
        trade.on(1229, this::banks);
        trade.on(1226, this::transfer);
        trade.on(1227, this::flow);
        trade.on(1228, this::bankBalance);
        trade.on(1212, this::contracts);
        trade.on(1203, this::repay);
        trade.on(1302, this::tradable);
        trade.on(1223, this::shortSellable);
        trade.on(1201, this::entrust);
        trade.on(1202, this::revoke);
        trade.on(1210, this::bill);
    }

    /** 1210: the credit account's statement of deals between two days (values 0, 1): its deals of the day. */
    private void bill(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        trade.billRows(reply, value(call, 0), value(call, 1), new ArrayList<>(), credit.entrusts, this::name);
    }

    /** What of a stock (value 0) may be sold short at its last price: a row for a lendable stock. */
    private void shortSellable(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        String code = value(call, 0);
        boolean lendable = false;
        for (JsonElement l : credit.data.getAsJsonArray("lendable")) {
            lendable |= l.getAsString().equals(code);
        }
        if (!lendable || trade.stock(code) == null) {
            reply.integer(0);
            return;
        }
        reply.integer(1).text(32, code).text(32, name(code)).text(32, most(credit, code, "RQS", null, last(code)));
    }

    /** What of a stock is owed on the lending contracts. */
    int owed(Credit credit, String code) {
        int owed = 0;
        for (String[] l : credit.lending) {
            if (l[1].equals(code)) {
                owed += parse(l[3]);
            }
        }
        return owed;
    }

    /**
     * What may be traded of a stock (code, name, price kind, mode, type): for a direct stock
     * repayment the stock held that is owed, and the first lending contract of the stock.
     */
    private void tradable(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        String code = value(call, 0);
        if (trade.stock(code) == null) {
            reply.refuse("证券代码不存在");
            return;
        }
        String type = value(call, 4);
        TradeStub.Holding held = credit.holdings.get(code);
        if (!"XQHQ".equals(type)) {
            BigDecimal price;
            try {
                price = new BigDecimal(value(call, 2));
            } catch (NumberFormatException e) {
                price = last(code);
            }
            int most = most(credit, code, type, held, price);
            if (most < 0) {
                reply.refuse("不支持的信用交易类别");
                return;
            }
            reply.text(32, code).text(32, name(code)).text(32, most).text(32, "").text(32, most)
                    .text(4, "").text(4, "").text(255, "").text(255, "").text(4, "0").text(32, "");
            return;
        }
        int quantity = Math.min(owed(credit, code), held == null ? 0 : held.quantity - held.locked);
        String contract = "";
        for (String[] l : credit.lending) {
            if (l[1].equals(code)) {
                contract = l[0];
                break;
            }
        }
        reply.text(32, code).text(32, name(code)).text(32, quantity).text(32, contract).text(32, quantity)
                .text(4, "").text(4, "").text(255, "").text(255, "").text(4, "0").text(32, "");
    }

    /** The most of a stock a credit trade type may take at a price (whole lots to buy), or -1. */
    int most(Credit credit, String code, String type, TradeStub.Holding held, BigDecimal price) {
        int free = held == null ? 0 : held.quantity - held.locked;
        if ("S".equals(type) || "MQHK".equals(type)) {
            return free;
        }
        BigDecimal money;
        if ("B".equals(type) || "MQHQ".equals(type)) {
            money = credit.cash.subtract(frozen(credit));
        } else if ("RZB".equals(type)) {
            money = financingAvailable(credit);
        } else if ("RQS".equals(type)) {
            money = lendingAvailable(credit);
        } else {
            return -1;
        }
        int lots = price.signum() <= 0 ? 0 : money.divide(price.multiply(BigDecimal.valueOf(100)), 0, RoundingMode.DOWN).intValue();
        int quantity = lots * 100;
        return "MQHQ".equals(type) ? Math.min(quantity, owed(credit, code)) : quantity;
    }

    /**
     * A credit entrust, by its trade type (value 7). A direct stock repayment (code value 3,
     * quantity value 5) returns stock held to the lending contracts of the stock, oldest first.
     */
    private void entrust(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        if (!"XQHQ".equals(value(call, 7))) {
            trade(call, reply, credit, value(call, 7));
            return;
        }
        String code = value(call, 3);
        int quantity = parse(value(call, 5));
        TradeStub.Holding held = credit.holdings.get(code);
        int owed = owed(credit, code);
        if (quantity <= 0) {
            reply.refuse("还券数量无效");
        } else if (owed == 0) {
            reply.refuse("没有该证券的融券负债");
        } else if (quantity > owed) {
            reply.refuse("还券数量超过融券负债" + owed + "股");
        } else if (held == null || held.quantity - held.locked < quantity) {
            reply.refuse("可用证券不足");
        } else {
            held.quantity -= quantity;
            int left = quantity;
            for (String[] l : credit.lending) {
                if (l[1].equals(code) && left > 0) {
                    int paid = Math.min(left, parse(l[3]));
                    l[3] = String.valueOf(parse(l[3]) - paid);
                    left -= paid;
                }
            }
            credit.lending.removeIf(l -> parse(l[3]) == 0 && new BigDecimal(l[4]).signum() == 0);
            reply.message = "委托已提交";
            reply.integer(1).text(32, "C" + (++entrusts));
        }
    }

    /**
     * A credit buy or sell (market, code, holder, price, quantity, amount, "0", trade type): B a
     * buy with the account's cash, S a sell of collateral, RZB a buy with money financed within the
     * financing limit, RQS a short sale of a lendable stock within the lending limit, MQHK a sell
     * whose money repays the financing debt, MQHQ a buy whose stock repays the stock owed. A buy at
     * or above the last price (a sell at or below) is dealt at once, else it waits.
     */
    private void trade(TradeStub.Call call, TradeStub.Reply reply, Credit credit, String type) throws IOException {
        String code = value(call, 1);
        if (trade.stock(code) == null) {
            reply.refuse("证券代码不存在");
            return;
        }
        BigDecimal price;
        int quantity;
        try {
            price = new BigDecimal(value(call, 3));
            quantity = Integer.parseInt(value(call, 4));
        } catch (NumberFormatException e) {
            reply.refuse("委托价格或数量不正确");
            return;
        }
        boolean buy = "B".equals(type) || "RZB".equals(type) || "MQHQ".equals(type);
        if (!buy && !"S".equals(type) && !"RQS".equals(type) && !"MQHK".equals(type)) {
            reply.refuse("不支持的信用交易类别");
            return;
        }
        if (price.signum() <= 0 || quantity <= 0 || (buy && quantity % 100 != 0)) {
            reply.refuse("委托价格或数量不正确");
            return;
        }
        BigDecimal amount = price.multiply(BigDecimal.valueOf(quantity));
        BigDecimal need = amount.add(TradeStub.fee(amount, false));
        TradeStub.Holding held = credit.holdings.get(code);
        if (("B".equals(type) || "MQHQ".equals(type)) && need.compareTo(credit.cash.subtract(frozen(credit))) > 0) {
            reply.refuse("可用资金不足");
            return;
        }
        if ("MQHQ".equals(type) && quantity > owed(credit, code)) {
            reply.refuse("买券还券数量超过融券负债" + owed(credit, code) + "股");
            return;
        }
        if ("RZB".equals(type) && need.compareTo(financingAvailable(credit)) > 0) {
            reply.refuse("超出融资额度，可用融资额度" + money(financingAvailable(credit)) + "元");
            return;
        }
        if ("RQS".equals(type)) {
            boolean lendable = false;
            for (JsonElement l : credit.data.getAsJsonArray("lendable")) {
                lendable |= l.getAsString().equals(code);
            }
            if (!lendable) {
                reply.refuse("该证券不是融券标的");
                return;
            }
            if (amount.compareTo(lendingAvailable(credit)) > 0) {
                reply.refuse("超出融券额度，可用融券额度" + money(lendingAvailable(credit)) + "元");
                return;
            }
        }
        if (("S".equals(type) || "MQHK".equals(type)) && (held == null || held.quantity - held.locked < quantity)) {
            reply.refuse("可用证券不足");
            return;
        }
        TradeStub.Entrust e = new TradeStub.Entrust();
        e.no = "C" + (++entrusts);
        e.code = code;
        e.buy = buy;
        e.price = price;
        e.quantity = quantity;
        e.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        e.status = "已报";
        if ("B".equals(type) || "MQHQ".equals(type)) {
            e.frozenCash = need;
        } else if (!buy && !"RQS".equals(type)) {
            held.locked += quantity;
        }
        credit.entrusts.add(e);
        types.put(e.no, type);
        BigDecimal last = last(code);
        if (buy ? price.compareTo(last) >= 0 : price.compareTo(last) <= 0) {
            deal(credit, e, type, last);
        }
        reply.message = "委托已提交，合同号" + e.no;
        reply.integer(1).text(32, e.no);
    }

    /** The cash that waiting buys hold. */
    static BigDecimal frozen(Credit credit) {
        BigDecimal frozen = BigDecimal.ZERO;
        for (TradeStub.Entrust e : credit.entrusts) {
            if ("已报".equals(e.status)) {
                frozen = frozen.add(e.frozenCash);
            }
        }
        return frozen;
    }

    /** Deals a credit entrust whole at a price: cash, holdings and contracts move. */
    private void deal(Credit credit, TradeStub.Entrust e, String type, BigDecimal price) {
        BigDecimal amount = price.multiply(BigDecimal.valueOf(e.quantity));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        e.status = "已成";
        e.dealt = e.quantity;
        e.dealPrice = price;
        e.frozenCash = BigDecimal.ZERO;
        if (e.buy) {
            BigDecimal fee = TradeStub.fee(amount, false);
            if ("RZB".equals(type)) {
                // A financing contract starts with interest 0.00, and no code in this class ever
                // adds to it. A real margin account accrues interest on financing over time, so
                // the interest debt here only shrinks as it is repaid.
                credit.financing.add(new String[]{"RZ" + e.no, e.code, today, money(amount.add(fee)), "0.00",
                        money(amount.add(fee))});
            } else {
                credit.cash = credit.cash.subtract(amount.add(fee));
            }
            if ("MQHQ".equals(type)) {
                int left = e.quantity;
                for (String[] l : credit.lending) {
                    if (l[1].equals(e.code) && left > 0) {
                        int paid = Math.min(left, parse(l[3]));
                        l[3] = String.valueOf(parse(l[3]) - paid);
                        left -= paid;
                    }
                }
                credit.lending.removeIf(l -> parse(l[3]) == 0 && new BigDecimal(l[4]).signum() == 0);
                return;
            }
            TradeStub.Holding h = credit.holdings.get(e.code);
            if (h == null) {
                h = new TradeStub.Holding(e.code, 0, BigDecimal.ZERO);
                credit.holdings.put(e.code, h);
            }
            BigDecimal total = h.cost.multiply(BigDecimal.valueOf(h.quantity)).add(amount);
            h.quantity += e.quantity;
            h.cost = total.divide(BigDecimal.valueOf(h.quantity), 3, RoundingMode.HALF_UP);
            return;
        }
        BigDecimal proceeds = amount.subtract(TradeStub.fee(amount, true));
        if ("RQS".equals(type)) {
            // A lending contract also starts with interest 0.00 and never accrues any. Real
            // securities lending charges a lending fee over time.
            credit.lending.add(new String[]{"RQ" + e.no, e.code, today, String.valueOf(e.quantity), "0.00",
                    String.valueOf(e.quantity)});
            credit.cash = credit.cash.add(proceeds);
            return;
        }
        TradeStub.Holding h = credit.holdings.get(e.code);
        h.locked -= e.quantity;
        h.quantity -= e.quantity;
        if ("MQHK".equals(type)) {
            // interest first, then principal, oldest contract first; the rest is cash
            for (String[] f : credit.financing) {
                for (int i : new int[]{4, 3}) {
                    BigDecimal paid = proceeds.min(new BigDecimal(f[i]));
                    f[i] = money(new BigDecimal(f[i]).subtract(paid));
                    proceeds = proceeds.subtract(paid);
                }
            }
            credit.financing.removeIf(f -> new BigDecimal(f[3]).signum() == 0 && new BigDecimal(f[4]).signum() == 0);
        }
        credit.cash = credit.cash.add(proceeds);
    }

    /** Cancels waiting credit entrusts (as 202): count, then per entrust its number 32 and 36 more. */
    private void revoke(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        int count = call.integer(HEADER);
        reply.integer(count);
        for (int i = 0; i < count; i++) {
            String no = call.text(HEADER + 4 + i * 68, 32);
            TradeStub.Entrust found = null;
            for (TradeStub.Entrust e : credit.entrusts) {
                if (e.no.equals(no) && "已报".equals(e.status)) {
                    found = e;
                }
            }
            if (found == null) {
                reply.text(32, no).integer(-1).text(255, "-").text(255, "该委托不能撤单");
                continue;
            }
            found.status = "已撤";
            found.frozenCash = BigDecimal.ZERO;
            TradeStub.Holding h = credit.holdings.get(found.code);
            if ("S".equals(types.get(no)) || "MQHK".equals(types.get(no))) {
                h.locked -= found.quantity;
            }
            reply.text(32, no).integer(0).text(255, "撤单成功").text(255, "");
        }
        reply.message = "撤单已提交";
    }

    /** The due date of a contract: six months after it was made. */
    static String due(String date) {
        java.time.LocalDate day = java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        return day.plusMonths(6).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The credit contracts, financing first, each by its row of CreditHyProduct. */
    private void contracts(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        String code = value(call, 3);
        List<String[]> rows = new ArrayList<>();
        for (String[] f : credit.financing) {
            if (code.isEmpty() || code.equals(f[1])) {
                rows.add(new String[]{f[2], f[0], "0", f[1], name(f[1]), due(f[2]), f[5], f[4], f[3], "", ""});
            }
        }
        for (String[] l : credit.lending) {
            if (code.isEmpty() || code.equals(l[1])) {
                int returned = parse(l[5]) - parse(l[3]);
                rows.add(new String[]{l[2], l[0], "1", l[1], name(l[1]), due(l[2]), "", "", l[4], l[5], String.valueOf(returned)});
            }
        }
        reply.integer(rows.size());
        for (String[] row : rows) {
            for (String v : row) {
                reply.text(32, v);
            }
        }
    }

    /**
     * A direct cash repayment: amount (value 1), the contract (value 6; empty for all, by due
     * date). A contract's interest is paid before its principal; the cash must cover the amount.
     */
    private void repay(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(value(call, 1));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        String contract = value(call, 6);
        if (amount.signum() <= 0) {
            reply.refuse("还款金额无效");
            return;
        }
        if (amount.compareTo(credit.cash) > 0) {
            reply.refuse("可用资金不足，可用" + money(credit.cash) + "元");
            return;
        }
        List<String[]> targets = new ArrayList<>();
        for (String[] f : credit.financing) {
            if (contract.isEmpty() || contract.equals(f[0])) {
                targets.add(f);
            }
        }
        for (String[] l : credit.lending) {
            if (contract.isEmpty() || contract.equals(l[0])) {
                targets.add(l);
            }
        }
        targets.sort((a, b) -> a[2].compareTo(b[2]));
        if (targets.isEmpty()) {
            reply.refuse("合约不存在");
            return;
        }
        BigDecimal left = amount;
        for (String[] c : targets) {
            BigDecimal interest = new BigDecimal(c[4]).min(left);
            c[4] = money(new BigDecimal(c[4]).subtract(interest));
            left = left.subtract(interest);
            if (credit.financing.contains(c)) {
                BigDecimal principal = new BigDecimal(c[3]).min(left);
                c[3] = money(new BigDecimal(c[3]).subtract(principal));
                left = left.subtract(principal);
            }
        }
        credit.financing.removeIf(f -> new BigDecimal(f[3]).signum() == 0 && new BigDecimal(f[4]).signum() == 0);
        BigDecimal paid = amount.subtract(left);
        credit.cash = credit.cash.subtract(paid);
        BigDecimal unpaid = BigDecimal.ZERO;
        for (String[] c : targets) {
            unpaid = unpaid.add(new BigDecimal(c[4])).add(credit.financing.contains(c) ? new BigDecimal(c[3]) : BigDecimal.ZERO);
        }
        reply.message = "还款成功";
        reply.integer(1).text(32, money(paid)).text(32, money(unpaid));
    }

    /** The market value of the collateral. */
    BigDecimal marketValue(Credit credit) {
        BigDecimal value = BigDecimal.ZERO;
        for (TradeStub.Holding h : credit.holdings.values()) {
            value = value.add(last(h.code).multiply(BigDecimal.valueOf(h.quantity)));
        }
        return value;
    }

    BigDecimal financingPrincipal(Credit credit) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] f : credit.financing) {
            sum = sum.add(new BigDecimal(f[3]));
        }
        return sum;
    }

    BigDecimal interest(List<String[]> contracts) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] c : contracts) {
            sum = sum.add(new BigDecimal(c[4]));
        }
        return sum;
    }

    /** The market value of the stock lent. */
    BigDecimal lentValue(Credit credit) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] l : credit.lending) {
            sum = sum.add(last(l[1]).multiply(new BigDecimal(l[3])));
        }
        return sum;
    }

    /** What may still be financed: the limit less the principal owed. */
    BigDecimal financingAvailable(Credit credit) {
        return credit.money("financingLimit").subtract(financingPrincipal(credit)).max(BigDecimal.ZERO);
    }

    BigDecimal lendingAvailable(Credit credit) {
        return credit.money("lendingLimit").subtract(lentValue(credit)).max(BigDecimal.ZERO);
    }

    /**
     * One assets row (see CreditAssets): total assets (cash and collateral), total debt, the
     * maintenance ratio (assets over debt), available and drawable cash, available margin (cash
     * and collateral at its rate, less the debt), limits, debts, interest, principal, short-sale
     * proceeds, stock lent, market value and floating profit.
     */
    void assets(Credit credit, TradeStub.Reply reply) throws IOException {
        BigDecimal value = marketValue(credit);
        BigDecimal total = credit.cash.add(value);
        BigDecimal principal = financingPrincipal(credit);
        BigDecimal financingInterest = interest(credit.financing);
        BigDecimal lent = lentValue(credit);
        BigDecimal lendingInterest = interest(credit.lending);
        BigDecimal financingDebt = principal.add(financingInterest);
        BigDecimal lendingDebt = lent.add(lendingInterest);
        BigDecimal debt = financingDebt.add(lendingDebt);
        String ratio = debt.signum() == 0 ? "" : total.divide(debt, 4, RoundingMode.HALF_UP).toPlainString();
        BigDecimal margin = credit.cash.add(value.multiply(credit.money("collateralRate"))).subtract(debt).max(BigDecimal.ZERO);
        BigDecimal profit = BigDecimal.ZERO;
        for (TradeStub.Holding h : credit.holdings.values()) {
            profit = profit.add(last(h.code).subtract(h.cost).multiply(BigDecimal.valueOf(h.quantity)));
        }
        // The short-sale proceeds field is always written as zero, although an RQS deal adds its
        // proceeds to cash. On a real credit account these proceeds are reported as their own
        // amount.
        reply.text(32, money(total)).text(32, money(debt)).text(32, ratio).text(32, money(credit.cash))
                .text(32, money(credit.cash)).text(32, money(margin))
                .text(32, money(credit.money("financingLimit"))).text(32, money(financingAvailable(credit)))
                .text(32, money(credit.money("lendingLimit"))).text(32, money(lendingAvailable(credit)))
                .text(32, money(financingDebt)).text(32, money(lendingDebt))
                .text(32, money(financingInterest)).text(32, money(lendingInterest))
                .text(32, money(principal)).text(32, money(BigDecimal.ZERO)).text(32, money(lent))
                .text(32, money(value)).text(32, money(profit));
    }

    private void banks(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        reply.integer(credit.data.getAsJsonArray("banks").size());
        for (JsonElement b : credit.data.getAsJsonArray("banks")) {
            JsonObject o = b.getAsJsonObject();
            // bank to account asks the bank password, account to bank the fund password, the
            // balance the bank password
            reply.text(16, o.get("code").getAsString()).text(32, o.get("name").getAsString())
                    .text(2, "0").text(2, "1").text(2, "1").text(2, "0").text(2, "1").text(2, "0")
                    .text(32, o.get("card").getAsString());
        }
    }

    private JsonObject bank(Credit credit, String code) {
        for (JsonElement b : credit.data.getAsJsonArray("banks")) {
            if (b.getAsJsonObject().get("code").getAsString().equals(code)) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    /** A transfer: direction ("0" bank to account), bank, currency, amount, fund and bank password. */
    private void transfer(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        JsonObject bank = bank(credit, value(call, 1));
        BigDecimal amount;
        try {
            amount = new BigDecimal(value(call, 3));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        boolean toAccount = "0".equals(value(call, 0));
        BigDecimal balance = bank == null ? BigDecimal.ZERO : new BigDecimal(bank.get("balance").getAsString());
        if (bank == null) {
            reply.refuse("银行不存在");
        } else if (amount.signum() <= 0) {
            reply.refuse("转账金额无效");
        } else if (toAccount && !bank.get("password").getAsString().equals(value(call, 5))) {
            reply.refuse("银行密码错误");
        } else if (!toAccount && !call.account.data.get("password").getAsString().equals(value(call, 4))) {
            reply.refuse("资金密码错误");
        } else if (toAccount && balance.compareTo(amount) < 0) {
            reply.refuse("银行余额不足");
        } else if (!toAccount && credit.cash.compareTo(amount) < 0) {
            reply.refuse("可取资金不足");
        } else {
            bank.addProperty("balance", money(toAccount ? balance.subtract(amount) : balance.add(amount)));
            credit.cash = toAccount ? credit.cash.add(amount) : credit.cash.subtract(amount);
            String now = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
            credit.flow.add(new String[]{now.substring(0, 8), now.substring(9), toAccount ? "银行转证券" : "证券转银行",
                    money(toAccount ? amount : amount.negate()), money(credit.cash)});
            reply.text(255, "转账申请已提交，" + (toAccount ? "转入" : "转出") + money(amount) + "元");
        }
    }

    /** The fund flow between two dates (yyyyMMdd or yyyy-MM-dd), paged by cursor and size. */
    private void flow(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        String start = value(call, 0).replace("-", "");
        String end = value(call, 1).replace("-", "");
        int from = parse(value(call, 3));
        int size = Math.max(1, parse(value(call, 4)));
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < credit.flow.size(); i++) {
            String day = credit.flow.get(i)[0];
            if (i >= from && (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                rows.add(i);
            }
        }
        List<Integer> page = rows.subList(0, Math.min(size, rows.size()));
        reply.integer(page.size());
        for (int i : page) {
            String[] f = credit.flow.get(i);
            reply.text(32, f[0]).text(32, f[1]).text(32, "").text(32, "").text(32, f[2]).text(32, f[3])
                    .text(32, f[4]).text(32, "").text(32, "").text(32, "").text(32, "").text(4, "")
                    .text(32, "").text(255, f[0]).text(32, f[0]).text(32, f[2]).integer(i + 1).text(255, f[2] + " " + f[3]);
        }
    }

    /** A bank balance: bank, currency, fund password, bank password. */
    private void bankBalance(TradeStub.Call call, TradeStub.Reply reply) throws IOException {
        Credit credit = credit(call, reply);
        if (credit == null) {
            return;
        }
        JsonObject bank = bank(credit, value(call, 0));
        if (bank == null) {
            reply.refuse("银行不存在");
        } else if (!bank.get("password").getAsString().equals(value(call, 3))) {
            reply.refuse("银行密码错误");
        } else {
            reply.message = "银行余额：" + bank.get("balance").getAsString() + "元";
            reply.text(32, bank.get("balance").getAsString());
        }
    }

    static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
