package com.elveza.service.trade.req.stock;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks for the account's cash in a currency (message given by the caller, 2001).
 * Body after the header: currency 4.
 */
public class AssetsRequest extends AbstractTradeReq {

    private String currency;

    public AssetsRequest(short type, String currency) {
        this.currency = currency;
        this.type = type;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(4, currency);
        return request;
    }
}

