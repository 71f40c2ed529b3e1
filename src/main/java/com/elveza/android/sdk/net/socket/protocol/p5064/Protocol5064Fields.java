/*
 * Defines protocol 5064's fields as shared static constants, each pairing a key string with a
 * value class: a code, the wanted fields, a start and count for each side, buy and sell row
 * arrays, and the values of a level.
 */
package com.elveza.android.sdk.net.socket.protocol.p5064;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5064.dto.BigFlag;
import java.util.Map;

/** P5064: the order book levels with their big orders (Shenzhen level-2). */
public class Protocol5064Fields extends Nature {

    /**
     * An instance only carries number 5064 and ServerType.LINUX to Nature; the fields below are
     * static and belong to no instance.
     */
    public Protocol5064Fields() {
        super(5064, ServerType.LINUX);
    }

    public static final SocketField<String, String> STOCK_CODE = new SocketField<>("CODE", String.class);
    /**
     * The second type, String[], is the type of the key strings these constants hold.
     */
    public static final SocketField<SocketField[], String[]> REQUEST_FIELDS = new SocketField<>("FIELDS", SocketField[].class);
    public static final SocketField<Integer, Integer> BUY_START = new SocketField<>("BUY_START", Integer.class);
    public static final SocketField<Integer, Integer> BUY_COUNT = new SocketField<>("BUY_COUNT", Integer.class);
    public static final SocketField<Integer, Integer> SELL_START = new SocketField<>("SELL_START", Integer.class);
    public static final SocketField<Integer, Integer> SELL_COUNT = new SocketField<>("SELL_COUNT", Integer.class);
    /**
     * Both arrays have the same types, so only their keys, BUY_LIST and SELL_LIST, tell them
     * apart.
     */
    public static final SocketField<DataBundle[], Map<String, Object>[]> BUY_TABLE = new SocketField<>("BUY_LIST", DataBundle[].class);
    public static final SocketField<DataBundle[], Map<String, Object>[]> SELL_TABLE = new SocketField<>("SELL_LIST", DataBundle[].class);
    public static final SocketField<Integer, Integer> BUY_LEVEL_TOTAL = new SocketField<>("BUY_LEVEL_TOTAL", Integer.class);
    public static final SocketField<Integer, Integer> SELL_LEVEL_TOTAL = new SocketField<>("SELL_LEVEL_TOTAL", Integer.class);
    public static final SocketField<Integer, Integer> LEVEL_INDEX = new SocketField<>("LEVEL_INDEX", Integer.class);
    public static final SocketField<Integer, Integer> PRICE = new SocketField<>("PRICE", Integer.class);
    public static final SocketField<Long, Long> VOLUME = new SocketField<>("VOLUME", Long.class);
    /**
     * Its second type, Short, is the type BigFlag.toValue returns, so NO goes as 0 and YES as 1.
     */
    public static final SocketField<BigFlag, Short> BIG_FLAG = new SocketField<>("BIG_FLAG", BigFlag.class);
}
