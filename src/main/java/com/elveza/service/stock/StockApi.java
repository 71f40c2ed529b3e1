package com.elveza.service.stock;

import com.elveza.service.bean.BullishBearishResp;
import com.elveza.service.bean.BullishBearishWriteResp;
import com.elveza.service.bean.ImportantEventResp;
import com.elveza.service.bean.MarketDataListResp;
import com.elveza.service.bean.QuanXiResp;
import com.elveza.service.bean.RZRQInfo;

import java.util.Map;

import b.b.f;
import b.b.s;
import b.b.u;
import b.b_2;

/** The stock data web services of {@link StockService}: each a GET of the whole address, with the parameters as its query. */
interface StockApi {

    @f(a = "{url}")
    b_2<QuanXiResp> requestQuanXi(@s(a = "url", b = true) String url, @u Map<String, Object> params);

    @f(a = "{url}")
    b_2<ImportantEventResp> requestImportantEvents(@s(a = "url", b = true) String url, @u Map<String, Object> params);

    @f(a = "{url}")
    b_2<BullishBearishResp> requestBullishBearish(@s(a = "url", b = true) String url, @u Map<String, Object> params);

    @f(a = "{url}")
    b_2<BullishBearishWriteResp> requestBullishBearishWrite(@s(a = "url", b = true) String url, @u Map<String, Object> params);

    @f(a = "{url}")
    b_2<MarketDataListResp<RZRQInfo>> requestRzrqInfo(@s(a = "url", b = true) String url, @u Map<String, Object> params);
}
