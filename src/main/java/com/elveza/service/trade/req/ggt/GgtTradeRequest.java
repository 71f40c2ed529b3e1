package com.elveza.service.trade.req.ggt;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * An HK connect trade request through a channel (HG the Shanghai, S the Shenzhen connect): a
 * stock's trade data (5030), what may be bought or sold at a price (5031), an entrust (5032).
 * Body after the header: market 4, stockCode 32, price 32, amount 32, direction 4 (B or S),
 * order type 4.
 */
public class GgtTradeRequest extends AbstractTradeReq {

    public static final short STOCK_INFO = 5030;
    public static final short MAX_QUANTITY = 5031;
    public static final short ENTRUST = 5032;

    private final String market;
    private final String stockCode;
    private final String price;
    private final String amount;
    private final String direction;
    private final String orderType;

    public GgtTradeRequest(short type, String market, String stockCode, String price, String amount,
                           String direction, String orderType) {
        this.type = type;
        this.market = market;
        this.stockCode = stockCode;
        this.price = price;
        this.amount = amount;
        this.direction = direction;
        this.orderType = orderType;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(4, market);
        request.writeText(32, stockCode);
        request.writeText(32, price);
        request.writeText(32, amount);
        request.writeText(4, direction);
        request.writeText(4, orderType);
        return request;
    }
}
