package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.fund.BillResponse;

/**
 * The reply to message 1210: the credit account's statement of deals between two days ({@link BillResponse}).
 */
public class Msg1210Response extends BillResponse {

    public Msg1210Response(TradeNetworkResponse response) {
        super(response);
    }
}
