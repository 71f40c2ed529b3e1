package com.elveza.service.trade.req.fund;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks for the holder accounts with their rights (the HK connect among them).
 * The request is the common header alone.
 */
public class GgtPrivilegeRequestBuilder extends AbstractTradeReq {

    public GgtPrivilegeRequestBuilder() {
        type = 2014;
    }

    @Override
    public TradeRequest buildRequest() {
        return newRequest();
    }

    public TradeRequest createRequest() {
        return build();
    }
}

