package com.elveza.android.network.connect.http.retrofit;

import com.elveza.android.network.connect.http.service.ServiceCreator;

/**
 * Makes the app's HTTP service interfaces; hands on to {@link ServiceCreator}'s Retrofit (whole
 * URLs, String answers as plain text, others through Gson, callbacks on the main thread).
 */
public class RetrofitManager {

    public static class Holder {
        public static final RetrofitManager INSTANCE = new RetrofitManager();
    }

    public <T> T create(Class<T> service) {
        return ServiceCreator.Holder.INSTANCE.create(service);
    }
}
