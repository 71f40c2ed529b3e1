package com.elveza.service.hk.trade.request;

/** The money that may buy a stock, in its currency. */
public class UsableMoneyRequest extends BaseRequest {
    public UsableMoneyRequest(String fundId, String stockCode) {
        put("zjzh", fundId);
        put("zqdm", stockCode);
    }
}
