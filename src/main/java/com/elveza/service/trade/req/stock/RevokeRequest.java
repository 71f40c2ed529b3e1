/*
 * Packs a cancel of the day's entrusts as message 202: buildRequest writes a count, then each
 * entrust's number, market and code in fixed widths. The credit, fund and revoke cancels reuse
 * this body, and the credit one sets its type to 1202 after this constructor runs.
 */
package com.elveza.service.trade.req.stock;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.bean.DailyEntrustC;
import com.elveza.service.trade.req.AbstractTradeReq;

import java.util.List;

/**
 * Cancels entrusts (202). Body after the header: count (int), then per entrust its number 32,
 * market 4 and code 32.
 */
public class RevokeRequest extends AbstractTradeReq {

    private final List<? extends DailyEntrustC> entrusts;

    public RevokeRequest(List<? extends DailyEntrustC> entrusts) {
        this.entrusts = entrusts;
        type = 202;
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        // A null list is written as a count of 0 with no rows, so the count always matches the
        // rows that follow.
        request.writeInt(entrusts == null ? 0 : entrusts.size());
        if (entrusts != null) {
            for (DailyEntrustC entrust : entrusts) {
                request.writeText(32, entrust.mWtbh);
                request.writeText(4, entrust.mMarket);
                request.writeText(32, entrust.mZqdm);
            }
        }
        return request;
    }
}
