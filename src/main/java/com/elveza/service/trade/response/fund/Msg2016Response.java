package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The holdings with the account's assets (2016).
 */
public class Msg2016Response extends PositionDetailResponse {

    public Msg2016Response(TradeNetworkResponse response) {
        super(response);
    }
}
