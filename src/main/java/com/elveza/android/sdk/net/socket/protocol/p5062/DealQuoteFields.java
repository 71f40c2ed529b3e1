/*
 * Declares protocol 5062's keys: a request with stock code, wanted fields, request type, a count
 * and a LAST_TIME and LAST_SEQ pair, and a reply whose LIST holds deal bundles with time, price,
 * direction, volume and amount.
 */
package com.elveza.android.sdk.net.socket.protocol.p5062;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5025.dto.BuySellFlag;
import com.elveza.android.sdk.net.socket.protocol.p5062.dto.RequestType;
import java.util.List;
import java.util.Map;

/** P5062: a stock's deals, by count or after a time. */
public class DealQuoteFields extends Nature {

    /**
     * Passes 5062 and the LINUX server kind to Nature.
     */
    public DealQuoteFields() {
        super(5062, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<SocketField[], String[]> FIELD_LIST = new SocketField<>("FIELDS", SocketField[].class);
    /**
     * Its enum codes COUNT as 1 and TIME as 2.
     */
    public static final SocketField<RequestType, Short> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", RequestType.class);
    /**
     * A Short, so the largest count it can carry is 32767.
     */
    public static final SocketField<Short, Short> COUNT = new SocketField<>("COUNT", Short.class);
    public static final SocketField<Integer, Integer> LAST_TIME = new SocketField<>("LAST_TIME", Integer.class);
    public static final SocketField<Short, Short> LAST_SEQ = new SocketField<>("LAST_SEQ", Short.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> DEAL_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<Integer, Integer> TIME = new SocketField<>("TIME", Integer.class);
    public static final SocketField<Integer, Integer> PRICE = new SocketField<>("PRICE", Integer.class);
    /**
     * DIRECTION pairs with the p5025 BuySellFlag, whose constants cover only 1 for BUY and 2 for
     * SELL.
     */
    public static final SocketField<BuySellFlag, Short> TREND = new SocketField<>("DIRECTION", BuySellFlag.class);
    /**
     * VOLUME and AMOUNT are Integer here, though other protocols in this package read these keys
     * as Long.
     */
    public static final SocketField<Integer, Integer> VOLUME = new SocketField<>("VOLUME", Integer.class);
    public static final SocketField<Integer, Integer> AMOUNT = new SocketField<>("AMOUNT", Integer.class);
}
