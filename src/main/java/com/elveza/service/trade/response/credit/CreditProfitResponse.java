package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.credit.CreditAssets;

import java.util.List;

/**
 * The credit account's holdings' market value and floating profit (1224), in the rows of the
 * assets reply.
 */
public class CreditProfitResponse extends CreditAssetsParser {

    public CreditProfitResponse(TradeNetworkResponse response) {
        super(response);
    }

    public List<CreditAssets> getProfitList() {
        return getDataList();
    }
}
