package com.elveza.service.trade.req.ggt;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

/**
 * Asks for the HK connect entrusts or deals: of the day (5011 entrusts, 5012 deals) or of a
 * period of past days (5013 entrusts, 5015 deals). Body after the header: first day 32, last day
 * 32 (yyyyMMdd; empty for the day's).
 */
public class GgtEntrustQueryRequest extends AbstractTradeReq {

    public static final short DAILY_ENTRUSTS = 5011;
    public static final short DAILY_DEALS = 5012;
    public static final short HISTORY_ENTRUSTS = 5013;
    public static final short HISTORY_DEALS = 5015;

    private final String beginDate;
    private final String endDate;

    public GgtEntrustQueryRequest(short type, String beginDate, String endDate) {
        this.type = type;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(32, beginDate);
        request.writeText(32, endDate);
        return request;
    }
}
