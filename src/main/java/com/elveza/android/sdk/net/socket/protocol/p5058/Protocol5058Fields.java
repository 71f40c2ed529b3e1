package com.elveza.android.sdk.net.socket.protocol.p5058;

import com.elveza.android.lib.net.socket.field.SocketField;

/**
 * P5058 under the name the super level-2 page uses: the fields of {@link P5058Fields}, with the
 * order count and the direction under this page's names (the direction read as an Integer).
 */
public class Protocol5058Fields extends P5058Fields {

    public static final SocketField<Integer, Integer> DEAL_ORDER_COUNT = new SocketField<>("ORDER_COUNT", Integer.class);
    public static final SocketField<Integer, Integer> DEAL_DIRECTION = new SocketField<>("DIRECTION", Integer.class);
}
