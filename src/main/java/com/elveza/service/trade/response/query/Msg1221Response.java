package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.DailyEntrustC;
import com.elveza.service.trade.bean.MGDailyEntrustC;
import com.elveza.service.trade.response.revoke.EntrustListResponse;

/**
 * The reply to message 1221: the credit account's entrusts of the day that can be cancelled, in
 * the rows of the A-share list (305).
 */
public class Msg1221Response extends EntrustListResponse {

    public Msg1221Response(TradeNetworkResponse response) {
        super(response);
    }

    @Override
    protected DailyEntrustC newEntrust() {
        return new MGDailyEntrustC();
    }
}
