/*
 * Declares protocol 5051's keys, a stock code under CODE and a DATE read as Long; the constructor
 * passes 5051 and the LINUX server kind to Nature.
 */
package com.elveza.android.sdk.net.socket.protocol.p5051;

import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** P5051: the last settlement of a stock. */
public class SettleFields extends Nature {

    public SettleFields() {
        super(5051, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_NUM = new SocketField<>("CODE", String.class);
    public static final SocketField<Long, Long> TRADE_DATE = new SocketField<>("DATE", Long.class);
}
