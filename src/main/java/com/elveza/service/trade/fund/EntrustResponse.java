package com.elveza.service.trade.fund;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The reply to placing an entrust (201): after the common header, the entrust number 32.
 */
public class EntrustResponse extends CommonResponse {

    private String entrustNo;

    public EntrustResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        entrustNo = dr.readText(32);
    }

    public String getEntrustNo() {
        return entrustNo;
    }
}
