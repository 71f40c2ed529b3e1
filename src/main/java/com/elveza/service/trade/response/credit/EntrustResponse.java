package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.credit.CreditEntrustResult;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/** A credit entrust's reply (1201): count (int), then per entrust its number 32. */
public class EntrustResponse extends CommonResponse {

    private final List<CreditEntrustResult> results = new ArrayList<CreditEntrustResult>();

    public EntrustResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, results, new RowReader<CreditEntrustResult>() {
            @Override
            public CreditEntrustResult read(TradeDataReader dr) {
                CreditEntrustResult r = new CreditEntrustResult();
                r.mWtbh = dr.readText(32);
                return r;
            }
        });
    }

    public List<CreditEntrustResult> getEntrustResults() {
        return results;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    /** A session timeout is handled by the trade pages' logout; nothing is shown for it. */
    public boolean isErrorHandled() {
        return isSessionTimeout();
    }
}
