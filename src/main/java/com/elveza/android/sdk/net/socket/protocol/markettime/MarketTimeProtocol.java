/*
 * Declares protocol 5012 on the LINUX server kind. A request gives REQUEST_TYPE and MARKET, and
 * the reply holds a LIST of sessions, each keyed by START_TIME and END_TIME.
 */
package com.elveza.android.sdk.net.socket.protocol.markettime;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import java.util.Map;

/** P5012: the trading sessions of a market. */
public class MarketTimeProtocol extends Nature {

    public MarketTimeProtocol() {
        super(5012, ServerType.LINUX);
    }

    public static final SocketField<Integer, Integer> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", Integer.class);
    public static final SocketField<String, String> MARKET = new SocketField<>("MARKET", String.class);
    /**
     * The key is "LIST", and each element is read as a DataBundle with the two time fields below.
     */
    public static final SocketField<DataBundle[], Map<String, Object>[]> SESSIONS = new SocketField<>("LIST", DataBundle[].class);
    /**
     * The constant is named BEGIN_TIME, but its key is START_TIME.
     */
    public static final SocketField<Integer, Integer> BEGIN_TIME = new SocketField<>("START_TIME", Integer.class);
    public static final SocketField<Integer, Integer> END_TIME = new SocketField<>("END_TIME", Integer.class);
}
