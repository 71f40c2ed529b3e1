/*
 * Declares the request and reply fields of protocol 5086, sent to a Linux server. A request names
 * a stock under CODE, an interval (IntervalType.MIN is the only one), a push type, the wanted
 * fields and the last sequence number held. The reply's LIST holds one DataBundle per minute.
 */
package com.elveza.android.sdk.net.socket.protocol.p5086;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5086.dto.IntervalType;
import java.util.List;
import java.util.Map;

/** P5086: the marks (flags) of a stock's minutes. */
public class P5086 extends Nature {

    public P5086() {
        super(5086, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<IntervalType, Short> INTERVAL_TYPE = new SocketField<>("INTERVAL_TYPE", IntervalType.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> MARK_LIST = new SocketField<>("LIST", List.class);
    /**
     * Each row's TIME is a Long, and FLAGS is read as a raw Integer with no enum mapping it.
     */
    public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
    public static final SocketField<Integer, Integer> FLAGS = new SocketField<>("FLAGS", Integer.class);
}
