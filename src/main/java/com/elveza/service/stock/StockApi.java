package com.elveza.service.stock;

import com.elveza.service.bean.BullishBearishResp;
import com.elveza.service.bean.BullishBearishWriteResp;
import com.elveza.service.bean.ImportantEventResp;
import com.elveza.service.bean.MarketDataListResp;
import com.elveza.service.bean.QuanXiResp;
import com.elveza.service.bean.RZRQInfo;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.Call;

/** The stock data web services of {@link StockService}: each a GET of the whole address, with the parameters as its query. */
interface StockApi {

    @GET("{url}")
    Call<QuanXiResp> requestQuanXi(@Path(value = "url", encoded = true) String url, @QueryMap Map<String, Object> params);

    @GET("{url}")
    Call<ImportantEventResp> requestImportantEvents(@Path(value = "url", encoded = true) String url, @QueryMap Map<String, Object> params);

    @GET("{url}")
    Call<BullishBearishResp> requestBullishBearish(@Path(value = "url", encoded = true) String url, @QueryMap Map<String, Object> params);

    @GET("{url}")
    Call<BullishBearishWriteResp> requestBullishBearishWrite(@Path(value = "url", encoded = true) String url, @QueryMap Map<String, Object> params);

    @GET("{url}")
    Call<MarketDataListResp<RZRQInfo>> requestRzrqInfo(@Path(value = "url", encoded = true) String url, @QueryMap Map<String, Object> params);
}
