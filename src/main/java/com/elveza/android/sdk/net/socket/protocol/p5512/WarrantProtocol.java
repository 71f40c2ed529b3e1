/*
 * Declares a second set of fields for protocol 5512 on a Windows server, beside P5512. CODE,
 * FIELDS and GROUP here are separate objects on the same names as P5512's, and an Integer
 * WARRANT_COUNT field is added on top.
 */
package com.elveza.android.sdk.net.socket.protocol.p5512;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import java.util.Map;

/** P5512: the count of a Hong Kong stock's warrants. */
public class WarrantProtocol extends Nature {

    public WarrantProtocol() {
        super(5512, ServerType.WINDOWS);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<SocketField[], String[]> WARRANT_LIST_FIELD = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<DataBundle, Map<String, Object>> WARRANT_GROUP_FIELD = new SocketField<>("GROUP", DataBundle.class);
    public static final SocketField<Integer, Integer> WARRANT_COUNT_FIELD = new SocketField<>("WARRANT_COUNT", Integer.class);
}
