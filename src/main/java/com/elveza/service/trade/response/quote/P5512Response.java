package com.elveza.service.trade.response.quote;

import com.elveza.android.lib.job.jobs.Job;
import com.elveza.service.trade.bean.quote.BuySellFiveRespData;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;

/**
 * Reads the answer of a {@link com.elveza.service.trade.req.quote.P5512Request}: the HK quote
 * server answers with the fields of P5056 under the same names.
 */
public final class P5512Response {

    private P5512Response() {
    }

    public static boolean parse(Job job, StockGroupPriceData priceData, BuySellFiveRespData five, short requestId) {
        return P5056Response.parse(job, priceData, five, requestId);
    }
}
