package com.elveza.service.hk.trade.api;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.trade.network.JsonHttp;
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
 * success, code, message and a data array.
 */
public class HkTradeApi {

    /** A request sent, known by its id. */
    public static class Call {
        public final int requestId;

        Call(int requestId) {
            this.requestId = requestId;
        }
    }

    /** Makes the result objects of an answer's data. */
    private interface Reader {
        Object read(JSONObject item);
    }

    public static final int TYPE_QUICK_LOGIN_OPEN = 1;
    public static final int TYPE_QUICK_LOGIN_UNLOCK = 2;
    private static final HkTradeApi INSTANCE = new HkTradeApi();
    private final AtomicInteger ids = new AtomicInteger(1);
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HkTradeApi getInstance() {
        return INSTANCE;
    }

    public Call openQuickLogin(String server, QuickLoginOpenRequest request) {
        return send(server, "/hk/quicklogin/open", TYPE_QUICK_LOGIN_OPEN, request.toJson(), new Reader() {
            @Override
            public Object read(JSONObject o) {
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
                r.setCssj(o.optString("cssj"));
                r.setRapid_Flag(o.optString("rapidFlag"));
                return r;
            }
        });
    }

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
        final int id = ids.getAndIncrement();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                HkTradeEvent event = new HkTradeEvent(id, type);
                try {
                    JSONObject answer = new JSONObject(JsonHttp.post(server + path, body.toString()));
                    event.success = answer.optBoolean("success");
                    event.code = answer.optInt("code");
                    event.message = answer.optString("message");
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
                final HkTradeEvent answer = event;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(answer);
                    }
                });
            }
        });
        return new Call(id);
    }
}
