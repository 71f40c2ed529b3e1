package com.elveza.sdk.net.http;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.http.retrofit.RetrofitManager;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import b.b_2;

/** Plain HTTP for web pages' requests: GET or POST to a full address, the answer as text (on the main thread). */
public final class HttpClient {

    interface RawApi {
        @GET("{url}")
        b_2<String> get(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, String> headers);

        @POST("{url}")
        b_2<String> post(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, String> headers, @Body String body);
    }

    private HttpClient() {
    }

    private static RawApi api() {
        return RetrofitManager.Holder.INSTANCE.create(RawApi.class);
    }

    public static b_2<String> get(String url, Map<String, String> headers, EMCallback<String> callback) {
        b_2<String> call = api().get(url, headers);
        call.a(callback);
        return call;
    }

    public static b_2<String> post(String url, Map<String, String> headers, String body, EMCallback<String> callback) {
        b_2<String> call = api().post(url, headers, body == null ? "" : body);
        call.a(callback);
        return call;
    }
}
