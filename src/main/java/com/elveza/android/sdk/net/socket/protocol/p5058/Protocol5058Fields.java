package com.elveza.android.sdk.net.socket.protocol.p5058;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5058.dto.RequestType;
import java.util.Map;

/** P5058: a stock's latest deals, level-2. */
public class Protocol5058Fields extends Nature {

    public Protocol5058Fields() {
        super(5058, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<RequestType, Short> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", RequestType.class);
    public static final SocketField<Integer, Integer> REQUEST_COUNT = new SocketField<>("COUNT", Integer.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<DataBundle[], Map<String, Object>[]> DEAL_LIST = new SocketField<>("LIST", DataBundle[].class);
    public static final SocketField<Integer, Integer> DEAL_ORDER_COUNT = new SocketField<>("ORDER_COUNT", Integer.class);
    public static final SocketField<Integer, Integer> DEAL_PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Integer, Integer> DEAL_TIME = new SocketField<>("TIME", Integer.class);
    public static final SocketField<Integer, Integer> DEAL_DIRECTION = new SocketField<>("DIRECTION", Integer.class);
    public static final SocketField<Long, Long> DEAL_VOLUME = new SocketField<>("VOLUME", Long.class);
}
