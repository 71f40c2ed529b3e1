package com.elveza.service.trade.req.time;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks whether trading is open now, with the server's time.
 * The request is the common header alone.
 */
public class TradeTimeRequest extends AbstractTradeReq {

    public TradeTimeRequest() {
        type = 112;
    }

    @Override
    public TradeRequest buildRequest() {
        return newRequest();
    }
}

