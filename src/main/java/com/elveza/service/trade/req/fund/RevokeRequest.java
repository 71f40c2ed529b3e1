package com.elveza.service.trade.req.fund;

import com.elveza.service.trade.bean.DailyEntrustC;

import java.util.List;

/**
 * Cancels entrusts; the same request as {@link com.elveza.service.trade.req.stock.RevokeRequest}.
 */
public class RevokeRequest extends com.elveza.service.trade.req.stock.RevokeRequest {

    public RevokeRequest(List<? extends DailyEntrustC> entrusts) {
        super(entrusts);
    }
}
