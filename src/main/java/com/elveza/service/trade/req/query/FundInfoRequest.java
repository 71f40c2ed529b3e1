package com.elveza.service.trade.req.query;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks for the fund holdings bound to the cash account, from a cursor (empty for the first page).
 * Body after the header: dwc 32.
 */
public class FundInfoRequest extends AbstractTradeReq {

    private String dwc;

    public FundInfoRequest(String dwc) {
        this.dwc = dwc;
        type = 601;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(32, dwc);
        return request;
    }
}

