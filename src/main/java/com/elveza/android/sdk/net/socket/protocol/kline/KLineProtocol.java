/*
 * Declares protocol 6030, answered by HISTORY servers. The request names the stock by CODE, and
 * the reply holds DECIMAL and a LIST of bars. Each bar is a map keyed by DATE, OPEN, HIGH, LOW,
 * CLOSE and VOLUME, all read as Long.
 */
package com.elveza.android.sdk.net.socket.protocol.kline;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import java.util.List;
import java.util.Map;

/** P6030: a stock's daily K-line bars, the oldest first. */
public class KLineProtocol extends Nature {

    public KLineProtocol() {
        super(6030, ServerType.HISTORY);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<Short, Short> DECIMAL = new SocketField<>("DECIMAL", Short.class);
    /**
     * The list decodes as maps but is read as DataBundles. Its element keys are the constants
     * below, not fields of the reply's top level.
     */
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> BAR_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<Long, Long> DATE = new SocketField<>("DATE", Long.class);
    public static final SocketField<Long, Long> OPEN = new SocketField<>("OPEN", Long.class);
    public static final SocketField<Long, Long> HIGH = new SocketField<>("HIGH", Long.class);
    public static final SocketField<Long, Long> LOW = new SocketField<>("LOW", Long.class);
    public static final SocketField<Long, Long> CLOSE = new SocketField<>("CLOSE", Long.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
}
