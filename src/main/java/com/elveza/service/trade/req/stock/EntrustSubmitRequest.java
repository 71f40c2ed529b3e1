package com.elveza.service.trade.req.stock;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Places an entrust: direction, market, holder account, code, price, quantity, and 1 for the HK
 * connect.
 * Body after the header: action 8, market 4, gddm 32, stockCode 32, price 32, amount 32, hk int.
 */
public class EntrustSubmitRequest extends AbstractTradeReq {

    private String action;
    private String market;
    private String gddm;
    private String stockCode;
    private String price;
    private String amount;
    private int hk;

    public EntrustSubmitRequest(String action, String market, String gddm, String stockCode, String price, String amount, int hk) {
        this.action = action;
        this.market = market;
        this.gddm = gddm;
        this.stockCode = stockCode;
        this.price = price;
        this.amount = amount;
        this.hk = hk;
        type = 201;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(8, action);
        request.writeText(4, market);
        request.writeText(32, gddm);
        request.writeText(32, stockCode);
        request.writeText(32, price);
        request.writeText(32, amount);
        request.writeInt(hk);
        return request;
    }
}

