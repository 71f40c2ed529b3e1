/*
 * Declares the fields of protocol 5511 on a Windows server. A request gives CODE, an Integer
 * REQUEST_TYPE and a COUNT, and the reply's LIST is an array of DataBundles, one per panel entry.
 * No enum maps REQUEST_TYPE, so callers send raw numbers.
 */
package com.elveza.android.sdk.net.socket.protocol.p5511;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import java.util.Map;

/** P5511: a Hong Kong or US stock's order book panel. */
public class Protocol5511Request extends Nature {

    public Protocol5511Request() {
        super(5511, ServerType.WINDOWS);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<Integer, Integer> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", Integer.class);
    public static final SocketField<Integer, Integer> REQUEST_COUNT = new SocketField<>("COUNT", Integer.class);
    public static final SocketField<DataBundle[], Map<String, Object>[]> ENTRIES = new SocketField<>("LIST", DataBundle[].class);
}
