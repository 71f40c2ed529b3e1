package com.elveza.service.gmxx.manager;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.Call;

/** The school's (公募信息) server; each address is a whole URL. */
interface GmxxService {

    @GET
    Call<String> fetch(@Url String address, @QueryMap Map<String, Object> params);
}
