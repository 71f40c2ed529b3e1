package com.elveza.service.trade.req.quote;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;

/**
 * The quote the trade pages ask for an A-share stock (P5056): previous close, decimals, last,
 * open, high, low, the day's limit prices and the order book.
 */
public final class P5056Request {

    /** The day's highest allowed price (an integer of the stock's decimals). */
    public static final SocketField<Integer, Integer> LIMIT_UP = new SocketField<>("LIMIT_UP", Integer.class);
    /** The day's lowest allowed price. */
    public static final SocketField<Integer, Integer> LIMIT_DOWN = new SocketField<>("LIMIT_DOWN", Integer.class);

    static final SocketField[] FIELDS = {StockQuoteFields.PRE_CLOSE, StockQuoteFields.PRICE_DECIMAL,
            StockQuoteFields.CURRENT_PRICE, StockQuoteFields.OPEN_PRICE, StockQuoteFields.HIGH_PRICE,
            StockQuoteFields.LOW_PRICE, LIMIT_UP, LIMIT_DOWN, StockQuoteFields.BUY_SELL};

    private P5056Request() {
    }

    /**
     * The request of a code with its market ("SH600000"). The request id is the caller's count of
     * its requests, which the answer is read against; a push type of REQUEST asks once.
     */
    public static DataBundle build(short requestId, String stockCode, PushType pushType) {
        DataBundle request = new DataBundle();
        request.put(StockQuoteFields.STOCK_CODE, stockCode);
        request.put(StockQuoteFields.FIELD_LIST, FIELDS);
        request.put(StockQuoteFields.PUSH_TYPE, pushType);
        return request;
    }
}
