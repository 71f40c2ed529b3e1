/*
 * Declares protocol 6025 for a history-kind server as typed field keys. A request gives a request
 * version, Android as the client type with its version, two flag bytes, a trade date, a market and
 * a stock code. A reply carries the previous close and a LIST of minute rows with time, price,
 * average price, volume and amount.
 */
package com.elveza.android.sdk.net.socket.protocol.p6025;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p6025.dto.ClientAgentType;
import java.util.List;
import java.util.Map;

/** P6025: a stock's minutes of a past trading day. */
public class HistoryMinuteProtocol extends Nature {

    public HistoryMinuteProtocol() {
        super(6025, ServerType.HISTORY);
    }

    public static final SocketField<Short, Short> REQUEST_VERSION = new SocketField<>("REQUEST_VERSION", Short.class);
    public static final SocketField<ClientAgentType, Short> CLIENT_TYPE = new SocketField<>("CLIENT_TYPE", ClientAgentType.class);
    public static final SocketField<Integer, Integer> CLIENT_VERSION = new SocketField<>("CLIENT_VERSION", Integer.class);
    public static final SocketField<Byte, Byte> REQUEST_FLAG = new SocketField<>("REQUEST_FLAG", Byte.class);
    public static final SocketField<Byte, Byte> RESERVED_FLAG = new SocketField<>("RESERVED_FLAG", Byte.class);
    /**
     * TRADE_DATE reads the key DATE as a Long; FiveDayFields has both a Long and an Integer
     * constant on that same DATE key.
     */
    public static final SocketField<Long, Long> TRADE_DATE = new SocketField<>("DATE", Long.class);
    /**
     * MARKET is a String here, while FiveDayFields reads MARKET as an Integer; the two protocols
     * share keys but not types.
     */
    public static final SocketField<String, String> MARKET = new SocketField<>("MARKET", String.class);
    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<Integer, Integer> PRE_CLOSE = new SocketField<>("PRE_CLOSE", Integer.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> MINUTE_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
    public static final SocketField<Long, Long> PRICE = new SocketField<>("PRICE", Long.class);
    public static final SocketField<Long, Long> AVERAGE_PRICE = new SocketField<>("AVG_PRICE", Long.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
}
