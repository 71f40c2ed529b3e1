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
 * holdings' value, the credit account's banks, transfers, fund flow and bank balance. The credit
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
        trade.on(1201, this::entrust);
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
        if (!"XQHQ".equals(value(call, 4))) {
            reply.refuse("不支持的信用交易类别");
            return;
        }
        TradeStub.Holding held = credit.holdings.get(code);
        int quantity = Math.min(owed(credit, code), held == null ? 0 : held.quantity - held.locked);
        String contract = "";
        for (String[] l : credit.lending) {
            if (l[1].equals(code)) {
                contract = l[0];
                break;
            }
        }
        reply.text(32, code).text(32, name(code)).text(32, quantity).text(32, contract);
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
            reply.refuse("不支持的信用交易类别");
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
