/*
 * Parses the credit cancel reply in its constructor into CreditRevokeResult rows, one per entrust,
 * each carrying its own status besides the reply's overall one. getResultCode and getErrorCode
 * both return the overall getStatus, and getResultMessage returns getMessage. getRevokeResults,
 * getResultList and getList all hand back the same list.
 */
package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.credit.CreditRevokeResult;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to cancelling credit entrusts (1202), read as the A-share one (202): count (int), then
 * per entrust its number 32, status (int, 0 cancelled), note 255 and message 255.
 */
public class RevokeResponse extends CommonResponse {

    private final ArrayList<CreditRevokeResult> revokeResults = new ArrayList<CreditRevokeResult>();

    public RevokeResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, revokeResults, new RowReader<CreditRevokeResult>() {
            @Override
            public CreditRevokeResult read(TradeDataReader in) {
                CreditRevokeResult result = new CreditRevokeResult();
                result.mWtbh = in.readText(32);
                // The per-entrust status is an int, not text, read between the number and the
                // note. It gives each entrust's own outcome, which is separate from getStatus.
                result.mStatus = in.readInt();
                result.mCdsm = in.readText(255);
                result.mMessage = in.readText(255);
                return result;
            }
        });
    }

    public int getResultCode() {
        return getStatus();
    }

    public String getResultMessage() {
        return getMessage();
    }

    public ArrayList<CreditRevokeResult> getRevokeResults() {
        return revokeResults;
    }

    public ArrayList<CreditRevokeResult> getResultList() {
        return revokeResults;
    }

    public int getErrorCode() {
        return getStatus();
    }

    @Override
    public List getList() {
        return revokeResults;
    }
}
