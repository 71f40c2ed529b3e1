/*
 * Reads the per-entrust outcomes of a cancel request into RevokeResult rows through readRows. It
 * also exposes the reply's overall status and message under several getter names.
 */
package com.elveza.service.trade.response.stock;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.RevokeResult;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to cancelling entrusts (202). After the common header: count (int), then per entrust
 * its number 32, status (int, 0 cancelled), note 255 and message 255.
 */
public class RevokeResponse extends CommonResponse {

    private final ArrayList<RevokeResult> revokeResults = new ArrayList<RevokeResult>();

    public RevokeResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, revokeResults, new RowReader<RevokeResult>() {
            @Override
            public RevokeResult read(TradeDataReader in) {
                RevokeResult result = new RevokeResult();
                result.mWtbh = in.readText(32);
                // The status is an int between two text fields, so readInt must stay here to keep
                // the note and the message aligned.
                result.mStatus = in.readInt();
                result.mCdsm = in.readText(255);
                result.mMessage = in.readText(255);
                return result;
            }
        });
    }

    /**
     * This getter and getErrorMessage both return the inherited getMessage, and getErrorCode
     * returns getStatus. The reply as a whole and each row therefore carry separate statuses.
     */
    public String getResponseMessage() {
        return getMessage();
    }

    public int getErrorCode() {
        return getStatus();
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public ArrayList<RevokeResult> getRevokeResults() {
        return revokeResults;
    }

    @Override
    public List getList() {
        // Returns the same list object as getRevokeResults.
        return revokeResults;
    }
}
