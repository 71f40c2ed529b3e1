/*
 * The holdings reply, read exactly as PositionListResponse reads it, with nothing added.
 */
package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The holdings (303).
 */
public class Msg303Response extends PositionListResponse {

    public Msg303Response(TradeNetworkResponse response) {
        super(response);
    }
}
