/*
 * RawApi's methods take the whole address through @Url and the headers through @HeaderMap, so no
 * path is fixed in the interface. Both public methods queue the call at once and return it, so the
 * caller can cancel it; the answer arrives only through the callback.
 */
package com.elveza.sdk.net.http;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.http.retrofit.RetrofitManager;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.Call;

/** Plain HTTP for web pages' requests: GET or POST to a full address, the answer as text (on the main thread). */
public final class HttpClient {

    interface RawApi {
        @GET
        Call<String> get(@Url String url, @HeaderMap Map<String, String> headers);

        @POST
        Call<String> post(@Url String url, @HeaderMap Map<String, String> headers, @Body String body);
    }

    private HttpClient() {
    }

    /**
     * A RawApi is asked of the shared RetrofitManager holder on every request; nothing is kept in
     * this class.
     */
    private static RawApi api() {
        return RetrofitManager.Holder.INSTANCE.create(RawApi.class);
    }

    public static Call<String> get(String url, Map<String, String> headers, EMCallback<String> callback) {
        // enqueue returns immediately; the answer text or the failure reaches callback later.
        Call<String> call = api().get(url, headers);
        call.enqueue(callback);
        return call;
    }

    public static Call<String> post(String url, Map<String, String> headers, String body, EMCallback<String> callback) {
        // A null body is sent as an empty string.
        Call<String> call = api().post(url, headers, body == null ? "" : body);
        call.enqueue(callback);
        return call;
    }
}
