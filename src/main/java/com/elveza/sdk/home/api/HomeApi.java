/*
 * Declares the Retrofit endpoints for the home feature; each method builds a Call that nothing
 * sends until the caller executes or enqueues it, which HomeRequests does. Most take the host as
 * an encoded path segment, so a full scheme-and-host string passes through unescaped. The rest
 * take a complete URL that replaces the base URL.
 */
package com.elveza.sdk.home.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import com.elveza.sdk.home.bean.FlowRequestBody;
import com.elveza.sdk.home.bean.me.SignedReply;
import com.elveza.sdk.home.bean.old.MarketAdRequest;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.sdk.home.bean.old.ServiceMessageReply;

import java.util.Map;

public interface HomeApi {

    @GET("{address}/messagecenter/servicemessagelist")
    Call<ServiceMessageReply> getServiceMessages(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);

    @GET("{address}/infoService")
    Call<String> getMarketInfo(@Path(value = "address", encoded = true) String address, @QueryMap(encoded = true) Map<String, Object> params);

    /**
     * The given string is the whole request URL, and a Call<String> result needs a converter that
     * can turn the body into a String.
     */
    @GET
    Call<String> getByUrl(@Url String address);

    @GET
    Call<String> getPlainByUrl(@Url String address);

    @GET
    Call<String> getRawByUrl(@Url String address);

    @Headers("Content-Type: application/json")
    @POST("{address}/infoAdviseService")
    Call<String> postFlow(@Path(value = "address", encoded = true) String address, @Body FlowRequestBody body);

    @Headers("Content-Type: application/json")
    @POST("{address}/infoService")
    Call<MarketAdResponse> postMarketAd(@Path(value = "address", encoded = true) String address, @Body MarketAdRequest request);

    /**
     * Form-encoded, so each map entry becomes a body field, and Retrofit rejects null keys or
     * values in the map.
     */
    @FormUrlEncoded
    @POST("{address}/integralSystem/Signing")
    Call<SignedReply> signIn(@Path(value = "address", encoded = true) String address, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{address}/integralSystem/GetSignInfo")
    Call<SignedReply> getSignInfo(@Path(value = "address", encoded = true) String address, @FieldMap Map<String, Object> params);

}
