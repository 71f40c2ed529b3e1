/*
 * Declares protocol 5521 for a Windows-kind server as a set of typed field keys: a request names a
 * stock, a cycle, a push type, the fields wanted and the sequence to read after, and LIST carries
 * rows as maps next to the TIME, VOLUME and AMOUNT keys.
 */
package com.elveza.android.sdk.net.socket.protocol.p5521;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5521.dto.MinuteCycleType;
import java.util.List;
import java.util.Map;

/** P5521: a stock's ticks after a sequence. */
public class P5521 extends Nature {

    public P5521() {
        super(5521, ServerType.WINDOWS);
    }

    /**
     * The constant's name and its key differ: the packet key is CODE, as it is for the same field
     * of P5523 and P5529.
     */
    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<MinuteCycleType, Short> CYCLE_TYPE = new SocketField<>("CYCLE_TYPE", MinuteCycleType.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    /**
     * The fields to return are given as SocketField objects, while the second type argument is
     * String[].
     */
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> TICK_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    public static final SocketField<Long, Long> AMOUNT = new SocketField<>("AMOUNT", Long.class);
}
