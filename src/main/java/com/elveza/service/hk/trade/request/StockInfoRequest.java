package com.elveza.service.hk.trade.request;

/** The trade data of a stock (last price, currency, lot). */
public class StockInfoRequest extends BaseRequest {
    public StockInfoRequest(String market, String stockCode) {
        put("scdm", market);
        put("zqdm", stockCode);
    }
}
