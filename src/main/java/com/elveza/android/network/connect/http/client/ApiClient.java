package com.elveza.android.network.connect.http.client;

import com.elveza.android.network.connect.http.retrofit.RetrofitManager;

/**
 * Makes the app's HTTP service interfaces that are annotated with the {@code b.b.*} request
 * annotations; hands on to {@link RetrofitManager}.
 */
public class ApiClient {

    public static class Holder {
        public static final ApiClient INSTANCE = new ApiClient();
    }

    public <T> T create(Class<T> service) {
        return RetrofitManager.Holder.INSTANCE.create(service);
    }
}
