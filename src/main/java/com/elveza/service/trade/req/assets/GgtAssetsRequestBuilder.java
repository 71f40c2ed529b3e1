package com.elveza.service.trade.req.assets;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks for the HK connect account's assets and holdings (5033): market, one code or all, holder,
 * currency, cursor, direction (empty for all), how many (0 for all).
 * Body after the header: market 4, stockCode 32, holder 32, currency 4, dwc 32, direction 4,
 * count int.
 */
public class GgtAssetsRequestBuilder extends AbstractTradeReq {

    private final String market;
    private final String stockCode;
    private final String holder;
    private final String currency;
    private final String dwc;
    private final String direction;
    private final int count;

    public GgtAssetsRequestBuilder(String market, String stockCode, String holder, String currency, String dwc,
                                   String direction, int count) {
        this.market = market;
        this.stockCode = stockCode;
        this.holder = holder;
        this.currency = currency;
        this.dwc = dwc;
        this.direction = direction;
        this.count = count;
        this.type = 5033;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(4, market);
        request.writeText(32, stockCode);
        request.writeText(32, holder);
        request.writeText(4, currency);
        request.writeText(32, dwc);
        request.writeText(4, direction);
        request.writeInt(count);
        return request;
    }
}
