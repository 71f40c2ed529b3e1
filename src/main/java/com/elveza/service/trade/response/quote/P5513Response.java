package com.elveza.service.trade.response.quote;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.network.data.MinuteData;
import com.elveza.android.sdk.net.socket.protocol.p5513.P5513;

/**
 * Reads the answer of a {@link com.elveza.service.trade.req.quote.P5513Request} (HK minutes) into
 * minute rows as {@link P5066Response} does.
 */
public final class P5513Response {

    private P5513Response() {
    }

    public static MinuteData parse(Job job, short requestId) {
        DataBundle answer = job == null ? null : job.getResponse();
        return P5066Response.rows(answer == null ? null : answer.get(P5513.MINUTE_LIST), P5513.TIME, P5513.PRICE,
                P5513.AVG_PRICE, P5513.VOLUME);
    }
}
