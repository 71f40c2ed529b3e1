package com.elveza.android.network.connect.http.service;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.network.connect.http.client.HttpClientProvider;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Makes the app's HTTP service interfaces that are annotated with Retrofit's own request
 * annotations. Each method's address is a whole URL, so the base URL is never used; String
 * answers stay plain text, others are read with Gson, and callbacks run on the main thread.
 */
public class ServiceCreator {

    public static class Holder {
        public static final ServiceCreator INSTANCE = new ServiceCreator();
    }

    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://localhost/")
            .client(HttpClientProvider.getClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(new Executor() {
                private final Handler main = new Handler(Looper.getMainLooper());

                @Override
                public void execute(Runnable command) {
                    main.post(command);
                }
            })
            .build();

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
