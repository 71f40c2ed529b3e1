package com.elveza.service.trade.req.fund;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks for the holdings (message given by the caller, 303): market, one code or all, cursor, how
 * many (0 for all), currency (empty for all).
 * Body after the header: market 4, stockCode 32, dwc 32, count int, currency 4.
 */
public class HoldingsRequest extends AbstractTradeReq {

    private String market;
    private String stockCode;
    private String dwc;
    private int count;
    private String currency;

    public HoldingsRequest(short type, String market, String stockCode, String dwc, int count, String currency) {
        this.market = market;
        this.stockCode = stockCode;
        this.dwc = dwc;
        this.count = count;
        this.currency = currency;
        this.type = type;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(4, market);
        request.writeText(32, stockCode);
        request.writeText(32, dwc);
        request.writeInt(count);
        request.writeText(4, currency);
        return request;
    }
}

