/*
 * Declares protocol 5529 for a Windows-kind server as typed field keys. A request names a stock, a
 * TIME_FLAG for pre- or post-market, a push type, the wanted fields and the last sequence. A reply
 * carries a clear flag, the previous close, the decimal places of price and average price, a point
 * count and a LIST of trades.
 */
package com.elveza.android.sdk.net.socket.protocol.p5529;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5529.dto.NeedClean;
import com.elveza.android.sdk.net.socket.protocol.p5529.dto.TimeFlag;
import java.util.List;
import java.util.Map;

/** P5529: a US stock's pre- and post-market trades. */
public class P5529 extends Nature {

    public P5529() {
        super(5529, ServerType.WINDOWS);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<TimeFlag, Short> TIME_FLAG = new SocketField<>("TIME_FLAG", TimeFlag.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
    /**
     * NEED_CLEAN uses the key CLEAR, the same as P5523's CLEAR_LOCAL, with NO as 0 and YES as 1.
     */
    public static final SocketField<NeedClean, Short> NEED_CLEAN = new SocketField<>("CLEAR", NeedClean.class);
    /**
     * The constant is CLOSE_PRICE but the key is PRE_CLOSE, the key HistoryMinuteProtocol also
     * reads as PRE_CLOSE.
     */
    public static final SocketField<Integer, Integer> CLOSE_PRICE = new SocketField<>("PRE_CLOSE", Integer.class);
    public static final SocketField<Short, Short> PRICE_DECIMALS = new SocketField<>("DECIMAL", Short.class);
    public static final SocketField<Short, Short> AVG_PRICE_DECIMALS = new SocketField<>("AVG_DECIMAL", Short.class);
    public static final SocketField<Integer, Integer> POINT_COUNT = new SocketField<>("POINT_COUNT", Integer.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> TRADE_LIST = new SocketField<>("LIST", List.class);
}
