/*
 * Declares the fields of protocol 5512 on a Windows server. A request gives CODE, a push type and
 * the wanted fields, and the reply returns their values inside the GROUP DataBundle, where
 * PRE_CLOSE and PRE_SETTLE are Integers. WarrantProtocol uses the same number and server with its
 * own constants on these names. The a subclass registers an instance with ProtocolFactory.
 */
package com.elveza.android.sdk.net.socket.protocol.p5512;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import java.util.Map;

/** P5512: a Hong Kong or US stock's quote fields; the reply holds them in a group. */
public class P5512 extends Nature {

    public P5512() {
        super(5512, ServerType.WINDOWS);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<PushType, Short> PUSH_TYPE = new SocketField<>("PUSH_TYPE", PushType.class);
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<DataBundle, Map<String, Object>> RESPONSE_BODY = new SocketField<>("GROUP", DataBundle.class);
    public static final SocketField<Integer, Integer> PRE_CLOSE = new SocketField<>("PRE_CLOSE", Integer.class);
    public static final SocketField<Integer, Integer> PRE_SETTLE = new SocketField<>("PRE_SETTLE", Integer.class);
}
