package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.fund.BillResponse;

/**
 * The reply to message 5001: the HK connect deals not settled yet ({@link BillResponse}).
 */
public class Msg5001Response extends BillResponse {

    public Msg5001Response(TradeNetworkResponse response) {
        super(response);
    }
}
