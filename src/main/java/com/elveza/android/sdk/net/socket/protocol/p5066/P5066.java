/*
 * Defines protocol 5066's fields for a minute series that follows a sequence: code, push type,
 * wanted fields, LAST_SEQ, a clear flag, a point count and a pre-market count, and a LIST of rows.
 * The rows add net value, reference value, position and previous position to the time, price,
 * average, volume, amount, high and low of MinuteTrendFields, and both classes use the same keys
 * for those shared values.
 */
package com.elveza.android.sdk.net.socket.protocol.p5066;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5066.dto.CleanStatus;
import java.util.List;
import java.util.Map;

/** P5066: a stock's minutes of the day after a sequence. */
public class P5066 extends Nature {

    /**
     * Passes the same number, 5066, as MinuteTrendFields; the two classes differ only in the
     * constants they declare.
     */
    public P5066() {
        super(5066, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    /**
     * A Long keyed LAST_SEQ, where MinuteTrendFields keys its Long by LAST_TIME.
     */
    public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
    public static final SocketField<CleanStatus, Short> CLEAN_STATUS = new SocketField<>("CLEAR", CleanStatus.class);
    /**
     * POINT_COUNT and PRE_MARKET_COUNT are Integers that stand where MinuteTrendFields has
     * OPEN_INDEX and CLOSE_INDEX.
     */
    public static final SocketField<Integer, Integer> POINT_COUNT = new SocketField<>("POINT_COUNT", Integer.class);
    public static final SocketField<Integer, Integer> PRE_MARKET_COUNT = new SocketField<>("PRE_MARKET_COUNT", Integer.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> MINUTE_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
    public static final SocketField<Integer, Integer> PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Integer, Integer> AVG_PRICE = new SocketField<>("AVG_PRICE", Integer.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
    public static final SocketField<Integer, Integer> HIGH = new SocketField<>("HIGH", Integer.class);
    public static final SocketField<Integer, Integer> LOW = new SocketField<>("LOW", Integer.class);
    /**
     * NET_VALUE and REFERENCE_VALUE are Longs; POSITION and PRE_POSITION below are Integers.
     */
    public static final SocketField<Long, Long> NET_VALUE = new SocketField<>("NET_VALUE", Long.class);
    public static final SocketField<Long, Long> REFERENCE_VALUE = new SocketField<>("REFERENCE_VALUE", Long.class);
    public static final SocketField<Integer, Integer> POSITION = new SocketField<>("POSITION", Integer.class);
    public static final SocketField<Integer, Integer> PRE_POSITION = new SocketField<>("PRE_POSITION", Integer.class);
}
