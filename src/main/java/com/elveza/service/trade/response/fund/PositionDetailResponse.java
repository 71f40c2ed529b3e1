package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.Assets;
import com.elveza.service.trade.fund.AssetsResponse;

/**
 * The holdings with the account's assets (2016): after the common header, one assets row as
 * {@link AssetsResponse} lays it out, then the holdings as {@link PositionListResponse}.
 */
public class PositionDetailResponse extends PositionListResponse {

    private Assets assets;

    public PositionDetailResponse(TradeNetworkResponse response) {
        super(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        assets = AssetsResponse.readAssets(dr);
        readPositions(dr);
    }

    public Assets getAssets() {
        return assets;
    }
}
