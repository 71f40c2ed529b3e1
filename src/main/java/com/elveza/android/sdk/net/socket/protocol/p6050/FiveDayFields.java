/*
 * Declares protocol 6050 for a history-kind server as typed field keys on two levels. A request
 * gives a protocol version, Android's client type and version, option and mode bytes, a date, a
 * day count, a market and a code. A reply's LIST has day rows keyed by DATE and PRE_CLOSE, along
 * with a MINUTES list of rows keyed by TIME, PRICE, AVG_PRICE, VOLUME and AMOUNT.
 */
package com.elveza.android.sdk.net.socket.protocol.p6050;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p6050.dto.ClientAgentType;
import java.util.List;
import java.util.Map;

/** P6050: a stock's minutes of its last days. */
public class FiveDayFields extends Nature {

    public FiveDayFields() {
        super(6050, ServerType.HISTORY);
    }

    public static final SocketField<Integer, Integer> PROTOCOL_VERSION = new SocketField<>("PROTOCOL_VERSION", Integer.class);
    public static final SocketField<ClientAgentType, Short> CLIENT_TYPE = new SocketField<>("CLIENT_TYPE", ClientAgentType.class);
    public static final SocketField<Integer, Integer> CLIENT_VERSION = new SocketField<>("CLIENT_VERSION", Integer.class);
    public static final SocketField<Byte, Byte> REQ_OPTION = new SocketField<>("REQ_OPTION", Byte.class);
    public static final SocketField<Byte, Byte> REQ_MODE = new SocketField<>("REQ_MODE", Byte.class);
    /**
     * DATE and DAY_DATE share the key DATE but differ in type, Long and Integer, so the request
     * date and a day row's date are read by different constants.
     */
    public static final SocketField<Long, Long> DATE = new SocketField<>("DATE", Long.class);
    /**
     * DAY_COUNT uses the key COUNT, the same key that P5527 and P5528 use for their page size.
     */
    public static final SocketField<Short, Short> DAY_COUNT = new SocketField<>("COUNT", Short.class);
    public static final SocketField<Integer, Integer> MARKET = new SocketField<>("MARKET", Integer.class);
    public static final SocketField<String, String> CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> DAY_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<Integer, Integer> DAY_DATE = new SocketField<>("DATE", Integer.class);
    public static final SocketField<Integer, Integer> DAY_SETTLE = new SocketField<>("PRE_CLOSE", Integer.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> MINUTE_LIST = new SocketField<>("MINUTES", List.class);
    public static final SocketField<Short, Short> MINUTE_TIME = new SocketField<>("TIME", Short.class);
    public static final SocketField<Integer, Integer> MINUTE_PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Integer, Integer> MINUTE_AVERAGE = new SocketField<>("AVG_PRICE", Integer.class);
    public static final SocketField<Integer, Integer> MINUTE_VOLUME = new SocketField<>("VOLUME", Integer.class);
    /**
     * MINUTE_EXTRA reads the key AMOUNT as an Integer, where P5521, P5523 and P6025 read AMOUNT as
     * a Long.
     */
    public static final SocketField<Integer, Integer> MINUTE_EXTRA = new SocketField<>("AMOUNT", Integer.class);
}
