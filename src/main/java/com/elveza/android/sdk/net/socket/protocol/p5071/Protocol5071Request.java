/*
 * Defines protocol 5071's fields as static constants: a code, an Integer request type and count,
 * and a LIST array of rows that hold a side, price and volume.
 */
package com.elveza.android.sdk.net.socket.protocol.p5071;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import java.util.Map;

/** P5071: a stock's order book panel (Shanghai, Shenzhen). */
public class Protocol5071Request extends Nature {

    /**
     * Ties an instance to number 5071 and ServerType.LINUX.
     */
    public Protocol5071Request() {
        super(5071, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    public static final SocketField<Integer, Integer> REQUEST_TYPE = new SocketField<>("REQUEST_TYPE", Integer.class);
    /**
     * Keyed COUNT as an Integer, while StockListRequest keys COUNT as a Short.
     */
    public static final SocketField<Integer, Integer> REQUEST_COUNT = new SocketField<>("COUNT", Integer.class);
    public static final SocketField<DataBundle[], Map<String, Object>[]> ENTRIES = new SocketField<>("LIST", DataBundle[].class);
    /** A level of the book in ENTRIES: its side (1 bid, 2 ask), price and volume. */
    public static final SocketField<Integer, Integer> SIDE = new SocketField<>("SIDE", Integer.class);
    /**
     * PRICE is a Long here, where P5064, P5066 and P5068 declare PRICE as an Integer.
     */
    public static final SocketField<Long, Long> PRICE = new SocketField<>("PRICE", Long.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
}
