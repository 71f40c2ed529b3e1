/*
 * Declares two package-private Retrofit GETs whose relative path begins with a caller-given
 * address, inserted unescaped because encoded is true, then channels or banners; each map entry
 * becomes a query parameter.
 */
package com.elveza.service.live.api;

import com.elveza.service.live.bean.BannersResponse;
import com.elveza.service.live.bean.ChannelsResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.Call;

/**
 * The live broadcast service: its channel list and its banners.
 */
interface LiveService {

    @GET("{address}/channels")
    Call<ChannelsResponse> fetchChannels(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);

    @GET("{address}/banners")
    Call<BannersResponse> fetchBanners(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);
}
