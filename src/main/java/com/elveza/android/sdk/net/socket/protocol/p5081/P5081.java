/*
 * Defines protocol 5081's fields as static constants: a code, an interval, push type, wanted
 * fields and last sequence, then a LIST of rows, each holding a time and eight Integer values
 * named first to eighth.
 */
package com.elveza.android.sdk.net.socket.protocol.p5081;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5081.dto.RequestInterval;
import java.util.List;
import java.util.Map;

/** P5081: a stock's deal volumes by size, minute by minute. */
public class P5081 extends Nature {

    /**
     * Ties an instance to number 5081 and ServerType.LINUX.
     */
    public P5081() {
        super(5081, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    /**
     * RequestInterval has one constant, MIN1, with short code 1.
     */
    public static final SocketField<RequestInterval, Short> INTERVAL = new SocketField<>("INTERVAL", RequestInterval.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    /**
     * Keyed LAST_SEQ, like the sequence fields of P5066 and P5069.
     */
    public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
    /**
     * List.class is raw, so the element types rest only on the declared generics.
     */
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> INTERVAL_LIST = new SocketField<>("LIST", List.class);
    /**
     * TIME is an Integer here, where P5066 and P5069 keep TIME as a Long.
     */
    public static final SocketField<Integer, Integer> TIME = new SocketField<>("TIME", Integer.class);
    /**
     * The eight values share one type, Integer, and differ only by key, from FIRST_VALUE to
     * EIGHTH_VALUE; nothing in this class says what each slot holds.
     */
    public static final SocketField<Integer, Integer> FIRST_VALUE = new SocketField<>("FIRST_VALUE", Integer.class);
    public static final SocketField<Integer, Integer> SECOND_VALUE = new SocketField<>("SECOND_VALUE", Integer.class);
    public static final SocketField<Integer, Integer> THIRD_VALUE = new SocketField<>("THIRD_VALUE", Integer.class);
    public static final SocketField<Integer, Integer> FOURTH_VALUE = new SocketField<>("FOURTH_VALUE", Integer.class);
    public static final SocketField<Integer, Integer> FIFTH_VALUE = new SocketField<>("FIFTH_VALUE", Integer.class);
    public static final SocketField<Integer, Integer> SIXTH_VALUE = new SocketField<>("SIXTH_VALUE", Integer.class);
    public static final SocketField<Integer, Integer> SEVENTH_VALUE = new SocketField<>("SEVENTH_VALUE", Integer.class);
    public static final SocketField<Integer, Integer> EIGHTH_VALUE = new SocketField<>("EIGHTH_VALUE", Integer.class);
}
