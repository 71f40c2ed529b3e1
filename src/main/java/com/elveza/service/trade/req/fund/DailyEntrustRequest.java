package com.elveza.service.trade.req.fund;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks for the day's entrusts: kind and id (empty for all), cursor of the last row shown,
 * currency (empty for all).
 * Body after the header: queryType 4, queryId 32, dwc 32, currency 4.
 */
public class DailyEntrustRequest extends AbstractTradeReq {

    private String queryType;
    private String queryId;
    private String dwc;
    private String currency;

    public DailyEntrustRequest(String queryType, String queryId, String dwc, String currency) {
        this.queryType = queryType;
        this.queryId = queryId;
        this.dwc = dwc;
        this.currency = currency;
        type = 304;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(4, queryType);
        request.writeText(32, queryId);
        request.writeText(32, dwc);
        request.writeText(4, currency);
        return request;
    }
}

