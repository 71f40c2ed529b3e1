package com.elveza.service.hk.trade.request;

/** The account's assets (total, cash, buying power, market value, profits) in a currency. */
public class HkFundInfoRequest extends HkTradeRequest {
    public HkFundInfoRequest(String fundId, String currency) {
        put("zjzh", fundId);
        put("hbdm", currency);
    }
}
