package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.fund.BillResponse;

/**
 * The reply to message 5002: the HK connect statement of deals between two days ({@link BillResponse}).
 */
public class Msg5002Response extends BillResponse {

    public Msg5002Response(TradeNetworkResponse response) {
        super(response);
    }
}
