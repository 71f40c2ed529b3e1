package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.DailyEntrust;
import com.elveza.service.trade.bean.DailyEntrustC;
import com.elveza.service.trade.response.revoke.EntrustListResponse;

/**
 * The day's entrusts (304), in the layout of {@link EntrustListResponse}, as {@link DailyEntrust}
 * rows.
 */
public class Msg304Response extends EntrustListResponse {

    public Msg304Response(TradeNetworkResponse response) {
        super(response);
    }

    @Override
    protected DailyEntrustC newEntrust() {
        return new DailyEntrust();
    }
}
