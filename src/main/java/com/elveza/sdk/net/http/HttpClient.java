package com.elveza.sdk.net.http;

import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.network.connect.http.retrofit.RetrofitManager;

import java.util.Map;

import b.b.a_2;
import b.b.f;
import b.b.j;
import b.b.o;
import b.b.s;
import b.b_2;

/** Plain HTTP for web pages' requests: GET or POST to a full address, the answer as text (on the main thread). */
public final class HttpClient {

    interface RawApi {
        @f(a = "{url}")
        b_2<String> get(@s(a = "url", b = true) String url, @j Map<String, String> headers);

        @o(a = "{url}")
        b_2<String> post(@s(a = "url", b = true) String url, @j Map<String, String> headers, @a_2 String body);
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
