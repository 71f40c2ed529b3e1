package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in for the broker's trade server (not the real one): it answers the app's binary trade
 * packets, posted to the configured trade server, from the accounts and stocks in
 * stubs/data/trade/, and serves the trade configuration (menus and switches) from config.json.
 * Login takes the accounts it holds and refuses others; entrusts are checked (code, price within
 * the day's limits, lots, cash, holdings) and kept; a buy at or above the last price, or a sell
 * at or below it, deals at once, the others wait to be cancelled; bank transfers move cash.
 *
 * Frames: a request is short message type, int size, packet; the packet of the app's requests
 * starts with a 913-byte header (session at 457, user id at 521, the trade password of a login at
 * 169) followed by the body of its type. A reply is short message id, int size, then function id,
 * short body length and the body: session 64, message 255, status byte (0 ok, -1 refused,
 * -99 session timed out), then the fields of its type.
 * Other stand-ins add their messages with {@link #on(int, Message)}.
 */
public final class TradeStub implements StubServer.Handler {

    static final Charset GBK = Charset.forName("GBK");
    static final int HEADER = 913;
    private static final BigDecimal FEE_RATE = new BigDecimal("0.0003");
    private static final BigDecimal MIN_FEE = new BigDecimal("5");
    private static final BigDecimal STAMP_RATE = new BigDecimal("0.001");
    private static final int PAGE = 20;

    /** Answers one message type: fills the reply body after the common header. */
    public interface Message {
        void answer(Call call, Reply reply) throws IOException;
    }

    /** A request being answered. */
    public static final class Call {
        public final int type;
        public final ByteBuffer packet;
        public final Account account;

        Call(int type, byte[] packet, Account account) {
            this.type = type;
            this.packet = ByteBuffer.wrap(packet);
            this.account = account;
        }

        /** A fixed-width GBK field at an offset of the packet. */
        public String text(int offset, int width) {
            if (packet.limit() < offset + width) {
                return "";
            }
            byte[] bytes = new byte[width];
            packet.position(offset);
            packet.get(bytes);
            int end = 0;
            while (end < width && bytes[end] != 0) {
                end++;
            }
            return new String(bytes, 0, end, GBK).trim();
        }

        public int integer(int offset) {
            return packet.limit() < offset + 4 ? 0 : packet.getInt(offset);
        }

        public String userId() {
            return text(521, 32);
        }
    }

    /** A reply body being written after the common header. */
    public static final class Reply {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        String message = "";
        int status;
        /** A new session to send back (login). */
        String session;

        public Reply text(int width, Object value) throws IOException {
            byte[] field = new byte[width];
            byte[] text = String.valueOf(value == null ? "" : value).getBytes(GBK);
            System.arraycopy(text, 0, field, 0, Math.min(width, text.length));
            out.write(field);
            return this;
        }

        public Reply integer(int value) throws IOException {
            out.writeInt(value);
            return this;
        }

        public Reply raw(byte[] value) throws IOException {
            out.write(value);
            return this;
        }

        /** The request is refused with a message. */
        public void refuse(String why) {
            status = -1;
            message = why;
        }
    }

    /** An account as the server keeps it. */
    public static final class Account {
        public final String userId;
        public final JsonObject data;
        public final Map<String, BigDecimal> cash = new LinkedHashMap<>();
        public final Map<String, BigDecimal> frozen = new HashMap<>();
        public final Map<String, Holding> holdings = new LinkedHashMap<>();
        public final List<Entrust> entrusts = new ArrayList<>();
        public final List<String[]> transfers = new ArrayList<>();
        String rapidKey;

        Account(JsonObject data) {
            this.data = data;
            this.userId = data.get("userId").getAsString();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("cash").entrySet()) {
                cash.put(e.getKey(), new BigDecimal(e.getValue().getAsString()));
            }
        }

        public BigDecimal available(String currency) {
            BigDecimal balance = cash.containsKey(currency) ? cash.get(currency) : BigDecimal.ZERO;
            return balance.subtract(frozen.containsKey(currency) ? frozen.get(currency) : BigDecimal.ZERO);
        }

        public String holder(String market) {
            for (JsonElement h : data.getAsJsonArray("holders")) {
                if (h.getAsJsonObject().get("market").getAsString().equals(market)) {
                    return h.getAsJsonObject().get("gddm").getAsString();
                }
            }
            return "";
        }
    }

    /** A stock held: quantity, the part not tied up by sell entrusts, cost. */
    public static final class Holding {
        public final String code;
        public int quantity;
        public int locked;
        public BigDecimal cost;

        Holding(String code, int quantity, BigDecimal cost) {
            this.code = code;
            this.quantity = quantity;
            this.cost = cost;
        }
    }

    /** An entrust of the day. */
    public static final class Entrust {
        public String no;
        public String code;
        public boolean buy;
        public BigDecimal price;
        public int quantity;
        public int dealt;
        public BigDecimal dealPrice = BigDecimal.ZERO;
        public String time;
        public String status;
        public BigDecimal frozenCash = BigDecimal.ZERO;
    }

    private final Map<Integer, Message> messages = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> stocks = new LinkedHashMap<>();
    /** The day's new stocks and bonds that may be subscribed (stocks.json "newIssues"). */
    private JsonArray newIssues = new JsonArray();
    private final Map<String, Account> sessions = new HashMap<>();
    private final KeyPair keys;
    private int nextEntrust = 1;

    public TradeStub(StubServer server) {
        try {
            load(server);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        registerAShare();
    }

    private void load(StubServer server) throws IOException {
        JsonObject data = JsonParser.parseString(server.read("trade/accounts.json")).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            Account account = new Account(a.getAsJsonObject());
            for (JsonElement p : account.data.getAsJsonArray("positions")) {
                JsonObject o = p.getAsJsonObject();
                account.holdings.put(o.get("code").getAsString(), new Holding(o.get("code").getAsString(),
                        o.get("quantity").getAsInt(), new BigDecimal(o.get("cost").getAsString())));
            }
            accounts.put(account.userId, account);
        }
        JsonObject stockData = JsonParser.parseString(server.read("trade/stocks.json")).getAsJsonObject();
        newIssues = stockData.getAsJsonArray("newIssues");
        for (JsonElement s : stockData.getAsJsonArray("stocks")) {
            stocks.put(s.getAsJsonObject().get("code").getAsString(), s.getAsJsonObject());
        }
    }

    /** Registers the trade server and the trade configuration file with the stand-in server. */
    public static TradeStub register(StubServer server) {
        TradeStub stub = new TradeStub(server);
        server.route("tradeserver.broker.example", stub);
        server.route("tradeconfig.broker.example", request -> StubServer.Reply.json(server.read("trade/config.json").replace("{stub}", server.baseUrl())));
        server.route("jy.broker.example", stub::web);
        return stub;
    }

    /** Adds (or replaces) the answer to a message type. */
    public void on(int type, Message message) {
        messages.put(type, message);
    }

    public Account account(String userId) {
        return accounts.get(userId);
    }

    public JsonObject stock(String code) {
        return stocks.get(code);
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws IOException {
        if (!"POST".equals(request.method)) {
            return StubServer.Reply.text(200, "trade server");
        }
        ByteBuffer frame = ByteBuffer.wrap(request.body);
        int type = frame.getShort();
        byte[] packet = new byte[frame.getInt()];
        frame.get(packet);
        Reply reply = new Reply();
        String session = packet.length >= HEADER ? new Call(type, packet, null).text(457, 64) : "";
        Account account = sessions.get(session);
        Call call = new Call(type, packet, account);
        Message message = messages.get(type);
        if (message == null) {
            reply.refuse("不支持的业务(" + type + ")");
        } else if (account == null && !open(type)) {
            reply.status = -99;
            reply.message = "登录已超时，请重新登录";
        } else {
            synchronized (this) {
                message.answer(call, reply);
            }
        }
        return new StubServer.Reply(200, "application/octet-stream", frame(type, session, reply));
    }

    /**
     * The broker's trade web services (JSON, by POST): the account's assets of a session
     * (Assets/Index, the session as "_sd") and the day's new stock and bond counts
     * (External/GetIPOAndBondCount).
     */
    private StubServer.Reply web(StubServer.Request request) throws IOException {
        if (request.path.endsWith("External/GetIPOAndBondCount")) {
            int ipoCount = 0;
            int bondCount = 0;
            for (JsonElement issue : newIssues) {
                if ("bond".equals(issue.getAsJsonObject().get("type").getAsString())) {
                    bondCount++;
                } else {
                    ipoCount++;
                }
            }
            return StubServer.Reply.json("{\"Status\":1,\"Data\":{\"IPOCount\":" + ipoCount + ",\"BondCount\":" + bondCount + "}}");
        }
        if (request.path.endsWith("Assets/Index")) {
            JsonObject body = request.body.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(request.body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            String session = body.has("_sd") ? java.net.URLDecoder.decode(body.get("_sd").getAsString(), "UTF-8") : "";
            Account account = sessions.get(session);
            if (account == null) {
                return StubServer.Reply.json("{\"ResultStatus\":-2,\"Message\":\"登录已超时\"}");
            }
            BigDecimal value = BigDecimal.ZERO;
            BigDecimal dayProfit = BigDecimal.ZERO;
            synchronized (this) {
                for (Holding h : account.holdings.values()) {
                    if (h.quantity > 0 && stocks.containsKey(h.code)) {
                        BigDecimal q = BigDecimal.valueOf(h.quantity);
                        value = value.add(last(h.code).multiply(q));
                        dayProfit = dayProfit.add(last(h.code).subtract(
                                new BigDecimal(stocks.get(h.code).get("prevClose").getAsString())).multiply(q));
                    }
                }
                BigDecimal balance = account.cash.get("RMB");
                BigDecimal available = account.available("RMB");
                JsonObject row = new JsonObject();
                row.addProperty("FundId", account.userId);
                row.addProperty("FundAll", money(balance.add(value)));
                row.addProperty("FundMktVal", money(value));
                row.addProperty("FundAvl", money(available));
                row.addProperty("FundBal", money(balance));
                row.addProperty("FundFrz", money(balance.subtract(available)));
                row.addProperty("DayProfit", money(dayProfit));
                row.addProperty("MoneyType", "RMB");
                row.addProperty("MaxDraw", money(available));
                JsonObject answer = new JsonObject();
                answer.addProperty("ResultStatus", 0);
                JsonArray rows = new JsonArray();
                rows.add(row);
                answer.add("ResultObj", rows);
                return StubServer.Reply.json(answer.toString());
            }
        }
        return StubServer.Reply.text(404, "no trade web service " + request.path);
    }

    /** The messages answered without a session: keys, login, quick login, trading time. */
    private static boolean open(int type) {
        return type == 96 || type == 97 || type == 2002 || type == 163 || type == 164 || type == 112;
    }

    private static byte[] frame(int type, String session, Reply reply) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        if (type != 96 && type != 97) {
            Reply common = new Reply();
            common.text(64, reply.session != null ? reply.session : session).text(255, reply.message);
            common.out.writeByte(reply.status);
            content.write(common.bytes.toByteArray());
        }
        if (reply.status == 0) {
            content.write(reply.bytes.toByteArray());
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        DataOutputStream frame = new DataOutputStream(whole);
        frame.writeShort(type);
        frame.writeInt(content.size() + 4);
        frame.writeShort(type);
        frame.writeShort(content.size());
        frame.write(content.toByteArray());
        return whole.toByteArray();
    }

    private String newSession(Account account) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account);
        return session;
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private BigDecimal last(String code) {
        return new BigDecimal(stocks.get(code).get("last").getAsString());
    }

    static BigDecimal fee(BigDecimal amount, boolean sell) {
        BigDecimal fee = amount.multiply(FEE_RATE).max(MIN_FEE);
        return sell ? fee.add(amount.multiply(STAMP_RATE)) : fee;
    }

    private void registerAShare() {
        on(96, (call, reply) -> reply.raw(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()).getBytes(GBK)));
        on(97, (call, reply) -> {
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                byte[] des = rsa.doFinal(Base64.getDecoder().decode(call.text(0, 512)));
                reply.out.writeByte(des.length == 8 ? 0 : 1);
            } catch (Exception e) {
                reply.out.writeByte(1);
            }
        });
        on(2002, this::login);
        on(163, this::openQuickLogin);
        on(164, this::quickLogin);
        on(112, (call, reply) -> reply.integer(1).text(2, "1")
                .text(32, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).text(32, ""));
        on(2014, (call, reply) -> {
            JsonArray holders = call.account.data.getAsJsonArray("holders");
            reply.integer(holders.size());
            for (JsonElement h : holders) {
                JsonObject o = h.getAsJsonObject();
                reply.text(32, o.get("gddm").getAsString()).text(4, o.get("market").getAsString())
                        .text(32, o.get("rights").getAsString());
            }
        });
        on(2001, (call, reply) -> {
            String currency = call.text(HEADER, 4);
            List<String> currencies = new ArrayList<>();
            for (String c : call.account.cash.keySet()) {
                if (currency.isEmpty() || c.equals(currency)) {
                    currencies.add(c);
                }
            }
            reply.integer(currencies.size());
            for (String c : currencies) {
                assets(call.account, c, reply);
            }
        });
        on(2003, this::entrustCheck);
        on(201, this::entrustSubmit);
        on(202, this::revoke);
        on(303, (call, reply) -> positions(call.account, call.text(HEADER + 4, 32), reply));
        on(2016, (call, reply) -> {
            assets(call.account, "RMB", reply);
            positions(call.account, call.text(HEADER + 4, 32), reply);
        });
        on(304, (call, reply) -> entrusts(call.account, call.text(HEADER + 36, 32), false, reply));
        on(305, (call, reply) -> entrusts(call.account, call.text(HEADER + 4, 32), true, reply));
        on(401, (call, reply) -> banks(call.account, "", true, reply));
        on(405, (call, reply) -> banks(call.account, value(call, 0), false, reply));
        on(402, this::transfer);
        on(403, (call, reply) -> {
            List<String[]> rows = call.account.transfers;
            reply.integer(rows.size());
            for (String[] t : rows) {
                reply.text(32, t[0]).text(32, t[1]).text(16, t[2]).text(4, "RMB").text(32, t[3]).text(32, t[4])
                        .text(32, t[5]).text(255, "").text(32, t[6]).text(32, t[6]).text(255, "成功").text(32, t[7]);
            }
        });
        on(404, this::bankBalance);
        on(2011, this::fundFlow);
        on(308, this::bill);
        on(366, (call, reply) -> {
            // a reverse repo's lending terms: its days of interest, value date, days lent and fee rate
            JsonObject repo = stocks.get(call.text(HEADER + 10, 32));
            if (repo == null || !repo.has("repo")) {
                reply.refuse("证券代码不存在");
                return;
            }
            reply.integer(1).text(32, repo.get("days").getAsString())
                    .text(32, new SimpleDateFormat("yyyyMMdd").format(new Date()))
                    .text(32, repo.get("days").getAsString()).text(32, repo.get("feeRate").getAsString());
        });
        on(601, (call, reply) -> {
            JsonArray funds = call.account.data.getAsJsonArray("funds");
            reply.integer(funds.size());
            for (JsonElement f : funds) {
                JsonObject o = f.getAsJsonObject();
                String balance = o.get("balance").getAsString();
                reply.text(32, "").text(32, call.account.data.get("customerId").getAsString())
                        .text(32, o.get("company").getAsString()).text(255, o.get("companyName").getAsString())
                        .text(32, o.get("account").getAsString()).text(32, "").text(32, o.get("code").getAsString())
                        .text(32, o.get("name").getAsString()).text(16, "").text(32, balance).text(32, balance)
                        .text(32, balance).text(32, "0").text(32, "0").text(32, balance)
                        .text(32, o.get("cost").getAsString()).text(32, "").text(255, "");
            }
        });
    }

    /** The i-th 64-byte value of a bank request. */
    static String value(Call call, int index) {
        return call.text(HEADER + 4 + 64 * index, 64);
    }

    private void login(Call call, Reply reply) throws IOException {
        String userId = call.userId();
        String password = call.text(169, 32);
        Account account = accounts.get(userId);
        if (account == null) {
            reply.refuse("资金账号不存在");
            return;
        }
        if (!account.data.get("password").getAsString().equals(password)) {
            reply.refuse("交易密码错误");
            return;
        }
        loggedIn(account, reply);
    }

    private void loggedIn(Account account, Reply reply) throws IOException {
        String session = newSession(account);
        reply.message = "登录成功";
        JsonArray holders = account.data.getAsJsonArray("holders");
        reply.integer(0).text(64, account.data.get("name").getAsString()).text(32, session.substring(0, 10))
                .text(32, account.data.get("customerId").getAsString()).integer(holders.size());
        for (JsonElement h : holders) {
            JsonObject o = h.getAsJsonObject();
            reply.text(32, o.get("gddm").getAsString()).text(4, o.get("market").getAsString())
                    .text(4, o.get("currency").getAsString()).text(32, o.get("rights").getAsString());
        }
        // The reply's session field carries the new session.
        reply.session = session;
    }

    private void openQuickLogin(Call call, Reply reply) throws IOException {
        Account account = accounts.get(call.userId());
        if (account == null || !account.data.get("password").getAsString().equals(call.text(HEADER, 32))) {
            reply.refuse(account == null ? "资金账号不存在" : "交易密码错误");
            return;
        }
        account.rapidKey = UUID.randomUUID().toString().replace("-", "");
        reply.session = newSession(account);
        reply.text(32, account.userId).text(64, account.data.get("name").getAsString()).text(64, account.rapidKey)
                .text(64, "").text(10, "0").text(64, "");
        holders(account, reply);
    }

    private void quickLogin(Call call, Reply reply) throws IOException {
        Account account = accounts.get(call.userId());
        if (account == null || account.rapidKey == null || !account.rapidKey.equals(call.text(HEADER, 32))) {
            reply.refuse("快速登录已失效，请用密码登录");
            return;
        }
        reply.session = newSession(account);
        reply.text(64, account.userId).text(128, "快速登录成功").text(4, "1").text(32, "0").text(4, "").text(10, "")
                .text(32, "").text(32, "").text(64, "").text(64, "");
        holders(account, reply);
    }

    private static void holders(Account account, Reply reply) throws IOException {
        JsonArray holders = account.data.getAsJsonArray("holders");
        reply.integer(holders.size());
        for (JsonElement h : holders) {
            JsonObject o = h.getAsJsonObject();
            reply.text(32, o.get("gddm").getAsString()).text(4, o.get("market").getAsString()).text(32, "")
                    .text(32, "1").text(4, o.get("currency").getAsString()).text(32, o.get("rights").getAsString());
        }
    }

    private void assets(Account account, String currency, Reply reply) throws IOException {
        BigDecimal value = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        for (Holding h : account.holdings.values()) {
            if (h.quantity > 0 && stocks.containsKey(h.code)) {
                BigDecimal q = BigDecimal.valueOf(h.quantity);
                value = value.add(last(h.code).multiply(q));
                profit = profit.add(last(h.code).subtract(h.cost).multiply(q));
            }
        }
        BigDecimal balance = account.cash.containsKey(currency) ? account.cash.get(currency) : BigDecimal.ZERO;
        BigDecimal available = account.available(currency);
        reply.text(4, currency).text(32, money(balance)).text(32, money(available)).text(32, money(available))
                .text(32, money(balance.subtract(available))).text(32, money(value)).text(32, money(balance.add(value)))
                .text(32, money(profit));
    }

    private void positions(Account account, String onlyCode, Reply reply) throws IOException {
        positions(account, account.holdings, onlyCode, reply);
    }

    /** The holdings given (of an account or of its credit account), as the 303 rows. */
    void positions(Account account, Map<String, Holding> holdings, String onlyCode, Reply reply) throws IOException {
        List<Holding> rows = new ArrayList<>();
        for (Holding h : holdings.values()) {
            if (h.quantity > 0 && (onlyCode.isEmpty() || onlyCode.equals(h.code))) {
                rows.add(h);
            }
        }
        reply.integer(rows.size());
        for (Holding h : rows) {
            JsonObject s = stocks.get(h.code);
            BigDecimal last = last(h.code);
            BigDecimal q = BigDecimal.valueOf(h.quantity);
            BigDecimal profit = last.subtract(h.cost).multiply(q);
            String ratio = h.cost.signum() == 0 ? "0.00" : last.subtract(h.cost).multiply(BigDecimal.valueOf(100))
                    .divide(h.cost, 2, RoundingMode.HALF_UP).toPlainString();
            String market = s.get("market").getAsString();
            reply.text(32, h.code).text(32, s.get("name").getAsString()).text(32, h.quantity)
                    .text(32, h.quantity - h.locked).text(32, h.cost.setScale(3, RoundingMode.HALF_UP).toPlainString())
                    .text(32, last.toPlainString()).text(32, money(last.multiply(q))).text(32, money(profit))
                    .text(32, ratio).text(4, market).text(32, account.holder(market)).text(4, "RMB");
        }
    }

    /** The quantity a buy at a price can reach: whole lots whose amount and fee fit the cash. */
    private static int maxBuy(BigDecimal cash, BigDecimal price) {
        if (price.signum() <= 0) {
            return 0;
        }
        int lots = cash.divide(price.multiply(BigDecimal.valueOf(100)), 0, RoundingMode.DOWN).intValue();
        while (lots > 0) {
            BigDecimal amount = price.multiply(BigDecimal.valueOf(lots * 100L));
            if (amount.add(fee(amount, false)).compareTo(cash) <= 0) {
                break;
            }
            lots--;
        }
        return lots * 100;
    }

    private void entrustCheck(Call call, Reply reply) throws IOException {
        String code = call.text(HEADER, 32);
        String action = call.text(HEADER + 64, 8);
        JsonObject stock = stocks.get(code);
        if (stock == null) {
            reply.refuse("证券代码不存在");
            return;
        }
        String market = stock.get("market").getAsString();
        String max;
        if (action.endsWith("S")) {
            Holding h = call.account.holdings.get(code);
            max = String.valueOf(h == null ? 0 : h.quantity - h.locked);
        } else if (stock.has("repo")) {
            // a reverse repo lends cash: the most, in yuan, of its units of 100 that the cash pays with the fee
            max = String.valueOf(maxBuy(call.account.available("RMB"), BigDecimal.valueOf(100)) * 100);
        } else {
            BigDecimal price;
            try {
                price = new BigDecimal(call.text(HEADER + 72, 32));
            } catch (NumberFormatException e) {
                price = last(code);
            }
            max = String.valueOf(maxBuy(call.account.available("RMB"), price));
        }
        reply.text(4, market).text(32, max).integer(0).text(4, "").text(32, "").text(32, call.account.holder(market))
                .text(16, "100").text(255, "").text(4, "").text(255, "").text(16, FEE_RATE.toPlainString())
                .text(32, "").text(4, "0");
    }

    private void entrustSubmit(Call call, Reply reply) throws IOException {
        String action = call.text(HEADER, 8);
        String code = call.text(HEADER + 44, 32);
        JsonObject stock = stocks.get(code);
        if (stock == null) {
            reply.refuse("证券代码不存在");
            return;
        }
        BigDecimal price;
        int quantity;
        try {
            price = new BigDecimal(call.text(HEADER + 76, 32));
            quantity = Integer.parseInt(call.text(HEADER + 108, 32));
        } catch (NumberFormatException e) {
            reply.refuse("委托价格或数量不正确");
            return;
        }
        BigDecimal prevClose = new BigDecimal(stock.get("prevClose").getAsString());
        boolean repo = stock.has("repo");
        if (!repo && (price.compareTo(prevClose.multiply(new BigDecimal("0.9"))) < 0
                || price.compareTo(prevClose.multiply(new BigDecimal("1.1"))) > 0)) {
            reply.refuse("委托价格超出涨跌停限制");
            return;
        }
        if (price.signum() <= 0 || quantity <= 0) {
            reply.refuse("委托价格或数量不正确");
            return;
        }
        boolean buy = !action.endsWith("S");
        Account account = call.account;
        Entrust e = new Entrust();
        e.code = code;
        e.buy = buy;
        e.price = price;
        e.quantity = quantity;
        if (buy) {
            if (quantity % 100 != 0) {
                reply.refuse("买入数量必须是100股的整数倍");
                return;
            }
            BigDecimal amount = repo ? BigDecimal.valueOf(quantity * 100L) : price.multiply(BigDecimal.valueOf(quantity));
            BigDecimal need = amount.add(fee(amount, false));
            if (need.compareTo(account.available("RMB")) > 0) {
                reply.refuse("可用资金不足");
                return;
            }
            e.frozenCash = need;
            account.frozen.merge("RMB", need, BigDecimal::add);
        } else {
            Holding h = account.holdings.get(code);
            if (h == null || quantity > h.quantity - h.locked) {
                reply.refuse("可用股份不足");
                return;
            }
            h.locked += quantity;
        }
        e.no = String.valueOf(nextEntrust++);
        e.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        e.status = "已报";
        account.entrusts.add(e);
        BigDecimal last = last(code);
        if (repo ? !buy : buy ? price.compareTo(last) >= 0 : price.compareTo(last) <= 0) {
            deal(account, e, repo ? price : last);
        }
        reply.message = "委托已提交，合同号" + e.no;
        reply.text(32, e.no);
    }

    /** Deals an entrust whole at a price: cash and holdings move, fees are paid. */
    private void deal(Account account, Entrust e, BigDecimal price) {
        JsonObject stock = stocks.get(e.code);
        boolean repo = stock.has("repo");
        BigDecimal amount = repo ? BigDecimal.valueOf(e.quantity * 100L) : price.multiply(BigDecimal.valueOf(e.quantity));
        BigDecimal cash = account.cash.get("RMB");
        if (e.buy) {
            account.frozen.merge("RMB", e.frozenCash.negate(), BigDecimal::add);
            cash = cash.subtract(amount.add(fee(amount, false)));
            Holding h = account.holdings.get(e.code);
            if (h == null) {
                h = new Holding(e.code, 0, BigDecimal.ZERO);
                account.holdings.put(e.code, h);
            }
            BigDecimal total = h.cost.multiply(BigDecimal.valueOf(h.quantity)).add(amount);
            h.quantity += e.quantity;
            h.cost = total.divide(BigDecimal.valueOf(h.quantity), 3, RoundingMode.HALF_UP);
        } else {
            Holding h = account.holdings.get(e.code);
            h.locked -= e.quantity;
            h.quantity -= e.quantity;
            cash = cash.add(amount.subtract(fee(amount, !repo)));
        }
        account.cash.put("RMB", cash);
        e.dealt = e.quantity;
        e.dealPrice = price;
        e.status = "已成";
    }

    private void revoke(Call call, Reply reply) throws IOException {
        revoke(call, reply, call.account.entrusts, e -> call.account.holdings.get(e.code).locked -= e.quantity);
    }

    /**
     * Cancels waiting entrusts of a list (count, then per entrust its number 32 and 36 more): the
     * cash frozen for a buy is freed, a sell's holding by {@code freeSell}. Answered as 202.
     */
    void revoke(Call call, Reply reply, List<Entrust> entrusts, java.util.function.Consumer<Entrust> freeSell) throws IOException {
        int count = call.integer(HEADER);
        reply.integer(count);
        for (int i = 0; i < count; i++) {
            String no = call.text(HEADER + 4 + i * 68, 32);
            Entrust found = null;
            for (Entrust e : entrusts) {
                if (e.no.equals(no)) {
                    found = e;
                }
            }
            if (found == null || !"已报".equals(found.status)) {
                reply.text(32, no).integer(-1).text(255, "-").text(255, "该委托不能撤单");
                continue;
            }
            found.status = "已撤";
            if (found.buy) {
                call.account.frozen.merge("RMB", found.frozenCash.negate(), BigDecimal::add);
            } else {
                freeSell.accept(found);
            }
            reply.text(32, no).integer(0).text(255, "撤单成功").text(255, "");
        }
        reply.message = "撤单已提交";
    }

    /** A page of the day's entrusts (the cancellable ones only, or all) after a cursor. */
    private void entrusts(Account account, String after, boolean openOnly, Reply reply) throws IOException {
        entrusts(account, account.entrusts, after, openOnly, reply);
    }

    /** A page of the entrusts given (of an account or of its credit account), as the 304/305 rows. */
    void entrusts(Account account, List<Entrust> entrusts, String after, boolean openOnly, Reply reply) throws IOException {
        List<Entrust> rows = new ArrayList<>();
        boolean started = after.isEmpty();
        for (int i = entrusts.size() - 1; i >= 0; i--) {
            Entrust e = entrusts.get(i);
            if (!started) {
                started = e.no.equals(after);
                continue;
            }
            if ((!openOnly || "已报".equals(e.status)) && rows.size() < PAGE) {
                rows.add(e);
            }
        }
        reply.integer(rows.size());
        for (Entrust e : rows) {
            JsonObject s = stocks.get(e.code);
            String market = s.get("market").getAsString();
            reply.text(32, e.code).text(32, s.get("name").getAsString()).text(4, e.buy ? "B" : "S")
                    .text(32, e.buy ? "买入" : "卖出").text(32, e.price.toPlainString()).text(32, e.quantity)
                    .text(32, e.dealt).text(32, e.dealPrice.toPlainString()).text(32, e.time).text(32, e.no)
                    .text(32, e.status).text(4, market).text(32, account.holder(market)).text(32, e.no);
        }
    }

    private void banks(Account account, String currency, boolean withCurrency, Reply reply) throws IOException {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement b : account.data.getAsJsonArray("banks")) {
            JsonObject o = b.getAsJsonObject();
            if (currency.isEmpty() || o.get("currency").getAsString().equals(currency)) {
                rows.add(o);
            }
        }
        reply.integer(rows.size());
        for (JsonObject o : rows) {
            if (withCurrency) {
                reply.text(32, o.get("name").getAsString()).text(16, o.get("code").getAsString())
                        .text(4, o.get("currency").getAsString()).text(2, "0").text(2, "1").text(2, "1").text(2, "0")
                        .text(2, "1").text(2, "0").text(2, "0");
            } else {
                reply.text(16, o.get("code").getAsString()).text(32, o.get("name").getAsString()).text(2, "0")
                        .text(2, "1").text(2, "1").text(2, "0").text(2, "1").text(2, "0")
                        .text(32, o.get("card").getAsString());
            }
        }
    }

    private static JsonObject bank(Account account, String code) {
        for (JsonElement b : account.data.getAsJsonArray("banks")) {
            if (b.getAsJsonObject().get("code").getAsString().equals(code)) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    /** A transfer: "0" bank to account (bank password), "1" account to bank (trade password). */
    private void transfer(Call call, Reply reply) throws IOException {
        Account account = call.account;
        boolean toAccount = "0".equals(value(call, 0));
        JsonObject bank = bank(account, value(call, 1));
        BigDecimal amount;
        try {
            amount = new BigDecimal(value(call, 3));
        } catch (NumberFormatException e) {
            reply.refuse("转账金额不正确");
            return;
        }
        if (bank == null) {
            reply.refuse("银行不存在");
            return;
        }
        if (amount.signum() <= 0) {
            reply.refuse("转账金额不正确");
            return;
        }
        BigDecimal bankBalance = new BigDecimal(bank.get("balance").getAsString());
        if (toAccount) {
            if (!bank.get("password").getAsString().equals(value(call, 5))) {
                reply.refuse("银行密码错误");
                return;
            }
            if (amount.compareTo(bankBalance) > 0) {
                reply.refuse("银行余额不足");
                return;
            }
            bankBalance = bankBalance.subtract(amount);
            account.cash.merge("RMB", amount, BigDecimal::add);
        } else {
            if (!account.data.get("password").getAsString().equals(value(call, 4))) {
                reply.refuse("资金密码错误");
                return;
            }
            if (amount.compareTo(account.available("RMB")) > 0) {
                reply.refuse("可取资金不足");
                return;
            }
            bankBalance = bankBalance.add(amount);
            account.cash.merge("RMB", amount.negate(), BigDecimal::add);
        }
        bank.addProperty("balance", money(bankBalance));
        Date now = new Date();
        String serial = String.valueOf(1000 + account.transfers.size());
        account.transfers.add(new String[]{new SimpleDateFormat("yyyyMMdd").format(now),
                new SimpleDateFormat("HH:mm:ss").format(now), bank.get("code").getAsString(), money(amount),
                toAccount ? "银行转证券" : "证券转银行", money(account.cash.get("RMB")), serial,
                account.data.get("customerId").getAsString()});
        reply.message = "转账已受理，流水号" + serial;
        reply.integer(1).text(255, reply.message);
    }

    private void bankBalance(Call call, Reply reply) throws IOException {
        JsonObject bank = bank(call.account, value(call, 0));
        if (bank == null) {
            reply.refuse("银行不存在");
            return;
        }
        if (!bank.get("password").getAsString().equals(value(call, 3))) {
            reply.refuse("银行密码错误");
            return;
        }
        reply.message = "银行余额：" + bank.get("balance").getAsString() + "元";
        reply.integer(1).text(32, bank.get("code").getAsString()).text(32, bank.get("name").getAsString())
                .text(255, reply.message);
    }

    /** The fund flow between two dates (yyyyMMdd), paged by cursor and size. */
    private void fundFlow(Call call, Reply reply) throws IOException {
        String start = value(call, 0).replace("-", "");
        String end = value(call, 1).replace("-", "");
        int from = parse(value(call, 2));
        int size = Math.max(1, parse(value(call, 3)));
        List<String[]> rows = new ArrayList<>();
        for (String[] t : call.account.transfers) {
            if ((start.isEmpty() || t[0].compareTo(start) >= 0) && (end.isEmpty() || t[0].compareTo(end) <= 0)) {
                rows.add(t);
            }
        }
        List<String[]> page = rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
        reply.integer(page.size());
        for (int i = 0; i < page.size(); i++) {
            String[] t = page.get(i);
            reply.text(32, t[0]).text(32, t[1]).text(32, "").text(32, "").text(32, t[4]).text(32, t[3])
                    .text(32, t[5]).text(32, "").text(32, "").text(32, "").text(32, "").text(4, "").text(32, "")
                    .text(255, t[0]).text(32, t[0]).text(32, t[4]).integer(from + i + 1);
        }
    }

    /**
     * 308: the account's statement of deals between two days (yyyyMMdd, the first two values; empty
     * for any), newest first: the past deals of the data ("history", dated "daysAgo" days before
     * today), then the day's deals.
     */
    private void bill(Call call, Reply reply) throws IOException {
        List<Object[]> rows = new ArrayList<>();
        JsonArray history = call.account.data.getAsJsonArray("history");
        for (JsonElement h : history == null ? new JsonArray() : history) {
            JsonObject o = h.getAsJsonObject();
            String code = o.get("code").getAsString();
            rows.add(0, new Object[]{daysAgo(o.get("daysAgo").getAsInt()), code, stock(code).get("name").getAsString(),
                    o.get("buy").getAsBoolean(), o.get("quantity").getAsInt(), new BigDecimal(o.get("price").getAsString())});
        }
        billRows(reply, value(call, 0), value(call, 1), rows, call.account.entrusts, code -> stock(code).get("name").getAsString());
    }

    /** A day (yyyyMMdd) so many days before today. */
    static String daysAgo(int days) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /**
     * The rows of a statement (308, 5001, 5002, 1210) whose day (yyyyMMdd) lies between the two
     * given (empty for any): the past deals given (day, code, name, buy, quantity, price each, newest
     * first), after the day's dealt entrusts (named by the lookup); the fees are the trade's
     * commission and, on a sale, the stamp duty; the cash moved is paid out (negative) on a buy.
     */
    void billRows(Reply reply, String begin, String end, List<Object[]> rows, List<Entrust> today,
                  java.util.function.Function<String, String> name) throws IOException {
        for (Entrust e : today) {
            if (e.dealt > 0) {
                rows.add(0, new Object[]{daysAgo(0), e.code, name.apply(e.code), e.buy, e.dealt, e.dealPrice});
            }
        }
        List<Object[]> shown = new ArrayList<>();
        for (Object[] r : rows) {
            String day = (String) r[0];
            if ((begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                shown.add(r);
            }
        }
        reply.integer(shown.size());
        for (Object[] r : shown) {
            boolean buy = (Boolean) r[3];
            BigDecimal price = (BigDecimal) r[5];
            BigDecimal amount = price.multiply(BigDecimal.valueOf((Integer) r[4]));
            BigDecimal fee = fee(amount, !buy);
            reply.text(32, r[0]).text(32, r[1]).text(32, r[2])
                    .text(16, buy ? "证券买入" : "证券卖出").text(32, r[4]).text(32, price.toPlainString())
                    .text(32, money(amount)).text(32, money(fee))
                    .text(32, money(buy ? amount.add(fee).negate() : amount.subtract(fee)));
        }
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
