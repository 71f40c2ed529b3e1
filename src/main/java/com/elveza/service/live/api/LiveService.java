package com.elveza.service.live.api;

import com.elveza.service.live.bean.BannersResponse;
import com.elveza.service.live.bean.ChannelsResponse;

import java.util.Map;

import b.b.f;
import b.b.s;
import b.b.u;
import b.b_2;

/**
 * The live broadcast service: its channel list and its banners.
 */
interface LiveService {

    @f(a = "{address}/channels")
    b_2<ChannelsResponse> fetchChannels(@s(a = "address", b = true) String address, @u Map<String, Object> params);

    @f(a = "{address}/banners")
    b_2<BannersResponse> fetchBanners(@s(a = "address", b = true) String address, @u Map<String, Object> params);
}
