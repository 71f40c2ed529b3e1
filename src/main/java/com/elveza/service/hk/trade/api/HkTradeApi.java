/*
 * Sends HK trade requests one after another on a single background thread and hands each answer
 * back as an event on the main thread. A public method picks a server path, a type number and a
 * reader, and gets back a Call with a fresh id at once; the caller matches the later event by that
 * id. Every request but the two quick-login ones goes through the token-adding send and reads data
 * items with Gson into the bean class named. The quick-login requests send their own JSON and read
 * items by hand.
 */
package com.elveza.service.hk.trade.api;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.trade.network.JsonHttp;
import com.elveza.service.hk.trade.bean.BuySellCount;
import com.elveza.service.hk.trade.bean.BuySellEntrust;
import com.elveza.service.hk.trade.bean.Customer;
import com.elveza.service.hk.trade.bean.DailyEntrust;
import com.elveza.service.hk.trade.bean.HistoryDeal;
import com.elveza.service.hk.trade.bean.HkPublicKey;
import com.elveza.service.hk.trade.bean.Position;
import com.elveza.service.hk.trade.bean.RevocableEntrust;
import com.elveza.service.hk.trade.bean.StockInfo;
import com.elveza.service.hk.trade.bean.TotalFundInfo;
import com.elveza.service.hk.trade.bean.UsableMoneyResult;
import com.elveza.service.hk.trade.event.SessionTimeoutEvent;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.request.HkTradeRequest;
import com.google.gson.Gson;
import com.elveza.service.hk.trade.bean.HkLoginResult;
import com.elveza.service.hk.trade.bean.QuickLoginOpenResult;
import com.elveza.service.hk.trade.bean.QuickLoginUnlockResult;
import com.elveza.service.hk.trade.event.HkTradeEvent;
import com.elveza.service.hk.trade.request.QuickLoginOpenRequest;
import com.elveza.service.hk.trade.request.QuickLoginUnlockRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

/**
 * The HK trade server's requests: each is posted (JSON) to the server's path for it and answered
 * by an {@link HkTradeEvent}, posted on the event bus from the main thread, carrying the
 * request's id. An answer is JSON:
 * success, code, message and a data array. A request of an account signed in carries its session
 * token; code -99 says that the session timed out, which is also posted as a
 * {@link SessionTimeoutEvent}.
 */
public class HkTradeApi {

    /** A request sent, known by its id. */
    public static class Call {
        /**
         * Both fields hold the same id, the one the answer's event is created with.
         */
        public final int requestId;
        public final int id;

        Call(int requestId) {
            this.requestId = requestId;
            this.id = requestId;
        }
    }

    /** Makes the result objects of an answer's data. */
    private interface Reader {
        /**
         * Called once per element of the answer's data array, on the sender thread; the element is
         * null when it is not a JSON object.
         */
        Object read(JSONObject item);
    }

    public static final int TYPE_QUICK_LOGIN_OPEN = 1;
    public static final int TYPE_QUICK_LOGIN_UNLOCK = 2;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_POSITION = 4;
    public static final int TYPE_ENTRUST = 6;
    public static final int TYPE_REVOKE = 7;
    public static final int TYPE_STOCK_INFO = 10;
    public static final int TYPE_BUY_SELL_COUNT = 11;
    public static final int TYPE_REVOCABLE = 12;
    public static final int TYPE_FUND_INFO = 13;
    public static final int TYPE_USABLE_MONEY = 15;
    public static final int TYPE_PUBLIC_KEY = 16;
    public static final int TYPE_HISTORY_ENTRUST = 18;
    public static final int TYPE_HISTORY_DEAL = 19;
    private static final Gson GSON = new Gson();
    private static final HkTradeApi INSTANCE = new HkTradeApi();
    /**
     * Starts at 1 and is bumped once per request, so ids go 1, 2, 3 in call order, from any
     * thread.
     */
    private final AtomicInteger ids = new AtomicInteger(1);
    /**
     * A single worker sends requests strictly in the order they were submitted, one at a time, so
     * the answers' events are also posted in that order.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Answers are posted through this so that bus subscribers get them on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HkTradeApi getInstance() {
        return INSTANCE;
    }

    public Call openQuickLogin(String server, QuickLoginOpenRequest request) {
        return send(server, "/hk/quicklogin/open", TYPE_QUICK_LOGIN_OPEN, request.toJson(), new Reader() {
            @Override
            public Object read(JSONObject o) {
                // The common login fields come from readLogin; only the quick-login key is read
                // here, from quKey.
                QuickLoginOpenResult r = readLogin(o, new QuickLoginOpenResult());
                r.setQukey(o.optString("quKey"));
                return r;
            }
        });
    }

    public Call unlockQuickLogin(String server, QuickLoginUnlockRequest request) {
        return send(server, "/hk/quicklogin/unlock", TYPE_QUICK_LOGIN_UNLOCK, request.toJson(), new Reader() {
            @Override
            public Object read(JSONObject o) {
                QuickLoginUnlockResult r = readLogin(o, new QuickLoginUnlockResult());
                // Besides the login fields, the unlock answer carries cssj and rapidFlag, stored
                // under the setter names as they stand.
                r.setCssj(o.optString("cssj"));
                r.setRapid_Flag(o.optString("rapidFlag"));
                return r;
            }
        });
    }

    public Call getPublicKey(String account, String server, HkTradeRequest request) {
        return send(server, "/hk/publickey", TYPE_PUBLIC_KEY, request, HkPublicKey.class);
    }

    public Call login(String account, String server, HkTradeRequest request) {
        return send(server, "/hk/login", TYPE_LOGIN, request, Customer.class);
    }

    public Call queryStockInfo(String server, HkTradeRequest request) {
        return send(server, "/hk/stockinfo", TYPE_STOCK_INFO, request, StockInfo.class);
    }

    public Call queryBuySellCount(String server, HkTradeRequest request) {
        return send(server, "/hk/buysellcount", TYPE_BUY_SELL_COUNT, request, BuySellCount.class);
    }

    public Call queryPosition(String server, HkTradeRequest request) {
        return send(server, "/hk/position", TYPE_POSITION, request, Position.class);
    }

    public Call queryUsableMoney(String server, HkTradeRequest request) {
        return send(server, "/hk/usablemoney", TYPE_USABLE_MONEY, request, UsableMoneyResult.class);
    }

    public Call submitEntrust(String server, HkTradeRequest request) {
        return send(server, "/hk/entrust", TYPE_ENTRUST, request, BuySellEntrust.class);
    }

    public Call queryRevocableEntrusts(String server, HkTradeRequest request) {
        return send(server, "/hk/revocable", TYPE_REVOCABLE, request, RevocableEntrust.class);
    }

    public Call revokeEntrust(String server, HkTradeRequest request) {
        return send(server, "/hk/revoke", TYPE_REVOKE, request, BuySellEntrust.class);
    }

    public Call queryHistoryEntrust(String server, HkTradeRequest request) {
        return send(server, "/hk/historyentrust", TYPE_HISTORY_ENTRUST, request, DailyEntrust.class);
    }

    public Call queryHistoryDeal(String server, HkTradeRequest request) {
        return send(server, "/hk/historydeal", TYPE_HISTORY_DEAL, request, HistoryDeal.class);
    }

    /** The total fund query of the HK/US entry: the fund info query. */
    public Call queryTotalFund(String server, HkTradeRequest request) {
        return queryFundInfo(server, request);
    }

