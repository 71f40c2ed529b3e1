package com.elveza.service.trade.response.quote;

import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.network.data.MinuteData;
import com.elveza.android.sdk.net.socket.protocol.p5066.P5066;

import java.util.List;

/**
 * Reads the answer of a {@link com.elveza.service.trade.req.quote.P5066Request} into minute rows
 * (time HHmm, price, average price, volume).
 */
public final class P5066Response {

    private P5066Response() {
    }

    /** The minutes of the answer, or null when it holds none. */
    public static MinuteData parse(Job job, short requestId) {
        DataBundle answer = job == null ? null : job.getResponse();
        return rows(answer == null ? null : answer.get(P5066.MINUTE_LIST), P5066.TIME, P5066.PRICE, P5066.AVG_PRICE,
                P5066.VOLUME);
    }

    /** Minute rows of time, price, average price and volume, read by the protocol's fields. */
    static MinuteData rows(List<DataBundle> list, ContextKey<? extends Number> time, ContextKey<? extends Number> price,
                           ContextKey<? extends Number> average, ContextKey<? extends Number> volume) {
        if (list == null) {
            return null;
        }
        long[][] rows = new long[list.size()][];
        long last = 0;
        for (int i = 0; i < rows.length; i++) {
            DataBundle row = list.get(i);
            rows[i] = new long[]{value(row.get(time)), value(row.get(price)), value(row.get(average)), value(row.get(volume))};
            last = Math.max(last, rows[i][0]);
        }
        return new MinuteData(rows, last);
    }

    static long value(Number n) {
        return n == null ? 0 : n.longValue();
    }
}
