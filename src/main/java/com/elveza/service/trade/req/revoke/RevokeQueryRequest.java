package com.elveza.service.trade.req.revoke;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks for the day's entrusts that can still be cancelled, from a market and cursor (empty for
 * all, first page).
 * Body after the header: market 4, dwc 32.
 */
public class RevokeQueryRequest extends AbstractTradeReq {

    private String market;
    private String dwc;

    public RevokeQueryRequest(String market, String dwc) {
        this.market = market;
        this.dwc = dwc;
        type = 305;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(4, market);
        request.writeText(32, dwc);
        return request;
    }
}

