package com.elveza.service.trade.req.fund;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks for the holdings with the account's assets: market, one code or all, currency (empty for
 * all).
 * Body after the header: market 4, stockCode 32, currency 4.
 */
public class HoldingsDetailRequest extends AbstractTradeReq {

    private String market;
    private String stockCode;
    private String currency;

    public HoldingsDetailRequest(String market, String stockCode, String currency) {
        this.market = market;
        this.stockCode = stockCode;
        this.currency = currency;
        type = 2016;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(4, market);
        request.writeText(32, stockCode);
        request.writeText(4, currency);
        return request;
    }
}

