package com.elveza.service.trade.req.quote;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5066.P5066;

/**
 * The minutes of the day the trade pages ask for an A-share stock (P5066), after the last
 * sequence they hold (0 for all): time, price, average price and volume of each.
 */
public final class P5066Request {

    static final SocketField[] FIELDS = {P5066.TIME, P5066.PRICE, P5066.AVG_PRICE, P5066.VOLUME};

    private P5066Request() {
    }

    public static DataBundle build(short requestId, String stockCode, long lastSeq, PushType pushType) {
        DataBundle request = new DataBundle();
        request.put(P5066.STOCK_CODE, stockCode);
        request.put(P5066.REQUEST_FIELDS, FIELDS);
        request.put(P5066.LAST_SEQ, lastSeq);
        request.put(P5066.PUSH_TYPE, pushType);
        return request;
    }
}
