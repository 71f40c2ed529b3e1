package com.elveza.service.trade.req.quote;

import com.elveza.android.data.DataBundle;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5512.P5512;

/**
 * The quote the trade pages ask for an HK stock (P5512, from the HK quote server): the same
 * fields as {@link P5056Request}.
 */
public final class P5512Request {

    private P5512Request() {
    }

    public static DataBundle build(short requestId, String stockCode, PushType pushType) {
        DataBundle request = new DataBundle();
        request.put(P5512.STOCK_CODE, stockCode);
        request.put(P5512.REQUEST_FIELDS, P5056Request.FIELDS);
        request.put(P5512.PUSH_TYPE, pushType);
        return request;
    }
}
