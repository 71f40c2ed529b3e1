/*
 * Declares the fields of protocol 5513 on a Windows server for one stock's minutes. A request
 * gives CODE, a push type, the wanted fields and LAST_SEQ, and the reply's LIST holds one
 * DataBundle per minute. Each minute is read with the constants TIME through LOW.
 */
package com.elveza.android.sdk.net.socket.protocol.p5513;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import java.util.List;
import java.util.Map;

/** P5513: a Hong Kong or US stock's minutes of the day. */
public class P5513 extends Nature {

    public P5513() {
        super(5513, ServerType.WINDOWS);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> MINUTE_LIST = new SocketField<>("LIST", List.class);
    /**
     * TIME is an Integer here, whereas ShQuoteFields.Minute reads TIME as a Long. The prices,
     * volume and amount here are Longs, while ShQuoteFields.Minute reads PRICE and AVG_PRICE as
     * Integers.
     */
    public static final SocketField<Integer, Integer> TIME = new SocketField<>("TIME", Integer.class);
    public static final SocketField<Long, Long> PRICE = new SocketField<>("PRICE", Long.class);
    public static final SocketField<Long, Long> AVG_PRICE = new SocketField<>("AVG_PRICE", Long.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
    /**
     * ShQuoteFields.Minute has no per-minute HIGH or LOW; they exist here.
     */
    public static final SocketField<Long, Long> HIGH = new SocketField<>("HIGH", Long.class);
    public static final SocketField<Long, Long> LOW = new SocketField<>("LOW", Long.class);
}
