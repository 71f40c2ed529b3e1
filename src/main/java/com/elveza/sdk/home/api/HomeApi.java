package com.elveza.sdk.home.api;

import b.b_2;
import b.b.d;
import b.b.e;
import b.b.f;
import b.b.k;
import b.b.o;
import b.b.s;
import b.b.u;

import com.elveza.sdk.home.bean.FlowRequestBody;
import com.elveza.sdk.home.bean.me.SignedReply;
import com.elveza.sdk.home.bean.old.MarketAdRequest;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.sdk.home.bean.old.ServiceMessageReply;

import java.util.Map;

public interface HomeApi {

    @f(a = "{address}/messagecenter/servicemessagelist")
    b_2<ServiceMessageReply> getServiceMessages(@s(a = "address", b = true) String address, @u Map<String, Object> params);

    @f(a = "{address}/infoService")
    b_2<String> getMarketInfo(@s(a = "address", b = true) String address, @u(a = true) Map<String, Object> params);

    @f(a = "{address}")
    b_2<String> getByUrl(@s(a = "address", b = true) String address);

    @f(a = "{address}")
    b_2<String> getPlainByUrl(@s(a = "address", b = true) String address);

    @f(a = "{address}")
    b_2<String> getRawByUrl(@s(a = "address", b = true) String address);

    @k(a = "Content-Type: application/json")
    @o(a = "{address}/infoAdviseService")
    b_2<String> postFlow(@s(a = "address", b = true) String address, @b.b.a_2 FlowRequestBody body);

    @k(a = "Content-Type: application/json")
    @o(a = "{address}/infoService")
    b_2<MarketAdResponse> postMarketAd(@s(a = "address", b = true) String address, @b.b.a_2 MarketAdRequest request);

    @e
    @o(a = "{address}/integralSystem/Signing")
    b_2<SignedReply> signIn(@s(a = "address", b = true) String address, @d Map<String, Object> params);

    @e
    @o(a = "{address}/integralSystem/GetSignInfo")
    b_2<SignedReply> getSignInfo(@s(a = "address", b = true) String address, @d Map<String, Object> params);

}
