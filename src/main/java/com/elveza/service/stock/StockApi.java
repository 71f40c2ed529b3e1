/*
 * Declares Retrofit GET calls whose @Url gives the full address, replacing any base URL, and whose
 * map entries become query parameters that Retrofit escapes itself. Each call is typed to its own
 * response bean.
 */
package com.elveza.service.stock;

import com.elveza.service.bean.BullishBearishResp;
import com.elveza.service.bean.BullishBearishWriteResp;
import com.elveza.service.bean.ImportantEventResp;
import com.elveza.service.bean.MarketDataListResp;
import com.elveza.service.bean.QuanXiResp;
import com.elveza.service.bean.RZRQInfo;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.Call;

/** The stock data web services of {@link StockService}: each a GET of the whole address, with the parameters as its query. */
interface StockApi {

    /**
     * Retrofit rejects a null key or value in the query map with an IllegalArgumentException when
     * building the request, so callers leave such entries out.
     */
    @GET
    Call<QuanXiResp> requestQuanXi(@Url String url, @QueryMap Map<String, Object> params);

    @GET
    Call<ImportantEventResp> requestImportantEvents(@Url String url, @QueryMap Map<String, Object> params);

    @GET
    Call<BullishBearishResp> requestBullishBearish(@Url String url, @QueryMap Map<String, Object> params);

    @GET
    Call<BullishBearishWriteResp> requestBullishBearishWrite(@Url String url, @QueryMap Map<String, Object> params);

    @GET
    Call<MarketDataListResp<RZRQInfo>> requestRzrqInfo(@Url String url, @QueryMap Map<String, Object> params);
}
