package com.elveza.service.trade.req.holding;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.assets.GgtAssetsRequestBuilder;

/**
 * Asks for the HK connect holdings (5033, the reply carries the assets too), as the holdings list
 * names it.
 */
public class HoldingRequestBuilder extends GgtAssetsRequestBuilder {

    public HoldingRequestBuilder(String market, String stockCode, String holder, String currency, String dwc,
                                 String direction, int count) {
        super(market, stockCode, holder, currency, dwc, direction, count);
    }

    public TradeRequest createRequest() {
        return build();
    }
}
