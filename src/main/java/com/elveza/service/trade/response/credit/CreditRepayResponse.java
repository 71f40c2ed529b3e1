/*
 * Parses a direct repayment reply in its constructor into CreditRepayResult rows, each filled from
 * two 32-wide text fields in wire order. isSilent looks only at the message, not at the status, so
 * it is also true for a successful reply that has no message.
 */
package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.credit.CreditRepayResult;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/** A direct repayment's reply (1203): count (int), then per row the amount repaid 32, unpaid 32. */
public class CreditRepayResponse extends CommonResponse {

    private final List<CreditRepayResult> dataList = new ArrayList<CreditRepayResult>();

    public CreditRepayResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, dataList, new RowReader<CreditRepayResult>() {
            @Override
            public CreditRepayResult read(TradeDataReader dr) {
                CreditRepayResult r = new CreditRepayResult();
                // The repaid amount comes before the unpaid one on the wire, so swapping these two
                // reads would swap the values.
                r.mSjhkje = dr.readText(32);
                r.mWhje = dr.readText(32);
                return r;
            }
        });
    }

    public List<CreditRepayResult> getDataList() {
        return dataList;
    }

    /** A refusal without a message is not shown. */
    public boolean isSilent() {
        return getMessage() == null || getMessage().length() == 0;
    }
}
