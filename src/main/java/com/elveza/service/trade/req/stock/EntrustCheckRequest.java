package com.elveza.service.trade.req.stock;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks what an entrust may be (2003): the account's market and holder for the code, the maximum
 * quantity at the price (cash for a buy, holdings for a sell), lot size, fee and risk notes.
 * Body after the header: stockCode 32, stockName 32, action 8, price 32, hk int, and a pending
 * price 32 and quantity 32 (empty unless a pending order is checked).
 */
public class EntrustCheckRequest extends AbstractTradeReq {

    private String stockCode;
    private String stockName;
    private String action;
    private String price;
    private int hk;
    private String pendingPrice = "";
    private String pendingQuota = "";

    public EntrustCheckRequest(String stockCode, String stockName, String action, String price, int hk) {
        this.stockCode = stockCode;
        this.stockName = stockName;
        this.action = action;
        this.price = price;
        this.hk = hk;
        type = 2003;
    }

    public EntrustCheckRequest(String stockCode, String stockName, String action, String price, int hk,
                               String pendingPrice, String pendingQuota) {
        this(stockCode, stockName, action, price, hk);
        this.pendingPrice = pendingPrice;
        this.pendingQuota = pendingQuota;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(32, stockCode);
        request.writeText(32, stockName);
        request.writeText(8, action);
        request.writeText(32, price);
        request.writeInt(hk);
        request.writeText(32, pendingPrice);
        request.writeText(32, pendingQuota);
        return request;
    }
}
