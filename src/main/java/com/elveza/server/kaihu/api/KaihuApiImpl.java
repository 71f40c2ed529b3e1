/*
 * Every public method hands send its URL path, its response kind and alternating field names and
 * values. send takes the next id and queues the work on one background thread, so requests run one
 * at a time in the order sent; it returns a Call carrying that id at once. The worker posts the
 * JSON body through JsonHttp, turns the answer into a KaihuResponse with help from data, and posts
 * it to EventBus from the main thread. Callers match KaihuResponse.requestId against Call.id.
 */
package com.elveza.server.kaihu.api;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.trade.network.JsonHttp;
import com.elveza.server.kaihu.bean.GainedAccount;
import com.elveza.server.kaihu.event.KaihuResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

/**
 * {@link KaihuApi} over HTTP: each request posts its fields (JSON) to a path of the base URL; the
 * answer (JSON: success, code, status, message, data, ext) comes back as a
 * {@link KaihuResponse}.
 */
public class KaihuApiImpl implements KaihuApi {

    private static final KaihuApiImpl INSTANCE = new KaihuApiImpl();
    /**
     * Ids start at 1; getAndIncrement keeps them distinct even when requests are sent from several
     * threads.
     */
    private final AtomicInteger ids = new AtomicInteger(1);
    /**
     * A single thread, so a slow request holds back every later one.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static KaihuApiImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Call requestSmsCode(String baseUrl, String phone, String signature, String a, String b, String randKey,
                               String imageCode) {
        // Sends phone, signature, randKey and imageCode, and is answered as kind 22002.
        return send(baseUrl + "/sms", 22002, "phone", phone, "signature", signature, "randKey", randKey,
                "imageCode", imageCode);
    }

    @Override
    public Call checkNeedPvCode(String baseUrl, String phone) {
        return send(baseUrl + "/pvcode", 22004, "phone", phone);
    }

    @Override
    public Call requestVoiceCode(String baseUrl, String phone) {
        return send(baseUrl + "/voice", 22005, "phone", phone);
    }

    @Override
    public Call login(String baseUrl, String phone, String smsCode, String platform, String deviceId, String reserved) {
        // The login answer's data array is turned into GainedAccount objects by data.
        return send(baseUrl + "/login", 22003, "phone", phone, "code", smsCode, "platform", platform,
                "deviceId", deviceId);
    }

    @Override
    public Call bindMobile(String baseUrl, String phone, String smsCode, String type, String platform, String deviceId,
                           String reserved) {
        return send(baseUrl + "/bindmobile", 22006, "phone", phone, "code", smsCode, "type", type, "platform", platform,
                "deviceId", deviceId);
    }

    private Call send(final String url, final int type, final String... fields) {
        final int id = ids.getAndIncrement();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // The response is created before the try so that the catch block can fill in the
                // error.
                final KaihuResponse response = new KaihuResponse(id, type);
                try {
                    JSONObject body = new JSONObject();
                    // Fields come in key-value pairs, and an odd trailing key is skipped because i
                    // + 1 must stay in range; for example, ("phone", p, "code") sends only phone.
                    // JSONObject.put with a null value removes the key, so null fields are left
                    // out of the body.
                    for (int i = 0; i + 1 < fields.length; i += 2) {
                        body.put(fields[i], fields[i + 1]);
                    }
                    JSONObject answer = new JSONObject(JsonHttp.post(url, body.toString()));
                    // Missing keys fall back to the opt defaults: success false, code and status
                    // 0, and an empty message.
                    response.success = answer.optBoolean("success");
                    response.code = answer.optInt("code");
                    response.status = answer.optInt("status");
                    response.message = answer.optString("message");
                    response.data = data(type, answer.opt("data"));
                    JSONObject ext = answer.optJSONObject("ext");
                    // Every ext value is stored as a string through optString.
                    if (ext != null) {
                        Map<String, String> values = new HashMap<String, String>();
                        for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            values.put(key, ext.optString(key));
                        }
                        response.ext = values;
                    }
                } catch (Exception e) {
                    // Any failure, whether network or bad JSON, gives success false and code -1;
                    // String.valueOf stores "null" when the exception has no message.
                    response.success = false;
                    response.code = -1;
                    response.message = String.valueOf(e.getMessage());
                }
                // Posting through the main Handler delivers the event on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(response);
                    }
                });
            }
        });
        return new Call(id);
    }

    /** The login's data as the fund accounts found; the picture-code check's as a flag. */
    private static Object data(int type, Object data) {
        // Login data that is not an array passes through unchanged. For an array, each element's
        // fundCode and name fill one GainedAccount. An element that is not an object makes
        // optJSONObject return null, the next line then throws, and send reports the whole answer
        // as code -1.
        if (type == 22003 && data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            ArrayList<GainedAccount> accounts = new ArrayList<GainedAccount>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                GainedAccount account = new GainedAccount();
                account.setmFundCode(o.optString("fundCode"));
                account.setmCustName(o.optString("name"));
                accounts.add(account);
            }
            return accounts;
        }
        if (type == 22004) {
            // The picture-code check yields Boolean.FALSE for anything that is not a boolean, such
            // as missing data or the string "true".
            return data instanceof Boolean ? data : Boolean.FALSE;
        }
        // Other kinds keep data as parsed: a JSONObject, a JSONArray or another value, or null
        // when the key is absent.
        return data;
    }
}
