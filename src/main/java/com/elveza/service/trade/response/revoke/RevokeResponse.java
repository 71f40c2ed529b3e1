package com.elveza.service.trade.response.revoke;

import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The reply to cancelling entrusts; read as {@link
 * com.elveza.service.trade.response.stock.RevokeResponse}.
 */
public class RevokeResponse extends com.elveza.service.trade.response.stock.RevokeResponse {

    public RevokeResponse(TradeNetworkResponse response) {
        super(response);
    }
}
