package com.elveza.service.mynews.api;

import com.elveza.service.mynews.bean.selfmsg.SelfMsgData;
import com.elveza.service.news.bean.PortfolioResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.Call;

/**
 * The user's news service: the news columns kept for the user (read and changed), and the
 * messages of the self-selected stocks and of the followed portfolios. Each address is a whole
 * URL.
 */
interface MyNewsService {

    @GET("{address}")
    Call<String> fetchColumns(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);

    @POST("{address}")
    Call<String> updateColumns(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);

    @GET("{address}")
    Call<SelfMsgData> fetchSelfMessages(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);

    @GET("{address}")
    Call<PortfolioResult> fetchPortfolio(@Path(value = "address", encoded = true) String address, @QueryMap Map<String, Object> params);
}
