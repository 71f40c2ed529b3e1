/*
 * Declares protocol 5523 for a Windows-kind server as typed field keys. A request names a stock, a
 * push type, the wanted fields and the last sequence. A reply carries a clear flag, a point count,
 * pre- and post-market counts and the decimal places of price and average price. Its LIST holds
 * minute rows keyed by TIME, PRICE, AVG_PRICE, VOLUME, AMOUNT, HIGH, LOW and REFERENCE_VALUE.
 */
package com.elveza.android.sdk.net.socket.protocol.p5523;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5523.dto.ClearLocal;
import java.util.List;
import java.util.Map;

/** P5523: a Hong Kong or US stock's minutes of the day after a sequence. */
public class P5523 extends Nature {

    public P5523() {
        super(5523, ServerType.WINDOWS);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
    /**
     * The key is CLEAR, the same key that P5529 reads as NeedClean, with the same 0 and 1 codes.
     */
    public static final SocketField<ClearLocal, Short> CLEAR_LOCAL = new SocketField<>("CLEAR", ClearLocal.class);
    public static final SocketField<Integer, Integer> POINT_COUNT = new SocketField<>("POINT_COUNT", Integer.class);
    /**
     * DECIMAL and AVG_DECIMAL are two separate keys, both read as Short; P5529 uses the same two
     * keys.
     */
    public static final SocketField<Short, Short> PRICE_DECIMALS = new SocketField<>("DECIMAL", Short.class);
    public static final SocketField<Short, Short> AVG_PRICE_DECIMALS = new SocketField<>("AVG_DECIMAL", Short.class);
    public static final SocketField<Integer, Integer> PRE_MARKET_COUNT = new SocketField<>("PRE_MARKET_COUNT", Integer.class);
    public static final SocketField<Integer, Integer> POST_MARKET_COUNT = new SocketField<>("POST_MARKET_COUNT", Integer.class);
    /**
     * The constant is MINUTE_LIST but the key is LIST, the key the other protocols here also use
     * for their lists; DataBundle.get hands the rows back as DataBundles.
     */
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> MINUTE_LIST = new SocketField<>("LIST", List.class);
    /**
     * TIME is an Integer here, while P5521 and P6025 read their TIME as a Long, so each protocol's
     * own constant must be used to read it.
     */
    public static final SocketField<Integer, Integer> TIME = new SocketField<>("TIME", Integer.class);
    public static final SocketField<Long, Long> PRICE = new SocketField<>("PRICE", Long.class);
    public static final SocketField<Long, Long> AVG_PRICE = new SocketField<>("AVG_PRICE", Long.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
    public static final SocketField<Long, Long> HIGH = new SocketField<>("HIGH", Long.class);
    public static final SocketField<Long, Long> LOW = new SocketField<>("LOW", Long.class);
    public static final SocketField<Long, Long> REFERENCE_VALUE = new SocketField<>("REFERENCE_VALUE", Long.class);
}
