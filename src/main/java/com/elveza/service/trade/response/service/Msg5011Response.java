package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;

/**
 * The reply to message 5011: the HK connect entrusts of the day ({@link GgtEntrustListResponse}).
 */
public class Msg5011Response extends GgtEntrustListResponse {
    public Msg5011Response(TradeNetworkResponse response) {
        super(response);
    }
}
