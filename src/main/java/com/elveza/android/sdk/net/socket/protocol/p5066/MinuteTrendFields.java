/*
 * Defines protocol 5066's fields for a minute series that follows a last time: code, push type,
 * wanted fields, LAST_TIME, a clear flag, open and close indexes, and a LIST of rows holding time,
 * price, average, volume, AMOUNT, high and low. P5066 declares the same number with LAST_SEQ in
 * place of LAST_TIME and two counts in place of the indexes.
 */
package com.elveza.android.sdk.net.socket.protocol.p5066;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5066.dto.CleanStatus;
import java.util.List;
import java.util.Map;

/** P5066: a stock's minutes of the day after a time. */
public class MinuteTrendFields extends Nature {

    /**
     * Ties an instance to 5066, the same number P5066 passes.
     */
    public MinuteTrendFields() {
        super(5066, ServerType.LINUX);
    }

    /**
     * Named STOCK_NUM but keyed CODE, the same key as P5066.STOCK_CODE.
     */
    public static final SocketField<String, String> STOCK_NUM = new SocketField<>("CODE", String.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<Long, Long> LAST_TIME = new SocketField<>("LAST_TIME", Long.class);
    /**
     * Keyed CLEAR; CleanStatus codes are 0 for NO and 1 for YES.
     */
    public static final SocketField<CleanStatus, Short> CLEAN_STATUS = new SocketField<>("CLEAR", CleanStatus.class);
    /** The places of the day's opening and closing minutes among the day's minutes. */
    public static final SocketField<Integer, Integer> OPEN_INDEX = new SocketField<>("OPEN_INDEX", Integer.class);
    public static final SocketField<Integer, Integer> CLOSE_INDEX = new SocketField<>("CLOSE_INDEX", Integer.class);
    /**
     * List.class is the raw class, so the element types come only from the declared generics.
     */
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> TREND_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
    public static final SocketField<Integer, Integer> PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Integer, Integer> AVERAGE = new SocketField<>("AVG_PRICE", Integer.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    /**
     * Named EXTRA but keyed AMOUNT.
     */
    public static final SocketField<Long, Long> EXTRA = new SocketField<>("AMOUNT", Long.class);
    public static final SocketField<Integer, Integer> HIGH = new SocketField<>("HIGH", Integer.class);
    public static final SocketField<Integer, Integer> LOW = new SocketField<>("LOW", Integer.class);
}
