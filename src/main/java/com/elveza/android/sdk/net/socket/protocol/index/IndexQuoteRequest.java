/*
 * Declares protocol 2206 on the LINUX server kind. The request holds the index code, and the reply
 * holds three short counts.
 */
package com.elveza.android.sdk.net.socket.protocol.index;

import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** P2206: the rise, flat and fall counts of an index's stocks. */
public class IndexQuoteRequest extends Nature {

    public IndexQuoteRequest() {
        super(2206, ServerType.LINUX);
    }

    public static final SocketField<String, String> CODE = new SocketField<>("CODE", String.class);
    /**
     * These constants are named rise and fall, but their keys are UP_COUNT and DOWN_COUNT. The key
     * strings are what the bundle is read by.
     */
    public static final SocketField<Short, Short> RISE_COUNT = new SocketField<>("UP_COUNT", Short.class);
    public static final SocketField<Short, Short> FLAT_COUNT = new SocketField<>("FLAT_COUNT", Short.class);
    public static final SocketField<Short, Short> FALL_COUNT = new SocketField<>("DOWN_COUNT", Short.class);
}
