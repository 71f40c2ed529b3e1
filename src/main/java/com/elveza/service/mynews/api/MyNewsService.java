package com.elveza.service.mynews.api;

import com.elveza.service.mynews.bean.selfmsg.SelfMsgData;
import com.elveza.service.news.bean.PortfolioResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.Call;

/**
 * The user's news service: the news columns kept for the user (read and changed), and the
 * messages of the self-selected stocks and of the followed portfolios. Each address is a whole
 * URL.
 */
interface MyNewsService {

    @GET
    Call<String> fetchColumns(@Url String address, @QueryMap Map<String, Object> params);

    @POST
    Call<String> updateColumns(@Url String address, @QueryMap Map<String, Object> params);

    @GET
    Call<SelfMsgData> fetchSelfMessages(@Url String address, @QueryMap Map<String, Object> params);

    @GET
    Call<PortfolioResult> fetchPortfolio(@Url String address, @QueryMap Map<String, Object> params);
}
