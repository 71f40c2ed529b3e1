/*
 * Declares the fields of protocol 5087 on a Linux server. P5087Second, P5087Third and P5087Fourth
 * register numbers 5005, 5041 and 5039 and have no fields of their own, so their replies are read
 * with these same constants. No stock code field exists here. Each row of the reply's LIST pairs a
 * Long TIME with a Long NET_FLOW.
 */
package com.elveza.android.sdk.net.socket.protocol.p5087;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import java.util.List;
import java.util.Map;

/** P5087: the market's net money flow of big deals (super-large and large), minute by minute. */
public class P5087 extends Nature {

    public P5087() {
        super(5087, ServerType.LINUX);
    }

    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<Long, Long> LAST_SEQ = new SocketField<>("LAST_SEQ", Long.class);
    public static final SocketField<List<DataBundle>, List<Map<String, Object>>> FLOW_LIST = new SocketField<>("LIST", List.class);
    public static final SocketField<Long, Long> TIME = new SocketField<>("TIME", Long.class);
    public static final SocketField<Long, Long> NET_FLOW = new SocketField<>("NET_FLOW", Long.class);
}
