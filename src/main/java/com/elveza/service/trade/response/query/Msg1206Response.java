package com.elveza.service.trade.response.query;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.DailyEntrustC;
import com.elveza.service.trade.bean.MGDailyEntrust;
import com.elveza.service.trade.response.revoke.EntrustListResponse;

/**
 * The reply to message 1206: the credit account's entrusts of the day, in the rows of the A-share
 * list (305).
 */
public class Msg1206Response extends EntrustListResponse {

    public Msg1206Response(TradeNetworkResponse response) {
        super(response);
    }

    @Override
    protected DailyEntrustC newEntrust() {
        return new MGDailyEntrust();
    }
}
