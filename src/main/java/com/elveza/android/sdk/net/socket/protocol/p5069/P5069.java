/*
 * Defines protocol 5069's fields as static constants: a code, a cycle, push type, wanted fields
 * and last sequence, then a LIST of rows, each holding a time, a base value, a net ratio, a net
 * total and four net values labelled super large, large, medium and small.
 */
package com.elveza.android.sdk.net.socket.protocol.p5069;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5069.dto.RequestCycle;
import java.util.List;
import java.util.Map;

/** P5069: a stock's money flow, minute by minute. */
public class P5069 extends Nature {

    /**
     * Ties an instance to number 5069 and ServerType.LINUX.
     */
    public P5069() {
        super(5069, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    /**
     * RequestCycle has one constant, Minute1, with code 1.
     */
    public static final SocketField<RequestCycle, Short> CYCLE = new SocketField<>("CYCLE", RequestCycle.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    /**
     * A Long keyed LAST_SEQ, the same key that P5066 and P5081 use.
     */
    public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
    /**
     * List.class is raw, so the row types rest only on the declared generics.
     */
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> FLOW_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
    public static final SocketField<Long, Long> BASE_VALUE = new SocketField<>("BASE_VALUE", Long.class);
    /**
     * NET_RATIO is the only Integer among the row values; the others are Longs.
     */
    public static final SocketField<Integer, Integer> NET_RATIO = new SocketField<>("NET_RATIO", Integer.class);
    public static final SocketField<Long, Long> NET_TOTAL = new SocketField<>("NET_TOTAL", Long.class);
    public static final SocketField<Long, Long> SUPER_LARGE_NET = new SocketField<>("SUPER_LARGE_NET", Long.class);
    public static final SocketField<Long, Long> LARGE_NET = new SocketField<>("LARGE_NET", Long.class);
    public static final SocketField<Long, Long> MEDIUM_NET = new SocketField<>("MEDIUM_NET", Long.class);
    public static final SocketField<Long, Long> SMALL_NET = new SocketField<>("SMALL_NET", Long.class);
}
