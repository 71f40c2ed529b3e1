/*
 * Sends the portfolio server's requests through one shared Retrofit interface and reports every
 * answer asynchronously on the default EventBus as a NetworkErrors event tagged with the
 * HttpRequest's requestId. Each public method builds a call, enqueues it and returns the
 * HttpRequest at once, so callers match the later event to their request by that id. The contest
 * ranking is read straight into HomePageContestResult, while query and form calls share send,
 * which unwraps the rc/msg/data envelope from the raw text body.
 */
package com.elveza.service.portfolio.manager;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.network.connect.http.retrofit.RetrofitManager;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.service.portfolio.bean.HomePageContestResult;

import com.elveza.config.PortfolioConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.Response;
import de.greenrobot.event.EventBus;

/** The portfolio service's requests: each returns at once and posts its result as a {@link NetworkErrors} event. */
public class PortfolioService {

    /**
     * Query values are marked as already encoded, so Retrofit appends them without escaping and
     * callers must encode them.
     */
    interface PortfolioApi {
        @GET
        Call<HomePageContestResult> getContest(@Url String address);

        @GET
        Call<String> get(@Url String address, @QueryMap(encoded = true) Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Call<String> post(@Url String address, @FieldMap Map<String, Object> fields);
    }

    private static final PortfolioService instance = new PortfolioService();
    /**
     * Created once with the singleton while the class initializes, so RetrofitManager must be
     * ready by the first getInstance call.
     */
    private final PortfolioApi api = RetrofitManager.Holder.INSTANCE.create(PortfolioApi.class);

    public static PortfolioService getInstance() {
        return instance;
    }

    /** The ranking of the contest at the address; the event's data is the {@link HomePageContestResult}. */
    public HttpRequest requestContest(String url) {
        final HttpRequest request = new HttpRequest();
        Call<HomePageContestResult> call = api.getContest(NumberFormatUtil.formatUrl(url));
        call.enqueue(new EMCallback<HomePageContestResult>() {
            @Override
            public void onResponse(Call<HomePageContestResult> call, Response<HomePageContestResult> response) {
                NetworkErrors event = new NetworkErrors();
                event.requestId(request.requestId);
                // Retrofit gives a null body for an unsuccessful HTTP status, so such an answer
                // posts an event that was never marked success.
                if (response.body() != null) {
                    event.success().data(response.body());
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<HomePageContestResult> call, Throwable t) {
                NetworkErrors event = new NetworkErrors();
                event.requestId(request.requestId).setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
        request.setCall(call);
        return request;
    }

    /**
     * A query of the portfolio server ({@link PortfolioConfig#baseUrl} and the path). It answers
     * {"rc":0,"msg":...,"data":...}; the event's data is the text of "data", and an rc other than 0
     * fails the request with its code and msg.
     */
    public HttpRequest request(String path, Map<String, Object> params) {
        return send(api.get(url(path), params));
    }

    /** A change on the portfolio server, its fields sent as a form; answered as {@link #request}. */
    public HttpRequest post(String path, Map<String, Object> fields) {
        return send(api.post(url(path), fields));
    }

    private static String url(String path) {
        String base = NumberFormatUtil.formatUrl(PortfolioConfig.baseUrl.get());
        // Adds one slash only when the base lacks it: base a/b with path c and base a/b/ with path
        // c both give a/b/c, while a path that starts with a slash is kept as is.
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    private HttpRequest send(Call<String> call) {
        final HttpRequest request = new HttpRequest();
        call.enqueue(new EMCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                NetworkErrors event = new NetworkErrors();
                event.requestId(request.requestId);
                try {
                    JsonObject body = new JsonParser().parse(response.body()).getAsJsonObject();
                    event.code = body.has("rc") ? body.get("rc").getAsInt() : 0;
                    event.message = body.has("msg") && !body.get("msg").isJsonNull() ? body.get("msg").getAsString() : null;
                    JsonElement data = body.get("data");
                    if (event.code == 0) {
                        // data is handed on as JSON text, so an object {"x":1} arrives as the text
                        // {"x":1} and a string value keeps its quotes; rc 0 with no data still
                        // succeeds, with null data.
                        event.success().data(data == null || data.isJsonNull() ? null : data.toString());
                    }
                } catch (RuntimeException e) {
                    // A null body makes the parser throw and is marked SERVER_ERROR; text that is
                    // not a JSON object, or an rc that is not a number, is marked PARSE_ERROR.
                    event.code = response.body() == null ? NetworkErrors.SERVER_ERROR : NetworkErrors.PARSE_ERROR;
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                NetworkErrors event = new NetworkErrors();
                // Every transport failure is reported as NO_NETWORK, without the throwable's
                // message.
                event.requestId(request.requestId).code = NetworkErrors.NO_NETWORK;
                EventBus.getDefault().post(event);
            }
        });
        request.setCall(call);
        return request;
    }
}
