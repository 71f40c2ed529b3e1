package com.elveza.service.hk.trade.request;

/** How many shares the cash (and the margin) may buy at a price. */
public class BuySellCountRequest extends BaseRequest {
    public BuySellCountRequest(String fundId, String market, String stockCode, String amount, String tradeType,
                               String currency, String price) {
        put("zjzh", fundId);
        put("scdm", market);
        put("zqdm", stockCode);
        put("wtsl", amount);
        put("mmlb", tradeType);
        put("hbdm", currency);
        put("wtjg", price);
    }
}
