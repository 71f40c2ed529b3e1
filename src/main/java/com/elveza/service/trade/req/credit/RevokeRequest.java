package com.elveza.service.trade.req.credit;

import com.elveza.service.trade.bean.MGDailyEntrustC;

import java.util.List;

/** Cancels credit entrusts (1202); the body is that of the A-share cancel (202). */
public class RevokeRequest extends com.elveza.service.trade.req.stock.RevokeRequest {

    public RevokeRequest(List<MGDailyEntrustC> entrusts) {
        super(entrusts);
        type = 1202;
    }
}
