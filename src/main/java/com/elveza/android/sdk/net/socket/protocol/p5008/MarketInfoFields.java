/*
 * Declares protocol 5008's keys, the stock code sent under CODE and the index code and name, all
 * read as Strings; the constructor passes 5008 and the LINUX server kind to Nature.
 */
package com.elveza.android.sdk.net.socket.protocol.p5008;

import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** P5008: the index of the market a stock trades in. */
public class MarketInfoFields extends Nature {

    public MarketInfoFields() {
        super(5008, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<String, String> INDEX_CODE = new SocketField<>("INDEX_CODE", String.class);
    public static final SocketField<String, String> INDEX_NAME = new SocketField<>("INDEX_NAME", String.class);
}
