package com.elveza.android.network.connect.http.retrofit.factory;

import com.elveza.android.network.connect.http.retrofit.RetrofitManager;

/** Makes the app's HTTP service interfaces, as {@link RetrofitManager} does. */
public class ServiceFactory {

    public static final ServiceFactory instance = new ServiceFactory();

    public <T> T create(Class<T> service) {
        return RetrofitManager.Holder.INSTANCE.create(service);
    }
}
