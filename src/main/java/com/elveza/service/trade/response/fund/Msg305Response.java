/*
 * Reads the reply entirely as EntrustListResponse does; unlike Msg304Response, it does not
 * override newEntrust.
 */
package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.revoke.EntrustListResponse;

/**
 * The day's cancellable entrusts (305).
 */
public class Msg305Response extends EntrustListResponse {

    public Msg305Response(TradeNetworkResponse response) {
        super(response);
    }
}
