package com.elveza.service.gmxx.manager;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.Call;

/** The school's (公募信息) server; each address is a whole URL. */
interface GmxxService {

    @GET("{address}")
    Call<String> fetch(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);
}
