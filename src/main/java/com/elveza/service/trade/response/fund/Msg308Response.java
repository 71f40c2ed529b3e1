package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The reply to message 308: the A-share account's statement of deals between two days ({@link BillResponse}).
 */
public class Msg308Response extends BillResponse {

    public Msg308Response(TradeNetworkResponse response) {
        super(response);
    }
}
