package com.elveza.service.trade.api;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.trade.network.JsonHttp;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.event.TradeEvent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

/**
 * The web services of the trade home (next to the binary trade server): the account's assets, the
 * trade ads, the new-stock and bond counts, the unread count and the trade message center. Each
 * request goes out on one background thread (a JSON body by POST, or GET where it has no
 * parameters) and is answered by a {@link TradeEvent} posted on the event bus from the main
 * thread, carrying the request's id and its type (also in {@code code}). The answer's text is in
 * {@code message}, {@code content} and {@code data}; {@code status} and {@code errorCode} are 0
 * when the service answered, -1 when it could not be reached.
 */
public class TradeMessageApi implements TradeService {

    public static final int TYPE_MESSAGE_INFO = 106;
    public static final int TYPE_MARKET_AD = 130;
    public static final int TYPE_USER_ASSET = 131;
    public static final int TYPE_IPO_BOND_COUNT = 133;
    public static final int TYPE_CENTER_MESSAGES = 140;
    public static final int TYPE_DETAIL_MESSAGES = 141;
    public static final int TYPE_DELETE_MESSAGE = 142;
    public static final int TYPE_MESSAGE_STATUS = 143;
    public static final int TYPE_MARK_ALL_READ = 144;
    public static final int TYPE_SKIP_TYPE = 145;
    public static final int TYPE_PUSH_STATUS = 146;
    public static final int TYPE_REPORT_DEVICE = 147;

    private static final TradeMessageApi INSTANCE = new TradeMessageApi();

    private final AtomicInteger ids = new AtomicInteger(1);
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TradeMessageApi getInstance() {
        return INSTANCE;
    }

    @Override
    public Call queryAssetDetail(String qsId, Map<String, Object> userParams) {
        Map<String, Object> params = new HashMap<String, Object>(userParams);
        params.put("qsId", qsId);
        return post(HomeConfig2.getInstance().assetUrl, params, TYPE_USER_ASSET);
    }

    public Call requestUserAsset(String url, Map<String, Object> userParams) {
        return post(url, userParams, TYPE_USER_ASSET);
    }

    public Call requestMarketAd(String url, Map<String, Object> request) {
        return post(url, request, TYPE_MARKET_AD);
    }

    /** The counts of today's new stocks and bonds. */
    public Call fetch(String url) {
        return post(url, null, TYPE_IPO_BOND_COUNT);
    }

    /** The counts of today's new stocks and bonds, as the margin home asks for them. */
    public Call request(String url) {
        return fetch(url);
    }

    public Call requestMessageInfo(String url, Map<String, Object> params) {
        return post(url + "/GetMessageInfo", params, TYPE_MESSAGE_INFO);
    }

    public Call requestCenterMessages(String url, Map<String, Object> params) {
        return post(url + "/GetCenterMessages", params, TYPE_CENTER_MESSAGES);
    }

    public Call requestDetailMessages(String url, Map<String, Object> params) {
        return post(url + "/GetDetailMessages", params, TYPE_DETAIL_MESSAGES);
    }

    public Call deleteMessage(String url, Map<String, Object> params) {
        return post(url + "/DeleteMessage", params, TYPE_DELETE_MESSAGE);
    }

    public Call updateMessageStatus(String url, Map<String, Object> params) {
        return post(url + "/UpdateMessageStatus", params, TYPE_MESSAGE_STATUS);
    }

    public Call markAllRead(String url, Map<String, Object> params) {
        return post(url + "/MarkAllRead", params, TYPE_MARK_ALL_READ);
    }

    public Call sendSkipType(String url, Map<String, Object> params) {
        return post(url + "/SendSkipType", params, TYPE_SKIP_TYPE);
    }

    public Call queryPushStatus(String url, Map<String, Object> params) {
        return post(url + "/QueryPushStatus", params, TYPE_PUSH_STATUS);
    }

    public Call reportDevice(String url, Map<String, Object> params) {
        return post(url + "/ReportDevice", params, TYPE_REPORT_DEVICE);
    }

    /** Sends a request (GET when params is null) and posts its answer. */
    private Call post(final String url, final Map<String, ?> params, final int type) {
        final int id = ids.getAndIncrement();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                final TradeEvent event = new TradeEvent(id, type);
                event.code = type;
                try {
                    String answer = params == null ? JsonHttp.get(url)
                            : JsonHttp.post(url, new JSONObject(params).toString());
                    event.message = answer;
                    event.content = answer;
                    event.data = answer;
                } catch (Exception e) {
                    event.status = -1;
                    event.errorCode = -1;
                    event.message = String.valueOf(e.getMessage());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
        return new Call(id);
    }
}
