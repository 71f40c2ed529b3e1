package com.elveza.service.trade.req.quote;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5513.P5513;

/**
 * The minutes of the day the trade pages ask for an HK stock (P5513): all of them, with time,
 * price, average price and volume.
 */
public final class P5513Request {

    private static final SocketField[] FIELDS = {P5513.TIME, P5513.PRICE, P5513.AVG_PRICE, P5513.VOLUME};

    private P5513Request() {
    }

    public static DataBundle build(short requestId, String stockCode, PushType pushType) {
        DataBundle request = new DataBundle();
        request.put(P5513.STOCK_CODE, stockCode);
        request.put(P5513.REQUEST_FIELDS, FIELDS);
        request.put(P5513.LAST_SEQ, 0L);
        request.put(P5513.PUSH_TYPE, pushType);
        return request;
    }
}
