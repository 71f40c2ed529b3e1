package com.elveza.service.trade.req.ggt;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.bean.ggt.GGTDailyEntrust;
import com.elveza.service.trade.req.AbstractTradeReq;

import java.util.List;

/**
 * Cancels HK connect entrusts (5016); answered as a cancel of the day's entrusts (202). Body after
 * the header: count (int), then per entrust its number 32, market 4 and code 32.
 */
public class GgtRevokeRequest extends AbstractTradeReq {

    public static final short REVOKE = 5016;

    private final List<GGTDailyEntrust> entrusts;

    public GgtRevokeRequest(List<GGTDailyEntrust> entrusts) {
        this.entrusts = entrusts;
        type = REVOKE;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeInt(entrusts.size());
        for (GGTDailyEntrust entrust : entrusts) {
            request.writeText(32, entrust.mWtbh32);
            request.writeText(4, entrust.mMarket4);
            request.writeText(32, entrust.mZqdm32);
        }
        return request;
    }
}
