/*
 * Declares the fields of protocol 5504 on a Linux server. A request names a stock under CODE, and
 * the reply's LIST is an array of DataBundles, one per session, each with an Integer START_TIME
 * and END_TIME. SESSIONS, and DATA in the P5504 subclass, are the same object as TIME_RANGES.
 */
package com.elveza.android.sdk.net.socket.protocol.p5504;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import java.util.Map;

/** P5504: a stock's trading sessions of the day. */
public class TradeTimeProtocol extends Nature {

    public TradeTimeProtocol() {
        super(5504, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<DataBundle[], Map<String, Object>[]> TIME_RANGES = new SocketField<>("LIST", DataBundle[].class);
    public static final SocketField<DataBundle[], Map<String, Object>[]> SESSIONS = TIME_RANGES;
    public static final SocketField<Integer, Integer> START_TIME = new SocketField<>("START_TIME", Integer.class);
    public static final SocketField<Integer, Integer> END_TIME = new SocketField<>("END_TIME", Integer.class);
}
