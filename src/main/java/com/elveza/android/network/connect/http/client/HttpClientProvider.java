/*
 * Holds one OkHttp client, built once at class load with 15-second connect and read timeouts,
 * which the Retrofit services and picture uploads both use.
 */
package com.elveza.android.network.connect.http.client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The one HTTP client that the app's requests share. */
public final class HttpClientProvider {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private HttpClientProvider() {
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
