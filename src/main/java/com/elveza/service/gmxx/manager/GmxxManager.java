/*
 * Fetches one school article by id and reports it later through EventBus as a GmxxEvent, and
 * stores articles in the device cache. requestArticle starts the call and returns at once; the
 * callback posts an event tagged with the returned request's id, which is how a listener matches
 * the answer to its request. saveArticle and getArticle share one cache group, key form and
 * version, so an article saved under a key is read back under the same key.
 */
package com.elveza.service.gmxx.manager;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.http.client.ApiClient;
import com.elveza.android.util.JsonUtil;
import com.elveza.config.GmxxConfig;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.gmxx.bean.GmxxArticle;
import com.elveza.service.gmxx.event.GmxxEvent;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import de.greenrobot.event.EventBus;

/**
 * The school's (公募信息) articles: fetched from its server under {@link GmxxConfig#prefixURL}, and
 * kept on the device for reading again.
 */
public class GmxxManager {

    private static final GmxxManager INSTANCE = new GmxxManager();
    /**
     * Built on the first call of api(), from the shared ApiClient.
     */
    private GmxxService api;

    public static GmxxManager getInstance() {
        return INSTANCE;
    }

    private GmxxService api() {
        if (api == null) {
            api = ApiClient.Holder.INSTANCE.create(GmxxService.class);
        }
        return api;
    }

    /** Asks for the article; a GmxxEvent of type 909 brings it (its "data" of the answer). */
    public HttpRequest requestArticle(int id) {
        final HttpRequest request = new HttpRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        Call<String> call = api().fetch(GmxxConfig.prefixURL.get() + "api/article", params);
        call.enqueue(new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                GmxxEvent event = new GmxxEvent();
                // The event is tagged before parsing, so every outcome reaches listeners with this
                // request id and type 909.
                event.requestId(request.requestId).type(909);
                try {
                    JSONObject body = new JSONObject(response.body());
                    // Success only when rc is 1 and data is an object; any other body posts the
                    // event with no data and no success flag.
                    if (body.optInt("rc") == 1 && body.optJSONObject("data") != null) {
                        event.data(JsonUtil.fromJson(body.getJSONObject("data").toString(), GmxxArticle.class)).success();
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed still posts the event, unsuccessful, with the
                    // exception's message ("null" when it has none).
                    event.setMessage(String.valueOf(e.getMessage()));
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed call posts a bare event: no data, no message, not marked as success.
                EventBus.getDefault().post(new GmxxEvent().requestId(request.requestId).type(909));
            }
        });
        request.setCall(call);
        return request;
    }

    public void saveArticle(String key, GmxxArticle article) {
        // Stored under "article" plus the key, so key "12" becomes "article12"; getArticle must
        // use the same group and version 1 to find it.
        DbCache.group("gmxx").key("article" + key).version(1).save(article);
    }

    public GmxxArticle getArticle(String key) {
        return DbCache.group("gmxx").key("article" + key).version(1).readType(new TypeToken<GmxxArticle>() {
        });
    }
}
