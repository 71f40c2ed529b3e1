package com.elveza.android.network.connect.http.retrofit;

import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.google.gson.Gson;

import b.ServiceProxy;

/**
 * Makes the app's HTTP service interfaces. Each method's address is a whole URL, so no base URL
 * is set; calls run on the shared client.
 */
public class RetrofitManager {

    public static class Holder {
        public static final RetrofitManager INSTANCE = new RetrofitManager();
    }

    private final ServiceProxy proxy = new ServiceProxy(HttpClientProvider.getClient(), new Gson());

    public <T> T create(Class<T> service) {
        return proxy.create(service);
    }
}