    public Call queryFundInfo(String server, HkTradeRequest request) {
        return send(server, "/hk/fundinfo", TYPE_FUND_INFO, request, TotalFundInfo.class);
    }

    /** Sends a request of the current account (with its session token); data items read as the class given. */
    private Call send(String server, String path, int type, HkTradeRequest request, final Class<?> item) {
        // Adds a token field taken from the account manager's current user at the moment of the
        // call, not when the worker later sends it.
        JSONObject body = request.toJson();
        try {
            body.put("token", String.valueOf(HkTradeAccountManager.getInstance().getUser().getmToken()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return send(server, path, type, body, new Reader() {
            @Override
            public Object read(JSONObject o) {
                // Gson fills the bean's fields by their exact names, so an item key must read,
                // say, mZqdm to land in Position's mZqdm; keys that match no field are ignored.
                return GSON.fromJson(o.toString(), item);
            }
        });
    }

    /**
     * Copies the seven shared login keys with optString, so a missing key gives an empty string,
     * not a failure: token goes into mSyspm3, realtimeQuote into mSfhqsshq. mSfxyyzm is not set
     * here.
     */
    private static <T extends HkLoginResult> T readLogin(JSONObject o, T r) {
        r.setmKhmc(o.optString("khmc"));
        r.setmUserId(o.optString("userId"));
        r.setmClientip(o.optString("clientIp"));
        r.setmSyspm3(o.optString("token"));
        r.setmSfhqsshq(o.optString("realtimeQuote"));
        r.setmGgkrz(o.optString("ggkrz"));
        r.setmMgkrz(o.optString("mgkrz"));
        return r;
    }

    private Call send(final String server, final String path, final int type, final JSONObject body, final Reader reader) {
        // The id is taken on the caller's thread before the work is queued, so the Call can be
        // returned at once.
        final int id = ids.getAndIncrement();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                HkTradeEvent event = new HkTradeEvent(id, type);
                try {
                    // The full address is server and path joined as plain text, so a server ending
                    // in a slash gives a double slash.
                    JSONObject answer = new JSONObject(JsonHttp.post(server + path, body.toString()));
                    // A missing success, code or message reads as false, 0 and an empty string.
                    event.success = answer.optBoolean("success");
                    event.code = answer.optInt("code");
                    event.message = answer.optString("message");
                    // Without a data array the event's data is left as the event made it; an empty
                    // array gives an empty list.
                    JSONArray data = answer.optJSONArray("data");
                    if (data != null) {
                        List<Object> items = new ArrayList<Object>();
                        for (int i = 0; i < data.length(); i++) {
                            items.add(reader.read(data.optJSONObject(i)));
                        }
                        event.data = items;
                    }
                } catch (Exception e) {
                    event.success = false;
                    event.code = -1;
                    event.message = String.valueOf(e.getMessage());
                }
                final HkTradeEvent answer = event.complete();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On code -99 a SessionTimeoutEvent goes out before the answer itself, so
                        // timeout subscribers act first; the answer event is still posted.
                        if (answer.code == -99) {
                            EventBus.getDefault().post(new SessionTimeoutEvent(answer.message));
                        }
                        EventBus.getDefault().post(answer);
                    }
                });
            }
        });
        // Returned before the worker has sent anything; the answer comes later only as an event.
        return new Call(id);
    }
}
