package com.elveza.service.live.api;

import com.elveza.service.live.bean.BannersResponse;
import com.elveza.service.live.bean.ChannelsResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import b.b_2;

/**
 * The live broadcast service: its channel list and its banners.
 */
interface LiveService {

    @GET("{address}/channels")
    b_2<ChannelsResponse> fetchChannels(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);

    @GET("{address}/banners")
    b_2<BannersResponse> fetchBanners(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);
}
